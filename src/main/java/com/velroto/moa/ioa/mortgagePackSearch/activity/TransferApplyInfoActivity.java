/*
 * Shows a read-only detail view of a transfer application, with an optional withdraw action. init
 * works like the approval screen: it reads the intent id, strips ".0" and calls obtinMsg, whose
 * callback posts message 0 to the handler, which calls setData. setData shows the header "撤回"
 * button only when is_withdraw is "1". Clicking it opens TransferReasonDialog with req_id and this
 * screen's handler, and message 541 on that handler finishes the activity. The static activity
 * reference and updateData allow a reload from outside this class.
 */
package com.velroto.moa.ioa.mortgagePackSearch.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.TransferApplyInfoStepAdapter;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.TransferInfoAdapter;
import com.velroto.moa.ioa.mortgagePackSearch.dialog.TransferReasonDialog;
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

public class TransferApplyInfoActivity extends BaseActivity implements
		View.OnClickListener 
{

	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	/**
	 * A TextView used as the withdraw button. setData sets its label and shows or hides it on each
	 * load.
	 */
	@BindView(id = R.id.head_image)
	private TextView head_image = null;// 撤回

	@BindView(id = R.id.tv_cus_name)
	private TextView tv_cus_name = null;// 客户名称
	@BindView(id = R.id.tv_financial_bill_code)
	private TextView tv_financial_bill_code = null;// 调档编号
	@BindView(id = R.id.tv_category_name)
	private TextView tv_category_name = null;// 品名
	@BindView(id = R.id.tv_product_account)
	private TextView tv_product_account = null;// 产品名
	@BindView(id = R.id.tv_salesman_name)
	private TextView tv_salesman_name = null;// 销售经理
	@BindView(id = R.id.tv_order_date)
	private TextView tv_order_date = null;// 申请时间
	@BindView(id = R.id.lv_transfer_info)
	private NoScrollListview lv_transfer_info = null;// 基本信息
	private List<Map<String, Object>> list_transfer_info = null;
	private TransferInfoAdapter ti_adapter = null;
	@BindView(id = R.id.lv_transfer_apply_info_step)
	private NoScrollListview lv_transfer_apply_info_step = null;// 流程步骤
	private TransferApplyInfoStepAdapter tais_adapter = null;
	private List<Map<String, Object>> list_Rows = null;

	/**
	 * Same static pattern as the approval screen: updateData and getOrderID act on the last
	 * instance created; onDestroy clears the instance.
	 */
	private static TransferApplyInfoActivity activity = null;// 本类
	/**
	 * Overwritten by every init; getOrderID returns the value from the latest instance.
	 */
	private static String wms_inve_credit_req_id = null;// 调档申请id
	/**
	 * Per-instance id used by obtinMsg and handed to the withdraw dialog.
	 */
	private String req_id = null;// 本页面的调档申请id

	/**
	 * Bound to the creating thread's looper. It handles both the fetch reply and messages from the
	 * withdraw dialog, which receives this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
			// Fills the views only when ret_code is "000"; any other reply changes nothing.
			case 0:
				Map<String, Object> map = CommonUtils.handleMsg(
						msg.obj.toString(), Map.class);
				if ("000".equals(map.get("ret_code"))) {
					Map<String, Object> ret_data = (Map<String, Object>) map
							.get("ret_data");
					setData(ret_data);
				}
				break;
			// Closes the screen without setting a result.
			case 541:
				finish();
				break;
			}
		}
	};

	public static TransferApplyInfoActivity getActivity() {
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
		// Only clears the static reference if no newer instance has replaced it.
		if (activity == this) {
			activity = null;
		}
	}

	private void init() {
		activity = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		wms_inve_credit_req_id = getIntent().getStringExtra(
				"wms_inve_redeem_id");
		// Push relations are cleared with the id as received, before ".0" is removed.
		PushUtil.clearRelation(wms_inve_credit_req_id, 1);
		// Turns an id such as "88.0" into "88".
		if (wms_inve_credit_req_id.contains(".0")) {
            wms_inve_credit_req_id = wms_inve_credit_req_id.replace(".0", "");
        }
		req_id = wms_inve_credit_req_id;
		head_title.setText("调档申请审核详情");
		head_image.setOnClickListener(this);
		obtinMsg();
	}

	/* 重新加载数据 */
	public static void updateData() {
		if (getActivity() != null) {
			getActivity().obtinMsg();
		}
	}

	private void obtinMsg() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wms_inve_credit_req_id", req_id);
		// Sends transa_type "0"; the approval screen sends "1" to the same endpoint.
		params.put("transa_type", "0");
		HttpUtil.asyncGetMsg("/inve/getShiftApplayInfoMoa.do",
				TransferApplyInfoActivity.this, params, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> params) {
						// A missing return_msg becomes the text "null".
						String msg = params.get("return_msg") + "";
						Message message = Message.obtain();
						message.what = 0;
						message.obj = msg;
						handler.sendMessage(message);
					}
				});
	}

	/** 撤回 */
	@Override
	public void onClick(View v) {
		// Only the header button is wired to this listener in init.
		if (v.getId() == R.id.head_image) {
			new TransferReasonDialog(TransferApplyInfoActivity.this, "撤回原因",
					req_id, handler).showDialog();
		}
	}

	/* 设置界面数据 */
	private void setData(Map<String, Object> map) {
		// Only the exact string "1" shows the button. Any other value, or a missing key, hides it
		// with GONE, so it takes no space in the header.
		if ("1".equals(CommonUtils.getO(map, "is_withdraw"))) {
			head_image.setText("撤回");
			head_image.setVisibility(View.VISIBLE);
		} else
		{
			head_image.setVisibility(View.GONE);	
		}
		tv_cus_name.setText(CommonUtils.getO(map, "cus_name"));
		tv_financial_bill_code.setText(CommonUtils
				.getO(map, "financial_bill_code"));
		tv_category_name.setText(CommonUtils.getO(map, "category_name"));
		tv_product_account.setText(CommonUtils.getO(map, "product_account"));
		tv_salesman_name.setText(CommonUtils.getO(map, "salesman_name"));
		tv_order_date.setText(CommonUtils.getO(map, "order_date"));

		// New adapters on every load, so a reload replaces the list contents.
		list_transfer_info = CommonUtils.getList(map, "creditList");
		ti_adapter = new TransferInfoAdapter(TransferApplyInfoActivity.this, list_transfer_info);
		lv_transfer_info.setAdapter(ti_adapter);

		list_Rows = CommonUtils.getList(map, "Rows");
		tais_adapter = new TransferApplyInfoStepAdapter(TransferApplyInfoActivity.this, list_Rows);
		lv_transfer_apply_info_step.setAdapter(tais_adapter);
	}

	@Override
	protected int getContentViewId() 
	{
		return R.layout.activity_transfer_apply_info;
	}

}
