/*
 * Lets the user pick people from a paged personnel list and returns the picks to the caller. Rows
 * come from /folm/getPersonnelList.do ten at a time. Each reply passes through feedbackHandler
 * into setList, which merges it into Data, the list behind the list adapter. Picks tapped in the
 * list, or returned from SearchPeerActivity, go into SelectedList through
 * FeedbackController.ChangeSelecedList. They are shown in a horizontal strip whose confirm button
 * shows the count. The preselected list arrives in the intent extra "list", and confirming sends
 * SelectedList back.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.Controller.FeedbackController;
import com.velroto.moa.ioa.task.adapter.ChoiceCommonPersonAdapter;
import com.velroto.moa.ioa.task.adapter.SelectedListAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPeersActivity extends BaseActivity {

	
	@BindView(id = R.id.fasp_pullList)
	private PullableListView pullList;
	@BindView(id = R.id.fasp_refresh_view)
	private PullToRefreshLayout refresh_view;//刷新控件
	
	@BindView(id = R.id.TV_Search)
	private TextView TV_Search;
	
	@BindView(id = R.id.feedback_person)
	private RelativeLayout Selected_feedback_person;
	@BindView(id = R.id.feedback_recycler_view)
	RecyclerView recyclerView;
	@BindView(id = R.id.feedback_determine)
	private TextView determine;

	/**
	 * Stays null until the first handled reply; setList uses that null to decide whether to build
	 * the adapter or rebind it.
	 */
	private ChoiceCommonPersonAdapter adapter;//常用人员
	private SelectedListAdapter SelectedAdapter;
	private InputMethodManager imm;
	
	/**
	 * Footer shown under the list once an append request returns no rows; mFooterViewInfos records
	 * whether it is attached.
	 */
	private View footView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择同行人");
		init();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fol_activity_select_peers;
	}

	/**
	 * 刷新方法
	 * 
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The finish message is posted right after the request is started, so the spinner
			// closes without waiting for the reply.
			android.os.Handler handler = new android.os.Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// A refresh restarts at page 1, and its reply replaces Data.
			page=1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			android.os.Handler handler = new android.os.Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// Each pull-up asks for the next page, even after an empty page: with pages 1 and 2
			// loaded, this requests page 3 and its rows are appended.
			page = page+1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
		
	}
	/**
	 * 创建布局
	 */
	private void createRecycler(){
		// A single horizontal row, which replaces the vertical LinearLayoutManager set in init. A
		// new adapter is built on each call so that it wraps the current SelectedList, which init
		// swaps for the intent's list.
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		SelectedAdapter = new SelectedListAdapter(this, SelectedList,determine);
		recyclerView.setAdapter(SelectedAdapter);
		// With three people picked, the button shows 确定, a line break, then （3）.
		determine.setText("确定"+"\n"+"（"+SelectedList.size()+"）");
	};
	
	/**
	 *已选理人员
	 * */
	private List<Map<String,Object>> SelectedList=new ArrayList<Map<String,Object>>();
	
	/**
	 * arg1 carries the mode of this reply's own request back into empty before setList reads it.
	 * Example: after a refresh at generation 1, a load-more is tagged 1 too; a new refresh raises
	 * generation to 2, so the late page reply tagged 1 is ignored.
	 */
	private Handler feedbackHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==200&&msg.arg2==generation){//查询所有数据
				empty = msg.arg1==1;
				List = (List<Map<String, Object>>) msg.obj;
				setList();
			}
		};
	};
	/**
	 * Passed to FeedbackController.ChangeSelecedList; a message with what 800 rebuilds the
	 * selected-person strip.
	 */
	private Handler groupHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==800){
				createRecycler();
			}
		};
	};
	/**
	 * One-based page number sent to the server; refresh resets it and load-more increments it.
	 */
	private int page = 1;
	private int generation = 0;
	private List<Map<String ,Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String ,Object>> Data = new ArrayList<Map<String, Object>>();
	private Boolean empty = true;
	/**
	 * 0 while footView is detached and 1 while attached, so addFooterView never runs twice.
	 */
	private int mFooterViewInfos =0;
	
	private void getHttp(boolean type){
		// True means the reply replaces Data, false means it is appended. Each reply keeps the mode
		// of its own request, and replies sent before the latest replace request are dropped.
		empty =type;
		if(type){
			generation++;
		}
		final int mode = type ? 1 : 0;
		final int gen = generation;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oper_type", 1);
		params.put("page", page);
		params.put("pagesize", 10);

		HttpUtil.asyncGetMsg("/folm/getPersonnelList.do", this, params,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						msg.arg1 = mode;
						msg.arg2 = gen;
						feedbackHandler.sendMessage(msg);
					}
				}, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8000 is the request code used when opening SearchPeerActivity; each returned person is
		// handed to ChangeSelecedList by index, one call per entry.
		if (data != null&&requestCode==8000) {
			List<Map<String, Object>>	selectedList = new ArrayList<Map<String, Object>>();
			selectedList = ((SerializableList) data
					.getSerializableExtra("selectedList")).getList();
			if(selectedList!=null&&selectedList.size()>0){
				Selected_feedback_person.setVisibility(View.VISIBLE);
				for(int i=0;i<selectedList.size();i++){
					FeedbackController.ChangeSelecedList(SelectedList, selectedList, i, SelectedAdapter, determine, recyclerView, groupHandler);	
				}
			}
		}
	}
	private void setOnclick() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		TV_Search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelectPeersActivity.this, SearchPeerActivity.class);
				startActivityForResult(intent, 8000);
			}
		});
		
		determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SerializableList slist = new SerializableList();
				slist.setList(SelectedList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList", slist);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The caller receives result code 200 with SelectedList wrapped under
				// "selectedList".
				setResult(200, intent);
				finish();
			}
		});
		
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView reports id -1 for footer rows, so taps on footView are ignored;
				// position is used as an index into Data.
				if(id>-1){
					Selected_feedback_person.setVisibility(View.VISIBLE);
					FeedbackController.ChangeSelecedList(SelectedList, Data, position, SelectedAdapter, determine, recyclerView, groupHandler);
				}
				
			}

		});
		
	}
	
	
	private void init() {
		 MyListener listener = new MyListener();   
	     refresh_view.setOnRefreshListener(listener);  
	     footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
	     
	     LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		 recyclerView.setLayoutManager(layoutManager);
		 recyclerView.setHasFixedSize(true);
	     //得到之前列表
	     SelectedList = ((SerializableList) getIntent()
					.getSerializableExtra("list")).getList();
	     // The caller must supply a SerializableList under "list"; a non-empty one shows the strip
	     // at once, otherwise the strip stays hidden until the first pick.
	     if(SelectedList.size()>0){
	    	 Selected_feedback_person.setVisibility(View.VISIBLE);
	    	 createRecycler();
	     }else{
	    	 Selected_feedback_person.setVisibility(View.GONE);
	     }
	     // The first reply that is handled creates the adapter, whichever mode it runs in.
	     getHttp(true);
		 setOnclick();
	}

	/**
	 * 设置数据
	 */
	private void setList() {
		// A replace reply clears Data first, so the new rows start the list afresh.
		if(empty){
			Data.clear();
		}
		if(List!=null&&List.size()>0){
			Data.addAll(List);
		}
		// Replace replies, and any reply that arrives before the adapter exists, land here. The
		// first one builds the adapter over Data; later ones detach the footer and rebind.
		if(empty||adapter==null){
			if(adapter==null){
				adapter = new ChoiceCommonPersonAdapter(this,Data,false);
				pullList.setAdapter(adapter);
				
			}else{
				if(mFooterViewInfos>0){
					pullList.removeFooterView(footView);
					mFooterViewInfos=0;
				}
				adapter.setDataList(Data,false);	
			}
		}else{
			if(List!=null&&List.size()>0){
				adapter.setDataList(Data,false);
			}else{
				// An empty append reply means the pages ran out, so the footer is attached once.
				// For example, empty pages 4 and 5 still give one footer, and it stays until a
				// replace reply removes it.
				if(mFooterViewInfos<=0){
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setDataList(Data,false);
			}
		}
	}

}
