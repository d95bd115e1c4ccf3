/*
 * Shows the user's documents as a paged list from ioa/getOrderList.do, filtered by a status code
 * (drop) picked from a popup and by a keyword. obtinMsg sends a refresh (flag 0) or next-page
 * (flag 1) request and forwards the raw reply to handler. On refresh, handler rebuilds the list;
 * on load-more, it appends and removes duplicates. The pull listener passes its own handler, so
 * the pull indicator finishes when a reply or an error comes back. Callers must set page to 1
 * before a refresh, because flag 0 asks for the current page.
 */
package com.velroto.moa.ioa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.ioa.adapter.MyDocumentAdapter;
import com.velroto.moa.ioa.vo.MyDocumentVo;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的单据列表
 */
public class MyDocumentActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	// 搜索布局
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;
	// 选择搜索类型
	@BindView(id = R.id.tv_search_type)
	private TextView tv_search_type = null;
	// 搜索类型布局
	@BindView(id = R.id.ll_search_type_layout)
	private LinearLayout ll_search_type_layout = null;
	// 搜索关键字
	@BindView(id = R.id.et_search_primary_word)
	private TextView et_search_primary_word = null;
	// 搜索按钮
	@BindView(id = R.id.rl_search_button_layout)
	private RelativeLayout rl_search_button_layout = null;
	// 拉动刷新布局
	@BindView(id = R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout pulllistview = null;
	// 单据列表
	@BindView(id = R.id.lv_my_document_list)
	private ListView lv_my_document_list = null;
	// 页码
	private int page = 1;
	/**
	 * page counts applied pages: a refresh resets it to 1 before sending, and a load-more advances
	 * it only after a 000 reply.
	 */
	private int page_size = 10;
	private MyDocumentAdapter adapter = null;
	/**
	 * list holds the popup labels in display order; type_map turns a label into the drop code sent
	 * to the server, with 全部 giving an empty code.
	 */
	private List<String> list = null;
	private Map<String, String> type_map = null;
	private List<MyDocumentVo> list_info = null;
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;

	private String drop = ""; // 0 通知 1待审批 3已驳回 4已签收 5待签收 6审批中 7已撤销
	/**
	 * The keyword is sent on every request, as an empty string when none has been searched.
	 */
	private String search = "";

	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		head_title.setText("我的单据");
		et_search_primary_word.setHint("请输入员工姓名、工号、单据类型");
		// 设置拉动刷新监听
		pulllistview.setOnRefreshListener(new MyBigListener());
		// 初始化下拉框数据源
		initList();
		// 选择搜索类型点击事件
		ll_search_type_layout.setOnClickListener(this);
		rl_search_button_layout.setOnClickListener(this);
		// The first load uses flag 0 at page 1 with no pull handler, so the activity is passed as
		// the request context.
		obtinMsg(0);
		et_search_primary_word
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the keyboard search action triggers a search; returning false
						// leaves the event to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							keyWorldSearch();
						}
						return false;

					}

				});
	}

	/**
	 * 发送网络请求获取数据
	 * 
	 * @param flag
	 *            0：刷新 1：加载更多
	 * @param _handler
	 *            拉动刷新头部脚部提示
	 */
	private void obtinMsg(final int flag, Handler... _handler) {
		// The request gets the activity as context only when no pull handler is given; with a pull
		// handler it gets null.
		Context context = null;
		if (_handler.length == 0) {
			context = MyDocumentActivity.this;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// With page 3, flag 1 asks for page 4 and flag 0 asks for page 3. This is why every
		// refresh path resets page to 1 first.
		map.put("page", flag == 1 ? page + 1 : page);
		map.put("size", page_size);
		map.put("drop", drop);
		map.put("search", search);

		HttpUtil.asyncGetMsg("ioa/getOrderList.do", context, map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						String return_msg = "" + map.get("return_msg");
						Message msg = Message.obtain();
						if (flag == 0) {
							msg.what = 0;
						}
						if (flag == 1) {
							msg.what = 1;
						}
						if (_handler.length > 0) {
							// On success the pull indicator finishes before the list is
							// updated.
							_handler[0].sendEmptyMessage(1);
						}
						msg.obj = return_msg;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Map<String, Object> map) {
						super.onError(map);
						// On error only the indicator is finished; the list and page stay
						// unchanged, so the next load-more asks for the same page again.
						if (_handler.length > 0) {
							_handler[0].sendEmptyMessage(1);
						}
					}

				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 刷新
				Map<String, Object> map = CommonUtils.handleMsg(msg.obj + "",
						Map.class);
				// A ret_code other than 000 leaves the list and adapter untouched; on success, a
				// fresh adapter replaces the old one.
				if ("000".equals(map.get("ret_code"))) {
					String str = gson.toJson(map.get("ret_data"));
					list_info = gson.fromJson(str,
							new TypeToken<List<MyDocumentVo>>() {
							}.getType());
					adapter = new MyDocumentAdapter(MyDocumentActivity.this,
							list_info);
					lv_my_document_list.setAdapter(adapter);
					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}
				break;

			case 1:// 加载更多
					// 获取加载更多数据
				Map<String, Object> map_update = CommonUtils.handleMsg(
						msg.obj + "", Map.class);
				if ("000".equals(map_update.get("ret_code"))) {
					// page is advanced only here, after a successful reply; for example, page 1
					// becomes 2 once page 2's rows are accepted.
					page++;
					String str = gson.toJson(map_update.get("ret_data"));
					List<MyDocumentVo> list_temp = gson.fromJson(str,
							new TypeToken<List<MyDocumentVo>>() {
							}.getType());
					// Without an earlier successful refresh, list_info and adapter are created here.
					if (list_info == null) {
						list_info = new ArrayList<MyDocumentVo>();
						adapter = new MyDocumentAdapter(MyDocumentActivity.this,
								list_info);
						lv_my_document_list.setAdapter(adapter);
					}
					list_info.addAll(list_temp);
					// 去除重复对象
					List<MyDocumentVo> temp = new ArrayList<MyDocumentVo>();
					// Removes duplicates by equals while keeping first occurrences in order,
					// comparing each row against all rows kept so far. For example, [A,B] plus
					// [B,C] gives [A,B,B,C], which becomes [A,B,C].
					for (MyDocumentVo vo : list_info) {
						if (Collections.frequency(temp, vo) < 1) {
							temp.add(vo);
						}
					}
					list_info.clear();
					list_info.addAll(temp);
					adapter.notifyDataSetChanged();
					// The tip and pull layout are updated from the merged, de-duplicated list.
					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}
				break;

			}
		};
	};

	private void initList() {
		// 搜索条件下拉数据
		list = new ArrayList<String>();
		list.add("全部");
		list.add("待审批");
		list.add("已驳回");
		list.add("已签收");
		list.add("待签收");
		list.add("审批中");
		list.add("已撤销");
		list.add("通知");

		// 状态字典
		type_map = new HashMap<String, String>();
		// 全部 maps to an empty code, so choosing it sends drop as an empty string.
		type_map.put("全部", "");
		type_map.put("通知", "0");
		type_map.put("待审批", "1");
		type_map.put("已驳回", "3");
		type_map.put("已签收", "4");
		type_map.put("待签收", "5");
		type_map.put("审批中", "6");
		type_map.put("已撤销", "7");
	}

	// 拉动刷新监听器
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler refresHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout
								.refreshFinish(0);
					}
				};
			};
			// page is reset before the request, because flag 0 asks for the current page.
			page = 1;
			obtinMsg(0, refresHandler);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			Handler loadHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout
								.loadmoreFinish(0);
					}
				};
			};
			obtinMsg(1, loadHandler);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_my_document;
	}

	@Override
	public void back(View view) {
		// The keyboard is hidden before the activity finishes.
		CommonUtils.hideSoftKeyboard(this, view);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_type_layout:// 搜索类型
			typeSearch();
			break;
		case R.id.rl_search_button_layout:// 关键字
			keyWorldSearch();
			break;
		}

	}

	/**
	 * 选取搜索类型
	 */
	private void typeSearch() {
		setPopupWindow(list, ll_search_layout, tv_search_type,
				new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						// The chosen status replaces drop and paging restarts at page 1; the
						// keyword from the last search stays in effect.
						drop = type_map.get(list.get(position));
						page = 1;
						obtinMsg(0);
					}
				}, tv_search_type.getText().toString());
	}

	/**
	 * 关键字搜索
	 */
	private void keyWorldSearch() {
		// The keyword is taken as typed, possibly empty, and the keyboard is hidden before page 1
		// is requested; the status filter in drop is kept.
		String str = "" + et_search_primary_word.getText();
		CommonUtils.hideSoftKeyboard(MyDocumentActivity.this, getWindow()
				.getDecorView());
		search = str;
		page = 1;
		obtinMsg(0);
	}
}
