/*
 * Queue-registration screen. onCreate wires pull-to-refresh, the record button and the submit
 * button, then calls getMsg. The server's config map comes back through handler as message 0, and
 * setDate shows or hides sections by order_status ("1" to "4") and order_type ("1" or "2"),
 * building adapters over list_split, list_mortgage, list or list_subscribe. The adapters receive
 * handler, whose messages 2 and 3 clear the check flags of the other group. Submitting sends the
 * checked detail ids through sendMsg, and its success posts message 1, which reloads through
 * getMsg.
 */
package com.velroto.moa.wms.enroll.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayoutNoUp;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;
import com.velroto.moa.wms.enroll.adapter.MortgageAdapter;
import com.velroto.moa.wms.enroll.adapter.SplitAdapter;
import com.velroto.moa.wms.enroll.adapter.SplitTwoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报名排队首页
 */
public class EnrollActivity extends BaseActivity {
	@BindView(id=R.id.head_title)
	private TextView head_title=null;
	@BindView(id=R.id.head_image)
	private TextView head_image=null;
	@BindView(id=R.id.tv_no_line_up)
	private TextView tv_no_line_up=null;
	@BindView(id=R.id.pull_layout_noup)
	private PullToRefreshLayoutNoUp pull_layout_noup=null;
	@BindView(id=R.id.tv_enroll_num)
	private TextView tv_enroll_num=null;
	@BindView(id=R.id.tv_enroll_time)
	private TextView tv_enroll_time=null;
	@BindView(id=R.id.tv_enroll_time_end)
	private TextView tv_enroll_time_end=null;
	@BindView(id=R.id.tv_sign_time)
	private TextView tv_sign_time=null;
	@BindView(id=R.id.tv_sign_time_end)
	private TextView tv_sign_time_end=null;
	@BindView(id=R.id.tv_time_out)
	private TextView tv_time_out=null;
	@BindView(id=R.id.ll_check)
	private LinearLayout ll_check=null;
	@BindView(id=R.id.nolv_can_split)
	private NoScrollListview nolv_can_split=null;
	@BindView(id=R.id.v_tip_line)
	private View v_tip_line=null;
	@BindView(id=R.id.tv_tip)
	private TextView tv_tip=null;
	@BindView(id=R.id.ll_check_tip)
	private LinearLayout ll_check_tip=null;
	@BindView(id=R.id.nolv_house_mortgage)
	private NoScrollListview nolv_house_mortgage=null;
	@BindView(id=R.id.ll_sign)
	private LinearLayout ll_sign=null;
	@BindView(id=R.id.tv_enroll)
	private TextView tv_enroll=null;

	@BindView(id=R.id.tv_remark)
	private TextView tv_remark=null;

	/**
	 * The latest config response, replaced on each load and read by the submit click handler, the
	 * handler cases and sendMsg.
	 */
	private Map<String,Object> map = new HashMap<>();
	/**
	 * Rows from orderList. When order_status and order_type are both "1", list_split and
	 * list_mortgage hold these same map objects, so a check flag set through either is also seen
	 * here.
	 */
	private List<Map<String,Object>> list = new ArrayList<>();

	private List<Map<String,Object>> list_split = new ArrayList<>();
	private List<Map<String,Object>> list_mortgage = new ArrayList<>();
	private SplitAdapter s_adapter = null;
	private SplitTwoAdapter st_adapter = null;//中签后的列表
	private MortgageAdapter m_adapter = null;//抵押注销业务列表
	@Override
	protected int getContentViewId() {
		return R.layout.activity_enroll;
	}
	private MyListenerNoUp listener = new MyListenerNoUp() ;
	/**
	 * Rows from cusOrderList, filled only when order_status is "2" and order_type is "2". Handler
	 * case 2 also uses them.
	 */
	private List<Map<String,Object>> list_subscribe = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		head_title.setText("报名排队");
		head_image.setText("记录");
		pull_layout_noup.setOnRefreshListener(listener);

