/*
 * Shows a pull-to-refresh list of entries fetched from an approval list endpoint. A fetch starts
 * whenever the fragment becomes visible to the user and on each pull-down refresh. The network
 * callback hands the raw response text to a main-thread Handler, which parses it and, when the
 * return code is "000", rebuilds the shown rows through setList. The shared `empty` flag, set by
 * getHttp before the request, picks the handler branch and tells setList whether to drop earlier
 * rows. The handler writes to views that initView binds in onActivityCreated.
 */
package com.velroto.moa.homefragment.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.WithMeApplovalAdapter;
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

public class WaitApproalFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {

	private PullableListView pull_listview = null;
	private PullToRefreshLayout layout = null;
	/**
	 * Backing list owned by the adapter; `list` below holds only the rows of the latest response
	 * and is merged into this one.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private WithMeApplovalAdapter adapter;
	/**
	 * True makes the next response replace the rows (message what 0), false makes it append them
	 * (what 1); every call shown passes true.
	 */
	private Boolean empty;
	private TextView tv_no_data;

	private RefreshViewListener listener = new RefreshViewListener();
	private Gson gson = new Gson();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		View view = inflater.inflate(R.layout.wait_approval_fragment, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initView() {
		tv_no_data = (TextView) getView().findViewById(R.id.ioa_activity_task_list_message_text);
		layout = ((PullToRefreshLayout) getView().findViewById(R.id.ioa_activity_task_list_refresh_view));
		layout.setOnRefreshListener(listener);
		pull_listview = (PullableListView) getView().findViewById(R.id.ioa_activity_task_list_content_view);

	}

	/**
	 * The callback reads the `empty` field when the response arrives, not the argument given here,
	 * so a later call changes how an earlier response is handled.
	 */
	private void getHttp(Boolean b) {
		empty = b;
		final Map<String, Object> map = new HashMap<String, Object>();
		HttpUtil.asyncGetMsg("/ioa/getApproveIndexList.do?v=1.1.9", null, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				// Concatenating with an empty string turns a missing return_msg into the text
				// "null" instead of a null reference.
				String return_str = map.get("return_msg") + "";
				Message msg = Message.obtain();
				if (empty) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
				msg.obj = return_str;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Example: with 3 rows shown and a response of 2 rows, a replacing load leaves 2 rows and an
	 * appending one leaves 5. The first replacing load creates the adapter and attaches it; later
	 * loads hand the same data list back to it, so the append branch needs the adapter to exist
	 * already.
	 */
	private void setList() {
		if (empty) {
			data.clear();
		}
		// A missing or empty applyList adds nothing, so a replacing load then leaves the list
		// blank.
		if (list != null && list.size() > 0) {
			data.addAll(list);
		}
		if (empty) {
			if (adapter == null) {
				adapter = new WithMeApplovalAdapter(getActivity(), data);
				pull_listview.setAdapter(adapter);
			} else {
				adapter.setDataList(data);
			}
		} else {
			if (list == null || list.size() <= 0) {
				adapter.setDataList(data);
			} else {
				adapter.setDataList(data);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the replacing branch updates the no-data tip; the appending branch leaves it as
			// it was.
			case 0: {
				Map<String, Object> map_0 = new HashMap<>();
				map_0 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				if (CommonUtils.getO(map_0, "ret_code").equals("000")) {
					Map<String, Object> ret_map = (Map<String, Object>) map_0.get("ret_data");
					list = (List<Map<String, Object>>) ret_map.get("applyList");
					setList();
					// 如果数据为空则设置TextView的数据
					CommonUtils.setTip(list, tv_no_data, pull_listview);
				}

				break;
			}
			case 1: {
				Map<String, Object> map_update = new HashMap<>();
				map_update = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				if (CommonUtils.getO(map_update, "ret_code").equals("000")) {
					Map<String, Object> ret_map = (Map<String, Object>) map_update.get("ret_data");
					list = (List<Map<String, Object>>) ret_map.get("applyList");
					setList();
				}
				break;
			}
			}
		}

	};

	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The indicator is closed by a message queued right after the request starts, so it
			// does not wait for the response.
			Handler refresHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				};
			};
			getHttp(true);
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Load-more sends no request; it only closes the load-more indicator.
			Handler loadMore = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				};
			};
			loadMore.sendEmptyMessage(1);
		}
	}

	@Override
	public View getScrollableView() {
		return pull_listview;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible it reloads the full list, replacing the current
		// rows.
		if (isVisibleToUser) {
			getHttp(true);
		}
	}
}
