/*
 * Loads one performance-salary approval record for the ids passed in the Intent and shows its
 * summary, its detail rows and its approval steps. init reads the extras, and getMsg sends them to
 * the server. The raw reply is not parsed in the callback. It is forwarded as text to handler,
 * which parses it and fills the three text views, then calls setData. setData attaches one of two
 * detail adapters, chosen by base_rule_type, and an adapter for the approval steps. Both lists run
 * only after a reply with ret_code "000" and at least one row.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.AchievementApprovalAdapter;
import com.velroto.moa.ioa.document.adapter.AchievementApprovalProAdapter;
import com.velroto.moa.ioa.document.adapter.AchievementHistotyAdapter;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绩效工资审核详情 Activity
 * 
 */
public class AchievementInfoActivity extends BaseActivity {
	// 定义头部的TextView
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	@BindView(id = R.id.ll_achievement_info)
	private NoScrollListView ll_achievement_info = null;
	
	@BindView(id = R.id.ll_achievement_info_approval_procedure)
	private NoScrollListView ll_achievement_info_approval_procedure = null;
	
	@BindView(id = R.id.achievement_info_team_title)
	private TextView achievement_info_team_title = null;
	
	@BindView(id = R.id.achievement_info_pay_num)
	private TextView achievement_info_pay_num = null;
	
	@BindView(id = R.id.achievement_info_total_num)
	private TextView achievement_info_total_num = null;
	private AchievementApprovalProAdapter proAdapter;
	
	/**
	 * Sent as a request parameter together with bill_attr; init replaces this empty default with
	 * the Intent extra.
	 */
	private String wms_inve_salary_pre_total_ids = "";
	private String bill_attr = "";
	
	private List<Map<String, Object>> list = null;
	private List<Map<String, Object>> list_info = null;
	
	// 自定义适配器
	private AchievementApprovalAdapter adapter = null;
	
	private AchievementHistotyAdapter approval_procedure_adapter = null;
	
	private List<Map<String, Object>> list_approval_procedure = null;
	
	/**
	 * "0" selects AchievementApprovalAdapter and "1" selects AchievementApprovalProAdapter for the
	 * detail list; any other value leaves that list without an adapter.
	 */
	private String base_rule_type = "";
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_achievements_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		head_title.setText("绩效工资审核详情");
		// The extras must be read before getMsg, because getMsg sends these fields as its
		// parameters.
		wms_inve_salary_pre_total_ids = getIntent().getStringExtra("wms_inve_salary_pre_total_ids");
		base_rule_type = getIntent().getStringExtra("base_rule_type");
		bill_attr = getIntent().getStringExtra("bill_attr");
		getMsg();
	}
	
	private void getMsg() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("wms_inve_salary_pre_total_ids", this.wms_inve_salary_pre_total_ids);
		map.put("bill_attr", this.bill_attr);
		// The handler was created on the thread that built the activity, so sending the reply
		// through it moves the view updates onto that thread.
		HttpUtil.asyncGetMsg("/inve/getPerformanceSalaryApproveInfo.do", this, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> obtain) {
				String msg = obtain.get("return_msg") + "";
				System.out.println(msg);
				Message message = Message.obtain();
				// 1001 is the only message code the handler acts on.
				message.what = 1001;
				message.obj = msg;
				handler.sendMessage(message);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1001) {
				Map<String , Object> map = CommonUtils.handleMsg(msg.obj + "" , Map.class);
				// Only ret_code "000" fills the views; any other code shows ret_msg as a long
				// toast.
				if("000".equals(map.get("ret_code"))){
					list = (List<Map<String, Object>>) map.get("ret_data");
					// Only the first row is read; an empty ret_data leaves the views and lists
					// unchanged.
					if(list.size() >= 1) {
						achievement_info_team_title.setText(list.get(0).get("team_title") + "");
						achievement_info_pay_num.setText(list.get(0).get("pay_num") + "");
						achievement_info_total_num.setText(list.get(0).get("total_num") + "");
						// team_pay_detailInfo feeds the detail list, and Rows feeds the approval
						// procedure list.
						list_info = (List<Map<String, Object>>) list.get(0).get("team_pay_detailInfo");
						list_approval_procedure = (List<Map<String, Object>>) list.get(0).get("Rows");
						
						setData();
					}
				}else{
					ToastUtils.getInstance(AchievementInfoActivity.this).showLongToast( CommonUtils.getO(map, "ret_msg"));
				}
			}
		}
	};
	
	/**
	 * 给 ListView 的 Adapter 填充数据
	 */
	private void setData() {
		// Both adapters are built from the same rows, but only the one matching base_rule_type is
		// attached.
		adapter = new AchievementApprovalAdapter(list_info,this);
		proAdapter = new AchievementApprovalProAdapter(list_info,this);
		if("0".equals(base_rule_type)){
			ll_achievement_info.setAdapter(adapter);
		}else if("1".equals(base_rule_type)){
			ll_achievement_info.setAdapter(proAdapter);
		}
		approval_procedure_adapter = new AchievementHistotyAdapter(this,list_approval_procedure);
		ll_achievement_info_approval_procedure.setAdapter(approval_procedure_adapter);
	}
	
}
