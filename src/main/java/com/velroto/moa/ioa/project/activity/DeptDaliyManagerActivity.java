/*
 * Shows a department task's title and description from the launching intent, and below them a list
 * of the task's daily reports fetched from the server. onCreate runs init to fill the header and
 * then getHttp to request the reports asynchronously. The success callback tags the reply with
 * what 0 and posts it to handler, which runs on the main thread. The handler shows either the
 * empty placeholder or the list, using the same report adapter as the single-task screen.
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
public class DeptDaliyManagerActivity extends BaseActivity {
	@BindView(id=R.id.head_title)
	private TextView head_title;
	@BindView(id = R.id.tv_task_title)
	private TextView tv_task_title;
	@BindView(id = R.id.tv_task_describe)
	private TextView tv_task_describe;
	@BindView(id = R.id.rl_zanwu)
	private RelativeLayout rl_zanwu;
	@BindView(id = R.id.sl_view)
	private ScrollView sl_view;
	@BindView(id = R.id.nolv_dept_mission)
	private NoScrollListview nolv_dept_mission;
	/** 上个请求传递的部门任务id */
	private String task_id="";
	/** 任务名称 */
	private String task_title="";
	/** 任务描述 */
	private String task_describe="";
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
		public void handleMessage(android.os.Message msg) {
			// msg.obj is cast to the list of report maps; an empty list hides the scroll view and
			// shows rl_zanwu instead.
			if (msg.what == 0) {
				list= (List<Map<String, Object>>) msg.obj;
				if (list.size()==0) {
					rl_zanwu.setVisibility(View.VISIBLE);
					sl_view.setVisibility(View.GONE);
				} else {
					rl_zanwu.setVisibility(View.GONE);
					sl_view.setVisibility(View.VISIBLE);
					// A new adapter is built on every non-empty reply rather than refreshing an
					// old one.
					adapter=new DaliyManagerAdapter(DeptDaliyManagerActivity.this, list);
					nolv_dept_mission.setAdapter(adapter);
				}	
			} 
		};
	};
	/**
	 * @Description: 初始化控件
	 * @return void     
	 */
	private void init(){
		head_title.setText("日报管理");
		// The title and description come from the "project_name" and "project_remarks" extras, not
		// from keys named after the fields.
		task_id=getIntent().getStringExtra("task_id");
		task_title=getIntent().getStringExtra("project_name");
		task_describe=getIntent().getStringExtra("project_remarks");
		tv_task_title.setText(task_title);
		tv_task_describe.setText(task_describe);
	}
	
	/**
	 * @Description: 获得日报列表
	 * @return void     
	 */
	private void getHttp(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("task_id",task_id);
		// The request goes to the same endpoint as the single-task screen but sends url "2", which
		// sets the two requests apart.
		params.put("url","2");
		HttpUtil.asyncGetMsg("pms/getDaily.do",this, params,new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_dept_daily_manage;
		
	}
}
