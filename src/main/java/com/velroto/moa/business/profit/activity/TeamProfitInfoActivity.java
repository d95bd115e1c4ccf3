/*
 * Shows one customer's income transactions for a month in a pull-to-refresh list, for the customer
 * id and month passed in the intent. init sets the fixed labels, wires a toggle on the control
 * text and requests page 1. getMsg posts the paging fields and hands the raw reply text to
 * handler: for page 1 it sets the team, salesman and customer names and builds a new adapter, and
 * for later pages it appends to list_info. MyBigListener moves page before each request and gives
 * getMsg a handler that ends the refresh animation.
 */
package com.velroto.moa.business.profit.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.profit.adapter.MyProfitInfoAdapter;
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
 * 团队客户收益详情界面
 */

public class TeamProfitInfoActivity extends BaseActivity{

	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	
	private String cus_id = null;
	private String statics_month = null;
	
	@BindView(id = R.id.tv_name_profit_info)
	private TextView tv_name_profit_info = null;
	@BindView(id = R.id.tv_name_and_profit_profit_info)
	private TextView tv_name_and_profit_profit_info = null;
	@BindView(id = R.id.tv_customer_name_profit_info)
	private TextView tv_customer_name_profit_info = null;
	@BindView(id = R.id.tv_ctrl_profit_info)
	private TextView tv_ctrl_profit_info = null;
	@BindView(id = R.id.tv_tip_info_profit_business_info)
	private TextView tv_tip_info_profit_business_info = null;
	//作为数据模板的list
	private List<Map<String, Object>> list_info = null;
	
	@BindView(id = R.id.ll_profit_info_list)
	private PullToRefreshLayout ll_profit_info_list = null;
	@BindView(id = R.id.lv_my_customer_profit_info_list)
	private ListView lv_my_customer_profit_info_list = null;
	
	//适配器声明
	private MyProfitInfoAdapter adapter;
	
	/**
	 * Value passed to adapter.open on the next tap of the control text; it starts at false and
	 * flips after each call.
	 */
	private boolean spread = false;
	
	//页码
	private int page = 1;
	// 每页的个件数
	private int page_size = 10;
	
	@Override
	protected int getContentViewId() {
		return R.layout.bus_profit_activay_my_customer_profit_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	/**
	 * 
	 * <p>Title: init</p>
	 * <p>Description: 初始化函数</p>
	 */
	private void init() {
		head_title.setText("团队客户收益详情");
		//给上下拉刷新设置监听器
		ll_profit_info_list.setOnRefreshListener(new MyBigListener());
		
		cus_id = getIntent().getStringExtra("cus_id");
		statics_month = getIntent().getStringExtra("statics_month");
		//给部分控件填充内容
		tv_name_and_profit_profit_info.setText("客户经理");
		tv_ctrl_profit_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps before the first page has built an adapter are ignored and leave spread
				// unchanged.
				if (adapter == null) {
					return;
				}
				// open receives the value from before the flip: the first tap passes false, the
				// second true, and so on.
				adapter.open(spread);
				adapter.notifyDataSetChanged();
				if(spread == true){
					spread = false;
				}else {
					spread = true;
				}
			}
			
		});
		this.getMsg();
	}

	/**
	 * 
	 * <p>Title: getMsg</p>
	 * <p>Description: 得到列表信息</p>
	 */
	private void getMsg(final Handler... handlers) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("statics_month", statics_month);
		map.put("cus_id", cus_id);
		// Copied at send time, so the reply is classed by the page it asked for even if page moves
		// before it returns.
		final int req_page = page;
		System.out.println("请求列表发送的map：" + map);
		HttpUtil.asyncPostMsg("/inve/getCusIncomeWithTransaSummary.do", this, map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> data) {
						// 返回的原数据
						String msg = data.get("return_msg") + "";
						Message rMsg = Message.obtain();
						// A first-page response is posted as message 0, which rebuilds the headers
						// and list; later pages are posted as message 1 and appended.
						rMsg.what = req_page > 1 ? 1 : 0;
						rMsg.obj = msg;
						handler.sendMessage(rMsg);
						// Every passed handler gets message 1, which ends its animation; init
						// passes none, and each listener call passes one. This runs on every
						// successful callback, whatever ret_code says.
						for (Handler h : handlers) {
							h.sendEmptyMessage(1);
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
				Map<String, Object> return_map = CommonUtils.handleMsg(msg.obj+"", Map.class);
				if("000".equals(return_map.get("ret_code"))){
					Map<String, Object> date_msg = (Map<String, Object>) return_map.get("ret_data");
					// Header texts are rebuilt from the reply, replacing the fixed title and
					// labels set in init.
					head_title.setText(CommonUtils.getO(date_msg, "team_name") + "客户收益详情");
					tv_customer_name_profit_info.setText(CommonUtils.getO(date_msg, "salesman_name") + 
							" " + CommonUtils.getO(date_msg, "salesman_short_code"));
					// cus_name is read straight from the map, so a missing key shows the text
					// null.
					tv_name_profit_info.setText(date_msg.get("cus_name") + "");
					list_info = (List<Map<String, Object>>) date_msg.get("income_list");
					System.out.println("list_info: " + list_info);
					// A new adapter is made for each first-page response. spread keeps its value
					// across responses.
					adapter = new MyProfitInfoAdapter(TeamProfitInfoActivity.this,list_info);
					lv_my_customer_profit_info_list.setAdapter(adapter);
					CommonUtils.setTip(list_info, tv_tip_info_profit_business_info, ll_profit_info_list);
				}else{
					ToastUtils.getInstance(TeamProfitInfoActivity.this).showLongToast(String.valueOf(return_map.get("ret_msg")));
				}
				
				break;
			}
			case 1: {
				// 要列表下
				Map<String, Object> return_map = CommonUtils.handleMsg(msg.obj+"", Map.class);
				if("000".equals(return_map.get("ret_code"))){
					List<Map<String, Object>> list_update = (List<Map<String, Object>>) ((Map<String, Object>) return_map.get("ret_data")).get("income_list");
					System.out.println("list_update: " + list_update);
					// A reply with no income_list is dropped; an append relies on list_info and
					// adapter from an earlier first-page reply.
					if (list_update == null) {
						break;
					} else {
						list_info.addAll(list_update);
						adapter.notifyDataSetChanged();
						CommonUtils.setTip(list_info, tv_tip_info_profit_business_info, ll_profit_info_list);
					}
				}else{
					// page is not stepped back on an error code, so the next pull-up asks for the
					// page after the one that failed.
					ToastUtils.getInstance(TeamProfitInfoActivity.this).showLongToast(String.valueOf(return_map.get("ret_msg")));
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
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener{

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
			// Resetting to 1 makes the reply a first page, so the headers, list and adapter are
			// rebuilt.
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
			// Raised before the request; for example, with page 2 loaded, a pull-up sends page 3
			// and its rows are appended.
			page++;
			getMsg(handlerUp);
		}
		
	}
	
}
