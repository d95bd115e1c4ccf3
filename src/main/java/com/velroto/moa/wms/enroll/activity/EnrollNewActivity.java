/*
 * Shows the server's enrollment slots, lets the user pick a slot and its items, and submits an
 * enrollment. getMsg fetches the list, and its callback re-tags the reply as what 0 so the handler
 * can build a fresh EnrollNewAdapter. That adapter reports back through the same handler: what 1
 * carries the chosen config id, and what 2 carries the map the user wants to enroll in. Case 2
 * checks that at least one item is selected and may ask for confirmation before sendMsg posts. The
 * reply comes back as what 3, which reloads the list. main_key is kept between reloads so each new
 * adapter opens with the same config expanded.
 */
package com.velroto.moa.wms.enroll.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayoutNoUp;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;
import com.velroto.moa.wms.enroll.adapter.EnrollNewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：报名排队
 */
public class EnrollNewActivity extends BaseActivity {
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	@BindView(id = R.id.pull_layout_noup)
	private PullToRefreshLayoutNoUp pull_layout_noup=null;
	@BindView(id = R.id.plv_listview)
	private NoScrollListview plv_listview = null;
	@BindView(id = R.id.tv_no_line_up)
	private TextView tv_no_line_up = null;

	/**
	 * A single listener instance is kept for the pull layout, which only supports pull-down
	 * refresh.
	 */
	private MyListenerNoUp listener = new MyListenerNoUp();

	private EnrollNewAdapter adapter = null;
	/**
	 * This list is replaced by the handler's case 0 on every successful fetch; it is never edited
	 * in place.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// 报名对象(第一层报名单)
	private Map<String, Object> map = new HashMap<String, Object>();
	// 第二层报名单
	private List<Map<String, Object>> list_split = new ArrayList<Map<String, Object>>();
	// 当前选中的报名配置，传给adapter
	private String main_key = "";

	@Override
	protected int getContentViewId() {
		return R.layout.activity_enroll_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		head_title.setText("报名排队");
		head_image.setText("记录");
		// 下拉刷新控件
		pull_layout_noup.setOnRefreshListener(listener);

		// Starts the first load; the result arrives later through the handler's case 0.
		getMsg();

		head_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtils.filter()) {
					return;
				}
				Intent mIntent = new Intent();
				mIntent.setClass(EnrollNewActivity.this, RecordActivity.class);
				EnrollNewActivity.this.startActivity(mIntent);
			}
		});
	}

	// 处理网络回调和adapter传回的事件
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 builds a new adapter on every load and passes the current main_key into it.
			// An empty list hides the pull layout and shows the placeholder text instead.
			case 0:
				list = (List<Map<String, Object>>) msg.obj;
				if (list.size() > 0) {
					tv_no_line_up.setVisibility(View.GONE);
					pull_layout_noup.setVisibility(View.VISIBLE);
					adapter = new EnrollNewAdapter(EnrollNewActivity.this, list,
							handler, main_key);
					plv_listview.setAdapter(adapter);
				} else {
					tv_no_line_up.setVisibility(View.VISIBLE);
					pull_layout_noup.setVisibility(View.GONE);
				}
				break;
			// 上层adapter传回来的main_key
			case 1:
				// Only the id is stored here; the adapter has already redrawn itself, and the
				// value takes effect when case 0 next builds an adapter.
				main_key = (String) msg.obj;
				Log.i("wsy", "main_key1:" + main_key);
				break;
			// 上层adapter传回来的map(报名)
			case 2:
				// The map is stored in the field before the filter check, because sendMsg later
				// reads this map and list_split.
				map = (Map<String, Object>) msg.obj;
				if (CommonUtils.filter()) {
					return;
				}
				list_split = CommonUtils.getList(map, "orderList");
				// A detail counts as selected when its "check" value is the string "1". If none is
				// selected, a toast is shown and nothing is submitted.
				boolean is_check = false;
				for (int i = 0; i < list_split.size(); i++) {
					if ("1".equals(list_split.get(i).get("check"))) {
						is_check=true;
					}
				}
				if(is_check!=true){
					ToastUtils.getInstance(EnrollNewActivity.this).showLongToast(
							"请至少选择一个报名项！");
					return;
				}
				
				// When is_bel_salesman_order is "0", a two-button dialog warns about the region's
				// device. Only choice 0 ("继续报名") calls sendMsg; any other choice drops the
				// request.
				if ("0".equals(CommonUtils.getO(map, "is_bel_salesman_order"))) {
					BaseActivity.showDialogTwoButtonNoTipOrange(
							EnrollNewActivity.this, "中签后您需要使用" + CommonUtils.getO(map, "can_use_region") + "设备，否则无法签单！", "继续报名", "取消报名", new PopUpWindowCallBack() {
						
								@Override
								public void select(int i) {
									switch (i) {
									case 0:
										sendMsg();
										break;
									default:
										break;
									}
									
								}
							});
				} else {
					sendMsg();
				}
				break;
			// 提交报名后重新获取列表
			case 3:
				// Case 3 is reached only from sendMsg's success callback.
				getMsg();
				break;
			default:
				break;
			}
		}
	};

	// 获取提报名单
	public void getMsg() {
		// The request sends no parameters. The callback rewrites what to 0 so the reply lands in
		// case 0.
		HttpUtil.asyncGetMsg("/wfc/inve/getTransaOrderConfigListMoa.do", this,
				new HashMap<String, Object>(), new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 0;
						handler.sendMessage(msg);
					}

				}, 0);

	}

	// 提交报名
	public void sendMsg() {

		// Reads map and list_split from the handler's case 2, so it must only run after that case
		// has filled them.
		Map<String, Object> map_intent = new HashMap<String, Object>();
		map_intent.put("mwf_inve_transa_order_config_id",
				CommonUtils.getO(map, "mwf_inve_transa_order_config_id"));

		String detail_id = "";
		// When several items are checked, the loop keeps the last one. For example, with items 0
		// and 2 checked, item 2's detail id is sent.
		for (int i = 0; i < list_split.size(); i++) {
			if ("1".equals(CommonUtils.getO(list_split.get(i), "check"))) {
				detail_id = CommonUtils.getO(list_split.get(i),
						"mwf_inve_transa_order_config_detail_id");
			}
		}
		map_intent.put("mwf_inve_transa_order_config_detail_id", detail_id);
		HttpUtil.asyncPostMsg("/wfc/inve/submitTransaOrderInfoMoa.do", this,
				map_intent, new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message message) {
						// what 3 makes the handler reload the list after a successful submit.
						message.what = 3;
						handler.sendMessage(message);
					}
				}, 0);
	}

	@SuppressLint("HandlerLeak")
	public class MyListenerNoUp implements PullToRefreshLayoutNoUp.OnRefreshListenerNoUp {
		@Override
		public void onRefresh(final PullToRefreshLayoutNoUp pullToRefreshLayout) {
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
			// refreshFinish is posted right after the request starts, so the indicator closes
			// without waiting for the response.
			getMsg();
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayoutNoUp pullToRefreshLayout) {
			// 不支持上拉加载
		}

		@Override
		public void setLayout(float currY) {

		}
	}

}
