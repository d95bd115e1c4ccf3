/*
 * Shows three tabs of task-log statistics (filled, not filled, filled with errors), each backed by
 * a fragment in a ViewPager, for the person and date range passed in the intent. onCreate reads
 * the extras and calls initView. initView builds the cursor, the tab labels and the pager in that
 * order, then may start one request to pms/teskWriteInfo.do. The response goes through the handler
 * to setData, which hands sublists 0, 1 and 2 to the completed, incomplete and exception
 * fragments. Tab clicks and page swipes keep the label colours and the sliding cursor in step with
 * the current page.
 */
package com.velroto.moa.ioa.project.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.fragment.CompletedFragment;
import com.velroto.moa.ioa.project.fragment.ExceptionFragment;
import com.velroto.moa.ioa.project.fragment.IncompleteFragment;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
* 任务填报统计列表
 */
public class TaskCountActivity extends BaseFragmentActivity {

	@BindView(id = R.id.head_title)
	private TextView head_title;
	@BindView(id = R.id.vPager)
	private ViewPager viewpager;
	
	private TextView tab_XFK, tab_YZP, tab_WCJ;
	private ImageView imageview;
	
	/**
	 * Page the cursor currently sits under; onPageSelected uses it as the start of the next slide
	 * and then updates it.
	 */
	private int currentpager = 0; // 当前页卡编号
	private int offset = 0;//动画图片偏移量
	private int bmpWidth;// 动画图片宽度
	private int which_tab = 1;
	
	private int unSelectedColor, SelectedColor;
	
	private List<Fragment> fragments; // Tab页面列表
	private MyPagerAdapter mAdapter;
	private static final int pageSize = 3;
	
