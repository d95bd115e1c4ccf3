/*
 * Shows one staff member's detail page: a header filled from a server reply, and a three-page
 * pager whose fragments each get the personnel id from the launching intent. onCreate reads that
 * id, then initView measures the tab cursor, wires the three tab labels, builds the pager, picks
 * the start page from the "tab_id" extra, and requests the header data. The request callback
 * reposts the reply to the handler, which stores the map and fills the header views in setData. A
 * tab click changes the page, and the page listener then slides the cursor image and recolors the
 * tabs.
 */
package com.velroto.moa.ioa.mwf.activity;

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
import com.velroto.moa.common.adapter.MyFragmentPagerAdapter;
import com.velroto.moa.homefragment.fragment.ScrollAbleFragment;
import com.velroto.moa.ioa.mwf.fragment.ChangeJobFragment;
import com.velroto.moa.ioa.mwf.fragment.ContractInfoFragment;
import com.velroto.moa.ioa.mwf.fragment.ReshuffleFragment;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.StaffScrollableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Staff detail page: header with personal data and three tabs
 * (contract info, reshuffle info, staff state).
 */
public class StaffInfoActivity extends BaseFragmentActivity {
	@BindView(id = R.id.vPager)
	private ViewPager viewpager;
	/**
	 * Filled by InitViewPager in a fixed order, so list index 0 to 2 matches the tab index used by
	 * both listeners.
	 */
	private List<ScrollAbleFragment> fragments;
	private MyFragmentPagerAdapter mAdapter;
	/**
	 * Passed to setOffscreenPageLimit. With three pages, this keeps every fragment alive, so
	 * switching tabs does not recreate them.
	 */
	private static final int pageSize = 3;
	private ImageView imageview;
	/**
	 * Left margin in pixels that centers the cursor image in the first third of the screen. It is
	 * set in InitImageView and read when the page listener is built.
	 */
	private int offset = 0;
	private TextView tab_XFK, tab_YZP, tab_WCJ;
	/**
	 * Page the cursor currently sits under. onPageSelected animates from it and then overwrites
	 * it.
	 */
	private int currentpager = 0;
	@BindView(id = R.id.head_title)
	private TextView head_title;
	@BindView(id = R.id.myfloatscrollView)
	private StaffScrollableLayout mHeadLayout;
	@BindView(id = R.id.tv_department)
	private TextView tv_department;
	@BindView(id = R.id.tv_state)
	private TextView tv_state;
	@BindView(id = R.id.tv_id)
	private TextView tv_id;
	@BindView(id = R.id.tv_phone)
	private TextView tv_phone;
	@BindView(id = R.id.tv_induction_day)
	private TextView tv_induction_day;
	@BindView(id = R.id.tv_change_job)
	private TextView tv_change_job;
	@BindView(id = R.id.tv_contacts)
	private TextView tv_contacts;
	@BindView(id = R.id.tv_contacts_phone)
	private TextView tv_contacts_phone;
	private int bmpWidth;
	private int SelectedColor, unSelectedColor;
	private int which_tab = 1;
	private String personnel_id = "";
	private List<Map<String, Object>> notice_list;
	private ContractInfoFragment ci_fragment = null;
	private ChangeJobFragment cj_fragment = null;
	private ReshuffleFragment r_fragment = null;
	/**
	 * Latest header reply, written by the handler just before setData reads it.
	 */
	private Map<String, Object> map;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				map = (Map<String, Object>) msg.obj;
				setData();
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must be read before initView, because InitViewPager hands this id to every fragment and
		// getHttp sends it as the request parameter.
		personnel_id = getIntent().getStringExtra("personnel_id");
		initView();
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_staff_info;
	}

	
	private void initView(){
		InitImageView();
		InitTextView();
		InitViewPager();
		// The tab_id branch below colors the tabs with these values, so they are read before it
		// runs.
		SelectedColor = getResources().getColor(R.color.font_blue);
		unSelectedColor = getResources().getColor(R.color.font_black);
		// Both 0 and 1 open the first page, and any other value leaves the pager at its default
		// page; the header data is loaded whichever page opens.
		int tab_id = getIntent().getIntExtra("tab_id", 0);
		if(tab_id == 0){
			viewpager.setCurrentItem(0);
			tab_XFK.setTextColor(SelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
		}else if(tab_id == 1){
			viewpager.setCurrentItem(0);
			tab_XFK.setTextColor(SelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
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
		getHttp();
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once, when InitViewPager builds the listener after InitImageView has set offset
		 * and bmpWidth; it is one tab's width in pixels. For example, a 1080 px screen and a 120
		 * px bitmap give offset (360-120)/2 = 120 and one = 2*120+120 = 360.
		 */
		int one = offset * 2 + bmpWidth;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Slides the cursor from the old tab's x to the new one. Going from page 0 to 2 with
			// one = 360 moves it from 0 to 720 px. fillAfter keeps it there, so the next
			// animation's start, currentpager*one, matches where it rests.
			Animation animation = new TranslateAnimation(currentpager * one,
					one * position, 0, 0);
			currentpager = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageview.startAnimation(animation);
			switch (position) {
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
			default:
				break;
			}
		}
	}
	
	/**
	 * Recolors its tab at once and then changes the page. When the page really changes, the pager
	 * also calls onPageSelected, which moves the cursor and sets the same colors.
	 */
	private class MyOnClickListener implements View.OnClickListener {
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
			viewpager.setCurrentItem(index);
		}
	}

	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.cursors);
		// The cursor drawable is decoded only to read its width in pixels.
		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_bg).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division truncates the screen third before the bitmap width is taken off. A
		// bitmap wider than a third gives a negative offset.
		offset = (dm.widthPixels / 3 - bmpWidth) / 2;
		Matrix matrix = new Matrix();
		// Shifts the cursor image right by offset so it starts under the first tab. Later moves
		// come only from the translate animations.
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);
	}

	private void InitTextView() {
		tab_XFK = (TextView) findViewById(R.id.tab_1);
		tab_YZP = (TextView) findViewById(R.id.tab_2);
		tab_WCJ = (TextView) findViewById(R.id.tab_3);
		tab_XFK.setTextColor(SelectedColor);
		tab_YZP.setTextColor(unSelectedColor);
		tab_WCJ.setTextColor(unSelectedColor);
		tab_XFK.setText("合同信息");
		tab_YZP.setText("异动信息");
		tab_WCJ.setText("员工状态");
		// Each index must equal the page index of the matching fragment in InitViewPager.
		tab_XFK.setOnClickListener(new MyOnClickListener(0));
		tab_YZP.setOnClickListener(new MyOnClickListener(1));
		tab_WCJ.setOnClickListener(new MyOnClickListener(2));

	}

	private void InitViewPager() {
		fragments = new ArrayList<ScrollAbleFragment>();
		ci_fragment = new ContractInfoFragment();
		// Every fragment gets the same personnel id before it is added. The order of the adds
		// fixes page indexes 0 to 2.
		ci_fragment.getPersonnelId(personnel_id);
		r_fragment = new ReshuffleFragment();
		r_fragment.getPersonnelId(personnel_id);
		cj_fragment = new ChangeJobFragment();
		cj_fragment.getPersonnelId(personnel_id);
		fragments.add(ci_fragment);
		fragments.add(r_fragment);
		fragments.add(cj_fragment);
		// The anonymous subclass answers count and items straight from the fragments list.
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragments) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewpager.setAdapter(mAdapter);

		// Registers the first page's fragment as the scrollable container of the header layout's
		// helper.
		mHeadLayout.getHelper()
				.setCurrentScrollableContainer(fragments.get(0), this);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewpager.setOffscreenPageLimit(pageSize);
	}
	
	
	
	/**
	 * Sends the personnel id to the info endpoint. On success, the callback tags the message with
	 * what 0 and posts it to the handler, which runs setData.
	 */
	private void getHttp(){
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("personnel_id", personnel_id);
		HttpUtil.asyncGetMsg("ioa/findPersonnelInfoByid.do", this, param, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message message) {
				message.what = 0;
				handler.sendMessage(message);
		    }
		},0 );
		
	}
	private void setData() {
		head_title.setText(CommonUtils.getO(map, "personnel_name"));
		// An empty leave time shows the state alone. Otherwise the time follows in parentheses, so
		// state S and leave time T show "S(T)".
		if("".equals(CommonUtils.getO(map, "leave_time"))){
			tv_state.setText(CommonUtils.getO(map, "personnel_state"));
		}else{
			tv_state.setText(CommonUtils.getO(map, "personnel_state")
					+ "("+CommonUtils.getO(map, "leave_time") +")" );
		}
		
		tv_department.setText(CommonUtils.getO(map, "personnel_deptName"));
		tv_id.setText(CommonUtils.getO(map, "personnel_identityCode"));
		tv_phone.setText(CommonUtils.getO(map, "personnel_contactTel"));
		tv_induction_day.setText(CommonUtils.getO(map, "personnel_trialStartTime"));
		tv_change_job.setText(CommonUtils.getO(map, "personnel_positiveTime"));
		tv_contacts.setText(CommonUtils.getO(map, "personnel_emergencyName"));
		tv_contacts_phone.setText(CommonUtils.getO(map, "personnel_emergencyTel"));
	}
}
