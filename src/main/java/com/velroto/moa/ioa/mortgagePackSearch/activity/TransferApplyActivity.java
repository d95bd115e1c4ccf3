/*
 * Shows one transfer application to an approver and sends the approve or reject decision. init
 * reads the application id from the intent, strips a ".0" suffix and keeps it in both a static
 * field and req_id. obtinMsg then fetches the details asynchronously, and its callback passes the
 * raw response to the handler as message 0, which fills the views through setData. The agree and
 * reject buttons call examine with 1 or 0; the reply comes back as message 1 and closes the
 * screen. The static activity reference lets updateData re-run the fetch from outside this class.
 */
package com.velroto.moa.ioa.mortgagePackSearch.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.TransferApplyInfoStepAdapter;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.TransferInfoAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferApplyActivity extends BaseActivity implements
		View.OnClickListener 
{
	@BindView(id = R.id.head_title)
	private TextView head_title;
	@BindView(id = R.id.tv_agree_transfer)
	private TextView tv_agree_transfer;// 同意
	@BindView(id = R.id.tv_reject_transfer)
	private TextView tv_reject_transfer;// 拒绝
	@BindView(id = R.id.tv_cus_name)
	private TextView tv_cus_name;// 客户名称
	@BindView(id = R.id.tv_financial_bill_code)
	private TextView tv_financial_bill_code;// 调档编号
	@BindView(id = R.id.tv_category_name)
	private TextView tv_category_name;// 品名
	@BindView(id = R.id.tv_product_account)
	private TextView tv_product_account;// 产品名
	@BindView(id = R.id.tv_salesman_name)
	private TextView tv_salesman_name;// 销售经理
	@BindView(id = R.id.tv_order_date)
	private TextView tv_order_date;// 申请时间
	@BindView(id = R.id.lv_transfer_info)
	private NoScrollListview lv_transfer_info;// 基本信息
	/**
	 * Rows under the "creditList" key of the response; replaced each time setData runs.
	 */
	private List<Map<String, Object>> list_transfer_info = null;
	private TransferInfoAdapter ti_adapter = null;
	@BindView(id = R.id.lv_transfer_apply_info_step)
	private NoScrollListview lv_transfer_apply_info_step;// 流程步骤
	private TransferApplyInfoStepAdapter tais_adapter = null;
	/**
	 * Rows under the "Rows" key, shown by the step adapter.
	 */
	private List<Map<String, Object>> list_Rows = null;
	@BindView(id = R.id.et_approval_suggestion_transfer)
	private EditText et_approval_suggestion_transfer;// 审批意见

	private static TransferApplyActivity activity = null;// 本类
	/**
	 * Shared by all instances and overwritten by every init; getOrderID returns the value from the
	 * most recent one.
	 */
	private static String wms_inve_credit_req_id = null;// 调档申请id
	/**
	 * Per-instance copy, so this page's requests keep their own id even after another instance
	 * overwrites the static field.
	 */
	private String req_id = null;// 本页面的调档申请id

	Gson gson = new Gson();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * HTTP callbacks post here and the views are updated on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
			// Detail response: any ret_code other than "000" is ignored, and the views keep their
			// current contents.
			case 0:
				Map<String, Object> map = CommonUtils.handleMsg(
						msg.obj.toString(), Map.class);
				if ("000".equals(map.get("ret_code"))) {
					Map<String, Object> ret_data = (Map<String, Object>) map
							.get("ret_data");
					setData(ret_data);
				}
				break;
			// Approval response: "000" and "402" both close the screen with result 200, and "402"
			// shows the server's ret_msg. Any other code leaves the screen open with no message.
			case 1:
				Map<String, Object> map2 = CommonUtils.handleMsg(
						msg.obj.toString(), Map.class);
				if ("000".equals(map2.get("ret_code"))) {
					Toast.makeText(TransferApplyActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					setResult(200, null);
					TransferApplyActivity.this.finish();
				}
				if ("402".equals(map2.get("ret_code"))) {
					Toast.makeText(TransferApplyActivity.this,
							map2.get("ret_msg") + "", Toast.LENGTH_SHORT).show();
					setResult(200, null);
					TransferApplyActivity.this.finish();
				}
				break;
			}
		}
	};

	public static TransferApplyActivity getActivity() {
		return activity;
	}

	public static String getOrderID() {
		return wms_inve_credit_req_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not clear a newer one.
		if (activity == this) {
			activity = null;
		}
	}

	private void init() {
		activity = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The raw id goes to PushUtil.clearRelation before the ".0" suffix is removed.
		wms_inve_credit_req_id = getIntent().getStringExtra("wms_inve_redeem_id");
		PushUtil.clearRelation(wms_inve_credit_req_id, 1);
		// Turns an id such as "123.0" into "123" before it is used in requests.
		if (wms_inve_credit_req_id.contains(".0")) {
            wms_inve_credit_req_id = wms_inve_credit_req_id.replace(".0", "");
        }
		req_id = wms_inve_credit_req_id;
		head_title.setText("调档申请审核");
		tv_agree_transfer.setOnClickListener(this);
		tv_reject_transfer.setOnClickListener(this);
		obtinMsg();
	}

	/* 重新加载数据 */
	public static void updateData() {
		// Acts on whichever instance init stored last. There is none before the first onCreate
		// or after that instance is destroyed.
		if (getActivity() != null) {
			getActivity().obtinMsg();
		}
	}

	/**
	 * Sends req_id with transa_type "1". The detail screen calls the same endpoint with "0".
	 */
	private void obtinMsg() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wms_inve_credit_req_id", req_id);
		params.put("transa_type", "1");
		HttpUtil.asyncGetMsg("/inve/getShiftApplayInfoMoa.do",
				TransferApplyActivity.this, params, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> params) {
						// Appending "" turns a missing return_msg into the text "null" instead of
						// throwing.
						String msg = params.get("return_msg") + "";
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
		// Agree maps to pass=1 and reject to pass=0.
		case R.id.tv_agree_transfer:// 同意
			examine(1);
			break;
		case R.id.tv_reject_transfer:// 拒绝
			examine(0);
			break;
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_transfer_apply;
	}

	/**
	 * Each call builds new adapters from the new lists, so a reload through updateData replaces
	 * the rows instead of appending to them.
	 */
	private void setData(Map<String, Object> map) {
		tv_cus_name.setText(CommonUtils.getO(map, "cus_name"));
		tv_financial_bill_code.setText(CommonUtils.getO(map, "financial_bill_code"));
		tv_category_name.setText(CommonUtils.getO(map, "category_name"));
		tv_product_account.setText(CommonUtils.getO(map, "product_account"));
		tv_salesman_name.setText(CommonUtils.getO(map, "salesman_name"));
		tv_order_date.setText(CommonUtils.getO(map, "order_date"));

		list_transfer_info = CommonUtils.getList(map, "creditList");
		ti_adapter = new TransferInfoAdapter(TransferApplyActivity.this, list_transfer_info);
		lv_transfer_info.setAdapter(ti_adapter);

		list_Rows = CommonUtils.getList(map, "Rows");
		tais_adapter = new TransferApplyInfoStepAdapter(TransferApplyActivity.this, list_Rows);
		lv_transfer_apply_info_step.setAdapter(tais_adapter);
	}

	/* 审批 */
	private void examine(int isAgree) {
		// Only ASCII spaces are removed, and only for the blank check; the advice is sent as
		// typed.
		String advice = et_approval_suggestion_transfer.getText() + "";
		// Rejecting needs an opinion. Input of "   " with isAgree 0 shows a toast and sends
		// nothing, while the same blank input with isAgree 1 is sent as "同意".
		if ("".equals(advice.replaceAll(" ", "")) == true && isAgree == 0) {
			Toast.makeText(TransferApplyActivity.this, "请输入审批意见", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if ("".equals(advice.replaceAll(" ", "")) == true && isAgree == 1) {
			advice = "同意";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wms_inve_credit_req_id", req_id);
		params.put("advice", advice);
		// Stored as an Integer, 1 or 0, not as a string.
		params.put("pass", isAgree);
		HttpUtil.asyncPostMsg("/inve/approvalShiftApplyMoa.do",
				TransferApplyActivity.this, params, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> params) {
						String msg = params.get("return_msg") + "";
						Message message = Message.obtain();
						// Message 1 routes the reply to the approval branch of the handler.
						message.what = 1;
						message.obj = msg;
						handler.sendMessage(message);
					}
				});
	}
}