		// The request is asynchronous, so the listeners below are attached before any data arrives
		// through handler.
		getMsg();
		/*
		纵向排版，tip和有设备时同级的提示，字较多时会占满整个屏幕，没有运用左右比例的优良特性，在这里手动设置宽度，避免占满全屏
       */
		tv_tip_center.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing itself makes the width fix run once, after the first layout pass.
				tv_tip_center.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int width=tv_tip_center.getWidth();
				Log.i("wsy", "width:"+width);
				int w=CommonUtils.getScreenWidth(EnrollActivity.this);
				Log.i("wsy", "w:"+w);
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)tv_tip_center.getLayoutParams();
				// Caps the tip at 80% of the screen width. With a 1080 px screen, max is 864.0, so
				// a measured 1000 becomes 864 and a measured 600 is pinned at 600. Either way the
				// width is fixed afterwards and no longer follows later text changes.
				double max=w*0.8;
				if(tv_tip_center.getWidth()>max){
					lp.width=(int)max;
				}else{
					lp.width=tv_tip_center.getWidth();
				}
				tv_tip_center.setLayoutParams(lp);

			}
		});

		//记录点击
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(CommonUtils.filter())return;
				Intent i = new Intent() ;
				i.setClass(EnrollActivity.this, RecordActivity.class);
				EnrollActivity.this.startActivity(i);
			}
		});

		//点击提交数据
		tv_enroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(CommonUtils.filter())return;
				// Submission needs at least one row in either group whose check value is "1".
				boolean isHaveSplit = false ;
				boolean isHaveHouse = false ;
				for(int k=0;k<list_split.size();k++){
					if("1".equals(list_split.get(k).get("check"))){
						isHaveSplit = true ;
					}
				}
				for(int k=0;k<list_mortgage.size();k++){
					if("1".equals(list_mortgage.get(k).get("check"))){
						isHaveHouse = true ;
					}
				}

				if(isHaveSplit==true || isHaveHouse==true){
					// The device-region warning dialog appears only when is_bel_salesman_order is
					// "0". Position 0 is the "继续报名" button, the only choice that submits.
					if("0".equals(CommonUtils.getO(map,"is_bel_salesman_order"))){
						showDialogTwoButtonNoTipOrange(EnrollActivity.this, "中签后您需要使用"+CommonUtils.getO(map,"can_use_region")+"设备，否则无法签单！", "继续报名","取消报名", new PopUpWindowCallBack() {
							@Override
							public void select(int position) {
								if(CommonUtils.filter())return;
								if(position == 0){

									sendMsg();
								}
							}
						});
					}else{
						sendMsg();
					}

				}else{
					ToastUtils.getInstance(EnrollActivity.this).showLongToast("请至少选择一个报名项！");
				}
			}
		});
	}

	public void getMsg(){
		HttpUtil.asyncGetMsg("/wfc/inve/getTransaOrderConfigInfoMoa.do", this, new HashMap<String,Object>(), new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 0 ;
				handler.sendMessage(msg);
			}
		},0);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0://获取到的数据，类型为map
					// Assumes the callback delivered the parsed response as a Map in msg.obj.
					map = (Map<String,Object>)msg.obj ;
					setDate();
					break;
				case 1:
					// Sent after a successful submission, so the screen reloads and shows the new
					// order state.
					getMsg();
					break;
				case 2://点击了设备选项刷新
					// Refreshes the device list from the source that matches the current state,
					// then unchecks every mortgage row. Combined with case 3, this means
					// selections from the two groups never stay checked together.
					if("1".equals(CommonUtils.getO(map,"order_status"))){
						s_adapter.setdata(list_split);
					}else if("2".equals(CommonUtils.getO(map, "order_status"))) {//传递数据时是用一个list 所以要判断数据来源
						if("1".equals(CommonUtils.getO(map, "order_type"))){
							s_adapter.setdata(list);
						}else if("2".equals(CommonUtils.getO(map, "order_type"))){
							s_adapter.setdata(list_subscribe);
						}
					}
					for(int i=0;i<list_mortgage.size();i++){
						list_mortgage.get(i).put("check", "0");
					}
					if(m_adapter!=null){
						m_adapter.setdata(list_mortgage);
					}
					break;
				case 3://点击了抵押注销刷新
					// Mirror of case 2: refreshes the mortgage list and unchecks every device row.
					m_adapter.setdata(list_mortgage);
					for(int i=0;i<list_split.size();i++){
						list_split.get(i).put("check", "0");
					}
					if(s_adapter!=null){
						s_adapter.setdata(list_split);
					}
					break;
			}
		}
	};

	private void setDate(){
		tv_enroll_num.setText(CommonUtils.getO(map, "batch_name"));
		tv_enroll_time.setText(CommonUtils.getO(map, "order_start_time"));
		tv_enroll_time_end.setText(CommonUtils.getO(map, "order_end_time"));
		tv_sign_time.setText(CommonUtils.getO(map, "sign_start_time"));
		tv_sign_time_end.setText(CommonUtils.getO(map, "sign_end_time"));

		list = CommonUtils.getList(map, "orderList");
		// Emptying the lists and notifying any existing adapters keeps old rows from showing in
		// branches that do not build new adapters.
		list_split.clear();
		list_mortgage.clear();
		if(s_adapter!=null){
			s_adapter.notifyDataSetChanged();
		}
		if(m_adapter!=null){
			m_adapter.notifyDataSetChanged();
		}
		if("1".equals(CommonUtils.getO(map, "order_status"))){
			if("1".equals(CommonUtils.getO(map, "order_type"))){
				ll_check.setVisibility(View.VISIBLE);
				ll_sign.setVisibility(View.VISIBLE);

				tv_subscribe_enroll_time.setText("报名时间：");
				ll_qdsj.setVisibility(View.VISIBLE);
				tv_subscribe_enroll.setVisibility(View.GONE);

				// Every row is reset to check "0". Rows whose order_type is "1" go to list_split,
				// "2" to list_mortgage, and any other value to neither. For example, row types 1,
				// 2, 1 give two device rows and one mortgage row, so the tip below is shown.
				for(int i=0;i<list.size();i++){
					list.get(i).put("check", "0");
					if("1".equals(CommonUtils.getO(list.get(i), "order_type"))){
						list_split.add(list.get(i));
					}else if("2".equals(CommonUtils.getO(list.get(i), "order_type"))){
						list_mortgage.add(list.get(i));
					}
				}

				if(list_split.size()>0&&list_mortgage.size()>0){
					ll_check_tip.setVisibility(View.VISIBLE);
				}else{
					ll_check_tip.setVisibility(View.GONE);
				}

				nolv_can_split.setVisibility(View.VISIBLE);
				nolv_house_mortgage.setVisibility(View.VISIBLE);

				s_adapter = new SplitAdapter(this, list_split, handler, CommonUtils.getO(map, "order_status"), 0);
				nolv_can_split.setAdapter(s_adapter);
				m_adapter = new MortgageAdapter(this, list_mortgage, handler);
				nolv_house_mortgage.setAdapter(m_adapter);

				v_tip_line.setVisibility(View.GONE);
				tv_tip.setVisibility(View.GONE);

				tv_enroll.setVisibility(View.VISIBLE);
				if("0".equals(CommonUtils.getO(map,"is_bel_salesman_order"))){//0为非受限地区
					tv_remark.setVisibility(View.VISIBLE);
					tv_remark.setText("注："+CommonUtils.getO(map, "personnel_regionNumber")+"为非受限地区，无需预约排队");
				}else{
					tv_remark.setVisibility(View.GONE);
				}
				tv_time_out.setVisibility(View.GONE);
				tv_no_line_up.setVisibility(View.GONE);


			}else if("2".equals(CommonUtils.getO(map, "order_type"))){
				tv_subscribe_enroll_time.setText("预约签单时间：");
				ll_qdsj.setVisibility(View.GONE);
				tv_subscribe_enroll.setVisibility(View.VISIBLE);
				ll_check.setVisibility(View.GONE);
				ll_sign.setVisibility(View.GONE);
				tv_time_out.setVisibility(View.GONE);
				tv_no_line_up.setVisibility(View.GONE);

			}
		}else if("2".equals(CommonUtils.getO(map, "order_status"))){
			ll_check.setVisibility(View.VISIBLE);
			ll_check_tip.setVisibility(View.GONE);
			ll_sign.setVisibility(View.GONE);

			tv_enroll.setVisibility(View.GONE);
			tv_remark.setVisibility(View.GONE);
			tv_time_out.setVisibility(View.GONE);
			tv_no_line_up.setVisibility(View.GONE);

			if("1".equals(CommonUtils.getO(map, "order_type"))) {
				tv_subscribe_enroll_time.setText("报名时间：");
				ll_qdsj.setVisibility(View.VISIBLE);
				tv_subscribe_enroll.setVisibility(View.GONE);


				st_adapter = null;
				st_adapter = new SplitTwoAdapter(this, list, handler);
				nolv_can_split.setAdapter(st_adapter);

				nolv_house_mortgage.setVisibility(View.GONE);

				if("0".equals(CommonUtils.getO(map, "is_bel_salesman_order"))) {
					// The loop does not stop early. The tip is shown when any row has
					// in_order_status "1" or "3".
					boolean hasState = false;
					for (int j = 0; j < list.size(); j++) {
						if ("1".equals(CommonUtils.getO(list.get(j), "in_order_status")) ||
								"3".equals(CommonUtils.getO(list.get(j), "in_order_status"))) {
							hasState = true;
						}
					}
					if (hasState == true) {//存在in_order_status为1或3的项时显示提示
						v_tip_line.setVisibility(View.VISIBLE);
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.setText("注：中签后您需要使用"+CommonUtils.getO(map, "can_use_region")+"设备，否则无法签单！");
					}else{
						v_tip_line.setVisibility(View.GONE);
						tv_tip.setVisibility(View.GONE);
					}

				}else{

					v_tip_line.setVisibility(View.GONE);
					tv_tip.setVisibility(View.GONE);

				}
			}
			else if("2".equals(CommonUtils.getO(map, "order_type"))){
				tv_subscribe_enroll_time.setText("预约签单时间：");
				ll_qdsj.setVisibility(View.GONE);
				v_tip_line.setVisibility(View.GONE);
				tv_tip.setVisibility(View.GONE);
				// Kept in the field so that handler case 2 can refresh from the same list.
				list_subscribe = CommonUtils.getList(map, "cusOrderList");
				st_adapter = null;
				st_adapter = new SplitTwoAdapter(this, list_subscribe, handler);
				nolv_can_split.setAdapter(st_adapter);
				nolv_house_mortgage.setVisibility(View.GONE);
			}
		}else if("3".equals(CommonUtils.getO(map, "order_status"))){
			if("1".equals(CommonUtils.getO(map, "order_type"))) {
				tv_subscribe_enroll_time.setText("报名时间：");
				ll_qdsj.setVisibility(View.VISIBLE);
				tv_subscribe_enroll.setVisibility(View.GONE);
			}else if("2".equals(CommonUtils.getO(map, "order_type"))) {
				tv_subscribe_enroll_time.setText("预约签单时间：");
				ll_qdsj.setVisibility(View.GONE);
				tv_subscribe_enroll.setVisibility(View.GONE);
			}
			ll_check.setVisibility(View.GONE);
			ll_sign.setVisibility(View.GONE);

			tv_time_out.setVisibility(View.VISIBLE);
			tv_no_line_up.setVisibility(View.GONE);
		}else if("4".equals(CommonUtils.getO(map, "order_status"))){
			pull_layout_noup.setVisibility(View.GONE);
			ll_sign.setVisibility(View.GONE);
			tv_time_out.setVisibility(View.GONE);
			tv_no_line_up.setVisibility(View.VISIBLE);
		}

	}

	public void sendMsg(){

		Map<String,Object> param = new HashMap<>();
		param.put("mwf_inve_transa_order_config_id", CommonUtils.getO(map, "mwf_inve_transa_order_config_id"));
		// Built with a leading comma that the substring below strips. For example, checked ids 11
		// and 20 give ",11,20" and send "11,20". This relies on the click handler having found a
		// checked row: with none, the string stays empty and substring(1, 0) throws
		// StringIndexOutOfBoundsException.
		String wares_condition = "";

		for(int k=0;k<list_split.size();k++){
			if("1".equals(CommonUtils.getO(list_split.get(k), "check"))){
				wares_condition += ","+CommonUtils.getO(list_split.get(k), "mwf_inve_transa_order_config_detail_id");
			}
		}
		for(int k=0;k<list_mortgage.size();k++){
			if("1".equals(CommonUtils.getO(list_mortgage.get(k), "check"))){
				wares_condition += ","+CommonUtils.getO(list_mortgage.get(k), "mwf_inve_transa_order_config_detail_id");
			}
		}
		param.put("mwf_inve_transa_order_config_detail_id",wares_condition.substring(1, wares_condition.length()));
		HttpUtil.asyncPostMsg("/wfc/inve/submitTransaOrderInfoMoa.do", this, param, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				// Message 1 makes handler call getMsg to reload the screen.
				msg.what = 1 ;
				handler.sendMessage(msg);


			}
		},0);
	}
	@BindView(id=R.id.ll_bmsj)
	private LinearLayout ll_bmsj=null;
	@BindView(id=R.id.tv_subscribe_enroll_time)
	private TextView tv_subscribe_enroll_time;
	@BindView(id=R.id.tv_subscribe_enroll)
	private TextView tv_subscribe_enroll;
	@BindView(id=R.id.tv_tip_center)
	private TextView tv_tip_center;
	@BindView(id=R.id.ll_qdsj)
	private LinearLayout ll_qdsj;//签单时间，预约时是不显示的
	@SuppressLint("HandlerLeak")
	public class MyListenerNoUp implements PullToRefreshLayoutNoUp.OnRefreshListenerNoUp {
		@Override
		public void onRefresh(final PullToRefreshLayoutNoUp pullToRefreshLayout) {
			// 下拉刷新操作
			@SuppressLint("HandlerLeak") Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							// 刷新完毕
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							break;
						default:
					}
				}
			};
			//获取数据
			getMsg();
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayoutNoUp pullToRefreshLayout) {

		}

		@Override
		public void setLayout(float moveDeltaY) {

		}
	}

}
