/*
 * Shows a paged, pull-to-refresh list of customers whose credit is due, filtered by reminder state
 * and by a server-supplied date range. Startup requests the date ranges; when they arrive, the
 * handler selects the first range and loads the list. Every request goes out through the single
 * handler: message 0 sets the filter options, 1 replaces the list and 2 appends a page. Changing a
 * filter or pulling down resets page to 1, and loading more raises it. The page field, the date
 * fields and the state label are shared by all of these paths, and each list request reads them.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.CreditExpireAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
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
 * 欠款到期客户一览页
 */
public class CreditExpireCustomerActivity extends BaseActivity {
	@BindView(id = R.id.ll_credit_expire_customer)
	private PullToRefreshLayout ll_credit_expire_customer = null; // 下拉刷新
	@BindView(id = R.id.listview_credit_expire)
	private PullableListView listview_credit_expire; // 展示数据
	@BindView(id = R.id.ll_drop_down_state)
	private LinearLayout ll_drop_down_state = null; //状态班布局
	@BindView(id = R.id.ll_drop_down_date)
	private LinearLayout ll_drop_down_date = null;	//日期班布局
	@BindView(id = R.id.ll_drop_down) 
	private LinearLayout ll_drop_down = null;
	@BindView(id = R.id.tv_statistic_range_state)
	private TextView tv_statistic_range_state = null; //状态
	@BindView(id = R.id.tv_statistic_range_date)
	private TextView tv_statistic_range_date = null; // 有到期预警针对哪个日期
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null; //提示
	@BindView(id = R.id.tv_statistic_date)
	private TextView tv_statistic_date = null; // 统计日期

