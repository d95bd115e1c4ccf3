/*
 * Shows one approval order and lets the current approver agree to it or reject it. init reads
 * order_id, apply_type_name and order_relation_id from the launching Intent and requests the order
 * from ioa/getOrderInfo.do. Every network callback posts a Message to the shared handler: what 0
 * carries order details, 1 the approval result and 2 a local file path to open. setData fills the
 * views, splits attachments into image URLs for the pager and tappable file links, and hands the
 * history to ApprovalHierarchyAdapter. Tapping a file link opens a local copy, or downloads one
 * first, through an ACTION_VIEW intent.
 */
package com.velroto.moa.ioa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.ioa.adapter.ApprovalHierarchyAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalInfoActivity extends BaseActivity implements View.OnClickListener {
	
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	/*申请人员姓名*/
	@BindView(id = R.id.tv_apply_person_name)
	private TextView tv_apply_person_name = null;
	
	/*单据编号*/
	@BindView(id = R.id.tv_document_number)
	private TextView tv_document_number = null;
	
	/*日期布局*/
	@BindView(id = R.id.rl_date_layout)
	private LinearLayout rl_date_layout = null;
	
	/*日期*/
	@BindView(id = R.id.tv_date)
	private TextView tv_date = null;
	
	/*申请信息*/
	@BindView(id = R.id.tv_info)
	private TextView tv_info = null;
	
	/*附件布局*/
	@BindView(id = R.id.ll_attachment_layout)
	private LinearLayout ll_attachment_layout = null;
	
	/*图片*/
	@BindView(id = R.id.iv_attachment_pic)
	private ImageView iv_attachment_pic = null;
	
	/*审批意见*/
	@BindView(id = R.id.et_approval_suggestion)
	private EditText et_approval_suggestion = null;
	
	/*同意*/
	@BindView(id = R.id.tv_agree)
	private TextView tv_agree = null;

	/*拒绝*/
	@BindView(id = R.id.tv_reject)
	private TextView tv_reject = null;
	
	/*审批层级*/
	@BindView(id = R.id.lv_approval_hierarchy)
	private NoScrollListview lv_approval_hierarchy = null;
	
	/*单据id*/
	private String order_id = null;
	
	/*单据类型名*/
	private String apply_type_name = null;
	
	/*审批关系id*/
	private String order_relation_id = null;
	
	/*适配器*/
	private ApprovalHierarchyAdapter adapter = null;
	
	/**
	 * Attachment records parsed from img_path; addView records each record's index, and
	 * getFileByNet reads attachment_address back by that index, so the list keeps the server's
	 * order.
	 */
	List<Map<String,Object>> list_path = null;
	
	/**
	 * History rows shown by lv_approval_hierarchy, filled by setData from either the JSON text or
	 * the raw history value.
	 */
	List<Map<String,Object>> list_history = null;
	
	/*图片url集合*/
	private ArrayList<String> imgList = null;
	
	/*文件网络路径集合*/
	private List<String> fileList = null;
	
	/**
	 * One params instance shared by every attachment TextView created in addView, sizing each to
	 * its content.
	 */
	private final ViewGroup.LayoutParams LP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	/**
	 * Shared parser for handler replies and for setData.
	 */
	Gson gson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		// Keeps the keyboard closed on entry even though et_approval_suggestion is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		order_id = intent.getStringExtra("order_id");
		apply_type_name = intent.getStringExtra("apply_type_name");
		order_relation_id = intent.getStringExtra("order_relation_id");
		
		// An id given as a number's text, e.g. "42.0", becomes "42"; every ".0" in the string is
		// removed.
		if(order_id.contains(".0")){
			order_id = order_id.replace(".0", "");
		}
		
		// Same trimming for the relation id that examine later sends with the decision.
		if(order_relation_id.contains(".0")){
			order_relation_id = order_relation_id.replace(".0", "");
		}
		
		head_title.setText(apply_type_name);
        iv_attachment_pic.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        tv_reject.setOnClickListener(this);
        
        // Details arrive asynchronously, so the attachment views and imgList stay unset until
        // handler case 0 runs.
        obtinMsg();
	}
	
	/**
	 * 获取信息
	 */
	private void obtinMsg() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", order_id);
		
		// The callback only forwards the raw return_msg text; parsing and view updates happen in
		// handler case 0.
		HttpUtil.asyncGetMsg("ioa/getOrderInfo.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String return_str = ""+map.get("return_msg");
						
						Message msg = Message.obtain();
 						msg.what = 0;
 						msg.obj = return_str;
						
						handler.sendMessage(msg);
					}
				});
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_approval_info;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Views are filled only when ret_code is "000"; any other code leaves the screen
				// as laid out, with no message.
				Map<String, Object> map = gson.fromJson("" + msg.obj, Map.class);
				if ("000".equals(map.get("ret_code"))) {
					Map<String, Object> info_map = (Map<String, Object>) map .get("ret_data");
					setData(info_map);
				}
				break;
				
			case 1:
				Map<String, Object> map2 = gson.fromJson("" + msg.obj,Map.class);
				// Success shows a toast, returns result code 200 to the caller and closes the
				// screen.
				if("000".equals(map2.get("ret_code"))){
					Toast.makeText(ApprovalInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					setResult(200, null);
					ApprovalInfoActivity.this.finish();
				}
				// 402 also returns 200 and closes, but shows the server's ret_msg; other codes
				// keep the screen open with no toast.
				if("402".equals(map2.get("ret_code"))){
					Toast.makeText(ApprovalInfoActivity.this, ""+map2.get("ret_msg"), Toast.LENGTH_SHORT).show();
					setResult(200, null);
					ApprovalInfoActivity.this.finish();
				}
				break;
				
			case 2:
					// msg.obj is a local file path; the MIME type comes from
					// CommonUtils.getFileType on that path.
					String paht = ""+msg.obj;
					  try {  
					  Intent intent = new Intent(Intent.ACTION_VIEW);  
					  intent.addCategory(Intent.CATEGORY_DEFAULT);  
					   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					  intent.setDataAndType(Uri.fromFile(new File(paht)),CommonUtils.getFileType(paht));  
					  startActivity(intent);  
					  } catch (Exception e) {  
					   // Any failure in building or starting the intent, such as no app for the
					   // type, ends here with a toast.
					   Toast.makeText(ApprovalInfoActivity.this,"本机暂无打开此文件应用", Toast.LENGTH_SHORT).show();  
					  } 
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_attachment_pic:
			// Opens the pager at the first image, with every image URL collected in setData.
			Intent intent = new Intent(ApprovalInfoActivity.this, ImagePagerActivity.class);
	  		  intent.putExtra("image_urls", imgList);
	  		  intent.putExtra("image_index", 0); 
	  		  startActivity(intent);
			break;
			
        case R.id.tv_agree:
        	// 1 means agree and 2 means reject, matching the approve_state that examine sends.
        	examine(1);
        	break;
        	
        case R.id.tv_reject:
        	examine(2);
        	break;

		default:
			break;
		}
	}
	
	/**
	 * 设置数据
	 */
	private void setData(Map<String, Object> map) {
		// Name and staff number are joined by two spaces; a missing key prints as "null".
		tv_apply_person_name.setText(map.get("original_apply_personnel_name")+"  "+map.get("original_apply_personnel_no"));
		tv_document_number.setText(""+map.get("order_no"));
		
		// An empty or absent attendance_info hides the whole date row rather than showing blank
		// text.
		if(!"".equals(map.get("attendance_info")) && map.get("attendance_info")!= null){
			String str = ""+map.get("attendance_info");
			tv_date.setText(str);
		}else{
			rl_date_layout.setVisibility(View.GONE);
		}
			
		tv_info.setText(""+map.get("content"));
		
		String path_str = ""+map.get("img_path");
		String history_str = ""+map.get("history");
		// Gson parses each object in the array as a map, so the get calls below work on each
		// record.
		list_path = gson.fromJson(path_str, List.class);
		
		try {
			// History is first parsed as JSON text; if that throws, the raw history value is cast
			// to a list, and if that also fails list_history keeps its earlier value.
			list_history = gson.fromJson(history_str, new TypeToken<List<Map<String,String>>>(){}.getType());
		} catch (Exception e1) {
			try {
				list_history = (List<Map<String, Object>>) map.get("history");
			} catch (Exception e2) {
			}
		}
		
		// Both collections are created only when at least one attachment exists.
		if(list_path.size()>0){
			imgList = new ArrayList<String>();
			fileList = new ArrayList<String>();
		}
		
		int len = list_path.size();
		for (int i = 0; i < len; i++) {
			String temp = ""+list_path.get(i).get("attachment_type");
			// Only the lower-case suffix of attachment_type decides: "png", "jpg" or "jpeg" go to
			// the pager, anything else becomes a file link, so "PNG" is treated as a file.
			if(temp.endsWith("png") || temp.endsWith("jpg") || temp.endsWith("jpeg")){
				// attachment_address is URL-encoded and appended as the url value.
				imgList.add("http://files.example:88/MOA/ioa/getFile.do?url="+encodeQueryValue(""+list_path.get(i).get("attachment_address")));
				iv_attachment_pic.setVisibility(View.VISIBLE);
			}else{
				fileList.add(""+list_path.get(i).get("attachment_address"));
				// i is the position in list_path, not in fileList, which is what getFileByNet
				// needs to find the address.
				addView(""+list_path.get(i).get("attachment_old_name"),i,""+list_path.get(i).get("attachment_new_name"));
			}
		}
		
		adapter = new ApprovalHierarchyAdapter(ApprovalInfoActivity.this, list_history);
		lv_approval_hierarchy.setAdapter(adapter);
		
	}
	
	/**
	 * 动态生成TextView 添加到线性布局内
	 * @param fileName 原文件名,position:第几个,mark:新文件名
	 */
	private void addView(String fileName,final int position,final String mark){
		TextView textView = new TextView(this);
		textView.setLayoutParams(LP);
		textView.setPadding(0, 5, 0, 0);
		textView.setText(CommonUtils.interceptFileName(fileName));
		textView.setTextColor(getResources().getColor(R.color.font_blue));
		// Without a '.' in fileName no extension is added. The saved
		// name is the new name plus the original extension: mark "a1b2" with "plan.final.docx"
		// gives "a1b2.docx".
		final String new_fileName = toLocalFileName(mark + (fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : ""));
		// The click passes on the local name and the list_path index captured here.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewFile(new_fileName,position);
			}
		});
		ll_attachment_layout.addView(textView);
	}
	
	/**
	 * 将文件名限定为单一路径段
	 */
	private static String toLocalFileName(String name) {
		// Both slash kinds become '_', e.g. "../a/b.pdf" gives ".._a_b.pdf", and the bare names
		// "." and ".." become "_." and "_..", so CommonUtils.getFile and saveFile receive a single
		// path segment.
		String local = name.replace('/', '_').replace('\\', '_');
		if (".".equals(local) || "..".equals(local)) {
			local = "_" + local;
		}
		return local;
	}
	
	/**
	 * 对查询参数值进行URL编码
	 */
	private static String encodeQueryValue(String value) {
		try {
			// Form encoding: "a b/c" becomes "a+b%2Fc". Java requires every platform to support
			// UTF-8, so the raw-value fallback is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * 点击其他地方 输入键盘消失
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN may hide the keyboard, and it is still dispatched normally afterwards,
		// so the tapped view still receives the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent when no view consumes
		// them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// An EditText at (20,100) sized 300x50 spans x 20 to 320 and y 100 to 150, so a touch
			// at (150,120) keeps the keyboard; the strict comparisons count a touch exactly on an
			// edge as outside.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
		return false;
	}
	
	/**
	 * 判断系统中有无此文件的打开方式
	 * 优先从本地目录中查找，如果本地查找不到则从网络获取
	 * @param fileName
	 */
	private void previewFile(final String fileName,final int index){
		// A non-null path means a local copy already exists, so it is opened without downloading.
		String file_path = CommonUtils.getFile(fileName);
		if(file_path != null){
			Message message = Message.obtain();
			message.what = 2;
			message.obj = file_path;
			handler.sendMessage(message);
		}else{
			// When no installed app reports it can open the type, the download waits for
			// confirmation in a dialog.
			if(!CommonUtils.judgeSysCanOpenFile(fileName)){//判断系统中是否有打开此文件的应用
				setDialogTwoButton("提示", "本机暂无可打开此文件应用,是否继续下载", new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						// The download starts from the dialog callback; the selected position is
						// not used.
						getFileByNet(fileName,index);
					}
				}, "确定");
			}else{
				getFileByNet(fileName,index);
			}
		}
		
	}
	
	/**
	 * 从网络获取文件
	 * @param fileName 保存的文件名称
	 * @param index 位置
	 */
	private void getFileByNet(final String fileName,int index){
		// Downloads from the record's unencoded attachment_address, saves the stream under
		// fileName and sends the saved path to handler case 2 to open.
		HttpUtil.downloadFile(""+list_path.get(index).get("attachment_address"), this, new HttpStreamCallbackImpl() {
			
			@Override
			public void onSuccess(InputStream stream) {
				String str = CommonUtils.saveFile(stream, fileName);
				Message message = Message.obtain();
				message.what = 2;
				message.obj = str;
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 审批（1同意，2拒绝）
	 */
	private void examine(int state){
		String str = ""+et_approval_suggestion.getText();
		// Only ' ' characters are stripped for the blank test, so tabs or newlines count as text;
		// a blank rejection is refused with a prompt, while a blank approval is sent as "同意".
		if("".equals(str.replaceAll(" ", "")) && state == 2){
			Toast.makeText(this, "请输入审批意见", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if("".equals(str.replaceAll(" ", "")) && state == 1){
				str = "同意";
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("content", str);
			map.put("approve_state", state);
			map.put("order_relation_id", order_relation_id);
			
			// The POST carries the opinion, state 1 or 2 and order_relation_id; the reply's
			// return_msg goes to handler case 1.
			HttpUtil.asyncPostMsg("ioa/approveOrder.do", this, map,
					new HttpCallbackImpl() {
						@Override
						public void onSuccess(Map<String, Object> map) {
							String return_str = ""+map.get("return_msg");
							
							Message msg = Message.obtain();
	 						msg.what = 1;
	 						msg.obj = return_str;
							
							handler.sendMessage(msg);
						}
					});
		}
	}
	
	
	
}
