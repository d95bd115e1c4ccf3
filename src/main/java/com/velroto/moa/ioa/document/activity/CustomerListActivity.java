/*
 * Shows a paged, searchable list of customers loaded from the crm/getCustomerList.do endpoint,
 * with pull-to-refresh and pull-up load-more. initListView builds the request from the type
 * selector and search box and posts each reply to myhandler, using code 1 to replace the rows or
 * code 2 to append them. The handler rebuilds or extends list and org_list, then updateContentView
 * binds the adapter and decides whether more pages may exist. Tapping a row opens the detail
 * screen, and a returned name is patched into that row in place. The 新增 header opens the editor,
 * and any data it returns triggers a full reload.
 */
package com.velroto.moa.ioa.document.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.CutomerListAdapter;
import com.velroto.moa.search.activity.CustomerListSearchActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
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
 * 客户列表
 */
public class CustomerListActivity extends BaseActivity {
	
	@BindView(id = R.id.content_view)
	private PullableListView content_view;
	@BindView(id = R.id.message_text)
	private TextView message_text;
	
	@BindView(id = R.id.list_layout_outer)
	private LinearLayout list_layout_outer;
	
	/** 页面刷新成功的标识 */
	public final static int REFRESH_PAGE_CODE = 1;
	
	/** 页面更新数据的标识 */
	public final static int UPDATE_DATA_PAGE_CODE = 0;
	
	
	@BindView(id = R.id.refresh_view)
	private PullToRefreshLayout refresh_view;
	
	/** 服务器获取对象 */
	private List<Map<String, Object>> serverList;
	
