/*
 * Loads the list of document query types, then pages through documents that match the chosen type
 * and a search string, and shows them in a pull-to-refresh list. Network callbacks post the raw
 * return_msg string to the activity's handler. Code 1001 carries the type list, 1002 replaces the
 * list with one page of results, and 1003 appends a further page. Calls share page, drop, search,
 * list, type_map, list_info and adapter. The first onResume fetches the types, and the 1001 branch
 * then runs the first page query; later resumes query page 1 again with the current type.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.BusinessDocumentAdapter;
import com.velroto.moa.search.activity.BusinessDocumentSearchActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务单据
 */
@SuppressLint("ShowToast")
public class BusinessDocumentActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * 0 means the type list has not been requested yet. onResume sets it to 1 after calling
	 * initList, and onNewIntent sets it back to 0 so the next resume reloads the types and the
	 * default.
	 */
	private int flag = 0;
	/**************** 标题部分 *****************/
	@BindView(id = R.id.head_title)
	private TextView head_title =  null;
	
	/** 查询布局 */
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;
	/** 类型选择 */
	@BindView(id = R.id.tv_search_type)
	private TextView tv_search_type = null;
	@BindView(id = R.id.ll_search_type_layout)
	private LinearLayout ll_search_type_layout = null;
	/** 点击搜索按钮 */
	@BindView(id = R.id.ll_search_waitapp)
	private LinearLayout ll_search_waitapp = null;
	
	/************** 上拉分页控件 ****************/
	//刷新控件
	@BindView(id = R.id.ll_transferrecord_refreshview_business)
	private PullToRefreshLayout pulllistview = null;
	/** 业务单据列表 */
	@BindView(id = R.id.lv_business_document_list)
	private PullableListView lv_business_document_list = null;
	
	/**
	 * Pages start at 1. Refresh, a type change and every resume after the first reset the page to
	 * 1; load-more increments it before querying.
	 */
	private int page = 1;	// 当前页数page
	private int page_size = 10; // 每页条数
	
	private BusinessDocumentAdapter adapter = null;
	/**
	 * Holds the type labels in server order and serves as the popup's option list, while type_map
	 * maps each label back to its type code. If two entries share a label, the later code replaces
	 * the earlier one in type_map.
	 */
	private List<String> list = new ArrayList<String>();
	private Map<String, String> type_map = null;
	/**
	 * Each 1002 response replaces this list and each 1003 response appends to it. The adapter is
	 * built on this same list, so a 1003 append needs an earlier 1002 to have set both.
	 */
	private List<Map<String, Object>> list_info = null;
	
	@BindView(id = R.id.tv_tip_info_business)
	private TextView tv_tip_info = null;
	
	/** 类型代号 */
	private String drop = "";
	/** 模糊搜索框*/
	private String search = "";
	
	/**
	 * This field and the two below are overwritten for each entry in the 1001 loop; afterwards
	 * they hold the values of the last entry.
	 */
	String bill_msg = "";
	String bill_type_code = "";
	int is_default ;
	
	
	Gson gson = new Gson();
	
	/**
	 * 覆写：子类实现者调用此函数来加载所需布局
	 */
	@Override
	protected int getContentViewId() {
		return R.layout.activity_ioa_business_document;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Every ret_data entry must carry non-null bill_msg, bill_type_code and
				// is_default, because each one is read with toString.
				Map<String, Object> map = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map.get("ret_code"))) {
					List<Map<String, Object>> list_map = (List<Map<String, Object>>) map.get("ret_data");
					System.out.println("list_map: " + list_map);
					type_map = new HashMap<String, String>();
					list.clear();
					for (int i = 0; i < list_map.size(); i++) {
						bill_msg = list_map.get(i).get("bill_msg").toString();
						bill_type_code = list_map.get(i).get("bill_type_code").toString();
						// is_default arrives as text and is parsed as an int. If several entries
						// have 1, the last one sets both the shown label and drop.
						is_default = Integer.valueOf(list_map.get(i).get("is_default").toString());
						list.add(bill_msg);
						type_map.put(bill_msg, bill_type_code);
						
						if (is_default == 1) {
							tv_search_type.setText(bill_msg);	//	默认值
							drop = bill_type_code;
						}
					}
					
					// 查询列表
					obtinMsg(0);
				} else {
					ToastUtils.getInstance(BusinessDocumentActivity.this).showShortToast(map.get("ret_msg") + "");
				}
				break;
				
			case 1002:
				Map<String, Object> map2 = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map2.get("ret_code"))) {
					// A new adapter is built on every first-page result, so the list starts again
					// from the top. The tip view is shown only when the page is empty.
					list_info = (List<Map<String, Object>>) map2.get("ret_data");
					System.out.println(list_info);
					
					adapter = new BusinessDocumentAdapter(BusinessDocumentActivity.this, list_info);
					lv_business_document_list.setAdapter(adapter);
					if (list_info.size() == 0) {
						tv_tip_info.setVisibility(View.VISIBLE);
					} else {
						tv_tip_info.setVisibility(View.GONE);
					}
				} else {
					ToastUtils.getInstance(BusinessDocumentActivity.this).showShortToast(map2.get("ret_msg") + "");
				}
				break;
			case 1003:
				Map<String, Object> map_update = CommonUtils.handleMsg(msg.obj + "", Map.class);
				if ("000".equals(map_update.get("ret_code"))) {
					List<Map<String, Object>> list_update = (List<Map<String, Object>>) map_update.get("ret_data");
					System.out.println("list_update: " + list_update);
					// When ret_data is null the branch returns before the adapter is notified or
					// the tip view is updated.
					if (list_update == null) {
						return;
					} else {
						list_info.addAll(list_update);
					}
					adapter.notifyDataSetChanged();
					if (list_info.size() == 0) {
						tv_tip_info.setVisibility(View.VISIBLE);
					} else {
						tv_tip_info.setVisibility(View.GONE);
					}
				} else {
					ToastUtils.getInstance(BusinessDocumentActivity.this).showShortToast(map_update.get("ret_msg") + "");
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		init();
		// On the first resume only the types are fetched, and the first page query follows from
		// the 1001 branch. Later resumes, such as returning from the search screen, query page 1
		// with the current drop and search.
		if (flag == 0) {
			initList();
			flag = 1;
		} else {
			page = 1;
			obtinMsg(0);
		}
	}
	
	/**
	 * Runs on every resume, so the listeners and the title are set again each time.
	 */
	private void init() {
		head_title.setText("业务单据");
		pulllistview.setOnRefreshListener(new MyBigListener());	//分页下拉控件逻辑
		ll_search_type_layout.setOnClickListener(this);
		
		/** 搜索 */
		ll_search_waitapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BusinessDocumentActivity.this, BusinessDocumentSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 分页初始化数据
	 */
	private void obtinMsg(int flag, Handler ... _handler) {
		// The flag parameter hides the field of the same name. A value of 0 delivers the result as
		// 1002 (replace) and 1 as 1003 (append); any other value leaves what at 0, which the
		// handler ignores. For example, the first load-more moves page from 1 to 2 and sends flag
		// 1, so page 2 is appended.
		Map<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("page_size", page_size);
		map.put("query_type", drop);	//	查询类别
		map.put("searchInfo", search); 	//	模糊搜索框
		map.put("version", CommonUtils.getVersionName());
		System.out.println("semdMap: " + map);
		
		HttpUtil.asyncPostMsg("/inve/phoneGetRedeemByQueryInfoMoa.do", 
				this, 
				map, 
				new HttpCallbackImpl(){
					@Override
					public void onSuccess(Map<String, Object> _map) {
						String return_msg = _map.get("return_msg") + "";
						Message msg = Message.obtain();
						if (flag == 0) {
							msg.what = 1002;
						}
						if (flag == 1) {
							msg.what = 1003;
						}
						// Any extra handler receives an empty 1003 before the result is posted,
						// whatever the flag. The pull listeners react only to 1003, so both
						// refresh and load-more end their animation once a response arrives.
						if (_handler.length > 0) {
							_handler[0].sendEmptyMessage(1003);
						}
						msg.obj = return_msg;
						handler.sendMessage(msg);
					}
		});
	}
	
	/**
	 * 查询类别
	 */
	private void initList() {
		// Sends a GET with no parameters; the reply goes to the handler as 1001.
		HttpUtil.asyncGetMsg("/inve/phoneQueryType.do", 
				this, 
				null, 
				new HttpCallbackImpl(){
					@Override
					public void onSuccess(Map<String, Object> _map) {
						String return_msg = _map.get("return_msg") + "";
						System.out.println(return_msg);
						Message msg = Message.obtain();
						msg.what = 1001;
						msg.obj = return_msg;
						handler.sendMessage(msg);
					}
		});
	}	
	
	/**分页下拉控件逻辑**/
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener{
		
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// A fresh handler is made for each gesture so that it holds the layout that started
			// the refresh.
			Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1003) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// A refresh reloads from the first page and replaces the list (flag 0).
			page = 1;
			obtinMsg(0, mHandler);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1003) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			 	
			};
			// The page advances before the request, and the result is appended (flag 1).
			page = page + 1;
			obtinMsg(1, mHandler);
		}
	}
	
	/**
	 * 覆写：响应点击 [返回按钮] 的事件
	 */
	@Override
	public void back(View view) {
		// Hides the soft keyboard for the given view before the screen closes.
		CommonUtils.hideSoftKeyboard(BusinessDocumentActivity.this, view);
		finish();
	}

	/** 默认单选处理逻辑  */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_type_layout:
			typeSearch();
			break;

		default:
			break;
		}
	}
	
	/**单选**/
	private void typeSearch(){
		// Passes the type labels, the anchor layout, the text view to update and its current text
		// as the preselected label. When the user picks an option, the label is mapped to its code
		// and page 1 is queried again.
		setPopupWindow(list, ll_search_layout, tv_search_type, new PopUpWindowCallBack(){
			@Override
			public void select(int position) {
				drop = type_map.get(list.get(position));
				page = 1;
				// 通过传递page和page_size查询当前页数
				obtinMsg(0);
			}
			
		}, tv_search_type.getText().toString());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Resetting flag and drop makes the next onResume fetch the types again and reapply the
		// server default.
		flag = 0;
		drop = "";
	}
}
