/*
 * Shows a team's satisfaction results, one map per person, for a date range. It has two modes,
 * chosen by whether the launching intent carries a non-empty "fromOriginal" extra. Without it, the
 * screen asks the server for the current date, derives the range, and loads the data; the user can
 * then pick a new range through BusinessSelectDateActivity. With it, the range and department name
 * come from the intent, the date row is shown as fixed, and the data loads at once. Both HTTP
 * callbacks post to a single handler, which routes on msg.what.
 */
package com.velroto.moa.ioa.satisfaction.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionDeptManagerListFirstLevelAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SatisfactionDeptManagerActivity extends BaseActivity{
	@BindView(id=R.id.tv_date)
	private TextView tv_date;
	@BindView(id=R.id.tv_date_icon)
	private TextView tv_date_icon;
	@BindView(id=R.id.listview_dept_manager)
	private ListView listview_dept_manager;
	@BindView(id=R.id.ll_date)
	private LinearLayout ll_date;
	@BindView(id=R.id.tv_dept)
	private TextView tv_dept;
	@BindView(id=R.id.ll_no_data)
	private LinearLayout ll_no_data;
	@BindView(id=R.id.tv_tip)
	private TextView tv_tip;
	/**
	 * startDate and endDate are the range sent on each request; the *Original pair keeps the first
	 * range derived from the server date and is passed to the picker as its search bounds.
	 */
	private String startDate="";
	private String endDate="";
	private String startDateOriginal="";
	private String endDateOriginal="";
	private String dept_id="";
	private String dept_name="";
	/**
	 * Replaced by the "personnelList" of each data response, so it always holds the latest result.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Created on the first non-empty response and reused after that via setData, so the ListView
	 * keeps a single adapter.
	 */
	private SatisfactionDeptManagerListFirstLevelAdapter adapter=null;
	
	// what 0: satisfaction data, what 1: current server date
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){	
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Map<String,Object> m=(Map<String,Object>)msg.obj;
				list=CommonUtils.getList(m,"personnelList");
				// is_join "0" is checked before the list, so the "did not take part" tip wins even
				// when the list has rows.
				if("0".equals(CommonUtils.getO(m,"is_join"))){
					ll_no_data.setVisibility(View.VISIBLE);
					listview_dept_manager.setVisibility(View.GONE);
					tv_tip.setText("没有参与满意度调查!");
				}else{
					// A null or empty list shows the no-data-in-range tip instead of the list.
					if(list!=null&&list.size()!=0){
						ll_no_data.setVisibility(View.GONE);
						listview_dept_manager.setVisibility(View.VISIBLE);
						if(adapter==null){
							adapter=new SatisfactionDeptManagerListFirstLevelAdapter(SatisfactionDeptManagerActivity.this,list);
							listview_dept_manager.setAdapter(adapter);
						}else{
							adapter.setData(list);
						}
					}else{
						ll_no_data.setVisibility(View.VISIBLE);
						listview_dept_manager.setVisibility(View.GONE);
						tv_tip.setText("查询时间范围内没有数据!");
					}		
				}		
				break;
			case 1:
				// Date branch: the originals are set only here, so later picker choices change the
				// query range but not the picker's search bounds.
				Map<String,Object> m1=(Map<String,Object>)msg.obj;
				endDate=CommonUtils.getO(m1, "cur_date");
				startDate=CommonUtils.getBeginMonthStr(endDate);
				startDateOriginal=startDate;
				endDateOriginal=endDate;
				tv_date.setText(startDate+"至"+endDate);
				// The data request starts only after the date arrives, because the range is
				// unknown until then.
				getHttp();
				break;
			default:
				break;
			}
		}			
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setTitle("团队满意度情况");
		Intent intent=getIntent();
		String fromOriginal=intent.getStringExtra("fromOriginal");
		dept_id=intent.getStringExtra("dept_id");
		// Null or empty "fromOriginal" means standalone mode.
		if(TextUtils.isEmpty(fromOriginal)){
			tv_dept.setVisibility(View.GONE);
			getDateHttp();
			// The picker is wired only in standalone mode; in the other mode, tapping the date row
			// does nothing.
			ll_date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
		    		it.setClass(SatisfactionDeptManagerActivity.this, BusinessSelectDateActivity.class);
		    		it.putExtra("start_date", startDate); 	
		    		it.putExtra("end_date", endDate); 	
		    		it.putExtra("search_start_date", startDateOriginal); 	
		    		it.putExtra("search_end_date", endDateOriginal); 	
		    		it.putExtra("isExpire", 1);
		    		it.putExtra("maxDate", "1");
		    		// The chosen range comes back through onActivityResult under request code 100.
		    		startActivityForResult(it, 100);
				}
			});
		}else{
			// Drill-down mode: the dates come from the intent, so no server-date request is made.
			startDate=intent.getStringExtra("start_date");
			endDate=intent.getStringExtra("end_date");
			dept_name=intent.getStringExtra("dept_name");
			// Black text and a hidden icon present the date as fixed rather than choosable.
			tv_date.setTextColor(ContextCompat.getColor(SatisfactionDeptManagerActivity.this, R.color.font_black));
			tv_date_icon.setVisibility(View.GONE);
			tv_date.setText(startDate+"至"+endDate);
			tv_dept.setText(dept_name);
			getHttp();
		}
	}

	private void getHttp() {
		Map<String,Object> params=new HashMap<String,Object>();
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        // dept_id is left out of the request when it is null or empty.
        if(!TextUtils.isEmpty(dept_id)){
        	params.put("dept_id", dept_id);
        }
        HttpUtil.asyncGetMsg("/wfc/inve/getCustomerSatisfactionDeptManagerMoa.do",this,params,new HttpMsgCallbackImpl() {					
			@Override
			public void onSuccess(Message msg) {
				// The response message is forwarded unchanged; only the date request rewrites
				// what.
				handler.sendMessage(msg);
			}
		},0);
	}

	private void getDateHttp() {
		HttpUtil.asyncGetMsg("/wfc/inve/getCurrentDateMoa.do",this,null, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				// Setting what to 1 routes this response to the handler's date branch.
				msg.what=1;
				handler.sendMessage(msg);
			}
		},0);		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
     	// Any non-null result under code 100 is applied, whatever the resultCode; the new range is
     	// shown and the data reloaded.
     	if (data != null&&requestCode==100) {
     		startDate=data.getStringExtra("start_date");
     		endDate=data.getStringExtra("end_date");
     		tv_date.setText(startDate+"至"+endDate);
     		getHttp();
        }
    }

	@Override
	protected int getContentViewId() {
		return R.layout.activity_satisfaction_dept_manager;
	}


}
