/*
 * Lists the department tasks belonging to one department project, whose id comes from the
 * "projectDept_id" intent extra. onCreate sets the title and calls getHttp, which requests the
 * tasks asynchronously and tags the reply with what 200 for handler. The handler replaces Data
 * with the reply and either shows the "no list" layout or passes the rows to setList. setList
 * creates the adapter on first use and afterwards only rebinds it.
 */
package com.velroto.moa.ioa.project.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.DeptProgressDetailsAdapter;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptProgressDetailsActivity extends BaseActivity {
	@BindView(id = R.id.iappd_listview)
	private ListView pullList;
	@BindView(id = R.id.ln_ll_nolist)
	private LinearLayout ln_ll_nolist;
	/** 实际数据 */
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/** 项目adapter */
	private DeptProgressDetailsAdapter adapter = null;
	/**
	 * 处理部门任务列表的返回
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 200:
				/** 请求到的数据*/
				Data = (List<Map<String, Object>>) message.obj;
				// A null or empty reply just shows ln_ll_nolist; the adapter is neither created
				// nor updated in that case.
				if(Data!=null &&Data.size()>0){
					ln_ll_nolist.setVisibility(View.GONE);
					setList();
				}else{
					ln_ll_nolist.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("部门任务");
		getHttp();
	}
	
	
	/**
	 * 从新获取列表请求
	 */
	private void getHttp(){
		Map<String, Object> params = new HashMap<String, Object>();
		// The id is read from the intent at request time and sent as "projectDept_id".
		params.put("projectDept_id", getIntent().getStringExtra("projectDept_id"));
		HttpUtil.asyncGetMsg("/pms/getTaskdept.do", this, params, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	
	/**
	 * @Description:  展示列表数据
	 * @return void     
	 */
	private void setList() {
		// Data has just been replaced by a new list object, so the existing adapter must be handed
		// the new list through setData.
		if (adapter == null) {
			adapter = new DeptProgressDetailsAdapter(this, Data);
			pullList.setAdapter(adapter);
		} else {
			adapter.setData(Data);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_project_progress_details;
	}
}
