/*
 * Searches a paged list of customers by name within a start and end date taken from the launching
 * Intent, and shows the results in a pull-to-refresh list. The search key, the search button,
 * pull-down and pull-up all go through getHttp, which reads the current keyword and page. Its
 * callback posts the server's reply to the handler field, which either replaces the list (message
 * 0) or appends to it (message 1). The fields page and list_data are shared by the refresh
 * listener, the request code and the handler.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.CreditExpireAdapter;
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

public class CreditExpireSearchActivity extends BaseActivity implements View.OnClickListener{
	
	//列表
	@BindView (id = R.id.listview_customer_manager)
	private PullableListView listview_customer_manager;
	
	//下拉刷新视图
	@BindView (id = R.id.ll_customer_manager)
	private PullToRefreshLayout ll_customer_manager = null;
	
    //列表适配器
	private CreditExpireAdapter adapter = null;
	
	//接收后台数据
	List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	
	//分页
	private  int page = 1;
	/**
	 * Sent with every request; a page holds up to this many rows, and page counts from 1.
	 */
	private  int page_size = 10;
	
	//搜索输入框
	@BindView(id= R.id.head_input)
	private EditText et_search_primary_word = null;
	
	//左上箭头视图
	@BindView (id = R.id.head_back)
	private ImageView head_back = null;
	
	//用户搜索
	@BindView (id = R.id.head_search)
	private TextView head_search = null;
	
	//提示视图
	@BindView (id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;
	
	//解析后台返回数据
	private Map<String, Object> map = new HashMap<String,Object>();
	
	//开始时间
	private String search_start_date = "";
	//结束时间
	private String search_end_date = "";
		
	/**
	 * 下拉刷新的监听
	 */
	public class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener{

		/**
		 * Resetting to page 1 means the reply is posted as message 0 and replaces the whole list.
		 */
		@SuppressLint("HandlerLeak")
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// A Handler made for this call; message 1 sent to it closes the refresh indicator with
			// SUCCEED once getHttp has returned, without waiting for the reply.
			Handler handler = new Handler(){
				public void handleMessage(Message msg){
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			page = 1;
			getHttp();
			handler.sendEmptyMessage(1);
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler(){
				public void handleMessage(Message msg){
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// The page is advanced even when getHttp sends nothing because the keyword is empty.
			page++;
			getHttp();
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 对应数据次平台返回消息
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	@SuppressLint("HandlerLeak")
	private  Handler handler = new Handler(){ 
		// Runs on the UI thread; msg.obj is the raw return_msg text, which is parsed into a map
		// and used only when ret_code is "000".
		public void handleMessage(Message msg) { 
			  switch (msg.what){  
		      	case 0:
		      		map = (Map<String, Object>) CommonUtils.handleMsg(""+msg.obj,Map.class);
		      		if("000".equals(map.get("ret_code"))){
		      			// Replaces list_data with the server list, so later pages in message 1 are
		      			// added to this same list object.
		      			list_data = (List<Map<String, Object>>) map.get("ret_data");
		      			if(list_data.size() == 0){
		      				tv_tip_info.setVisibility(View.VISIBLE);
		      			}else{
		      				tv_tip_info.setVisibility(View.GONE);
		      			}
	      				// The adapter is built on the first reply and reused afterwards; setData
	      				// then hands it the new list.
	      				if(adapter == null){
	      					adapter = new CreditExpireAdapter(CreditExpireSearchActivity.this, list_data,true);
	      					listview_customer_manager.setAdapter(adapter);
	      				}else{
	      					adapter.setData(list_data,true);
	      				}
		      		}
		      		break;
		      	case 1:
		      		map = CommonUtils.handleMsg(""+msg.obj, Map.class);
		      		if("000".equals(map.get("ret_code"))){
		      			List<Map<String,Object>> data = (List<Map<String, Object>>) map.get("ret_data");
		      			// Appending needs a non-empty first page; when list_data is empty the tip
		      			// is shown and the new rows are not kept.
		      			if(list_data != null && list_data.size() > 0){
		      				// The flag passed to setData is true when this page brought rows and
		      				// false when it came back empty.
		      				if(data != null && data.size() > 0){
		      					list_data.addAll(data);
		      					adapter.setData(list_data,true);
		      				}else{
		      					adapter.setData(list_data,false);
		      				}
		      			}else{
		      				tv_tip_info.setVisibility(View.VISIBLE);
		      			}
		      		}
		      		break;
			  }
		} 
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("搜索");
		init();
	}

	/**
	 * 初始化数据与视图模型
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		
		// A missing extra leaves the field null, and that null is what goes into the request
		// parameters.
		search_start_date = getIntent().getStringExtra("search_start_date");
		search_end_date = getIntent().getStringExtra("search_end_date");
				
		et_search_primary_word.setHint("搜索客户姓名");
		
		//对PullToRefreshLayout注册一个监听器
		ll_customer_manager.setOnRefreshListener(new PullToRefreshListener());
		
		//软键盘设置
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
                 // Only the search action starts a search; returning false lets the editor's
                 // default handling run as well.
                 if(actionId == EditorInfo.IME_ACTION_SEARCH){
                     //隐藏软键盘
                	 View v1 = getWindow().peekDecorView();    
                	 if(null != v1){  
                		 InputMethodManager inputmethodmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
                		 inputmethodmanager.hideSoftInputFromWindow(v1.getWindowToken(), 0);    
                     }
                     //调用搜索
                     keyWorldSearch();
                 }
                 return false;
			}
		});
		
		//关键字返回
		head_back.setOnClickListener(this);
		
		//执行搜索事件
		head_search.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
    	switch(v.getId()){
			case R.id.head_back: //返回上一页
				View v1 = getWindow().peekDecorView(); 
				 if(null != v1){  
					 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
			         imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);    
			     }
				finish();
				break;
			case R.id.head_search: //调用搜索操作
				keyWorldSearch();
				break;
		}
	}
	
	/**
	 * 关键字搜索
	 */
	private void keyWorldSearch(){
		//自动隐藏输入法
		CommonUtils.hideSoftKeyboard(CreditExpireSearchActivity.this, getWindow().getDecorView());
		//调用接口查看
		page = 1;
		getHttp();
	}
	
	/**
	 * httpGet连贯访问
	 */
	private void getHttp(){
		// With an empty keyword nothing is sent, so refresh and load-more do nothing until a name
		// is typed.
		String search_name=et_search_primary_word.getText().toString();
		
		if(!TextUtils.isEmpty(search_name)){
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("page", page);
			params.put("page_size", page_size);
			params.put("search_start_date",search_start_date);
			params.put("search_end_date",search_end_date);
			params.put("debt_expires", "-1");
			params.put("search_name",search_name);
			
			HttpUtil.asyncGetMsg("/mwf/getExpireCreditCustomerList.do", 
					this, 
					params, 
					new HttpCallbackImpl() {

						@Override
						public void onSuccess(Map<String, Object> result) {
							
							String listMap = result.get("return_msg")+"";
							
							Message msg = Message.obtain();
							// The page is read when the reply arrives, not when the request was
							// made: page 1 gives message 0 (replace), page 3 gives message 1
							// (append).
							if(page == 1){
								msg.what = 0;
							}else{
								msg.what =  1;
							}
							msg.obj = listMap;
							handler.sendMessage(msg);
						}					
			});
		}
	}
	
	/**
	 * 点击返回，隐藏键盘
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the soft keyboard from the decor view's window before closing; false is
		// returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		   View v = getWindow().peekDecorView();    
		   if(null != v){    
			   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
		       imm.hideSoftInputFromWindow(v.getWindowToken(), 0);    
		    }
		   finish();
		}
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_customer_manager_search;
	}

}
