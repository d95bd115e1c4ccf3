/*
 * Shows a paged approval list loaded from "ioa/getApproveList.do", with a popup category filter,
 * pull gestures, and a reload when returning from the search screen. obtinMsg sends page,
 * page_size, drop and search, and the async callback posts the returned text to the activity's
 * handler. There, what 0 replaces the list and adapter, and what 1 appends and removes duplicates.
 * Pull gestures pass their own handler, which gets an empty message 1 to close the indicator.
 * Filter changes, refreshes, a result code of 200 and resumes after opening search all restart
 * from page 1.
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
import com.velroto.moa.common.adapter.WaitApplovalAdapter;
import com.velroto.moa.ioa.document.vo.WaitApprovalInfoVo;
import com.velroto.moa.search.activity.SecondarySearchActivity;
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

public class WaitApprovalActivity extends BaseActivity implements
		View.OnClickListener {

	@BindView(id = R.id.head_title)
	private TextView head_title = null;// 标题
	@BindView(id = R.id.ll_search_layout)// 分类
	private LinearLayout ll_search_layout = null;
	@BindView(id = R.id.tv_search_type)// 分类
	private TextView tv_search_type = null;
	@BindView(id = R.id.ll_search_type_layout)// 分类点击
	private LinearLayout ll_search_type_layout = null;
	@BindView(id = R.id.et_search_primary_word)// 搜索
	private TextView et_search_primary_word = null;
	@BindView(id = R.id.ll_search_waitapp)// 跳转搜索界面
	private LinearLayout ll_search_waitapp = null;
	@BindView(id = R.id.ll_transferrecord_refreshview)// 查询结果展示
	private com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout pulllistview = null;
	@BindView(id = R.id.lv_approval_list)// 查询结果展示
	private ListView lv_approval_list = null;

	/**
	 * One-based page number; set to 1 by every reload path and raised by onLoadMore, with no
	 * rollback on failure.
	 */
	private int page = 1;
	private int page_size = 10;
	private WaitApplovalAdapter adapter = null;
	private List<WaitApprovalInfoVo> list_info = null;
	/**
	 * Kept so the listener registered on the pull layout stays reachable from the activity.
	 */
	private MyBigListener listener = null;
	private List<String> list = null;
	private Map<String, String> type_map = null;
	private String drop = "";
	/**
	 * Nothing here assigns search, so every request sends its initial value.
	 */
	private String search = "";
	/**
	 * Set once the search screen is opened and never reset, so every later onResume reloads page
	 * 1.
	 */
	private boolean isRefresh = false;

	Gson gson = new Gson();
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				Map<String, Object> init_map = CommonUtils.handleMsg(msg.obj
						+ "", Map.class);
				// Only ret_code "000" updates the list; other codes leave it unchanged.
				if ("000".equals(init_map.get("ret_code"))) {
					// ret_data is written out as JSON again and read back through a TypeToken to
					// get typed WaitApprovalInfoVo items.
					String json = gson.toJson(init_map.get("ret_data"));
					list_info = gson.fromJson(json,
							new TypeToken<List<WaitApprovalInfoVo>>() {
							}.getType());
					// A new adapter for each first-page result means the view shows only that
					// page.
					adapter = new WaitApplovalAdapter(WaitApprovalActivity.this,
							list_info);
					lv_approval_list.setAdapter(adapter);
					CommonUtils.setTip(list_info, tv_tip_info,
							pulllistview);
				}

				break;
			// What 1 appends a page. It uses list_info and adapter set by a successful case 0, and
			// creates them if none exists.
			case 1:

				Map<String, Object> jmap = CommonUtils.handleMsg(msg.obj + "",
						Map.class);
				if ("000".equals(jmap.get("ret_code"))) {
					String json = gson.toJson(jmap.get("ret_data"));
					List<WaitApprovalInfoVo> l = gson.fromJson(json,
							new TypeToken<List<WaitApprovalInfoVo>>() {
							}.getType());
					if (list_info == null || adapter == null) {
						list_info = new ArrayList<WaitApprovalInfoVo>();
						adapter = new WaitApplovalAdapter(WaitApprovalActivity.this,
								list_info);
						lv_approval_list.setAdapter(adapter);
					}
					list_info.addAll(l);
					// 去重
					List<WaitApprovalInfoVo> tempList = new ArrayList<WaitApprovalInfoVo>();

					// equals decides duplicates; the first copy is kept, e.g. [A, B] plus [B, C]
					// becomes [A, B, C].
					for (WaitApprovalInfoVo entry : list_info) {
						if (Collections.frequency(tempList, entry) < 1)
							tempList.add(entry);
					}

					// The same list object is cleared and refilled before the adapter is told its
					// data changed.
					list_info.clear();
					list_info.addAll(tempList);

					adapter.notifyDataSetChanged();
					CommonUtils.setTip(list_info, tv_tip_info,
							pulllistview);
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

		head_title.setText("行政审批");
		// The search field only shows a hint; tapping ll_search_waitapp opens the search screen.
		et_search_primary_word.setHint("搜索");
		listener = new MyBigListener();
		pulllistview.setOnRefreshListener(listener);

		initList();
		ll_search_type_layout.setOnClickListener(this);
		// The first load starts at page 1 with no pull handler.
		obtinMsg(0);

		ll_search_waitapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before leaving so onResume reloads once the user comes back.
				isRefresh = true;
				Intent intent = new Intent();
				intent.setClass(WaitApprovalActivity.this,
						SecondarySearchActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 初始化内容
	 */
	private void initList() {
		// Popup positions index this list, and type_map turns each label into the drop value; both
		// must be kept in step.
		list = new ArrayList<String>();
		list.add("全部");
		list.add("行政");
		list.add("人事");
		list.add("企划");
		list.add("权限");
		list.add("考勤");
		list.add("员工变动");

		type_map = new HashMap<String, String>();
		type_map.put("全部", "");
		type_map.put("行政", "1");
		type_map.put("人事", "2");
		type_map.put("企划", "3");
		type_map.put("权限", "4");
		type_map.put("考勤", "5");
		type_map.put("员工变动", "6");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {

		// Any request code with result 200 reloads from page 1, keeping the current filter.
		if (resultCode == 200) {
			page = 1;
			obtinMsg(0);
		}

	}

	/**
	 * 获取消息列表
	 */
	private void obtinMsg(final int flag,
			final Handler... handler) {
		// The activity goes to asyncGetMsg only when no pull handler was passed.
		final WaitApprovalActivity activity = handler.length == 0 ? this : null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("size", page_size);
		map.put("drop", drop);
		map.put("search", search);
		HttpUtil.asyncGetMsg("ioa/getApproveList.do", activity, map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> data) {
						// A missing return_msg turns into the text "null" by string concatenation.
						String msg = data.get("return_msg") + "";
						Message message = Message.obtain();
						if (flag == 0) {
							message.what = 0;
						}
						if (flag == 1) {
							message.what = 1;
						}
						// The indicator message is queued before the list message, so the pull
						// closes even if the list is not updated.
						if (handler.length > 0) {
							handler[0].sendEmptyMessage(1);
						}

						message.obj = msg;
						// Qualified because the handler parameter hides the field.
						WaitApprovalActivity.this.handler.sendMessage(message);
					}

					@Override
					public void onError(Map<String, Object> data) {
						super.onError(data);
						// A failed request ends the pull indicator too.
						if (handler.length > 0) {
							handler[0].sendEmptyMessage(1);
						}
					}
				});

	}

	/**
	 * 退出操作
	 * 
	 * @param v
	 */
	public void back(View v) {
		CommonUtils.hideSoftKeyboard(WaitApprovalActivity.this, v);
		finish();
	}

	/**
	 * 再次回到界面自动刷新
	 */
	@Override
	protected void onResume() {
		// onResume also runs after onCreate, but isRefresh is still false then, so the first load
		// is not repeated.
		if (isRefresh) {
			page = 1;
			obtinMsg(0);
		}
		super.onResume();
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
						// The chosen label sets drop, and the list reloads from page 1 as what 0.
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
					// obtinMsg sends 1 on success and on error alike, so the refresh indicator
					// always closes.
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

			// page goes up before the request is made; on failure it stays raised, so the next
			// pull asks for the page after it.
			page++;
			obtinMsg(1, hl);

		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_wait_approval;
	}

}
