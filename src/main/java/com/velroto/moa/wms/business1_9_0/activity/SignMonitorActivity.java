/*
 * Shows the day's signing-monitor figures from one server request and refreshes them on a
 * repeating countdown. getHttp sends its result to the handler: code 200 stores the response map,
 * takes refresh_time as the next countdown length, fills the page through setView and, if the
 * timer is marked open, rebuilds and restarts it; code 404 shows the page and passes the error map
 * to MyApp.sendErrorMsg. When the countdown finishes it fetches again, which closes the refresh
 * loop. isOpen tracks whether the timer should run: onStop and onDestroy cancel it and clear the
 * flag, and onResume starts it if the flag is clear.
 */
package com.velroto.moa.wms.business1_9_0.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.MyApp;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallback;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.business1_9_0.adapter.SignMonitorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签单监控
 */
public class SignMonitorActivity extends BaseActivity{

	@BindView(id = R.id.asm_ll_layout1)
	private LinearLayout asm_ll_layout1;//布局1
	@BindView(id = R.id.asm_tv_split_amount1)
	private TextView asm_tv_split_amount1;//拆分额度-总拆分额度
	@BindView(id = R.id.asm_tv_split_amount2)
	private TextView asm_tv_split_amount2;//拆分额度-剩余额度
	@BindView(id = R.id.asm_tv_house_amount1)
	private TextView asm_tv_house_amount1;//房产额度-房产总拆分
	@BindView(id = R.id.asm_tv_house_amount2)
	private TextView asm_tv_house_amount2;//房产额度-剩余额度
	
	@BindView(id = R.id.asm_ll_layout3)
	private LinearLayout asm_ll_layout3;//布局3

	@BindView(id = R.id.asm_tv_pay_amount)
	private TextView asm_tv_pay_amount;//新增签单
	@BindView(id = R.id.asm_tv_redeem_amount)
	private TextView asm_tv_redeem_amount;//赎回签单

	@BindView(id = R.id.asm_ll_arrow)
	private LinearLayout asm_ll_arrow;
	@BindView(id = R.id.asm_arrow)
	private TextView asm_arrow;
	@BindView(id = R.id.asm_ll_more)
	private LinearLayout asm_ll_more;
	@BindView(id = R.id.asm_listView)
	private NoScrollListView asm_listView;
	@BindView(id = R.id.asm_all_ll)
	private LinearLayout asm_all_ll;
	
	
	/**
	 * Created on the first successful load; later loads only hand the new list to it through
	 * setData.
	 */
	private SignMonitorAdapter adapter = null;
	
	/**
	 * Built in initTimer before any lifecycle method cancels or starts it, so it is non-null from
	 * onCreate onward.
	 */
	CountDownTimer timer = null;//定时更新页面数据
	private boolean isOpen;//是否开启定时器

	/**
	 * Both are replaced as a whole by each successful response; openList is the response's
	 * estateList entry.
	 */
	Map<String, Object> signMap = new HashMap<String, Object>();
	List<Map<String, Object>> openList = new ArrayList<Map<String, Object>>();
	
