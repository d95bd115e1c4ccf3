/*
 * Shows a paged list of items waiting for the user's approval, fetched from
 * "ioa/getApproveList.do" with the fields page, page_size, drop (category code) and search
 * (keyword). The initial load, a category pick, a keyword search, a result code of 200 and a
 * pull-down refresh all set page to 1 and request with flag 0, which replaces the list. A pull-up
 * adds one to page and requests with flag 1, which appends the new rows and removes duplicates.
 * The HTTP callback passes the raw response to handler, keyed by flag. When a pull gesture started
 * the request, the callback also sends message 1 to that gesture's own Handler so the layout stops
 * its animation. Because drop and search are kept in fields, each later request reuses the filters
 * set earlier.
 */
package com.velroto.moa.ioa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.WaitApplovalAdapter;
import com.velroto.moa.ioa.vo.WaitApprovalInfoVo;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待我审批
 */
public class WaitApprovalActivity extends BaseActivity implements View.OnClickListener{
	
	@BindView(id=R.id.head_title)
	private TextView  head_title=null;//标题
	
	@BindView(id=R.id.ll_search_layout)
	private LinearLayout ll_search_layout=null;//条件查询框
	
	@BindView(id=R.id.tv_search_type)
	private TextView  tv_search_type=null;//文件类型
	
	@BindView(id=R.id.ll_search_type_layout)
	private LinearLayout ll_search_type_layout=null;//选择气泡Layout
	
	@BindView(id=R.id.et_search_primary_word)
	private TextView et_search_primary_word=null;//搜索
	
	@BindView(id=R.id.rl_search_button_layout)
	private RelativeLayout rl_search_button_layout=null;//搜索按钮
	
	@BindView(id=R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout pulllistview = null;//下拉刷新View
	
	@BindView(id=R.id.lv_approval_list)
	private ListView  lv_approval_list=null;//列表
	
	/**
	 * Page number sent with each request; every replacing load sets it back to 1 before calling
	 * obtinMsg.
	 */
	private int page=1;//当前查询页
	private int page_size=10;//每页大小
	
	private WaitApplovalAdapter adapter=null;
	
	private List<WaitApprovalInfoVo> list_info=null;//消息数据List
	
	private MyBigListener listener= null;//上拉、下拉加载信息
	
	private List<String> list=null;//消息类别列表
	
	private Map<String,String> type_map=null;//消息类别编码MAP
	
	/**
	 * Category code taken from type_map; it stays "" until a category is picked, and picking 全部
	 * also sends "".
	 */
	private String drop="";
	
	/**
	 * Keyword from the search box; it stays set across later category picks and refreshes.
	 */
	private String search="";
	
	Gson gson = new Gson();
	
	@BindView(id=R.id.tv_tip_info)
	private TextView tv_tip_info=null;//无信息提示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();//初始化页面
	}
	
