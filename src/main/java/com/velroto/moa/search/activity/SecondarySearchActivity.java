/*
 * Searches the approval list by keyword and shows the rows in a pull-to-refresh list. The search
 * button, the keyboard search action and onResume (once a search has run) all go through
 * keyWorldSearch, which resets page to 1 and picks flag 0, or flag 2 for an empty box. obtinMsg
 * sends page, size and search, and its callback posts the reply text to handler with what equal to
 * that flag. The handler replaces the list for 0, appends and removes duplicates for 1, and shows
 * the tip for 2. Pull-down and load-more go through MyBigListener, which also passes a handler
 * that ends its spinner when the reply arrives.
 */
package com.velroto.moa.search.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.WaitApplovalAdapter;
import com.velroto.moa.ioa.document.vo.WaitApprovalInfoVo;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待办查询
 */
public class SecondarySearchActivity extends BaseActivity implements View.OnClickListener {

	/** 调用系统键盘 */
	private InputMethodManager imm;					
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
	@BindView(id=R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout pulllistview = null;
	/** 数据列表 */
	@BindView(id=R.id.lv_approval_list)
	private ListView lv_approval_list = null;
	/** 页码 */
	private int page = 1;
	/** 每页条数 */
	private int page_size = 10;
	/** 适配器 */
	private WaitApplovalAdapter adapter = null;
	/** 数据对象列表 */
	private List<WaitApprovalInfoVo> list_info = null;
	/** 刷新监听 */
	private MyBigListener listener = null;
	private List<String> list = null;
	private Map<String, String> type_map = null;
	/** 关键字 */
	private String search = "";
	/** 是否已搜索过 */
	private boolean isRefresh = false;
	/** json转换工具 */
	Gson gson = new Gson();
	/** 提示 */
	@BindView(id=R.id.tv_tip_info)
	private TextView tv_tip_info = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message first hides the soft keyboard through the focused view's window token,
			// whatever its what value.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Map<String, Object> result;
			switch (msg.what) {
			case 0:  
				// Only ret_code "000" changes the list; any other reply is dropped and the view
				// stays as it was.
				result = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(result.get("ret_code"))) {// 成功
					String object = gson.toJson(result.get("ret_data"));
					// ret_data is turned back into JSON and parsed through a TypeToken so the rows
					// become typed WaitApprovalInfoVo objects rather than Gson's generic maps. A
					// new adapter then replaces the old one, so a flag 0 reply always starts the
					// list over.
					list_info = gson.fromJson(object, new TypeToken<List<WaitApprovalInfoVo>>(){}.getType());
					adapter = new WaitApplovalAdapter(SecondarySearchActivity.this, list_info);
					lv_approval_list.setAdapter(adapter);
					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}
				break;
			case 1:
				result = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(result.get("ret_code"))) {// 成功
					String object = gson.toJson(result.get("ret_data"));
					List<WaitApprovalInfoVo> aVo =  gson.fromJson(object, new TypeToken<List<WaitApprovalInfoVo>>(){}.getType());
					// A missing or empty page hands the unchanged list to the adapter with true. A
					// page with rows is appended and passed with false.
					if (aVo != null && aVo.size() > 0) {// 又有数据了
						list_info.addAll(aVo);	// 追加新一页数据
						// 去除重复项
						List<WaitApprovalInfoVo> listNew = new ArrayList<WaitApprovalInfoVo>();
						// Keeps the first of each group of items equal by equals, in order: [A, B]
						// plus a page [B, C] gives [A, B, C]. Collections.frequency scans listNew
						// for every item, so the cost grows with the square of the list size.
						for (WaitApprovalInfoVo vo : list_info) {
							if (Collections.frequency(listNew, vo) < 1) listNew.add(vo);
						}
						// list_info is cleared and refilled in place, so it stays the same list
						// object that the adapter was built with.
						list_info.clear();
						list_info.addAll(listNew);
						adapter.setDataList(list_info, false);
					} else {// 无数据
						adapter.setDataList(list_info, true);
					}
					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}
				break;
			case 2:// 搜索框为空时显示提示
				// The tip replaces the list only here. In the other cases CommonUtils.setTip
				// decides from list_info.
				tv_tip_info.setVisibility(View.VISIBLE);
				pulllistview.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/** 初始化参数 */
	private void init() {
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		et_search_primary_word.setHint("\u641c\u7d22\u5458\u5de5\u59d3\u540d/\u5de5\u53f7");
		listener = new MyBigListener();
		pulllistview.setOnRefreshListener(listener);
		head_search.setOnClickListener(this);
		head_back.setOnClickListener(this);
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {

				if(actionId== EditorInfo.IME_ACTION_SEARCH){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					keyWorldSearch();
				}

				return false;
			}
		});
	}
	
	/**
	 * 请求列表数据
	 * @param flag 结果消息类型
	 * @param handlers 请求完成后通知的刷新控件回调
	 */
	private void obtinMsg(final int flag, Handler... handlers) {
		// work is this only when no refresh handler is passed. Otherwise null is handed to
		// asyncGetMsg.
		SecondarySearchActivity work = null;
		if (handlers.length == 0) work = this;
		Map<String, Object> jsonParamt = new HashMap<String, Object>();
		jsonParamt.put("page", page);
		jsonParamt.put("size", page_size);
		//搜索
		jsonParamt.put("search", search);
		HttpUtil.asyncGetMsg("ioa/getApproveList.do", work, jsonParamt, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String msg = map.get("return_msg") + "";
				Message message = Message.obtain();
				// Flags 0, 1 and 2 become the same what value. Any other flag leaves the obtained
				// message's default what of 0.
				if (flag == 0) message.what = 0;
				if (flag == 1) message.what = 1;
				if (flag == 2) message.what = 2;
				// A refresh handler gets message 1 only from onSuccess, which ends its spinner. No
				// other path in this class notifies it.
				if (handlers.length > 0) handlers[0].sendEmptyMessage(1);
				message.obj = msg;
				handler.sendMessage(message);
			}
		});
		
	}

	@Override
	protected void onResume() {
		// 已搜索过时重新搜索
		if(isRefresh){
			keyWorldSearch();
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		case R.id.head_search:
			keyWorldSearch();
			break;
		}
	}

	/**
	 * 关键字搜索
	 */
	private void keyWorldSearch() {
		isRefresh = true;
		String searchWorld = et_search_primary_word.getText()+"";
		CommonUtils.hideSoftKeyboard(this,this.getWindow().getDecorView()); // 收起输入键盘
		page = 1;
		search = searchWorld;
		// An empty box still sends a request, with search "". Its reply is answered with the tip
		// through flag 2 instead of being parsed.
		if (searchWorld.equals("")) {
			obtinMsg(2);
		} else {
			obtinMsg(0);
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_secondary_search;
	}
	
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Pull-down starts again at page 1. It shows results only once a search has run, and
			// otherwise shows the tip.
			page = 1;
			if (isRefresh) {
				obtinMsg(0, handler);
			} else {
				obtinMsg(2, handler);
			}
		}
		
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// page is raised before the check, even when flag 2 only shows the tip.
			page++;
			// Appending needs list_info from an earlier flag 0 reply. Before that, flag 1 would
			// have no list to add to.
			if (isRefresh && list_info != null) {
				obtinMsg(1, handler);
			} else {
				// Until a search result has arrived, load-more only shows the tip (flag 2).
				obtinMsg(2, handler);
			}
		}
	}
	
	
}
