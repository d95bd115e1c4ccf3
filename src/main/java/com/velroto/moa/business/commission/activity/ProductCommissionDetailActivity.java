/*
 * Shows one commission item's breakdown for a month as a paged list with expandable rows. init
 * reads the filters from the starting intent, shows either the date (personal view) or the
 * manager's name and number, and requests page one. base_rule_type decides which of two adapters
 * is built: "0" selects ProductCommissionAdapter and any other value RuleProductCommissionAdapter.
 * Every later adapter call repeats that check so it reaches the adapter that exists. Network
 * replies go to a main-thread handler, where message 0 replaces the list and message 1 appends a
 * page; pull-to-refresh resets or advances page before re-requesting.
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
import com.velroto.moa.business.commission.adapter.ProductCommissionAdapter;
import com.velroto.moa.business.commission.adapter.RuleProductCommissionAdapter;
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
 * 佣金项 人员信息
 * 
 */
public class ProductCommissionDetailActivity extends BaseActivity {
	@BindView(id = R.id.head_title)
	private TextView head_title = null;

	@BindView(id = R.id.head_image)
	private TextView head_image = null;

	@BindView(id = R.id.bus_product_pullListView)
	private ListView listView = null;

	@BindView(id = R.id.bus_commission_pulltofresh_layout)
	private PullToRefreshLayout layout = null;

	@BindView(id = R.id.tv_no_data)
	private TextView tv_no_data = null;

	/**
	 * Handles pull-down refresh and pull-up load-more; attached near the end of init.
	 */
	private RefreshViewListener listener = new RefreshViewListener();

	/**
	 * Page sent with the next request. It starts at 1, is reset by pull-down refresh and is
	 * incremented by load-more.
	 */
	private int page = 1;
	private int page_size = 10;

	/**
	 * Only one of these two adapters is created, chosen by base_rule_type, so the other stays
	 * null.
	 */
	private RuleProductCommissionAdapter ruleAdapter = null;
	private ProductCommissionAdapter adapter = null;

	private boolean empty = false;

	// 人员信息
	private TextView tv_commission_date = null;
	private TextView tv_name = null;
	private TextView tv_number = null;
	private LinearLayout ll_manager_content = null;

	// 是否是个人；
	private boolean isPerson = false;
	// 佣金时间
	private String date_code;
	private String comm_item_ids;
	private String personnel_ids;
	private String base_rule_type = "";
	private String dept_id;

	/** 佣金项 集合 **/
	private List<Map<String, Object>> list_bean = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_image = (TextView) findViewById(R.id.head_image);
		head_image.setBackgroundResource(R.drawable.magnifier);
		tv_commission_date = (TextView) findViewById(R.id.tv_commission_date);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		ll_manager_content = (LinearLayout) findViewById(R.id.ll_manager_content);

		Intent intent = getIntent();
		String comm_item_name;
		String manager_name;
		String manager_number;

		// The personal view shows the date passed as "date" and hides the manager name and number;
		// otherwise the reverse.
		isPerson = intent.getBooleanExtra("isPerson", false);
		if (isPerson) {
			ll_manager_content.setVisibility(View.GONE);
			String date = intent.getStringExtra("date");
			tv_commission_date.setText(date);
			personnel_ids = "";
		} else {
			ll_manager_content.setVisibility(View.VISIBLE);
			tv_commission_date.setVisibility(View.GONE);
			manager_name = intent.getStringExtra("manager_name");
			manager_number = intent.getStringExtra("manager_number");
			tv_name.setText(manager_name);
			tv_number.setText(manager_number);
		}
		comm_item_name = intent.getStringExtra("comm_item_name");

