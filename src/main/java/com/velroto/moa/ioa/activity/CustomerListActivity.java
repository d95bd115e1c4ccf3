/*
 * Shows a paged, searchable customer list loaded from crm/getCustomerList.do, with
 * pull-to-refresh, load-more, a search-type popup and keyword search. Every load goes through
 * initListView. It builds the query from the current search widgets and posts the parsed reply to
 * myhandler, tagged with a sequence number and the page it asked for. myhandler drops any reply
 * that is not the latest, replaces or appends to list and org_list, and calls updateContentView to
 * bind the adapter. Customers added or edited on other screens come back through onActivityResult,
 * which either reloads page 1 or patches one row's name in place.
 */
package com.velroto.moa.ioa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.adapter.CutomerListAdapter;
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

public class CustomerListActivity extends BaseActivity {
	@BindView(id = R.id.content_view)
	private PullableListView content_view;
	@BindView(id = R.id.list_layout_outer)
	private LinearLayout list_layout_outer;
	@BindView(id = R.id.refresh_view)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.message_text)
	private TextView message_text;
	/**
	 * Created on the first bind that has rows, then reused through setDataList.
	 */
	private CutomerListAdapter adapter;
	/**
	 * list holds the rows bound to the adapter and indexed by item position; org_list receives the
	 * same rows on every refresh and append.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> org_list;
	/**
	 * Request codes for the detail and add screens; REFRESH_PAGE_CODE is also the what value
	 * myhandler treats as a refresh reply (1).
	 */
	public static final int UPDATE_DATA_PAGE_CODE = 0;
	public static final int REFRESH_PAGE_CODE = 1;
	@BindView(id = R.id.ll_search_type_layout)
	private LinearLayout ll_search_type_layout = null;
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;
	@BindView(id = R.id.tv_search_type)
	private TextView tv_search_type = null;
	@BindView(id = R.id.et_search_primary_word)
	private TextView et_search_primary_word = null;
	@BindView(id = R.id.rl_search_button_layout)
	private RelativeLayout rl_search_button_layout = null;
	/**
	 * page is the last page whose reply has been applied; have_more gates load-more requests in
	 * initListView.
	 */
	private int page = 1;
	private int page_size = 10;
	private boolean have_more = true;
	private boolean is_page_search = false;

	/**
	 * Binds list to the adapter and uses the last reply to decide whether more pages may exist: a
	 * non-empty serverList keeps the footer on, while an empty one clears both have_more and the
	 * adapter flag, so the next initListView(false) returns without a request.
	 */
	private void updateContentView() {
		if (list.size() == 0) {
			message_text.setVisibility(View.VISIBLE);
		} else {
			message_text.setVisibility(View.GONE);
		}

		if (adapter == null) {
			adapter = new CutomerListAdapter(getApplicationContext(), list);
			content_view.setAdapter(adapter);
		} else {
			adapter.setDataList(list);
		}
		if (this.serverList != null && this.serverList.size() != 0 && !this.is_page_search) {
			adapter.setHave_more(true); // 本次返回了数据，可能还有更多
		} else {
			this.have_more = false;
			adapter.setHave_more(false); // 本次没有返回数据，没有更多
		}
		// The listener is set again on every bind and reads the list field at click time. The
		// position goes to the detail screen and comes back so onActivityResult can find the row.
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> map = list.get(position);
				Intent intent = new Intent(CustomerListActivity.this, CustomerDetailActivity.class);
				intent.putExtra("data_position", position);
				// Rows carry the id under the key costomer_id, and it must be an Integer or the
				// cast throws.
				intent.putExtra("customer_id", (Integer) map.get("costomer_id"));
				startActivityForResult(intent, UPDATE_DATA_PAGE_CODE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		refresh_view.setOnRefreshListener(null);
		refresh_view.setOnRefreshListener(new RefreshViewListener());
		// The first load reads the search widgets as they are at this point, so their initial text
		// decides the first filter.
		initListView(true);
		initSearchList();
		initSearchBtn();
		et_search_primary_word.setHint(R.string.ioa_cus_search_text);
		tv_search_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen label is written to tv_search_type before reloading, because
				// initListView reads the filter from that text.
				setPopupWindow(searchList, ll_search_layout, tv_search_type, new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						tv_search_type.setText(searchList.get(position));
						searchData();
					}
				}, tv_search_type.getText().toString());
			}
		});
	}

	private void initSearchBtn() {
		rl_search_button_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchData();
			}
		});
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches on the keyboard search action or a hardware enter; it returns true in
				// every case, so the event is always consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchData();
				}
				return true;
			}
		});
	}

	/**
	 * Restarts paging from page 1; called by the search button, the keyboard action, a type
	 * selection and a return from the add screen.
	 */
	private void searchData() {
		this.have_more = true;
		initListView(true);
	}

	private boolean checkKeyWord(String customer_name, String create_timestamp, String search_word) {
		return CommonUtils.isEmpty(search_word) || search_word.endsWith(customer_name)
				|| search_word.endsWith(create_timestamp);
	}

	private boolean checkSearchType(String sign_check, String search_type) {
		boolean flag = true;
		if (search_type.equals("全部")) {
			flag = true;
		} else if (search_type.equals("已签单")) {
			flag = !CommonUtils.isEmpty(sign_check);
		} else if (search_type.equals("最新创建")) {
			flag = CommonUtils.isEmpty(sign_check);
		}
		return flag;
	}

	private void initTitle() {
		this.setTitle("客户管理");
		TextView headMessage = (TextView) findViewById(R.id.head_image);
		headMessage.setText("新增");
		headMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerListActivity.this, CustomerEditActivity.class);
				startActivityForResult(intent, REFRESH_PAGE_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 增加有可能修改了客户名
		super.onActivityResult(requestCode, resultCode, data);
		// A reload happens only when the add screen returns an Intent; a result without data
		// leaves the list as it is.
		if (REFRESH_PAGE_CODE == requestCode) {
			if (data != null) {
				searchData();
			}
		} else if (requestCode == UPDATE_DATA_PAGE_CODE) {
			if (data != null) {
				// The row is found by position and then confirmed by id: with data_position 3 and
				// customer_id 42, row 3 is updated only if its costomer_id is also 42.
				int data_position = data.getIntExtra("data_position", -1);
				if (data_position != -1) {// 说明更改了数据，并且可以找到
					Map<String, Object> map = list.get(data_position);
					Integer customer_id = (Integer) data.getIntExtra("customer_id", -1);
					if (((Integer) map.get("costomer_id")).compareTo(customer_id) == 0) {// 找到并且比较id
						// The adapter is rebound only when the returned name differs from the
						// stored one.
						if (!map.get("customer_name").equals(data.getStringExtra("customer_name"))) {// 如果找到并且替换名字
							map.put("customer_name", data.getStringExtra("customer_name"));
							adapter.setDataList(list);
						}
					}
				}
			}
		}
	}

	/** 搜索类型选择列表 */
	private List<String> searchList;

	private void initSearchList() {
		// initListView maps only the label 已签单 to a filter (drop=1); any other label sends no drop
		// parameter.
		searchList = new ArrayList<String>();
		searchList.add("全部");
		searchList.add("已签单");
	}

	/**
	 * Rows of the most recently applied reply; set by myhandler and read by updateContentView.
	 */
	private List<Map<String, Object>> serverList;
	/**
	 * Raised once per request actually sent; myhandler ignores replies whose number is not the
	 * latest.
	 */
	private int request_seq = 0;

	/**
	 * true reloads page 1. false asks for the next page, and page is advanced once its response
	 * arrives.
	 */
	private void initListView(final boolean is_refresh) {
		// Cleared at the start of every call, including a load-more that returns early below;
		// myhandler fills it again.
		serverList = new ArrayList<Map<String, Object>>();
		Map<String, Object> param_map = new HashMap<String, Object>();

		if (tv_search_type.getText().toString().equals("已签单")) {
			param_map.put("drop", "1");
		}
		String search_word = et_search_primary_word.getText().toString();
		if (!CommonUtils.isEmpty(search_word)) {
			param_map.put("search", search_word);
		}
		is_page_search = false;
		final int next_page;
		if (is_refresh) {
			next_page = 1;
			param_map.put("page", next_page);
			param_map.put("size", this.page_size);
			this.have_more = true;
		} else {
			// With page 2 applied, load-more asks for page 3 with size 10. have_more is checked
			// after the parameters are built, so an exhausted list returns here with no request
			// and no new sequence number.
			next_page = this.page + 1;
			param_map.put("page", next_page);
			param_map.put("size", this.page_size);
			if (!this.have_more) {
				return;
			}
		}
		// The number is taken when the request is sent. If a refresh (seq 5) starts while a
		// load-more (seq 4) is in flight, the seq 4 page is dropped when it arrives.
		final int seq = ++request_seq;
		HttpUtil.asyncGetMsg("crm/getCustomerList.do", this, param_map, new HttpCallbackImpl() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> map) {
				String resultStr = (String) map.get("return_msg");
				Map<String, Object> obj = CommonUtils.handleMsg(resultStr, Map.class);
				// The response is handed to the handler, which stores it in serverList when it runs.
				Message msg = new Message();
				// what 1 makes myhandler replace the list and what 2 makes it append; arg2 carries
				// the requested page, so page changes only when that reply is applied.
				msg.obj = (List<Map<String, Object>>) obj.get("ret_data");
				msg.arg1 = seq;
				msg.arg2 = next_page;
				if (is_refresh) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				myhandler.sendMessage(msg);
			}
		});
	}

	private Handler myhandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A stale reply is discarded before any field or view is touched.
			if (msg.arg1 != request_seq) {
				return;
			}
			serverList = (List<Map<String, Object>>) msg.obj;
			page = msg.arg2;
			// list and org_list stay null until the first reply arrives.
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				org_list = new ArrayList<Map<String, Object>>();
			}
			switch (msg.what) {
			case REFRESH_PAGE_CODE:// 刷新操作
				// An empty refresh shows the empty message and hides the pull layout without
				// calling updateContentView, so the adapter keeps the rows it already has.
				if (serverList.size() == 0) {
					list = new ArrayList<Map<String, Object>>();
					org_list = new ArrayList<Map<String, Object>>();
					message_text.setVisibility(View.VISIBLE);
					refresh_view.setVisibility(View.GONE);
				} else {
					list = new ArrayList<Map<String, Object>>();
					org_list = new ArrayList<Map<String, Object>>();
					message_text.setVisibility(View.GONE);
					refresh_view.setVisibility(View.VISIBLE);
					list.addAll(serverList);
					org_list.addAll(serverList);
					updateContentView();
				}
				break;
			// Load-more reply: the new page is appended to the rows already shown.
			case 2:
				list.addAll(serverList);
				org_list.addAll(serverList);
				updateContentView();
				break;
			case 3:
				list = new ArrayList<Map<String, Object>>();
				list.addAll(serverList);
				updateContentView();
				break;
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_customer_list;
	}

	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The indicator is finished on the next turn of the main loop, right after the request
			// is sent, without waiting for the reply.
			Handler refresHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(0);
					}
				};
			};
			initListView(true);
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			Handler loadHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				};
			};
			// As with refresh, the footer is finished at once while the page request is still in
			// flight.
			initListView(false);
			loadHandler.sendEmptyMessage(1);
		}
	}

}
