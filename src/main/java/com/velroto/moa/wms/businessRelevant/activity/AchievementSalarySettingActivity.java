/*
 * Loads one performance-salary detail record for editing and submits the edited rows. onCreate
 * reads three intent extras, requests the detail with getMsg, and wires the header button to a
 * confirm dialog. The HTTP callbacks post to handler: on what 0 it fills the detail adapter and
 * the history list, and on what 1 it returns result 100 and closes. On confirm, the rows in list
 * are copied field by field into list_send and posted as JSON by sendMsg. base_rule_type chooses
 * between scheme two ("0") and scheme three, both for the adapter and for the submitted fields.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.businessRelevant.adapter.AchievementSalarySetting2Adapter;
import com.velroto.moa.wms.businessRelevant.adapter.AchievementSalarySetting3Adapter;
import com.velroto.moa.wms.businessRelevant.adapter.AchievementSalarySettingHistotyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievementSalarySettingActivity extends BaseActivity {	
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	@BindView(id = R.id.nlv_ass_info)
	private NoScrollListView nlv_ass_info;
	@BindView(id = R.id.nlv_ass_procedure)
	private NoScrollListView nlv_ass_procedure;
	
	private Map<String, Object> map_sign = new HashMap<String, Object>();
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Copy of the rows as first loaded, given to the adapter alongside the live list that the
	 * submit step reads.
	 */
	private List<Map<String, Object>> list_initial = new ArrayList<Map<String,Object>>();
	/**
	 * Rebuilt from list on each confirm and serialized by sendMsg.
	 */
	private List<Map<String, Object>> list_send = new ArrayList<Map<String,Object>>();
	
	private AchievementSalarySetting2Adapter adapter2 = null;
	private AchievementSalarySetting3Adapter adapter3 = null;
	
	private String approve_type= "";
	private String	base_rule_type = "";// 薪资配置方案："0"-->方案二；其他-->方案三；
	private List<Map<String, Object>> list_state = new ArrayList<Map<String,Object>>();
	private AchievementSalarySettingHistotyAdapter state_adapter = null;
	private String mwf_inve_salary_pre_total_ids = "";
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				map_sign = (Map<String, Object>) msg.obj;
				head_title.setText(CommonUtils.getO(map_sign, "team_title"));
				
				list = CommonUtils.getList(map_sign, "salaryDetailList");
				list_initial.addAll(CommonUtils.deepCopy(list));
				if ("0".equals(base_rule_type)) {//方案二
				    adapter2 = new AchievementSalarySetting2Adapter(AchievementSalarySettingActivity.this, list,list_initial, base_rule_type);
					nlv_ass_info.setAdapter(adapter2);
				}else {//方案三
					adapter3 = new AchievementSalarySetting3Adapter(AchievementSalarySettingActivity.this, list,list_initial, base_rule_type);
					nlv_ass_info.setAdapter(adapter3);
				}
				
				// The history list is shown only when "Rows" has entries and is hidden otherwise.
				list_state = CommonUtils.getList(map_sign, "Rows");
				if (list_state.size()>0) {
					nlv_ass_procedure.setVisibility(View.VISIBLE);
					state_adapter = new AchievementSalarySettingHistotyAdapter(AchievementSalarySettingActivity.this,list_state);
					nlv_ass_procedure.setAdapter(state_adapter);
				}else {
					nlv_ass_procedure.setVisibility(View.GONE);
				}
				
				break;
			case 1:
				// The result is set before finish so the calling screen receives code 100.
				setResult(100);
				finish();
				break;
			}
		}
	};
	

	@Override
	protected int getContentViewId() {
		return R.layout.activity_achievement_salary_setting;
	}

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Appending "" turns a missing extra into the string "null". A missing base_rule_type is
		// therefore not "0" and falls to scheme three.
		base_rule_type = getIntent().getStringExtra("base_rule_type") + "";
		approve_type = getIntent().getStringExtra("approve_type") + "";
		// The extra is read as "wms_inve_salary_pre_total_ids" but sent to the server as
		// "mwf_inve_salary_pre_total_id".
		mwf_inve_salary_pre_total_ids = getIntent().getStringExtra("wms_inve_salary_pre_total_ids") + "";
		head_image.setText("提交");
		// The request is asynchronous, so list stays empty until the what 0 message arrives. A
		// confirm before that submits an empty list_send.
		getMsg();
		
		//提交确认弹框
				head_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseActivity.showDialogTwoButtonNotipMP(AchievementSalarySettingActivity.this, "是否确认提交？", 
								"确定", "取消", new PopUpWindowCallBack() {
							
							@Override
							public void select(int position) {
								// Only position 0 submits; any other position does nothing.
								if (position == 0) {
									// Cleared first so that repeated confirms do not send the rows
									// twice.
									list_send.clear();
									if ("0".equals(base_rule_type)) {
										for (int i = 0; i < list.size(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("mwf_inve_salary_pre_item_id", CommonUtils.getO(list.get(i), "mwf_inve_salary_pre_item_id"));
											// The row's pay_status is sent under the key is_pay.
											map.put("is_pay", CommonUtils.getO(list.get(i), "pay_status"));
											map.put("base_salary", CommonUtils.getO(list.get(i), "base_salary"));
											map.put("performance_salary", CommonUtils.getO(list.get(i), "performance_salary"));
											list_send.add(map);
										}
									}else {
										for (int i = 0; i < list.size(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("mwf_inve_salary_pre_item_id", CommonUtils.getO(list.get(i), "mwf_inve_salary_pre_item_id"));
											map.put("is_pay", CommonUtils.getO(list.get(i), "pay_status"));
											map.put("base_salary", CommonUtils.getO(list.get(i), "base_salary"));
											map.put("performance_salary", CommonUtils.getO(list.get(i), "performance_salary"));
											// Scheme three sends the two team bonus fields in
											// addition to the four fields that scheme two sends.
											map.put("team_work_bonus", CommonUtils.getO(list.get(i), "team_work_bonus"));
											map.put("team_perfect_bonus", CommonUtils.getO(list.get(i), "team_perfect_bonus"));
											list_send.add(map);
										}
									}
									Log.i("wsy", "list_send:" + list_send);
									sendMsg();
								}
								

							}
				        });
					
					}
				});

		
	}
	
	
	// 获取绩效工资薪资明细数据
	public void getMsg(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mwf_inve_salary_pre_total_id", mwf_inve_salary_pre_total_ids);
		map.put("approve_type", approve_type);
		map.put("base_rule_type", base_rule_type);
		
		// The success callback only retags the message as what 0 and hands it to handler, so the
		// view updates run on the main thread where handler was created.
		HttpUtil.asyncGetMsg("/wfc/inve/getPerformanceSalaryDetailInfo.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	
	// 提交绩效工资薪资明细
	public void sendMsg(){
		Map<String, Object> map = new HashMap<String, Object>();
		Gson gson = new Gson();
		map.put("mwf_inve_salary_pre_total_id", mwf_inve_salary_pre_total_ids);
		map.put("base_rule_type", base_rule_type);
	    // All rows go as a single JSON string built by Gson rather than as separate parameters.
	    map.put("salaryDetailList", gson.toJson(list_send));
	    
	    
		HttpUtil.asyncPostMsg("/wfc/inve/submitPerformanceSalary.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	

}
