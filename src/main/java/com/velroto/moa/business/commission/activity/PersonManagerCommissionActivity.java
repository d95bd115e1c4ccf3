/*
 * Shows a paged list of management commission figures for one statistics month. On creation it
 * fetches the selectable months, picks the one flagged as initial, resolves its month code and
 * only then requests page one. The month popup and pull-to-refresh later re-run that same request.
 * Both network callbacks pass their raw reply to one main-thread handler keyed by message code: 0
 * for the month list, 1 to rebuild the adapter, 2 to append a page. The fields page,
 * statics_month, list and adapter are shared state that these steps read and update in that order.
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
import com.velroto.moa.business.commission.adapter.PersonProductManagerCommissionAdapter;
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
 * 管理佣金
 * 
 */
public class PersonManagerCommissionActivity extends BaseActivity implements
		View.OnClickListener {
	@BindView(id = R.id.head_title)
	private TextView head_title = null;

	@BindView(id = R.id.head_image)
	private TextView head_image = null;

	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business = null;

	@BindView(id = R.id.tv_warm_prompt)
	private TextView tv_warm_prompt = null;

	@BindView(id = R.id.ll_search_layout_business)
	private LinearLayout ll_search_layout_business = null;

	@BindView(id = R.id.group_commission_listview)
	private ListView group_commission_listview = null;

	@BindView(id = R.id.bus_commisssion_tean_pulltorefreshlayout)
	private PullToRefreshLayout layout = null;
	@BindView(id = R.id.tv_no_data)
	private TextView tv_no_data = null;

	/**
	 * Month options from the server. A popup position is used as an index into this list, so it
	 * must stay in the same order as dateTime.
	 */
	private List<Map<String, Object>> date_list = new ArrayList<>();
	/**
	 * Next page to request. A replacing request resets it to 1, and it is incremented before each
	 * load-more request.
	 */
	private int page = 1;
	private int page_size = 10;
	private PersonProductManagerCommissionAdapter adapter = null;

	private boolean empty = false;
	/**
	 * Display labels for the month popup, added in the same order as date_list so a popup position
	 * matches a date_list index.
	 */
	private List<String> dateTime = new ArrayList<>();
	/**
	 * Rows currently bound to the adapter; load-more pages are added to this same list object.
	 */
	private List<Map<String, Object>> list = new ArrayList<>();
	private RefreshViewListener listener = new RefreshViewListener();

	private String money_all = "";
	/**
	 * Month code sent as statics_month in every commission request and forwarded to the search
	 * screen. It stays null until the month list arrives.
	 */
	private String statics_month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		head_title.setText("管理佣金");// 标题
		head_image = (TextView) findViewById(R.id.head_image);
		head_image.setBackgroundResource(R.drawable.magnifier);
		layout = (PullToRefreshLayout) findViewById(R.id.bus_commisssion_tean_pulltorefreshlayout);
		// 刷新监听
		layout.setOnRefreshListener(listener);

		tv_search_time_business.setOnClickListener(this);

		// The commission query is not started here. It starts only after the month list reply sets
		// statics_month in handler case 0.
		getDateList();

		// 搜索
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the search screen for the personal view with the currently selected month
				// code.
				Intent intent = new Intent(
						PersonManagerCommissionActivity.this,
						ManagerCommissionSecondarySearchActivity.class);
				intent.putExtra("isPerson", true);
				intent.putExtra("statics_month", statics_month);
				startActivity(intent);
			}
		});

	}

	/**
	 * 根据时间查询管理佣金各项
	 * 
	 * @param empty
	 */
	private void getHttp(Boolean empty) {
		// Also kept in a local so the callback sees the value of this request. True gives
		// message 1, which replaces the list; false gives 2, which appends.
		this.empty = empty;
		final boolean replaceList = this.empty;
		if (this.empty) {
			page = 1;
		}
		// page is read after the reset above, so a replacing request always asks for page 1.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("statics_month", statics_month);

		HttpUtil.asyncGetMsg("/inve/getTeamCommMonByManager.do",
				PersonManagerCommissionActivity.this, map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						// Concatenation turns a missing return_msg into the text "null" rather
						// than a null object; the handler parses whatever text arrives.
						String ret_data = "" + map.get("return_msg");
						Message message = Message.obtain();
						if (replaceList) {
							message.what = 1;
						} else {
							message.what = 2;
						}
						message.obj = ret_data;
						// Parsing and view updates are left to the handler, which was created with
						// the activity on the main thread.
						handler.sendMessage(message);
					}
				});
	}

	private void getDateList() {
		HttpUtil.asyncGetMsg("/inve/phoneGetDateInfos.do",
				PersonManagerCommissionActivity.this, new HashMap<String, Object>(),
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						String ret_data = "" + map.get("return_msg");
						Message message = Message.obtain();

						message.obj = ret_data;
						message.what = 0;
						handler.sendMessage(message);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Map<String, Object> map = null;
			switch (msg.what) {
			case 0:
				map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map.get("ret_code"))) {
					date_list = (List<Map<String, Object>>) map.get("ret_data");
					int date_init_value = 0;
					String date_msg_str;
					// Each entry adds its label to dateTime. The label of an entry whose
					// date_init_value is 1 becomes the shown month, and if several carry 1 the
					// last one wins.
					for (int i = 0; i < date_list.size(); i++) {
						date_msg_str = date_list.get(i).get("date_msg_str")
								.toString();
						date_init_value = Integer.valueOf(date_list.get(i)
								.get("date_init_value").toString());
						dateTime.add(date_msg_str);
						if (date_init_value == 1) {
							tv_search_time_business.setText(date_msg_str);
						}
					}

					// Looks up the month code for the label now shown. If no entry is flagged, the
					// text is whatever the view already held, and the lookup can return an empty
					// string.
					statics_month = getSamePropertyVal(date_list, "date_msg_str",
							tv_search_time_business.getText(), "date_code");

					// 初始开始查询
					getHttp(true);
				}

				break;
			case 1:
				// 第一次绑定数据
				map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map.get("ret_code"))) {

					Map<String, Object> data_map = (Map<String, Object>) map
							.get("ret_data");
					list = (List<Map<String, Object>>) data_map
							.get("saleman_data");
					money_all = (String) data_map.get("team_comm_mon_fmt");
					// A new adapter is built on each replacing reply, so this reply's rows and
					// total replace whatever was shown.
					adapter = new PersonProductManagerCommissionAdapter(
							getApplicationContext(), list, statics_month, true,
							money_all);
					group_commission_listview.setAdapter(adapter);

					// When the chosen month is the first entry of the month list, the prompt text
					// is shown and the refresh layout hidden instead of rows. Other months show
					// the rows or the no-data tip. This relies on date_list having at least one
					// entry.
					if (statics_month.equals(date_list.get(0).get("date_code"))) {
						tv_no_data.setVisibility(View.GONE);
						tv_warm_prompt.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
					} else {
						tv_warm_prompt.setVisibility(View.GONE);
						CommonUtils.setTip(list, tv_no_data, layout);
					}
				}

				break;
			case 2:
				// 加载更多
				map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map.get("ret_code"))) {
					Map<String, Object> data_map = (Map<String, Object>) map
							.get("ret_data");
					// This local total is used only for this page and leaves the money_all field
					// unchanged.
					String money_all = (String) data_map.get("team_comm_mon_fmt");
					List<Map<String, Object>> temp = (List<Map<String, Object>>) data_map
							.get("saleman_data");
					// A non-empty page is appended only when rows are already shown. An empty page
					// passes true to the adapter if rows exist, and otherwise shows the no-data
					// tip.
					if (temp != null && temp.size() > 0) {
						if (list != null && list.size() > 0) {
							list.addAll(temp);
							adapter.setData(list, false, money_all);
						}
					} else {
						if (list != null && list.size() > 0) {
							adapter.setData(list, true, money_all);
						} else {
							CommonUtils.setTip(temp, tv_no_data, layout);
						}
					}

				}
				break;

			default:
				break;
			}

		}

		;
	};

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.bus_commission_team_activity;
	}

	private void typeSearchDate() {
		setPopupWindow(dateTime, ll_search_layout_business,
				tv_search_time_business, new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						// The chosen position indexes date_list, which works because dateTime was
						// filled from it in the same order. A new month always restarts from page
						// 1.
						statics_month = "" + date_list.get(position).get("date_code");
						getHttp(true);
					}
				}, tv_search_time_business.getText().toString());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_time_business:
			typeSearchDate();
			break;
		default:
			break;
		}
	}

	/**
	 * 上拉下拉刷新
	 * 
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The finish signal is queued straight after the request is issued, so the refresh
			// indicator closes without waiting for the reply, which arrives later through the
			// activity handler.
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
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				};
			};
			// Advances before requesting, so the first load-more after page 1 asks for page 2 and
			// appends it via message 2.
			page++;
			// 加载更多
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 根据值A查找数组中另一个属性，如：根据日期，查找MONTH_CODE
	 * 
	 * @param list
	 *            数组
	 * @param name
	 *            已知属性名
	 * @param val
	 *            已知属性值
	 * @param resultName
	 *            需要查询的属性
	 * @return
	 */
	private String getSamePropertyVal(List<Map<String, Object>> list, String name,
			Object val, String resultName) {
		// Linear scan that returns, as a string, the resultName value of the first entry whose
		// name value equals val, or an empty string if none match. For example, with entries
		// {date_msg_str: A, date_code: X} and {date_msg_str: B, date_code: Y} and val B, the
		// result is Y. Each scanned entry must hold a non-null value under name, and the matched
		// entry one under resultName, since both are dereferenced.
		Map<String, Object> tempMap = null;
		for (int i = 0; i < list.size(); i++) {
			tempMap = list.get(i);
			if (tempMap.get(name).equals(val)) {
				return tempMap.get(resultName).toString();
			}
		}
		return "";
	}

}
