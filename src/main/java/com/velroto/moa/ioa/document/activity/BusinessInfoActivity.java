/*
 * Shows the details of one redeem application, identified by wms_inve_redeem_id, and lets the user
 * approve or reject it with an advice text. getMsg posts the id, and handler case 0 fills the
 * views through setData. sendMsg posts the decision, and on success case 1 clears the id, sets
 * result 100 and finishes the screen. The id is kept in a static field and the last initialized
 * instance in a static reference, so other code can read getOrderID or call updateData to reload.
 * onCreate runs init, which reads the launch extras; onNewIntent reads the extras again and
 * reloads.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.BusinessApprovalHierarchyAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessInfoActivity extends BaseActivity {
	
	@BindView(id=R.id.head_title)
	private TextView head_title;
	
	@BindView(id=R.id.tv_agree_business)
	private TextView tv_agree_business;	//同意按钮
	
	@BindView(id=R.id.tv_reject_business)
	private TextView tv_reject_business; //不同意按钮
	
	@BindView(id=R.id.tv_client_name)
	private TextView tv_client_name;	//客户名称
	
	@BindView(id=R.id.tv_product_name)
	private TextView tv_product_name;	//产品名称
	
	@BindView(id=R.id.tv_borrow_out_money)
	private TextView tv_borrow_out_money;	//票据金额
	
	@BindView(id=R.id.tv_borrow_out_time)
	private TextView tv_borrow_out_time;	//票据到期日
	
	@BindView(id=R.id.tv_accounts_manager)
	private TextView tv_accounts_manager;	//客户经理
	
	@BindView(id=R.id.tv_apply_time)
	private TextView tv_apply_time;	//申请时间
	
	@BindView(id=R.id.tv_revoke_money)
	private TextView tv_revoke_money;	//撤销金额
	
	@BindView(id=R.id.tv_revoke_money_all)
	private TextView tv_revoke_money_all;	//本金收益全打
	
	@BindView(id=R.id.tv_revoke_money_profit)
	private TextView tv_revoke_money_profit;	//不打本金只打收益
	
	@BindView(id=R.id.tv_payable_profit)
	private TextView tv_payable_profit;	//应付收益
	
	@BindView(id=R.id.tv_account_paid)
	private TextView tv_account_paid;	//已付收益
	
	@BindView(id=R.id.tv_transfer_service_charge)
	private TextView tv_transfer_service_charge; //转账手续费
	
	@BindView(id=R.id.tv_tax_point)
	private TextView tv_tax_point;	//扣税点
	
	@BindView(id=R.id.tv_actual_received_payments)
	private TextView tv_actual_received_payments;	//实际收款
	
	@BindView(id=R.id.tv_received_payments_reason)
	private TextView tv_received_payments_reason;		//实际收款原因
	
	@BindView(id=R.id.tv_resaon_supplement)
	private TextView tv_resaon_supplement;		//客户申请原因
	
	
	@BindView(id=R.id.tv_suggestion_name_business)
	private TextView tv_suggestion_name_business;	//标题:审批意见展示跟隐藏
	
	@BindView(id=R.id.rl_suggestion_layout_business)
	private RelativeLayout rl_suggestion_layout_business;	//审批意见文本框的父布局,用于隐藏
	
	@BindView(id=R.id.et_approval_suggestion_business)
	private TextView et_approval_suggestion_business;		//审批意见文本框
	
	private BusinessApprovalHierarchyAdapter adapter;
	
	private List<Map<String, Object>> list_history;			//审批意见历史列表

	@BindView(id=R.id.lv_approval_hierarchy_out_history_business)
	private NoScrollListview lv_approval_hierarchy_out_history_business = null;	//审批意见历史列表
	
	/**
	 * Static, so it is shared by every instance and read through getOrderID. It is set from the
	 * intent extras and cleared to an empty string after a successful approval call.
	 */
	static String wms_inve_redeem_id = "";
	String apply_type_name = "";
	String approve_type = "";
	String business_type = "";
	String taskId = "";
	
	@BindView(id=R.id.scv_business)
	private ScrollView scv_business;
	
	
	/**
	 * Holds the last instance that ran init and is cleared in onDestroy; getActivity returns null
	 * before any has run and after that instance is destroyed.
	 */
	private static BusinessInfoActivity activity;
	
	public static BusinessInfoActivity getActivity() {
		return activity;
	}
	
	public static String getOrderID()
	{
		return wms_inve_redeem_id;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			// Case 0 carries the detail response and case 1 the approval response; both arrive as
			// raw return_msg strings parsed with CommonUtils.handleMsg.
			switch (msg.what) {
				case 0:
					Map<String,Object> map = CommonUtils.handleMsg(msg.obj+"", Map.class);

					if("000".equals(map.get("ret_code"))){//返回成功
						Map<String,Object> return_map =(Map<String,Object>)map.get("ret_data");
						System.out.println("info_map: " + return_map);

						setData(return_map);	//设置页面数据
					}
					else{
						ToastUtils.getInstance(BusinessInfoActivity.this).showLongToast(map.get("ret_msg")+"");
					}
					break;
				case 1:
					Map<String,Object> map_audit = CommonUtils.handleMsg(msg.obj+"", Map.class);
					if("000".equals(map_audit.get("ret_code"))){
						wms_inve_redeem_id = "";
						ToastUtils.getInstance(BusinessInfoActivity.this).showLongToast("操作成功");
						// Result code 100 is set before finishing so that the launching screen
						// receives it.
						setResult(100); 
						finish();
					}else {
						ToastUtils.getInstance(BusinessInfoActivity.this).showLongToast(map_audit.get("ret_msg")+"");
					}
					
					break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		
		// Approving does not require any advice text. The keyboard is hidden first, and the click
		// is dropped whenever CommonUtils.filter() returns true.
		tv_agree_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软件盘
				View view = getWindow().peekDecorView();
	            if (view != null) {
	                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	            }
				if(CommonUtils.filter()){
					return;
				}
				
				sendMsg(et_approval_suggestion_business.getText().toString(),0);
			}
		});
		
		tv_reject_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软件盘
				View view = getWindow().peekDecorView();
			    if (view != null) {
			        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }
				
				String str = et_approval_suggestion_business.getText().toString();
				// Rejecting needs advice that is not blank; text made only of whitespace opens a
				// one-button dialog and sends nothing.
				if(str.trim().length()==0){
					CommonUtils.oneButtonDialog(BusinessInfoActivity.this, "请填写审批意见！", "确定");
					return;
				}
				
				if(CommonUtils.filter()){
					return;
				}
				
				sendMsg(str,1);
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike init, this also reads business_type. An extra that is absent sets the matching
		// field to null.
		wms_inve_redeem_id = intent.getStringExtra("wms_inve_redeem_id");
		apply_type_name = intent.getStringExtra("apply_type_name");
		approve_type = intent.getStringExtra("approve_type");
		business_type = intent.getStringExtra("business_type");
		
		head_title.setText(apply_type_name);
		
		getMsg();
	}
	
	@Override
	protected void onDestroy() {
		// The static reference is cleared only if it still points to this instance, so destroying
		// an older instance leaves a newer one reachable.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
	
	private void init() {
		// The static reference is set before the first load, so updateData can reach this instance
		// from then on.
		activity = this;
		scv_business.smoothScrollTo(0, 0);	//滚动条设置在页面最前
		lv_approval_hierarchy_out_history_business.setFocusable(false);
		
		// 获取其他的值
		Intent intent = getIntent();
		wms_inve_redeem_id = intent.getStringExtra("wms_inve_redeem_id");
		apply_type_name = intent.getStringExtra("apply_type_name");
		approve_type = intent.getStringExtra("approve_type");

		// Called with the id and 1 before the title is set and the details are requested.
		PushUtil.clearRelation(wms_inve_redeem_id,1); // 清除关联
		head_title.setText(apply_type_name);
		
		getMsg();
	}
	
	/**
	 * 给外部提供调用，用来重新加载 该页面的数据
	 */
	public static void updateData(){
		// Does nothing when no live instance has run init.
		if (getActivity() != null) {
			// Reloads the details of whichever instance last ran init, using the current static
			// id.
			getActivity().getMsg();
		}
	}
	
	/**
	 * 封装：获取初始化的数据
	 */
	private void getMsg() {
		Map<String, Object> map = new HashMap<>();
		map.put("wms_inve_redeem_id",wms_inve_redeem_id);
		System.out.println("wms_inve_redeem_id:" + wms_inve_redeem_id);
		// The response is handed to the main-thread handler as case 0 rather than handled in the
		// callback.
		HttpUtil.asyncPostMsg("/inve/getRedeemApplyInfoByPk.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg") + "";
						Message m = Message.obtain();
						m.what = 0;
						m.obj = msg;
						handler.sendMessage(m);
					}
		});
	}
	
	/**
	 * pass is 0 for approve and 1 for reject, matching the two button handlers.
	 */
	private void sendMsg(String str, int pass) {
		Map<String, Object> map = new HashMap<>();
		
		map.put("wms_inve_redeem_id",wms_inve_redeem_id);
		map.put("advice",str);	//审批意见
		map.put("pass",pass);		//审批操作 0：同意 1：不同意
		map.put("taskId",taskId);
		map.put("approve_type",approve_type);
		HttpUtil.asyncPostMsg("/inve/updateWmsInveRedeemDetail.do",
				this,
				map ,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg") + "";
						Message m = Message.obtain();
						m.what = 1;
						m.obj = msg;
						handler.sendMessage(m);
					}
		});
	}
	
	/**
	 * is_approval_info "0" hides the advice title and box, "1" shows them, and any other value
	 * leaves them as they were. Every key read with toString must be present and non-null. Money
	 * values get " 元" appended.
	 */
	@SuppressWarnings("unchecked")
	private void setData(Map<String, Object> return_map) {
		//审批意见展示与隐藏
		if("0".equals(return_map.get("is_approval_info")+"")){	//不展示
			tv_suggestion_name_business.setVisibility(View.GONE);
			rl_suggestion_layout_business.setVisibility(View.GONE);
		}else if("1".equals(return_map.get("is_approval_info")+"")){ //展示
			tv_suggestion_name_business.setVisibility(View.VISIBLE);
			rl_suggestion_layout_business.setVisibility(View.VISIBLE);
		}
		
		//客户名称
		tv_client_name.setText(return_map.get("cus_name").toString());
		
		//产品名称
		tv_product_name.setText(return_map.get("category_name").toString());
		
		//票据金额
		tv_borrow_out_money.setText(return_map.get("product_account").toString() + " 元");
		
		//票据到期日
		tv_borrow_out_time.setText(return_map.get("date_of_payment").toString());	
		
		//客户经理
		tv_accounts_manager.setText(return_map.get("salesman_name").toString());	
		
		//申请时间
		tv_apply_time.setText(return_map.get("redeem_date").toString());
		
		//撤销金额
		tv_revoke_money.setText(return_map.get("redeem_amount").toString() + " 元");	
		
		//不打本金只打收益
		if("0.00".equals(return_map.get("total_reward_income").toString())){
			tv_revoke_money_profit.setVisibility(View.GONE);
		}else{
			tv_revoke_money_profit.setText("[不打本金只打收益："+return_map.get("total_reward_income").toString()+" 元]");	
		}
		
		//本金收益全打
		if("0.00".equals(return_map.get("total_basic_income").toString())){
			tv_revoke_money_all.setVisibility(View.GONE);
		}else{
			tv_revoke_money_all.setText("[本金收益全打："+return_map.get("total_basic_income").toString()+" 元]");	
		}
		
		//应付收益
		tv_payable_profit.setText(return_map.get("due_pay_income").toString() + " 元");	
		
		//已付收益
		tv_account_paid.setText(return_map.get("paid_income").toString() + " 元");	
		
		//转账手续费
		tv_transfer_service_charge.setText(return_map.get("management_fee").toString() + " 元");
		
		//扣税点
		tv_tax_point.setText(return_map.get("deduct_tax_point").toString() + " 元");
		
		//实际收款
		tv_actual_received_payments.setText(return_map.get("redeem_reality_total_amount").toString() + " 元");
		
		//实际收款原因文本赋值
		tv_received_payments_reason.setText("" + return_map.get("redeem_company_reason").toString());
		
		//根据返回的标志判断原因文本的字体
		if("0".equals(CommonUtils.getO(return_map, "is_take_off_damages"))){
			if("0".equals(return_map.get("is_approval_info")+"")){	//不展示
				tv_received_payments_reason.setTextColor(getResources().getColor(R.color.font_gray));
			}else if("1".equals(return_map.get("is_approval_info")+"")){ //展示	//显示弹框
				CommonUtils.oneButtonDialog(this, return_map.get("reminder_msg").toString(), "确定");
				tv_received_payments_reason.setTextColor(getResources().getColor(R.color.font_red));
			}
		}else if("1".equals(CommonUtils.getO(return_map, "is_take_off_damages"))){
			tv_received_payments_reason.setTextColor(getResources().getColor(R.color.font_gray));
		}
		
		//客户申请原因
		tv_resaon_supplement.setText(return_map.get("redeem_reason").toString());	
		
		// The approval history comes from Rows, and a new adapter is built on it for every load.
		list_history = (List<Map<String, Object>>) return_map.get("Rows");
		adapter = new BusinessApprovalHierarchyAdapter(this, list_history);
		lv_approval_hierarchy_out_history_business.setAdapter(adapter);
	}
	
	@Override
	public void back(View view) {
		// The base back handling runs first, and the soft keyboard is hidden after it.
		super.back(view);
		// 隐藏软件盘
		View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_business_approval_info;
	}
}
