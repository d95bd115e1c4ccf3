/*
 * Lists the financing packages of one handover bill, ten per page, filtered by sign-off status,
 * with pull-down refresh and pull-up paging. Each request goes through getHttp, whose callback
 * tags the response message with what = 1 and whether it was a reload, then posts it to handler on
 * the main thread. handler stores the returned packageList and package count, and setList merges
 * that page into Data and updates the adapter or the footer. page, status and empty are shared by
 * the filter popup, the refresh listener and these callbacks, so each caller sets page before
 * calling getHttp.
 */
package com.velroto.moa.ioa.joinbill.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.HttpClientJoinBill;
import com.velroto.moa.ioa.joinbill.adapter.MortgagePackageAdapter;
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

/**
 * 
 * <p><b>融资卷交接单驻点人员签收相关之列表</b></p>
 * -------------------------------------------------------------------<br>
 */
public class JoinBillDetailsActivity extends BaseActivity {
	
	@BindView(id = R.id.jad_refresh_view)private PullToRefreshLayout jad_refresh_view;
	@BindView(id = R.id.jad_pullList)private PullableListView jad_pullList;
	@BindView(id = R.id.jad_tv_number)private TextView jad_tv_number;//抵押包数量
	@BindView(id = R.id.jad_ll_screen)private LinearLayout jad_ll_screen;
	@BindView(id = R.id.jad_tv_screen)private TextView jad_tv_screen;
	@BindView(id = R.id.jad_ll_layout)private LinearLayout jad_ll_layout;
	
	/**
	 * Server page number, starting at 1; it is reset to 1 on every reload and incremented by each
	 * load more.
	 */
	private int page = 1;
	/**
	 * Value sent as deliver_type: empty for all, otherwise the popup position as text, "1" for
	 * unsigned and "2" for signed.
	 */
	private String status = "";
	
	/**
	 * Rows from the latest response only; it may be null when the response has no packageList.
	 */
	private List<Map<String,Object>> List = new ArrayList<Map<String,Object>>();
	/**
	 * Accumulated rows shown by the adapter, across every page loaded since the last reload.
	 */
	private List<Map<String,Object>> Data = new ArrayList<Map<String,Object>>();
	/**
	 * Set from each response's own request (msg.arg1): true replaces Data (first load, filter
	 * change, pull-down); false appends (load more).
	 */
	private Boolean empty = true;
	private List<String> statusList = new ArrayList<String>();
	/**
	 * Counts attached footers, so footView is added at most once and can be removed on reload.
	 */
	private int mFooterViewInfos = 0;
	private View	footView;
	private MortgagePackageAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String rece_region = getIntent().getStringExtra("rece_region");
		String post_num = getIntent().getStringExtra("post_num");//快递单号
		if("".equals(post_num)){
			setTitle(rece_region+"接收");
		}else{
			setTitle(rece_region+"接收（快递单号"+post_num+"）");
		}
		init();
		
	}
	private void init() {
		statusList.add("全部");
		statusList.add("未签收");
		statusList.add("已签收");
		jad_tv_screen.setText("全部");
		getHttp(true);
		aListener listener = new aListener();
		jad_refresh_view.setOnRefreshListener(listener);
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		//筛选
		jad_ll_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopupWindow(statusList, jad_ll_layout, jad_tv_screen, new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						if(position == 0){
							status = "";
						}else{
							status = position + "";
						}
						// A new filter restarts from the first page and replaces the shown rows.
						page = 1;
						getHttp(true);
					}
				},jad_tv_screen.getText().toString());
			}
		});
	}
	private void getHttp(final boolean b) {
		empty = b;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", 10);
		map.put("deliver_type", status);
		// The bill id comes from the launching intent and is sent with every page request.
		map.put("wms_inve_credit_deliver_id",getIntent().getStringExtra("wms_inve_credit_deliver_id"));
		HttpUtil.asyncGetMsg(HttpClientJoinBill.MOA_OUT_GetDeliverCreditPackageInfoListMoa,
				JoinBillDetailsActivity.this,
				map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 1;
						// Carries this request's reload flag to the handler, because a later
						// request may already have changed empty by the time this response
						// arrives.
						msg.arg1 = b ? 1 : 0;
						handler.sendMessage(msg);
					}
		},0);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("WrongConstant")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				Map<String, Object> obj = (Map<String, Object>)msg.obj;
				empty = msg.arg1 == 1;
				List = (List<Map<String, Object>>) obj.get("packageList");
				// When getO yields an empty string for cre_pkg_count, the label is cleared rather
				// than showing a bare prefix.
				if(CommonUtils.getO(obj, "cre_pkg_count").isEmpty()){
					jad_tv_number.setText("");
				}else{
					jad_tv_number.setText("抵押包数量:"+CommonUtils.getO(obj, "cre_pkg_count"));
				}
				setList();
			}
		};
	};
	private void setList() {  
		//加载或刷新或第一次进来
		if(empty){
			Data.clear();//当刷新时，需清除数据
		}
		// A null or empty page adds nothing, so a reload with no results leaves Data empty.
		if (List != null && List.size()>0){
			Data.addAll(List);
		}
		// Reloads and the very first response land here: the adapter is created once over Data, or
		// a reload removes the footer and rebinds.
		if(empty || adapter == null){//下拉刷新，刷新状态
				if (adapter==null) {
					adapter = new MortgagePackageAdapter(this, Data);//初始化adpter
					jad_pullList.setAdapter(adapter);//初始化list
				}else{//刷新
					//刷新时清除列表的footerView
					if(mFooterViewInfos>0){
						jad_pullList.removeFooterView(footView);
						mFooterViewInfos=0;
					}
					adapter.setData(Data);
				}
		}else if(List != null && List.size() > 0){
			adapter.setData(Data);
		}else{		//上拉加载更多
			if(mFooterViewInfos<=0){
				jad_pullList.addFooterView(footView);
				mFooterViewInfos++;
			}
			adapter.setData(Data);
		}
	}
	@Override
	protected int getContentViewId() {
		return R.layout.joinbill_activity_details;
	}

	/**
	 * 刷新
	 *
	 */
	public class aListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			page = 1;
			getHttp(true);
			// The spinner is closed by this local message as soon as the request is issued, not
			// when its response arrives.
			handler.sendEmptyMessage(1);
		}

		//上拉加载更多
		@Override
		public void onLoadMore( final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
			};
			// page advances before the request, so the request asks for the next page.
			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}
	}
}
