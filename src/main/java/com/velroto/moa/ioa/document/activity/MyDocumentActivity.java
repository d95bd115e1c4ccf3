/*
 * Shows a paged document list loaded from "ioa/getOrderList.do", with a popup category filter and
 * pull gestures to reload or load more. Every request is built in obtinMsg from the shared fields
 * page, page_size, drop and search. The async callback posts the returned text to the activity's
 * handler, where what 0 replaces the list and what 1 appends to it and drops duplicates. Pull
 * gestures pass a short-lived handler that gets an empty message 1 when the request ends, which
 * closes the pull indicator. Filter changes and refreshes set page to 1 before asking, while
 * load-more raises page first.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.MyDocumentAdapter;
import com.velroto.moa.ioa.document.vo.MyDocumentVo;
import com.velroto.moa.search.activity.MyDocumentSearchActivity;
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

public class MyDocumentActivity extends BaseActivity implements View.OnClickListener {

	@BindView(id = R.id.head_title)
	private TextView head_title = null;// 标题
	@BindView(id = R.id.ll_search_layout)// 分类
	private LinearLayout ll_search_layout = null;
	@BindView(id = R.id.tv_search_type)// 分类
	private TextView tv_search_type = null;
	@BindView(id = R.id.ll_search_type_layout)// 分类点击
	private LinearLayout ll_search_type_layout = null;
	@BindView(id = R.id.ll_search_waitapp)// 跳转搜索界面
	private LinearLayout ll_search_waitapp = null;
	@BindView(id = R.id.ll_transferrecord_refreshview)// 查询结果展示
	private com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout pulllistview = null;
	@BindView(id = R.id.lv_my_document_list)// 查询结果展示
	private ListView lv_my_document_list = null;

	/**
	 * One-based page number sent to the server; reset to 1 by refresh and filter changes, raised
	 * by onLoadMore.
	 */
	private int page = 1;
	private int page_size = 10;
	private MyDocumentAdapter adapter = null;
	/**
	 * Popup labels in display order; a popup position indexes this list, and type_map turns the
	 * label into the drop value sent with the request.
	 */
	private List<String> list = null;
	private Map<String, String> type_map = null;
	private List<MyDocumentVo> list_info = null;

	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;
	private String drop = "";
	/**
	 * Nothing in this class assigns search, so every request sends its initial value.
	 */
	private String search = "";

	Gson gson = new Gson();

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// The return_msg text is parsed into a map; only ret_code "000" counts as success,
				// and any other code leaves the list as it was.
				Map<String, Object> init_map = CommonUtils.handleMsg(msg.obj
						+ "", Map.class);
				if ("000".equals(init_map.get("ret_code"))) {
					// ret_data comes back untyped, so it is written out as JSON again and read
					// back through a TypeToken to get typed MyDocumentVo items.
					String json = gson.toJson(init_map.get("ret_data"));
					list_info = gson.fromJson(json,
							new TypeToken<List<MyDocumentVo>>() {
							}.getType());
					// A fresh adapter on each first-page load makes the list show only this page's
					// items.
					adapter = new MyDocumentAdapter(MyDocumentActivity.this,
							list_info);
					lv_my_document_list.setAdapter(adapter);
					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}

				break;
			// What 1 appends a further page. It uses list_info and adapter from an earlier
			// successful case 0, and creates them if none exists.
			case 1:

				Map<String, Object> jmap = CommonUtils.handleMsg(msg.obj + "",
						Map.class);
				if ("000".equals(jmap.get("ret_code"))) {
					String json = gson.toJson(jmap.get("ret_data"));
					List<MyDocumentVo> l = gson.fromJson(json,
							new TypeToken<List<MyDocumentVo>>() {
							}.getType());
					if (list_info == null || adapter == null) {
						list_info = new ArrayList<MyDocumentVo>();
						adapter = new MyDocumentAdapter(MyDocumentActivity.this,
								list_info);
						lv_my_document_list.setAdapter(adapter);
					}
					list_info.addAll(l);
					// 去重
					List<MyDocumentVo> tempList = new ArrayList<MyDocumentVo>();

					// Collections.frequency compares with equals, so the first copy of each item
					// stays and later equal ones are dropped; e.g. shown [A, B] plus page [B, C]
					// gives [A, B, B, C] and then [A, B, C].
					for (MyDocumentVo entry : list_info) {
						if (Collections.frequency(tempList, entry) < 1)
							tempList.add(entry);
					}

					// The same list object is cleared and refilled, then the adapter is told its
					// data changed.
					list_info.clear();
					list_info.addAll(tempList);

					adapter.notifyDataSetChanged();
					CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
				}
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		head_title.setText("行政单据");
		pulllistview.setOnRefreshListener(new MyBigListener());

		initList();
		ll_search_type_layout.setOnClickListener(this);
		// The first load starts at page 1 with no pull handler.
		obtinMsg(0);

		ll_search_waitapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyDocumentActivity.this,
						MyDocumentSearchActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 获取消息列表
	 */
	private void obtinMsg(final int flag,
			final Handler... handler) {
		// asyncGetMsg gets the activity only when no pull handler was passed; gesture requests
		// pass null.
		final MyDocumentActivity activity = handler.length == 0 ? this : null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("size", page_size);
		map.put("drop", drop);
		map.put("search", search);
		HttpUtil.asyncGetMsg("ioa/getOrderList.do", activity, map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> data) {
						// A missing return_msg becomes the text "null" through string
						// concatenation.
						String msg = data.get("return_msg") + "";
						Message message = Message.obtain();
						if (flag == 0) {
							message.what = 0;
						}
						if (flag == 1) {
							message.what = 1;
						}
						// The indicator message is queued before the list message, so the pull
						// ends whether or not the list is updated.
						if (handler.length > 0) {
							handler[0].sendEmptyMessage(1);
						}

						message.obj = msg;
						// The field is qualified because the handler parameter hides it.
						MyDocumentActivity.this.handler.sendMessage(message);
					}

					@Override
					public void onError(Map<String, Object> data) {
						super.onError(data);
						// A failed load-more gives back the page onLoadMore advanced to, so the
						// next pull asks for it again.
						if (flag == 1) {
							page--;
						}
						// A failed request ends the pull indicator too.
						if (handler.length > 0) {
							handler[0].sendEmptyMessage(1);
						}
					}
				});

	}

	/**
	 * 初始化内容
	 */
	private void initList() {
		// Order matters: select(position) reads this list, so a new label must also be added to
		// type_map or drop becomes null.
		list = new ArrayList<String>();
		list.add("全部");
		list.add("待审批");
		list.add("已驳回");
		list.add("已签收");
		list.add("待签收");
		list.add("审批中");
		list.add("已撤销");
		list.add("通知");
		list.add("与我相关");

		type_map = new HashMap<String, String>();
		type_map.put("全部", "");
		type_map.put("通知", "0");
		type_map.put("待审批", "1");
		type_map.put("已驳回", "3");
		type_map.put("已签收", "4");
		type_map.put("待签收", "5");
		type_map.put("审批中", "6");
		type_map.put("已撤销", "7");
		type_map.put("与我相关", "2");

	}

	/**
	 * 退出操作
	 * 
	 * @param v
	 */
	public void back(View v) {
		CommonUtils.hideSoftKeyboard(MyDocumentActivity.this, v);
		finish();
	}

	/**
	 * 分类搜索
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_search_type_layout) {
			typeSearch();
		}

	}

	/**
	 * 分类搜索
	 */
	private void typeSearch() {
		this.setPopupWindow(list, ll_search_layout, tv_search_type,
				new PopUpWindowCallBack() {

					@Override
					public void select(int position) {
						// Choosing a label switches the filter and reloads from page 1 with what
						// 0, which replaces the list.
						drop = type_map.get(list.get(position));
						page = 1;
						obtinMsg(0);

					}
				}, tv_search_type.getText().toString());
	}

	/**
	 * 下拉刷新上拉加载
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler hl = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// obtinMsg sends 1 on both success and error, so the refresh always ends.
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}

			};

			page = 1;
			obtinMsg(0, hl);

		}

		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler hl = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}

				}

			};

			// page is raised before the request; e.g. from page 2 the request asks for page 3, and
			// a failure sets it back to 2.
			page++;
			obtinMsg(1, hl);

		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_my_document;
	}

}
