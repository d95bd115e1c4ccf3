/*
 * Searches account managers within the given teams for one statistics month and shows them in a
 * paged pull-to-refresh list. Tapping a row opens that person's details screen. The keyboard
 * search action, the search button and pull-down reset page to 1 and call getHttp(true); pull-up
 * increments page and calls getHttp(false). getHttp records that flag in empty, sends month, team
 * ids, search text, page, size and app version, and passes the raw reply to handler under what
 * 99999. handler checks ret_code, stores ret_data in List and calls setList. setList accumulates
 * pages into Data and toggles the list, the no-result text and a single footer tracked by
 * mFooterViewInfos.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.EmployeeperformanceAdapter;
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
 * 团队搜索
 */
public class BusTeamSearchActivity extends BaseActivity {

	@BindView(id = R.id.head_input)
	private EditText et_search_primary_word;

	@BindView(id = R.id.head_back)
	private ImageView head_back;
	
	@BindView(id = R.id.tv_Promptlanguage)
	private TextView tv_Promptlanguage;

	@BindView(id = R.id.tv_danwei)
	private TextView tv_danwei;

	@BindView(id = R.id.tv_noresult)
	private TextView tv_noresult;
	@BindView(id = R.id.searchList)
	PullableListView searchList;

	@BindView(id = R.id.search_refreshlayout)
	PullToRefreshLayout search_refreshlayout;

	private EmployeeperformanceAdapter adapter;
	private View footView;
	private InputMethodManager imm;
	/**
	 * List is the most recent page only; Data is every row shown so far, and row clicks index into
	 * it.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * Set by getHttp and read by setList when the reply arrives. True clears Data for a new
	 * search; false appends the next page.
	 */
	private Boolean empty = true;
	private int page = 1;//分页查询当前页

	/**
	 * Both come from the launching intent and are sent with every request.
	 */
	private String statics_month = "",team_ids="";
	/**
	 * 0 when footView is not attached and 1 when it is. setList keeps it to those two values so
	 * the footer is added and removed only once.
	 */
	private int mFooterViewInfos = 0;
	//头部操作模块
	@BindView(id = R.id.head_search)
	private TextView head_search;
 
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
		team_ids = intent.getStringExtra("team_ids");

		// Both extras must be non-empty or the list layout starts hidden. An absent extra is null,
		// which does not match "" here.
		if("".equals(statics_month)||"".equals(team_ids)){
			search_refreshlayout.setVisibility(View.GONE);
		}


		initView();
	}

	private void initView(){
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		et_search_primary_word.setHint("搜索客户经理姓名/工号");
		search_refreshlayout.setOnRefreshListener(new RefreshViewListener());
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action triggers a query. Returning false lets the
				// editor still apply its default action handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					page = 1;
					//点击搜索的时候隐藏软件盘
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					getHttp(true);
				}
				return false;
			}
		});

		head_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page=1;
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);//自动隐藏键盘
				getHttp(true);
			}
		});
		
		
		head_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BusTeamSearchActivity.this.finish();
			}
		});
		

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past Data.size() belong to the footer row, so they are ignored.
				// For example, with 14 rows and the end footer attached, position 14 is the
				// footer.
				if (position >= Data.size()) {
					return;
				}
				Intent MyPerformance_Details = new Intent(BusTeamSearchActivity.this, MyPerformanceDetailsActivity.class);
				// The details screen is opened in type "1" mode for the tapped person: their
				// personnel_id is passed as personnel_ids, along with this screen's month.
				MyPerformance_Details.putExtra("type", "1");
				MyPerformance_Details.putExtra("statics_month",statics_month);
				MyPerformance_Details.putExtra("personnel_ids", CommonUtils.getO(Data.get(position), "personnel_id"));
				// statics_month_name and title_name are passed through unchanged from this
				// activity's own intent.
				MyPerformance_Details.putExtra("statics_month_name",getIntent().getStringExtra("statics_month_name"));
				MyPerformance_Details.putExtra("title_name",getIntent().getStringExtra("title_name"));
				// The shown name is the person's name and shortcode joined by a tab character.
				MyPerformance_Details.putExtra("name",
				CommonUtils.getO(Data.get(position), "personnel_name")+"\t"+
				CommonUtils.getO(Data.get(position), "personnel_shortcode"));
				startActivity(MyPerformance_Details);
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
		param.put("team_ids", team_ids);
		param.put("personnel_info", et_search_primary_word.getText());
		param.put("page", page);
		param.put("size", 10);
		// Unlike the person search, this request also carries the app version name.
		param.put("version", CommonUtils.getVersionName());

		// The callback only wraps return_msg in a message with what 99999. Parsing and view
		// changes happen in handler, bound to the thread that created the activity.
		HttpUtil.asyncGetMsg("/wms/mobpt/ach_inve_personnel_sta_v197.do", this,param,new HttpCallbackImpl(){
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

			// ret_code "000" is success. Any other code shows ret_msg in a toast without touching
			// List or Data.
			if(CommonUtils.getO(maps, "ret_code").equals("000")){
				switch (msg.what) {
				case 99999:
					// ret_data is read as a list of row maps and may be null, which setList checks
					// before adding.
					List = CommonUtils.getList(maps, "ret_data");
					setList();
					break;
				}
			}else {
				Toast.makeText(BusTeamSearchActivity.this, CommonUtils.getO(maps, "ret_msg"), 500).show();
			}
		};

	};

	/**
	 * 数据设置
	 */
	private void setList(){
		// Example: a search gives 10 rows and Data becomes 10. A pull-up gives 3 more and Data
		// becomes 13. The next pull-up gives none, so Data stays 13 and the footer appears.
		if(empty){
			Data.clear();
		}

		if(List!=null&&List.size()>0){
			Data.addAll(List);
		}
		if(empty){

			if(Data!=null&&Data.size()>0){
				tv_noresult.setVisibility(View.GONE);
				search_refreshlayout.setVisibility(View.VISIBLE);
				tv_danwei.setVisibility(View.VISIBLE);
				// The adapter is built once on the first non-empty result. Later searches reuse
				// it, first removing any footer left from a previous exhausted paging.
				if (adapter == null) {
					adapter = new EmployeeperformanceAdapter(this, Data);
					searchList.setAdapter(adapter);
				} else {
					if (mFooterViewInfos > 0) {
						searchList.removeFooterView(footView);
						mFooterViewInfos = 0;
					}

					adapter.setDataList(Data);
				}
			}else {
				// No rows on a new search shows the no-result text and hides the list. tv_danwei
				// goes INVISIBLE so it keeps its space.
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
				// An empty appended page means no more results. The footer is attached only if not
				// already present.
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

		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 结束刷新
						pullToRefreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					default:
						break;
					}
				}
			};
			// Pull-down starts over from page 1. The local handler ends the refresh animation as
			// soon as the request is sent, not when the reply arrives.
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 结束加载
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;

					default:
						break;
					}
				}
			};

			// Pull-up asks for the next page and appends it to Data.
			page = page + 1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}
	
	
}
