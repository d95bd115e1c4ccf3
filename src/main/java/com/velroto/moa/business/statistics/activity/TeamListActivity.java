/*
 * Shows a paged team performance list fetched over HTTP, filtered by a month and a team picked
 * from two pop-up selectors. It starts in one of two ways. Opened with ismonth 1, as
 * DepartmentalAdapter does, it takes the month and department from the intent and then loads
 * teams. Otherwise it loads the date list first, then teams, then the first page. Each HTTP
 * callback posts its raw reply to one Handler under a code (1001 list, 1002 dates, 1003 teams), so
 * parsing and view updates run on the main thread, and setList merges list replies into Data,
 * which backs TeamAdapter.
 */
package com.velroto.moa.business.statistics.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.TeamAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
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

public class TeamListActivity extends BaseActivity{
	@BindView(id = R.id.tv_Promptlanguage)
	private TextView tv_Promptlanguage;//提示语
	@BindView(id = R.id.bsat_yuan)
	private TextView bsat_yuan;//单位：元或万元
	@BindView(id = R.id.ll_search_type_layout_business)
	private LinearLayout ll_search_type_layout_business;//日期团队 选项控件
	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business;//日期 选项控件
	@BindView(id = R.id.tv_search_type_business)
	private TextView tv_search_type_business;//团队 选项控件
	@BindView(id = R.id.bsat_ll_tips)
	private LinearLayout bsat_ll_tips;//提示语总控件
	@BindView(id = R.id.tv_noresult)
	private TextView tv_noresult;//暂无数据
	@BindView(id = R.id.departmentList)
	PullableListView departmentList;//列表控件
	@BindView(id = R.id.department_refreshlayout)
	PullToRefreshLayout department_refreshlayout;//刷新控件
	private TeamAdapter adapter;//自定义adapter
	/**
	 * 1-based page number sent with each list request; every filter change and pull-down reset it
	 * to 1, and each load-more adds 1.
	 */
	private int page = 1;//当前页
	private String statics_month = "";//月份
	private String team_ids = "";//团队
	/**
	 * Rows of the most recent list reply only; it is reassigned on each accepted 1001 message and
	 * then merged into Data by setList.
	 */
	private List<Map<String,Object>> List = new ArrayList<Map<String,Object>>();//列表数据
	/**
	 * All rows shown so far; this same list object is handed to TeamAdapter, so setList changes it
	 * in place with clear and addAll rather than reassigning it.
	 */
	private List<Map<String,Object>> Data = new ArrayList<Map<String,Object>>();//列表数据
	/**
	 * Footer inflated from body_zanwu, attached under the list when a load-more reply has no rows.
	 */
	private View footView;
	/**
	 * Taken from each 1001 response: true makes it replace Data (first page or new filter), false
	 * appends it as the next page.
	 */
	private Boolean empty = true;//判断是否是刷新
	/**
	 * Rows from the date reply; datechoiceList holds their labels in the same order, so a pop-up
	 * choice index picks the matching row here.
	 */
	private List<Map<String, Object>> dateList = new ArrayList<Map<String,Object>>();//日期列表
	private List<String> datechoiceList = new ArrayList<String>();//日期列表
	/**
	 * Team rows paired by index with the labels in deptchoiceList, as for the date lists.
	 */
	private List<Map<String, Object>> deptList = new ArrayList<Map<String,Object>>();//部门列表
	private List<String> deptchoiceList = new ArrayList<String>();//部门列表
	private String menu_code = "";
	private String list_choice_url = "";
	private String list_url = "";
	private String dept_ids = "";
	/**
	 * Holds 1 while footView is attached and 0 otherwise, so the footer is added at most once and
	 * is removed on the next replacing load.
	 */
	private int mFooterViewInfos = 0;
	private int ismonth = 0;//1、月度图表点击
	
