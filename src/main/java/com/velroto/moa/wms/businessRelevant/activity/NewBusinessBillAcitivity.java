/*
 * Lists bills of one kind, selected by the "in" extra, paging ten at a time from the endpoint
 * given in the "url" extra. onCreate sets the title, and init calls getCondition, whose reply
 * (handler what 0) fills the filter popup and starts a page-1 load for the default filter. Page
 * replies (what 1) go through setList, which either replaces or appends to Data depending on arg1.
 * Pull-to-refresh, load-more, a filter choice and a child screen returning result 100 all reach
 * the list through getHttp.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.activity.ApproveApplyActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.businessRelevant.adapter.NewBusinessBillListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商务-单子列表页面
 */
public class NewBusinessBillAcitivity extends BaseActivity{


	//标题
	@BindView(id = R.id.head_title)
	private TextView head_title = null;
	//头布局右侧按钮（新增）
	@BindView(id = R.id.head_image)
	private TextView head_image = null;
	@BindView(id = R.id.ll_search_new_business_bill)
	private LinearLayout ll_search_new_business_bill = null;
	@BindView(id = R.id.ll_screen_new_business_bill)
	private LinearLayout ll_screen_new_business_bill = null;
	@BindView(id = R.id.tv_screen_new_business_bill)
	private TextView tv_screen_new_business_bill = null;
	
	/**
	 * 上拉刷新
	 */
	@BindView(id = R.id.prl_new_business_bill)
	private PullToRefreshLayout refresh_view = null;
	@BindView(id = R.id.pl_new_business_bill)
	private PullableListView pullList = null;
	private View footView;
	/**
	 * 1-based page number; every fresh load resets it to 1, and only load-more increments it.
	 */
	private int page = 1;
	/**
	 * list holds the last page received, while Data accumulates every shown row and is what the
	 * adapter displays.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> Data = new ArrayList<Map<String,Object>>();
	/**
	 * True when a response should replace Data instead of appending to it. Each reply carries its
	 * request's isFresh in arg1, and the handler sets this from it just before setList.
	 */
	private Boolean empty = true;
	/**
	 * Counts the attached "no data" footer and is kept at 0 or 1, so footView is never added
	 * twice.
	 */
	private int mFooterViewInfos = 0;
	
	/**
	 * in picks the title, call_path and adapter mode; url is the page endpoint; state is the
	 * selected bill_type_code, sent as query_type.
	 */
	private String in = "";
	private String url = "";
	private String state = "";
	@BindView(id = R.id.ll_search_new_business)
	private LinearLayout ll_search_new_business;
	@BindView(id = R.id.rl_search)
	private RelativeLayout rl_search;
	/**
	 * Holds the bill_msg labels in the same order as condition_list, and a popup choice is mapped
	 * back to its code by matching this text.
	 */
	private List<String> screen_list = new ArrayList<String>();
	private List<Map<String,Object>> condition_list = new ArrayList<Map<String,Object>>();
	
