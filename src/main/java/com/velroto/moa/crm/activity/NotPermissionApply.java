/*
 * Shows one customer-transfer notice, chosen by the notice_id extra, and lets the user approve or
 * reject it with a written suggestion. On creation, and again when a new Intent arrives, getMsg
 * fetches the notice and the handler fills the labels through setMsg. Agree and reject both hide
 * the keyboard and submit the decision through sendMsg as state 1 or 2. The handler shows the
 * returned ret_msg and, when ret_code is "000", sets result 1 and closes. Both network callbacks
 * only build a Message for handler, so all view updates happen in handleMessage.
 */
package com.velroto.moa.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.apply.SimplifiedAnalyticProcedure;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class NotPermissionApply extends BaseActivity {
	@BindView(id=R.id.tv_operate)
	private TextView tv_operate;
	@BindView(id=R.id.tv_customer_count)
	private TextView tv_customer_count;
	@BindView(id=R.id.tv_operate_time)
	private TextView tv_operate_time;
	@BindView(id=R.id.tv_transfer_staff1)
	private TextView tv_transfer_staff1;
	@BindView(id=R.id.tv_transfer_staff2)
	private TextView tv_transfer_staff2;
	@BindView(id=R.id.tv_benefit_staff1)
	private TextView tv_benefit_staff1;
	@BindView(id=R.id.tv_benefit_staff2)
	private TextView tv_benefit_staff2;
	@BindView(id=R.id.tv_transfer_info)
	private TextView tv_transfer_info;
	@BindView(id=R.id.tv_transfer_illustrate)
	private TextView tv_transfer_illustrate;
	@BindView(id=R.id.et_permission_approval_suggestion)
	private EditText et_permission_approval_suggestion;
	@BindView(id=R.id.tv_permission_agree)
	private TextView tv_permission_agree;
	@BindView(id=R.id.tv_permission_reject)
	private TextView tv_permission_reject;
	/**
	 * Defaults to 0 when the extra is absent, and is sent with both the detail request and the
	 * decision.
	 */
	private int notice_id;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("未签单迁移申请");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// init must run before getMsg, because init reads notice_id from the Intent and getMsg
		// sends it.
		init();
		getMsg();
	}

	private void init() {
		notice_id = getIntent().getIntExtra("notice_id", 0);
		tv_permission_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//隐藏软键盘
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				sendMsg(1);
			}
		});
		tv_permission_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				sendMsg(2);
			}
		});
	}

	private void setMsg(Map<String, Object> map) {
		// Name and shortcode are joined with no separator, unlike the staff lines below, which use
		// two spaces.
		tv_operate.setText(CommonUtils.getO(map, "operating_personnel_name")+CommonUtils.getO(map, "operating_personnel_shortcode"));
		tv_customer_count.setText(CommonUtils.getO(map, "transfer_customer_amount"));
		tv_operate_time.setText(CommonUtils.getO(map, "operation_time"));
		tv_transfer_staff1.setText(
				CommonUtils.getO(map, "from_personnel_name")+"  "
						+CommonUtils.getO(map, "from_personnel_shortcode")+"  "
						+CommonUtils.getO(map, "fromPostName"));
		tv_transfer_staff2.setText(CommonUtils.getO(map, "from_personnel_deptName"));
		tv_benefit_staff1.setText(
				CommonUtils.getO(map, "to_personnel_name")+"  "
						+CommonUtils.getO(map, "to_personnel_shortcode")+"  "
						+CommonUtils.getO(map, "toPostName"));
		tv_benefit_staff2.setText(CommonUtils.getO(map, "to_personnel_deptName"));
		tv_transfer_info.setText(CommonUtils.getO(map, "transfer_customer_details"));
		tv_transfer_illustrate.setText(CommonUtils.getO(map, "transfer_explain"));

	}

	private void getMsg() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", notice_id);
		System.out.println(notice_id);
		HttpUtil.asyncGetMsg("crm/getTransferNoticeInfo.do", this, params,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> returnMap) {
						Message message = new Message();
						message = SimplifiedAnalyticProcedure.getResultMsgMap(
								CommonUtils.getO(returnMap, "return_msg"), 1001);
						handler.sendMessage(message);
					}
				});
	}

	private void sendMsg(int state) {
		// When CommonUtils.filter() returns true, the tap is dropped and no request is sent.
		if (CommonUtils.filter()) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notice_id", notice_id);
		params.put("approve_state", state);
		// Appending "" turns the Editable into a String, so an empty suggestion is sent as an
		// empty string.
		params.put("notice_result", et_permission_approval_suggestion.getText() + "");
		HttpUtil.asyncPostMsg("crm/examinationNotice.do", this, params,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> returnMap) {
						Message message = new Message();
						message.what = 1002;
						// The raw return_msg is passed on as a string and is parsed into a map
						// only in handler case 1002.
						message.obj = returnMap.get("return_msg") + "";
						handler.sendMessage(message);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 1001 comes from getMsg, where getResultMsgMap has already turned return_msg into
				// the map read here.
				case 1001:
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					setMsg(map);
					break;
				case 1002:
					Map<String, Object> returnMap = CommonUtils.handleMsg(msg.obj
							+ "", Map.class);
					String msg1 = CommonUtils.getO(returnMap, "ret_msg");
					ToastUtils.getInstance(NotPermissionApply.this).showLongToast(msg1);
					// Only code "000" closes the screen; any other code just shows the message and
					// leaves the buttons available for another try.
					if ("000".equals(CommonUtils.getO(returnMap, "ret_code"))) {
						// Result code 1 tells the calling screen that the decision was recorded.
						setResult(1);
						finish();
					}
					break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this screen for another notice: notice_id is replaced and the details are fetched
		// again, and the new response overwrites the labels.
		notice_id = intent.getIntExtra("notice_id", 0);
		getMsg();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_crm_not_permission_apply;
	}
}