	//更新时间间隔
	private int codeTime = 10 * 1000;
	/**
	 * Created during construction on the main thread, so the HTTP callbacks below touch views only
	 * through this handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				//获取数据成功
				signMap = (Map<String, Object>) msg.obj;
				// refresh_time is used directly as milliseconds; for example "30000" gives a 30
				// second countdown. An empty value keeps the current codeTime, and a non-numeric
				// one makes Integer.valueOf throw NumberFormatException.
				if(!"".equals(CommonUtils.getO(signMap, "refresh_time"))){
					codeTime = Integer.valueOf(CommonUtils.getO(signMap, "refresh_time"));
				}
				openList = (List<Map<String, Object>>) signMap.get("estateList");
				asm_all_ll.setVisibility(View.VISIBLE);
				setView();
				// After onStop isOpen is false, so a response that arrives in the background does
				// not restart the timer. On first creation initTimer has already set isOpen, so
				// onResume skips the start and the first start happens here.
				if(isOpen){
					timer.cancel();
					initTimer();
					timer.start();
				}
				break;
			case 404:
				//程序捕获异常
				asm_all_ll.setVisibility(View.VISIBLE);
				MyApp.sendErrorMsg((Map<String, Object>) msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected int getContentViewId() {

		return R.layout.activity_sign_monitor;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("签单监控");
		
		init();
	}
	
	
	/**
	 * The timer must exist before getHttp, because the 200 branch cancels it.
	 */
	private void init() {
		initTimer();
		getHttp();
		//点击展开收起
		asm_ll_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the expandable section and swaps the arrow drawable to match its new
				// state.
				if(asm_ll_more.getVisibility() == View.GONE){
					asm_ll_more.setVisibility(View.VISIBLE);
					asm_arrow.setBackground(getResources().getDrawable(R.drawable.arrow_open));
				}else{
					asm_ll_more.setVisibility(View.GONE);
					asm_arrow.setBackground(getResources().getDrawable(R.drawable.arrow_close));
				}
			}
		});
	}
	
	/**
	 * 设置页面
	 */
	private void setView(){
		//单位：万元标识
		String limit_rule_mode=CommonUtils.getO(signMap, "limit_rule_mode");
		// Mode "3" hides the quota block and its expander and shows only the second layout; every
		// other mode shows the quotas.
		if("3".equals(limit_rule_mode)){
			//不对总拆分和房产拆分单独设置权限（签单额度不限制）
			asm_ll_layout1.setVisibility(View.GONE);
			asm_ll_layout3.setVisibility(View.VISIBLE);
			asm_ll_arrow.setVisibility(View.GONE);
			asm_ll_more.setVisibility(View.GONE);
		}else{
			//基地超额限制、数量限制
			asm_ll_layout1.setVisibility(View.VISIBLE);
			asm_ll_layout3.setVisibility(View.GONE);
			asm_ll_arrow.setVisibility(View.VISIBLE);
			String unit_tag = "笔";
			// Only the group totals change unit: with mode "1" and all_group_limit "500" the text
			// is "500万元", and with mode "2" it is "500笔".
			if("1".equals(limit_rule_mode)){
				unit_tag = "万元";
			}
			asm_tv_split_amount1.setText(CommonUtils.getO(signMap, "all_group_limit") + unit_tag);
			asm_tv_split_amount2.setText(CommonUtils.getO(signMap, "last_quota") + unit_tag);
			// Estate figures are always shown in 笔, whatever the mode.
			asm_tv_house_amount1.setText(CommonUtils.getO(signMap, "estate_limit") + "笔");
			asm_tv_house_amount2.setText(CommonUtils.getO(signMap, "estate_last_quota") + "笔");
		}
		asm_tv_pay_amount.setText(CommonUtils.getO(signMap, "new_payment_account") + "万元");
		asm_tv_redeem_amount.setText(CommonUtils.getO(signMap, "redeem_sign_account") + "万元");
		if(adapter == null){
			adapter = new SignMonitorAdapter(this, openList);
			asm_listView.setAdapter(adapter);
		}else{
			adapter.setData(openList);
		}
	}

	
	private void getHttp() {
		// GET with no parameters or context; both callbacks only forward to the handler, which
		// then updates the views.
		HttpUtil.asyncGetMsg("/wfc/inve/getSigningOnTheDayMoa.do", null, null, new HttpMsgCallback() {
			@Override
			public void onSuccess(Message msg) {
				// Reuses the incoming Message, whose obj the 200 branch reads as the response map.
				msg.what = 200;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Map<String, Object> msg) {
				// The error map is wrapped in a new Message so the 404 branch can pass it on
				// unchanged.
				Message msgNew = new Message();
				msgNew.what = 404;
				msgNew.obj = msg;
				handler.sendMessage(msgNew);
			}
		}, 0);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		isOpen = false;
		super.onDestroy();
	}
	
	
	/**
	 * 隐藏应用
	 */
	@Override
	protected void onStop() {
		// Cancelling and clearing isOpen here lets onResume start the timer again when the page
		// returns.
		timer.cancel();
		isOpen = false;
		super.onStop();
	}
	
	
	/**
	 * 打开应用，重新开启定时器
	 */
	@Override
	protected void onResume() {
		//判断定时器开启情况
		if(!isOpen){
			// start restarts this timer with the length it was built with, not with whatever
			// codeTime now holds.
			timer.start();
			isOpen = true;
		}
		super.onResume();
	}
	
	/**
     * 加载定时器，每过一段时间更新页面数据
     */
    private void initTimer() {
    	//已开启
    	isOpen = true;
		
    	// The duration is read from codeTime only here. Later changes to codeTime do not change
    	// this timer's length, so the 200 handler rebuilds the timer after reading refresh_time.
    	timer = new CountDownTimer(codeTime, 1 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Keeps the remaining milliseconds in codeTime.
				codeTime = (int) millisUntilFinished;
			}
			@Override
			public void onFinish() {
				// Resets codeTime to 10 seconds before the next request; a new refresh_time in
				// that response overrides it.
				codeTime = 10 * 1000;
				getHttp();
			}
		};
    }
    
    
}
