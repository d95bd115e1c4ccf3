/*
 * Searches people by keyword in pages of 10, shows the accumulated results in a pull-to-refresh
 * list, and lets the user tap results into a horizontal strip of selected people. A search button
 * or the keyboard action resets to page 1 and calls getHttp. The server reply goes through
 * ChoiceReleasePersonCallBack and the handler into updateSearchUI, which either replaces or
 * extends the list. Load-more raises the page number only while the previous page returned rows.
 * The confirm button returns the selected list in an extra named "search_selectedList" with result
 * code 200.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.Controller.FeedbackController;
import com.velroto.moa.ioa.task.adapter.ChoiceCommonPersonAdapter;
import com.velroto.moa.ioa.task.adapter.SelectedListAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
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

public class SearchFeedbackActivity  extends BaseActivity{
	@BindView(id = R.id.IV_SearchButton)
	private ImageView IV_SearchButton;//发起搜索按钮

	@BindView(id = R.id.ET_Search)
	private EditText ET_Search;//输入搜索内容

	@BindView(id = R.id.feedback_search_refreshlayout)
	PullToRefreshLayout release_refresh_view;//下拉刷新控件

	@BindView(id = R.id.feedback_search_refreshListview)
	PullableListView release_PullableListView;//搜索结果列表


	/**
	 * Sent as "type" on every search request; nothing in this class changes it.
	 */
	private int TYPE = 0;//选人接口参数：
	/**
	 * 1-based page of the current search; 1 means a fresh search whose results replace the list.
	 */
	private int page = 1;
	/**
	 * List footer whose text is shown once a later page comes back empty, marking the end of the
	 * results.
	 */
	private View foodView;
	private TextView state_tv;

	private List<Map<String, Object>> searchList = new ArrayList<Map<String, Object>>();//当前页搜索结果
	private List<Map<String, Object>> searchData = new ArrayList<Map<String, Object>>();//已加载的全部搜索结果

	private ChoiceCommonPersonAdapter SearchAdapter;

	@BindView(id = R.id.feedback_no_search_result)
	private TextView no_search_result;


	private InputMethodManager imm;

	@BindView(id = R.id.s_determine)
	private TextView determine;
	
	@BindView(id = R.id.s_recycler_view)
	RecyclerView recyclerView;
	
	@BindView(id = R.id.S_feedback_person)
	private RelativeLayout Selected_feedback_person;
	
	private SelectedListAdapter SelectedAdapter;//已选人列表	
	/**
	 * Shared with SelectedListAdapter and FeedbackController, and serialized as-is when the user
	 * confirms.
	 */
	private List<Map<String, Object>> SelectedList = new ArrayList<Map<String, Object>>();//已选人列表

	@Override
	protected int getContentViewId() {
		return R.layout.moa_activity_feedback_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Handler
	 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// This handler is also passed to FeedbackController.ChangeSelecedList on each item
			// tap.
			switch (msg.what) {
			case 200:// 搜索结果返回
				Log.i("选择发布人：", msg.obj.toString());
				Map<String, Object> returnJson = new HashMap<>();
				returnJson = CommonUtils.handleMsg((String) msg.obj,
						Map.class);
				String ret_code = returnJson.get("ret_code").toString();
				if (ret_code.equals("000")) {
					Map<String, Object> retData = new HashMap<>();
					retData = (Map<String, Object>) returnJson.get("ret_data");
					// Holds only the rows of the page just returned; updateSearchUI decides
					// whether they replace or extend searchData.
					searchList = (List<Map<String, Object>>) retData
							.get("search");
					updateSearchUI();
				} else {
					String ret_msg = (String) returnJson.get("ret_msg");
					showToast_Bottom(ret_msg);
				}
				break;
				
			case 800://selectedList已选人初始化
				// Builds the selected-people strip from SelectedList, replacing the layout manager
				// set in initView.
				createRecycler();
				break;
			default:
				break;
			}
		};
	};

	//selectedList
	private void createRecycler() {
		StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(
				1, StaggeredGridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		SelectedAdapter = new SelectedListAdapter(this, SelectedList,determine);
		recyclerView.setAdapter(SelectedAdapter);
		// The button shows the selection count on a second line, e.g. three people give "确定\n（3）".
		determine.setText("确定\n（"+SelectedList.size()+"）");
	} 
	



	/**
	 * 初始化控件
	 */
	@SuppressWarnings("static-access")
	private void initView() {
		setTitle("搜索");
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);  

		imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		foodView = LayoutInflater.from(this).inflate(
				R.layout.refresh_head_null, null);
		state_tv = (TextView) foodView.findViewById(R.id.null_state_tv);
		release_PullableListView.addFooterView(foodView);
		// 刷新监听
		RefreshViewListener RefreshViewListener = new RefreshViewListener();
		release_refresh_view.setOnRefreshListener(RefreshViewListener);
		// 适配器
		SearchAdapter = new ChoiceCommonPersonAdapter(this, searchList, false);
		release_PullableListView.setAdapter(SearchAdapter);
		// 列表点击监听器
		release_PullableListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer sits just past the adapter's rows and is not a person.
						if (position >= SearchAdapter.getCount()) {
							return;
						}
						Selected_feedback_person.setVisibility(View.VISIBLE);
						// The position indexes whichever list the adapter currently shows: the
						// single page on page 1, the accumulated list after that.
						if (page == 1) {
							FeedbackController.ChangeSelecedList(SelectedList, searchList, position, SelectedAdapter, determine, recyclerView, handler);
						} else {
							FeedbackController.ChangeSelecedList(SelectedList, searchData, position, SelectedAdapter, determine, recyclerView, handler);
						}
					}
				});

		// 确定按钮
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SerializableList ser = new SerializableList();
				ser.setList(SelectedList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("search_selectedList", ser);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The caller receives result code 200, with the selection wrapped in
				// SerializableList under "search_selectedList".
				setResult(200, intent);
				finish();
			}
		});

		// 发起搜索按钮
		IV_SearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is reset only when there is text; empty text is left to getHttp, which
				// shows a toast and sends nothing.
				if (!TextUtils.isEmpty(ET_Search.getText())) page = 1;
				release_refresh_view.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(SearchFeedbackActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				getHttp(true);
			}
		});
		// 搜索框键盘搜索监听器
		ET_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					if (!TextUtils.isEmpty(ET_Search.getText())) page = 1;
					release_refresh_view.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(SearchFeedbackActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					getHttp(true);
				}
				// Returning false lets the keyboard action continue with its default handling
				// after the search starts.
				return false;
			}
		});
	}

	/**
	 * 发起搜索请求，搜索内容为空时提示
	 */
	private void getHttp(boolean isSearch) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", TYPE);
		// A request goes out only for non-empty text, with the current page and a fixed size of
		// 10.
		if (!TextUtils.isEmpty(ET_Search.getText()) && ET_Search.getText() != null && !ET_Search.getText().toString().equals("")) {
			map.put("page", page);
			map.put("size", 10);
			map.put("search", ET_Search.getText());

			HttpUtil.asyncGetMsg("ioa/getTaskUserList.do", this, map,
					new ChoiceReleasePersonCallBack());
		} else {
			showToast_Bottom("搜索内容不能为空");
		}
	}

	/**
	 * 搜索选择发布人
	 */
	class ChoiceReleasePersonCallBack extends HttpCallbackImpl {
		@Override
		public void onSuccess(Map<String, Object> result) {
			Message msg = new Message();
			// Only the return_msg text is forwarded; it is parsed on the main thread in the
			// handler's case 200.
			msg.obj = result.get("return_msg");
			msg.what = 200;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 刷新搜索结果列表
	 */
	private void updateSearchUI() {
		// Page 1 discards earlier results; later pages append, e.g. 10 rows then 4 rows leave 14
		// in searchData.
		if (page == 1) {
			searchData.clear();
		}
		//累加本页结果
		if (searchList != null && searchList.size() > 0)
			searchData.addAll(searchList);

		// On page 1 the end-of-list footer is hidden and the empty-result notice shows only when
		// no rows came back.
		if (page == 1) {
			state_tv.setVisibility(View.INVISIBLE);
			if (searchList != null && searchList.size() > 0) {
				no_search_result.setVisibility(View.GONE);
			} else {
				no_search_result.setVisibility(View.VISIBLE);
			}
			if (SearchAdapter == null) {
				SearchAdapter = new ChoiceCommonPersonAdapter(this, searchList, false);
				release_PullableListView.setAdapter(SearchAdapter);
			} else {
				SearchAdapter.setDataList(searchList, false);
			}
		} else {
			// On later pages the adapter shows the whole accumulated list, and an empty page turns
			// on the footer, e.g. page 3 with 0 rows keeps 14 rows and shows it.
			if (searchList != null && searchList.size() > 0) {
				SearchAdapter.setDataList(searchData, false);
				state_tv.setVisibility(View.INVISIBLE);
			} else {
				SearchAdapter.setDataList(searchData, false);
				state_tv.setVisibility(View.VISIBLE);
			}
		}
	}

	// 刷新监听器
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// A pull-down does not search again; it only ends the refresh animation on the next
			// message-loop pass.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// The next page is requested only when the last page had rows, so after an empty page
			// further pulls send nothing.
			if (searchList != null && searchList.size() > 0) {
				page += 1;
				getHttp(true);
			}
			// The load-more spinner is ended at once rather than when the response arrives.
			handler.sendEmptyMessage(1);
		}
	}
}
