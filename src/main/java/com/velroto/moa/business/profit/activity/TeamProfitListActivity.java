/*
 * Shows a paged list of team customer income, filtered by month and team. Loading runs as a chain
 * through one main-thread Handler. getDate's reply (what 0) fills the month options and the
 * default month, then calls getTeam. Its reply (what 3) fills the team options and the default
 * team, then calls getMsg, whose reply comes back as what 1 for page 1, which rebuilds the list,
 * or as what 2 for later pages, which appends. Pull-to-refresh, load-more and both filter popups
 * reset or advance the shared page counter and call getMsg again, reusing statics_month and
 * send_team_id.
 */
package com.velroto.moa.business.profit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.profit.adapter.MyProfitListAdapter;
import com.velroto.moa.search.activity.BusinessDocumentSearchActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队客户收益
 */
public class TeamProfitListActivity extends BaseActivity implements View.OnClickListener{
	
	@BindView(id=R.id.head_title)
	private TextView head_title=null;
	@BindView(id=R.id.tv_search_time_business)
	private TextView tv_search_time_business=null;
	@BindView(id=R.id.tv_search_type_business)
	private TextView tv_search_type_business=null;
	@BindView(id=R.id.ll_transferrecord_refreshview_profit)
	private PullToRefreshLayout ll_transferrecord_refreshview_profit=null;
	@BindView(id=R.id.lv_my_customer_profit_list)
	private ListView lv_my_customer_profit_list=null;
	private List<String> list_time = null;//用于储存时间信息的集合
	private List<String> list_team = null;//用于储存团队信息的集合
	private List<Map<String, Object>> list_info=null;//用于储存收益信息的集合
	@BindView(id=R.id.ll_search_layout_business)
	private LinearLayout ll_search_layout_business=null;//筛选条件布局
	@BindView(id=R.id.rl_search_primary_word_business)
	private View rl_search_primary_word_business=null;//搜索的父容器
	/**
	 * Keyed by display label, so a popup position turns into a code through list_time and then
	 * this map; two entries with the same label keep only the last code.
	 */
	private Map<String, String> time_map = null;//年月和码值对应
	private Map<String, String> team_map = null;//团队对应
	
	@BindView(id=R.id.ll_search_waitapp_business)
	private LinearLayout ll_search_waitapp_business=null;//进入搜索页面
	@BindView(id=R.id.tv_tip_info_profit_business)
	private TextView tv_tip_info_profit_business=null;//提示信息
	
	String date_msg_str="";//时间信息
	String date_code = "";//时间对应的码值
	int date_init_value;//时间对应的初始变量
	/**
	 * getMsg reads page when it builds the request, and the value at that moment decides whether
	 * the reply replaces the list or extends it.
	 */
	private int page = 1;
	private int page_size = 10;
	private MyProfitListAdapter adapter;//收益列表适配器
	/**
	 * Both stay null until a reply marks a default entry with an init value of 1 or the user picks
	 * from a popup; every getMsg request sends them as they are.
	 */
	private String statics_month = null;//传过去的日期
	private String send_team_id=null;//传过去的团队ID

	String team_name="";//团队名称
	String team_id="";//团队id
	int team_is_init;//是否为默认团队
	private String menu_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// menu_code is only forwarded to the team request in getTeam.
		menu_code=getIntent().getStringExtra("menu_code");
		
