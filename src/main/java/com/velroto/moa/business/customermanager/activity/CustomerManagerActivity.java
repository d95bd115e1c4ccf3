/*
 * Lists customers page by page, with pull-to-refresh, load-more and a three-way filter, and opens
 * a customer's details on tap. Every fetch goes through getHttp, which reads the current page and
 * filter label and tags the response as either a refresh or an append. The response reaches
 * setList through a Handler, which rebuilds or extends Data and adds a footer row when a load-more
 * brings nothing. onResume reloads the first page each time, so coming back from another screen
 * refreshes the list.
 */
package com.velroto.moa.business.customermanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.adapter.CustomerManagerAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户维护
 * 
 */
public class CustomerManagerActivity extends BaseActivity implements View.OnClickListener {

	@BindView(id = R.id.refresh_view)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.listview_customer_manager)
	private PullableListView listview_customer_manager; // 查询结果的列表
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null; // 按钮布局
	@BindView(id = R.id.tv_search_type)
	private TextView tv_search_type = null; // 查询按钮
	@BindView(id = R.id.ll_search_waitapp)
	private LinearLayout ll_search_waitapp = null; // 按钮布局
	private List<String> screenList;
	/**
	 * Holds only the latest response page; setList merges it into Data, which backs the adapter.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * The empty flag is set from each response's own request and read by setList when that
	 * response arrives. True replaces Data; false appends.
	 */
	private Boolean empty = true;
	/**
	 * Counts the footer in the list view; it stays at 0 or 1, so the footer is added at most once
	 * and removed only when present.
	 */
	private int mFooterViewInfos = 0;
	private View footView;
	/**
	 * The 1-based page number sent with each request; refresh, a filter change and onResume reset
	 * it to 1, and load-more increases it.
	 */
	private int page = 1;
	private CustomerManagerAdapter adapter = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 200 is the tag getHttp's callback puts on a response; msg.obj is cast to the row
			// list, and arg1 of 1 means refresh.
			if (msg.what == 200) {
				List = (List<Map<String, Object>>) msg.obj;
				empty = msg.arg1 == 1;
				setList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("客户维护");
		TextView head_image = (TextView) findViewById(R.id.head_image);
		head_image.setText("新增");
		initSearchList();
		init();
		tv_search_type.setOnClickListener(this);
		ll_search_waitapp.setOnClickListener(this);
		head_image.setOnClickListener(this);
		listview_customer_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows past Data open nothing, such as a footer at position Data.size().
				if (position < Data.size()) {
					Map<String, Object> map = Data.get(position);
					Intent intent = new Intent(CustomerManagerActivity.this, CustomerInformationActivity.class);
					intent.putExtra("costomer_id", CommonUtils.getO(map, "costomer_id"));
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	private void init() {
		MyListener listenerl = new MyListener();
		refresh_view.setOnRefreshListener(listenerl);
		LayoutInflater inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.body_zanwu, null);

	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The finish message goes on this thread's queue, so the spinner stops right after
			// this call returns instead of waiting for the response.
			final Handler	handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					};
				}
			};
			CustomerManagerActivity.this.page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler	handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					};
				}
			};
			// The page is advanced before fetching because getHttp reads it.
			CustomerManagerActivity.this.page++;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}

	private void getHttp(final boolean empty) {
		this.empty = empty;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("size", 10);
		// The filter label picks the drop parameter: "已受让" sends 1, "存量受让人" sends 2, and "全部"
		// sends none.
		if("已受让".equals(tv_search_type.getText().toString())){
			map.put("drop", "1");
		}else if("存量受让人".equals(tv_search_type.getText().toString())){
			map.put("drop", "2");
		}
		HttpUtil.asyncGetMsg("crm/getCustomerList.do", CustomerManagerActivity.this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				// arg1 carries this request's parameter rather than the field, which a newer
				// request may already have changed.
				msg.arg1 = empty ? 1 : 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	private void initSearchList() {
		screenList = new ArrayList<String>();
		screenList.add("全部");
		screenList.add("已受让");
		screenList.add("存量受让人");
	}

	private void setList() {
		// 如果是空的，清除list，用于刷新时用
		if (empty) {
			Data.clear();
		}
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}
		// On refresh, or when no adapter exists yet, the adapter is created or refilled and any
		// footer is removed. On append with rows, Data is extended; on append with none, the
		// footer is added once. For example, if page 3 returns an empty list the footer appears,
		// and the next refresh removes it.
		if (empty || adapter == null) {
			if (adapter == null) {
				adapter = new CustomerManagerAdapter(CustomerManagerActivity.this, Data);
				listview_customer_manager.setAdapter(adapter);
			} else {
				if (mFooterViewInfos > 0) { // 如果加载了footview则去掉
					listview_customer_manager.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		} else {
			// 如果这次加载的是空数组，添加footview
			if (List != null && List.size() > 0) {
				adapter.setData(Data);
			} else {
				if (mFooterViewInfos <= 0) {
					listview_customer_manager.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setData(Data);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_image:
			intent.setClass(this, NewAndEditCustomerActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_search_type:
			setPopupWindow(screenList, ll_search_layout, tv_search_type, new PopUpWindowCallBack() {

				@Override
				public void select(int position) {
					// The label is set before getHttp because getHttp reads it to choose the
					// filter.
					tv_search_type.setText(screenList.get(position));
					page = 1;
					getHttp(true);
				}
			}, tv_search_type.getText().toString());
			break;
		case R.id.ll_search_waitapp:
			intent.setClass(this, CustomerManagerSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 each time the screen comes to the foreground, including the first
		// time it is shown after onCreate.
		page = 1;
		getHttp(true);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_customer_manager;
	}
}
