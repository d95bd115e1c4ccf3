/*
 * Searches business bills by a typed keyword and shows the results in a pull-to-refresh list, ten
 * rows per page. The launching intent supplies the endpoint, the query type and an item kind,
 * which picks the input hint and is passed to the list adapter. A search tap or a pull-down goes
 * back to page 1 and replaces the list, while a pull-up fetches the next page and appends it.
 * getMsg posts each reply to handler, which drops stale replies by sequence number and calls
 * setMsg to merge the page into data and redraw.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.businessRelevant.adapter.NewBusinessBillListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewBusinessBillSearchAcitivity extends BaseActivity
{
	@BindView(id=R.id.head_search)
	private TextView tv_search;
	@BindView(id=R.id.head_input)
	private EditText ed_input;	
	@BindView(id=R.id.tv_search_no_data)
	private TextView tv_search_no_data;
	@BindView(id=R.id.pblv_search)
	private PullableListView pblv_search;
	@BindView(id=R.id.prl_search)
	private PullToRefreshLayout prl_search;
	
	/**
	 * Both handlers are created anew on each pull. Each only ends the pull animation, and its
	 * message is posted right after getMsg returns, without waiting for the reply.
	 */
	Handler refresHandler = null;
	Handler loadHandler = null;
	/**
	 * Page number sent to the server: a search or pull-down resets it to 1, and each load-more
	 * raises it by one.
	 */
	private int pager=1;
	private String input = "";//输入框内容

	private String query_type = "";//查询类型
	
	private String http =""; //接口
	private String in = "";//选择对应条目
	/**
	 * True means a response replaces everything shown (new search or pull-refresh). False means it
	 * is appended (load more). getMsg captures it per request and the reply carries it in arg1. A
	 * reply sent before the latest replacing request is dropped.
	 */
	private boolean empty;//是否清空
	/**
	 * Generation of the latest replacing request. Only getMsg raises it, and handler compares it
	 * with each reply's arg2.
	 */
	private int requestSeq = 0;
	/**
	 * list holds the last page received, while data accumulates every page shown and is the list
	 * the adapter draws.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data=new ArrayList<Map<String, Object>>();
	private NewBusinessBillListAdapter adapter = null;

	private ArrayList<String> popList=new ArrayList<String>();//pop显示条目
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inItView();
	}
	/**
	 * @功能描述:初始化数据&初始化视图
	 */
	private void inItView() {
		http = getIntent().getStringExtra("http");
		in =  getIntent().getStringExtra("in")+"";
		query_type = getIntent().getStringExtra("query_type");
		
		if("0".equals(in) || "1".equals(in)){
			ed_input.setHint("搜索他项资产受让人/短工号/客户经理");
		}else if("2".equals(in)){
			ed_input.setHint("搜索团队名称");
		}else if("4".equals(in)){
			ed_input.setHint("搜索客户姓名");
		}

		prl_search.setOnRefreshListener(new MyBigListener());
		
		tv_search.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				input=ed_input.getText().toString().trim();
				// Whitespace-only input trims to empty and is rejected with a toast, leaving the
				// page number and results untouched.
				if(TextUtils.isEmpty(input)){
					Toast.makeText(NewBusinessBillSearchAcitivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
				}else{
					CommonUtils.hideSoftKeyboard(NewBusinessBillSearchAcitivity.this, getWindow().getDecorView());
					pager=1;
					empty=true;
					getMsg();
				}	
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				// A reply whose sequence is no longer current is ignored, so a slow older page
				// cannot be merged into a newer search.
				if(msg.arg2 != requestSeq) break;
				list=(List<Map<String, Object>>)msg.obj;
				setMsg(msg.arg1 == 1);
				break;
			}
		}
	};
	/**
	 * @功能描述:获取服务器上的数据
	 */
	private void getMsg(){
		Map<String, Object> data1 = new HashMap<String, Object>();
		data1.put("page", pager);
		data1.put("page_size", 10);
		data1.put("query_type", query_type);
		data1.put("searchInfo", input);
		
		final boolean requestEmpty = empty;
		// Only a replacing request starts a new generation; load-more reuses the current one.
		// Example: a search gets seq 1 and a load-more also gets seq 1. A pull-down then gets seq
		// 2, so any page-1 or page-2 reply still in flight is dropped.
		final int seq = requestEmpty ? ++requestSeq : requestSeq;
		HttpUtil.asyncGetMsg(http, this, data1, new HttpMsgCallbackImpl()
		{
			public void onSuccess(Message msg)
			{
				msg.what=0;
				msg.arg1 = requestEmpty ? 1 : 0;
				msg.arg2 = seq;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	/**
	 * @功能描述:显示服务器上的数据
	 */
	private void setMsg(Boolean empty){
		
		// The parameter shadows the field, so this reads the value the reply carried, not whatever
		// a later request has set on the field.
		if(empty){
			data.clear();
		}
		if(list.size() > 0){
			data.addAll(list);
		}
		
		if(data == null || data.size() == 0){
			tv_search_no_data.setVisibility(View.VISIBLE);
		}else{
			tv_search_no_data.setVisibility(View.GONE);
		}
		// The adapter is built once around data, and after that every reply hands it that same
		// data list through setData.
		if(empty || adapter == null){
			if (adapter == null) 
			{
				adapter=new NewBusinessBillListAdapter(this, data, in);
				pblv_search.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				adapter.setData(data);
			}
		}else{
			if(list.size() > 0 || list != null){
				adapter.setData(data);	
			}else{
				adapter.setData(data);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener{ 
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			refresHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			pager = 1;
			empty = true;
			getMsg();
			refresHandler.sendEmptyMessage(1);
		}

		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			loadHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			pager = pager + 1;
			empty = false;
			getMsg();
			loadHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 100 from a screen started here is passed on to this screen's caller, and
		// this screen then closes as well.
		if(resultCode == 100){
			setResult(100);
			finish();
		}
		
	}
	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_mortgage_pack_search;
	}
}