	@Override
	protected int getContentViewId() {
		return R.layout.bus_statistics_activity_team;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setTitle("团队业绩统计");
		bsat_ll_tips.setVisibility(View.VISIBLE);
		menu_code = "030503";
		list_choice_url = "/inve/phoneGetSpecialTeamInfos.do";
		list_url = "/wms/mobpt/ach_team_sta_v197.do";
		
		tv_search_type_business.setVisibility(View.VISIBLE);
		// Defaults to 0, so an intent without this extra takes the non-month path.
		ismonth = getIntent().getIntExtra("ismonth", 0);
		if(ismonth == 1){//月度
			bsat_yuan.setText("单位：元");
			statics_month = getIntent().getStringExtra("statics_month");
			tv_search_time_business.setVisibility(View.GONE);
			tv_Promptlanguage.setText(getIntent().getStringExtra("statics_month_fmt"));
			dept_ids = getIntent().getStringExtra("dept_ids");
			// Month mode skips the date request because statics_month already comes from the
			// intent.
			getDept();
		}else{//业绩
			bsat_yuan.setText("单位：万元");
			tv_Promptlanguage.setText("");
			// Starts the chain date list, then team list, then first page; each step is triggered
			// from the handler when the previous reply arrives.
			getTimeList();
		}
		
		RefreshViewListener refresh = new RefreshViewListener();
		department_refreshlayout.setOnRefreshListener(refresh);

		// Inflated once so that setList adds and removes the same footer instance.
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		
		tv_search_time_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopupWindow(datechoiceList, ll_search_type_layout_business, tv_search_time_business, new PopUpWindowCallBack() {
					@Override
					public void select(int choice) {
						// The choice index is used directly on dateList, which relies on
						// datechoiceList being built in the same order; page goes back to 1 and
						// the request replaces the list.
						statics_month = dateList.get(choice).get("date_code")+"";
						page = 1;
						getHttp(true);
					}
				} , tv_search_time_business.getText().toString());
				
			}
		});
	
		tv_search_type_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopupWindow(deptchoiceList, ll_search_type_layout_business, tv_search_type_business, new PopUpWindowCallBack() {
					@Override
					public void select(int choice) {
						// Picking a team likewise restarts from page 1 with a replacing request.
						team_ids = deptList.get(choice).get("team_id")+"";
						page = 1;
						getHttp(true);
					}
				} , tv_search_type_business.getText().toString());
				
			}
		});
		
		
	}
	
	
	private void getDept() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("menu_code", menu_code);
		if(ismonth == 1){
			params.put("dept_id",dept_ids);
		}
		// The reply is only forwarded here; the handler parses it under code 1003.
		HttpUtil.asyncGetMsg(list_choice_url, this, params,new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				String result_code = result.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = result_code;
				msg.what = 1003;
				handler.sendMessage(msg);
			
			}
		});
	}
	
	
	private void getTimeList() {
		HttpUtil.asyncGetMsg("/inve/phoneGetDateInfos.do", this, null,new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				String result_code = result.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = result_code;
				msg.what = 1002;
				handler.sendMessage(msg);
			
			}
		});
		
	}
	
	
	/**
	 * Pages hold 10 rows. Month mode sends call_path 2 plus dept_ids, otherwise call_path 1. The
	 * flag travels with the 1001 response, which uses it to decide between replacing and
	 * appending.
	 */
	private void getHttp(Boolean empty) {
		if (empty) {
			// Only replacing requests bump the counter, so a load-more carries the number of the
			// refresh it follows and is still accepted.
			refreshSeq++;
		}
		final int seq = refreshSeq;
		// Encoded as 1 or 0 because Message.arg2 holds an int.
		final int replace = empty ? 1 : 0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page",page);
    	params.put("size", 10);
    	params.put("statics_month", statics_month);
    	params.put("team_ids", team_ids);
    	if(ismonth == 1){
    		params.put("call_path", 2);
    		params.put("dept_ids", dept_ids);
    	}else{
    		params.put("call_path", 1);
    	}
		params.put("version", CommonUtils.getVersionName());
		HttpUtil.asyncGetMsg(list_url, this, params,new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				String result_code = result.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = result_code;
				msg.what = 1001;
				// seq and replace travel in arg1 and arg2 so the handler can compare them with the
				// state current when the reply is delivered.
				msg.arg1 = seq;
				msg.arg2 = replace;
				handler.sendMessage(msg);
			
			}
		});
		
		
	}

	// Counts replacing requests; list replies issued before the latest one are dropped.
	private int refreshSeq = 0;
	
	@SuppressLint("WrongConstant")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = new HashMap<String, Object>();
			// Every reply is parsed here; only ret_code 000 reaches the switch, and any other code
			// shows ret_msg in a toast.
			map = CommonUtils.handleMsg(msg.obj.toString(),Map.class);
			String code = CommonUtils.getO(map, "ret_code");
			if(code.equals("000")){
				switch(msg.what){
				case 1001:
					// Example: a pull-down sends seq 3, then a team pick sends seq 4; when the seq
					// 3 reply arrives refreshSeq is 4, so it is ignored and cannot overwrite the
					// newer list.
					if (msg.arg1 != refreshSeq) {
						break;
					}
					// The field is set from the reply's own flag, since getHttp's parameter
					// shadows it and never writes it.
					empty = msg.arg2 == 1;
					List = CommonUtils.getList(map, "ret_data");
					setList();
					break;
				case 1002:
					dateList = CommonUtils.getList(map, "ret_data");
					datechoiceList = CommonUtils.translateList_Param(dateList, tv_search_time_business, "date_msg_str",
							"date_init_value");
					// The starting month is the row whose label equals the text now shown in the
					// date selector.
					statics_month = dateList.get(datechoiceList.indexOf(tv_search_time_business.getText()))
							.get("date_code")+"";
					getDept();
					break;
				case 1003:
					deptList = CommonUtils.getList(map, "ret_data");
					// With no teams the list area is hidden and no list request is sent.
					if(deptList !=null && deptList.size()>0){
						deptchoiceList = CommonUtils.translateList_Param(deptList, tv_search_type_business, "team_name", "team_is_init");
						team_ids = deptList.get(deptchoiceList.indexOf(tv_search_type_business.getText()))
								.get("team_id")+"";
						// Passes the field, which is true until a list reply sets it, so the first
						// page replaces the list.
						getHttp(empty);
					}else{
						department_refreshlayout.setVisibility(View.GONE);
					}
					break;
				}
			}else{
				Toast.makeText(TeamListActivity.this, CommonUtils.getO(map, "ret_msg"), 500).show();
			}
				
		}
	};
	
	/**
	 * Applies the reply in List to Data and the view. A replacing reply clears Data first; if
	 * nothing remains it shows tv_noresult and hides the list, otherwise it creates TeamAdapter on
	 * first use or refreshes it and drops the footer. An appending reply with rows only refreshes
	 * the adapter, and one with no rows attaches footView once to mark the end.
	 */
	private void setList() {
		
		if(empty){
			Data.clear();
		}
	
		if(List!=null&&List.size()>0)
			Data.addAll(List);
		
		if(empty){
			if(Data!=null&&Data.size()>0){
				tv_noresult.setVisibility(View.GONE);
				department_refreshlayout.setVisibility(View.VISIBLE);
				if(adapter==null){
					if(ismonth == 1){
						// The label given to the adapter depends on mode: the prompt text taken
						// from the intent in month mode, the selected date label otherwise.
						adapter=new TeamAdapter(this,Data,tv_Promptlanguage.getText().toString(),statics_month);
						adapter.setIsmonth(true);
					}else{
						adapter=new TeamAdapter(this,Data,tv_search_time_business.getText().toString(),statics_month);
						adapter.setIsmonth(false);
					}					
					departmentList.setAdapter(adapter);
				}else{
					if (mFooterViewInfos > 0) {
						departmentList.removeFooterView(footView);
						mFooterViewInfos = 0;
					}
					if(ismonth == 1){
						adapter.setDataList(Data,statics_month,tv_Promptlanguage.getText().toString());
					}else{
						adapter.setDataList(Data,statics_month,tv_search_time_business.getText().toString());
					}
				}
			}else{
				tv_noresult.setVisibility(View.VISIBLE);
				department_refreshlayout.setVisibility(View.GONE);
			}
		}else if (List != null && List.size() > 0){
			// Data already holds the appended page, so the adapter only needs the list again to
			// redraw.
			adapter.setDataList(Data);
		}else {
			if (mFooterViewInfos <= 0){
				departmentList.addFooterView(footView);
				mFooterViewInfos = mFooterViewInfos + 1;
			}
			adapter.setDataList(Data);
		}
	}
	
	/**
	 * Pull-down reloads page 1 and replaces the list; pull-up requests the next page and appends.
	 * Each marks the layout finished through a local Handler right after sending the request, not
	 * when the reply arrives.
	 */
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener{
		/**
		 * 下拉刷新
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			page=1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}
		/**
		 * 加载更多
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Example: after pages 1 and 2 are shown, pull-up sends page 3 with empty false, and
			// its rows are appended to Data.
			page=(page+1);
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	};

}
