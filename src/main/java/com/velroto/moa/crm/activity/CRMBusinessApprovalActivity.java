/*
 * Shows a paged list of CRM approval notices with a filter popup and a search entry. getHttp sends
 * a page request and records in empty whether the reply replaces or extends the list. handler
 * stores the reply in List and calls setList to merge it into Data. Pull-to-refresh resets page to
 * 1, load-more advances it, and picking a filter resets page and refetches; page and screenStr
 * feed every request.
 */
package com.velroto.moa.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.crm.adapter.CRMBusinessApprovalAdapter;
import com.velroto.moa.ioa.apply.SimplifiedAnalyticProcedure;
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
 * 
 * Crm业务审批Activity
 */
public class CRMBusinessApprovalActivity extends BaseActivity {
	@BindView(id = R.id.aca_pl_layout)
	private PullToRefreshLayout aca_pl_layout;

	@BindView(id = R.id.tv_search_type)
	private TextView tv_search_type;
	@BindView(id = R.id.ll_search_type_layout)
	private LinearLayout ll_search_type_layout;
	@BindView(id = R.id.ll_search_layout)
	private LinearLayout ll_search_layout;

	@BindView(id = R.id.ll_search_waitapp)
	private LinearLayout ll_search_waitapp;
	@BindView(id = R.id.aca_listview)
	private PullableListView aca_listview;// ListView列表

	private View footView;

	private CRMBusinessApprovalAdapter adapter = null;

	/**
	 * Rows of the most recent reply; replaced by every 200 message.
	 */
	private List<Map<String, Object>> List = new ArrayList<>();
	/**
	 * Accumulated rows shown by the adapter across pages.
	 */
	private List<Map<String, Object>> Data = new ArrayList<>();

	/**
	 * Number of times footView has been added; kept at 0 or 1 so the footer is never added twice.
	 */
	private int mFooterViewInfos = 0;
	/**
	 * True when the pending reply should replace Data rather than be appended; set by each getHttp
	 * call.
	 */
	private Boolean empty = true;
	/**
	 * One-based page index sent with each request; pages hold 10 rows.
	 */
	private int page = 1;

	/**
	 * Value sent as drop; empty until a filter is picked.
	 */
	private String screenStr = "";
	private ArrayList<String> screenList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("CRM业务审批列表");
		Initialization();
	}
	private void Initialization() {
		screenList.add("未签单迁移申请");
		screenList.add("延长保护期申请");
		// Inflated once so addFooterView and removeFooterView act on the same view instance.
		footView = LayoutInflater.from(this).inflate(R.layout.footview, null);
		aca_pl_layout.setOnRefreshListener(new PullToRefreshListener());
		getHttp(true);
		//点击判断弹窗类型
		ll_search_type_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CRMBusinessApprovalActivity.this.setPopupWindow(CRMBusinessApprovalActivity.this.screenList, ll_search_layout, tv_search_type, new PopUpWindowCallBack() {
					@Override
					public void select(int index) {
						if(index == 0){
							// First entry maps to 5; any other index, such as 1 for the protection
							// extension, maps to 6.
							screenStr = "5";
						}else{
							screenStr = "6";
						}
						// Back to the first page so the filtered result replaces the current rows.
						page = 1;
						getHttp(true);
					}
				}, null);
			}
		});

		ll_search_waitapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//跳转到搜索页面
				Intent intent = new Intent();
				intent.setClass(CRMBusinessApprovalActivity.this, NewPublicSearchActivity.class);
				intent.putExtra("list_status", 1);
				intent.putExtra("list_url", "crm/getSysNoticeInfoList.do");
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 根据上面发送过去的请求吗来区别
		 */
		super.onActivityResult(requestCode, resultCode, data);
		// ExtendProtectApply returns result 1 after a successful approval, so the list reloads.
		if (requestCode == 200&&resultCode == 1) {
			getHttp(true);
		}
	}

	/**
	 * Merges the latest page into Data. A refresh clears Data first and removes the footer. An
	 * empty load-more page adds the footer once. The adapter is created by the first reply that
	 * arrives, whether a refresh or a load-more.
	 */
	private void setList() {
		if(empty){
			Data.clear();
		}
		if (List != null && List.size() > 0) {
			Data.addAll(List);

		}
		if (empty || adapter == null) {
			if(adapter == null){
				adapter = new CRMBusinessApprovalAdapter(this , Data);
				aca_listview.setAdapter(adapter );
			}else{
				// Removing the footer on refresh lets a later empty load-more add it again.
				if (mFooterViewInfos > 0) {
					aca_listview.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		}else{
			if((List != null && List.size() > 0)){
				adapter.setData(Data);
			}else{
				// For example, loading page 4 with no rows adds the footer; another empty page 5
				// leaves the count at 1.
				if (mFooterViewInfos <= 0) {
					aca_listview.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setData(Data);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				List = (List<Map<String, Object>>) msg.obj;
				setList();
				break;
			case 404:
				ToastUtils.getInstance(CRMBusinessApprovalActivity.this).showLongToast(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	private void getHttp(boolean isRefresh) {
		// Remembered so setList, which runs later, knows which mode this request was.
		empty = isRefresh;
		Map<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("size", 10);
		map.put("drop", screenStr);

		map.put("search", "");

		HttpUtil.asyncGetMsg("crm/getSysNoticeInfoList.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> m) {
						Message msg = new Message();
						// handler was created on the main thread with the activity, so setList
						// runs there even if this callback does not.
						msg = SimplifiedAnalyticProcedure.getResultMsgData(CommonUtils.getO(m, "return_msg"), 200);
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_crm_approval;
	}

	@SuppressLint("HandlerLeak")
	public class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			// The finish signal is sent right after the request is queued, not when its reply
			// arrives.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message	msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			page = 1;
			getHttp(true);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// Advanced before the request, so from page 1 the next fetch asks for page 2.
			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}
}
