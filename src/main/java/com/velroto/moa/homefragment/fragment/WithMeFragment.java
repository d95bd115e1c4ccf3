/*
 * Shows the approval items related to the user, with pull-to-refresh. A refresh calls getHttp,
 * which sends an empty parameter map to the approval index endpoint. The callback forwards its
 * Message to the handler, which takes applyList from the message's map and passes it to setList.
 * setList replaces dataList and builds a new adapter. A load-more sends no request. A result for
 * request code 1 clears the rows and fetches them again.
 */
package com.velroto.moa.homefragment.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.adapter.WithMeApplovalAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 与我相关列表
 */
public class WithMeFragment extends ScrollAbleFragment implements
		ScrollableHelper.ScrollableContainer {

	private PullableListView pull_listview = null; // 刷新类
	private PullToRefreshLayout layout = null; // 回弹类
	/**
	 * Rows the adapter draws; setList replaces the whole list object rather than appending to it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(); // 数据
	private WithMeApplovalAdapter adapter;
	private View view;
	private TextView tv_no_data; // 没数据布局
	/**
	 * 
	 *@原数据接收
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // 数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept so that initView can find child views through it.
		view = inflater.inflate(R.layout.wait_approval_fragment, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	// 初始化布局
	private void initView() {

		tv_no_data = (TextView) view
				.findViewById(R.id.ioa_activity_task_list_message_text);

		layout = ((PullToRefreshLayout) view
				.findViewById(R.id.ioa_activity_task_list_refresh_view));
		pull_listview = (PullableListView) view
				.findViewById(R.id.ioa_activity_task_list_content_view);
		layout.setOnRefreshListener(listener);
	}

	

	private RefreshViewListener listener = new RefreshViewListener();

	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@SuppressLint("HandlerLeak")
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 刷新,加载的临时处理
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			getHttp();// 数据请求
			// The refresh animation ends on the next message-loop pass, independent of when the
			// response arrives.
			handler.sendEmptyMessage(1);
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 刷新,加载的临时处理
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Load-more makes no request and only ends the animation, so the list never grows
			// beyond what one request returns.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public View getScrollableView() {
		return pull_listview;
	}

	/**
	 * 
	 *@回调 
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// getHttp passes 0 as the last argument to asyncGetMsg, and only messages with what 0
			// are handled here.
			if (msg.what == 0) {
				// 任务列表数据添加到任务类型列表中
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				list = (List<Map<String, Object>>) map
						.get("applyList");
				setList(list);
			}

		}

	};

	/**
	 * 
	 *dataList值改变
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1, whatever the result code, the rows are emptied at once and reloaded
		// from the server.
		if (requestCode == 1) {
			if (dataList != null) {
				dataList.clear();
			}
			// The adapter is created here if none exists yet, so the emptied list is on screen
			// before the new response arrives.
			if (adapter == null) {
				adapter = new WithMeApplovalAdapter(getActivity(), dataList);
				pull_listview.setAdapter(adapter);
			} else {
				adapter.setDataList(dataList);
			}
			getHttp();
		}
	}

	/**
	 * 
	 *@请求数据
	 */
	private void getHttp() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		HttpUtil.asyncGetMsg("ioa/getApproveIndexList.do", getActivity(), map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						// The callback's Message is forwarded unchanged, so its what and obj are
						// the ones the handler checks.
						handler.sendMessage(msg);

					}
				}, 0);
	}
	
	
	public void setList(List<Map<String, Object>> dataList){
		// The old list is cleared, then the caller's list object itself becomes dataList.
		if (this.dataList != null) {			
			this.dataList.clear();
		}
		this.dataList = dataList;
		
		// A new adapter is built on every call; it is attached and the no-data tip set only once
		// initView has found the list view.
		adapter = new WithMeApplovalAdapter(getActivity(), dataList);
		if (pull_listview != null) {
			pull_listview.setAdapter(adapter);
			CommonUtils.setTip(dataList, tv_no_data, pull_listview);
		}
	}
	
}
