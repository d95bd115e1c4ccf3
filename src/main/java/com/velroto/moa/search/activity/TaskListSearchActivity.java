/*
 * Searches the task list with the box text and shows the reply's rows in a pull-to-refresh list,
 * opening a chat content screen for a tapped row. The search button and the keyboard search action
 * set isRefresh, reset pager to 1 and call initListView(true). Pull-down and load-more repeat that
 * with true or false once isRefresh is set, and otherwise only show the message view. Each
 * request's product_listener carries its empty flag and a sequence number, and handler uses them
 * in message 1001 to drop stale replies before setList merges the rows into data. Errors and an
 * empty box post 1002, which shows the message view.
 */
package com.velroto.moa.search.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.activity.ChatContentActivity;
import com.velroto.moa.ioa.task.adapter.TaskListAdapter;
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

/**
 * 任务列表搜索
 */
public class TaskListSearchActivity extends BaseActivity implements View.OnClickListener{

	/** 调用系统键盘 */
	private InputMethodManager imm;
	
	private PullableListView listView;
	private TextView messageView;
	private TaskListAdapter adapter;
	/**
	 * Null until the first initListView call. It is set there and again from each accepted reply
	 * before setList reads it.
	 */
	private Boolean empty;
	/**
	 * Raised by each replacing request. Replies that carry an older value are dropped in handler.
	 */
	private int requestSeq = 0;
	private int task_id;

	/** 搜索框布局 */
	@BindView(id=R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;
	/** 返回键 */
	@BindView(id=R.id.head_back)
	private ImageView head_back = null;
	/** 输入框 */
	@BindView(id=R.id.head_input)
	private EditText et_search_primary_word = null;
	/** 提交搜索 */
	@BindView(id=R.id.head_search)
	private TextView head_search = null;
	/** 下拉刷新布局 */
	@BindView(id=R.id.lv_approval_list)
	private PullToRefreshLayout layout;
		
	private int pager=1;
	private int pagerSize = 10;

	/**
	 * data holds every shown row and is what the adapter and the click listener index. list holds
	 * only the rows of the last accepted reply.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private int allNum = 0;
	/**
	 * -1 means no row has been opened. A row click stores its position, so the next replacing
	 * reply recomputes pager instead of scrolling to the top.
	 */
	private int localNum = -1;
	private boolean isRefresh = false;
	private RefreshViewListener listener = new RefreshViewListener();
	private int wid = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				// Two quick searches send seq 1 and 2, so a late reply tagged 1 is ignored here
				// and cannot overwrite the newer rows.
				if(msg.arg2 != requestSeq) break;
				Map<String,Object> map = new HashMap<String,Object>();
				map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				//ret_code>>000（正确返回）
				if (CommonUtils.getO(map, "ret_code").equals("000")) {
					// The rows sit one level down, under ret_data inside ret_data.
					map = (Map<String, Object>) map.get("ret_data");
					list = CommonUtils.getList(map, "ret_data");
					// Restores the flag of the request this reply belongs to, because a later
					// initListView call may already have changed this.empty.
					empty = msg.arg1 == 1;
					setList();
				} else {
					// A non-"000" reply shows the message view through message 1002, leaving the
					// rows as they were.
					handler.sendEmptyMessage(1002);
				}
				break;
			case 1002:
				messageView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		// The tab index comes from the starting intent, defaults to 0, and is sent as which_tab
		// with each request.
		wid = getIntent().getIntExtra("which_tab", 0);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// layout is looked up again here by a different id than its binding annotation, and the
		// refresh listener is attached to this looked-up view.
		layout = (PullToRefreshLayout)this.findViewById(R.id.ioa_activity_task_list_refresh_view);
		layout.setOnRefreshListener(listener);
		listView = (PullableListView)this.findViewById(R.id.ioa_activity_task_list_content_view);
		messageView = (TextView)this.findViewById(R.id.ioa_activity_task_list_message_text);
		et_search_primary_word.setHint("\u641c\u7d22\u4efb\u52a1\u6807\u9898/\u53d1\u5e03\u4eba/\u521b\u5efa\u4eba/\u53cd\u9988\u4eba");
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId== EditorInfo.IME_ACTION_SEARCH){
					isRefresh = true;
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					pager=1;
					initListView(true);
				}

