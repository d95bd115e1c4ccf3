/*
 * Runs a search against a list endpoint passed in through the launching Intent and shows the paged
 * results in a pull-to-refresh list. A search from the header button or the keyboard's done/search
 * action resets to page 1; pulling down repeats page 1, and pulling up asks for the next page.
 * Each request stores in the shared empty flag whether its rows replace or extend the list. The
 * network callback hands the parsed rows to the handler, which merges them into Data and refreshes
 * the adapter, adding a footer when a load-more comes back empty.
 */
package com.velroto.moa.crm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.crm.adapter.CRMBusinessApprovalAdapter;
import com.velroto.moa.ioa.apply.SimplifiedAnalyticProcedure;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPublicSearchActivity extends  BaseActivity{
	private View footView;
	/**
	 * Read from the Intent; setList only touches the adapter when it is 1, so with any other value
	 * Data still changes but the list view is never filled.
	 */
	private int list_status=0;
	private String list_url=null;
	//搜索comp
	@BindView(id = R.id.head_input)
	private EditText et_search_primary_word = null;
	@BindView(id = R.id.head_search)
	private TextView head_search = null;
	@BindView(id = R.id.head_back)
	private ImageView head_back = null;

	@BindView(id = R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout pulllistview = null;
	@BindView(id = R.id.lv_my_document_list)
	private ListView lv_business_document_list = null;

	//业务
	private List<Map<String,Object>> List=new ArrayList<Map<String,Object>>();
	/**
	 * Data holds every row shown so far and is what the adapter displays; List holds only the rows
	 * from the latest response.
	 */
	private List<Map<String,Object>> Data=new ArrayList<Map<String,Object>>();

	/**
	 * Kept at 0 or 1 so footView is added at most once and is removed only when it is actually
	 * attached.
	 */
	private int mFooterViewInfos=0;//默认脚数量
	/**
	 * True means the next response replaces Data (new search or pull-down), false means it is
	 * appended (pull-up); getHttp sets it before the request and setList reads it when the
	 * response arrives.
	 */
	private Boolean empty=true;//下拉刷新
	private int page=1;//页数
	private String searchStr="";
	private CRMBusinessApprovalAdapter c_adapter=null;

	InputMethodManager imm=null;//虚拟键盘管理
	@Override
	protected int getContentViewId() {
		return R.layout.activity_my_document_ssearch;
	}
	/**
	 * 获取单据数据
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 200 is the what value built in getHttp's callback, and obj carries the rows of one
			// page.
			if(msg.what==200){
				List=(List<Map<String,Object>>)msg.obj;
				setList();
			}
		}
	};
	private void setList() {
		// Clearing only on a replacing load is what makes load-more append: after pages 1 and 2 of
		// 10 rows each, Data has 20 rows, and a pull-down brings it back to 10.
		if (empty) {Data.clear();}
		if(List!=null&&List.size()>0){Data.addAll(List);}
		if(list_status==1){
			if(empty){
				// The adapter is created on the first replacing load and afterwards only given new
				// data.
				if (c_adapter == null) {
					c_adapter = new CRMBusinessApprovalAdapter(this, Data);
					lv_business_document_list.setAdapter(c_adapter);
				} else {
					// A new search or pull-down removes the footer left by an earlier empty
					// load-more.
					if(mFooterViewInfos>0){lv_business_document_list.removeFooterView(footView);
						mFooterViewInfos=0;
					}
					c_adapter.setData(Data);
				}
			} else {
				if(List!=null&&List.size()>0){c_adapter.setData(Data);
				}else{
					// An empty load-more shows the footer once: if page 3 is empty, the footer is
					// added and the count becomes 1, and an empty page 4 does not add it again.
					if(mFooterViewInfos<=0){lv_business_document_list.addFooterView(footView);
						mFooterViewInfos++;
					}
					c_adapter.setData(Data);
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		et_search_primary_word.setHint("搜索员工姓名/工号");
		list_status=getIntent().getIntExtra("list_status", 0);
		list_url=getIntent().getStringExtra("list_url");
		footView = LayoutInflater.from(this).inflate(R.layout.footview, null);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		pulllistview.setOnRefreshListener(new PullToRefreshListener());
		head_search.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View v) {
				// Spaces are stripped only for this check, so "  " counts as empty, while
				// searchStr keeps the text exactly as typed.
				if(!TextUtils.isEmpty((""+et_search_primary_word.getText()).replace(" ", ""))){
					searchStr=et_search_primary_word.getText().toString();
					page=1;
					getHttp(true);
					/**
					 * 隐藏软键盘
					 */
					imm.hideSoftInputFromWindow(et_search_primary_word.getWindowToken(), 0);
				}else{
					Toast.makeText(NewPublicSearchActivity.this, "请输入搜索条件", 500).show();
				}

			}
		});
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 隐藏软键盘
				 */
				imm.hideSoftInputFromWindow(et_search_primary_word.getWindowToken(), 0);
				finish();
			}
		});
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("WrongConstant")
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH){
					if(!TextUtils.isEmpty((""+et_search_primary_word.getText()).replace(" ", ""))){
						searchStr=et_search_primary_word.getText().toString();
						page=1;
						getHttp(true);
						/**
						 * 隐藏软键盘
						 */
						imm.hideSoftInputFromWindow(et_search_primary_word.getWindowToken(), 0);
					}else{
						Toast.makeText(NewPublicSearchActivity.this, "请输入搜索条件", 500).show();
					}
				}
				// Returning false lets the editor continue its own handling of the action.
				return false;
			}
		});
	}
	@SuppressLint("HandlerLeak")
	public class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							break;
					}
				}
			};
			/**
			 * 加载数据
			 */
			if(!"".equals(searchStr)){
				page=1;
				getHttp(true);
			}
			handler.sendEmptyMessage(1);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);break;
					}}};
			/**
			 * 加载数据
			 */
			if(!"".equals(searchStr)){
				// The page number moves forward before the request, so after page 1 a pull-up asks
				// for page 2 with size 10.
				page+=1;
				getHttp(false);}
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * 调用接口
	 */
	private void getHttp(boolean postion){
		empty=postion;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("size",10);
		params.put("search", searchStr);
		// Each request sends page, a fixed size of 10 and the search text; the result is passed to
		// handler as a Message so that setList runs in handleMessage.
		HttpUtil.asyncGetMsg(list_url, this, params, new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> returnMap) {
					Message message = new Message();
					message = SimplifiedAnalyticProcedure.getResultMsgData(CommonUtils.getO(returnMap,"return_msg"),200);
					handler.sendMessage(message);
			}
		});
	}
}
