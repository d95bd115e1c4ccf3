/*
 * Shows company-wide department satisfaction for a date range: a top-three list, plus the full
 * list shown in a two-page ViewPager as a list fragment and a combined chart fragment. onCreate
 * runs init, which builds the fragments, the pager and the four sort options, then requests the
 * server date. The date response sets the range and calls getHttp, and the data response fills the
 * top-three adapter and both fragments. Changing the range through the picker (request code 100)
 * or the sort order through the popup triggers getHttp again. The two tab labels and the pager
 * swipe both keep the tab styling in step with the visible page.
 */
package com.velroto.moa.ioa.satisfaction.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionTopAdapter;
import com.velroto.moa.ioa.satisfaction.fragment.CombinedChartFragment;
import com.velroto.moa.ioa.satisfaction.fragment.ListFragment;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SatisfactionScoreActivity extends BaseFragmentActivity{
	@BindView(id=R.id.tv_date)
	private TextView tv_date;
	@BindView(id=R.id.tv_date_icon)
	private TextView tv_date_icon;
	@BindView(id=R.id.tv_dept)
	private TextView tv_dept;
	@BindView(id=R.id.listview_top)
	private NoScrollListview listview_top;
	private SatisfactionTopAdapter adapter;
	@BindView(id=R.id.ll_no_data)
	private LinearLayout ll_no_data;
	@BindView(id=R.id.ll_date)
	private LinearLayout ll_date;
	private String startDate="";
	private String endDate="";
	private String startDateOriginal="";
	private String endDateOriginal="";
	/**
	 * Static, so it is shared across instances of this activity; init reassigns it, and fm, each
	 * time an instance is created.
	 */
	private static List<Fragment> fragments;	
	private ListFragment list_fragment;
	private CombinedChartFragment chart_fragment;		
	@BindView(id=R.id.ll_sort)
	private LinearLayout ll_sort;
	@BindView(id=R.id.tv_list)
	private TextView tv_list;
	@BindView(id=R.id.tv_chart)
	private TextView tv_chart;	
	/**
	 * order_by_num is the 1-based sort code sent to the server; order_by_numStr is the matching
	 * label from orderbyNumStrListString, shown as the popup's current choice.
	 */
	private String order_by_num;
	private String order_by_numStr;
	private List<String> orderbyNumStrListString=new ArrayList<String>();
	@BindView(id=R.id.viewpager_data)
	private ViewPager viewpager_data;
	private myPagerAdapter myPagerAdapter=null;
	static FragmentManager fm;
	@BindView(id=R.id.ae_ll_layout)
	private LinearLayout ae_ll_layout;
	@BindView(id=R.id.ll_content)
	private LinearLayout 	ll_content;
	@BindView(id=R.id.tv_satisfaction)
	private TextView 	tv_satisfaction;

	/**
	 * Serves pages straight from the given list; with a null list, getCount is 0, and with an
	 * empty one getItem returns null.
	 */
	public static class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;           
        }

        @Override
        public Fragment getItem(int position) {
        	if(fragmentList != null && fragmentList.size() != 0) {
        		// Relies on the pager asking only for positions below getCount.
        		return  fragmentList.get(position);
        	}
        	return null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
           
            // Pages carry no titles.
            return null;
        }
    }

	// what 0: satisfaction data, what 1: current server date
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){	
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Map<String,Object> m=(Map<String,Object>)msg.obj;
				List<Map<String,Object>> list=CommonUtils.getList(m,"deptTopThreeList");
				// An empty top-three list hides all content, the fragments included, even if
				// customerSatisfactionList has rows.
				if(list!=null&&list.size()!=0){
					ll_no_data.setVisibility(View.GONE);
					ll_content.setVisibility(View.VISIBLE);
					// Codes 1 and 2 are the two average-score sorts (labels at positions 0 and 1),
					// so the heading names score TOP3; codes 3 and 4 sort by survey rate.
					if("1".equals(order_by_num)||"2".equals(order_by_num)){
						tv_satisfaction.setText("公司部门满意度得分TOP3");
					}else{
						tv_satisfaction.setText("公司部门满意度调查率TOP3");
					}
					// Created once, then updated via setData with the current order_by_num, so a
					// sort change reaches the existing adapter.
					if(adapter==null){
						adapter=new SatisfactionTopAdapter(SatisfactionScoreActivity.this,list,"0",order_by_num);
						listview_top.setAdapter(adapter);
					}else{
						adapter.setData(list,"0",order_by_num);
					}
					// Context map handed to the list fragment along with its rows: the current
					// range and fromOriginal set to 0.
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("start_date", startDate);
					map.put("end_date", endDate);
					map.put("fromOriginal", 0);
					list_fragment.setList(CommonUtils.getList(m, "customerSatisfactionList"),map);	
					// Both fragments get the same customerSatisfactionList, so the list and chart
					// pages show the same data.
					chart_fragment.setList(CommonUtils.getList(m, "customerSatisfactionList"),0);
				}else{
					ll_no_data.setVisibility(View.VISIBLE);
					ll_content.setVisibility(View.GONE);
				}
				break;
			case 1:
				Map<String,Object> m1=(Map<String,Object>)msg.obj;
				endDate=CommonUtils.getO(m1, "cur_date");
				// Same date handling as the initial load: the originals are fixed here and later
				// used as the picker's search bounds.
				startDate=CommonUtils.getBeginMonthStr(endDate);
				startDateOriginal=startDate;
				endDateOriginal=endDate;
				tv_date.setText(startDate+"至"+endDate);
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
		setTitle("各部门满意度情况");
		// init must run before any response arrives, since the handler uses list_fragment,
		// chart_fragment and order_by_num, all set there.
		init();
		getDateHttp();
		ll_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
	    		it.setClass(SatisfactionScoreActivity.this, BusinessSelectDateActivity.class);
	    		it.putExtra("start_date", startDate); 	
	    		it.putExtra("end_date", endDate); 	
	    		it.putExtra("search_start_date", startDateOriginal); 	
	    		it.putExtra("search_end_date", endDateOriginal); 	
	    		it.putExtra("isExpire", 1);
	    		it.putExtra("maxDate", "1");
	    		startActivityForResult(it, 100);
			}
		});
		
		ll_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup lists the four sort labels and marks order_by_numStr as the current
				// one.
				setPopupWindow(orderbyNumStrListString,ae_ll_layout,tv_dept,order_by_numStr, new PopUpWindowCallBack() {							
					@Override
					public void select(int position) {
						order_by_numStr=orderbyNumStrListString.get(position);
						// Converts the 0-based position into the 1-based code, e.g. the third
						// option (position 2) becomes "3", then reloads with the same range.
						order_by_num=position+1+"";
						getHttp();
					}
				});
				
			}
		});
		
	}
	
	private void init() {
		fm=getSupportFragmentManager();
		tv_list.setOnClickListener(new MyOnClickListener(0));
		tv_chart.setOnClickListener(new MyOnClickListener(1));
		list_fragment = new ListFragment();
		chart_fragment=new CombinedChartFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(list_fragment);
		fragments.add(chart_fragment);
		myPagerAdapter = new myPagerAdapter(fm,fragments);
		viewpager_data.setAdapter(myPagerAdapter);
		viewpager_data.setCurrentItem(0);
		// Swiping the pager restyles the tabs here, just as tapping a tab does in
		// MyOnClickListener.
		viewpager_data.setOnPageChangeListener(new MyOnPageChangeListener());
		orderbyNumStrListString.add("平均分倒序");
		orderbyNumStrListString.add("平均分正序");
		orderbyNumStrListString.add("调查率倒序");
		orderbyNumStrListString.add("调查率正序");
		// The default label and code "1" must agree: both mean the first option.
		order_by_numStr=orderbyNumStrListString.get(0);
		order_by_num="1";
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tv_list.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_white)); 
				tv_list.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_blue_semicircle));
				tv_chart.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_blue)); 
				tv_chart.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_white_blueside_semicircle));
				break;
			case 1:
				tv_list.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_blue)); 
				tv_list.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_white_blueside_left_sc));
				tv_chart.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_white)); 
				tv_chart.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_blue_right_sc));
				break;
			default:
				break;
			}
		}

	}
	
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab switches to: 0 for the list, 1 for the chart.
		 */
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			
			switch (index) {
			case 0:
				tv_list.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_white)); 
				tv_list.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_blue_semicircle));
				tv_chart.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_blue)); 
				tv_chart.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_white_blueside_semicircle));
				break;
			case 1:
				tv_list.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_blue)); 
				tv_list.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_white_blueside_left_sc));
				tv_chart.setTextColor(ContextCompat.getColor(SatisfactionScoreActivity.this, R.color.font_white)); 
				tv_chart.setBackground(ContextCompat.getDrawable(SatisfactionScoreActivity.this, R.drawable.bg_blue_right_sc));
				break;
			default:
				break;
			}
			// Styles the tabs first, then moves the pager to the chosen page.
			viewpager_data.setCurrentItem(index);
		}
	}

	

	private void getHttp() {
		Map<String,Object> params=new HashMap<String,Object>();
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        // order_by_num is never null here, since init sets it to "1" before any request.
        params.put("order_by_num", order_by_num);
        HttpUtil.asyncGetMsg("/wfc/inve/getSatisfactionScoreMoa.do",this,params, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				handler.sendMessage(msg);
			}
		},0);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
     	// Any non-null result under code 100 replaces the range and reloads with the current sort
     	// order.
     	if (data != null&&requestCode==100) {
     		startDate=data.getStringExtra("start_date");
     		endDate=data.getStringExtra("end_date");
     		tv_date.setText(startDate+"至"+endDate);
     		getHttp();
        }
    }
	

	private void getDateHttp() {
		HttpUtil.asyncGetMsg("/wfc/inve/getCurrentDateMoa.do",this,null, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				// Setting what to 1 sends this response to the handler's date branch rather than
				// the data branch.
				msg.what=1;
				handler.sendMessage(msg);
			}
		},0);		
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_satisfaction_score;
	}

}