				return false;
			}
		});
		
		head_search.setOnClickListener(this);
		head_back.setOnClickListener(this);
	}
	
	/**
	 * Requests one page for the box text. The reply carries the empty given to this call: true
	 * replaces the shown rows and false appends them. A reply sent before the latest replacing
	 * request is dropped. An empty box sends no request and only shows the message view, though
	 * empty is still stored.
	 */
	private void initListView(Boolean empty){
		this.empty = empty;
		String searchWorld = et_search_primary_word.getText()+"";
		Map<String, Object> jsonParamt = new HashMap<String, Object>();
		jsonParamt.put("type", "1"); 
		jsonParamt.put("search", searchWorld);
		jsonParamt.put("page",pager);
		jsonParamt.put("size", pagerSize);
		jsonParamt.put("task_id", task_id);
		jsonParamt.put("which_tab", wid);
		if (searchWorld.equals("")) {
			handler.sendEmptyMessage(1002);
		} else {
		// With requestSeq at 3, a load-more sends 3. A new search raises it to 4 and sends 4, so
		// the pending load-more reply no longer matches.
		HttpUtil.asyncGetMsg("ioa/taskListSearch.do", this, jsonParamt,
				new product_listener(empty, empty ? ++requestSeq : requestSeq));
		}
	}
	
	/**
	 * Holds the empty flag and sequence number of one request and forwards its reply to handler.
	 */
	class product_listener extends HttpCallbackImpl {
		private final Boolean empty;
		private final int seq;

		product_listener(Boolean empty, int seq) {
			this.empty = empty;
			this.seq = seq;
		}
		
		@Override
		public void onSuccess(Map<String, Object> map) {
			String msg = map.get("return_msg").toString();
			Message message = new Message();
			message.obj = msg;
			message.what = 1001 ;
			// Message arguments are ints, so the Boolean travels as 1 for replace and 0 for
			// append.
			message.arg1 = empty ? 1 : 0;
			message.arg2 = seq;
			handler.sendMessage(message);
		}

		@Override
		public void onError(Map<String, Object> map) {
			// A failed request only shows the message view, and the current rows stay.
			handler.sendEmptyMessage(1002);
		}
	}
	
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener{

		@SuppressLint("HandlerLeak")
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
     			public void handleMessage(Message msg) {
     				if (msg.what == 1) {
     					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
     				}
     			}
     		};
    		pager = 1;
    		if (isRefresh) {
    			initListView(true);
    		} else {
    			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    			TaskListSearchActivity.this.handler.sendEmptyMessage(1002);
    		}
     			
     		// The spinner is ended right away, before any reply arrives, unlike a reply-driven
     		// finish.
     		handler.sendEmptyMessage(1);
			
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
      			public void handleMessage(Message msg) {
      				if (msg.what == 1) {
      					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
      				}
      			}
      		};
      		// pager is raised even when no search has run, though then no request is sent.
      		pager = pager + 1;
      		if (isRefresh) {
      			initListView(false);
      		} else {
      			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
      			TaskListSearchActivity.this.handler.sendEmptyMessage(1002);
      		}
      			
      		handler.sendEmptyMessage(1);
			
		}
	}
	
	private void setList(){
		// This is checked before data is updated, so the message stays hidden if the new page has
		// rows or, on an append, the list already showed rows.
		if ((list!=null && list.size()>0) || (!empty && listView.getCount()!=0)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
		}
		
		// A replacing reply drops the old rows first, so data then holds only this reply's rows.
		if (empty) data.clear(); 
		if (list.size()>0) data.addAll(list);
		
		// The first accepted reply builds the adapter even when it is an append.
		if(empty || adapter == null){
			if (adapter == null) {
				adapter = new TaskListAdapter(TaskListSearchActivity.this, data,false);
				listView.setAdapter(adapter);
			} else adapter.setDataList(data,false);
			//刷新到某一个界面再返回，即可显示该界面顶部数据
			if (localNum != -1) {
				// Only this reply's rows are loaded again, so the pager follows them and not the
				// rows shown before the item was opened.
				pager = (data.size() + 9) / 10;
				// With 23 rows, pager becomes (23 + 9) / 10 = 3, the ceiling of 23 / 10. The click
				// markers then return to their idle values, so the next replacing reply scrolls to
				// the top.
				localNum = -1;
				allNum = 0;
				pagerSize = 10;
			}else {
				listView.setSelection(0);
			}
		} else {
			// On an append, true is passed only when the page brought no rows.
			if (list!=null && list.size()>0) adapter.setDataList(data,false);
			else adapter.setDataList(data, true);
		}
		
		// The listener is set again after every reply. It reads data, which stays the same list
		// object throughout.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(TaskListSearchActivity.this, ChatContentActivity.class);
				intent.putExtra("task_id", data.get(position).get("task_id").toString());
				// task_id is sent with every request and, when nonzero, also marks the opened row
				// as a child list.
				if (task_id != 0) intent.putExtra("is_child_list", "1");
				// Row count and position mark the return from the opened item for setList.
				allNum = listView.getCount();
				localNum = position;
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		case R.id.head_search:
			// A button search marks that a search has run, so pull-down and load-more send
			// requests from then on.
			isRefresh = true;
			CommonUtils.hideSoftKeyboard(this,this.getWindow().getDecorView()); // 收起输入键盘
			pager=1;
			initListView(true);
			break;
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_task_list_search;
	}
	
}
