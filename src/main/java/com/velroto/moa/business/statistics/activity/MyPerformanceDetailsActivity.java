/*
 * Shows a paged list of monthly performance rows, either for the current user or, when the
 * launching intent has type "1", for the staff ids passed in. onCreate reads the intent extras and
 * then initView wires the pull-to-refresh listener and the search button and requests page 1.
 * getHttp posts the month, page, a size of 10 and the app version, and its callback forwards the
 * raw return_msg string to handler. On ret_code "000" the handler passes ret_data to setList,
 * which merges it into Data according to the empty flag that getHttp last set. Refresh resets page
 * to 1 and replaces the rows; load-more increments page and appends.
 */
package com.velroto.moa.business.statistics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.StaffDetailsAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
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
 *我的业绩详情
 *
 */
public class MyPerformanceDetailsActivity extends BaseActivity {

	@BindView(id = R.id.head_image)
	private TextView search;
	@BindView(id = R.id.tv_personnel_id)
	private TextView tv_personnel_id;//人员编号
	@BindView(id = R.id.tv_Promptlanguage)
	private TextView tv_Promptlanguage;//提示语
	@BindView(id = R.id.view_Staff)
	private LinearLayout view_Staff;
	@BindView(id = R.id.mydept_refreshlayout)
	PullToRefreshLayout mydept_refreshlayout;
	@BindView(id = R.id.mydeptList)
	PullableListView mydeptList;

	/**
	 * Footer inflated from body_zanwu, attached only after a load-more page returns no rows.
	 */
	private View footView;
	/**
	 * Count of attached footers, kept at 0 or 1 so the footer is added at most once and removed
	 * again on a refresh.
	 */
	private int mFooterViewInfos = 0;//添加底部空白
	/**
	 * Rows from the latest response only, replaced on each handler call; setList checks it for
	 * null before use.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/**
	 * All rows accumulated across pages; this is the list the adapter shows.
	 */
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	private StaffDetailsAdapter adapter;
	/**
	 * True means the next response replaces Data (first load or refresh), false means it is
	 * appended. getHttp sets it and setList reads it later, so it always reflects the most recent
	 * request.
	 */
	private Boolean empty=true;
	private int page=1;//分页参数
	private String statics_month = "";
	private String personnel_ids = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView, because the first getHttp call sends it.
		statics_month = getIntent().getStringExtra("statics_month");

		Intent intent = getIntent();
		tv_Promptlanguage.setText(intent.getStringExtra("statics_month_name"));
		// Type "1" is the staff-performance entry: only then is personnel_ids filled and sent with
		// every request, and the staff header shown.
		if("1".equals(getIntent().getStringExtra("type"))){
			//员工业绩跳转
			view_Staff.setVisibility(View.VISIBLE);
			tv_personnel_id.setText(getIntent().getStringExtra("name"));
			personnel_ids = getIntent().getStringExtra("personnel_ids");
			setTitle(getIntent().getStringExtra("title_name")+"业绩详情");
		}else{
			setTitle("我的业绩详情");
			view_Staff.setVisibility(View.GONE);
		}
		initView();
	}
	@SuppressLint("NewApi")
	private void initView() {

		search.setBackgroundResource(R.drawable.magnifier);
		RefreshViewListener listener  = new RefreshViewListener();
		mydept_refreshlayout.setOnRefreshListener(listener);
		//无数据时的底部提示
		footView = LayoutInflater.from(this).inflate(
				R.layout.body_zanwu, null);

		// The search screen gets the same month and, in staff mode, the same type and
		// personnel_ids, so its results stay scoped the same way.
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//搜索
				Intent intent = new Intent(MyPerformanceDetailsActivity.this, BusPersonSearchActivity.class);
				intent.putExtra("statics_month", statics_month);
				if("1".equals(getIntent().getStringExtra("type"))){
					intent.putExtra("type", "1");
					intent.putExtra("personnel_ids", personnel_ids);
				}
				MyPerformanceDetailsActivity.this.startActivity(intent);
			}
		});
		getHttp(true);
	}
	public void getHttp(Boolean empty){
		this.empty=empty;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statics_month", statics_month);
		if("1".equals(getIntent().getStringExtra("type"))){
			map.put("personnel_ids", personnel_ids);
		}
		map.put("page", page);//默认起始页
		// The page size is fixed at 10; after one load-more, page is 2.
		map.put("size", 10);//每页个数
		map.put("version", CommonUtils.getVersionName());
		HttpUtil.asyncGetMsg("/wms/mobpt/ach_inve_sta_v197.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> res) {
						String str = res.get("return_msg").toString();
						Message msg = new Message();
						msg.obj = str;
						// 99999 is the code the handler's switch matches; changing one requires
						// changing the other.
						msg.what = 99999;
						handler.sendMessage(msg);
					}
				});

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map_re = new HashMap<String, Object>();
			String str = msg.obj.toString();
			map_re = CommonUtils.handleMsg(str, Map.class);
			// On any other ret_code only a toast with ret_msg is shown, and Data is left
			// unchanged.
			if (CommonUtils.getO(map_re, "ret_code").equals("000")) {
				switch (msg.what) {
				case 99999:
					List = CommonUtils.getList(map_re, "ret_data");
					setList();
					break;
				}
			} else {
				ToastUtils.getInstance(MyPerformanceDetailsActivity.this).showLongToast(CommonUtils.getO(map_re, "ret_msg")+"");
			}
		};
	};

	private void setList(){
		// Clearing first makes a refresh replace the old rows instead of duplicating them.
		if(empty){
			Data.clear();
		}
		if(List!=null&&List.size()>0){
			Data.addAll(List);
		}
		if(empty){
			if(adapter==null){
				adapter = new StaffDetailsAdapter(this,Data);
				mydeptList.setAdapter(adapter);
			}else{
				// On a refresh the footer is removed, so the empty-page footer does not remain
				// after the list resets.
				if (mFooterViewInfos > 0) {
					mydeptList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setDataList(Data);
			}
		}else{
			if(adapter==null){
				adapter = new StaffDetailsAdapter(this,Data);
				mydeptList.setAdapter(adapter);
			}
			if (List!=null&&List.size()>0) {
				adapter.setDataList(Data);
			} else {
				// E.g. page 3 comes back empty: the footer is added and the count becomes 1; if
				// page 4 is also empty the count check stops a second footer.
				if (mFooterViewInfos <= 0) {
					mydeptList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setDataList(Data);
			}
		}
	}

	/*
	   * 设置刷新listener
	   */
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							break;

						default:
							break;
					}
				}
			};
			// The finish message is posted right after the request is sent, so the refresh
			// indicator stops without waiting for the response.
			page=1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {	//在进行滑动到最下面时候的操作
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							break;

						default:
							break;
					}
				}
			};
			// Page is raised before the request and is not lowered when the page is empty or
			// fails, so the next load-more asks for the page after it.
			page=page+1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.bus_statistics_activity_medetails;
	}
}
