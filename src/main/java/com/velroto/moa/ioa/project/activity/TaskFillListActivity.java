/*
 * Lists task-fill statistics in pages of 10 from pms/taskcensus.do. It first asks the server for
 * its current date and derives a default range from the first of that month up to that date. Only
 * then does it load page 1. Pulling down reloads page 1 and replaces the rows; pulling up requests
 * the next page and appends to them. A load-more call that returns nothing adds a "no data" footer
 * once. The date picker, opened with request code 101, resets the range and restarts at page 1.
 * The head image opens a search screen with the current range.
 */
package com.velroto.moa.ioa.project.activity;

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
import com.velroto.moa.ioa.project.adapter.TaskFillListAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
* 任务填报列表
 */
public class TaskFillListActivity extends BaseActivity {

	@BindView(id = R.id.head_image)
	private TextView head_image;
	@BindView(id = R.id.plv_pullList)
	private PullableListView pullList;
	@BindView(id = R.id.prl_refresh_view)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.ll_choose_time)
	private LinearLayout ll_choose_time;
	@BindView(id = R.id.tv_choose_time)
	private TextView tv_choose_time;
	
	private int page = 1;
	/**
	 * List holds only the last response page, while Data accumulates every row shown and is what
	 * the adapter receives.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * True when the next response should replace Data (a first load or a refresh) and false when
	 * it should be appended (load more).
	 */
	private Boolean empty = true;
	private View footView;
	/**
	 * Either 0 or 1 and records whether footView is attached, so it is never added twice or
	 * removed when absent.
	 */
	private int mFooterViewInfos = 0;
	
	private TaskFillListAdapter adapter = null;
	private String start_date = "";
	private String end_date = "";
	/**
	 * Keep the default month range from the server date; the picker gets them as its search
	 * bounds, and its results never overwrite them.
	 */
	private String start_date_re = "";
	private String end_date_re = "";
	
	private int type = 0;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_task_fill;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 200:
					List = (List<Map<String, Object>>) msg.obj;
					setList();
				break;
				case 2:
					Map<String,Object> m = (Map<String, Object>) msg.obj;
					end_date = CommonUtils.getO(m,"cur_date");
					// Keeps the first eight characters and appends "01"; for a yyyy-MM-dd value
					// this gives the first day of the same month.
					start_date = end_date.substring(0, 8) +"01";
					start_date_re = end_date.substring(0, 8) +"01";
					end_date_re = CommonUtils.getO(m,"cur_date");
					tv_choose_time.setText(start_date+"至"+end_date);
					// The list is first requested only here, after the server date has set the
					// range, so page 1 never goes out with empty dates.
					getHttp(true);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		setTitle(getIntent().getStringExtra("head_title"));
		head_image.setBackgroundResource(R.drawable.search_down);
		init();
	}
	
	private void init(){
		getData();
		MyListener listener = new MyListener();
		refresh_view.setOnRefreshListener(listener);
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		head_image.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(TaskFillListActivity.this, TaskFillSearchActivity.class);
				intent.putExtra("http","pms/taskcensus.do");
				intent.putExtra("start_date",start_date);
				intent.putExtra("end_date",end_date);
				startActivity(intent);
			}
		});
		
		ll_choose_time.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(TaskFillListActivity.this, TaskSelectDateActivity.class);
				intent.putExtra("start_date",start_date);
				intent.putExtra("end_date",end_date);
				intent.putExtra("isExpire",1);
				intent.putExtra("search_start_date",start_date_re);
				intent.putExtra("search_end_date",end_date_re);
				startActivityForResult(intent, 101);
			}
		});
	}
	
	private void getData(){
		HttpUtil.asyncGetMsg("/nozzle/getServerDate.do", TaskFillListActivity.this, null, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(android.os.Message msg) {
				msg.what = 2;
				handler.sendMessage(msg);
			};
		}, 0);
	}
	
	private void getHttp(boolean bool){
		// Stored before the request starts, and read by setList when the response arrives.
		empty = bool;
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("page", page);
		param.put("page_size", 10);
		param.put("start_date",start_date);
		param.put("end_date",end_date);
		param.put("query", "");
		HttpUtil.asyncGetMsg("pms/taskcensus.do", TaskFillListActivity.this, param, new HttpMsgCallbackImpl() {
			public void onSuccess(Message msg) {
				msg.what = 200;
				handler.sendMessage(msg);
			};
		}, 0);
	}
	
	private void setList(){
		if (empty == true) {
			Data.clear();
		}
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}
		if (empty == true) {
			if (adapter == null) {
				adapter = new TaskFillListAdapter(TaskFillListActivity.this, start_date, end_date, Data);
				pullList.setAdapter(adapter);
			} else {
				// A refresh brings back page 1, so any "no data" footer from an earlier load-more
				// is taken off.
				if (mFooterViewInfos>0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data, start_date, end_date);
			}
		} else {
			if (List != null && List.size() > 0) {
				adapter.setData(Data, start_date, end_date);
			} else {
				// A load-more that returned no rows shows the footer once and still rebinds the
				// adapter with the unchanged Data.
				if (mFooterViewInfos<=0) {
					pullList.addFooterView(footView);
					mFooterViewInfos = mFooterViewInfos + 1;
				}
				adapter.setData(Data, start_date, end_date);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 101 with a returned intent applies the new range; paging restarts at 1 so
		// the old pages are replaced.
		if(requestCode == 101 && data != null) {
			
			start_date = data.getStringExtra("start_date");
			end_date = data.getStringExtra("end_date");
			tv_choose_time.setText(start_date+"至"+end_date);
			page = 1;
			getHttp(true);
		}
	}
	
	/*-------------------------------------------------类-----------------------------------------------*/
	
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			page = 1;
			getHttp(true);
			// The finish message is sent as soon as the request starts, so the pull indicator
			// closes without waiting for the response.
			handler.sendEmptyMessage(1);
		}
		
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// The page advances before the request, so each load-more asks for the page after the
			// last one requested.
			page = page + 1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}
}
