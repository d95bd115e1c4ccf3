/*
 * Lists department projects page by page, filtered by a state the user picks from a
 * server-supplied list. onCreate triggers getScreen, whose reply (what 2) fills screenList and
 * screenShowList, picks the default state and loads page 1. Every project request goes through
 * getHttp; its reply (what 200) carries the page in obj and the clear-or-append mode in arg1 to
 * setList, which keeps Data and the adapter in step. Pull-to-refresh, the filter popup and the
 * initial load reset page to 1 and clear the list. Load-more increments page and appends to it.
 */
package com.velroto.moa.ioa.project.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.DeptProgressAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptProgressActivity extends BaseActivity {
	@BindView(id = R.id.iapp_pullList)
	private PullableListView pullList;
	@BindView(id = R.id.iapp_ll_layout)
	private LinearLayout iapp_ll_layout;
	@BindView(id = R.id.iapp_ll_screen1)
	private LinearLayout iapp_ll_screen;
	@BindView(id = R.id.iapp_tv_screen1)
	private TextView iapp_tv_screen;
	/* 刷新组件 */
	@BindView(id = R.id.iapp_refresh_view)
	private PullToRefreshLayout refresh_view;
	/* 控制装载View */
	private View footView;
	/** 当前第几页  从1开始 */
	private int page = 1;
	/** 获取项目列表 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/** 实际数据 */
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/** 是否第一次加载 */
	private Boolean empty = true;
	/** 标记是否有底部数据为空时页面 */
	private int mFooterViewInfos = 0;
	/** 项目adapter */
	private DeptProgressAdapter adapter = null;
	/** 状态筛选列表 */
	private List<Map<String, Object>> screenList = new ArrayList<Map<String, Object>>();
	/** 状态筛选显示列表 */
	private List<String> screenShowList = new ArrayList<String>();
	/** 状态筛选  记录点击的列表位置 */
	private int project_state;
	/**
	 *  处理筛选条件列表与项目列表的返回
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// 200 carries one page of projects. setList merges it into Data according to the empty
			// flag its own request carried in arg1.
			case 200:
				List = (List<Map<String, Object>>) message.obj;
				empty = message.arg1 == 1;
				setList();
				break;
			case 2:
				// 获取分发数据返回后
				Map<String, Object>  map1 = (Map<String, Object>) message.obj;
				// The two lists are built in the same order, so an index chosen from
				// screenShowList in the popup maps directly to the screenList entry whose
				// dict_code is sent.
				screenList = (List<Map<String, Object>>) map1.get("dict_list");
				for (int i = 0; i < screenList.size(); i++) {
					screenShowList.add(CommonUtils.getO(screenList.get(i),"dict_name"));
					// 获取默认值
					if("1".equals(CommonUtils.getO(screenList.get(i), "is_default"))){
						// If several entries have is_default "1", the last one wins; if none does,
						// index 0 stays selected but the label is not set here.
						project_state = i;
						iapp_tv_screen.setText(CommonUtils.getO(screenList.get(i),"dict_name"));
					}
				}
				// 加载项目列表
				page = 1;
				getHttp(true);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("head_title"));
		init();
	}
	
	/**
	 * @Description: 控件初始化
	 * @return void     
	 */
	private void init(){
		// getScreen is called before the listeners are attached, but its reply is handled later
		// through handler, so the filter list is still empty at this point.
		iapp_ll_layout.setVisibility(View.VISIBLE);
		getScreen();
		MyListener listener = new MyListener();
		refresh_view.setOnRefreshListener(listener);
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		iapp_ll_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPopupWindow(screenShowList, iapp_ll_layout, iapp_tv_screen,new PopUpWindowCallBack() {
					
					@Override
					public void select(int i) {
						// i is the position chosen in the popup; the list is reloaded from page 1
						// and cleared.
						project_state = i;
						// 选择后重新加载项目列表
						page = 1;
						getHttp(true);
					}
				}, iapp_tv_screen.getText().toString());
			}
		});
	}
	
	
	/**
	 * @Description: 获得筛选条件列表
	 * @return void     
	 */
	private void getScreen() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Parameter 4 selects which dictionary the server returns; the reply is routed to case 2
		// of handler.
		params.put("dict_parameter", 4);
		HttpUtil.asyncGetMsg("/pms/getDistDate.do", this, params, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	
	
	/**
	 * 从新获取列表请求
	 */
	private void getHttp(boolean empty){
		// Nothing is sent until the filter list has arrived. With an empty screenList, size 0, and
		// project_state 0, the early return fires, so a refresh before that point sends no
		// request.
		if (project_state >= screenList.size()) {
			return;
		}
		// Kept in the field for setList; the handler overwrites it from the reply's arg1.
		this.empty = empty;
		// Captured by the callback so that each reply is tagged with the mode of the request that
		// produced it, even if a later call changed the field.
		final boolean isEmpty = empty;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		// Ten rows per page; state is the dict_code of the chosen filter entry.
		params.put("page_size", 10);
		params.put("state", CommonUtils.getO(screenList.get(project_state), "dict_code"));
		HttpUtil.asyncGetMsg("/pms/getProjectdept.do", this, params, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				msg.arg1 = isEmpty ? 1 : 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	
	/**
	 * @Description:  展示列表数据
	 * @return void     
	 */
	private void setList() {
		// In clear mode, Data is emptied before the new page is added, so a refresh replaces
		// everything rather than appending.
		if (empty) {
			Data.clear();
		}
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}
		// The first reply creates the adapter. Later clear-mode replies drop the footer, if
		// present, and rebind Data.
		if (empty || adapter == null) {
			if (adapter == null) {
				adapter = new DeptProgressAdapter(this, Data);
				pullList.setAdapter(adapter);
			} else {
				//当adapter不为空时，判断是否有mFooterViewInfos个底部 “暂无数据”
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		} else {
			// In append mode, an empty page adds the footer only once. For example: page 2 returns
			// 0 rows, so the footer is added and the count becomes 1; page 3 also returns 0 rows
			// and only rebinds; a refresh removes the footer again.
			if (List != null && List.size() > 0) {
				adapter.setData(Data);
			} else {
				//当adapter不为空时，判断是否有mFooterViewInfos个底部 “暂无数据”
				if (mFooterViewInfos <=0) {
					pullList.addFooterView(footView);
					mFooterViewInfos += 1;
					adapter.setData(Data);
				} else {
					adapter.setData(Data);
				}
			}
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_project_progress;
	}
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		/**
		 * 下拉重新加载列表
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The local handler finishes the refresh indicator with SUCCEED on the next main-loop
			// turn, independent of when or whether the reply arrives.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		/**
		 * 上拉加载更多
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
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
			// page is incremented before getHttp, so the request asks for the next page and
			// setList appends it.
			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}

	
}
