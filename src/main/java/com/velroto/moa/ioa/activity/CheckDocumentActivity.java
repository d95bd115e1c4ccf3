/*
 * Shows one order read-only: it reuses the approval layout but hides the opinion label and input,
 * so no decision can be sent. init takes order_id and apply_type_name from the Intent and requests
 * ioa/getOrderInfo.do. The reply reaches the shared handler as what 0 and setData fills the views
 * from it. Attachments split into image URLs for the pager and tappable file links. A file link
 * opens a local copy or downloads one first, and the file path comes back to the handler as what
 * 1.
 */
package com.velroto.moa.ioa.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * @description :查看详情页
 */
@SuppressLint("NewApi")
public class CheckDocumentActivity extends BaseActivity implements View.OnClickListener {

	@BindView(id = R.id.head_title)
	private TextView head_title = null;

	/* 申请人员姓名 */
	@BindView(id = R.id.tv_apply_person_name)
	private TextView tv_apply_person_name = null;

	/* 单据编号 */
	@BindView(id = R.id.tv_document_number)
	private TextView tv_document_number = null;

	/* 日期布局 */
	@BindView(id = R.id.rl_date_layout)
	private LinearLayout rl_date_layout = null;

	/* 日期 */
	@BindView(id = R.id.tv_date)
	private TextView tv_date = null;

	/* 申请信息 */
	@BindView(id = R.id.tv_info)
	private TextView tv_info = null;

	/* 附件布局 */
	@BindView(id = R.id.ll_attachment_layout)
	private LinearLayout ll_attachment_layout = null;

	/* 图片 */
	@BindView(id = R.id.iv_attachment_pic)
	private ImageView iv_attachment_pic = null;

	/* 审批意见名 */
	@BindView(id = R.id.tv_suggestion_name)
	private TextView tv_suggestion_name = null;

	/* 审批意见 */
	@BindView(id = R.id.rl_suggestion_layout)
	private RelativeLayout rl_suggestion_layout = null;

	/* 审批层级 */
	@BindView(id = R.id.lv_approval_hierarchy)
	private NoScrollListview lv_approval_hierarchy = null;

	/* 单据id */
	private String order_id = null;

	/* 单据类型名 */
	private String apply_type_name = null;
	
	/*适配器*/
	private ApprovalHierarchyAdapter adapter = null;
	
	/**
	 * Attachment records from img_path, kept in server order because addView and getFileByNet
	 * address them by index.
	 */
	List<Map<String,Object>> list_path = null;
	
	/**
	 * History rows handed to ApprovalHierarchyAdapter in setData.
	 */
	List<Map<String,Object>> list_history = null;
	
	/*图片url集合*/
	private ArrayList<String> imgList = null;
	
	/*文件网络路径集合*/
	private List<String> fileList = null;
	
