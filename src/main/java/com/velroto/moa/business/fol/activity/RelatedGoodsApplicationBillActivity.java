/*
 * Shows a paged, date-filtered list from getRelatedBillList, ten rows per page. getHttp records
 * whether a request refreshes or appends and tags the reply with that flag in arg1. The handler
 * then hands the page to setList, which clears or extends Data and pushes it to a single adapter.
 * Pull-down resets page to 1, pull-up increments it, and a range picked in
 * BusinessSelectDateActivity also reloads from page 1. A footer view is attached when an appended
 * page comes back empty and removed on the next refresh.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.RelatedGoodsApplicationBillAdapter;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请单关联物品申请单
 * 
 */
public class RelatedGoodsApplicationBillActivity extends BaseActivity {
	@BindView(id = R.id.fara_pullList)
	private PullableListView pullList;
	@BindView(id = R.id.fara_refresh_view)
	private PullToRefreshLayout refresh_view;

	@BindView(id = R.id.fara_tv_date)
	private TextView fara_tv_date;
	@BindView(id = R.id.fara_ll_date)
	private LinearLayout fara_ll_date;


	/**
	 * The page number sent with each request; every refresh path resets it to 1.
	 */
	private int page = 1;
	/**
	 * List holds only the latest reply page; Data is the accumulated rows the adapter shows.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * Taken from the request that produced each response, before it is applied. True replaces the list, false
	 * appends a page.
	 */
	private Boolean empty = true; // 刷新标志位，为true时清空已有数据
	private int mFooterViewInfos = 0; // 控制底部视图的添加与移除
	private View footView;

	private RelatedGoodsApplicationBillAdapter adapter = null;
	
	private String start_date="";
	private String end_date="";
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关联物品申请单");

		init();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 with result code 0 and non-null data applies a new range. An empty
		// start_date clears the label; otherwise it reads start至end.
		if(requestCode==100&&resultCode==0&&data!=null){
			
			start_date=data.getStringExtra("start_date");
			end_date=data.getStringExtra("end_date");

			if("".equals(start_date)){
				fara_tv_date.setText("");
			}else{
				fara_tv_date.setText(start_date+"至"+end_date);
			}
			// Any range change reloads from the first page and replaces the rows.
			page = 1;
			getHttp(true);
		}
	}
	
	

	private void init() {
		getHttp(true);

		MyListener myMylistener = new MyListener();
		refresh_view.setOnRefreshListener(myMylistener);

		// The footer is inflated once and reused; mFooterViewInfos tracks whether it is attached.
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		
		fara_ll_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RelatedGoodsApplicationBillActivity.this, BusinessSelectDateActivity.class);
				
				intent.putExtra("start_date", start_date);
				intent.putExtra("end_date", end_date);
				intent.putExtra("isExpire", 1);
				startActivityForResult(intent, 100);
			}
		});
	}

	

	// 监听PullToRefreshLayout刷新事件
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;

					}
				}
			};

			page = 1;
			getHttp(true);
			// The finish signal is posted right away rather than when the reply arrives, so the
			// refresh indicator closes before the rows change.
			handler.sendEmptyMessage(1);

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;

					}
				}
			};
			// After a refresh this asks for page 2, then page 3; the counter rises even when a
			// page comes back empty.
			page++;

			getHttp(false);

			handler.sendEmptyMessage(1);
		}

	}

	private void getHttp(final boolean refresh) {
		empty = refresh;
		Map<String, Object> map = new HashMap<String, Object>();
		// Both dates are always sent, as empty strings when no range was chosen.
		map.put("page", page);
		map.put("pagesize", 10);
		map.put("apply_date_begin", start_date);
		map.put("apply_date_end", end_date);
		HttpUtil.asyncGetMsg("folm/getRelatedBillList.do", RelatedGoodsApplicationBillActivity.this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				// arg1 carries the refresh flag (1 or 0), so the handler applies this reply the
				// way its own request asked, whatever was requested since.
				handler.sendMessage(handler.obtainMessage(200, refresh ? 1 : 0, 0, msg.obj));
			}

		}, 0);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				empty = msg.arg1 == 1;
				List = (List<Map<String, Object>>) msg.obj;
				setList();
				break;
			}
		}
	};

	private void setList() {
		// Example: a refresh returning 10 rows leaves Data at 10, and a load-more returning 10
		// more gives 20. A load-more returning none leaves 20 and attaches the footer.
		if (empty) {
			Data.clear();
		}
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}
		// The first reply always creates the adapter, even for a load-more. Later refreshes detach
		// the footer before resetting the data.
		if (empty || adapter == null) {
			if (adapter == null) {
				adapter = new RelatedGoodsApplicationBillAdapter(this, Data);
				pullList.setAdapter(adapter);
			} else {
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}

		} else if (List != null && List.size() > 0) {
			adapter.setData(Data);

		} else {

			// The counter keeps the footer from being added twice across repeated empty pages.
			if (mFooterViewInfos <= 0) {
				pullList.addFooterView(footView);
				mFooterViewInfos++;
			}
			adapter.setData(Data);
		}

	}

	/**
	 * For 1, 2 or 3 returns the current year, the month as 1 to 12 (Calendar months start at 0) or
	 * the day of the month; any other number gives 0.
	 */
	public static int getdate(int num) {
		Calendar cal = Calendar.getInstance();
		int i;
		switch (num) {
		case 1:
			i = cal.get(Calendar.YEAR);
			break;
		case 2:
			i = cal.get(Calendar.MONTH) + 1;
			break;
		case 3:
			i = cal.get(Calendar.DATE);
			break;
		default:
			i = 0;
			break;
		}
		return i;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fol_activity_relatedgood_applicationbill;
	}

}
