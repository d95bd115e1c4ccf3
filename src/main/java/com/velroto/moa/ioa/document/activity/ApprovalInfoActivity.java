/*
 * Shows one office approval order and lets the current approver agree or reject it. init reads the
 * order ids from the Intent, strips ".0", clears the push relation and calls obtinMsg. Network
 * callbacks do not touch views. They pass reply text to handler: what 0 carries the details, 1 the
 * approval result and 2 a local file path to open. The static activity and order_id let updateData
 * re-fetch the details from outside. setData renders the applicant, attachments, signatures and
 * four approver lists. Image attachments open a pager; other files are reused from local storage
 * or downloaded, then opened.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyCheckAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyReceiveAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalSubmitterAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.ListViewDialog;
import com.velroto.moa.util.widget.NoScrollListview;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业办公，申请人审批明细的页面
 * 
 */
public class ApprovalInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Current instance, read through getActivity by the static updateData.
	 */
	private static ApprovalInfoActivity activity;
	// 定义头部的TextView
	@BindView(id = R.id.head_title)
	private TextView head_title = null;

	@BindView(id = R.id.tv_apply_person_name)
	private TextView tv_apply_person_name = null;// 申请人姓名

	@BindView(id = R.id.tv_document_number)
	private TextView tv_document_number = null;// 单号

	@BindView(id = R.id.rl_date_layout)
	private LinearLayout rl_date_layout = null;// 时间布局的容器

	@BindView(id = R.id.tv_date)
	private TextView tv_date = null;// 时间详情

	@BindView(id = R.id.tv_info)
	private TextView tv_info = null;// 申请内容

	@BindView(id = R.id.ll_attachment_layout)
	private LinearLayout ll_attachment_layout = null;

	@BindView(id = R.id.iv_attachment_pic)
	private ImageView iv_attachment_pic = null;// 附件图片

	@BindView(id = R.id.et_approval_suggestion)
	private EditText et_approval_suggestion = null;// 审批意见

	@BindView(id = R.id.tv_agree)
	private TextView tv_agree = null;// 同意按钮

	@BindView(id = R.id.tv_reject)
	private TextView tv_reject = null;// 拒绝按钮

	// 分层级列表
	@BindView(id = R.id.lv_approval_hierarchy_submitter)
	private NoScrollListview lv_approval_hierarchy_submitter = null;// 申请人列表
	@BindView(id = R.id.lv_approval_hierarchy_history)
	private NoScrollListview lv_approval_hierarchy_history = null;// 历史审批人列表
	@BindView(id = R.id.lv_approval_hierarchy_check)
	private NoScrollListview lv_approval_hierarchy_check = null;// 当前审批人列表
	@BindView(id = R.id.lv_approval_hierarchy_receive)
	private NoScrollListview lv_approval_hierarchy_receive = null;// 抄送人列表
	
	@BindView(id = R.id.rl_sign_bill)
	private RelativeLayout rl_sign_bill = null;// 电子签章布局
	
	@BindView(id = R.id.iv_sign_bill_pic)
	private ImageView iv_sign_bill_pic = null;// 电子签章图片
	
	private List<Map<String, Object>> signBill_list = null;

	// 界面传值
	private static String order_id;
	private String apply_type_name = null;
	/**
	 * Sent with the approval decision; order_id is used only to fetch the details.
	 */
	private String order_relation_id = null;// 订单关系ID

	private ApprovalHierarchyAdapter history_adapter = null;
	private ApprovalHierarchyCheckAdapter check_adapter = null;
	private ApprovalHierarchyReceiveAdapter receive_adapter = null;

	List<Map<String, Object>> list_path = null;
	List<Map<String, Object>> list_history = null;
	List<Map<String, Object>> list_check = null;
	List<Map<String, Object>> list_receive = null;
	// 图片集合
	private ArrayList<String> imgList = null;
	private List<String> fileList = null;// 文件集合
	List<Map<String, Object>> submitter_list = null;

	/**
	 * Holds the name built by the latest addView call; each row copies it into its own local
	 * before the next call overwrites it.
	 */
	String new_fileName = "";// 最近添加的附件的新文件名
	/**
	 * Lets setData remove the rows from an earlier load, because updateData can run setData again
	 * on the same screen.
	 */
	private final List<View> attachment_views = new ArrayList<View>();// 已添加的附件行

	/**
	 * One LayoutParams object shared by every attachment TextView.
	 */
	private final ViewGroup.LayoutParams LP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	Gson gson = new Gson();

	public static ApprovalInfoActivity getActivity() {
		return activity;
	}

	public static String getOrderID() {
		return order_id;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_approval_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this instance, so destroying an older instance after
		// a newer one started keeps the newer reference.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	private void init() {
		activity = this;
		// 光标不自动弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		order_id = intent.getStringExtra("order_id");
		apply_type_name = intent.getStringExtra("apply_type_name");
		order_relation_id = intent.getStringExtra("order_relation_id");

		// Called with the raw extra, before the ".0" suffix is stripped.
		PushUtil.clearRelation(order_id, 1);

		// For example, "123.0" becomes "123" before it is sent as order_id.
		if (order_id.contains(".0")) {
			order_id = order_id.replace(".0", "");
		}
		if (order_relation_id.contains(".0")) {
			order_relation_id = order_relation_id.replace(".0", "");
		}
		head_title.setText(apply_type_name);

		iv_attachment_pic.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		tv_reject.setOnClickListener(this);

		obtinMsg();
	}

	/**
	 * 重新获取数据，更新界面
	 */
	public static void updateData() {
		// Does nothing if no instance is live, so callers need not check whether the screen is
		// open.
		ApprovalInfoActivity current = getActivity();
		if (current != null) {
			current.obtinMsg();
		}
	}

	/**
	 * 连接默认的url去服务器端取得对应的数据
	 */
	private void obtinMsg() {
		// 调用自定义的网络的工具类获取相应的数据
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", order_id);
		// The reply comes back as what 0 and is rendered by setData.
		HttpUtil.asyncGetMsg("ioa/getOrderInfo.do", this, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> obtain) {
				String msg = obtain.get("return_msg") + "";
				Message message = Message.obtain();
				message.what = 0;
				message.obj = msg;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_attachment_pic:
			Intent intent = new Intent(this, ImagePagerActivity.class);
			// Passes every image URL collected by setData and opens the pager at the first one;
			// the icon is only made visible when at least one image exists.
			intent.putExtra("image_urls", imgList);
			intent.putExtra("image_index", 0);
			startActivity(intent);
			break;
		case R.id.tv_agree:
			// 审批通过
			examine(1);
			break;
		case R.id.tv_reject:
			// 驳回
			examine(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 给布局填充数据
	 * 
	 * @param map
	 */
	private void setData(Map<String, Object> map) {
		tv_apply_person_name.setText(map.get("original_apply_personnel_name") + "" + "  " + map.get("original_apply_personnel_no"));
		tv_document_number.setText(map.get("order_no") + "");
		// The date row is hidden when attendance_info is missing or empty; otherwise its text is
		// shown as is.
		if ("".equals(map.get("attendance_info")) || map.get("attendance_info") == null) {
			rl_date_layout.setVisibility(View.GONE);
		} else {
			String date = map.get("attendance_info") + "";
			tv_date.setText(date);
		}
		tv_info.setText(map.get("content") + "");
		String path = map.get("img_path") + "";

		// img_path holds a JSON array of attachment objects. A missing key becomes the text
		// "null", which Gson parses to null, and that is replaced by an empty list.
		list_path = gson.fromJson(path, List.class);
		if (list_path == null) {
			list_path = new ArrayList<Map<String, Object>>();
		}
		// The signature layout shows only when signList has entries; tapping the image passes that
		// list to the dialog.
		signBill_list = (List<Map<String, Object>>) map.get("signList");
		if(signBill_list == null || signBill_list.size() == 0) {
			rl_sign_bill.setVisibility(View.GONE);
		} else {
			rl_sign_bill.setVisibility(View.VISIBLE);
			iv_sign_bill_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListViewDialog.showListViewDialogSignBill(activity, signBill_list);
				}
			});
		}

		// Any exception here is ignored, so the lists not yet assigned keep their values from an
		// earlier load.
		try {
			submitter_list = (List<Map<String, Object>>) map.get("submitter_list");
			list_history = (List<Map<String, Object>>) map.get("history");
			list_check = (List<Map<String, Object>>) map.get("check_list");
			list_receive = (List<Map<String, Object>>) map.get("receive_list");
		} catch (Exception e) {
		}

		// ////**添加附件*////
		for (View old : attachment_views) {
			// Removes the rows added by a previous setData so a reload does not show duplicates.
			ll_attachment_layout.removeView(old);
		}
		attachment_views.clear();
		// New image and file collections are created only when there is at least one attachment.
		if (list_path.size() > 0) {
			imgList = new ArrayList<String>();
			fileList = new ArrayList<String>();
		}
		int pathSize = list_path.size();
		for (int i = 0; i < pathSize; i++) {
			String fileType = list_path.get(i).get("attachment_type")+"";
			// The kind is judged by the suffix of attachment_type. For example, "jpg" goes to the
			// image pager and "pdf" becomes a tappable name row.
			if (!(fileType.endsWith("png") || fileType.endsWith("jpg")
					|| fileType.endsWith("jpeg"))) {
				// Index into list_path, which getFileByNet later uses to find this attachment's
				// address.
				final int position = i;
					fileList.add(list_path.get(i).get("attachment_address")+"");
					addView(list_path.get(i).get("attachment_old_name")+"",position
							,list_path.get(i).get("attachment_new_name")+"");
			} else {
				imgList.add(HttpUtil.getIOAImageUrlWithPath(list_path.get(i).get("attachment_address")+""));
				iv_attachment_pic.setVisibility(View.VISIBLE);
			}
		}

		// Each adapter receives a different combination of the same four lists, so all four lists
		// are built from one reply.
		ApprovalSubmitterAdapter submitter_adapter = new ApprovalSubmitterAdapter(this, submitter_list);
		history_adapter = new ApprovalHierarchyAdapter(this, list_history, list_check, list_receive, submitter_list);
		check_adapter = new ApprovalHierarchyCheckAdapter(this, list_check, list_receive);
		receive_adapter = new ApprovalHierarchyReceiveAdapter(this, list_history, list_receive);

		lv_approval_hierarchy_submitter.setAdapter(submitter_adapter);
		lv_approval_hierarchy_history.setAdapter(history_adapter);
		lv_approval_hierarchy_check.setAdapter(check_adapter);
		lv_approval_hierarchy_receive.setAdapter(receive_adapter);
	}

	private void addView(String file_old_name,final  int position,String new_name) {
		TextView tv = new TextView(this);
		tv.setLayoutParams(LP);
		tv.setPadding(0, 5, 0, 0);
		tv.setText(CommonUtils.interceptFileName(file_old_name) );
		tv.setTextColor(getResources().getColor(R.color.font_blue));
		try {
			// The local name is the new name plus the old name's extension. For example, old
			// "report.pdf" with new "abc" gives "abc.pdf". With no dot, lastIndexOf returns -1,
			// substring throws, and the old name is used.
			new_fileName = new_name + file_old_name.substring(
					file_old_name.lastIndexOf("."), file_old_name.length());
		} catch (Exception e) {
			new_fileName = file_old_name;
		}
		// 每个附件使用自己的文件名
		final String fileName = new_fileName;
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开附件
				previewFile(fileName,position);
			}
		});
		attachment_views.add(tv);
		ll_attachment_layout.addView(tv);
	}

	/**
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the keyboard is hidden when an EditText has focus and the touch lands
		// outside it; the event is still dispatched normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// Other actions go to the window first and fall back to onTouchEvent if nothing handles
		// them.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are window coordinates. For example, an EditText at left 100 and width
			// 200 keeps the keyboard only for x strictly between 100 and 300.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {

				return true;
			}
		}
		return false;
	}

	
	private void previewFile(String file_new_name,int position) {
		// If a saved copy with this name exists it is opened at once through what 2; otherwise the
		// file is downloaded first.
		String file = CommonUtils.getFile(file_new_name);

		if (file != null) {
			Message message = Message.obtain();
			message.what = 2;
			message.obj = file;
			handler.sendMessage(message);
		} else {
			getFileByNet(file_new_name,position);
		}

	}

	private void getFileByNet(final String fileName,int position) {
		// position indexes the list_path built by the latest setData.
		String attachment_address = CommonUtils.getO(list_path.get(position),"attachment_address");
		String url = HttpUtil.getIOAImageUrlWithPath(attachment_address);
		HttpUtil.downloadFile(url, this, new HttpStreamCallbackImpl() {

			@Override
			public void onSuccess(InputStream stream) {
				// Saved under the same name that previewFile looks up, so a later tap can reuse
				// the copy.
				String path = CommonUtils.saveFile(stream, fileName);
				Message message = Message.obtain();
				message.what = 2;
				message.obj = path;
				handler.sendMessage(message);
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// 2:打开文件
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取详情
			case 0:
				// Only ret_code "000" reaches setData; other codes leave the screen as it was.
				Map<String, Object> map = gson.fromJson(msg.obj + "", Map.class);
				if ("000".equals(map.get("ret_code"))) {
					Map<String, Object> data = (Map<String, Object>) map.get("ret_data");
					setData(data);
				}
				break;
			// 审批结果
			case 1:
				Map<String, Object> map1 = gson.fromJson(msg.obj + "", Map.class);
				// Both "000" and "402" close the screen with result 200. Code 402 shows the
				// server's message instead of the fixed text, and any other code does nothing.
				if ("000".equals(map1.get("ret_code"))) {
					Toast.makeText(ApprovalInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					setResult(200, null);
					finish();
				}
				if ("402".equals(map1.get("ret_code"))) {
					Toast.makeText(ApprovalInfoActivity.this, map1.get("ret_msg") + "", Toast.LENGTH_SHORT).show();
					setResult(200, null);
					finish();
				}
				break;
			// 打开文件
			case 2:
				String path = msg.obj+"";
				CommonUtils.getIntentForOpenFile(ApprovalInfoActivity.this, new File(path));
				break;
			}
		};
	};

	//通过client选择是否通过审批  1:同意  2:驳回
	private void examine(int client) {
		String content = et_approval_suggestion.getText() + "";
		// A rejection needs a comment. Only spaces are stripped before the check, so "  " counts
		// as empty. An empty agreement sends "同意" instead.
		if ("".equals(content.replaceAll(" ", "")) && client == 2) {
			Toast.makeText(this, "请输入审批意见", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(content.replaceAll(" ", "")) && client == 1) {
			content = "同意";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		// 1 means agree and 2 means reject, as passed from onClick.
		map.put("approve_state", client);
		map.put("order_relation_id", order_relation_id);
		HttpUtil.asyncPostMsg("ioa/approveOrder.do", this, map, new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> obtain) {
				String msg = obtain.get("return_msg") + "";
				Message message = Message.obtain();
				message.what = 1;
				message.obj = msg;
				handler.sendMessage(message);
			}

			@Override
			public void onError(Map<String, Object> error) {
				// 402 不经 onSuccess，交给 handler 提示并关闭
				if ("402".equals(error.get("error_code"))) {
					Map<String, Object> reply = new HashMap<String, Object>();
					reply.put("ret_code", "402");
					reply.put("ret_msg", error.get("error_msg"));
					handler.sendMessage(handler.obtainMessage(1, gson.toJson(reply)));
				} else {
					// Errors other than 402 go to the default error handling.
					super.onError(error);
				}
			}

		});
	}

}
