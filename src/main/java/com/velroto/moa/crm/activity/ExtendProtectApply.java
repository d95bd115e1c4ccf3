/*
 * Shows one protection-period extension notice and lets the user approve or reject it. getMsg
 * fetches the notice named by notice_id and handler fills the text views via setMsg; the agree and
 * reject buttons hide the keyboard and call sendMsg with the decision and the typed opinion. On a
 * reply with ret_code 000 the activity sets result 1 and closes. A new intent swaps notice_id and
 * reloads the details.
 */
package com.velroto.moa.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * 
 * 延长保护期申请详情
 */
public class ExtendProtectApply extends BaseActivity {
	@BindView(id = R.id.tv_customer_num)
	private TextView tv_customer_num;
	@BindView(id = R.id.tv_customer_name)
	private TextView tv_customer_name;
	@BindView(id = R.id.tv_personnel)
	private TextView tv_personnel;
	@BindView(id = R.id.tv_personnel_deptname)
	private TextView tv_personnel_deptname;
	@BindView(id = R.id.tv_personnel_postname)
	private TextView tv_personnel_postname;
	@BindView(id = R.id.tv_protectMaxtime)
	private TextView tv_protectMaxtime;
	@BindView(id = R.id.tv_apply_remarks)
	private TextView tv_apply_remarks;
	@BindView(id = R.id.et_extend_approval_suggestion)
	private EditText et_extend_approval_suggestion;
	@BindView(id = R.id.tv_extend_reject)
	private TextView tv_extend_reject;
	@BindView(id = R.id.tv_extend_agree)
	private TextView tv_extend_agree;
	
	/**
	 * From the notice_id extra, 0 when absent; sent with both the detail and the decision request.
	 */
	private int notice_id;
	
	/**
	 * Kept for hiding the soft keyboard before each submission.
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("延长保护期申请");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
		getMsg();
	}
	
	private void init() {
		notice_id = this.getIntent().getIntExtra("notice_id", 0);
		//同意
		tv_extend_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//软键盘消失
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Agree sends approve_state 1; reject below sends 2.
				sendMsg(1);
			}
		});
		//驳回
		tv_extend_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//软键盘消失
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				sendMsg(2);
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					// 1001 carries the notice details parsed from return_msg.
					Map<String,Object> m = (Map<String,Object>) msg.obj;
					setMsg(m);
					break;
				case 1002:
					//提示消息
					Map<String,Object> map = CommonUtils.handleMsg(msg.obj+"", Map.class);
					String ret_msg = CommonUtils.getO(map, "ret_msg");
					ToastUtils.getInstance(ExtendProtectApply.this).showLongToast(ret_msg);
					String ret_code = CommonUtils.getO(map, "ret_code");
					if ("000".equals(ret_code)) {
						// Result code 1 is what CRMBusinessApprovalActivity checks to reload its
						// list.
						setResult(1);
						finish();
					}
				// Case 1002 falls through into default, which does nothing.
				default:
					break;
			}
		}
	};

	private void setMsg(Map<String,Object> m) {
		// Name and short code are joined with no separator.
		tv_personnel.setText(CommonUtils.getO(m, "personnel_name")+CommonUtils.getO(m, "personnel_shortcode"));
		tv_personnel_deptname.setText(CommonUtils.getO(m, "personnel_deptname"));
		tv_personnel_postname.setText(CommonUtils.getO(m, "personnel_postname"));
		tv_customer_num.setText(CommonUtils.getO(m, "customer_num"));
		tv_customer_name.setText(CommonUtils.getO(m, "customer_name"));
		tv_protectMaxtime.setText(CommonUtils.getO(m, "protectMaxtime"));
		tv_apply_remarks.setText(CommonUtils.getO(m, "apply_remarks"));
	}
	
	private void getMsg() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("notice_id", notice_id);
		System.out.println(notice_id);
		HttpUtil.asyncGetMsg("crm/getProtectionTimeNoticeInfo.do", this, map, new HttpCallbackImpl(){
			public void onSuccess(Map<String, Object> map) {
				Message msg = new Message();
				msg = SimplifiedAnalyticProcedure.getResultMsgData(CommonUtils.getO(map, "return_msg"), 1001);
				handler.sendMessage(msg);
			};
		});
	}
	
	private void sendMsg(int approvestate) {
		// When CommonUtils.filter() returns true the submission is dropped and no request is sent.
		if (CommonUtils.filter()) {
			return;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("notice_id", notice_id);
		map.put("approve_state", approvestate);
		// Concatenating with an empty string turns the Editable into text; a blank box sends an
		// empty opinion.
		map.put("notice_result", ""+et_extend_approval_suggestion.getText());
		HttpUtil.asyncPostMsg("crm/examinationNotice.do", this, map, new HttpCallbackImpl(){
			public void onSuccess(Map<String, Object> map) {
				Message msg = new Message();
				msg.what = 1002;
				// If return_msg is missing this becomes the text null, which handleMsg then has to
				// parse.
				msg.obj = ""+map.get("return_msg");
				handler.sendMessage(msg);
			};
		});
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the id because getIntent() still returns the old intent unless setIntent is
		// called.
		notice_id = intent.getIntExtra("notice_id", 0);
		getMsg();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_crm_extend_protect_apply;
	}

}
