/*
 * Searches staff for one statistics month and shows the matches in a paged pull-to-refresh list.
 * Three actions start a new search from page 1 by calling getHttp(true): the keyboard search
 * action, the search button and pull-down. Pull-up requests the next page with getHttp(false).
 * getHttp stores that flag in empty before sending the request. Its callback forwards the raw
 * return_msg to handler, which checks ret_code, puts ret_data into List and calls setList. setList
 * merges List into Data and switches between the list, the no-result text and a footer row, with
 * page, empty and mFooterViewInfos shared across these calls.
 */
package com.velroto.moa.business.statistics.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.StaffDetailsAdapter;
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

/**
 * 人员搜索
 */
public class BusPersonSearchActivity extends BaseActivity {
	@BindView(id = R.id.head_input)
	private EditText et_search_primary_word;

	@BindView(id = R.id.head_back)
	private ImageView head_back;

	@BindView(id = R.id.tv_Promptlanguage)
	private TextView tv_Promptlanguage;

	@BindView(id = R.id.tv_danwei)
	private TextView tv_danwei;

	/**
	 * Tracks whether footView is attached: 0 means not attached and 1 means attached. setList
	 * never raises it above 1, so the footer is added at most once and is removed before a fresh
	 * non-empty result set is shown.
	 */
	private int mFooterViewInfos = 0;

	@BindView(id = R.id.tv_noresult)
	private TextView tv_noresult;
	@BindView(id = R.id.searchList)
	PullableListView searchList;

	@BindView(id = R.id.search_refreshlayout)
	PullToRefreshLayout search_refreshlayout;

	private StaffDetailsAdapter adapter;

	private View footView;
	private InputMethodManager imm;
	/**
	 * List holds only the latest page from the server and is replaced on each response; Data
	 * accumulates every page shown and is the list handed to the adapter.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();

	/**
	 * True when the pending request starts a new result set (Data is cleared) and false when it
	 * appends a page. It is written in getHttp and read later in setList, when the response
	 * arrives.
	 */
	private Boolean empty = true;

	/**
	 * 1-based page number. Every new search and every pull-down resets it to 1; each pull-up
	 * increments it.
	 */
	private int page = 1;
	private String statics_month = "";
	private String personnel_ids = "";

	@BindView(id = R.id.head_search)
	private TextView head_search = null;

	@Override
	protected int getContentViewId() {
		return R.layout.bus_statistics_activity_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("搜索");
		Intent intent = getIntent();
		statics_month = intent.getStringExtra("statics_month");
		// With type "1" the search is also restricted to personnel_ids, and both extras must be
		// non-empty; otherwise only the month is needed. Only an empty string hides the list here,
		// because "".equals(null) is false for an absent extra.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			personnel_ids = intent.getStringExtra("personnel_ids");
			if ("".equals(statics_month) || "".equals(personnel_ids)) {
				search_refreshlayout.setVisibility(View.GONE);
			}
		} else {
			if ("".equals(statics_month)) {
				search_refreshlayout.setVisibility(View.GONE);
			}
		}
		initView();
	}

	private void initView() {
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		et_search_primary_word.setHint("搜索他项资产受让人");

		search_refreshlayout.setOnRefreshListener(new RefreshViewListener());
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);

		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a query. Returning false leaves the event
				// unconsumed, so the editor keeps its default handling.
				if (actionId == EditorInfo. IME_ACTION_SEARCH) {
					page = 1;
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);// 自动隐藏键盘
					getHttp(true);
				}
				return false;
			}
		});


		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusPersonSearchActivity.this.finish();
			}
		});
		head_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 1;
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);// 自动隐藏键盘
				getHttp(true);
			}
		});

	}

	/**
	 * 网络请求
	 * @param empty
	 */
	public void getHttp(Boolean empty){
		this.empty = empty;

		Map<String, Object> param=new HashMap<String, Object>();
		param.put("statics_month", statics_month);
		param.put("personnel_info", et_search_primary_word.getText());
		// type is read again from the intent, so personnel_ids is sent only in the restricted mode
		// that onCreate set up.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			param.put("personnel_ids", personnel_ids);
		}

		// Pages are 10 rows each; page selects which slice the server returns.
		param.put("page", page);
		param.put("size", 10);

		// The response is not parsed here. Its return_msg string goes to handler with what 99999,
		// so parsing and view updates run in handleMessage on the handler's thread.
		HttpUtil.asyncGetMsg("/wms/mobpt/ach_inve_sta_v197.do", this,param,new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> returnMsg) {
				String str = returnMsg.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = str;
				msg.what=99999;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("WrongConstant")
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> maps=new HashMap<String, Object>();
			maps = CommonUtils.handleMsg(msg.obj.toString(), Map.class);

			// ret_code "000" means success. Any other code shows ret_msg in a toast and leaves
			// List and Data unchanged.
			if(CommonUtils.getO(maps, "ret_code").equals("000")){
				switch (msg.what) {
					case 99999:
						List = CommonUtils.getList(maps, "ret_data");
						setList();
						break;

				}
			}else {
				Toast.makeText(BusPersonSearchActivity.this, CommonUtils.getO(maps, "ret_msg"), 500).show();
			}
		};

	};

	/**
	 * 数据设置
	 */
	private void setList(){
		// Example: a new search returns 10 rows, so Data holds 10 and the adapter is set. A
		// pull-up that returns 4 rows makes it 14. A further pull-up that returns nothing leaves
		// 14 and attaches the footer.
		if(empty){
			Data.clear();
		}

		if(List!=null&&List.size()>0){
			Data.addAll(List);
		}

		if(empty){

			if(Data!=null&&Data.size()>0){
				tv_noresult.setVisibility(View.GONE);
				tv_danwei.setVisibility(View.VISIBLE);
				search_refreshlayout.setVisibility(View.VISIBLE);
				// The adapter is created on the first non-empty result and reused afterwards. A
				// footer left over from exhausted paging is removed before the new rows are shown.
				if (adapter == null) {
					adapter = new StaffDetailsAdapter(this, Data);
					searchList.setAdapter(adapter);
				} else {
					if (mFooterViewInfos > 0) {
						searchList.removeFooterView(footView);
						mFooterViewInfos = 0;
					}

					adapter.setDataList(Data);
				}
			}else {
				// A new search with no rows hides the list. INVISIBLE on tv_danwei keeps its space
				// in the layout, unlike GONE.
				tv_noresult.setVisibility(View.VISIBLE);
				search_refreshlayout.setVisibility(View.GONE);
				tv_danwei.setVisibility(View.INVISIBLE);
			}

		} else {
			if(List!=null&&List.size()>0){

				if (adapter != null) {

					adapter.setDataList(Data);
				}
			} else {
				// An appended page with no rows marks the end of the results. The counter stops
				// the footer from being added twice when the user keeps pulling up.
				if (mFooterViewInfos <= 0) {
					searchList.addFooterView(footView);
					mFooterViewInfos++;
				}
				if (adapter != null) {
					adapter.setDataList(Data);
				}
			}
		}

	}


	/**
	 * 下拉刷新
	 */
	public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							// 结束刷新
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							break;
						default:
							break;
					}
				}
			};
			// The finish message is queued right after the request is sent, so the refresh
			// indicator is dismissed without waiting for the response.
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉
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
			// Advances to the next page and appends it (empty=false) instead of replacing Data.
			page = page+1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}

}
