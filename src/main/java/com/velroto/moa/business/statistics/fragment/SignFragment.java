/*
 * Shows a paged list of redeem detail rows for one statistics date, fetched ten rows per page from
 * the server. A pull-down sets the page back to 1 and replaces the rows, and a pull-up asks for
 * the next page and appends to them. Both go through getHttp, whose reply is posted to the
 * main-thread handler and merged by setList into the row list the adapter shows. A footer view is
 * added when a next-page reply brings no rows, and it is removed on the next replacing reply.
 */
package com.velroto.moa.business.statistics.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.SignRedeemAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SignFragment extends Fragment {

	// 上拉下啦
	private PullToRefreshLayout refresh_view;
	// 列表
	private PullableListView pullList;
	private int page = 1;// 页码
	/**
	 * Holds only the rows of the latest reply; the handler sets it and setList merges it into
	 * Data.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/**
	 * Holds every row shown so far; this same list object is passed to the adapter when it is
	 * created and on each setData call.
	 */
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * Taken from each reply: true means it replaces the shown rows, as on a refresh. False means
	 * it is appended, as for the next page.
	 */
	private Boolean empty = true;// 是否为空
	/**
	 * Stays at 0 or 1, so footView is added at most once and removed only when it is present.
	 */
	private int mFooterViewInfos = 0;// 设置状态用来设置footerView是否存在
	private SignRedeemAdapter adapter = null;
	private View footView;// 赞无

	public SignFragment() {
	}

	public SignFragment(String stat_date) {
		this.stat_date = stat_date;
	}

	private String stat_date;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_fragment_sign_bill, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// The request starts before the views are looked up. This works because the reply reaches
		// setList through handler.sendMessage, which queues it until init has returned.
		getHttp(true);
		refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.bfsb_pull_layout);
		pullList = (PullableListView) getActivity().findViewById(R.id.bfsb_listview);
		// 设置监听器
		MyListener myListener = new MyListener();
		refresh_view.setOnRefreshListener(myListener);
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);
	}

	// 请求接口
	private void getHttp(final boolean empty1) {
		empty = empty1;
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		params.put("page_size", 10);
		params.put("stat_date", stat_date);
		params.put("stat_type", 1);
		HttpUtil.asyncGetMsg("/wfc/inve/transaRedeemDetailMoa.do", getActivity(), params,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						// arg1 carries the mode that started this request (1 replace, 0 append)
						// and obj carries the reply rows, so the handler does not rely on what the
						// empty field holds when the reply arrives.
						handler.sendMessage(handler.obtainMessage(200, empty1 ? 1 : 0, 0, msg.obj));
					}

				}, 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				// A null or empty reply leaves Data unchanged, apart from the clear that a
				// replacing reply does.
				List = (List<Map<String, Object>>) msg.obj;
				empty = msg.arg1 == 1;
				setList();
			}
		}
	};

	// 设置列表内容
	private void setList() {
		// 先清空数据
		if (empty) {
			Data.clear();
		}
		// 添加新的数据
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}
		// The first reply creates the adapter whatever the mode; later replacing replies also drop
		// the footer.
		if (empty || adapter == null) {
			if (adapter == null) {
				adapter = new SignRedeemAdapter(getActivity(), Data);
				pullList.setAdapter(adapter);
			} else {
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		} else {
			if (List != null && List.size() > 0) {
				adapter.setData(Data);
			} else {
				// Example: on page 3 a reply with zero rows adds the footer, and a later pull-down
				// resets to page 1 and removes it.
				if (mFooterViewInfos <= 0) {
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setData(Data);
			}
		}
	}

	/**
	 * 内部类 // 设置监听器
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {// 下拉
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// 结束刷新
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			page = 1;
			getHttp(true);
			// refreshFinish is posted right after the request starts, so the spinner ends without
			// waiting for the reply.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {// 上拉
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// 结束刷新
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Each pull-up raises the page by one before the request; only a pull-down sets it
			// back to 1.
			page = page + 1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}
}
