/*
 * Searches questionnaire history within a date range handed in by the caller, filtered by the text
 * typed in the header box. A tap on the search button resets to page 1 and sends the request; the
 * reply is forwarded from the callback onto handler, which stores the page in list and calls
 * setMsg to rebuild the adapter. Pull-to-refresh repeats the same first-page query, while pull-up
 * only closes its indicator without fetching.
 */
package com.velroto.moa.ioa.satisfaction.activity;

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
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionListFirstLevelAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	满意度调查——搜索
 */
@SuppressLint("NewApi")
public class QuestionHistorySearchActivity extends BaseActivity {

	@BindView(id=R.id.head_search)
	private TextView tv_search;
	@BindView(id=R.id.head_input)
	private EditText ed_input;
	@BindView(id=R.id.tv_search_no_data)
	private TextView tv_search_no_data;
	@BindView(id= R.id.pblv_search)
	private PullableListView pblv_search;
	@BindView(id= R.id.prl_search)
	private PullToRefreshLayout prl_search;

	/**
	 * Created inside the pull listener; each one only finishes its own gesture's indicator.
	 */
	Handler refresHandler = null;
	Handler loadHandler = null;
	/**
	 * Page sent with each request; every path in this class sets it back to 1 and nothing
	 * increments it.
	 */
	private int pager = 1;
	private String input = "";
	private String start_date = "";
	private String end_date = "";

	/**
	 * list holds the last page received; data is the accumulated set bound to the adapter.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	private SatisfactionListFirstLevelAdapter adapter = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; the page is taken as a list of row maps and merged according
			// to the empty flag set before the request.
			if(msg.what == 0){
				list = (List<Map<String, Object>>) msg.obj;
				setMsg(empty);
			}
		};
	};
	/**
	 * True means the next reply replaces data instead of appending; both the search button and
	 * refresh set it.
	 */
	private boolean empty;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_questionnaire_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inItView();

	}

	private void inItView() {
		ed_input.setHint("请输入受让人姓名/电话尾号");
		// Dates come from the history list screen and are sent unchanged with every search; a
		// missing extra leaves the field null.
		start_date = getIntent().getStringExtra("start_date");
		end_date = getIntent().getStringExtra("end_date");
		prl_search.setOnRefreshListener(new MyBigListener());

		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input = ed_input.getText().toString().trim();
				// Because the text is trimmed first, blank or whitespace-only input stops here
				// with a toast and no request is sent.
				if(TextUtils.isEmpty(input)){
					Toast.makeText(QuestionHistorySearchActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
					return;
				}
				CommonUtils.hideSoftKeyboard(QuestionHistorySearchActivity.this,
						QuestionHistorySearchActivity.this.getWindow().getDecorView());
				pager = 1;
				empty = true;
				getMsg();
			}
		});

	}

	/**
	 * Builds the query from the current page, a fixed page size of 100, the date range and the
	 * search text, then forwards the server reply to handler so list and view updates run on the
	 * main thread.
	 */
	private void getMsg() {
		Map<String, Object> m1 = new HashMap<String, Object> ();
		m1.put("page", pager);
		m1.put("page_size", 100);
		m1.put("start_date",start_date);
		m1.put("end_date", end_date);
		m1.put("searchInfo", input);
		HttpUtil.asyncGetMsg(
				"/wfc/inve/getCustomerQuestionnaireHistoryListMoa.do",
				QuestionHistorySearchActivity.this, m1,
				new HttpMsgCallbackImpl() {
					public void onSuccess(android.os.Message msg) {
						handler.sendMessage(msg);
					};
				},0);
	}
	/**
	 * Clears data first when empty is true, appends the new page, then either binds a fresh
	 * adapter over all of data or shows the no-results text.
	 */
	private void setMsg(Boolean empty) {
		if(empty){
			data.clear();
		}
		if(list.size() > 0){
			data.addAll(list);
		}
		if(data !=null && data.size() !=0){
			tv_search_no_data.setVisibility(View.GONE);
			adapter = new SatisfactionListFirstLevelAdapter(QuestionHistorySearchActivity.this,data);
			pblv_search.setAdapter(adapter);
		}else{
			tv_search_no_data.setVisibility(View.VISIBLE);
			tv_search_no_data.setText("无查询结果");
		}

	}

	/**
	 * 刷新，加载监听
	 */
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            refresHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// The refresh indicator is finished right after the request is queued; the list itself
			// changes later, when handler receives the reply.
			pager = 1;
			empty = true;
			getMsg();
			refresHandler.sendEmptyMessage(1);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            loadHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Pull-up sends no request; it only signals completion so the indicator closes.
			loadHandler.sendEmptyMessage(1);
		}

	}
}