	/**
	 * Shared by every attachment TextView created in addView.
	 */
	private final ViewGroup.LayoutParams LP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		init();
	}
	
	private void init(){
		Intent intent = getIntent();
		order_id = intent.getStringExtra("order_id");
		apply_type_name = intent.getStringExtra("apply_type_name");
		head_title.setText(apply_type_name);
		
		// Id text such as "42.0" becomes "42"; every ".0" in the string is removed.
		if(order_id.contains(".0")){
			order_id = order_id.replace(".0", "");
		}
		
		// Hiding both the opinion label and its layout turns the shared layout into a view-only
		// page.
		tv_suggestion_name.setVisibility(View.GONE);
		rl_suggestion_layout.setVisibility(View.GONE);
		
		obtinMsg();
	}

	/**
	 * 获取信息
	 */
	private void obtinMsg() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", order_id);
		
		// Only the raw return_msg text is forwarded; parsing happens in the handler on the main
		// thread.
		HttpUtil.asyncGetMsg("ioa/getOrderInfo.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String return_str = "" + map.get("return_msg");

						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = return_str;

						handler.sendMessage(msg);
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Parsing goes through CommonUtils.handleMsg; the views change only when ret_code
				// is "000".
				Map<String, Object> map = CommonUtils.handleMsg("" + msg.obj,
						Map.class);
				if ("000".equals(map.get("ret_code"))) {
					Map<String, Object> info_map = (Map<String, Object>) map
							.get("ret_data");
					setData(info_map);
				}
				break;

			case 1:
				// Builds an ACTION_VIEW intent for the file with the MIME type from
				// CommonUtils.getFileType; if it cannot start, a toast is shown instead.
				String paht = "" + msg.obj;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(paht)),
							CommonUtils.getFileType(paht));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(CheckDocumentActivity.this, "本机暂无打开此文件应用",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_approval_info;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_attachment_pic:
			// Every collected image URL goes to the pager, starting at the first.
			Intent intent = new Intent(CheckDocumentActivity.this,  
        	   ImagePagerActivity.class);  
    		  intent.putExtra("image_urls", imgList);  
    		  intent.putExtra("image_index", 0);   
    		  startActivity(intent);  
			break;

		default:
			break;
			
		}

	}
	
	/**
	 * 设置数据
	 */
	@SuppressWarnings("unchecked")
	private void setData(Map<String, Object> map) {
		tv_apply_person_name.setText(map.get("original_apply_personnel_name")+"  "+map.get("original_apply_personnel_no"));
		tv_document_number.setText(""+map.get("order_no"));
		
		// Missing or empty attendance_info hides the date row.
		if(!"".equals(map.get("attendance_info")) && map.get("attendance_info")!= null){
			String str = ""+map.get("attendance_info");
			tv_date.setText(str);
		}else{
			rl_date_layout.setVisibility(View.GONE);
		}
			
		tv_info.setText(""+map.get("content"));
		
		String path_str = ""+map.get("img_path");
		String history_str = ""+map.get("history");
		Gson gson = new Gson();
		// img_path should hold a JSON array; a null result becomes an empty list.
		list_path = gson.fromJson(path_str, List.class);
		if (list_path == null) {
			list_path = new ArrayList<Map<String,Object>>();
		}
		
		try {
			// JSON history text is tried first, then the raw history value is cast; if both fail,
			// list_history stays as it was.
			list_history = gson.fromJson(history_str, new TypeToken<List<Map<String,String>>>(){}.getType());
		} catch (Exception e1) {
			try {
				list_history = (List<Map<String, Object>>) map.get("history");
			} catch (Exception e2) {
			}
		}
		
		// imgList and fileList exist only when there is at least one attachment.
		if(list_path.size()>0){
			imgList = new ArrayList<String>();
			fileList = new ArrayList<String>();
		}
		
		int len = list_path.size();
		for (int i = 0; i < len; i++) {
			String temp = ""+list_path.get(i).get("attachment_type");
			// Case-sensitive suffix test on attachment_type: "jpeg" goes to the pager, while "JPG"
			// becomes a file link.
			if(temp.endsWith("png") || temp.endsWith("jpg") || temp.endsWith("jpeg")){
				imgList.add("http://files.example:88/MOA/ioa/getFile.do?url="+encodeQueryValue(""+list_path.get(i).get("attachment_address")));
				iv_attachment_pic.setVisibility(View.VISIBLE);
			}else{
				fileList.add(""+list_path.get(i).get("attachment_address"));
				// i indexes list_path, which getFileByNet uses to find the download address.
				addView(""+list_path.get(i).get("attachment_old_name"),i,""+list_path.get(i).get("attachment_new_name"));
			}
		}
		
		adapter = new ApprovalHierarchyAdapter(CheckDocumentActivity.this, list_history);
		lv_approval_hierarchy.setAdapter(adapter);
		
		// The image listener is attached only once the order details have been set.
		iv_attachment_pic.setOnClickListener(this);
		
	}

	/**
	 * 动态生成TextView 添加到线性布局内
	 * 
	 * @param fileName
	 *            原文件名,position:第几个,mark:新文件名
	 */
	private void addView(String fileName, final int position,final String mark) {
		TextView textView = new TextView(this);
		textView.setLayoutParams(LP);
		textView.setPadding(0, 5, 0, 0);
		textView.setText(CommonUtils.interceptFileName(fileName));
		textView.setTextColor(getResources().getColor(R.color.font_blue));
		// Without a '.' in fileName no extension is added. For example, mark "a1b2" with
		// "plan.final.docx" gives "a1b2.docx".
		final String new_fileName = toLocalFileName(mark + (fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : ""));
		// The click carries the computed local name and the list_path index.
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
		// '/' and '\\' become '_', and "." or ".." gain a leading '_', e.g. "../x.pdf" gives
		// ".._x.pdf", so the name stays a single path segment.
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
			// Form encoding turns "a b&c" into "a+b%26c"; Java requires UTF-8 support, so the
			// fallback is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * 判断系统中有无此文件的打开方式 优先从本地目录中查找，如果本地查找不到则从网络获取
	 * 
	 * @param fileName
	 */
	private void previewFile(final String fileName,final int index) {
		String file_path = CommonUtils.getFile(fileName);
		// An existing local copy is opened at once through handler case 1.
		if (file_path != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = file_path;
			handler.sendMessage(message);
		} else {
			// With no app able to open the type, downloading waits until the dialog's callback
			// fires.
			if(!CommonUtils.judgeSysCanOpenFile(fileName)){		
				setDialogTwoButton("提示", "本机暂无可打开此文件应用,是否继续下载", new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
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
		// Downloads from the record's raw attachment_address, saves the stream as fileName and
		// sends the saved path as what 1.
		HttpUtil.downloadFile(""+list_path.get(index).get("attachment_address"), this, new HttpStreamCallbackImpl() {
			
			@Override
			public void onSuccess(InputStream stream) {
				String str = CommonUtils.saveFile(stream, fileName);
				Message message = Message.obtain();
				message.what = 1;
				message.obj = str;
				handler.sendMessage(message);
			}
		});
	}

}