	/**
	 * The rows currently shown. It is replaced by a first-page response and grown by later pages,
	 * and the adapter is handed this same list.
	 */
	private List<Map<String, Object>> data_list;
	private CreditExpireAdapter creditExpireAdapter = null;
	private String search_start_date = ""; // 搜索开始日期
	private String search_end_date = ""; // 搜索结束日期
	@BindView(id = R.id.head_image)
	private TextView head_image = null; // 标题栏图标
	/**
	 * 1-based page number sent with each list request. Page 1 means replace and any other page
	 * means append, as decided in getHttp.
	 */
	private int page = 1; // 页数
	private int page_size = 10; // 每页件数
	private List<String> list_state = new ArrayList<String>(); // 状态
	private List<String> list_date = new ArrayList<String>(); // 针对日期
	private List<Map<String, Object>> time_list = new ArrayList<Map<String, Object>>();
	/**
	 * Labels for the date popup, in the same order as time_list, so a popup index selects that
	 * range's start and end dates.
	 */
	private List<String> time_list_select = new ArrayList<String>(); // 针对时间
	/**
	 * Holds the last parsed response, whichever of the three handler branches wrote it.
	 */
	private Map<String,Object> map = new HashMap<String,Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle("债权到期一览");
		init();
	}

	// 初始化
	@SuppressLint("NewApi")
	private void init() 
	{
		head_image = (TextView) findViewById(R.id.head_image);
		
		head_image.setBackgroundResource(R.drawable.magnifier);
		// 获取日期筛选条件
		getScreenConditionHttp();
		// getHttp maps these labels to debt_expires: "全部" gives -1, "已设置提醒" gives 1, and any other
		// text gives 0.
		list_state.add("全部");
		list_state.add("已设置提醒");
		list_state.add("未设置提醒");
		// 设置下拉刷新监听
		ll_credit_expire_customer.setOnRefreshListener(new PullToRefreshListener());
		// 显示筛选页面1
		ll_drop_down_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropStateDown();
			}
		});

		// 显示筛选页面2
		ll_drop_down_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// An empty date label means the range list has not arrived yet, so tapping asks
				// for it again instead of opening an empty popup.
				if(TextUtils.isEmpty(tv_statistic_range_date.getText().toString()))
				{
					getScreenConditionHttp();
				}else 
				{
					dropDateDown();
				}
			}
		});

		// 显示搜索页面
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent_2 = new Intent(CreditExpireCustomerActivity.this, CreditExpireSearchActivity.class);
				// The search page gets the currently selected date range.
				intent_2.putExtra("search_start_date", search_start_date);
				intent_2.putExtra("search_end_date", search_end_date);
				startActivity(intent_2);
			}
		});
	}

	// 弹出筛选页面--状态
	private void dropStateDown() {
		setPopupWindow(list_state, ll_drop_down, tv_statistic_range_state, new PopUpWindowCallBack() {

			@Override
			public void select(int pos) {
				tv_statistic_range_state.setText(list_state.get(pos));
				// A new filter starts again from the first page, so the response replaces the
				// list.
				page = 1;
				getHttp();
			}
		}, tv_statistic_range_state.getText().toString());
	}

	// 弹出筛选页面--日期
	private void dropDateDown() {
		setPopupWindow(time_list_select, ll_drop_down, tv_statistic_range_date, new PopUpWindowCallBack() {

			@Override
			public void select(int pos) {
				search_start_date = CommonUtils.getO(time_list.get(pos), "search_start_date");
				search_end_date = CommonUtils.getO(time_list.get(pos), "search_end_date");
				// Equal start and end dates show as "<date>之前", otherwise as "<start>-<end>"; the
				// first-load branch in the handler uses the same rule.
				if (search_start_date.equals(search_end_date)) 
				{
					tv_statistic_date.setText(search_start_date + "之前");
				} else 
				{
					tv_statistic_date.setText(search_start_date + "-" + search_end_date);
				}
				
				page = 1;
				getHttp();
			}
		}, tv_statistic_range_date.getText().toString());
	}

	private void getScreenConditionHttp() 
	{
		Map<String, Object> params = new HashMap<>();
		params.put("using_range", "1");
		HttpUtil.asyncGetMsg("/mwf/getCommonSearchTimeRange.do", CreditExpireCustomerActivity.this, params,
				new HttpCallbackImpl() 
				{
					@Override
					public void onSuccess(Map<String, Object> result) {
						// The raw return_msg is passed to the handler as text and parsed there.
						String infoStr = "" + result.get("return_msg");
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = infoStr;
						handler.sendMessage(msg);
					}
				});
	};
	
	// 获取页面展示数据
	private void getHttp() 
	{
		Map<String, Object> params = new HashMap<>();
		params.put("page", CreditExpireCustomerActivity.this.page);
		params.put("page_size", CreditExpireCustomerActivity.this.page_size);
		String str = tv_statistic_range_state.getText().toString();
		// The filter value is read from the label text, so it also covers the empty label before
		// any state is chosen, which sends "0".
		if(str.equals("全部"))
		{
			params.put("debt_expires","-1");
		}else if(str.equals("已设置提醒")){
			params.put("debt_expires","1");
		}else {
			params.put("debt_expires","0");
		}
		params.put("search_start_date", CreditExpireCustomerActivity.this.search_start_date);
		params.put("search_end_date", CreditExpireCustomerActivity.this.search_end_date);
		final boolean firstPage = page == 1;
		HttpUtil.asyncGetMsg("/mwf/getExpireCreditCustomerList.do", CreditExpireCustomerActivity.this, params, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				String infoStr = "" + result.get("return_msg");
				Message msg = Message.obtain();
				// firstPage is taken when the request is sent. Page 1 replaces the list; any other
				// page appends.
				if(firstPage)
				{
					msg.what = 1;
				}else 
				{
					msg.what = 2;
				}
				msg.obj = infoStr;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
			// 设置筛选信息
			case 0:
				map = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if ("000".equals(map.get("ret_code"))) 
				{
					// Only a "000" ret_code with a non-empty range list fills the date filter and
					// triggers the first list load. Any other reply leaves the label empty, so the
					// next tap on the date filter asks for the ranges again.
					time_list = (List<Map<String, Object>>) map.get("ret_data");
					if (time_list != null && time_list.size() > 0) 
					{
						for (int i = 0; i < time_list.size(); i++) 
						{
							time_list_select.add(time_list.get(i).get("search_time_name").toString());
						}

						// The first range is the default filter, so the first list load uses its
						// dates.
						search_start_date = CommonUtils.getO(time_list.get(0), "search_start_date");
						search_end_date = CommonUtils.getO(time_list.get(0), "search_end_date");

						if (search_start_date.equals(search_end_date))
						{
							tv_statistic_date.setText(search_start_date + "之前");
						} 
						else 
						{
							tv_statistic_date.setText(search_start_date + "-" + search_end_date);
						}
						
						String s = CommonUtils.getO(time_list.get(0), "search_time_name");
						tv_statistic_range_date.setText(s);
						// page is still 1 at startup, so this response replaces the list.
						getHttp();
					}
				}
				break;
			// 获取列表
			case 1:
				 map = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if("000".equals(map.get("ret_code")))
				{
					data_list = (List<Map<String, Object>>) map.get("ret_data");
					if(data_list!=null&&data_list.size()>0)
					{
						tv_tip_info.setVisibility(View.GONE);
					}else 
					{
						tv_tip_info.setVisibility(View.VISIBLE);
					}
					// The adapter is created on the first successful load and reused after that.
					if(creditExpireAdapter==null)
					{
						creditExpireAdapter = new CreditExpireAdapter(CreditExpireCustomerActivity.this,data_list,true);
						listview_credit_expire.setAdapter(creditExpireAdapter);
					}else 
					{
						creditExpireAdapter.setData(data_list, true);
					}
				}
				break;
			// 追加数据
			case 2:
				 map = CommonUtils.handleMsg("" + msg.obj, Map.class);
				if("000".equals(map.get("ret_code")))
				{
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("ret_data");
					// Pages are appended only after a non-empty first page. If the existing list
					// is empty, the tip is shown and the new page is dropped.
					if(data_list!=null&&data_list.size()>0)
					{
						if(list!=null&&list.size()>0)
						{
							data_list.addAll(list);
							creditExpireAdapter.setData(data_list, true);
						}else 
						{
							// An empty page leaves the rows as they are, but passes false to the
							// adapter instead of true.
							creditExpireAdapter.setData(data_list, false);
						}
					}else
					{
						tv_tip_info.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak") 
	public class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener 
	{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) 
		{
			// This local handler only closes the refresh indicator; list data still goes through
			// the activity's handler.
			Handler handler = new Handler() 
			{
				public void handleMessage(android.os.Message msg) 
				{
					if (msg.what == 1) 
					{
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				};
			};
			page = 1;
			getHttp();
			// The finish message is posted right after the request is sent, so the indicator
			// closes without waiting for the response.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) 
		{
			Handler handler = new Handler() 
			{
				public void handleMessage(android.os.Message msg) 
				{
					if (msg.what == 1) 
					{
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				};
			};
			// Advances before the request so getHttp sees a page above 1 and the reply is
			// appended.
			page++;
			getHttp();
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected int getContentViewId() 
	{
		return R.layout.activity_credit_expire_customer;
	}
}
