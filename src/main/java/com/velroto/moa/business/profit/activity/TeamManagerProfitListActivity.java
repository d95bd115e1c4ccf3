/*
 * Shows one salesman's team customer income for a month in a pull-to-refresh list, using the
 * salesman id, month and a label text taken from the launching intent. init fills the header and
 * fires getMsg for page 1. getMsg posts the paging fields and hands the raw reply text to handler:
 * for page 1 it sets the team and salesman names and builds a new adapter, and for later pages it
 * appends to list_info. MyBigListener moves page before each request and passes a handler that
 * ends the refresh animation. An append needs list_info and adapter from a first-page reply.
 */
package com.velroto.moa.business.profit.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.profit.adapter.MyProfitListAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队客户收益列表界面
 */

public class TeamManagerProfitListActivity extends BaseActivity {

	/*
	 * 控件的初始化
	 */
	// 头部标题
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	// 头部的搜索按钮
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	// 时间
	@BindView(id = R.id.tv_search_time_business)
	private TextView tv_search_time_business = null;
	// 用户名
	@BindView(id = R.id.tv_name_team_profit)
	private TextView tv_name_team_profit = null;
	// 用户名和收益
	@BindView(id = R.id.tv_name_and_profit_profit_info)
	private TextView tv_name_and_profit_profit_info = null;
	// 上下拉组件
	@BindView(id = R.id.ll_transferrecord_refreshview_profit)
	private PullToRefreshLayout ll_transferrecord_refreshview_profit = null;
	// 列表布局
	@BindView(id = R.id.lv_my_customer_profit_list)
	private ListView lv_my_customer_profit_list = null;
	// 作为数据模板的list
	private List<Map<String, Object>> list_info = null;
	// 没有数据的提示
	@BindView(id = R.id.tv_tip_info_profit_business)
	private TextView tv_tip_info_profit_business = null;

	// 适配器声明
	private MyProfitListAdapter adapter;

	// 接收参数
	private String salesman_id = null;
	/**
	 * Label text from the intent, placed in front of the customer income caption.
	 */
	private String date_msg_str = null;
	private String statics_month = null;

	// 页码
	private int page = 1;
	// 每页的个件数
	private int page_size = 10;

	@Override
	protected int getContentViewId() {
		return R.layout.bus_profit_activity_team_customer_profit_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		salesman_id = getIntent().getStringExtra("salesman_id");
		date_msg_str = getIntent().getStringExtra("date_msg_str");
		statics_month = getIntent().getStringExtra("statics_month");

		head_title.setText("团队客户收益");
		tv_name_and_profit_profit_info.setText(date_msg_str + "客户收益");
		head_image.setBackgroundResource(R.drawable.magnifier);
		// 给上下拉刷新设置监听器
		ll_transferrecord_refreshview_profit.setOnRefreshListener(new MyBigListener());
		this.getMsg();
	}

	/**
	 * 获取客户收益列表信息
	 */
	private void getMsg(final Handler... handlers) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("statics_month", statics_month);
		map.put("salesman_id", salesman_id);
		// Captured when the request is sent, so the message code follows the page this request
		// asked for even if page changes before the reply.
		final boolean firstPage = page == 1;
		System.out.println("请求列表发送的map：" + map);
		HttpUtil.asyncPostMsg("/inve/getCusIncomeWithCustomerSummary.do", this, map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> data) {
						// 返回的原数据
						String msg = data.get("return_msg") + "";
						Message rMsg = Message.obtain();
						// Page 1 is posted as message 0 (first load), later pages as message 1.
						rMsg.what = firstPage ? 0 : 1;
						rMsg.obj = msg;
						handler.sendMessage(rMsg);
						// The refresh handler's message 1 ends its animation; it is sent after the
						// data message is queued, on every successful callback, whatever ret_code
						// says.
						if (handlers.length > 0) {
							handlers[0].sendEmptyMessage(1);
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// 首次拉取数据
				Map<String, Object> return_map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(return_map.get("ret_code"))) {
					Map<String, Object> date_msg = (Map<String, Object>) return_map.get("ret_data");
					// Title and salesman line come from the reply, replacing the fixed title set
					// in init.
					head_title.setText(CommonUtils.getO(date_msg, "team_name") + "团队客户收益");
					tv_name_team_profit.setText(
							CommonUtils.getO(date_msg, "salesman_name") + " " + CommonUtils.getO(date_msg, "salesman_short_code"));
					list_info = (List<Map<String, Object>>) date_msg.get("income_list");
					System.out.println("list_info: " + list_info);
					// The adapter receives the time view's current text and statics_month, with
					// the value 2; each first-page reply replaces the adapter and its list.
					adapter = new MyProfitListAdapter(TeamManagerProfitListActivity.this, list_info,
							tv_search_time_business.getText().toString(), statics_month, 2);
					lv_my_customer_profit_list.setAdapter(adapter);
					CommonUtils.setTip(list_info, tv_tip_info_profit_business, ll_transferrecord_refreshview_profit);
				} else {
					ToastUtils.getInstance(TeamManagerProfitListActivity.this).showLongToast(String.valueOf(return_map.get("ret_msg")));
				}

				break;
			}
			case 1: {
				// 要列表下
				Map<String, Object> return_map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(return_map.get("ret_code"))) {
					List<Map<String, Object>> list_update = (List<Map<String, Object>>) ((Map<String, Object>) return_map.get("ret_data")).get("income_list");
					System.out.println("list_update: " + list_update);
					// A reply with no income_list is dropped without any change to page.
					if (list_update == null) {
						break;
					} else {
						list_info.addAll(list_update);
						adapter.notifyDataSetChanged();
						// The tip is judged on the whole accumulated list.
						CommonUtils.setTip(list_info, tv_tip_info_profit_business, ll_transferrecord_refreshview_profit);
					}
				} else {
					// page is not stepped back on an error code, so the next pull-up asks for the
					// following page number.
					ToastUtils.getInstance(TeamManagerProfitListActivity.this).showLongToast(String.valueOf(return_map.get("ret_msg")));
				}

				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 上下拉刷新实现
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler handlerDown = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// A pull-down restarts at page 1, so its reply is posted as message 0 and rebuilds the
			// headers and the list.
			page = 1;
			getMsg(handlerDown);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载操作
			Handler handlerUp = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Raised before getMsg reads it; for example, after page 1, a pull-up requests page 2
			// and its reply is appended.
			page++;
			getMsg(handlerUp);
		}
	}
}