	/**
	 * 回调对象
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message replaces serverList with its payload, whatever its code;
			// updateContentView later reads serverList to decide whether load-more stays on, so a
			// reply with no rows turns it off.
			serverList = (List<Map<String, Object>>) msg.obj;
			
			// Both lists are created on the first message, so an append (code 2) still has a list
			// to add to even if no refresh reply came first.
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				org_list = new ArrayList<Map<String, Object>>();
			}
			
			switch (msg.what) {
			case REFRESH_PAGE_CODE: {
				// serverList has been set from this message's own rows above.
				// An empty first page hides the list and shows message_text instead.
				if (serverList.size() == 0) {
					//没有数据的情况
					list = new ArrayList<Map<String, Object>>();
					org_list = new ArrayList<Map<String, Object>>();
					
					message_text.setVisibility(View.VISIBLE);
					refresh_view.setVisibility(View.GONE);
				} else {
					list = new ArrayList<Map<String, Object>>();
					org_list = new ArrayList<Map<String, Object>>();
					
					message_text.setVisibility(View.GONE);
					refresh_view.setVisibility(View.VISIBLE);
					list.addAll(serverList);
					org_list.addAll(serverList);
					updateContentView();
				}
				
			}
			break;
			// Code 2 is the load-more reply, and its rows are appended to both lists; for example,
			// page 1 with 10 rows and then page 2 with 4 rows leaves 14 rows in list.
			case 2: {
				list.addAll(serverList);
				org_list.addAll(serverList);
				updateContentView();
			}
			break;
			// Only list is rebuilt from the message rows here; org_list keeps its earlier
			// contents.
			case 3: {
				list = new ArrayList<Map<String, Object>>();
				list.addAll(serverList);
				updateContentView();
			}
			
			default:
				break;
			}
		}
	};
	
	/**
	 * 更新内容视图
	 */
	private void updateContentView() {
		// The empty-list message depends only on the size of the bound list, not on the
		// refresh_view visibility set in the handler.
		if (list.size() == 0) {
			message_text.setVisibility(View.VISIBLE);
		} else {
			message_text.setVisibility(View.GONE);
		}
		
		// The adapter is created once, so later updates must go through setDataList, because the
		// handler assigns a new ArrayList to list on every refresh.
		if (adapter == null) {
			adapter = new CutomerListAdapter(getApplicationContext(), list);
			content_view.setAdapter(adapter);
		} else {
			adapter.setDataList(list);
		}
		
		// Load-more stays on only when the last reply had rows and no page search is active; a
		// page that returns 0 rows sets have_more to false, so the next initListView(false)
		// returns before sending a request.
		if (serverList == null || serverList.size() == 0 || is_page_search) {
			have_more = false;
			adapter.setHave_more(false);
		} else {
			adapter.setHave_more(true);
		}
		
		// The listener is attached again on each update and reads list at click time, so each
		// position maps to the row shown now.
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> map = list.get(position);
				Intent intent = new Intent(CustomerListActivity.this, CustomerDetailActivity.class);
				intent.putExtra("data_position", position);
				// The customer id is read from the row key costomer_id as an Integer and sent
				// along with the position, so onActivityResult can match the returned data back to
				// this row.
				intent.putExtra("customer_id", (Integer) map.get("costomer_id"));
				startActivityForResult(intent, UPDATE_DATA_PAGE_CODE);
			}
		});
		
	}
	
	private CutomerListAdapter adapter;
	
	private List<Map<String, Object>> list;
	
	private List<Map<String, Object>> org_list;
	
	//**************************初始化界面*******************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initTitle();
		
		refresh_view.setOnRefreshListener(null);
		refresh_view.setOnRefreshListener(new RefreshViewListener());
		
		// The first page is requested before searchList is built; the request reads only the
		// current text of tv_search_type and of the search box.
		initListView(true);
		
		initSearchList();
		et_search_primary_word.setHint("搜索");
		
		tv_search_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking an entry writes it into tv_search_type and calls searchData, which
				// fetches again from page 1 with the new filter.
				setPopupWindow(searchList, ll_search_layout, tv_search_type, new PopUpWindowCallBack() {
					
					@Override
					public void select(int position) {
						tv_search_type.setText(searchList.get(position));
						searchData();
					}
				}, tv_search_type.getText().toString());
			}
		});
		
		// Tapping the search box opens a separate search screen instead of filtering this list.
		et_search_primary_word.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CustomerListActivity.this, CustomerListSearchActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 初始化搜索键
	 */
	private void initSearchBtn() {
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search runs on the IME search action or on Enter; returning true consumes
				// every editor action, including those that do not search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchData();
				}
				return true;
			}
		});
	}
	
	/**
	 * 搜索数据
	 */
	private void searchData() {
		have_more = true;
		// A refresh request resets page to 1, and its reply replaces both lists.
		initListView(true);
		
	}
	
	/**
	 * 检查关键字
	 * 
	 * @param customer_name
	 * @param create_timestamp
	 * @param search_word
	 *            关键字
	 */
	private boolean checkKeyWord(String customer_name, String create_timestamp, String search_word) {
		
		// True when no keyword is given, or when the keyword ends with the name or the timestamp;
		// for example, the keyword "Acme Ltd" matches the name "Ltd".
		return CommonUtils.isEmpty(search_word) || search_word.endsWith(customer_name) || search_word.endsWith(create_timestamp);
		
	}
	
	/**
	 * 检查选择类型
	 * 
	 * @param search_type
	 */
	private boolean checkSearchType(String sign_check, String search_type) {
		// Any type other than the two filtered labels keeps the default true, so it passes every
		// row; 已签单 keeps rows with a non-empty sign_check, and 最新创建 keeps rows with an empty one.
		boolean ret_result = true;
		if (search_type.equals("全部")) {
			ret_result = true;
		} else if (search_type.equals("已签单")) {
			ret_result = !CommonUtils.isEmpty(sign_check);
			
		} else if (search_type.equals("最新创建")) {
			ret_result = CommonUtils.isEmpty(sign_check);
			
		}
		return ret_result;
	}
	
	/**
	 * 更新顶部标题
	 */
	private void initTitle() {
		setTitle("客户管理");

			// The head_image view serves as a text button that opens the customer editor.
			TextView headMessage = (TextView) findViewById(R.id.head_image);
			headMessage.setText("新增");
			headMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CustomerListActivity.this, CustomerEditActivity.class);
					// Any returned data triggers a full reload in onActivityResult.
					intent.putExtra("sign_check", "0");
					startActivityForResult(intent, REFRESH_PAGE_CODE);
					
				}
			});

		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// REFRESH_PAGE_CODE reloads the whole list. UPDATE_DATA_PAGE_CODE patches a single row in
		// place.
		if (REFRESH_PAGE_CODE == requestCode) {
			if (data != null) {
				searchData();
			}
		} else if (requestCode == UPDATE_DATA_PAGE_CODE) {//客户修改后返回该界面
			
			if (data != null) {
				
				int position = data.getIntExtra("data_position", -1);
				// Guards against a missing extra (-1) and against a position past the end of the
				// current list.
				if (position != -1 && list != null && position < list.size()) {
					Map<String, Object> map = list.get(position);
					Integer customer_id = data.getIntExtra("customer_id", -1);
					// The row is patched only when the returned id equals the costomer_id stored
					// at that position.
					if (((Integer) map.get("costomer_id")).compareTo(customer_id) == 0) {
						
						// Only customer_name is copied back, and nothing is redrawn if it is
						// unchanged; setDataList is given the same list, so its effect here is
						// notifyDataSetChanged.
						if (!map.get("customer_name").equals(data.getStringExtra("customer_name"))) {
							//更新数据
							map.put("customer_name", data.getStringExtra("customer_name"));
							adapter.setDataList(list);
						}
					}

				}
				
				
			}

			
		}
		
	}
	
	// ****************************************init
	// search****************************************
	/** 搜索层对象 */
	@BindView(id = R.id.ll_search_type_layout)
	private LinearLayout ll_search_type_layout = null;
	
	/** 搜索框层 */
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout = null;
	
	/** 搜索类型选择框 */
	@BindView(id = R.id.tv_search_type)
	private TextView tv_search_type = null;
	
	/** 搜索框 */
	@BindView(id = R.id.et_search_primary_word)
	private TextView et_search_primary_word = null;
	
	/** 按钮 */
	@BindView(id = R.id.rl_search_button_layout)
	private RelativeLayout rl_search_button_layout = null;
	
	/*** 搜索类型选择框 */
	private List<String> searchList;
	
	/**
	 * 初始化下拉列表
	 */
	private void initSearchList() {
		// The popup offers two filters; checkSearchType also handles 最新创建, which is not in this
		// list.
		searchList = new ArrayList<String>();
		searchList.add("全部");
		searchList.add("已签单");
		
	}
	
	// ****************************************search****************************************
	
	// ****************************************init
	// list****************************************
	private int page = 1;
	
	/**
	 * Rows asked for per page, sent as size on every request.
	 */
	private int page_size = 10;
	
	/**
	 * Cleared by updateContentView when a reply has no rows; a load-more call while it is false
	 * still increments page but sends nothing.
	 */
	private boolean have_more = true;
	
	/**
	 * Reset to false at the start of every request; while it is true, updateContentView turns
	 * load-more off.
	 */
	private boolean is_page_search = false;
	
	private void initListView(final boolean is_refresh) {
		serverList = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> param_map = new HashMap<String, Object>();
		
		// 判断是否已签单
		if (tv_search_type.getText().toString().equals("已签单")) {
			// The 已签单 filter is sent to the server as drop=1; the other types send no filter.
			param_map.put("drop","1");
		}
		
		String search_word = et_search_primary_word.getText().toString();
		if (!CommonUtils.isEmpty(search_word)) {
			param_map.put("search", search_word);
		}
		
		is_page_search = false;
		// A refresh starts again at page 1, while load-more advances page before checking
		// have_more; for example, after page 3 a call with have_more false leaves page at 4 with
		// no request, and the next refresh resets it to 1.
		if (is_refresh) {
			page = 1;
			param_map.put("page",1);
			param_map.put("size", page_size);
			have_more = true;
		} else {
			page++;
			param_map.put("page",page);
			param_map.put("size", page_size);
			
			if (!have_more) {
				return;
			}
			
		}
		
		HttpUtil.asyncGetMsg("crm/getCustomerList.do?v=1.2.1", this, param_map,
				new HttpCallbackImpl() {
					
					@Override
					public void onSuccess(Map<String, Object> map) {
						String resultStr = (String) map.get("return_msg");
						// return_msg is a string that is parsed into a map; its ret_data entry is
						// the list of row maps that the handler casts.
						Map<String, Object> obj = CommonUtils.handleMsg(resultStr, Map.class);
						
						Message msg = new Message();
						msg.obj = obj.get("ret_data");
						// is_refresh is captured by the callback, so each reply keeps the mode of
						// the request that produced it.
						if (is_refresh) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						
						myhandler.sendMessage(msg);
					}
				});
	}
	
	// ****************************************init list****************************************
	
	/**
	 * 上拉下拉刷新
	 */
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// The finish message is posted right after the request starts, not when the reply
			// arrives, so the refresh indicator closes regardless of the network result.
			initListView(true);
			refresHandler.sendEmptyMessage(1);
		}
		
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			Handler loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// Requests the next page; when have_more is false, no request is sent, but
			// loadmoreFinish still reports SUCCEED.
			initListView(false);
			loadHandler.sendEmptyMessage(1);
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_customer_list;
	}
}
