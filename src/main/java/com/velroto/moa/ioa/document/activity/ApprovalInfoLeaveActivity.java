/*
 * Shows one resignation-approval order and lets the approver agree to or reject it. init reads the
 * order ids from the Intent and calls obtinMsg, whose HTTP reply reaches the handler as message 0;
 * setData then fills the text views and the four approval-flow lists. Agree or reject goes through
 * examine, which may first open showDialog, and then examineDate. examineDate posts the decision
 * and routes both a normal reply and a 402 error into handler message 1, which closes the screen.
 * The static activity and order_id fields let other code query the order id and trigger updateData
 * while this screen is alive.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyCheckAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyReceiveAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalSubmitterAdapter;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;
import com.velroto.moa.util.widget.ListViewDialog;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离职审批详情
 */
public class ApprovalInfoLeaveActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the most recently created instance, set in init and cleared in onDestroy, so updateData
	 * only works while that instance is alive.
	 */
	private static ApprovalInfoLeaveActivity activity;
	
	/**
	 * Static, so getOrderID returns the id of the most recently opened order, with any ".0"
	 * removed in init.
	 */
	private static String order_id;
	
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	// 申请人姓名
	@BindView(id = R.id.tv_apply_person_name)
	private TextView tv_apply_person_name = null;
	// 接班人姓名
	@BindView(id = R.id.tv_apply_replace_person_name)
	private TextView tv_apply_replace_person_name = null;
	// 预计离职时间
	@BindView(id = R.id.tv_plan_leave_date)
	private TextView tv_plan_leave_date = null;
	// 同意离职时间
	@BindView(id = R.id.tv_agree_leave_date)
	private TextView tv_agree_leave_date = null;
	// 申请离职类型
	@BindView(id = R.id.tv_apply_leave_state)
	private TextView tv_apply_leave_state = null;
	// 申请离职类型
	@BindView(id = R.id.ll_apply_leave_state)
	private RelativeLayout ll_apply_leave_state = null;
	// 同意离职时间
	@BindView(id = R.id.ll_agree_leave_date)
	private RelativeLayout ll_agree_leave_date = null;

	// 单据编号
	@BindView(id = R.id.tv_document_number)
	private TextView tv_document_number = null;
	// 离职原因
	@BindView(id = R.id.tv_info)
	private TextView tv_info = null;
	// 审批意见
	@BindView(id = R.id.et_approval_suggestion)
	private EditText et_approval_suggestion = null;

	@BindView(id = R.id.tv_agree)
	private TextView tv_agree = null;
	@BindView(id = R.id.tv_reject)
	private TextView tv_reject = null;

	@BindView(id = R.id.lv_approval_hierarchy_out_submitter)
	private NoScrollListview lv_approval_hierarchy_out_submitter = null; // 提交人

	@BindView(id = R.id.lv_approval_hierarchy_out_history)
	private NoScrollListview lv_approval_hierarchy_history = null; // 审批历史意见

	@BindView(id = R.id.lv_approval_hierarchy_out_check)
	private NoScrollListview lv_approval_hierarchy_check = null; // 审批节点

	@BindView(id = R.id.lv_approval_hierarchy_out_receive)
	private NoScrollListview lv_approval_hierarchy_receive = null; // 抄送节点
	/**
	 * Title text taken from the Intent and shown in the header.
	 */
	private String apply_type_name = null;
	
	/**
	 * Approval-node id sent as order_relation_id when the decision is posted.
	 */
	private String order_relation_id = null;
	
	private ApprovalHierarchyAdapter history_adapter = null;
	private ApprovalHierarchyCheckAdapter check_adapter = null;
	private ApprovalHierarchyReceiveAdapter receive_adapter = null;
	
	/**
	 * Lists taken from ret_data in setData; each is handed to one or more of the four adapters.
	 */
	List<Map<String, Object>> submitter_list = null;
	
	List<Map<String, Object>> list_path = null;
	List<Map<String, Object>> list_history = null;
	List<Map<String, Object>> list_check = null;
	List<Map<String, Object>> list_receive = null;
	List<String> List_leave_state = new ArrayList<>();
	
	/**
	 * Values Gson parsed from quitOrPart and personnel_type; part_state equal to 7 forces the "离职"
	 * label and locks the state selector.
	 */
	private double state = 1;//离职状态:1=离职;0=兼职
	private double part_state ;
	private String agree_leave_date;//加载时的同意离职时间
	/**
	 * Approval opinion captured in examine, so the confirm button in showDialog can post it later.
	 */
	private String examineStr = "";
	Gson gson = new Gson();
	
	public static ApprovalInfoLeaveActivity getActivity() {
		return activity;
	}

	public static String getOrderID(){
		return order_id;
	}
	
	/**
	 * 更新界面
	 */
	public static void updateData(){
		if (getActivity() != null) {
			getActivity().obtinMsg();
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_approval_info_leave;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this instance, so a newer
		// instance that has registered itself stays reachable.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	private void init() {
		activity = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		// Both ids must be present in the Intent; the contains calls below run on them without a
		// null check.
		order_id = intent.getStringExtra("order_id");
		apply_type_name = intent.getStringExtra("apply_type_name");
		order_relation_id = intent.getStringExtra("order_relation_id");
		
		//清除该单据的推送关联
		PushUtil.clearRelation(order_id, 1);
		
		// Numeric ids can arrive as text such as "123.0"; removing ".0" turns this into "123"
		// before the id is sent to the server.
		if(order_id.contains(".0")){
			order_id = order_id.replace(".0", "");
		}
		if(order_relation_id.contains(".0")){
			order_relation_id = order_relation_id.replace(".0", "");
		}
		
		List_leave_state.add("离职");
		List_leave_state.add("兼职");
		
		head_title.setText(apply_type_name);
		tv_agree.setOnClickListener(this);
		tv_reject.setOnClickListener(this);
		ll_agree_leave_date.setOnClickListener(this);

		obtinMsg();
	}
	
	/**
	 * 获取审批信息
	 */
	private void obtinMsg(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", order_id);
		HttpUtil.asyncGetMsg("ioa/getLeaveOrderInfo.do",
				ApprovalInfoLeaveActivity.this, params, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> success) {
				String return_msg = success.get("return_msg") + "";
				Message m = Message.obtain();
				m.what = 0;
				m.obj = return_msg;
				handler.sendMessage(m);
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agree:
			examine(1);
			break;
		case R.id.tv_reject:
			examine(2);
			break;
		case R.id.ll_agree_leave_date:
			new DateTimePickDialogUtil(this, true,
					tv_agree_leave_date.getText().toString(), new String[]{}).datePicKDialog(
					tv_agree_leave_date, null);
			break;
			
			case R.id.ll_apply_leave_state:
				ListViewDialog.showListViewDialogLeaveState(
						this, List_leave_state,
						List_leave_state.indexOf((String) tv_apply_leave_state.getText()), new PopUpWindowCallBack(){

							@Override
							public void select(int position) {
								tv_apply_leave_state.setText(List_leave_state.get(position));
							}});
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Map<String, Object> return_Map = null;
			switch (msg.what) {
			
			case 1:
				return_Map = gson.fromJson(msg.obj + "", Map.class);
				// Either "000" or "402" sets result code 200 and finishes; any other code leaves
				// the screen open with no message shown.
				if ("000".equals(return_Map.get("ret_code"))) {
					Toast.makeText(ApprovalInfoLeaveActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					ApprovalInfoLeaveActivity.this.setResult(200, null);
					ApprovalInfoLeaveActivity.this.finish();
				}
				if ("402".equals(return_Map.get("ret_code"))) {
					Toast.makeText(ApprovalInfoLeaveActivity.this,
							"" + return_Map.get("ret_msg"), Toast.LENGTH_SHORT)
							.show();
					ApprovalInfoLeaveActivity.this.setResult(200, null);
					ApprovalInfoLeaveActivity.this.finish();
				}
				break;
			case 0:
				return_Map = gson.fromJson(msg.obj + "", Map.class);
				if ("000".equals(return_Map.get("ret_code"))) {
					Map map = (Map) return_Map.get("ret_data");
					setData(map);
				}
				
				break;
			}
		}
	};

	int i = 1;

	/**
	 * Fills the views from ret_data. Gson parses JSON numbers as Double, so the casts below fail
	 * when a key is missing or is not a number. When that happens, the previous value is kept: 1
	 * for state and 0 for part_state on first load.
	 */
	private void setData(Map<String, Object> map) {

		tv_apply_person_name.setText(map.get("original_apply_personnel_name")
				+ "  " + map.get("original_apply_personnel_no"));
		tv_apply_replace_person_name.setText(map.get("apply_personnel_name")
				+ "  " + map.get("apply_personnel_no"));

		tv_document_number.setText(map.get("order_no") + "");
		//预计离职时间
		tv_plan_leave_date.setText(map.get("quit_preAppTime") + "");
		//同意离职时间
		if(map.get("quit_agreeTime")!=null&&!map.get("quit_agreeTime").equals("")){
			tv_agree_leave_date.setText(map.get("quit_agreeTime") + "");
		}else{
			tv_agree_leave_date.setText(map.get("quit_preAppTime") + "");
		}
		agree_leave_date=tv_agree_leave_date.getText().toString().trim();
		tv_document_number.setText(map.get("order_no") + "");
		//离职原因
		tv_info.setText(map.get("content") + "");
		//检测离职状态:1=离职;0=兼职
		try{
			state=(Double) map.get("quitOrPart");
		}catch(Exception e){
			Log.e("ApprovalInfoLeaveActivity", "state = " + state);
		}
		try{
			part_state=(Double) map.get("personnel_type");
		}catch(Exception e){
			Log.e("ApprovalInfoLeaveActivity", "part_state = " + part_state);
		}
		
		// Example: quitOrPart 0 with personnel_type 7 still shows "离职", because type 7 overrides
		// the state.
		if(state==1|| part_state == 7){
			tv_apply_leave_state.setText("离职");
		}else{
			tv_apply_leave_state.setText("兼职");
		}
		if(part_state != 7){
			ll_apply_leave_state.setOnClickListener(this);
		}

		// A cast failure here is swallowed; the adapters below are then built from whichever lists
		// were already assigned.
		try {
			submitter_list = (List<Map<String, Object>>) map.get("submitter_list");
			list_history = (List<Map<String, Object>>) map.get("history");
			list_check = (List<Map<String, Object>>) map.get("check_list");
			list_receive = (List<Map<String, Object>>) map.get("receive_list");
		} catch (Exception e) {
		}

		// 提交人
		ApprovalSubmitterAdapter submitter_adapter = new ApprovalSubmitterAdapter(
				this, submitter_list);
		// 审批历史意见
		history_adapter = new ApprovalHierarchyAdapter(this, list_history, list_check,
				list_receive, submitter_list);
		// 审批节点
		check_adapter = new ApprovalHierarchyCheckAdapter(this, list_check,
				list_receive);
		// 抄送节点
		receive_adapter = new ApprovalHierarchyReceiveAdapter(this,
				list_history, list_receive);
		
		lv_approval_hierarchy_out_submitter
				.setAdapter(submitter_adapter);
		lv_approval_hierarchy_history.setAdapter(history_adapter);
		lv_approval_hierarchy_check.setAdapter(check_adapter);
		lv_approval_hierarchy_receive.setAdapter(receive_adapter);
	}

	// 获取InputMethodManager，隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	// 隐藏软键盘
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	private String isShowLeaveStateNote;
	//判断是否修改了离职状态
	private boolean isShowLeaveStateNote(){
		String requestLeaveState = "离职";
		if(state==1|| part_state == 7){
			requestLeaveState = "离职";
		}else{
			requestLeaveState = "兼职";
		}
		String currentState = "" + tv_apply_leave_state.getText().toString().trim();
		
		if(currentState.equals(requestLeaveState)){
			return false;
		}else{
			isShowLeaveStateNote = "申请状态由" + requestLeaveState + "更改为" + currentState + "；";
			return true;
		}
	}
	//判断是否修改了离职日期
	private boolean isShowLeaveDateNote(){
		String currentDate = "" + tv_agree_leave_date.getText().toString().trim();
		
		if(currentDate.equals(agree_leave_date)){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Confirmation shown before an approval whose state or date was edited. It lists only the
	 * changed items and, on confirm, posts the decision as approve (1) with the saved opinion.
	 */
	private void showDialog(){

		final Dialog alertDialog = new Dialog(this,R.style.dialog_corner);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v =inflater.inflate(R.layout.dialog_change_state, null);
		
		TextView dialog_two_title=(TextView) v.findViewById(R.id.dialog_two_title);
		TextView dialog_two_back=(TextView) v.findViewById(R.id.dialog_two_back);
		TextView tv_leave_state =(TextView) v.findViewById(R.id.tv_leave_state);
		TextView tv_leave_date =(TextView) v.findViewById(R.id.tv_leave_date);
		Button dialog_two_button_sure = (Button) v.findViewById(R.id.dialog_two_button_sure);
		Button dialog_two_button_cancel = (Button) v.findViewById(R.id.dialog_two_button_cancel);
		// 设置对话框不可取消
		alertDialog.setCancelable(false);
        // 固定对话框宽高
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
		alertDialog.setContentView(v);
		alertDialog.show();
		// Must run before the note field is read, because isShowLeaveStateNote is what sets that
		// field.
		if(isShowLeaveStateNote()){
			tv_leave_state.setText(isShowLeaveStateNote);
		}else{
			tv_leave_state.setVisibility(View.GONE);
		}
		
		String currentDate = "" + tv_agree_leave_date.getText().toString().trim();
		
		if(isShowLeaveDateNote()){
			tv_leave_date.setText("离职日期由" + agree_leave_date + "更改为" + currentDate + "；");
		}else{
			tv_leave_date.setVisibility(View.GONE);
		}
		
		dialog_two_title.setText("提示");
		dialog_two_button_sure.setText("确定");
		alertDialog.setCancelable(true);
		
		dialog_two_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		dialog_two_button_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				examineDate(examineStr,1);
			}
		});

		dialog_two_button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	/**
	 * i is 1 for agree and 2 for reject. A reject needs an opinion that is non-blank after
	 * removing spaces. An agree with a blank opinion is sent as "同意", and any edit to the state or
	 * date first goes through showDialog.
	 */
	private void examine(int i) {
		examineStr = et_approval_suggestion.getText() + "";
		if ("".equals(examineStr.replaceAll(" ", "")) && i == 2) {
			Toast.makeText(this, "请输入审批意见", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(i == 1){
			if ("".equals(examineStr.replaceAll(" ", ""))) {
				examineStr = "同意";
			}
			
			if(isShowLeaveStateNote()||isShowLeaveDateNote()){
				showDialog();
				return;
			}
		}

		examineDate(examineStr, i);
	}
	
	/**
	 * Posts the decision together with the date and state as currently shown, so any edits made on
	 * screen are what the server receives.
	 */
	private void examineDate(String examineStr,int i){
		String requestLeaveState = tv_apply_leave_state.getText().toString().trim();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", examineStr);
		params.put("approve_state", i);
		params.put("order_relation_id", order_relation_id);
		//同意离职日期
		params.put("quit_agreeTime", tv_agree_leave_date.getText().toString().trim());
		//离职状态 1=离职 0=兼职
		if(requestLeaveState.equals("兼职")){
			params.put("quitOrPart", 0);
		}else{
			params.put("quitOrPart", 1);
		}
		HttpUtil.asyncPostMsg("ioa/approveLeaveOrder.do",
				ApprovalInfoLeaveActivity.this, params, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> success) {
						String return_msg = success.get("return_msg") + "";
						Message m = Message.obtain();
						m.what = 1;
						m.obj = return_msg;
						handler.sendMessage(m);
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
							super.onError(error);
						}
					}
				});
	}

}
