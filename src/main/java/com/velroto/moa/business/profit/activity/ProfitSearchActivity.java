/*
 * Searches customer income records for one month by customer name and shows them in a
 * pull-to-refresh list. The keyboard's search action and the search button both reset page to 1
 * and call getMsg. getMsg posts the current input text, page and month id; its callback turns a
 * flag into a message code and hands the raw reply text to handler, which builds or extends the
 * list. Pull-down and pull-up go through MyBigListener, which moves page and passes a small
 * handler that ends the refresh animation. page, list_info and adapter are shared across these
 * calls, so a load-more only appends after a first page has built the adapter.
 */
package com.velroto.moa.business.profit.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.profit.adapter.MyProfitListAdapter;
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

public class ProfitSearchActivity extends BaseActivity implements View.OnClickListener {

	// 大搜索框
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;
	// 搜索界面的返回按钮
	@BindView(id = R.id.head_back)
	private ImageView head_back = null;
	// 搜索的输入框
	@BindView(id = R.id.head_input)
	private EditText et_search_primary_word = null;
	// 搜索按钮
	@BindView(id = R.id.head_search)
	private TextView head_search = null;
	// 上下拉组件
	@BindView(id = R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout pulllistview = null;
	// 列表布局
	@BindView(id = R.id.lv_approval_list)
	private ListView lv_approval_list = null;
	// 作为数据模板的list
	private List<Map<String, Object>> list_info = null;
	// 适配器声明
	private MyProfitListAdapter adapter;
	// 没有数据的提示
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;

	/**
	 * One-based page index sent with every request: set to 1 by a new search or a pull-down,
	 * raised by a pull-up, and lowered again when an appended page fails.
	 */
	private int page = 1;
	private int page_size = 10;

	/**
	 * Month text and id come from the launching intent; only the id goes into the request, under
	 * the key statics_month, while both are handed to the adapter.
	 */
	private String statics_month = "";
	private String statics_month_id = "";

	/**
	 * Refilled from the input box on each getMsg call, so a pull-down or pull-up after editing the
	 * text searches with the new text, not the one first submitted.
	 */
	private String cus_name = "";

	@Override
	protected int getContentViewId() {
		return R.layout.activity_secondary_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	/**
	 * 
	 * <p>
	 * Title: init
	 * </p>
	 * <p>
	 * Description: 初始化函数
	 * </p>
	 */
	@SuppressLint("WrongViewCast")
	private void init() {
		statics_month = getIntent().getStringExtra("statics_month");
		statics_month_id = getIntent().getStringExtra("statics_month_id");
		et_search_primary_word.setHint("搜索客户姓名");
		/* 给搜索框设置上下拉监听 */
		pulllistview.setOnRefreshListener(new MyBigListener());
		/* 给搜索框输入关键字设置点击搜索监听 */
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false for every
				// action leaves the event to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软键盘
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					// 开启搜索
					keyWorldSearch();
				}
				return false;
			}
		});
		head_search.setOnClickListener(this);
		head_back.setOnClickListener(this);
		CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
	}

	/**
	 * 
	 * <p>
	 * Title: getMsg
	 * </p>
	 * <p>
	 * Description: 获取搜索信息并显示在列表里
	 * </p>
	 * 
	 * @param flag
	 *            标记（是下拉还是上拉）
	 * @param handlers
	 *            接收处理刷新动画的handler传递参数
	 */
	private void getMsg(final int flag, final Handler... handlers) {
		cus_name = et_search_primary_word.getText() + "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("statics_month", statics_month_id);
		map.put("salesman_id", "");
		map.put("cus_name", cus_name);
		System.out.println("请求列表发送的map：" + map);
		// The reply arrives in the callback, where flag picks the code handler reads: 0 (new
		// search or pull-down) becomes 1, 1 (pull-up) becomes 2, and 2 (empty keyword) becomes 3.
		HttpUtil.asyncPostMsg("/inve/getCusIncomeWithCustomerSummary.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> data) {
						String msg = data.get("return_msg") + "";
						Message rMsg = Message.obtain();
						if (flag == 0) {
							// 要列表上
							rMsg.what = 1;
						}
						if (flag == 1) {
							// 要列表下
							rMsg.what = 2;
						}
						if (flag == 2) {
							// 显示无数据提示
							rMsg.what = 3;
						}
						// The refresh handler gets message 2, which ends its animation, queued
						// before the data message, so the spinner stops on every successful
						// callback even when the reply carries an error code.
						if (handlers.length > 0) {
							handlers[0].sendEmptyMessage(2);
						}
						rMsg.obj = msg;
						handler.sendMessage(rMsg);
					}
				});
	}

	/**
	 * 
	 * <p>
	 * Title: handler
	 * </p>
	 * <p>
	 * Description: 处理回调信息，显示列表
	 * </p>
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint({ "ShowToast", "WrongConstant" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				//首刷
				Map<String, Object> return_map = CommonUtils.handleMsg(msg.obj+"", Map.class);
				if("000".equals(return_map.get("ret_code"))){
					Map<String, Object> data_map = (Map<String, Object>) return_map.get("ret_data");
					list_info = (List<Map<String, Object>>) data_map.get("income_list");
					if (list_info == null) {
						list_info = new ArrayList<Map<String, Object>>();
					}
					System.out.println("list_info: " + list_info);
					if (list_info.size() > 0) {
						adapter = new MyProfitListAdapter(ProfitSearchActivity.this, list_info,
								statics_month, statics_month_id, 0);
						lv_approval_list.setAdapter(adapter);
						CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
					} else {
						tv_tip_info.setVisibility(View.VISIBLE);
						pulllistview.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(ProfitSearchActivity.this, return_map.get("ret_msg").toString(), 500).show();
				}
				
				break;
			}
			case 2: {
				// 要列表下
				Map<String, Object> return_map = CommonUtils.handleMsg(msg.obj+"", Map.class);
				if("000".equals(return_map.get("ret_code"))){
					Map<String, Object> date_map = (Map<String, Object>) return_map.get("ret_data");
					List<Map<String, Object>> list_update = (List<Map<String, Object>>) date_map.get("income_list");
					System.out.println("list_update: " + list_update);
					// An append needs a list and adapter from a first page; without them, or
					// without new rows, the reply is dropped and page keeps its raised value.
					if (list_update == null || list_info == null || adapter == null) {
						break;
					} else {
						list_info.addAll(list_update);
						adapter.notifyDataSetChanged();
						// The tip is judged on the appended page alone, not on the whole list.
						CommonUtils.setTip(list_update, tv_tip_info, pulllistview);
					}
				}else{
					// Stepping page back lets the next pull-up ask for the same page again: a
					// failed load of page 3 leaves page at 2, and the next pull-up asks for 3.
					page--;
					Toast.makeText(ProfitSearchActivity.this, "" + return_map.get("ret_msg"), 500).show();
				}
				
				break;
			}
			case 3: {
				// 没有查询出信息
				tv_tip_info.setVisibility(View.VISIBLE);
				pulllistview.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back: {
			// 隐藏软键盘
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			finish();
			break;
		}
		case R.id.head_search: {
			// 开启搜索
			keyWorldSearch();
			break;
		}
		}
	}

	/**
	 * 
	 * <p>
	 * Title: keyWorldSearch
	 * </p>
	 * <p>
	 * Description: 检测关键字搜索
	 * </p>
	 */
	private void keyWorldSearch() {
		final String key = et_search_primary_word.getText() + "";
		CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		page = 1;
		// An empty box still sends a request, with flag 2, so handler shows the no-data tip once
		// the reply arrives.
		if (key.equals("")) {
			getMsg(2);
		} else {
			getMsg(0);
		}
	}

	// 按返回键返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 隐藏软键盘
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			finish();
		}
		return false;
	}

	/**
	 * 上下拉刷新实现
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler handlerDown = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 2) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// A pull-down restarts at page 1 and uses flag 0, so handler rebuilds the list as a
			// new search does.
			page = 1;
			getMsg(0, handlerDown);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载操作
			Handler handlerUp = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 2) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// page is raised before the request so getMsg sends the next page number; flag 1 makes
			// handler append.
			page++;
			getMsg(1, handlerUp);
		}
	}

}
