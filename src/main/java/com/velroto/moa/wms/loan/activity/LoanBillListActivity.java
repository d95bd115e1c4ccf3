/*
 * Shows a paged list of house-loan bills with a text search, a sort menu and a status filter.
 * onCreate requests the filter options (dictionary 96) and the first page. Both replies reach the
 * same handler and are told apart by msg.what: CALLBACK_GETHTTPDATA_SUCRESS for bills and 1002 for
 * options. The fields pager and STATUS are shared state. Search, sort, filter, pull-down refresh
 * and a result from a child screen reset pager to 1 and set STATUS to true, so SetAdapter replaces
 * the rows. Load-more increments pager and sets STATUS to false, so the next reply is appended.
 * Tapping a row opens LoanBillDetailsActivity with that row's head id.
 */
package com.velroto.moa.wms.loan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.HandlerMsgWhat;
import com.velroto.moa.wms.loan.adapter.LoanBillAdapter;
import com.velroto.moa.wms.loan.bean.LoanBillListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

//房贷单据列表
public class LoanBillListActivity extends BaseActivity {

	@BindView(id = R.id.IV_SearchButton)
	private ImageView IV_SearchButton;
	@BindView(id = R.id.ET_Search)
	private EditText ET_Search;
	@BindView(id = R.id.refresh_view)
	private PullToRefreshLayout pull_listview;
	@BindView(id = R.id.Loan_CustomPullableListView)
	private PullableListView Loan_CustomPullableListView;
	@BindView(id = R.id.POP_Re)
	private RelativeLayout pop_re;
	@BindView(id = R.id.TV_DefaultSort)
	private TextView TV_DefaultSort;
	@BindView(id = R.id.TV_Screen)
	private TextView TV_Screen;
	
	/**
	 * Holds the filter options in reply order. PopCallBack uses the picked index to read
	 * value_code from here.
	 */
	private List<Map<String, Object>> SortList = new ArrayList<Map<String, Object>>();
	/**
	 * Its labels share indices with SortList, so menu position i maps to SortList.get(i).
	 */
	private ArrayList<String> popList = new ArrayList<String>();  //筛选项列表
	private ArrayList<String> loadList = new ArrayList<String>(); // 默认排序列表
	private InputMethodManager imm;
	/**
	 * True makes SetAdapter replace data with the reply. False makes it append.
	 */
	private boolean STATUS = true; // 是否为刷新或者过滤
	private String parameter_Sort = ""; // 排序参数
	private String parameter_Screen = ""; // 筛选参数
	/**
	 * The page number sent with each request, starting at 1.
	 */
	private int pager = 1;  //页码
	private String[] Array_Sort = null;
	private Map<String,Object> BillMap = new HashMap<String,Object>();
	private List<LoanBillListBean> list = new ArrayList<LoanBillListBean>();  
	private List<LoanBillListBean> data = new ArrayList<LoanBillListBean>();  
	public LoanBillAdapter adapter = null;
	
