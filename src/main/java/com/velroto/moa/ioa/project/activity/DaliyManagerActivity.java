/*
 * Shows one task's module, completed work and progress deviation, all taken from the launching
 * intent, and then lists that task's daily reports from the server. onCreate first runs init to
 * fill the header fields, then getHttp starts an asynchronous request. The request's success
 * callback forwards the reply message to handler. The handler was created with the activity on the
 * main thread, so it updates the views there and shows either the "no data" placeholder or the
 * report list.
 */
package com.velroto.moa.ioa.project.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.DaliyManagerAdapter;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DaliyManagerActivity extends BaseActivity {
	@BindView(id = R.id.head_title)
	private TextView head_title;
	@BindView(id = R.id.tv_function_modular)
	private TextView tv_function_modular;
	@BindView(id = R.id.tv_complete_info)
	private TextView tv_complete_info;
	@BindView(id = R.id.tv_progress_deviation)
	private TextView tv_progress_deviation;
	@BindView(id = R.id.rl_zanwu)
	private RelativeLayout rl_zanwu;
	@BindView(id = R.id.sl_view)
	private ScrollView sl_view;
	@BindView(id = R.id.nolv_mission)
	private NoScrollListview nolv_mission;
	/** 上个请求传递的用户任务id */
	private String task_id="";
	/** 功能模块 */
	private String task_module = "";
	/** 完成内容 */
	private String task_execution = "";
	/** 进度偏差 */
	private String task_offset = "";
	/** 接受接口返回的日报列表 */
	private List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
	/** daliyManagerAdapter 适配器*/
	private DaliyManagerAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getHttp();	
	}
	 
	 @SuppressLint("HandlerLeak")
	 private Handler handler = new Handler() {
		// Only what == 0, set by the getHttp callback, is handled; msg.obj is cast to the list of
		// report maps and replaces list.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				list= (List<Map<String, Object>>) msg.obj;
				// An empty reply shows rl_zanwu and hides the scroll view; a non-empty one does
				// the reverse and builds a fresh adapter over the reply each time.
				if (list.size()==0) {
					rl_zanwu.setVisibility(View.VISIBLE);
					sl_view.setVisibility(View.GONE);
				} else {
					rl_zanwu.setVisibility(View.GONE);
					sl_view.setVisibility(View.VISIBLE);
					adapter=new DaliyManagerAdapter(DaliyManagerActivity.this, list);
					nolv_mission.setAdapter(adapter);
				}	
			} 
		};
	};
	/**
	 * @Description: 控件初始化
	 * @return void     
	 */
	private void init(){
		head_title.setText("日报管理");
		// Each value is read from an intent extra of the same name and shown as is.
		task_id=getIntent().getStringExtra("task_id");
		task_module=getIntent().getStringExtra("task_module");
		task_execution=getIntent().getStringExtra("task_execution");
		task_offset=getIntent().getStringExtra("task_offset");
		tv_function_modular.setText(task_module);
		tv_complete_info.setText(task_execution);
		tv_progress_deviation.setText(task_offset);
		// An empty deviation skips colouring, so the layout's own colour stays. A value whose
		// first character is "-" turns red, except the literal "--"; for example "-2" is red,
		// while "--" and "3" are black.
		if(!"".equals(task_offset)){
			if ("-".equals(task_offset.substring(0,1))&&!"--".equals(task_offset)) {
				tv_progress_deviation.setTextColor(getResources().getColor(R.color.font_red));
			}else{
				tv_progress_deviation.setTextColor(getResources().getColor(R.color.font_black));
			}	
		}	
		
	}
	
	/**
	 * @Description: 获得日报列表
	 * @return void     
	 */
	private void getHttp(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id",task_id);
		// The same endpoint serves the department screen, which sends url "2" instead of "1".
		params.put("url","1");
		HttpUtil.asyncGetMsg("pms/getDaily.do",this, params,new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				// The reply message is reused with what set to 0 so that handleMessage recognises
				// it.
				msg.what=0;
				handler.sendMessage(msg);
			}
		}, 0);
	}


	@Override
	protected int getContentViewId() {
		return R.layout.activity_daily_manage;
		
	}
}
