/*
 * Shows one customer's details in a two-page pager, with tab labels and a cursor image that slides
 * under the selected tab. onCreate builds the views in order: first the cursor offset, then the
 * tab labels, then the pager, whose page listener computes its step from that offset. A callback
 * given to the detail fragment lets it request the customer map, which is tagged with the id from
 * the launching intent and passed on to the profit-card fragment. Views, colors and cursor
 * geometry sit in static fields shared by every instance, so onDestroy clears them only if they
 * still belong to the activity being destroyed.
 */
package com.velroto.moa.business.customermanager.activity;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.callback.FragmentCallbackImpl;
import com.velroto.moa.business.customermanager.callback.FragmentSendMessage;
import com.velroto.moa.business.customermanager.callback.FragmentSendMessageImpl;
import com.velroto.moa.business.customermanager.fragment.CustomerDetailFragment;
import com.velroto.moa.business.customermanager.fragment.ProfitCardFragment;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerInformationActivity extends FragmentActivity {

	/**
	 * The number of tabs; the screen width is divided by it to size each tab for the cursor
	 * offset.
	 */
	private static final int pageSize = 2;

	/**
	 * This is static, so it outlives the activity; onCreate resets it to the first page so a new
	 * instance starts its first cursor animation from the first tab.
	 */
	private static int currentpager = 0;// 当前页面索引

	private static TextView customer_tab_1;
	private static TextView customer_tab_2;

	// tab选中
	private static int SelectedColor;
	private static int unSelectedColor;

	private static ViewPager viewpager;
	private static ImageView imageview;

	private static int offset = 0; // 动画图片偏移量
	private static int bmpWidth;// 动画图片宽度

	private static List<Fragment> fragments;

	public CustomerDetailFragment cdf = null;
	public ProfitCardFragment pcf = null;

	private TextView title; // 标题文字
	private FragmentSendMessage sendMessage = null;
	private Map<String, Object> customerMap = null;
	private String costomer_id = "";
	

	private RelativeLayout re_tabView;
	private int tabWidth;
	/**
	 * initView sets this to the instance's own manager, and onDestroy compares against it to tell
	 * whether this instance last wrote the static fields.
	 */
	static FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏

		setContentView(R.layout.activity_customer_information);
		currentpager = 0;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a newer instance has already overwritten the statics, the managers differ and that
		// instance's references are left in place.
		if (fragmentManager == getSupportFragmentManager()) {
			customer_tab_1 = null;
			customer_tab_2 = null;
			viewpager = null;
			imageview = null;
			fragments = null;
			fragmentManager = null;
		}
	}

	public void back(View v) {
		CustomerInformationActivity.this.finish();
	}

	private void initView() {

		SelectedColor = getResources().getColor(R.color.font_blue);
		unSelectedColor = getResources().getColor(R.color.font_black);

		title = (TextView) findViewById(R.id.head_title);
		title.setText("受让人信息");

		// CustomerManagerActivity puts the id under this same key; if the extra is absent,
		// getStringExtra returns null.
		costomer_id = getIntent().getStringExtra("costomer_id");
		fragmentManager = getSupportFragmentManager();
		// This callback is built before InitViewPager because the detail fragment receives it in
		// its constructor. On code 0 it asks the detail fragment for the customer map, stores it,
		// adds the intent id under costomer_id and forwards the map to the profit card; any other
		// code does nothing.
		sendMessage = new FragmentSendMessageImpl() {
			@Override
			public void sendcode(int code) {
				if (code == 0) {
					cdf.getCustomerMap(new FragmentCallbackImpl() {
						@Override
						public void onReturn(Map<String, Object> customerMap) {
							CustomerInformationActivity.this.customerMap = customerMap;
							CustomerInformationActivity.this.customerMap.put("costomer_id", costomer_id);
							pcf.getCustomerMap(CustomerInformationActivity.this.customerMap);
						}
					});
				}
			}
		};

		InitImageView();
		InitTextView();
		InitViewPager();
	}

	/************************** 初始化游标 ******************************/
	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.customer_cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(), R.drawable.tab_selected_bg_long).getWidth();// 图片宽度
		re_tabView = (RelativeLayout) findViewById(R.id.rl_customer_infromation);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		re_tabView.measure(w, h);
		// The tab bar is taken to span the full screen width.
		tabWidth = CommonUtils.getScreenWidth(this);
		Log.i("tab页总 宽度", "tabWidth:" + tabWidth);
		// Centers the cursor within the first tab: for a 1080-pixel screen and a 300-pixel image,
		// (1080/2 - 300)/2 = 120. Integer division drops any remainder.
		offset = (tabWidth / pageSize - bmpWidth) / 2; // 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0); // 将动画图片平移到中间位置
		imageview.setImageMatrix(matrix);// 设置动画初始位置
	}

	// 初始化头标
	private void InitTextView() {
		customer_tab_1 = (TextView) findViewById(R.id.customer_tab_1);
		customer_tab_2 = (TextView) findViewById(R.id.customer_tab_2);

		// The first tab starts selected, matching setCurrentItem(0) and currentpager 0.
		customer_tab_1.setTextColor(SelectedColor);
		customer_tab_2.setTextColor(unSelectedColor);

		customer_tab_1.setText("受让人详情");
		customer_tab_2.setText("收益卡");

		customer_tab_1.setOnClickListener(new MyOnClickListener(0));
		customer_tab_2.setOnClickListener(new MyOnClickListener(1));
	}

	public void InitViewPager() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		cdf = new CustomerDetailFragment(sendMessage);
		pcf = new ProfitCardFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(cdf);
		fragments.add(pcf);
		// The listener is created here, after InitImageView has set offset and bmpWidth, because
		// its fields read those values when it is constructed.
		viewpager.setAdapter(new myPagerAdapter(fragmentManager, fragments));
		viewpager.setCurrentItem(0);// 设置当前显示标签页为第一页
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
	}

	public static class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragmentList = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null for a null or empty list; otherwise the index must lie within the list.
			return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The step between two tabs: 2*120 + 300 = 540 with the numbers above, which is half of a
		 * 1080-pixel screen.
		 */
		int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides from the previous page's x to the new page's x; going from page 0 to page 1
			// it moves from 0 to 540. currentpager is updated only after the animation is built,
			// so the start uses the old page.
			Animation animation = new TranslateAnimation(one * currentpager, one * arg0, 0, 0);
			currentpager = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);

			imageview.startAnimation(animation);

			switch (arg0) {
			case 0:
				customer_tab_1.setTextColor(SelectedColor);
				customer_tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				customer_tab_1.setTextColor(unSelectedColor);
				customer_tab_2.setTextColor(SelectedColor);
				break;
			}
		}
	}

	public static class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 * Sets the tab colors at once, then changes page; if the page actually changes,
		 * onPageSelected also animates the cursor and sets the same colors.
		 */
		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				customer_tab_1.setTextColor(SelectedColor);
				customer_tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				customer_tab_1.setTextColor(unSelectedColor);
				customer_tab_2.setTextColor(SelectedColor);
				break;
			}
			viewpager.setCurrentItem(index);
		}
	}

	/**
	 * Returns the empty string until initView runs, then the intent extra.
	 */
	public String getCustomerID() {
		return costomer_id;
	}

}