		init();
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.bus_profit_activity_my_customer_profit_list;
	}
			
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			// Each what value belongs to one request: 0 for dates, 3 for teams, 1 for the first
			// page, 2 for later pages. A reply whose ret_code is not "000" is dropped, except in
			// case 1, which shows ret_msg as a toast.
			switch (msg.what) {
			case 0: // 筛选条件
				Map<String, Object> map = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if ("000".equals(map.get("ret_code"))) {
					List<Map<String, Object>> list_map=(List<Map<String, Object>>) map.get("ret_data");
					System.out.println("list_map: "+list_map);
					// 遍历获取的集合，得到信息
					list_time = new ArrayList<String>();
					time_map = new HashMap<String, String>();
					// When several entries carry date_init_value 1, the last one sets the label
					// and statics_month; if none does, statics_month keeps its previous value.
					for(int i=0;i<list_map.size();i++){
						date_msg_str=list_map.get(i).get("date_msg_str").toString();
						date_code=list_map.get(i).get("date_code").toString();
						date_init_value=Integer.valueOf(list_map.get(i).get("date_init_value").toString());
						list_time.add(date_msg_str);
						time_map.put(date_msg_str, date_code);
						if(date_init_value==1){
							tv_search_time_business.setText(date_msg_str);
							statics_month=date_code;
						}
					}
					// Chaining here keeps the order date, team, list, so the first list request
					// already carries the default month.
					getTeam();
				}
				break;
				
			case 1://收益信息
				Map<String, Object> map_info = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if ("000".equals(map_info.get("ret_code"))) {
					Map<String, Object> map_ = (Map<String, Object>) map_info.get("ret_data");
					list_info=(List<Map<String, Object>>) map_.get("income_list");
					System.out.println("list_info: "+list_info);
					// A new adapter replaces the old one on every page-1 reply, so the list shows
					// only the rows of this response.
					adapter = new MyProfitListAdapter(TeamProfitListActivity.this, list_info,tv_search_time_business.getText().toString(),statics_month,1);
					lv_my_customer_profit_list.setAdapter(adapter);
					CommonUtils.setTip(list_info, tv_tip_info_profit_business, ll_transferrecord_refreshview_profit);
				}else{
					String msg_ = String.valueOf(map_info.get("ret_msg"));
					ToastUtils.getInstance(TeamProfitListActivity.this).showLongToast(msg_+ "");
				}
				break;

			case 2://加载更多
				Map<String, Object> map_update = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if("000".equals(map_update.get("ret_code"))){
					List<Map<String, Object>> list_update=(List<Map<String, Object>>) ((Map<String, Object>) map_update.get("ret_data")).get("income_list");
					System.out.println("list_update: "+list_update);
					// A null income_list leaves the rows unchanged, although onLoadMore has
					// already advanced page.
					if(list_update!=null){
						list_info.addAll(list_update);
						adapter.notifyDataSetChanged();
						CommonUtils.setTip(list_info, tv_tip_info_profit_business, ll_transferrecord_refreshview_profit);
					}
				}
				break;

			case 3://团队列表
				Map<String, Object> map_team = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if ("000".equals(map_team.get("ret_code"))) {
					List<Map<String, Object>> list_team_map=(List<Map<String, Object>>) map_team.get("ret_data");
					System.out.println("list_map: "+list_team_map);
					// 遍历获取的集合，得到信息
					list_team = new ArrayList<String>();
					team_map = new HashMap<String, String>();
					// Teams are only read when the reply has at least two entries; with one or
					// none, list_team stays empty, so onClick never opens the team popup and
					// send_team_id is not set here.
					if(list_team_map.size()>1){
						for(int i=0;i<list_team_map.size();i++){
							team_name=list_team_map.get(i).get("team_name").toString();
							team_id=list_team_map.get(i).get("team_id").toString();
							team_is_init=Integer.valueOf(list_team_map.get(i).get("team_is_init").toString());
							list_team.add(team_name);
							team_map.put(team_name, team_id);
							if(team_is_init==1){
								tv_search_type_business.setText(team_name);
								send_team_id=team_id;
							}
						}
					}
					// getMsg runs even when no team list was built, so the first page still loads.
					getMsg();
				}
				break;
			}
		}
	};
	
	
	private void init() {
		head_title.setText("团队客户收益");
		tv_search_type_business.setVisibility(View.VISIBLE);
		rl_search_primary_word_business.setVisibility(View.VISIBLE);//搜索框上面的条件
		ll_transferrecord_refreshview_profit.setOnRefreshListener(new MyBigListener());
		tv_search_time_business.setOnClickListener(this);
		tv_search_type_business.setOnClickListener(this);
		
		ll_search_waitapp_business.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(TeamProfitListActivity.this,BusinessDocumentSearchActivity.class);
				startActivity(intent);
			}
		});
		// The date request starts the chain handled in cases 0, 3 and 1.
		getDate();

	}
	
	private void getDate() {
		HttpUtil.asyncPostMsg("/inve/phoneGetDateInfos.do", this, null, new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				String msg=""+result.get("return_msg");
				Message msgsss = Message.obtain();
				msgsss.what = 0;
				msgsss.obj = msg;
				handler.sendMessage(msgsss);
			}
		});
	}
	
	private void getTeam() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("menu_code", menu_code);
		HttpUtil.asyncPostMsg("/inve/phoneGetSpecialTeamInfos.do", this, map, new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				String msg=""+result.get("return_msg");
				Message msgsss = Message.obtain();
				msgsss.what = 3;
				msgsss.obj = msg;
				handler.sendMessage(msgsss);
			}
		});
	}
	
	
	/**
	 * Handlers is an optional single handler; only the pull-to-refresh listener passes one, so it
	 * can learn when a reply has arrived.
	 */
	private void getMsg(Handler... Handlers ){
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);// 当前页
        map.put("page_size", page_size);// 每页多少数
        map.put("statics_month", statics_month);//日期
        map.put("team_id", send_team_id);//团队id
        map.put("salesman_name", "");//名称
        System.out.println("请求列表发送的map："+map);
        // Capturing page here ties the reply to the page that was requested, so a later change to
        // page does not move it; a request sent with page 3 comes back as what 2 and is appended.
        final int reqPage = page;
        HttpUtil.asyncPostMsg("/inve/getCusIncomeWithSalesmanSummary.do", this, map, new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				String msg = ""+ result.get("return_msg");
				Message msgsss = Message.obtain();
				msgsss.what = reqPage > 1 ? 2 : 1;
				msgsss.obj = msg;
				handler.sendMessage(msgsss);
				// The finish signal is sent after the main message whatever the ret_code, so the
				// refresh animation stops whenever onSuccess runs.
				if (Handlers != null && Handlers.length > 0 && Handlers[0] != null) {
					Handlers[0].sendEmptyMessage(2);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener{
		
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新加载数据
			Handler handler = new Handler() {

				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					if (msg.what == 2) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Resetting to 1 routes the reply to case 1, which replaces the rows.
			page = 1;
			getMsg(handler);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载更多数据
			Handler handler = new Handler() {

				public void handleMessage(Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					if (msg.what == 2) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Advancing before the request makes reqPage greater than 1, so the reply goes to case
			// 2; after the first page, page becomes 2 and the next page_size rows are appended.
			page = page + 1;
			getMsg(handler);
		}

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_search_time_business:	
			// Each popup opens only after the matching reply has filled its list.
			if (list_time != null && !list_time.isEmpty()) {
				timeSearch();
			}
			break;
		case R.id.tv_search_type_business:	
			if (list_team != null && !list_team.isEmpty()) {
				typeSearch();
			}
			break;
		}
	}
	
	//时间的搜索
	private void timeSearch(){
		setPopupWindow(list_time, ll_search_layout_business,
				tv_search_time_business, new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						// The popup position indexes list_time, and the label gives the month code
						// through time_map; page returns to 1 so the new month's rows replace the
						// old ones.
						statics_month = time_map.get(list_time.get(position));// 获取码值
						page = 1;
						// No handler is passed, so no refresh-finish signal is sent for filter
						// changes.
						getMsg();
					}
				}, tv_search_time_business.getText().toString());
	}

	//搜索团队
	private void typeSearch(){
		setPopupWindow(list_team, ll_search_layout_business,
				tv_search_type_business, new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						// If two teams share a name, team_map holds the id of the later one, so
						// either label sends that id.
						send_team_id = team_map.get(list_team.get(position));// 获取码值
						page = 1;
						getMsg();
					}
				}, tv_search_type_business.getText().toString());
	}
}
