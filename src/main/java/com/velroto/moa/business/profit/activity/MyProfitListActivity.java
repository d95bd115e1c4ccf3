/*
 * Lists customer income summaries for a selectable month. Startup is chained: getDate fetches the
 * available months, and the code-0 handler branch builds the month labels and a label-to-code map.
 * That branch takes the entry flagged date_init_value 1 as the current month and only then calls
 * getMsg(0), so the first list request already carries a month code. Tapping the month label opens
 * a picker that switches statics_month and reloads from page 1. The header magnifier opens
 * ProfitSearchActivity with the current month. Pull-to-refresh resets page to 1, load-more
 * advances it, and page, list_info, adapter and statics_month are shared across all of these.
 */
package com.velroto.moa.business.profit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.profit.adapter.MyProfitListAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：我的客户收益合并版
 */
public class MyProfitListActivity extends BaseActivity implements
		View.OnClickListener {
	
	
	@BindView(id = R.id.head_title)
	private TextView head_title = null;// 头部标题

	@BindView(id = R.id.head_image)
	private TextView head_image = null; // 头部图片
	
	//条件选择
	@BindView(id=R.id.tv_search_time_business)
	private TextView tv_search_time_business = null;
	
	// 下拉刷新
	@BindView(id = R.id.ll_transferrecord_refreshview_profit)
	private PullToRefreshLayout ll_transferrecord_refreshview_profit = null;

	// items
	@BindView(id = R.id.lv_my_customer_profit_list)
	private ListView lv_my_customer_profit_list = null;

	// 弹出框布局
	@BindView(id = R.id.ll_search_layout_business)
	private LinearLayout ll_search_layout_business = null;
	// 关联弹出框
	@BindView(id = R.id.rl_search_primary_word_business)
	private RelativeLayout rl_search_primary_word_business = null;
	
	/**
	 * Month labels in server order; null until the month response arrives, which keeps the picker
	 * from opening before then.
	 */
	private List<String> list = null;
	private List<Map<String, Object>> list_info = null;
	private MyProfitListAdapter adapter;
	/**
	 * Maps each month label to its code; if two entries share a label, the later code wins.
	 */
	private Map<String, String> type_map = null;
	
	
	// 展示弹出框布局
	@BindView(id = R.id.ll_search_waitapp_business)
	private LinearLayout ll_search_waitapp_business = null;

	// 弹出框的搜索框
	@BindView(id = R.id.et_search_primary_word_business)
	private TextView et_search_primary_word_business = null;
	
	
	// 提示信息
	@BindView(id=R.id.tv_tip_info_profit_business)
	private TextView  tv_tip_info_profit_business =null;
	
	
	/**
	 * date_init_value, date_msg_str and date_code are overwritten for each entry in the month loop
	 * and afterwards hold the last entry's values.
	 */
	int date_init_value;
	
	String date_msg_str="";
	String date_code="";
	
	private int page = 1;
	private int page_size = 10;
	/**
	 * Set from the month response; if no entry has date_init_value 1 it stays null and is sent as
	 * null.
	 */
	private String statics_month=null;
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(final Message msg) {
			Map<String, Object> data = null;
			switch (msg.what) {
			case 0:
				
				data= CommonUtils.handleMsg(msg.obj+"",Map.class);
				if("000".equals(data.get("ret_code"))){
					// Each month entry must contain date_msg_str, date_code and date_init_value,
					// the last as integer text, because toString() and Integer.valueOf are applied
					// to them directly.
					List<Map<String, Object>> list_map=(List<Map<String, Object>>) data.get("ret_data");
					System.out.println("list_map: "+list_map);
					list =new ArrayList<String>();
					type_map =new HashMap<String, String>();
					for (int i = 0; i < list_map.size(); i++) {
						date_msg_str=list_map.get(i).get("date_msg_str").toString();
						date_code=list_map.get(i).get("date_code").toString();
						date_init_value=Integer.valueOf(list_map.get(i).get("date_init_value").toString());
						list.add(date_msg_str);
						type_map.put(date_msg_str, date_code);
						if(date_init_value==1){
							tv_search_time_business.setText(date_msg_str);
							statics_month=date_code;
						}
					}
					// The list request is issued here rather than in init so that it runs after
					// statics_month has been chosen.
					getMsg(0);
				}
				break;
			
			case 1:
				data = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(data.get("ret_code"))) {
					Map<String, Object> ret_data_map =(Map<String, Object>) data.get("ret_data");
					list_info=(List<Map<String, Object>>) ret_data_map.get("income_list");
					// A missing income_list is treated as an empty list.
					if (list_info == null) {
						list_info = new ArrayList<Map<String, Object>>();
					}
					System.out.println("list_info: "+list_info);
					// A non-empty first page builds a new adapter with the shown month label, the
					// month code and 0; an empty one shows the tip view and hides the refresh
					// layout.
					if(list_info.size()>0){
						adapter = new MyProfitListAdapter(MyProfitListActivity.this, list_info, tv_search_time_business.getText().toString(), statics_month, 0);
						lv_my_customer_profit_list.setAdapter(adapter);
						
						//设置提示信息
						CommonUtils.setTip(list_info,tv_tip_info_profit_business,ll_transferrecord_refreshview_profit);
					}else {
						tv_tip_info_profit_business.setVisibility(View.VISIBLE);
						ll_transferrecord_refreshview_profit.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MyProfitListActivity.this, data.get("ret_msg").toString(), 500).show();
				}
				break;
			case 2:
				data = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(data.get("ret_code"))) {
					Map<String, Object> map_info=(Map<String, Object>) data.get("ret_data");
					System.out.println("map_info"+map_info);
					List<Map<String, Object>> list_update =(List<Map<String, Object>>) map_info.get("income_list");
					System.out.println("list_update: "+list_update);
					// If no adapter exists yet (the first page was empty), there is nothing to
					// append to, so the page advance is simply undone.
					if (adapter == null) {
						page--;
					} else if (list_update == null) {
						page--;
						adapter.setDate(true);
						adapter.notifyDataSetChanged();
					} else {
						// Appends into list_info, the list given to the adapter's constructor,
						// then redraws.
						list_info.addAll(list_update);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Failure rolls the page back so the same page is requested on the next
					// load-more.
					page--;
					Toast.makeText(MyProfitListActivity.this, ""+data.get("ret_msg"), 500).show();
				}
				break;
			}
		}
	};
	

	@Override
	protected int getContentViewId() {
		return R.layout.bus_profit_activity_my_customer_profit_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		head_title.setText("我的客户收益");
		et_search_primary_word_business.setHint("搜索他项资产受让人");
		head_image.setBackgroundResource(R.drawable.magnifier);
		
		ll_transferrecord_refreshview_profit.setOnRefreshListener(new MyBigListener());
		tv_search_time_business.setOnClickListener(this);
		head_image.setOnClickListener(this);
		
		getDate();
	}
	
	private void getDate(){
		HttpUtil.asyncPostMsg("/inve/phoneGetDateInfos.do", this, null,new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> result_map) {
				String msg = result_map.get("return_msg") + "";
				Message msg1 = Message.obtain();
				msg1.what = 0;
				msg1.obj = msg;
				handler.sendMessage(msg1);
			}
		});
	}

	/**
	 * Flag 0 gives message code 1 (replace) and flag 1 gives code 2 (append); the first handler,
	 * if passed, gets an empty code-2 message before the data message and regardless of ret_code.
	 */
	private void getMsg(final int flag, final Handler... handlers) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("statics_month", statics_month);
		map.put("salesman_id", "");
		map.put("cus_name", "");
		System.out.println("请求列表发送的map：" + map);
		HttpUtil.asyncPostMsg("/inve/getCusIncomeWithCustomerSummary.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> result_map) {
						String msg = result_map.get("return_msg") + "";
						Message message1 = Message.obtain();
						if (flag == 0) {
							message1.what = 1;
						}
						if (flag == 1) {
							message1.what = 2;
						}
						if (handlers.length > 0) {
							handlers[0].sendEmptyMessage(2);
						}
						message1.obj = msg;
						handler.sendMessage(message1);
					}
				});
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_search_time_business:
			// The picker opens only after the month list has loaded with at least one entry.
			if (list != null &&!list.isEmpty()) {
				typeSearch();
			}
			break;
			
		case R.id.head_image:
			Intent intent = new Intent();
			// The extra named "statics_month" carries the displayed label, while the month code
			// travels as "statics_month_id".
			intent.putExtra("statics_month", tv_search_time_business.getText().toString());
			intent.putExtra("statics_month_id", statics_month);
			
			intent.setClass(this, ProfitSearchActivity.class);
			startActivity(intent);
			break;

		}
	}
	
	private void typeSearch() {
		// The picker receives the labels, the anchor layout, the label view and the currently
		// shown label; the callback's position indexes into list.
		setPopupWindow(list, ll_search_layout_business, tv_search_time_business,new PopUpWindowCallBack() {
			@Override
			public void select(int position) {
				// The chosen position is turned into a label and then into its code, and page goes
				// back to 1 so the new month starts from its first page.
				statics_month =type_map.get(list.get(position));
				page = 1;
				getMsg(0);
			}
		},tv_search_time_business.getText().toString());
	}

	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler finishHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Reset before the request so a refresh reloads from page 1 of the current month.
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
			// Advanced before the request; the code-2 branch undoes this when nothing is appended.
			page++;
			getMsg(1, finishHandler);
		}
	}

	
}