		head_title.setText(comm_item_name);
		// Read for both views. In the personal view getHttp still sends an empty value, while this
		// one is forwarded to the search screen.
		personnel_ids = intent.getStringExtra("personel_id");
		comm_item_ids = intent.getStringExtra("comm_item_ids");
		date_code = intent.getStringExtra("statics_month");
		base_rule_type = intent.getStringExtra("base_rule_type");
		dept_id = intent.getStringExtra("dept_id");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Converts the adapter position to an index among the child views now shown; for
				// example, position 7 with first visible position 5 gives child 2.
				View item = parent.getChildAt(position - parent.getFirstVisiblePosition());
				View customer_manager_line = item.findViewById(R.id.customer_manager_line);
				TextView tv_detail_button = (TextView) item.findViewById(R.id.tv_detail_button);
				LinearLayout ll_product_information = (LinearLayout) item
						.findViewById(R.id.ll_product_information);
				View practical_line = item.findViewById(R.id.practical_line);
				// A click toggles the row's detail section and two divider lines together and
				// swaps the button background to match.
				if (ll_product_information.getVisibility() == View.GONE) {
					tv_detail_button.setBackgroundResource(R.drawable.bill_point_blue);
					ll_product_information.setVisibility(View.VISIBLE);
					practical_line.setVisibility(View.VISIBLE);
					customer_manager_line.setVisibility(View.VISIBLE);
				} else {
					tv_detail_button.setBackgroundResource(R.drawable.bill_point_gray);
					ll_product_information.setVisibility(View.GONE);
					practical_line.setVisibility(View.GONE);
					customer_manager_line.setVisibility(View.GONE);
				}
				// Same check as in the handler, so notifyDataSetChanged reaches the adapter that
				// was actually built.
				if ("0".equals(base_rule_type)) {
					adapter.notifyDataSetChanged();
				} else {
					ruleAdapter.notifyDataSetChanged();
				}
			}

		});

		// 搜索条件
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards every current filter to the search screen so it can query with the same
				// scope.
				Intent intent = new Intent(ProductCommissionDetailActivity.this,
						ProductSecondarySearchActivity.class);
				intent.putExtra("isPerson", isPerson);
				intent.putExtra("comm_item_ids", comm_item_ids);
				intent.putExtra("statics_month", date_code);
				intent.putExtra("personel_id", personnel_ids);
				intent.putExtra("base_rule_type", base_rule_type);
				intent.putExtra("dept_id", dept_id);
				startActivity(intent);
			}
		});

		// Registered before the first query, which relies on page still holding its initial value
		// of 1.
		layout.setOnRefreshListener(listener);

		// 查询佣金项 明细
		getHttp(true);
	}

	@Override
	public void back(View v) {
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Map<String, Object> map = null;
			switch (msg.what) {
			case 0:
				// 第一次才绑定数据
				map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map.get("ret_code"))) {
					// The reply's list becomes the bound rows and a new adapter is built each
					// time, so a refresh discards earlier pages.
					list_bean = (List<Map<String, Object>>) map.get("ret_data");
					if ("0".equals(base_rule_type)) {
						adapter = new ProductCommissionAdapter(getApplicationContext(), list_bean);
						listView.setAdapter(adapter);
					} else {
						ruleAdapter = new RuleProductCommissionAdapter(getApplicationContext(),
								list_bean, comm_item_ids);
						listView.setAdapter(ruleAdapter);
					}
					CommonUtils.setTip(list_bean, tv_no_data, layout);
				}

				break;
			case 1:
				// 加载更多
				map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map.get("ret_code"))) {
					List<Map<String, Object>> temp = (List<Map<String, Object>>) map.get("ret_data");
					// A non-empty page is appended and the whole list is passed back with false.
					// An empty page passes the unchanged list with true. The rule adapter receives
					// comm_item_ids again on each call.
					if (temp != null && temp.size() > 0) {
						list_bean.addAll(temp);
						if ("0".equals(base_rule_type)) {
							adapter.setData(list_bean, false);
						} else {
							ruleAdapter.setData(list_bean, false, comm_item_ids);
						}

					} else {
						if ("0".equals(base_rule_type)) {
							adapter.setData(list_bean, true);
						} else {
							ruleAdapter.setData(list_bean, true, comm_item_ids);
						}
					}
					CommonUtils.setTip(list_bean, tv_no_data, layout);
				}

				break;

			default:
				break;
			}

		}

		;
	};

	private void getHttp(Boolean empty) {
		this.empty = empty;
		// Copied into a final local so the callback posts the code for this request: true gives 0
		// (replace), false gives 1 (append). page is not reset here; callers set it.
		final boolean firstPage = empty;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statics_month", date_code);
		map.put("page", page);
		map.put("page_size", page_size);
		// The personal view sends an empty personnel_ids string; otherwise the id from the intent
		// is sent.
		if (isPerson) {
			map.put("personnel_ids", "");
		} else {
			map.put("personnel_ids", personnel_ids);
		}
		map.put("comm_item_ids", comm_item_ids);
		// dept_id is left out of the query entirely when null or empty, rather than sent blank.
		if (!TextUtils.isEmpty(dept_id)) {
			map.put("dept_id", dept_id);
		}

		HttpUtil.asyncGetMsg("/wfc/inve/getPersonnelCommMonMoa.do",
				ProductCommissionDetailActivity.this, map, new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						// Concatenation makes a missing return_msg the text "null"; parsing is
						// left to the handler on the main thread.
						String ret_data = "" + map.get("return_msg");
						Message message = Message.obtain();
						if (firstPage) {
							message.what = 0;
						} else {
							message.what = 1;
						}
						message.obj = ret_data;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 上拉下拉刷新
	 * 
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout pullToRefreshLayout) {
			// The finish message is queued right after the request starts, so the indicator closes
			// without waiting for the reply.
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				};
			};

			page = 1;
			// 下拉刷新
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				};
			};
			// Advanced before requesting, so the first load-more after page 1 asks for page 2 and
			// appends it via message 1.
			page++;
			// 加载更多
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.bus_commission_product_activity;
	}

}
