/*
 * Shows one person's performance figures for a chosen month and opens detail screens for that
 * month. onCreate requests the month list; its reply, handled on the main-thread handler, picks
 * the month whose label the sort view shows and requests the statistics. That reply puts its first
 * row into Map_Statistics and fills the figure views through setMessage, and choosing another
 * month from the popup repeats the statistics request. The three clickable rows start detail
 * activities with the current statics_month, and the personal-stock row also passes the
 * base_rule_type that setMessage stored.
 */
package com.velroto.moa.business.statistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPerformanceActivity extends BaseActivity {

	/**
	 * First row of the latest statistics reply, or null when the reply has no rows; setMessage
	 * reads every figure from it.
	 */
	Map<String, Object> Map_Statistics = new HashMap<String,Object>();

	@BindView(id = R.id.fpsc_ll_spinner)
	private LinearLayout fpsc_ll_spinner;
	
	@BindView(id = R.id.fpsc_tv_sort)
	private TextView fpsc_tv_sort;
	
	// 存量报备
	@BindView(id = R.id.tv_month_save_num)
	private TextView tv_month_save_num;
	
	// 历史存量最高
	@BindView(id = R.id.tv_history_save_max_num)
	private TextView tv_history_save_max_num;
	
	// 增量提报
	@BindView(id = R.id.tv_add_achievement_num)
	private TextView tv_add_achievement_num;
	
	// 存量排名
	@BindView(id = R.id.tv_save_achievement_rank_num)
	private TextView tv_save_achievement_rank_num;
	
	// 业绩详情
	@BindView(id = R.id.rl_achievement_info)
	private RelativeLayout rl_achievement_info;

	//增量提报
	@BindView(id = R.id.rl_add_achievement)
	private RelativeLayout rl_add_achievement;

	//个人存量
	@BindView(id = R.id.rl_person_save)
	private RelativeLayout rl_person_save;
	
	// 季度机构历史存量最高
	@BindView(id = R.id.re_3_no_quarter_history_save_max)
	private RelativeLayout re_3_no_quarter_history_save_max;
	
	// 季度增量
	@BindView(id = R.id.re_3_quarter_add)
	private RelativeLayout re_3_quarter_add;
	
	// 分割线
	@BindView(id = R.id.view_3_line)
	private View view_3_line;
	
	@BindView(id = R.id.tv_no_quarter_history_save_max_num)
	private TextView tv_no_quarter_history_save_max_num;
	
	// 季度增量
	@BindView(id = R.id.tv_quarter_add_num)
	private TextView tv_quarter_add_num;
	
	private String statics_month = "";// 查询月份

	/**
	 * base_rule_type from the latest statistics reply; null until setMessage first runs, and
	 * forwarded to PersonSaveActivity.
	 */
	String bm;
	
	private List<Map<String, Object>> dateList = new ArrayList<Map<String, Object>>();

	private List<String> datechoiceList = new ArrayList<String>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_achievement_count;
	}
	

	/**
	 * Rows of the latest statistics reply; only the first is used.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("我的业绩统计");
		
		// Starts the chain: month list first, then statistics for the month initially shown.
		this.getTimeList();

		rl_add_achievement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyPerformanceActivity.this, NewAddAchievementActivity.class);
				it.putExtra("statics_month",statics_month);
				startActivity(it);
			}
		});

		rl_person_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyPerformanceActivity.this, PersonSaveActivity.class);
				it.putExtra("statics_month",statics_month);
				// Carries whatever base_rule_type the last statistics reply set, or null before
				// any reply.
				it.putExtra("base_rule_type",bm);
				startActivity(it);
			}
		});

		rl_achievement_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyPerformanceActivity.this, MyPerformanceDetailsActivity.class);
				it.putExtra("statics_month",statics_month);
				// The shown month label goes along with its code.
				it.putExtra("statics_month_name",fpsc_tv_sort.getText()+"");
				startActivity(it);
				
			}
		});

		fpsc_tv_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 时间
				setPopupWindow(datechoiceList, fpsc_ll_spinner, fpsc_tv_sort,new PopUpWindowCallBack() {
					
					@Override
					public void select(int position) {

						// date_code of the row at the chosen popup position; dateList and
						// datechoiceList are indexed alike.
						statics_month = dateList.get(position).get("date_code")
								+ "";
						
						getHttp();
					}

				}, fpsc_tv_sort.getText().toString());
			}
		});
	}
	
	
	private static final int TIME_REQ = 1002;
	private void getTimeList() {
		HttpUtil.asyncGetMsg("/inve/phoneGetDateInfos.do",
				this, null, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {	
						String msg = map.get("return_msg").toString();
						Message message = new Message();
						message.obj = msg;
						message.what = TIME_REQ;
						handler.sendMessage(message);
					}});
	}

	/**
	 * Requests the figures for statics_month; the reply is handled under the what value 99999.
	 */
	public void getHttp(){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("statics_month",statics_month);
		params.put("version",CommonUtils.getVersionName());
		System.out.println(params);
		HttpUtil.asyncGetMsg("/wms/mobpt/ach_inve_personnel_sta_v197.do",
				this, params, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {	
						String msg = map.get("return_msg").toString();
						Message message = new Message();
						message.obj = msg;
						message.what = 99999;
						handler.sendMessage(message);
					}});

	}
	
	/**
	 * Built on the main thread; a reply whose ret_code is not 000 only shows ret_msg in a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = new HashMap<String, Object>();
			String msgStr = msg.obj.toString();
			map = CommonUtils.handleMsg(msgStr, Map.class);
			if (CommonUtils.getO(map, "ret_code").equals("000")) {
				switch (msg.what) {
				case TIME_REQ:
					dateList = CommonUtils.getList(map, "ret_data");
					datechoiceList = CommonUtils.translateList_Param(dateList,
							fpsc_tv_sort, "date_msg_str", "date_init_value");
					// Same lookup as the month picker: the label shown in fpsc_tv_sort, its index
					// in datechoiceList, then the date_code of that dateList row.
					statics_month = dateList.get(datechoiceList.indexOf(fpsc_tv_sort
							.getText())).get("date_code") + "";
							getHttp();
					break;
				case 99999:
					List = CommonUtils.getList(map, "ret_data");
					// Only the first row is shown; an empty or missing list sets the source of
					// every figure to null.
					if (List != null && List.size() > 0) {
						Map_Statistics=List.get(0);
					}else{
						Map_Statistics=null;
					}
					setMessage();
					break;
				}
			} else {
				
				Toast.makeText(MyPerformanceActivity.this, CommonUtils.getO(map, "ret_msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	

	/**
	 * Fills the four figures that are always shown, then stores base_rule_type in bm; value 1
	 * hides both quarterly rows and their divider, while any other value shows and fills them.
	 */
	private void setMessage(){
		// 存量报备
		tv_month_save_num.setText(CommonUtils.getO(Map_Statistics, "per_stock_deal_fmt"));
		
		// 历史存量最高
		tv_history_save_max_num.setText(CommonUtils.getO(Map_Statistics, "per_his_highest_stock_deal_fmt"));
		
		// 增量提报
		tv_add_achievement_num.setText(CommonUtils.getO(Map_Statistics, "per_increase_deal_fmt"));
		
		// 存量排名
		tv_save_achievement_rank_num.setText(CommonUtils.getO(Map_Statistics, "per_stock_deal_lev"));
		
		
		bm = CommonUtils.getO(Map_Statistics, "base_rule_type");
		
		if("1".equals(bm)){
			// 季度存量和增量隐藏
			re_3_no_quarter_history_save_max.setVisibility(View.GONE);
			re_3_quarter_add.setVisibility(View.GONE);
			view_3_line.setVisibility(View.GONE);
		}else{
			re_3_no_quarter_history_save_max.setVisibility(View.VISIBLE);
			re_3_quarter_add.setVisibility(View.VISIBLE);
			view_3_line.setVisibility(View.VISIBLE);
			
			// 季度机构历史存量最高
			tv_no_quarter_history_save_max_num.setText(CommonUtils.getO(Map_Statistics, "per_sea_his_highest_stock_deal_fmt"));
			
			// 季度增量
			tv_quarter_add_num.setText(CommonUtils.getO(Map_Statistics, "per_sea_increase_deal_fmt"));
		}
		
	}
	
}
