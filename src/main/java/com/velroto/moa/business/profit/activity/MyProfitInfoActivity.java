/*
 * Shows one customer's income entries for a single month, using the customer id, month label and
 * month code passed in on the intent. init reads those extras, wires the expand/collapse toggle
 * and the pull-to-refresh listener, then requests the first page. getMsg posts the paging fields,
 * the month code and the customer id. It maps its flag to a message code: 1 replaces the list and
 * builds a new adapter, and 2 appends a page to the existing list. The handler, the toggle and the
 * refresh listener all share page, list_info, adapter and spread.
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
 *  
 * 类描述：我的收益中我的客户收益合并版明细
 */
public class MyProfitInfoActivity extends BaseActivity{
	
	
	@BindView(id = R.id.head_title)
	private TextView head_title = null;// 头部标题

	/**
	 * cus_id and statics_month go into every request, while date_msg_str is only used to build the
	 * header label.
	 */
	private String cus_id = null;//客户id
	private String date_msg_str=null;//搜索的日期
	private String statics_month = null; //搜索的日期编码
	
	// 客户名字
	@BindView(id=R.id.tv_name_profit_info)
	private TextView tv_name_profit_info =null;
	
	//客户与收益
	@BindView(id=R.id.tv_name_and_profit_profit_info)
	private TextView tv_name_and_profit_profit_info = null;
	
	//客户数量
	@BindView(id=R.id.tv_customer_name_profit_info)
	private TextView tv_customer_name_profit_info = null;
	
	//全部展开和全部闭合
	@BindView(id=R.id.tv_ctrl_profit_info)
	private TextView  tv_ctrl_profit_info =null;
	
	@BindView(id=R.id.tv_tip_info_profit_business_info)
	private TextView tv_tip_info_profit_business_info =null;
	
	//收益列表
	private List<Map<String, Object>> list_info =null;
	
	// 下拉刷新
	@BindView(id = R.id.ll_profit_info_list)
	private PullToRefreshLayout ll_profit_info_list = null;
	
	// items
	@BindView(id = R.id.lv_my_customer_profit_info_list)
	private ListView lv_my_customer_profit_info_list = null;
	
	/**
	 * Null until the first successful code-1 response, which is why the toggle checks it before
	 * use, and replaced on every later code-1 response.
	 */
	private MyProfitInfoAdapter adapter;
	/**
	 * True means every item is expanded; it is handed to each newly built adapter so a refresh
	 * keeps the current expand state.
	 */
	private boolean spread = false;
	
	/**
	 * One-based page number that is changed before each request and rolled back on failure, e.g.
	 * at page 2 a load-more asks for 3, and a failed or empty reply sets it back to 2 so the next
	 * pull asks for 3 again.
	 */
	private int page =1;
	private int page_size =10;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(final Message msg) {
			Map<String, Object> data = null;
			String ret_msg = null;
			switch (msg.what) {
			case 1:
				data = CommonUtils.handleMsg(msg.obj + "", Map.class);
				// A ret_code of "000" is treated as success; any other code shows ret_msg instead.
				if ("000".equals(data.get("ret_code"))) {
					Map<String, Object> ret_data_map =(Map<String, Object>) data.get("ret_data");
					//客户名称
					tv_name_profit_info.setText(ret_data_map.get("cus_name")+"");
					
					// The whole list is replaced, so a refresh resets the page list to this first
					// page.
					list_info=(List<Map<String, Object>>) ret_data_map.get("income_list");
					System.out.println("list_info: "+list_info);
					adapter = new MyProfitInfoAdapter(MyProfitInfoActivity.this, list_info);
					adapter.open(spread);
					lv_my_customer_profit_info_list.setAdapter(adapter);
					
					//设置提示信息
					CommonUtils.setTip(list_info,tv_tip_info_profit_business_info,ll_profit_info_list);
					
				}else{
					ret_msg = String.valueOf(data.get("ret_msg"));
					ToastUtils.getInstance(MyProfitInfoActivity.this)
					.showLongToast(ret_msg);
				}
				
				break;
				
			case 2:
				data = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(data.get("ret_code"))) {
					Map<String, Object> ret_data_map =(Map<String, Object>) data.get("ret_data");
					List<Map<String, Object>> list_update =(List<Map<String, Object>>) ret_data_map.get("income_list");
					System.out.println("list_update: "+list_update);
					// A missing income_list is treated as no further page: the page counter is
					// rolled back and the adapter is flagged through setDate(true) before
					// redrawing.
					if (list_update == null) {
						page--;
						adapter.setDate(true);
						adapter.notifyDataSetChanged();
					} else {
						// Appends into list_info, the list given to the adapter's constructor,
						// then asks the view to redraw.
						list_info.addAll(list_update);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Server-side failure on a load-more also rolls the page back so the same page
					// is retried.
					page--;
					ret_msg = String.valueOf(data.get("ret_msg"));
					ToastUtils.getInstance(MyProfitInfoActivity.this)
					.showLongToast(ret_msg);
				}
				break;
			}
		}
	};
	
	
	@Override
	protected int getContentViewId() {
		return R.layout.bus_profit_activay_my_customer_profit_info;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		
		head_title.setText("我的受让人收益详情");
		
		ll_profit_info_list.setOnRefreshListener(new MyBigListener());
		
		
		
		//上个页面传过来的数据
		cus_id = getIntent().getStringExtra("cus_id");
		date_msg_str = getIntent().getStringExtra("date_msg_str");
		statics_month = getIntent().getStringExtra("statics_month");
		
		tv_name_and_profit_profit_info.setText(date_msg_str+"受让人收益");
		// The customer-count line is hidden on this screen but keeps its layout space.
		tv_customer_name_profit_info.setVisibility(View.INVISIBLE);
		
		tv_ctrl_profit_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The label always names the action the next tap will take, so collapsed shows
				// "全部展开" and expanded shows "全部闭合".
				if (spread) {
					tv_ctrl_profit_info.setText("全部展开");
					spread = false;
				} else {
					tv_ctrl_profit_info.setText("全部闭合");
					spread = true;
				}
				if (adapter!=null) {
					adapter.open(spread);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		//默认请求
		getMsg(0);
	}
	
	/**
	 * Flag 0 produces message code 1 (replace) and flag 1 produces code 2 (append); only the first
	 * entry of handlers is used, as a finish signal for the pull layout.
	 */
	private void getMsg(final int flag, final Handler... handlers) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("statics_month", statics_month);
		map.put("cus_id", cus_id);
		
		System.out.println("请求列表发送的map：" + map);
		HttpUtil.asyncPostMsg("/inve/getCusIncomeWithTransaSummary.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> result_map) {
						
						// The response body under "return_msg" is forwarded as a string; parsing
						// and the ret_code check happen in the handler.
						String msg = result_map.get("return_msg") + "";
						Message message1 = Message.obtain();
						if (flag == 0) {
							message1.what = 1;
						}
						if (flag == 1) {
							message1.what = 2;
						}
						// The finish signal is sent before the data message and whatever the
						// ret_code, so the refresh indicator stops on failures too.
						if (handlers.length > 0) {
							handlers[0].sendEmptyMessage(2);
						}
						message1.obj = msg;
						handler.sendMessage(message1);
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// A fresh handler per pull; it only reacts to code 2, which is what getMsg sends as
			// the finish signal.
			Handler finishHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Resetting to 1 before the request makes a refresh reload from the first page.
			page = 1;
			getMsg(0, finishHandler);
		}
		
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler finishHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Incremented before the request; the data handler undoes this if nothing comes back.
			page++;
			getMsg(1, finishHandler);
		}
	}
	
}
