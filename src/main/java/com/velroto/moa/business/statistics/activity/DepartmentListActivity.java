/*
 * Shows a paged ranking of either departments (typeID "01") or vice teams (typeID "02") for a
 * chosen month, and finishes itself for any other typeID. Loading is a chain driven through one
 * main-thread Handler: the month-list reply picks the initial month and requests the filter
 * choices, whose reply picks the initial choice and requests the first ranking page. Picking a
 * month or a choice, or pulling down, resets page to 1 and requests a replacing page, while
 * pulling up requests the next page to append. A sequence counter lets only replies to the latest
 * replacing request reach setList or setLists, which merge the page into Data and drive the
 * adapter, footer and no-result views.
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
import com.velroto.moa.business.statistics.adapter.DepartmentalAdapter;
import com.velroto.moa.business.statistics.adapter.DeputyGeneralAdapter;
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

/**
 * 部门业绩部门列表
 */
public class DepartmentListActivity extends BaseActivity {

	@BindView(id = R.id.bsat_ll_tips)
	private LinearLayout bsat_ll_tips;

	@BindView(id = R.id.departmentList)
	PullableListView departmentList;

	@BindView(id = R.id.department_refreshlayout)
	PullToRefreshLayout department_refreshlayout;
	
	@BindView(id = R.id.ll_search_type_layout_business)
	private LinearLayout ll_search_type_layout_business;

	@BindView(id = R.id.tv_search_type_business)
	private TextView tv_search_type_business;

	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business;
	
	@BindView(id = R.id.tv_noresult) // 暂无列表数据结果时
	private TextView tv_noresult;
	
	private int mFooterViewInfos = 0; //来记录footerView是否已经显示
    private View footView;
    
    /**
     * Sent as the page parameter with a size of 10; every replacing request sets it back to 1
     * first, and onLoadMore adds 1 before asking.
     */
    private int page = 1; //设置加载更多时要加载的页数的基数

	private String statics_month = "";// 查询月份

	private String dept_ids = "";// 查询分公司/部门组

	private String vice_team_id = "";// 查询副总团队Id

	private String vice_personnel_id = "";// 查询副总适用人员Id

	/**
	 * Holds only the rows of the most recent accepted ranking reply; setList and setLists merge it
	 * into Data, the list the adapters are given.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>(); // 部门接口返回数据
	
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>(); // 部门数据
	
	// 页面适配器用于加载页面
	private DepartmentalAdapter adapter;
	
	// 页面适配器用于加载页面
	private DeputyGeneralAdapter adapter2;

	/**
	 * true 刷新list false 则 添加list 默认为true
	 */
	private Boolean empty = true;
	
	/**
	 * Rows from the month reply; the code indexes dateList with positions taken from
	 * datechoiceList, so both must keep the same length and order.
	 */
	private List<Map<String, Object>> dateList = new ArrayList<Map<String, Object>>();

	private List<String> datechoiceList = new ArrayList<String>();

	/**
	 * Rows from the choice reply: for typeID 01 a row supplies dept_id, for 02 vice_team_id and
	 * vice_personnel_id, picked by the position chosen in deptchoiceList.
	 */
	private List<Map<String, Object>> deptList = new ArrayList<Map<String, Object>>();

	private List<String> deptchoiceList = new ArrayList<String>();

	/**
	 * dept_id values passed to setPopupWindowId with the current dept_ids; only the 01 branch of
	 * the choice reply rebuilds it.
	 */
	private List<String> deptchoiceListString = new ArrayList<String>();
	
	private String menu_code = ""; // 请求码
	
	private String typeid = ""; // 部门或副总的判断
	
	private String list_choice_url = ""; // 部门或副总的列表url
	
	private String list_url = ""; // 部门或副总的列表查询url
	
	@Override
	protected int getContentViewId() {
		return R.layout.bus_statistics_activity_team;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before initView, which chooses title, URLs and request parameters from it.
		typeid = getIntent().getStringExtra("typeID");

		this.initView();
	}