	private NewBusinessBillListAdapter adapter = null;
	private String parameter_Sort = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		in = ""+getIntent().getStringExtra("in");
		url = ""+getIntent().getStringExtra("url");
		if("0".equals(in)){
			head_title.setText("再出让单据");
		}else if("1".equals(in)){
			head_title.setText("变更单据");
		}else if("2".equals(in)){
			head_title.setText("开资单据");
		}else if("3".equals(in)){
			// Only type "3" shows the add button and hides the search row.
			head_title.setText("特批申请");
			head_image.setVisibility(View.VISIBLE);
			head_image.setText("新增");
			rl_search.setVisibility(View.GONE);
		}else if("4".equals(in)){
			head_title.setText("预签申请");
		}
		init();
	}
	private void init() {
		getCondition();
		MyListener listener = new MyListener();
		refresh_view.setOnRefreshListener(listener);
		// Inflated once and reused, so setList can add and remove the same footer instance.
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		
		head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewBusinessBillAcitivity.this, ApproveApplyActivity.class);
				// Both child screens use request code 100, but onActivityResult checks only the
				// result code.
				startActivityForResult(intent, 100);
			}
		});
		
		ll_screen_new_business_bill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPopupWindow(screen_list, ll_search_new_business_bill, tv_screen_new_business_bill, new PopUpWindowCallBack(){

					@Override
					public void select(int position) {
						// Data is cleared at once, before the new reply arrives, so the old rows
						// vanish as soon as the adapter next redraws.
						Data.clear();
						page = 1;
						empty = true;
						// If two conditions share a label, the last match sets state.
						for(int j=0;j<condition_list.size();j++){
							if(screen_list.get(position).equals(CommonUtils.getO(condition_list.get(j),"bill_msg"))){
								state = CommonUtils.getO(condition_list.get(j),"bill_type_code");
							}
						}
						getHttp(true);
					}
					
				}, tv_screen_new_business_bill.getText().toString());
			}
		});
		ll_search_new_business.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("query_type", state);
				intent.putExtra("http", url);
				intent.putExtra("in", in);
				intent.setClass(NewBusinessBillAcitivity.this, NewBusinessBillSearchAcitivity.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private void getCondition(){
		Map<String,Object> map = new HashMap<String,Object>();
		if("0".equals(in)){
			// in "0"→1, "1"→2, "2"→3, "3"→5, "4"→6; any other value sends no call_path.
			map.put("call_path", 1);
		}else if("1".equals(in)){
			map.put("call_path", 2);
		}else if("2".equals(in)){
			map.put("call_path", 3);
		}else if("3".equals(in)){
			map.put("call_path", 5);
		}else if("4".equals(in)){
			map.put("call_path", 6);
		}
		HttpUtil.asyncGetMsg("/inve/phoneQueryType.do",NewBusinessBillAcitivity.this, map, new HttpMsgCallbackImpl(){

			@Override
			public void onSuccess(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
			
		},0);
	}
	
	@SuppressLint("HandlerLeak")
	private void getHttp(final boolean isFresh){
		// The reply also carries isFresh in arg1, and the handler takes its value from there, so
		// each reply is judged by its own request rather than by the latest call.
		empty = isFresh;
		Map<String , Object> map = new HashMap<String , Object>();
		map.put("page", page);
		map.put("page_size", 10);
		map.put("searchInfo", "");
		map.put("query_type", state);
		HttpUtil.asyncGetMsg(url, NewBusinessBillAcitivity.this, map, new HttpMsgCallbackImpl(){
			@Override
			public void onSuccess(Message msg) {
				msg.what = 1;
				// arg1 is 1 for a replacing load and 0 for an appended page.
				msg.arg1 = isFresh ? 1 : 0;
				handler.sendMessage(msg);
			}
		},0);
	}
	
	/**
	 * Example: a fresh reply of 10 rows clears Data, adds them and removes the footer. A page-2
	 * reply of 0 rows adds the footer once, setting the counter to 1. An empty page 3 finds the
	 * counter at 1 and does not add it again.
	 */
	private void setList() {
		if (empty) {
			Data.clear();
		}
		if (list != null) {
			if (list.size() > 0) {
				Data.addAll(list);
			}
		}
		// The first reply creates the adapter even if it is a load-more reply.
		if (empty || adapter == null) {
			if (adapter == null) {
				adapter = new NewBusinessBillListAdapter(NewBusinessBillAcitivity.this, Data,in);
				pullList.setAdapter(adapter);
			} else {
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		} else {
			if (list != null) {
				if (list.size() > 0) {
					adapter.setData(Data);
				} else {
					if (mFooterViewInfos <= 0) {
						pullList.addFooterView(footView);
						mFooterViewInfos++;
					}
					adapter.setData(Data);
				}
			} else {
				if (mFooterViewInfos <= 0) {
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setData(Data);
			}
		}
	}
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// getCondition runs only from init, so screen_list is appended here once, without
				// a clear.
				condition_list = (List<Map<String, Object>>) msg.obj; 
				for(int i=0;i<condition_list.size();i++){
					screen_list.add(CommonUtils.getO(condition_list.get(i), "bill_msg"));
					// Each entry flagged as default overwrites the label and state and starts its
					// own page-1 load.
					if("1".equals(CommonUtils.getO(condition_list.get(i), "is_default"))){
						tv_screen_new_business_bill.setText(CommonUtils.getO(condition_list.get(i), "bill_msg"));
						state = CommonUtils.getO(condition_list.get(i), "bill_type_code");
						page = 1;
						getHttp(true);
					}
				}
				
				break;
			case 1:
				// empty must be set before setList, which reads it to decide between replace and
				// append.
				empty = msg.arg1 == 1;
				list = (List<Map<String, Object>>) msg.obj;
				setList();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected int getContentViewId() {
		return R.layout.activity_business_bill_list;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave the list as it is.
		if(resultCode==100){
			page = 1;
			getHttp(true);
		}
	}
	@SuppressLint("HandlerLeak")
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			page = 1;
			getHttp(true);
			// The refresh indicator is finished through the message queue right away, without
			// waiting for the getHttp reply.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// With no adapter yet, there is nothing to append to, so load-more falls back to a
			// fresh page-1 load.
			if (adapter == null) {
				page = 1;
				getHttp(true);
			} else {
				// The page is incremented before the request, for example from 1 to 2, and a
				// failed request does not roll it back here.
				page = page + 1;
				getHttp(false);
			}
			handler.sendEmptyMessage(1);

		}

	}
}
