/*
 * Shows a queue list fetched from the server, with pull-to-refresh limited to one request per ten
 * seconds. getHttp sends the app version to the clerk-data endpoint and passes the raw reply text
 * to the handler as message 0. When ret_code is "000", the handler either fills one list, or
 * splits the rows into two lists with a divider tip, or shows the empty view. A runnable adds one
 * to recLen every second, and the refresh listener reads recLen to allow or refuse a new request.
 */
package com.velroto.moa.queue.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排队动态
 */
public class LineUpQueueActivity extends BaseActivity {
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	@BindView(id = R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout layout = null;
	@BindView(id = R.id.tv_tip)
	private TextView tv_tip = null;
	@BindView(id = R.id.ll_warm_tip)
	private LinearLayout ll_warm_tip = null;
	@BindView(id = R.id.lv_approval_list)
	private ListView lv_wait_list = null;

	@BindView(id = R.id.ll_check_tip)
	private LinearLayout ll_check_tip = null;
	@BindView(id = R.id.lv_approval_list2)
	private ListView lv_wait_list2 = null;
	@BindView(id = R.id.ll_no_data)
	private LinearLayout ll_no_data = null;

	private LineUpQueueAdapter adapter = null;
	private LineUpQueueAdapter adapter2 = null;
	private TextView tv_list_zanwu = null;
	/**
	 * Seconds since the screen opened or since the last refresh that sent a request; it starts at
	 * 0, so a pull in the first ten seconds is refused too.
	 */
	private int recLen = 0;
	/**
	 * Rows of clerk_data from the latest successful reply; the handler replaces this field instead
	 * of filling it in place.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * With sort_type "1", rows whose is_order_type is "1" go here and the rest go to list_other,
	 * shown in the second list.
	 */
	private List<Map<String, Object>> list_enroll = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list_other = new ArrayList<Map<String, Object>>();

	private RefreshViewListener listener = new RefreshViewListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		// Starts the one-second tick that feeds the refresh throttle. The tick keeps rescheduling
		// itself until the screen is destroyed.
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.line_up_queue_activity;
	}

	/**
	 * The reply reaches handleMessage through the message queue, so it runs only after this method
	 * returns and adapter has been set.
	 */
	private void init() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("排队动态");
		lv_wait_list = (ListView) findViewById(R.id.lv_approval_list);
		layout = (PullToRefreshLayout) findViewById(R.id.ll_transferrecord_refreshview);
		getHttp();
		adapter = new LineUpQueueAdapter(getApplicationContext(), list);
		lv_wait_list.setAdapter(adapter);
		layout.setOnRefreshListener(listener);
	}

	private void getHttp() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("version", CommonUtils.getVersionName());
		// Only onSuccess is overridden here; a missing return_msg becomes the text "null" through
		// string concatenation.
		HttpUtil.asyncGetMsg("/inve/phoneGetClerkData.do", LineUpQueueActivity.this, params,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> rtnMap) {
						String handlerStr = rtnMap.get("return_msg") + "";
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = handlerStr;
						handler.sendMessage(msg);
					}

				});

	}

	/**
	 * Created on the activity's thread, so handleMessage updates views there even if onSuccess
	 * runs elsewhere; replies whose ret_code is not "000" change nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> handlerMap = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(handlerMap.get("ret_code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> retMap = (Map<String, Object>) handlerMap.get("ret_data");
					String keepAccount = CommonUtils.getO(retMap, "keep_account");
					list = CommonUtils.getList(retMap, "clerk_data");
					// Empties rows still shown from an earlier sort_type "1" reply before the
					// views are rebuilt.
					list_enroll.clear();
					list_other.clear();
					adapter.notifyDataSetChanged();
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					// Hidden on every reply; only the sort_type "1" branch shows them again.
					lv_wait_list2.setVisibility(View.GONE);
					ll_check_tip.setVisibility(View.GONE);
					if (list.size() > 0) {
						// Only sort_type "2" and "1" build new adapters. Any other value keeps the
						// current adapters, with the second list and the divider tip hidden, and
						// only updates tv_tip.
						if ("2".equals(CommonUtils.getO(retMap, "sort_type"))) {
							lv_wait_list.setVisibility(View.VISIBLE);
							ll_no_data.setVisibility(View.GONE);
							adapter = new LineUpQueueAdapter(getApplicationContext(), list);
							lv_wait_list.setAdapter(adapter);
						} else if ("1".equals(CommonUtils.getO(retMap, "sort_type"))) {
							lv_wait_list.setVisibility(View.VISIBLE);
							ll_no_data.setVisibility(View.GONE);
							lv_wait_list2.setVisibility(View.VISIBLE);
							for (int i = 0; i < list.size(); i++) {
								if ("1".equals(CommonUtils.getO(list.get(i), "is_order_type"))) {
									list_enroll.add(list.get(i));

								} else {
									list_other.add(list.get(i));
								}
							}
							// E.g. is_order_type values "1","0","1" give two enroll rows and one
							// other row, so the divider tip is shown; all rows of one kind hide
							// it.
							if (list_enroll.size() > 0 && list_other.size() > 0) {
								ll_check_tip.setVisibility(View.VISIBLE);
							} else {
								ll_check_tip.setVisibility(View.GONE);
							}
							adapter = new LineUpQueueAdapter(getApplicationContext(), list_enroll);
							lv_wait_list.setAdapter(adapter);
							adapter2 = new LineUpQueueAdapter(getApplicationContext(), list_other);
							lv_wait_list2.setAdapter(adapter2);
						}

						// Only reached when rows exist, so a reply with no rows leaves tv_tip as
						// the previous reply set it.
						if (TextUtils.isEmpty(keepAccount)) {
							tv_tip.setVisibility(View.GONE);
						} else {
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("当前剩余可购债权" + keepAccount + "万元.");
						}

					} else {
						lv_wait_list.setVisibility(View.GONE);
						ll_check_tip.setVisibility(View.GONE);
						lv_wait_list2.setVisibility(View.GONE);
						ll_no_data.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	};

	// 刷新框架监听器
	@SuppressLint("HandlerLeak")
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// 距上次请求不足10秒时不再刷新
			if (recLen < 10) {
				// E.g. recLen 3 shows a toast asking for 7 more seconds; at 10 or more the counter
				// restarts and a request goes out.
				int seconds = 10 - recLen;
				ToastUtils.getInstance(LineUpQueueActivity.this).showShortToast("请" + seconds + "s后再次刷新！");
			} else {
				recLen = 0;
				getHttp();
			}
			// The refresh indicator is closed in both branches without waiting for the reply.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			}.sendEmptyMessage(1);
		}

	}

	@Override
	protected void onDestroy() {
		// Without this, the self-rescheduling runnable keeps posting to handler after the screen
		// is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Each run adds one second to recLen and posts itself again one second later.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recLen++;
			handler.postDelayed(this, 1000);
		}
	};

}
