/*
 * Shows a paged list of commission records for one set of commission items, with pull to refresh,
 * load more, a row expand toggle and a search button. init reads the month, person, department,
 * item ids and rule type from the Intent and calls getHttp(true). getHttp sends the current page
 * and page_size with those filters and tags each reply what=0 to replace the list or what=1 to
 * append to it. handler parses the reply on the main thread. base_rule_type "0" selects
 * ManagerProductCommissionAdapter and any other value selects RuleManagerProductCommissionAdapter;
 * every later adapter call checks the same field, which is set only in init.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.ManagerProductCommissionAdapter;
import com.velroto.moa.business.commission.adapter.RuleManagerProductCommissionAdapter;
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
 * 新产品管理佣金 和老产品管理佣金 详细的list界面
 */
public class ProductManagerCommissionDetailActivity extends BaseActivity {

	/** 标题 */
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	/** 头部的放大镜按钮 */
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	/** listview */
	@BindView(id = R.id.bus_product_pullListView)
	private ListView listView = null;
	/** 下拉的layout */
	@BindView(id = R.id.bus_commission_pulltofresh_layout)
	private PullToRefreshLayout layout = null;
	/** 提示无数据 */
	@BindView(id = R.id.tv_no_data)
	private TextView tv_no_data = null;
	/**
	 * page holds the page most recently requested. onRefresh resets it to 1 and onLoadMore raises
	 * it by one. Example: after the first load page is 1, so one load more sends page 2 with
	 * page_size 10.
	 */
	private RefreshViewListener listener = new RefreshViewListener();
	private int page = 1; // 页码
	private int page_size = 10; // 每页大小
	/** 业务规则为 0 时使用的适配器 */
	private ManagerProductCommissionAdapter adapter = null;
	/** 其他业务规则使用的适配器 */
	private RuleManagerProductCommissionAdapter ruleAdapter = null;
	/**
	 * getHttp sets this to the mode of the latest request. Each callback uses the mode of its
	 * own request.
	 */
	private boolean empty = false;

	/** 时间月份 */
	private TextView tv_commission_date = null;
	/** 经理名 */
	private TextView tv_name = null;
	/** 经理工号 */
	private TextView tv_number = null;

	/** 经理板块 */
	private LinearLayout ll_manager_content = null;

	/** 上个页面传递进来的是单位个人伴随 还是 单位管理 是否是个人，*/
	private boolean isPerson = false;
	/** 月份时间 */
	private String date_code;
	/** 上个页面传递进来的人员id */
	private String personnel_ids;
	/** 上个页面传递进来的单位id */
	private String dept_id = "";
	/** 业务项id */
	private String comm_item_ids;
	/** 业务规则 */
	private String base_rule_type = "";
	/** 请求返回的数据的集合 */
	private List<Map<String,Object>>list_bean = new ArrayList<Map<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		head_title = (TextView) findViewById(R.id.head_title);
		head_image = (TextView) findViewById(R.id.head_image);

		// The header TextView serves as the search button, drawn with the magnifier background.
		head_image.setBackgroundResource(R.drawable.magnifier);
		tv_commission_date = (TextView) findViewById(R.id.tv_commission_date);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		ll_manager_content = (LinearLayout) findViewById(R.id.ll_manager_content);

		// 取出传递过来的人员信息
		Intent intent = getIntent();


		//展现个人信息
		isPerson = intent.getBooleanExtra("isPerson", false);
		String manager_name=intent.getStringExtra("manager_name");
		String manager_number=intent.getStringExtra("manager_number");

		// For a person view the manager block is hidden; otherwise it shows the name and number
		// passed by the caller.
		if (isPerson) {
			ll_manager_content.setVisibility(View.GONE);
		}else{
			ll_manager_content.setVisibility(View.VISIBLE);
			tv_name.setText(manager_name);
			tv_number.setText(manager_number);
		}

		// The month label is always hidden on this screen.
		tv_commission_date.setVisibility(View.GONE);

		String head_name =intent.getStringExtra("comm_item_name");


		head_title.setText(head_name);


		// These keys match the ones the summary screen writes: "personel_id" and "statics_month".
		personnel_ids=intent.getStringExtra("personel_id");
		comm_item_ids = intent.getStringExtra("comm_item_ids");
		date_code = intent.getStringExtra("statics_month");
		dept_id=intent.getStringExtra("dept_id");
		base_rule_type = intent.getStringExtra("base_rule_type");

