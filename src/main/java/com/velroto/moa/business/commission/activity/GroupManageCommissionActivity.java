/*
 * Shows team management commission for a chosen month and team, and loads its filter options in a
 * fixed chain. init calls getDateList; reply 0 fills the month labels, picks the entry marked
 * date_init_value 1 and resolves statics_month, then calls getTeamList. Reply 1 fills the team
 * labels, picks team_is_init 1, resolves dept_ids and calls getHttp(true). Reply 2 builds the
 * adapter, and reply 3 appends a load-more page. The two pop-up filters change statics_month or
 * dept_ids and reload the first page. This order matters because getHttp needs both values
 * resolved by the earlier steps, and each request's what code selects the handler step that
 * processes its reply.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.GroupmanagerCommissionAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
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

/** 
 *@Description:团队管理提成
 *
*/
public class GroupManageCommissionActivity extends BaseActivity implements
		View.OnClickListener {

	/* 标题 */
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	/* 右侧搜索 */
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	
	/* 时间搜索条件框 */
	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business = null;
	
	/*团队搜索条件框*/
	@BindView(id = R.id.tv_search_type_business)
	private TextView tv_search_type_business = null;

	/* 主关键字搜索条件 */
	@BindView(id = R.id.rl_search_primary_word_business)
	private RelativeLayout rl_search_primary_word_business = null;

	/* 主关键字 */
	@BindView(id = R.id.et_search_primary_word_business)
	private TextView et_search_primary_word_business = null;
	
	/*暂无信息提示*/
	@BindView(id = R.id.tv_warm_prompt)
	private TextView tv_warm_prompt = null;
	
	/* 搜索布局 */
	@BindView(id = R.id.ll_search_layout_business)
	private LinearLayout ll_search_layout_business = null;
	
	/* 上半部布局 */
	@BindView(id = R.id.ll_search_type_layout_business)
	private LinearLayout ll_search_type_layout_business = null;

	/* 团队管理提成 信息列表 */
	@BindView(id = R.id.group_commission_listview)
	private ListView group_commission_listview = null;

	/* 上拉下拉刷新 */
	@BindView(id = R.id.bus_commisssion_tean_pulltorefreshlayout)
	private PullToRefreshLayout layout = null;
	
	/* 暂无数据 */
	@BindView(id = R.id.tv_no_data)
	private TextView tv_no_data = null;
	
	/**
	 * The raw month entries; their order matches the dateTime labels, so a pop-up position indexes
	 * both lists.
	 */
	private List<Map<String, Object>> date_list = new ArrayList<Map<String, Object>>();
	/**
	 * The raw team entries, kept in the same order as the teamData labels for the team pop-up.
	 */
	private List<Map<String, Object>> team_list = new ArrayList<Map<String, Object>>();
	// 时间
	private String statics_month;
	// 团队
	private String dept_ids;
	// 当前页
	private int page = 1;
	// 每页显示数量
	private int page_size = 10;
	private GroupmanagerCommissionAdapter adapter = null;
	// 是否为空
	private boolean empty = false;
	/**
	 * Labels are only ever added, in handler step 0, and are the choices shown by the month
	 * pop-up.
	 */
	private List<String> dateTime = new ArrayList<String>();
	private List<String> teamData = new ArrayList<String>();
	/* 登录用户身份栏目标识 */
	private String menu_code;
	// 存放数据
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// 下拉上拉刷新监听器
	private RefreshViewListener listener = new RefreshViewListener();
	// handler处理信息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			
			//获取时间信息
			case 0:
				Map<String, Object> handleMsg0 = CommonUtils.handleMsg(msg.obj
						+ "", Map.class);
				Object ret_code0 = handleMsg0.get("ret_code");
				if ("000".equals(ret_code0)) {
					date_list = (List<Map<String, Object>>) handleMsg0.get("ret_data");
					// Example: entries flagged 0, 1, 0 put the second label in the time box. If
					// several are flagged 1 the last one wins; if none is, the box keeps its
					// current text.
					for (int i = 0; i < date_list.size(); i++) {
						String date_msg_str = date_list.get(i).get(
								"date_msg_str").toString();
						// Integer.valueOf throws NumberFormatException when the value is not a
						// whole number.
						int date_init_value=Integer.valueOf(date_list.get(i).get(
								"date_init_value").toString());
						dateTime.add(date_msg_str);
						if (date_init_value==1) {
							tv_search_time_business.setText(date_msg_str);
						}
					}
					// The shown label is looked up in date_list to get its date_code; when no
					// label matches, statics_month becomes "".
					statics_month = getSamePropertyVal(date_list, "date_msg_str",
							tv_search_time_business.getText(), "date_code");
					// The team list is requested only after the month is resolved, which keeps the
					// load order in sequence.
					getTeamList();
				}
				break;
				
			//获取团队信息
			case 1:
				Map<String, Object> handleMsg1 = CommonUtils.handleMsg(msg.obj+"", Map.class);
				Object ret_code1 = handleMsg1.get("ret_code");
				if("000".equals(ret_code1)){
					team_list=(List<Map<String, Object>>) handleMsg1.get("ret_data");
					// An empty or missing team list ends the chain here, so no commission request
					// is sent.
					if(team_list!=null && team_list.size()>0){
						for (int i=0; i < team_list.size(); i++) {
							String team_name = team_list.get(i).get("team_name").toString();
							int team_is_init = Integer.valueOf(team_list.get(i).get("team_is_init").toString()); 
							teamData.add(team_name);
							if (team_is_init == 1) {
								tv_search_type_business.setText(team_name);
							}
						}
						// dept_ids is resolved from the shown team name in the same way as the
						// month, and "" when no name matches.
						dept_ids = getSamePropertyVal(team_list, "team_name",
								tv_search_type_business.getText(), "team_id");
						getHttp(true);
					}
				}
				
				break;
				
			/*获取团队管理佣金数据*/
			case 2:
				Map<String, Object> handleMsg2 = CommonUtils.handleMsg(msg.obj + "", Map.class);
				Object ret_code2 = handleMsg2.get("ret_code");
				if ("000".equals(ret_code2)) {
					list = (List<Map<String, Object>>) handleMsg2.get("ret_data");
					String manager_name=tv_search_type_business.getText().toString();
					// The adapter receives the shown team name, the month and the department ids,
					// and a new one replaces the old on every first-page load.
					adapter = new GroupmanagerCommissionAdapter(getApplicationContext(), list, manager_name, statics_month, dept_ids);
					group_commission_listview.setAdapter(adapter);
					// Example: if the chosen month's date_code equals that of the first date
					// entry, an empty result shows tv_warm_prompt; any other month shows
					// tv_no_data. Each branch hides the other tip first.
					if (statics_month.equals(date_list.get(0).get("date_code"))) {
						tv_no_data.setVisibility(View.GONE);
						CommonUtils.setTip(list, tv_warm_prompt, layout);
					} else {
						tv_warm_prompt.setVisibility(View.GONE);
						CommonUtils.setTip(list, tv_no_data, layout);
					}
					
				}
				break;
			case 3:
				Map<String, Object> handleMsg3 = CommonUtils.handleMsg(msg.obj + "", Map.class);
				Object ret_code3 = handleMsg3.get("ret_code");
				if ("000".equals(ret_code3)) {
					// This local list shadows the field, which is reached through
					// GroupManageCommissionActivity.this.list.
					List<Map<String, Object>> list=(List<Map<String, Object>>) handleMsg3.get("ret_data");
					if ((list != null) && (list.size() > 0)) {
						// A non-empty page is appended only when rows are already held, and
						// setData then gets false.
						if ((GroupManageCommissionActivity.this.list != null) && (GroupManageCommissionActivity.this.list.size() > 0)) {
							GroupManageCommissionActivity.this.list.addAll(list);
							adapter.setData(GroupManageCommissionActivity.this.list,false);
						}
					}else{
						// An empty page calls setData with true when rows are held; with nothing
						// held, the no-data tip is shown.
						if ((GroupManageCommissionActivity.this.list != null) && (GroupManageCommissionActivity.this.list.size() > 0)) {
							adapter.setData(GroupManageCommissionActivity.this.list,true);
						}else{
							CommonUtils.setTip(list, tv_no_data, layout);
						}
					}
				}
				
				break;
			}

			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	/**
	 *@Description:初始化页面及数据
	 *
	 */
	private void init() {
		head_title.setText("团队管理佣金");
		head_image = (TextView) findViewById(R.id.head_image);
		head_image.setBackgroundResource(R.drawable.magnifier);
		/*获取特殊身份权限标识Code*/
		Intent intent=getIntent();
		// menu_code must be read before getDateList runs, because the team request later in the
		// chain sends it.
		menu_code=intent.getStringExtra("menu_code");
		ll_search_type_layout_business.setVisibility(View.VISIBLE);
		tv_search_type_business.setVisibility(View.VISIBLE);
		layout = (PullToRefreshLayout) findViewById(R.id.bus_commisssion_tean_pulltorefreshlayout);
		layout.setOnRefreshListener(listener);
		// 左边搜索条件
		tv_search_time_business.setOnClickListener(this);
		// 右边搜素条件
		tv_search_type_business.setOnClickListener(this);
		/* 获取查询条件时间数据 */
		getDateList();
		/* 右侧高级搜索点击 */
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The advanced search screen gets the current department ids, month and shown team
				// name.
				Intent intent = new Intent(GroupManageCommissionActivity.this,GroupManagerSecondarySearchActivity.class);
				intent.putExtra("dept_ids", dept_ids);
				intent.putExtra("statics_month", statics_month);
				intent.putExtra("team_name", tv_search_type_business.getText().toString());
				startActivity(intent);
			}
		});
	}

	/**
	 *@Description:获取团队管理提成信息
	 *
	 *@param b
	 *	 判断上拉/下拉刷新
	 */
	private void getHttp(Boolean b) {
		// The reply is routed by the value of b for this call, kept in first_page.
		empty = b;
		final boolean first_page = empty;
		// Example: a load-more after page 1 sends page 2, while any true call resets page to 1
		// before the map is built.
		if (empty) {
			page = 1;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("dept_ids", dept_ids);
		map.put("statics_month", statics_month);
		// Unlike the customer screen, no personnel_id is sent; the filter is only month and
		// departments.
		HttpUtil.asyncGetMsg("/inve/getTeamCommMonByDeptManager.do",
				GroupManageCommissionActivity.this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg") + "";
						Message message = Message.obtain();
						if (first_page) {
							message.what = 2;
						} else {
							message.what = 3;
						}
						message.obj = msg;
						handler.sendMessage(message);
					}
				});
	}
	/**
	 *@Description:获取团队列表信息
	 *
	 */
	private void getTeamList(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The team list is filtered by the menu code taken from the launching Intent.
		map.put("menu_code", menu_code);
		HttpUtil.asyncGetMsg("/inve/phoneGetSpecialTeamInfos.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg") + "";
						Message message = Message.obtain();
						message.obj = msg;
						message.what = 1;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 获取查询时间信息的数据
	 */
	private void getDateList() {
		// The date request sends an empty parameter map, and its reply enters the chain at step 0.
		HttpUtil.asyncGetMsg("/inve/phoneGetDateInfos.do", this,
				new HashMap<String, Object>(), new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg") + "";
						Message message = Message.obtain();
						message.obj = msg;
						message.what = 0;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 返回键
	 * 
	 * @param view
	 */
	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * 时间搜索
	 */
	private void typeSearchDate() {
		setPopupWindow(dateTime, ll_search_layout_business,
				tv_search_time_business, new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						// The position indexes date_list directly, which works because dateTime
						// was filled in the same order. The chosen month then reloads the first
						// page.
						statics_month = date_list.get(position).get("date_code") + "";
						getHttp(true);
					}
				}, tv_search_time_business.getText().toString());
	}
	
	/**
	 * 团队搜索
	 */
	private void typeSearchTeam(){
		setPopupWindow(teamData, ll_search_layout_business,
				tv_search_type_business, new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						// The position indexes team_list in the same order as teamData, and the
						// new dept_ids reloads the first page.
						dept_ids = team_list.get(position).get("team_id").toString();
						getHttp(true);
					}
				}, tv_search_type_business.getText().toString());
	}

	@Override
	public void onClick(View v) {
		// Only the two filter boxes are registered with this listener, and each opens its own
		// pop-up.
		switch (v.getId()) {
		case R.id.tv_search_time_business:
			typeSearchDate();
			break;
		case R.id.tv_search_type_business:
			typeSearchTeam();
			break;
		}
	}
	/**
	 *@Description:获取相同字段的value
	 *
	 *@param list
	 *	 	所搜索集合
	 *@param sameProperty
	 *		相同属性字段
	 *@param obj
	 *		相同属性字段值
	 *@param retrunProperty
	 *		需要获取的属性字段
	 *			
	 */
	private String getSamePropertyVal(List<Map<String, Object>> list,
			String sameProperty, Object obj, String retrunProperty) {
		// A linear scan in which the first entry whose sameProperty equals obj supplies the
		// result. Example: an entry with team_name "T1" and team_id 5, looked up with obj "T1",
		// returns "5".
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			if (map.get(sameProperty).equals(obj))
				return map.get(retrunProperty).toString();
		}
		// With no match, or an empty list, the result is "", which is then sent as the filter
		// value.
		return "";
	}

	@Override
	protected int getContentViewId() {
		return R.layout.bus_commission_team_activity;
	}
	
	/**
	 * 
	 *@Description:上拉下拉刷新监听器,实现两个监听方法:
	 *	1)刷新的监听OnRefresh();2)加载更多数据OnLoadMore()
	 *
	 */
	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		// 下拉刷新的监听
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// This Handler is created inside the listener callback, so the finish message is
			// handled on that thread's queue right after onRefresh returns. It does not wait for
			// the data reply.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					// 刷新方法
					case 1:
						pullToRefreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				};
			};
			// getHttp(true) resets page to 1 as well, so this assignment does not change the
			// request.
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}
		// 加载数据的监听
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					// 加载更多完成
					case 1:
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				};
			};
			// The page is raised before the request, and getHttp(false) routes the reply to
			// handler step 3 to be appended.
			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}

	}

}