	private String name ="";  //人员名称
	private String start_date ="";
	private String end_date ="";
	private String code ="";
	
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	
	private CompletedFragment c_fragment = null; // 已完成
	private IncompleteFragment ic_fragment = null; // 未完成
	private ExceptionFragment e_fragment = null; // 异常
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_task_count;
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// msg.obj must be a list whose first three elements are themselves lists of
					// row maps, one per fragment.
					list = (List<Map<String, Object>>) msg.obj;
					setData();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("任务填报统计");
		name = getIntent().getStringExtra("name");
		start_date = getIntent().getStringExtra("start_date");
		end_date = getIntent().getStringExtra("end_date");
		code = getIntent().getStringExtra("code");
		initView();
	}
	
	private void initView(){
		// InitImageView must run before InitViewPager, because the page listener created there
		// reads offset and bmpWidth in its field initialisers.
		InitImageView();
		InitTextView();
		InitViewPager();
		
		SelectedColor = getResources().getColor(R.color.font_blue);
		unSelectedColor = getResources().getColor(R.color.font_black);
		// A missing tab_id defaults to 0. Only that value starts the network request; values 1 to
		// 3 only pick the first page shown and its label colours.
		int tab_id = getIntent().getIntExtra("tab_id", 0);
		if(tab_id == 0){
			viewpager.setCurrentItem(0);
			tab_XFK.setTextColor(SelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);
			getHttp();
		}else if(tab_id == 1){
			viewpager.setCurrentItem(0);
			tab_XFK.setTextColor(SelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);
		}else if(tab_id == 2){
			viewpager.setCurrentItem(1);
			tab_YZP.setTextColor(SelectedColor);
			tab_XFK.setTextColor(unSelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);
		}else if(tab_id == 3){
			viewpager.setCurrentItem(2);
			tab_WCJ.setTextColor(SelectedColor);
			tab_XFK.setTextColor(unSelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
		}
	}

	// 初始化动画
	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(),R.drawable.tab_selected_bg).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor inside one third of the screen; for example, a width of 1080 and a
		// bitmap 200 wide give (360 - 200) / 2 = 80.
		offset = (screenW / 3 - bmpWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);// 设置初始位置
	}

	private void InitTextView() {
		tab_XFK = (TextView) findViewById(R.id.tab_1);
		tab_YZP = (TextView) findViewById(R.id.tab_2);
		tab_WCJ = (TextView) findViewById(R.id.tab_3);
		
		tab_XFK.setTextColor(SelectedColor);
		tab_YZP.setTextColor(unSelectedColor);
		tab_WCJ.setTextColor(unSelectedColor);
		
		tab_XFK.setText("已填报日志");
		tab_YZP.setText("未填报日志");
		tab_WCJ.setText("填报异常日志");
		tab_XFK.setOnClickListener( new MyOnClickListener(0));
		tab_YZP.setOnClickListener( new MyOnClickListener(1));
		tab_WCJ.setOnClickListener( new MyOnClickListener(2));
	}
	private void InitViewPager() {
		fragments = new ArrayList<Fragment>();
		c_fragment = new CompletedFragment();
		ic_fragment = new IncompleteFragment();
		e_fragment = new ExceptionFragment();
		fragments.add(c_fragment);
		fragments.add(ic_fragment);
		fragments.add(e_fragment);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		viewpager.setAdapter(mAdapter);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		//先加载3个界面
		viewpager.setOffscreenPageLimit(pageSize);
	}

	private void getHttp(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("start_date", start_date);
		param.put("end_date", end_date);
		param.put("personnel_code", code);
		// The callback tags the message with what = 0 and posts it to the handler, so setData runs
		// on the handler's thread rather than in the callback.
		HttpUtil.asyncGetMsg("pms/teskWriteInfo.do", this, param, new HttpMsgCallbackImpl() {
			public void onSuccess(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			};
		}, 0);
	}
	
	private void setData(){
		// The list order is fixed: index 0 goes to completed, 1 to incomplete and 2 to exception,
		// matching the page order in InitViewPager.
		c_fragment.getHttp(name, start_date, end_date, (List<Map<String, Object>>) list.get(0));
		ic_fragment.getHttp(name, start_date, end_date, (List<Map<String, Object>>) list.get(1));
		e_fragment.getHttp(name, start_date, end_date, (List<Map<String, Object>>) list.get(2));
	}
	
	
	/*-------------------------------------------------类-----------------------------------------------*/

	/**
	 * 头标点击监听
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this listener selects, fixed when the listener is created for tab 0, 1 or 2.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				tab_XFK.setTextColor(SelectedColor);
				tab_YZP.setTextColor(unSelectedColor);
				tab_WCJ.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_YZP.setTextColor(SelectedColor);
				tab_XFK.setTextColor(unSelectedColor);
				tab_WCJ.setTextColor(unSelectedColor);
				break;
			case 2:
				tab_WCJ.setTextColor(SelectedColor);
				tab_YZP.setTextColor(unSelectedColor);
				tab_XFK.setTextColor(unSelectedColor);
				break;
			}
			// Changing the page also fires onPageSelected, which recolours the labels again and
			// slides the cursor.
			viewpager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the cursor positions of neighbouring tabs, which equals one third of
		 * the screen width; with offset 80 and bitmap width 200 this is 360.
		 */
		int one = offset * 2 + bmpWidth;//页卡1 -> 页卡2 偏移量
		int two = one * 2;//页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int arg0) {
			// Slides from the old tab's x position to the new one; for example, going from page 0
			// to page 2 with one = 360 moves the cursor from 0 to 720.
			Animation animation = new TranslateAnimation(one * currentpager, one * arg0, 0, 0);
			currentpager = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageview.startAnimation(animation);
			
			switch (arg0) {
			case 0:
				tab_XFK.setTextColor(SelectedColor);
				tab_YZP.setTextColor(unSelectedColor);
				tab_WCJ.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_YZP.setTextColor(SelectedColor);
				tab_XFK.setTextColor(unSelectedColor);
				tab_WCJ.setTextColor(unSelectedColor);
				break;
			case 2:
				tab_WCJ.setTextColor(SelectedColor);
				tab_XFK.setTextColor(unSelectedColor);
				tab_YZP.setTextColor(unSelectedColor);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}
	
}
