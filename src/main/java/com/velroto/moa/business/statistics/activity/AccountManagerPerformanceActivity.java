/*
 * Shows a paged, pull-to-refresh list of per-account-manager performance figures for one team and
 * month, all taken from the launching Intent. getHttp sends a page request, and its callback hands
 * the raw reply text to the handler as message 1001. The handler parses the reply and, when
 * ret_code is "000", calls setList to replace or extend the shown data. Pulling down resets to
 * page 1 and replaces the list; pulling up asks for the next page and appends it. The ismonth
 * extra switches both the unit label and the call_path sent to the server.
 */
package com.velroto.moa.business.statistics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.EmployeeperformanceAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户经理业绩统计
 * */
public class AccountManagerPerformanceActivity extends BaseActivity {
	@BindView(id = R.id.head_image)
	private TextView search;
	@BindView(id = R.id.tv_Functionname)
	private TextView tv_Functionname;
	/**
	 * Counts how many times the "no data" footer is attached. It stays at 0 or 1, so the footer is
	 * added once and removed only when present.
	 */
	private int mFooterViewInfos = 0;
	/**
	 * Page number sent with each request. It starts at 1, is reset to 1 on refresh and goes up by
	 * one on load-more.
	 */
	private int page = 1;
	private String statics_month = "";
	private String team_ids = "";
	private boolean ismonth;
	/**
	 * The newest page parsed from the last reply, kept apart from Data so setList can tell whether
	 * that page was empty.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/**
	 * All rows shown so far. The adapter is given this list, and item clicks index into it.
	 */
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * Mode of the latest request: true means the next reply replaces Data, false means it is
	 * appended. Each getHttp call overwrites it, so setList applies the mode of the most recent
	 * request.
	 */
	private Boolean empty = true;
	private EmployeeperformanceAdapter adapter = null;
	@BindView(id = R.id.accountList)
	PullableListView accountList;
	@BindView(id = R.id.account_refreshlayout)
	PullToRefreshLayout account_refreshlayout;
	private View footView;

	@BindView(id = R.id.bsaa_yuan)
	private TextView bsaa_yuan;// 圆

	private Handler handler = new Handler() {
		@Override
		@SuppressLint("WrongConstant")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = new HashMap<String, Object>();
			// msg.obj carries the reply text that the request callback in getHttp put there.
			String data = msg.obj.toString();
			map = (Map<String, Object>) CommonUtils.handleMsg(data, Map.class);
			// Only ret_code "000" counts as success. Any other code shows ret_msg in a toast and
			// leaves the list unchanged.
			if (CommonUtils.getO(map, "ret_code").equals("000")) {
				if (msg.what == 1001) {// 获取列表成功
					List = CommonUtils.getList(map, "ret_data");
					setList();
				}
			} else {
				Toast.makeText(AccountManagerPerformanceActivity.this, CommonUtils.getO(map, "ret_msg"), 500).show();
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.bus_statistics_activity_accountmanager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		search.setBackgroundResource(R.drawable.magnifier);
		setTitle(getIntent().getStringExtra("title_name") + "业绩统计");
		team_ids = getIntent().getStringExtra("team_id");
		statics_month = getIntent().getStringExtra("statics_month");
		tv_Functionname.setText(getIntent().getStringExtra("statics_month_fmt")
				+ "客户经理业绩统计");
		// True gives the 元 label and call_path 2; false, which is also the default when the extra
		// is absent, gives 万元 and call_path 1.
		ismonth =getIntent().getBooleanExtra("ismonth", false) ;
		if(ismonth){
			bsaa_yuan.setText("单位：元");
		}else{
			bsaa_yuan.setText("单位：万元");
		}
		RefreshViewListener listener = new RefreshViewListener();
		account_refreshlayout.setOnRefreshListener(listener);
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
 
		search.setOnClickListener(new View.OnClickListener() { // 搜索

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AccountManagerPerformanceActivity.this,BusTeamSearchActivity.class);
						intent.putExtra("statics_month", statics_month); 
						intent.putExtra("team_ids", team_ids); 
						intent.putExtra("statics_month_name", tv_Functionname.getText().toString()); 
						intent.putExtra("title_name", getIntent().getStringExtra("title_name")); 
						startActivity(intent);
					}
				});
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the "no data" footer row has no entry in Data
				if (position >= Data.size()) {
					return;
				}
				Intent intent = new Intent(AccountManagerPerformanceActivity.this,MyPerformanceDetailsActivity.class);
				intent.putExtra("type", "1"); 
				intent.putExtra("statics_month", statics_month); 
				// Data positions match list positions because the footer is the only extra row and
				// it comes after every data row.
				intent.putExtra("personnel_ids", CommonUtils.getO(AccountManagerPerformanceActivity.this.Data.get(position), "personnel_id"));
				intent.putExtra("statics_month_name", tv_Functionname.getText().toString()); 
				intent.putExtra("title_name", getIntent().getStringExtra("title_name")); 
				intent.putExtra("name", CommonUtils.getO(AccountManagerPerformanceActivity.this.Data.get(position), "personnel_name") + "\t" 
						+CommonUtils.getO(AccountManagerPerformanceActivity.this.Data.get(position),
								"personnel_shortcode")); 
				startActivity(intent);
			}
		});
		// The first load uses replace mode, which creates the adapter once its reply arrives.
		getHttp(true);
	}

	// 网络请求
	private void getHttp(Boolean empty) {
		this.empty = empty;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("size", 10);
		map.put("statics_month", statics_month);
		map.put("team_ids", team_ids);
		map.put("version", CommonUtils.getVersionName());
		if(ismonth){
			map.put("call_path", 2);
		}else{
			map.put("call_path", 1);
		}

		HttpUtil.asyncGetMsg("/wms/mobpt/ach_inve_personnel_sta_v197.do", this, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String data = map.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = data;
				msg.what = 1001;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Merges the newest page into Data according to empty. For example, a refresh returning 10
	 * rows clears Data, which then holds 10. A load-more returning 0 rows keeps those 10 and adds
	 * the footer, and a later refresh removes the footer before showing new data. The append path
	 * needs the adapter to exist already, which holds once a first refresh reply has arrived.
	 */
	private void setList() {
		if (empty) {
			Data.clear();
		}
		// A null or empty page adds nothing, but on refresh Data has already been cleared, so the
		// list becomes empty.
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		} 
		if (empty) {
			// The adapter is made on the first refresh reply. Later replies pass Data to
			// setDataList instead of building a new adapter.
			if (adapter == null) {
				adapter = new EmployeeperformanceAdapter(this, Data);
				adapter.setIsmonth(ismonth);
				accountList.setAdapter(adapter);
			} else {// 以后点击进网络前清空data
				// 移除view
				if (mFooterViewInfos > 0) {
					accountList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setDataList(Data);
			}
		} else {
			if (List != null && List.size() > 0) {

				adapter.setDataList(Data);
			} else {
				// The footer is added only when an append returned no rows, and the counter stops
				// a second copy.
				if (mFooterViewInfos <= 0) {
					accountList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setDataList(Data);
			}
		}
	}

	// 刷新加载更多
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// The reset must come before getHttp, because the request reads page when it is built.
			page = 1;
			getHttp(true);
			// getHttp only starts an asynchronous request, so this message marks the refresh
			// finished on the next turn of the message loop, whenever the reply comes.
			handle.sendEmptyMessage(1);

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// The increment comes before the call so the request asks for the following page.
			page++;
			getHttp(false);
			handle.sendEmptyMessage(1);
		}
	}

}