	/**
	 * 初始化方法
	 */
	private void init(){
		head_title.setText("待我审批");
		et_search_primary_word.setHint("请输入员工姓名、工号");
		listener = new MyBigListener();
		pulllistview.setOnRefreshListener(listener);
		
		// Fills list and type_map before the category click listener is attached, because
		// typeSearch reads both.
		initList();
		ll_search_type_layout.setOnClickListener(this);
		rl_search_button_layout.setOnClickListener(this);
		
		// The first load passes no done handler, so the activity is passed to HttpUtil as its
		// context.
		obtinMsg(0);
		
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	//点击键盘搜索按钮
	            if(actionId==EditorInfo.IME_ACTION_SEARCH){  
	            	keyWorldSearch();//关键字搜索
	            }        
	            // Returning false does not consume the action, so the editor's own handling of the
	            // key still runs.
	            return false;  
	        }  
	    });

	}
	
	/**
	 * List order gives the popup positions, and type_map turns each label into its code. For
	 * example, position 2 is 人事, which sends drop "2".
	 */
	private void initList(){
		list = new ArrayList<String>();
		list.add("全部");
		list.add("行政");
		list.add("人事");
		list.add("企划");
		list.add("权限");
		list.add("考勤");
		
		type_map = new HashMap<String , String>();
		
		type_map.put("全部","");
		type_map.put("行政", "1");
		type_map.put("人事", "2");
		type_map.put("企划", "3");
		type_map.put("权限", "4");
		type_map.put("考勤", "5");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 200 reloads, from page 1 with the current filters; requestCode is not
		// checked.
		switch(resultCode){
		case 200:
			page=1;//设置当前页
			obtinMsg(0);//获取消息
			break;
		default:break;
		}
	}
	
	/**
	 * 获取消息List
	 */
	private void obtinMsg(final int flag,final Handler... done_handler){
		
		// The context stays null when a gesture handler is passed, so HttpUtil gets an activity
		// context only for loads that no pull gesture started.
		Context context=null;
		
		if(done_handler.length==0){
			context=this;
		}

		Map<String,Object> map = new HashMap<String, Object>();
		
		map.put("page",page);
		map.put("size", page_size);
		map.put("drop", drop);
		map.put("search", search);
		
		HttpUtil.asyncGetMsg("ioa/getApproveList.do",context, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				// Prefixing with "" turns a missing return_msg into the text "null" instead of
				// throwing.
				String return_str = ""+map.get("return_msg");
				Message msg=Message.obtain();
				
				// Message.obtain starts with what 0, so any flag other than 1 is handled as a
				// replace.
				if(flag==0){
					msg.what=0;
				}
				if(flag==1){
					msg.what=1;
				}
				
				if(done_handler.length>0){
					done_handler[0].sendEmptyMessage(1);
				}
				
				msg.obj=return_str;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Map<String, Object> map) {
				super.onError(map);
				// A failed request ends the pull view too.
				if(done_handler.length>0){
					done_handler[0].sendEmptyMessage(1);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map = null;
			switch (msg.what) {
				case 0:
					// A response whose ret_code is not "000" leaves the current list and adapter
					// unchanged.
					map=CommonUtils.handleMsg(""+msg.obj, Map.class);
					if ("000".equals(map.get("ret_code"))) {
						String str = gson.toJson(map.get("ret_data"));
						// Each successful replace builds a new list and a new adapter, dropping
						// the rows from earlier pages.
						list_info = gson.fromJson(str,new TypeToken<List<WaitApprovalInfoVo>>(){}.getType());
						adapter= new WaitApplovalAdapter(WaitApprovalActivity.this , list_info);//新建适配器
						lv_approval_list.setAdapter(adapter);//设置适配器
						CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
					}
				break;
				// Appending uses list_info and adapter from an earlier replace, and creates them if none exists.
				case 1://加载更多处理
					Map<String, Object> map_update=CommonUtils.handleMsg(""+msg.obj, Map.class);
					if ("000".equals(map_update.get("ret_code"))) {
						String str = gson.toJson(map_update.get("ret_data"));
						List<WaitApprovalInfoVo> list_temp = gson.fromJson(str,new TypeToken<List<WaitApprovalInfoVo>>(){}.getType());
						if(list_info==null || adapter==null){
							list_info = new ArrayList<WaitApprovalInfoVo>();
							adapter= new WaitApplovalAdapter(WaitApprovalActivity.this , list_info);//新建适配器
							lv_approval_list.setAdapter(adapter);//设置适配器
						}
						list_info.addAll(list_temp);
						// Keeps the first copy of each item, judged by WaitApprovalInfoVo.equals
						// through Collections.frequency, and keeps the order. For example, [A,B]
						// plus the new page [B,C] gives [A,B,B,C], which becomes [A,B,C].
						List<WaitApprovalInfoVo> temp = new ArrayList<WaitApprovalInfoVo>();
						for(WaitApprovalInfoVo vo : list_info){
							if(Collections.frequency(temp, vo)<1){
								temp.add(vo);
							}
						}
						// Refilled in place, so list_info stays the same object that was given to
						// the adapter's constructor; notifyDataSetChanged then redraws the rows.
						list_info.clear();
						list_info.addAll(temp);
						adapter.notifyDataSetChanged();
						CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
					}
				break;
			}
		}
		
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_wait_approval;
	}
	
	@Override
	public void back(View view){
		// Hides the keyboard for the given view before the activity finishes.
		CommonUtils.hideSoftKeyboard(this , view);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_search_type_layout:
				typeSearch();//消息类型查询
			break;
			case R.id.rl_search_button_layout:
				keyWorldSearch();//关键字搜索
			break;
		}
		
	}
	
	/**
	 * 消息类型查询
	 */
	private void typeSearch(){
		// Passes the label shown now to the popup. The callback changes only drop, so an earlier
		// keyword still applies to the new load.
		setPopupWindow(list, ll_search_layout, tv_search_type, new PopUpWindowCallBack() {
			
			@Override
			public void select(int position) {
				drop=type_map.get(list.get(position));
				page=1;
				obtinMsg(0);//获取消息
			}
		}, tv_search_type.getText().toString());
	}
	
	/**
	 * 关键字搜索
	 */
	private void keyWorldSearch(){
		// Prefixing with "" turns the editor's text into a String; the keyword is stored so later
		// refreshes keep it.
		String str = ""+ et_search_primary_word.getText();
		CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		search=str;
		page = 1;
		obtinMsg(0);//获取消息
	}
	
	
	/**
	 * 刷新、加载更多
	 */
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// A new Handler for each gesture holds that gesture's layout, so message 1 from
			// obtinMsg ends the right animation: refreshFinish here and loadmoreFinish for a load.
			Handler refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						pullToRefreshLayout.refreshFinish(0);
					}
				}
			};
			page=1;
			obtinMsg(0,refresHandler);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			};
			// The page number goes up before the request, and flag 1 makes the handler append the
			// results.
			page++;
			obtinMsg(1,loadHandler);
		}
	}
}