		//点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list hands over an adapter position, but getChildAt takes an index among the
				// visible children. Example: position 12 with first visible position 10 gives
				// child 2.
				View v = parent.getChildAt(position
						- parent.getFirstVisiblePosition());
				View customer_manager_line = v
						.findViewById(R.id.customer_manager_line);
				TextView tv_detail_button = (TextView) v
						.findViewById(R.id.tv_detail_button);
				LinearLayout ll_product_information = (LinearLayout) v
						.findViewById(R.id.ll_product_information);
				View practicalLine = v
						.findViewById(R.id.practical_line);
				// The expanded state is read from the product block's current visibility. GONE
				// expands the row with the blue dot and shows both lines; otherwise the row
				// collapses with the gray dot.
				if (ll_product_information.getVisibility() == View.GONE) {
					tv_detail_button.setBackgroundResource(R.drawable.bill_point_blue);
					ll_product_information.setVisibility(View.VISIBLE);
					practicalLine.setVisibility(View.VISIBLE);
					customer_manager_line.setVisibility(View.VISIBLE);
				}else {
					tv_detail_button.setBackgroundResource(R.drawable.bill_point_gray);
					ll_product_information.setVisibility(View.GONE);
					practicalLine.setVisibility(View.GONE);
					customer_manager_line.setVisibility(View.GONE);
				}
				//刷新界面
				if ("0".equals(base_rule_type)) {
					adapter.notifyDataSetChanged();
				}else {
					ruleAdapter.notifyDataSetChanged();
				}
			}
		});
		//放大镜的布局
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen gets the same filters as this list, but not the page.
				Intent intent = new Intent(ProductManagerCommissionDetailActivity.this, ManagerProductSecondarySearchActivity.class);
				intent.putExtra("isPerson",isPerson);
				intent.putExtra("comm_item_ids", comm_item_ids);
				intent.putExtra("statics_month", date_code);
				intent.putExtra("personel_id",personnel_ids);
				intent.putExtra("base_rule_type", base_rule_type);
				intent.putExtra("dept_id", dept_id);
				startActivity(intent);
			}
		});
		// The listener is registered before the first replace request is sent.
		layout.setOnRefreshListener(listener);
		getHttp(true);
	}

	/**
	 * 标题返回按钮
	 */
	@Override
	public void back(View view) {
		finish();
	}

	/*
	 * 获取数据
	 */
	private void getHttp(final Boolean empty1) {
		empty = empty1;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("statics_month", date_code);
		// page and the filters are read when the request is built, so callers must set page before
		// calling.
		param.put("page", page);
		param.put("page_size", page_size);
		param.put("personnel_id", personnel_ids);
		param.put("comm_item_ids", comm_item_ids);
		if (!TextUtils.isEmpty(dept_id)) {
			param.put("dept_id", dept_id);
		}

		// The reply is tagged from the captured empty1 argument, not from the field. A missing
		// return_msg becomes the text "null".
		HttpUtil.asyncGetMsg("/inve/getTeamCommMonByData.do", this, param,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> data) {
						String response = data.get("return_msg") + "";
						Message msg = Message.obtain();
						if (empty1) {
							msg.what = 0;
						} else {
							// 否则就是加载
							msg.what = 1;
						}
						msg.obj = response;
						handler.sendMessage(msg);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> rootData = null;
			switch (msg.what) {
			case 0:
				// Replace mode swaps list_bean for ret_data and wraps the new list in a new
				// adapter. A missing ret_code, or any code other than "000", leaves the list
				// unchanged.
				rootData = CommonUtils.handleMsg(msg.obj + "", Map.class);
				String code = "000";
				if (code.equals(rootData.get("ret_code"))) {

					list_bean = (List<Map<String, Object>>) rootData
							.get("ret_data");
					CommonUtils.setTip(list_bean,tv_no_data,layout);
					if ("0".equals(base_rule_type)) {
						adapter = new ManagerProductCommissionAdapter(getApplicationContext(),list_bean);
						listView.setAdapter(adapter);
					}else {
						ruleAdapter = new RuleManagerProductCommissionAdapter(getApplicationContext(),list_bean);
						listView.setAdapter(ruleAdapter);
					}
					CommonUtils.setTip(list_bean,tv_no_data,layout);
				}
				break;
			case 1:
				// 加载模式
				rootData = CommonUtils.handleMsg(msg.obj + "", Map.class);
				String result = "000";
				// Append mode. It is reached only through onLoadMore, which sends it only once the
				// adapter for the current rule exists, so the adapter is non-null here.
				if (result.equals(rootData.get("ret_code"))) {
					// 先判断数据是否为空，如果为空,就没必要再解析数据了
					List<Map<String, Object>> listTemp = (List<Map<String, Object>>) rootData
							.get("ret_data");
					// 当数据data不为null的时候才解析数据
					if (null != listTemp && listTemp.size() > 0) {

						// Example: 10 rows plus a page of 10 gives 20 in list_bean, passed to the
						// adapter with false. A null or empty page passes the unchanged list with
						// true.
						list_bean.addAll(listTemp);
						if ("0".equals(base_rule_type)) {
							adapter.setData(list_bean, false);
						}else {
							ruleAdapter.setData(list_bean, false);
						}
					} else {
						if ("0".equals(base_rule_type)) {
							adapter.setData(list_bean, true);
						}else {
							ruleAdapter.setData(list_bean, true);
						}
					}
					CommonUtils.setTip(list_bean,tv_no_data,layout);
				}
				break;
			}

		}

	};

	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// This local handler posts what=1 right after the request is sent, so the pull
			// indicator finishes immediately rather than when the reply arrives.
			Handler handler = null;
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// page is reset before getHttp because getHttp reads it when building the request.
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = null;
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Example: with rule "0" and adapter still null, loaded is false, so the pull restarts
			// at page 1 in replace mode instead of appending.
			boolean loaded = "0".equals(base_rule_type) ? adapter != null : ruleAdapter != null;
			if (loaded) {
				page += 1;
				getHttp(false);
			} else {
				page = 1;
				getHttp(true);
			}
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.bus_commission_product_activity;
	}

}
