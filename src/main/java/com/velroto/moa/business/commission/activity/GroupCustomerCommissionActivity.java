/*
 * Shows a paged list of team commission rows for one month, department set and person, all taken
 * from the launching Intent. init reads those extras, wires the pull-to-refresh listener and the
 * search button, then calls getHttp(true) for the first page. getHttp sends the page and filter
 * parameters and forwards the raw reply text to the handler: what 0 for a first-page load and what
 * 1 for a later page. The handler replaces the list and builds a new adapter on 0, or appends to
 * the held list on 1. The page and list fields are shared by the refresh listener, getHttp and the
 * handler, so an append can only reach an adapter that an earlier what 0 reply created.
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
import com.velroto.moa.business.commission.adapter.ProductManagerCommissionAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 *@Description:所带团队业务人员提成
 *
*/
public class GroupCustomerCommissionActivity extends BaseActivity {

	/* 标题 */
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	/* 右侧搜索 */
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	
	/* 搜索布局 */
	@BindView(id = R.id.ll_search_layout_business)
	private LinearLayout ll_search_layout_business = null;

	/* 团队提成 信息列表 */
	@BindView(id = R.id.group_commission_listview)
	private ListView group_commission_listview = null;

	/* 上拉下拉刷新 */
	@BindView(id = R.id.bus_commisssion_tean_pulltorefreshlayout)
	private PullToRefreshLayout layout = null;
	
	/* 暂无数据 */
	@BindView(id = R.id.tv_no_data)
	private TextView tv_no_data = null;
	/**
	 * Filled from the "date_code" extra; it is sent with every request, handed to the adapter and
	 * forwarded to the search screen.
	 */
	private String statics_month;
	private String dept_ids;
	private String menu_code;
	/**
	 * getIntExtra falls back to 0 when the extra is absent, so 0 is sent as the person id in that
	 * case.
	 */
	private int personnel_id;
	// 当前页
	private int page = 1;
	// 每页显示数量
	private int page_size = 10;
	private ProductManagerCommissionAdapter adapter = null;
	// 是否为空
	private boolean empty = false;
	/**
	 * Holds every row on screen: a what 0 reply replaces it and a what 1 reply grows it.
	 */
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
			case 0:
				// The reply text is parsed into a map, and only ret_code "000" counts as success;
				// any other code leaves the list and the adapter untouched.
				Map<String, Object> handleMsg = CommonUtils.handleMsg(msg.obj + "", Map.class);
				Object ret_code = handleMsg.get("ret_code");
				if ("000".equals(ret_code)) {
					list = (List<Map<String, Object>>) handleMsg.get("ret_data");
					// A new adapter is built on each first-page load, so earlier appended pages
					// are dropped.
					adapter = new ProductManagerCommissionAdapter(getApplicationContext(), list, statics_month,false);
					group_commission_listview.setAdapter(adapter);
					CommonUtils.setTip(list, tv_no_data, layout);
				}
				break;

			case 1:
				Map<String, Object> handleMsg2 = CommonUtils.handleMsg(msg.obj + "", Map.class);
				Object ret_code2 = handleMsg2.get("ret_code");
				if ("000".equals(ret_code2)) {
					// This local list shadows the field, so the field is reached through
					// GroupCustomerCommissionActivity.this.list.
					List<Map<String, Object>> list = (List<Map<String, Object>>) handleMsg2.get("ret_data");
					if ((list != null) && (list.size() > 0)) {
						// A non-empty page is appended only when the held list already has rows.
						if ((GroupCustomerCommissionActivity.this.list != null) && (GroupCustomerCommissionActivity.this.list.size() > 0)) {
							GroupCustomerCommissionActivity.this.list.addAll(list);
							adapter.setData(GroupCustomerCommissionActivity.this.list,false);
						}
					}else{
						// An empty page with rows already held calls setData with true, the only
						// place that flag is true; with nothing held, the no-data tip is shown
						// instead.
						if ((GroupCustomerCommissionActivity.this.list != null) && (GroupCustomerCommissionActivity.this.list.size() > 0)) {
							adapter.setData(GroupCustomerCommissionActivity.this.list,true);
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
	 *@Description:初始化数据及页面
	 *
	 */
	private void init() {
		ll_search_layout_business.setVisibility(View.GONE);
		head_image = (TextView) findViewById(R.id.head_image);
		head_image.setBackgroundResource(R.drawable.magnifier);

		/*从上个Activity中获取时间*/
		Intent intent=getIntent();
		String come=intent.getStringExtra("come");
		// The "come" extra is joined to a fixed suffix; a missing extra becomes the text "null"
		// through string concatenation.
		head_title.setText(come+"管理佣金");
		statics_month=intent.getStringExtra("date_code");
		dept_ids=intent.getStringExtra("dept_ids");
		personnel_id=intent.getIntExtra("personnel_id", 0);
		
		layout = (PullToRefreshLayout) findViewById(R.id.bus_commisssion_tean_pulltorefreshlayout);
		layout.setOnRefreshListener(listener);

		/* 右侧高级搜索点击 */
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The advanced search screen gets the current month, departments and person, with
				// isPerson set to false.
				Intent intent = new Intent(GroupCustomerCommissionActivity.this,ManagerCommissionSecondarySearchActivity.class);
				intent.putExtra("statics_month", statics_month);
				intent.putExtra("dept_ids", dept_ids);
				intent.putExtra("personnel_id", personnel_id);
				intent.putExtra("isPerson", false);
				startActivity(intent);
			}
		});
		getHttp(true);
	}

	/**
	 *@Description:获取团队提成提成信息
	 *
	 *@param empty_or_more
	 *	 上拉下拉刷新状态
	 */
	private void getHttp(Boolean empty_or_more) {
		// The response callback uses the value captured here, so the message code follows the
		// call that sent this request.
		empty = empty_or_more;
		final boolean requestEmpty = empty;
		// Example: after two load-mores page is 3; a refresh resets it here to 1 before the map is
		// built.
		if (empty) {
			page = 1;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("dept_ids", dept_ids);
		map.put("statics_month", statics_month);
		map.put("personnel_id", personnel_id);
		/*获取团队提成数据*/
		HttpUtil.asyncGetMsg("/inve/getTeamCommMonBySaleman.do", this, map,	
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						// return_msg is turned into text by concatenation, so a missing value
						// arrives at the handler as "null".
						String msg = map.get("return_msg") + "";
						Message message = Message.obtain();
						if (requestEmpty) {
							message.what = 0;
						} else {
							message.what = 1;
						}
						message.obj = msg;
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
			// The Handler is created inside the listener callback, so its message is handled on
			// that thread's queue after onRefresh returns. It does not wait for the HTTP reply.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					// 刷新方法
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				};
			};
			// getHttp(true) also resets page to 1, so the order of these two steps does not change
			// the request.
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					// 加载更多完成
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				};
			};
			// The page number is raised before the request, so the first load-more asks for page
			// 2.
			page += 1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}

	}
}