	@Override
	protected int getContentViewId() {
		return R.layout.wms_activity_loanbill_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("贷款单据列表");
        loadList.add("时间正序");
		loadList.add("时间倒序");
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		getSortList();  //排序列表
		SendHttpRequest();  //第一次默认请求
		
		//下拉刷新
		pull_listview.setOnRefreshListener(new MyBigListener());
		
		//设置监听
		Loan_CustomPullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long arg3) {
				Intent intent =new Intent();
				intent.setClass(LoanBillListActivity.this, LoanBillDetailsActivity.class);
				// position indexes data, the same list the adapter displays.
				intent.putExtra("wms_cre_credit_head_id", ""+data.get(position).getWms_cre_credit_head_id());
				startActivity(intent);
			}
		});
		
		IV_SearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager = 1;
				// Old rows are cleared and shown as gone at once, before the new reply arrives.
				data.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				STATUS = true;
				SendHttpRequest();
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) { 
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	            }
			}
		});
		
		//默认排序
		TV_DefaultSort.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setPopupWindow(loadList, pop_re, TV_DefaultSort, new PopCallBacks(), null);
			}
		});
		
		//筛选
		TV_Screen.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setPopupWindow(popList, pop_re, TV_Screen, new PopCallBack(), null);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Page 1 is reloaded only when both the request code and the result code are 800.
		if ( requestCode == 800 && resultCode == 800 ) {
			pager = 1;
			STATUS = true;
			SendHttpRequest();
		}
	}
	
	private void getSortList(){
    	String http = "/wms/getDataDict.do";
		Map<String,Object> query_params = new HashMap<String,Object>();
		query_params.put("wms_sys_dict_id", "96");
		HttpUtil.asyncGetMsg(http,
				LoanBillListActivity.this, query_params, new popcall());
    }
    
	class popcall extends HttpCallbackImpl{
	     @Override
	    public void onSuccess(Map<String, Object> map) {
	    	String infos = map.get("return_msg").toString();
	    	Message msg = new Message();
	    	msg.obj = infos;
	    	// 1002 marks this reply as the filter options for the shared handler.
	    	msg.what = 1002;
	    	handler.sendMessage(msg);
	    }
    }
	
	/** 适配器 */
	private void SetAdapter(){
		// In replace mode data is emptied first, so only the latest reply's rows remain.
		if (STATUS) {
			data.clear();
		}
		
		if(list.size() > 0){
			data.addAll(list);
		}
		
		// The first replace-mode reply creates and attaches the adapter. Later replies hand the
		// same adapter the new data.
		if (STATUS) {
			/** 判断适配器 为空则添加，不为空则修改 */
			if (adapter == null) {
				// 创建适配器
				adapter = new LoanBillAdapter(LoanBillListActivity.this, data,false);
				// 设置适配器
				Loan_CustomPullableListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setDataList(data,false);
			}
		} else {
			// In append mode, the flag passed to setDataList is true only when the appended page
			// was empty. For example, if page 3 returns 0 bills, the call is setDataList(data,
			// true).
			if (list == null || list.size() <= 0) {
				adapter.setDataList(data,true);
			} else {
				adapter.setDataList(data,false);
			}
		}
	}
	
	/**
	 * wms_cre_credit_head_id is joined with "" so that a non-string value still becomes text.
	 * Every other field is cast to String.
	 */
	private void analysis(List<Map<String,Object>> List) throws JSONException {
		for (int i = 0; i < List.size(); i++) {
			Map<String,Object> DataMap = List.get(i);
			LoanBillListBean bean = new LoanBillListBean(
				(String)DataMap.get("attachment_address"), 
				""+DataMap.get("wms_cre_credit_head_id"),
				(String)DataMap.get("bill_code"),
				(String)DataMap.get("bill_status"),
				(String)DataMap.get("bill_status_name"),
				(String)DataMap.get("create_timestamp"),
				(String)DataMap.get("create_user_name"),
				(String)DataMap.get("customer_name"),
				(String)DataMap.get("is_show_button_flag"),
				(String)DataMap.get("return_reason")
			);
			list.add(bean);
		}
	}
	
    public void SendHttpRequest(){
    	String http = "/wms/searchHouseLoanList.do";
		Map<String,Object> query_params = new HashMap<String,Object>();
		// The search text is sent as the EditText's Editable. Sort and filter are sent as "" until
		// a menu choice is made. The page size is fixed at 10.
		query_params.put("many_column_like", ET_Search.getText());
		query_params.put("sortname", parameter_Sort);
		query_params.put("bill_status", parameter_Screen);
		query_params.put("page", pager);
		query_params.put("pagesize", 10);
		HttpUtil.asyncGetMsg(http,
				LoanBillListActivity.this, query_params, new CallBack());
	}
    
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerMsgWhat.CALLBACK_GETHTTPDATA_SUCRESS:
				// 服务器返回
				Log.i("贷款单据列表（房贷单据）:", msg.obj.toString());
				BillMap = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				
				// Only "000" counts as success. Any other code shows ret_msg and leaves the rows
				// as they are.
				if ("000".equals((String) BillMap.get("ret_code"))) {
					if (list != null) {
						list.clear();
					}

					try {
						analysis((List<Map<String, Object>>) BillMap.get("ret_data"));
					} catch (JSONException e) {
						showToast_Bottom("贷款单据异常，请重试！");
					}
					/// 设置适配器
					SetAdapter();
				} else {
					showToast_Bottom( (String) BillMap.get("ret_msg"));
				}
				break;
				
			case 1002:
				Log.i("筛选项列表：", msg.obj.toString());
				Map<String,Object> maps = CommonUtils.handleMsg((String) msg.obj, Map.class);
				
				// ret_code is read first and compared directly, so this branch expects the options
				// reply to contain it.
				if(maps.get("ret_code").equals("000")){
					SortList = (List<Map<String,Object>>) maps.get("ret_data");
					// 添加进筛选项列表
					for (int i = 0; i < SortList.size(); i++) {
						// Labels are appended without clearing, so each options reply adds to
						// popList.
						popList.add((String)SortList.get(i).get("value_meaning"));
					}
					
					// The sort button is enabled once the filter options have loaded.
					TV_DefaultSort.setEnabled(true);
				}else{
					showToast_Bottom((String)maps.get("ret_msg"));
				}
				break;
			}
		};
	};
	
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			refresHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 1:
						// 告诉控件刷新完毕
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					} 
				}
			};
			// 页码归一
			pager = 1;
			STATUS = true;
			SendHttpRequest();
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			loadHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};

			// The next page is requested with STATUS false, so its rows are appended to data.
			pager += 1;
			STATUS = false;
			SendHttpRequest();
			loadHandler.sendEmptyMessage(1);
		}
	}
	
	Handler refresHandler = null;
	Handler loadHandler = null;
    
    class CallBack extends HttpCallbackImpl{
	     @Override
	    public void onSuccess(Map<String, Object> map) {
	    	Message msg = new Message();
	    	msg.what = HandlerMsgWhat.CALLBACK_GETHTTPDATA_SUCRESS;
	    	msg.obj = map.get("return_msg");
	    	handler.sendMessage(msg);
	    }
    }
	
	//排序
	class PopCallBacks implements PopUpWindowCallBack{
		@Override
		public void select(int i) {
			pager = 1;
			STATUS = true;
			// The sort value is the picked menu index as text. The first entry gives "0" and the
			// second gives "1".
			parameter_Sort = ""+i;
			SendHttpRequest();
		}
	}
	
	//筛选
	class PopCallBack implements PopUpWindowCallBack{
		@Override
		public void select(int i) {
			pager = 1;
			STATUS = true;
			// The filter value is the value_code of the option at the picked index in SortList.
			parameter_Screen = (String) SortList.get(i).get("value_code");
			SendHttpRequest();
		}
	}
}
