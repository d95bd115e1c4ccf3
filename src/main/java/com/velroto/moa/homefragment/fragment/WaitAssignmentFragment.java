/*
 * Shows a paged list of tasks, ten per request, with pull-to-refresh and load-more. A refresh
 * resets the page to 1 and replaces the rows. A load-more asks for the next page and appends it.
 * getHttp posts to the task search endpoint, and its callback hands the raw return_msg text to the
 * handler, tagged 0 for a refresh and 1 for a load-more. The handler parses it and, on ret_code
 * "000", passes ret_data.applyList to seData, which merges it into data and updates the adapter.
 * setList lets a caller replace the rows directly, and a tapped row opens ChatContentActivity.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.adapter.WaitAssignmentAdapter;
import com.velroto.moa.ioa.task.activity.ChatContentActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 待他定任务列表
 */
public class WaitAssignmentFragment extends ScrollAbleFragment implements
		ScrollableHelper.ScrollableContainer {

	private WaitAssignmentAdapter adapter; // 适配器
	private TextView tv_no_data; // 没数据布局
	private PullableListView pull_listview = null; // 刷新类
	private PullToRefreshLayout layout = null; // 回弹类
	/**
	 * Page number sent with each request: set to 1 on refresh and raised by one before each
	 * load-more.
	 */
	private int pager = 1;
	/**
	 * True when the latest handled response should replace the rows, false when it should be
	 * appended; seData reads it.
	 */
	private Boolean empty;
	/**
	 * The adapter is built on this same list object, so changes made here are what the list view
	 * draws.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); // 数据

	/**
	 * 
	 *@原数据接收
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // 数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wait_approval_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here rather than in onCreateView because it looks views up through
		// getView(), which is set only after onCreateView returns.
		initView();
	}

	/**
	 *@初始化
	 */
	private void initView() {
		tv_no_data = (TextView) getView().findViewById(
				R.id.ioa_activity_task_list_message_text);
		layout = ((PullToRefreshLayout) getView().findViewById(
				R.id.ioa_activity_task_list_refresh_view));
		layout.setOnRefreshListener(listener);
		pull_listview = (PullableListView) this.getView().findViewById(
				R.id.ioa_activity_task_list_content_view);
		pull_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ChatContentActivity.class);
				// The task_id is read from data at the tapped position, so data must stay in step
				// with the adapter's rows.
				intent.putExtra("task_id",
						CommonUtils.getO(data.get(position), "task_id"));
				intent.putExtra("which_tab", 1);
				startActivity(intent);
			}
		});
	}

	/**
	 * 
	 *@数据请求
	 */
	private void getHttp(final Boolean empty) {
		// The flag is kept in a field, and each response carries its own call's flag in its
		// message.
		this.empty = empty;
		// A refresh always restarts paging; for example, after two load-mores pager is 3, and a
		// refresh sends page 1.
		if (this.empty) {
			pager = 1;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pager);// 页码
		map.put("size", 10);// 条数
		HttpUtil.asyncGetMsg("ioa/taskIndexListSearch.do", getActivity(), map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> data) {
						// String concatenation turns a missing return_msg into the text "null"
						// instead of a null object.
						String msg = data.get("return_msg") + "";
						Message msgUtil = Message.obtain();
						if (empty) {
							msgUtil.what = 0;
						} else {
							msgUtil.what = 1;
						}
						msgUtil.obj = msg;
						// The UI work happens in the handler, on the thread that created it, not
						// in the network callback.
						handler.sendMessage(msgUtil);
					}
				});

	}

	/**
	 * 
	 *@刷新接口
	 */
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
			pager = 1;
			getHttp(true);
			// This message ends the refresh animation on the next message-loop pass, whatever the
			// time the response arrives.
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
			// The page is raised before the request, so with pager at 1 a load-more asks for page
			// 2.
			pager = pager + 1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}

	private RefreshViewListener listener = new RefreshViewListener();

	/**
	 *@数据请求回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Refresh (0) and load-more (1) responses are parsed; a ret_code other than "000" leaves
			// the shown rows unchanged.
			if (msg.what == 0 || msg.what == 1) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The response text is parsed into a map before ret_code is checked.
				map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				if (CommonUtils.getO(map, "ret_code").equals("000")) {
					Map<String, Object> map2 = (Map<String, Object>) map
							.get("ret_data");
					list = (List<Map<String, Object>>) map2.get("applyList");
					// The kind of update is taken from this message, so seData clears or appends
					// to match the request that produced this response.
					empty = msg.what == 0;
					seData();
				}
			}
		}
	};

	private void seData() {
		// A refresh drops every earlier page before the first page is added again.
		if (empty) {
			data.clear();
		}
		if (list.size() > 0) {
			data.addAll(list); // 将数据添加到当前数据集合
		}
		if (empty) {
			// The adapter is created lazily on the first refresh; later refreshes hand the same
			// data list to the existing adapter.
			if (adapter == null) {
				adapter = new WaitAssignmentAdapter(getActivity(), data);
				pull_listview.setAdapter(adapter);
			} else {
				adapter.setDataList(data, false);

			}
			// The no-data tip is updated only on a refresh, since an empty load-more page leaves
			// earlier rows on screen.
			CommonUtils.setTip(data, tv_no_data, pull_listview);
		} else {
			// This append path relies on an adapter created earlier by a refresh or by setList.
			if (list != null && list.size() > 0) {
				adapter.setDataList(data, false);
			} else {
				if (adapter != null) {
					adapter.setDataList(data, true);
				}
			}
		}

	}

	@Override
	public View getScrollableView() {
		return pull_listview;
	}

	/*
	 * 首页展示数据
	 */
	public void setList(List<Map<String, Object>> list) {

		if (data != null) {
			// The old rows are cleared, then the caller's list object itself becomes data, so
			// later refreshes and load-mores change that list in place.
			data.clear();
		}
		this.data = list;
		
		// A new adapter is built on every call; it is attached and the no-data tip set only once
		// initView has found the list view.
		adapter = new WaitAssignmentAdapter(getActivity(), data);
		if (pull_listview != null) {
			pull_listview.setAdapter(adapter);
			CommonUtils.setTip(list, tv_no_data, pull_listview);
		}

	}
}
