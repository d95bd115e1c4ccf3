/*
 * Lets the user search staff by typing a query, loads matching rows 10 per page from
 * "ioa/findPersonnelList.do", and shows them in a pull-to-refresh list through
 * StaffManagementAdapter. Submitting from the search button or the keyboard's done/search action
 * resets to page 1 and starts a new result set; pulling down reloads page 1, and pulling up
 * requests the next page with the stored query. Each HTTP success is forwarded to the activity's
 * handler as message 200, with arg1 marking a new set or an appended page, and responses tagged
 * with an older queryId are dropped. setList merges pages into Data and manages the "no more"
 * footer.
 */
package com.velroto.moa.ioa.mwf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mwf.adapter.StaffManagementAdapter;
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

public class StaffManagementSearchActivity extends BaseActivity {
	
	@BindView(id = R.id.iass_pullList)
	private PullableListView pullList;
	@BindView(id = R.id.iass_refresh_view)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.iass_tv_tip_info)
	private TextView tv_tip_info;
	@BindView(id = R.id.head_input)
	private EditText head_input;
	@BindView(id = R.id.head_search)
	private TextView head_search;
	
	private View footView;
	/**
	 * 1-based page number sent to the server; set back to 1 by each search and refresh, and raised
	 * by one on each load-more.
	 */
	private int page = 1;
	/** Text of the last submitted search, reused for refresh and load-more. */
	private String query = "";
	/** Identifies the current result set; responses of earlier result sets are ignored. */
	private volatile int queryId = 0;
	
	
	/**
	 * List holds only the rows of the response being handled; Data accumulates rows across pages
	 * and is the list handed to the adapter.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String,Object>>();
	/**
	 * Mode of the response being handled (from msg.arg1): true starts a new result set and clears
	 * Data, false appends the response as a further page.
	 */
	private Boolean empty = true;
	private StaffManagementAdapter adapter = null;
	
	/**
	 * Footer count, kept at 0 or 1 so footView is added at most once and removed only when it is
	 * attached.
	 */
	private int mFooterViewInfos = 0;
	
	/**
	 * Runs on the thread that created the activity, so the views and lists below are touched there
	 * rather than in the HTTP callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				// The mode is read back from the message because the empty field may already have
				// been overwritten by a later getHttp call before this response arrived.
				empty = msg.arg1 == 1;
				List = (List<Map<String, Object>>) msg.obj;
				if (empty) {
					// An empty new result set shows the tip and hides the list without calling
					// setList, so Data keeps its old rows and is only hidden.
					if (List == null ||List.size() == 0) {
						tv_tip_info.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					} else {
						tv_tip_info.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
						setList();
					}
				} else {
					setList();
				}
			}
		};
	};
	
    
	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_staffmanagemtent_search;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		
		//init输入框
		head_input.setHint("搜索姓名或短工号");
		MyListener listener = new MyListener();
	    refresh_view.setOnRefreshListener(listener);
	    // Inflated once and reused, so removeFooterView can find the same instance that
	    // addFooterView attached.
	    footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
	    
	    //搜索
	    head_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEmpty();
			}
		});
	    //输入框回车键搜索
	    head_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					isEmpty();
				}
				// Returning false leaves the event unconsumed, so the default editor action
				// handling still runs after the search starts.
				return false;
			}
		});
	    
	}

	@Override
	protected void onDestroy() {
		CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		super.onDestroy();
	}
	
	//判断搜索框是否为空
	private void isEmpty() {
		//隐藏键盘
		CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		String head_text = head_input.getText() + "";
		head_text = head_text.trim();
		if (!TextUtils.isEmpty(head_text)) {
			// Only the emptiness check trims; the query is stored as typed, so input with
			// surrounding spaces is sent with those spaces.
			query = head_input.getText() + "";
			page = 1;
			getHttp(true);
		} else {
			Toast.makeText(StaffManagementSearchActivity.this, "请输入查询条件！", Toast.LENGTH_SHORT).show();
		}
	}

	// 获取数据，执行查询
	private void getHttp(final boolean empty) {
		this.empty = empty;
		if (empty) {
			queryId++;
		}
		final int id = queryId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("size", 10);
		map.put("codeOrName", query);
		HttpUtil.asyncGetMsg("ioa/findPersonnelList.do", this, map, new HttpMsgCallbackImpl() {

			@Override
			public void onSuccess(Message msg) {
				// Stale response: a newer search or refresh has started since this request was
				// sent.
				if (id != queryId) {
					return;
				}
				msg.what = 200;
				msg.arg1 = empty ? 1 : 0;
				handler.sendMessage(msg);
			}

		}, 0);

	}
	
	/** 设置列表内容 */
	private void setList() {
		if (empty) {
			Data.clear();
		}
		//如果数据不为空，添加到data
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}
		if (empty) {
			// The adapter is created only once and is later refreshed through setData with the
			// same Data list.
			if (adapter == null) {
				//第一页：初始化adapter
				adapter = new StaffManagementAdapter(StaffManagementSearchActivity.this, Data);
				pullList.setAdapter(adapter);
			} else {
				//重新查询时移除暂无
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		} else {
			//非第一页：没有更多数据时显示暂无
			if (List != null && List.size() > 0) {
				adapter.setData(Data);
			} else {
				if (mFooterViewInfos <= 0) {
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setData(Data);
			}
		}

	}
    
    /**
     * 拉动刷新
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// The finish message is sent right after the request is started, so the pull indicator
			// closes on the next loop pass without waiting for the response or its outcome.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// The page is raised before the request and stays raised even when that page comes
			// back empty.
			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}

	}
    
}
