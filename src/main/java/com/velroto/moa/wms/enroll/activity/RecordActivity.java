/*
 * Shows enrollment history records ten at a time, with pull-down refresh and pull-up load-more.
 * getHttp sends the current page, and its callback tags the reply as what 200, with arg1 recording
 * whether the request was a reload. The handler copies that page into List and calls setList.
 * setList either replaces or extends Data, the list the adapter shows. page, empty, Data and
 * mFooterViewInfos are shared state between the listener, the request and setList.
 */
package com.velroto.moa.wms.enroll.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.enroll.adapter.RecordDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：历史记录
 */
public class RecordActivity extends BaseActivity {
	@BindView(id = R.id.iapp_refresh_view)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.iapp_pullList)
	private PullableListView pullList;
	private View footView;

	// 页数
	private int page = 1;
	/**
	 * List holds only the last page received, while Data accumulates every page the adapter
	 * displays.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	// 判断是否重新加载数据
	private Boolean empty = true;
	/**
	 * Counts the footer views added, either 0 or 1, so the footer is never added twice.
	 */
	private int mFooterViewInfos = 0;
	private RecordDataAdapter adapter = null;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("历史记录");
		init();
	}

	/**
	 * 功能：加载数据并设置刷新控件
	 */
	private void init() {
		// 加载数据
		getHttp(true);

		MyListener mListener = new MyListener();
		refresh_view.setOnRefreshListener(mListener);

		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
	}

	/**
	 * 功能说明：服务器获取信息
	 * 
	 * @param isTap
	 *            true:重新加载数据 false:加载更多数据
	 */
	private void getHttp(final boolean isTap) {
		// arg1 carries isTap with each reply, so the handler resets empty to the mode of the
		// request that actually answered.
		empty = isTap;
		Map<String, Object> map = new HashMap<String, Object>();
		// Each request asks for one page of 10 records, starting at page 1.
		map.put("page", page);
		map.put("page_size", 10);
		// 通过自定义的httputill获取数据
		HttpUtil.asyncGetMsg(
				"/wfc/inve/getTransaOrderHistoryRecordInfoMoa.do", this, map,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						msg.arg1 = isTap ? 1 : 0;
						handler.sendMessage(msg);
					}

				}, 0);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				empty = msg.arg1 == 1;
				List = (List<Map<String, Object>>) msg.obj;
				setList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 功能：设置数据
	 */
	private void setList() {
		// A reload clears Data first, so refreshed pages replace old rows instead of being
		// appended after them.
		if (empty) {
			Data.clear();
		}
		// A null or empty page adds nothing to Data.
		if (List != null && List.size() > 0)
			Data.addAll(List);
		if (empty || adapter == null) {
			if (adapter == null) {
				adapter = new RecordDataAdapter(RecordActivity.this, Data);
				pullList.setAdapter(adapter);
			} else {
				// A reload removes any footer left by an earlier empty load-more.
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		} else if (List != null && List.size() > 0) {
			adapter.setData(Data);
		} else {
			// A load-more that returns no rows adds the footer once and keeps the existing rows.
			if (mFooterViewInfos <= 0) {
				pullList.addFooterView(footView);
				mFooterViewInfos++;
			}
			adapter.setData(Data);
		}
	}

	// 下拉刷新和上拉加载更多
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 刷新完成
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// A refresh always restarts from page 1 in reload mode.
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载更多数据
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 加载完成
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// If the first response has not yet created the adapter, load-more behaves as a page 1
			// reload. Otherwise it asks for the next page: with page 2 shown, it requests page 3
			// and appends it.
			if (adapter == null) {
				page = 1;
				getHttp(true);
			} else {
				// page is advanced before the reply arrives and is not rolled back when the reply
				// is empty. After an empty page 3, the next attempt requests page 4.
				page = page + 1;
				getHttp(false);
			}
			// loadmoreFinish is posted right after the request starts, without waiting for the
			// reply.
			handler.sendEmptyMessage(1);
		}
	}

}