	private void initView() {
		tv_search_type_business.setVisibility(View.VISIBLE);
		bsat_ll_tips.setVisibility(View.GONE);

		// The month request goes out before the URLs below are set; its reply is queued to the
		// main-thread handler, which cannot run until initView returns, so getDept later sees
		// list_choice_url and menu_code already set.
		getTimeList();

		if ("01".equals(typeid)) {
			this.setTitle("部门业绩统计");
			menu_code = "030601"; // 请求码
			list_choice_url = "/inve/phoneGetSpecialDeptInfos.do"; // 部门列表和分公司组列表
			list_url = "/wms/mobpt/ach_dept_sta_v197.do"; // 部门排名列表
		}else if("02".equals(typeid)){
			this.setTitle("副总业绩统计");
			menu_code = "030701"; // 请求码
			list_choice_url = "/wms/mobpt/ach_vicegel_list_v197.do"; // 副总列表
			list_url = "/wms/mobpt/ach_vice_sta_v197.do"; // 副总排名列表
		}else{
			this.finish();
		}
		
		aListener listener = new aListener();
		department_refreshlayout.setOnRefreshListener(listener);
		
		// Footer added under the list once an appended page comes back empty; mFooterViewInfos
		// keeps it from being added twice.
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);

		tv_search_time_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 时间
				setPopupWindow(datechoiceList, ll_search_type_layout_business, tv_search_time_business, new PopUpWindowCallBack() {
					
					@Override
					public void select(int position) {
						// The chosen month's date_code becomes the query month and the ranking
						// reloads from page 1, replacing the current rows.
						statics_month = dateList.get(position).get("date_code")
								+ "";
						page = 1;
						getHttp(true);
					}
				}, tv_search_time_business.getText().toString());
			}
		});

		tv_search_type_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 部门
				setPopupWindowId(deptchoiceList, deptchoiceListString,
						ll_search_type_layout_business, tv_search_type_business, new PopUpWindowCallBack() {
							
					@Override
					public void select(int position) {
						// Only the id fields of the current typeID change, matching the parameters
						// getHttp sends for that type.
						if("01".equals(typeid)){
							dept_ids = deptList.get(position).get("dept_id")
									+ "";
						}else if("02".equals(typeid)){
							vice_team_id = deptList.get(position).get("vice_team_id")
									+ "";
							vice_personnel_id = deptList.get(position).get("vice_personnel_id")
									+ "";
						}
						page = 1;
						getHttp(true);
					}
				}, dept_ids);
			}
		});

	}
	
	/**
	 * Requests the selector choices with menu_code; initView must have set list_choice_url and
	 * menu_code, and the reply is handled as DEPT_REQ.
	 */
	private void getDept() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("menu_code", menu_code);
		HttpUtil.asyncGetMsg(
				list_choice_url, this, params, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg").toString();
						Message message = new Message();
						message.obj = msg;
						message.what = DEPT_REQ;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Requests the selectable months with no parameters; the TIME_REQ reply starts the chain
	 * ending in the first ranking request.
	 */
	private void getTimeList() {
		HttpUtil.asyncGetMsg(
				"/inve/phoneGetDateInfos.do", this,
				null, new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg").toString();
						Message message = new Message();
						message.obj = msg;
						message.what = TIME_REQ;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * The flag travels with the reply, which arrives later in the handler; the handler uses it to
	 * decide whether to replace (true) or append (false) the rows.
	 */
	private void getHttp(Boolean Empty){
		if (Empty) {
			// Only replacing requests advance the counter, so a load-more sent under the same
			// value stays valid, while any earlier request becomes stale once a new replace is
			// sent. Example: a refresh sends seq 1, a month pick then sends seq 2; a late reply
			// tagged 1 fails the handler's check and is dropped.
			refreshSeq++;
		}
		final int seq = refreshSeq;
		// Message has only int slots besides obj, so the flag travels as arg2: 1 replaces, 0
		// appends.
		final int replace = Empty ? 1 : 0;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("size", 10);
		params.put("statics_month", statics_month);
		if("01".equals(typeid)){
			params.put("dept_ids",dept_ids);
		}else if("02".equals(typeid)){
			params.put("vice_team_id",vice_team_id);
			params.put("vice_personnel_id",vice_personnel_id);
		}else{
			this.finish();
		}
		params.put("version",CommonUtils.getVersionName());
		
		HttpUtil.asyncGetMsg(
				list_url, this, params,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String msg = map.get("return_msg").toString();
						Message message = new Message();
						message.obj = msg;
						message.what = DEPT_TEAM_SALE_REQ;
						// Counter value at send time, compared with refreshSeq when the reply is
						// handled.
						message.arg1 = seq;
						message.arg2 = replace;
						handler.sendMessage(message);
					}
				});
	}
	
	private static final int TIME_REQ = 1002;
	private static final int DEPT_REQ = 1003;
	private static final int DEPT_TEAM_SALE_REQ = 1001;

	// Counts replacing requests; ranking replies issued before the latest one are dropped.
	private int refreshSeq = 0;
	
	/**
	 * Built as a field on the main thread, so every reply runs on that thread's looper;
	 * getTimeList, getDept and getHttp all post here, and a reply without ret_code 000 only shows
	 * ret_msg in a toast.
	 */
	private Handler handler = new Handler() {
		// Covers the raw 500 passed as the Toast duration below.
		@SuppressLint("WrongConstant")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = new HashMap<String, Object>();
			String msgStr = msg.obj.toString();
			map = CommonUtils.handleMsg(msgStr, Map.class);
			if (CommonUtils.getO(map, "ret_code").equals("000")) {
				switch (msg.what) {
				case DEPT_TEAM_SALE_REQ:
					// Reply to a superseded replacing request: discarded without touching the
					// list.
					if (msg.arg1 != refreshSeq) {
						break;
					}
					// empty comes from the reply's own flag, so setList and setLists act on the
					// request that produced these rows.
					empty = msg.arg2 == 1;
					List = CommonUtils.getList(map, "ret_data");
					if("01".equals(typeid)){
						setList();
					}else if("02".equals(typeid)){
						setLists();
					}
					break;
				case TIME_REQ:
					dateList = CommonUtils.getList(map, "ret_data");
					datechoiceList = CommonUtils.translateList_Param(dateList,
							tv_search_time_business, "date_msg_str", "date_init_value");
					// The month is found by looking up the label now shown in the time view within
					// datechoiceList and taking the date_code of the dateList row at that index.
					statics_month = dateList.get(datechoiceList.indexOf(tv_search_time_business
							.getText())).get("date_code") + "";
						// Choices are requested only once the month is known, so the first ranking
						// request carries statics_month.
						getDept();
					break;
				case DEPT_REQ:
					deptList = CommonUtils.getList(map, "ret_data");
					if("01".equals(typeid)){
						// With no choices, no ranking request is made and the list area is hidden.
						if (deptList == null || deptList.size() <= 0) {
							department_refreshlayout.setVisibility(View.GONE);
						} else {
							deptchoiceList = CommonUtils.translateList_Param(
									deptList, tv_search_type_business, "dept_name",
									"dept_is_init");
							deptchoiceListString = CommonUtils.translateList_Param(
									deptList, null, "dept_id",
									null);
							dept_ids = deptList
									.get(deptchoiceList.indexOf(tv_search_type_business
											.getText())).get("dept_id") + "";
							// Unless a ranking reply has already arrived, empty still holds its
							// default true, so this first request replaces rows and advances
							// refreshSeq.
							getHttp(empty);
						}
					}else if("02".equals(typeid)){
						if (deptList == null || deptList.size() <= 0) {
							department_refreshlayout.setVisibility(View.GONE);
						} else {
							deptchoiceList = CommonUtils.translateList_Param(
									deptList, tv_search_type_business, "vice_team_name",
									"is_init");
							// Both vice ids come from the same row, found by the label shown in
							// the type view.
							vice_team_id = deptList
									.get(deptchoiceList.indexOf(tv_search_type_business
											.getText())).get("vice_team_id") + "";
							vice_personnel_id = deptList
									.get(deptchoiceList.indexOf(tv_search_type_business
											.getText())).get("vice_personnel_id") + "";
							getHttp(empty);
						}
					}
					break;
				default:
					break;
				}
			} else {
				
				Toast.makeText(DepartmentListActivity.this, CommonUtils.getO(map, "ret_msg"), 500).show();
			}
		}
	}; 

	/**
	 * 部门列表数据加载
	 */
	private void setList(){

		// On replace the accumulated rows are dropped so Data holds only this page; on append this
		// page is added after earlier ones. Example: page 1 returns 10 rows, page 2 returns 4,
		// Data holds 14.
		if (empty) {
			Data.clear();
		}

		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}

		if (empty) {
			// 第一次加载 判断是否有数据
			if (Data == null || Data.size() <= 0) {
				// 无部门数据
				tv_noresult.setVisibility(View.VISIBLE);
				// An empty first page hides the list and shows the no-result text; the adapter is
				// left as it was.
				department_refreshlayout.setVisibility(View.GONE);

			} else {
				tv_noresult.setVisibility(View.GONE);
				department_refreshlayout.setVisibility(View.VISIBLE);
				// The adapter is created once with the month code and its label; later
				// replacements pass the new month and label through setDataList.
				if (adapter == null) {
					adapter = new DepartmentalAdapter(this, Data, statics_month, tv_search_time_business.getText().toString());
					departmentList.setAdapter(adapter);
				} else {
					// A replacing load removes the footer left by an earlier empty append, so
					// later pages can be appended again.
					if (mFooterViewInfos > 0) {
						departmentList.removeFooterView(footView);
						mFooterViewInfos = 0;
					}
					adapter.setDataList(Data, statics_month, tv_search_time_business.getText().toString());
				}
			}

		} else {

			if (List != null && List.size() > 0) {
				adapter.setDataList(Data);
			} else {

				// An appended page with no rows marks the end of the list: the footer is added
				// only if not already shown.
				if (mFooterViewInfos <= 0) {
					departmentList.addFooterView(footView);
					mFooterViewInfos += 1;
				}
				adapter.setDataList(Data);
			}

		}
	}

	/**
	 * 副总列表数据加载
	 */
	private void setLists(){

		// Same flow as setList for the vice-team ranking, whose adapter is given only the rows,
		// not the month.
		if (empty) {
			Data.clear();
		}

		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}

		if (empty) {
			// 第一次加载 判断是否有数据
			if (Data == null || Data.size() <= 0) {
				// 无部门数据
				tv_noresult.setVisibility(View.VISIBLE);
				department_refreshlayout.setVisibility(View.GONE);

			} else {
				tv_noresult.setVisibility(View.GONE);
				department_refreshlayout.setVisibility(View.VISIBLE);
				if (adapter2 == null) {
					adapter2 = new DeputyGeneralAdapter(this, Data);
					departmentList.setAdapter(adapter2);
				} else {
					if (mFooterViewInfos > 0) {
						departmentList.removeFooterView(footView);
						mFooterViewInfos = 0;
					}
					adapter2.setDataList(Data);
				}
			}

		} else {

			if (List != null && List.size() > 0) {
				adapter2.setDataList(Data);
			} else {

				if (mFooterViewInfos <= 0) {
					departmentList.addFooterView(footView);
					mFooterViewInfos += 1;
				}
				adapter2.setDataList(Data);
			}

		}
	}
	
	/**
	 *  上拉 下拉 刷新的监听
	 */
	public class aListener implements PullToRefreshLayout.OnRefreshListener {

		/**
		 * The indicator is closed through a message posted right after the request is sent, so it
		 * finishes before the reply arrives, not when the rows are shown.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};

			page = 1;// 重置page值
			getHttp(true);

			handler.sendEmptyMessage(1);
		}

		/**
		 * page grows before the request, and getHttp(false) leaves refreshSeq unchanged, so this
		 * reply is accepted unless a replacing request follows.
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作

			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}

			};

			page += 1;// page值加1
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}
	
}
