/*
 * Runs a customer-name search screen and loads the results one page at a time. The search button
 * and the keyboard's search action both go through keyWorldSearch, and onResume runs the same
 * steps. Each reads the keyword, resets page to 1 and calls obtinMsg. obtinMsg posts the paging
 * fields and keyword to crm/getCustomerList.do. On success it forwards the response text to
 * handler with msg.what equal to the request flag: 0 replaces the list, 1 appends a page and 2
 * shows the tip and hides the list. Pull-to-refresh and load-more go through MyBigListener, which
 * passes a one-off Handler so the request can close the header or footer. A flag-1 append only
 * works after a flag-0 load has created list_info and adapter.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.activity.CustomerDetailActivity;
import com.velroto.moa.ioa.document.adapter.CutomerListAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户搜索
 */
public class CustomerListSearchActivity extends BaseActivity implements
		View.OnClickListener {
	/** 跳转：客户详情 */
	public static final int UPDATE_DATA_PAGE_CODE = 0;

	/** 搜索区域 */
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;
	/** 取消搜索 */
	@BindView(id = R.id.cancel_search)
	private Button cancel_search = null;
	/** 搜索框 */
	@BindView(id = R.id.et_search_primary_word)
	private EditText et_search_primary_word = null;
	/** 搜索按钮 */
	@BindView(id = R.id.rl_search_button_layout)
	private RelativeLayout rl_search_button_layout = null;

	/**
	 * Pull-to-refresh container around the list; case 2 hides it, and CommonUtils.setTip receives
	 * it after each successful load.
	 */
	@BindView(id = R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout pulllistview = null;

	@BindView(id = R.id.lv_my_document_list)
	private ListView lv_business_document_list = null;

	/**
	 * One-based page number sent with each request. Every search, resume and pull-refresh resets
	 * it to 1, and load-more raises it before requesting.
	 */
	private int page = 1;
	private int page_size = 10;
	/**
	 * Always sent as "0"; nothing in this class changes it.
	 */
	private String drop = "0";
	private CutomerListAdapter adapter = null;
	/**
	 * Rows from ret_data of the latest page-1 response. Case 1 appends later pages to it, and item
	 * clicks index into it by list position.
	 */
	private List<Map<String, Object>> list_info = null;

	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;

	/**
	 * Keyword as read at the last search or resume. Load-more reuses it rather than re-reading the
	 * box, so text typed since then has no effect until the next search.
	 */
	private String search = "";

	/** 是否已执行搜索（决定刷新时请求数据还是显示提示） */
	private boolean isRefresh = false;

	Gson gson = new Gson();

	// 创建handler集中处理界面的刷新
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			// Every result message first hides the soft keyboard. peekDecorView returns null when
			// the window has no decor yet, and in that case the step is skipped.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			switch (msg.what) {
			// 加载数据要求
			case 0:
				// msg.obj holds the return_msg string. Only a ret_code of "000" changes the
				// screen; any other code leaves the list as it was.
				Map<String, Object> map_first = CommonUtils.handleMsg("" + msg.obj,
						Map.class);
				if ("000".equals(map_first.get("ret_code"))) {
					// A first-page result replaces list_info and builds a new adapter, so rows
					// from an earlier search are dropped rather than merged.
					list_info = (List<Map<String, Object>>) map_first.get("ret_data");
					System.out.println(list_info);
					adapter = new CutomerListAdapter(CustomerListSearchActivity.this,
							list_info);
					lv_business_document_list.setAdapter(adapter);

					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}
				break;
			// 更新加载要求
			case 1:
				Map<String, Object> map_update = CommonUtils
						.handleMsg("" + msg.obj, Map.class);
				if ("000".equals(map_update.get("ret_code"))) {
					List<Map<String, Object>> list_update = (List<Map<String, Object>>) map_update
							.get("ret_data");
					System.out.println("list_update:"+list_update);
					// Appends to the list built by case 0 and refreshes the existing adapter.
					// Example: page 1 gives 10 rows, load-more sends page 2, and 10 more rows make
					// 20.
					list_info.addAll(list_update);
					adapter.notifyDataSetChanged();

					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}
				break;
			// Flag-2 replies are not parsed; the screen just shows the tip and hides the list.
			case 2:
				tv_tip_info.setVisibility(View.VISIBLE);
				pulllistview.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
        CommonUtils.hideSoftKeyboard(CustomerListSearchActivity.this,getWindow().getDecorView());
		// Returning to this screen, for example from CustomerDetailActivity, reloads page 1 for
		// the current text. isRefresh becomes true even when the box is empty.
		isRefresh = true;
		page = 1;

		search = "" + et_search_primary_word.getText();
		if ("".equals(search)) {
			obtinMsg(2);
		} else {
			obtinMsg(0);
		}

	}

	private void init() {
		cancel_search = (Button) findViewById(R.id.cancel_search);
		et_search_primary_word = (EditText) findViewById(R.id.et_search_primary_word);
		rl_search_button_layout = (RelativeLayout) findViewById(R.id.rl_search_button_layout);
		et_search_primary_word.setHint("搜索客户姓名");
		pulllistview.setOnRefreshListener(new MyBigListener());

		// 搜索文本框键盘搜索监听
		et_search_primary_word
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							View view = getWindow().peekDecorView();
							if (view != null) {
								InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputmanger.hideSoftInputFromWindow(
										view.getWindowToken(), 0);
							}
							keyWorldSearch();
						}
						// Returning false leaves the editor's own action handling in place.
						return false;
					}
				});
		rl_search_button_layout.setOnClickListener(this);
		cancel_search.setOnClickListener(this);

		lv_business_document_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes list_info directly. The row's "costomer_id" and the
						// position go to the detail screen with request code
						// UPDATE_DATA_PAGE_CODE.
						Map<String, Object> map = list_info.get(position);
						// 打开客户详情页
						Intent intent = new Intent(CustomerListSearchActivity.this,
								CustomerDetailActivity.class);
						intent.putExtra("data_position", position);
						intent.putExtra("customer_id",(Integer) map.get("costomer_id"));
						CustomerListSearchActivity.this.startActivityForResult(intent, UPDATE_DATA_PAGE_CODE);
					}
				});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_my_document_ssearch;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search_button_layout:
			keyWorldSearch();
			break;
		case R.id.cancel_search:
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			CustomerListSearchActivity.this.finish();
			break;
		}
	}

	/**
	 * Shared by the search button and the keyboard's search action.
	 */
	private void keyWorldSearch() {
		isRefresh = true;
		String str = "" + et_search_primary_word.getText();
		CommonUtils.hideSoftKeyboard(CustomerListSearchActivity.this,getWindow().getDecorView());

		search = str;
		page = 1;
		// An empty keyword still sends a request, but as flag 2, whose reply only shows the tip.
		if (str.equals("")) {
			obtinMsg(2);
		} else {
			obtinMsg(0);
		}
	}

	/**
	 * @param flag
	 *            0：首次加载, 1：更新, 2:无搜索结果加载
	 * @param _handler
	 *            下拉刷新Handler
	 */
	private void obtinMsg(final int flag, final Handler... _handler) {
		// Request body built from the current paging state and keyword. Callers must set page and
		// search before calling. Only the first optional handler is used.
		Map<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("drop", drop);
		map.put("search", search);
		System.out.println("map "+map);
		HttpUtil.asyncPostMsg("crm/getCustomerList.do?v=1.2.1", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String return_msg = "" + map.get("return_msg");
						Message msg = Message.obtain();
						// The flag passes straight through as msg.what. A flag other than 0–2
						// keeps Message.obtain's default of 0.
						if (flag == 0) {
							msg.what = 0;
						}
						if (flag == 1) {
							msg.what = 1;
						}
						if (flag == 2) {
							msg.what = 2;
						}
						// Tells the gesture's handler to close its header or footer. This is sent
						// before the result message is posted.
						if (_handler.length > 0) {
							_handler[0].sendEmptyMessage(1);
						}
						msg.obj = return_msg;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Map<String, Object> map) {
						super.onError(map);
						// A failed request closes the pull header too.
						if (_handler.length > 0) {
							_handler[0].sendEmptyMessage(1);
						}
					}
				});
	}

	/**
	 * 点击来监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hides the keyboard and finishes the screen. The method returns false for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			CustomerListSearchActivity.this.finish();
		}
		return false;
	}

	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Created per gesture and bound to that layout. Message 1 from obtinMsg's callback
			// ends the refresh animation.
			Handler refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};

			page = 1;

			// Re-runs page 1 of the keyword only after a search or resume has set isRefresh;
			// otherwise it goes down the tip-only flag-2 path.
			if (isRefresh) {
                obtinMsg(0,refresHandler);
            }else{
                obtinMsg(2,refresHandler);
            }
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Raised before the check, so the next page is requested. Example: after page 1,
			// load-more asks for page 2. It also rises on the flag-2 path.
			page++;
			if (isRefresh && list_info != null) {
				obtinMsg(1, loadHandler);
			} else {
				obtinMsg(2, loadHandler);
			}

		}
	}
}
