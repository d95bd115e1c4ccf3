/*
 * Shows team commission figures for one month and one team in a pull-to-refresh list, with popups
 * to change either filter. Loading is a chain: onCreate requests the date list (message 0), whose
 * reply picks the initial month and requests the team list (message 1). That reply picks the
 * initial team and requests the first commission page (message 2), and pulling up requests further
 * pages (message 3). statics_month and dept_ids are the filters sent with each commission request
 * and are also passed to GroupSecondarySearchActivity. The handler field handles each reply on the
 * UI thread.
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
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.GroupCommissionAdapter;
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

public class GroupCommissionActivity extends BaseActivity implements View.OnClickListener{
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business = null; // 时间搜索
	@BindView(id = R.id.tv_search_type_business)
	private TextView tv_search_type_business = null; //团队搜索 
	@BindView(id = R.id.tv_warm_prompt)
	private TextView tv_warm_prompt =null; //温馨提示
	@BindView(id = R.id.ll_search_layout_business)
	private LinearLayout ll_search_layout_business = null; //整个搜索条件加背景
	@BindView(id = R.id.group_commission_listview)
	private ListView group_commission_listview = null; 
	
	@BindView(id = R.id.bus_commisssion_tean_pulltorefreshlayout)
	private PullToRefreshLayout layout = null; // 设置刷新布局
	@BindView(id = R.id.tv_no_data)
	private TextView tv_no_data = null;  // 设置数据为空的提示框
	
	private List<Map<String,Object>> date_list = new ArrayList<Map<String,Object>>(); //接收日期数据
	
	private List<Map<String,Object>> team_list = new ArrayList<Map<String,Object>>(); //接收团队数据
	// 设置分页变量
	private int page = 1;
	/**
	 * Rows per commission page; page starts at 1 and load-more increments it.
	 */
	private int page_size = 10; // 每页显示的条数
	/**
	 * date_code of the selected month, set from the date reply and from the date popup.
	 */
	private String statics_month;
	/**
	 * team_id of the selected team, set from the team reply and from the team popup.
	 */
	private String dept_ids; 
	private String menu_code;
	private GroupCommissionAdapter adapter = null;
	/**
	 * Set on each request and kept in that request's first_page, which decides whether its response
	 * replaces or appends.
	 */
	private boolean empty = false;
	/**
	 * Popup labels added in date_list order, so a popup index points at the same position in
	 * date_list.
	 */
	private List<String> dateTime = new ArrayList<String>();
	/**
	 * Popup labels added in team_list order, so a popup index points at the same position in
	 * team_list.
	 */
	private List<String> teamData = new ArrayList<String>();
	
	/**
	 * Rows currently shown; a first page replaces it and later pages are appended to it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>(); // 组织最后list,
	
	private  RefreshViewListener listener = new RefreshViewListener(); // 刷新数据的监听器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		
		// 设置主标题
		head_title.setText("团队佣金核算");
		// 右上角设置搜索图片
		head_image = (TextView) findViewById(R.id.head_image);
		head_image.setBackgroundResource(R.drawable.magnifier); // 设置搜索图片
		// Sent as the only parameter of the team-list request.
		menu_code = getIntent().getStringExtra("menu_code");
		
		//显示团队搜索
		tv_search_type_business.setVisibility(View.VISIBLE);
			
		layout = (PullToRefreshLayout) findViewById(R.id.bus_commisssion_tean_pulltorefreshlayout);
		layout.setOnRefreshListener(listener);
		
		// 注册搜索条件点击事件，并调用方法下载数据
		tv_search_time_business.setOnClickListener(this);
		tv_search_type_business.setOnClickListener(this);
		
		// Starts the loading chain; no commission request is made until both the date and team
		// replies have been handled.
		getDateList();
		
		head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupCommissionActivity.this,GroupSecondarySearchActivity.class);
				intent.putExtra("dept_ids", dept_ids);
				intent.putExtra("statics_month", statics_month);
				intent.putExtra("team_name", tv_search_type_business.getText().toString());
				startActivity(intent);
			}
		});
	}
	/**
	 * 请求团队佣金数据
	 * 
	 * @param b 为true时从第一页重新加载
	 */
	private void getHttp(Boolean b) {
		// The flag is copied into a final local so this request's callback uses its own value,
		// even if a later call changes empty first.
		empty = b;
		final boolean first_page = empty;
		// A fresh load restarts at page 1; a load-more keeps the page that onLoadMore already
		// advanced.
		if (empty) {
			page = 1;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page); // 返回页码
		params.put("page_size", page_size); // 每页显示的条数
		params.put("dept_ids",dept_ids);
		params.put("statics_month",statics_month);
		HttpUtil.asyncGetMsg("/wms/mobpt/personnelcomm_dept_sta_v197.do",
				this, params, new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						String string_result = result.get("return_msg") + "";
						// 下发数据到handle处理
						Message msg = Message.obtain();
						// Message 2 rebuilds the adapter from the reply; message 3 appends to the
						// current list.
						if (first_page) {
							msg.what = 2;
						} else {
							msg.what = 3;
							}
						msg.obj = string_result;
						handler.sendMessage(msg);
					}
				});
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strJson = null;
			Map<String, Object> map = null;
			switch (msg.what) {
			case 0:
				strJson = msg.obj + "";
				map = CommonUtils.handleMsg(strJson, Map.class);
				if ("000".equals((map.get("ret_code")))){
					
					date_list = (List<Map<String, Object>>) map.get("ret_data");
					// Each label goes into dateTime; an entry with date_init_value 1 sets the
					// shown month, and if several have it the last one wins.
					for (int i = 0; i < date_list.size(); i++) {
						String date_msg_str = date_list.get(i).get("date_msg_str").toString();// 年份
						String date_code = date_list.get(i).get("date_code").toString();// 年份
						int date_init_value = Integer.valueOf((date_list.get(i).get("date_init_value").toString()));
						dateTime.add(date_msg_str);
						if(date_init_value == 1){
							tv_search_time_business.setText(date_msg_str);
						}
					}
					// The month code is found by matching the shown label back to its entry's
					// date_code; with no match it becomes an empty string.
					statics_month = getSamePropertyVal(date_list, "date_msg_str",
							tv_search_time_business.getText(), "date_code");
					//获取日期后再加载数据
					getTeamList();
				}
				break;
			case 1:
				strJson = msg.obj + "";
				map = CommonUtils.handleMsg(strJson, Map.class);
				if ("000".equals((map.get("ret_code")))){
					team_list = (List<Map<String, Object>>) map.get("ret_data");
					// When no teams come back, no commission request is made and the list stays
					// empty.
					if (team_list != null && team_list.size() > 0) {
						for (int i = 0; i < team_list.size(); i++) {
							String team_name = team_list.get(i).get("team_name").toString();
							int team_is_init = Integer.valueOf((team_list.get(i).get("team_is_init").toString()));
							teamData.add(team_name);
							if(team_is_init == 1){
								tv_search_type_business.setText(team_name);
							}
						}
						dept_ids = getSamePropertyVal(team_list, "team_name",
								tv_search_type_business.getText(), "team_id");
						//获取所有数据后面获取佣金额
						getHttp(true);
					}
				}				
				break;
			case 2:
				strJson = msg.obj + "";
				map = CommonUtils.handleMsg(strJson, Map.class);
				if ("000".equals((map.get("ret_code")))) {
					list = (List<Map<String, Object>>) map.get("ret_data");
					String name_id = tv_search_type_business.getText().toString();
					// A new adapter is created for every first page, given the current team label
					// and month.
					adapter = new GroupCommissionAdapter(getApplicationContext(), list,name_id,statics_month);
					group_commission_listview.setAdapter(adapter);
					tv_warm_prompt.setVisibility(View.GONE);
						// 加上判断，如果数据返回不为空
					CommonUtils.setTip(list,tv_no_data,layout);
				}
				break;
			case 3:
				strJson = msg.obj+"";
				map = CommonUtils.handleMsg(strJson, Map.class);
				if("000".equals((map.get("ret_code")))){
					List<Map<String,Object>>  temp_date = (List<Map<String, Object>>) map.get("ret_data");
					// New rows are appended only if something is already listed; the adapter gets
					// false after a page with rows and true after an empty page.
					if(temp_date != null && temp_date.size() > 0){
						if(list != null && list.size() > 0){
							list.addAll(temp_date);
							adapter.setData(list, false);			
						}
					}else{
						if(list != null && list.size() > 0){
							adapter.setData(list, true);		//传一个boolean型提醒加载完全部数据	
						}else{
							// With nothing listed and an empty page, the tip helper is given that
							// empty page.
							CommonUtils.setTip(temp_date,tv_no_data,layout);
						}
						
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 请求团队列表数据
	 */
	private void getTeamList(){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("menu_code", menu_code);
		HttpUtil.asyncGetMsg("/inve/phoneGetSpecialTeamInfos.do", this, params, new HttpCallbackImpl() {
			
			@Override
			public void onSuccess(Map<String, Object> result) {
				String listMap = result.get("return_msg")+"";
				Message msg = Message.obtain();
				msg.obj = listMap;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}
	
	private void getDateList(){
		Map<String,Object> params = new HashMap<String, Object>();
		HttpUtil.asyncGetMsg("/inve/phoneGetDateInfos.do", this, params, new HttpCallbackImpl() {
			
			@Override
			public void onSuccess(Map<String, Object> result) {
				String listMap = result.get("return_msg")+"";
				Message msg = Message.obtain();
				msg.obj = listMap;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void back(View v) {
		finish();
	}
	
	private void typeSearchDate(){
		setPopupWindow(dateTime, ll_search_layout_business, tv_search_time_business,new PopUpWindowCallBack() {
			
			@Override
			public void select(int text) {
				// The popup index picks the same position in date_list that it showed from
				// dateTime.
				statics_month = date_list.get(text).get("date_code")+""; //设置全局变量，获取选中的时间值
				// Choosing the first entry sends no request: it hides the list and the no-data tip
				// and shows the warm prompt instead.
				if(text == 0){
					tv_no_data.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					tv_warm_prompt.setVisibility(View.VISIBLE);
				}else{
					// 通过判断重新设置日期条件并赋值，之后再重新取数据
					getHttp(true);
				}	
			}
		}, tv_search_time_business.getText().toString());
	}
	private void typeSearchTeam(){
		setPopupWindow(teamData, ll_search_layout_business, tv_search_type_business,new PopUpWindowCallBack() {
				
			@Override
			public void select(int text) {
				dept_ids = team_list.get(text).get("team_id").toString(); //设置全局变量，获取选中的团队id
				//重新设置团队后，重新获取数据
				getHttp(true);
			}
		}, tv_search_type_business.getText().toString());
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_time_business:
			// 点击时间弹出框
			typeSearchDate();
			
			break;
		case R.id.tv_search_type_business:
			// 点击团队弹出框
			typeSearchTeam();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置刷新需要的类
	 */
	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener{
		public RefreshViewListener() {

		}
		
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// A Handler made for this call; message 1 closes the refresh indicator with SUCCEED once
		// getHttp has returned.
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:	
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;					
				}			
			}
			};
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
			
		}
	
		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:	
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;					
					}			
				}
				};
			// Advanced before getHttp(false), which keeps it, so after page 1 a pull-up asks for
			// page 2.
			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);		
		}	
	}
	
	/**
	 *通过指定对象的属性值相同，获取所该对象中指定属性的值
	 * @param data
	 *源数据集合
	 * @param samepropertyName
	 *源元素的相同属性名称
	 * @param val
	 *比较的值，即源元素的相同属性名对应的值
	 * @param propertyName
	 *获取的属性值的名称
	 * @return 找到时返回该属性值，否则返回空字符串
	 */
	
	private  String getSamePropertyVal(List<Map<String, Object>> data,String samepropertyName,Object val,String propertyName){
		
		// Linear scan that returns, as a string, the propertyName value of the first entry whose
		// samepropertyName value equals val, or an empty string if none matches.
		for (int i = 0; i < data.size(); i++) {		
			Map<String, Object> vo = data.get(i);
			Object paraVal = vo.get(samepropertyName);
			if(paraVal.equals(val)){
				return vo.get(propertyName).toString();
			}
		}
		return "";
	}

	@Override
	protected int getContentViewId() {
		return R.layout.bus_commission_team_activity;
	}

}
