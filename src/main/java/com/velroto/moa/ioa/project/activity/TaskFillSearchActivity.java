/*
 * Runs a paged search over records within a date range handed over by the launching screen,
 * sending the typed query with the intent's endpoint and both dates. Tapping the search label or
 * pulling down restarts at page 1 with the empty flag set, and pulling up moves to the next page
 * with the flag cleared. The network callback forwards the raw reply to the main-thread handler.
 * The handler parses it and passes the page to setMsg, which replaces or extends the accumulated
 * rows shown through a single adapter.
 */
package com.velroto.moa.ioa.project.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.TaskFillListAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class TaskFillSearchActivity extends BaseActivity {
	@BindView(id = R.id.head_input)
	private EditText ed_input;

	@BindView(id = R.id.pblv_search)
	private PullableListView pblv_search;

	@BindView(id = R.id.head_search)
	private TextView tv_search;
	
	@BindView(id = R.id.tv_search_no_data )
	private TextView tv_search_no_data;

	@BindView(id = R.id.prl_search)
	private PullToRefreshLayout prl_search;

	/**
	 * Both handlers are recreated on each gesture and only post the finish signal for that
	 * gesture's layout.
	 */
	Handler refresHandler = null;

	Handler loadHandler = null;
	
	/**
	 * One-based page number sent as "page": reset to 1 by a new search or a refresh, and
	 * incremented by load-more.
	 */
	private int pager = 1;
	
	private String input = "";
	
	private String start_date = "";
	
	private String end_date = "";
	
	private String http = "";

	/**
	 * Holds only the latest page from the server, while data holds the accumulated rows the
	 * adapter displays.
	 */
	private List<Map<String ,Object>> list = new ArrayList<Map<String,Object>>();
	
	private List<Map<String ,Object>> data = new ArrayList<Map<String,Object>>();
	
	/**
	 * True means the next reply replaces data instead of being appended to it.
	 */
	private boolean empty;
	
	private TaskFillListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inItView();
	}

	private void inItView() {
		ed_input.setHint("请输入姓名、工号或部门名称");
		// The endpoint and both dates are read once here, and every later request reuses them.
		http = getIntent().getStringExtra("http");
		start_date = getIntent().getStringExtra("start_date");
		end_date = getIntent().getStringExtra("end_date");
		prl_search.setOnRefreshListener(new MyBigListener());
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				input = ed_input.getText().toString().trim();
				// Blank or whitespace-only input never sends a request and only shows a toast.
				if(TextUtils.isEmpty(input)){
					Toast.makeText(TaskFillSearchActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
				}else{
					CommonUtils.hideSoftKeyboard(TaskFillSearchActivity.this,
							getWindow().getDecorView());
					pager = 1;
					empty = true;
					getMsg();
				}
			}
		});
	}

	private void getMsg() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pager);
		map.put("page_size", 10);
		map.put("start_date", start_date);
		map.put("end_date", end_date);
		map.put("query", input);
		// The flag is captured at send time because a later gesture can change empty before this
		// reply arrives, and each reply must be merged according to the request that produced it.
		final boolean requestEmpty = empty;
		HttpUtil.asyncGetMsg(http, this, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String results = (String) map.get("return_msg");
				// The callback posts to handler rather than touching views, so parsing and UI
				// updates run on the thread that created handler.
				Message msg = new Message();
				msg.obj = results;
				msg.what = 0;
				msg.arg1 = requestEmpty ? 1 : 0;
				handler.sendMessage(msg);
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				Map<String, Object> object = new HashMap<String, Object>();
				object = CommonUtils.handleMsg(msg.obj.toString(),Map.class);
				// Only ret_code "000" updates the list; any other code shows ret_msg and leaves
				// data and the adapter unchanged.
				if (CommonUtils.getO(object, "ret_code").equals("000")) {
					list = CommonUtils.getList(object, "ret_data");
					setMsg(msg.arg1 == 1);
				} else {
					showToast_Bottom(CommonUtils.getO(object, "ret_msg"));
				}
			}
		}
	};

	/**
	 * The parameter shadows the field. For example, a load-more page of 10 rows on top of 10 shown
	 * rows leaves 20 in data, while a new search clears data first. The no-data label is shown
	 * whenever the accumulated rows end up empty.
	 */
	private void setMsg(Boolean empty) {
		if(empty){
			data.clear();
		}
		if(list.size()>0){
			data.addAll(list);
		}
		if(null == data ||data.size() == 0){
			tv_search_no_data.setVisibility(View.VISIBLE);
		}else{
			tv_search_no_data.setVisibility(View.GONE);
		}
		// The adapter is created and bound on the first successful reply; later replies pass the
		// same data list and the dates through setData.
		if (empty || adapter == null) {
			if (adapter == null) {
				adapter = new TaskFillListAdapter(TaskFillSearchActivity.this,start_date,end_date,
						data);
				pblv_search.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setData(data,start_date,end_date);
				
			}
		}else{
			if (list.size() <= 0 && list == null) {
				adapter.setData(data,start_date,end_date);
			} else {
				adapter.setData(data,start_date,end_date);
			}
		}
		
	}
	@Override
	protected int getContentViewId() {
		return R.layout.activity_mortgage_pack_search;
	}

	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			refresHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// The finish signal is posted right after the request is sent, so the refresh
			// indicator closes without waiting for the reply.
			pager = 1;
			empty = true;
			getMsg();
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			loadHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			pager += 1;
			empty = false;
			getMsg();
			loadHandler.sendEmptyMessage(1);
		}

	}
}
