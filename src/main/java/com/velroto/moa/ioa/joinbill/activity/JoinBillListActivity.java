/*
 * Hosts the handover-bill list as two swipeable tabs, pending receipt and initiated by me, with a
 * cursor image that slides under the selected tab. initView must run InitImageView before
 * InitViewPager, because the page-change listener captures its step from offset and bmpWidth when
 * it is built. Most view and layout state sits in static fields so the static click listener and
 * adapter can reach it; onDestroy clears them only while fm still belongs to this instance. The
 * header button opens NewBillActivity, and a result of 200 refreshes both fragments and switches
 * to the second tab.
 */
package com.velroto.moa.ioa.joinbill.activity;

import android.content.Intent;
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
import com.velroto.moa.ioa.joinbill.fragment.LaunchFragment;
import com.velroto.moa.ioa.joinbill.fragment.WaitReceiptFragment;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p><b>交接单列表页面</b></p>
 */
public class JoinBillListActivity extends FragmentActivity {
	/** 标题 */
	private TextView title;
	/** 标题-右边 */
	private TextView tv_right;
	private static ViewPager viewpager;// 页卡内容
	private static List<Fragment> fragments;// Tab页面列表
	private static TextView jat_tab_1, jat_tab_2;// Tab页面标题
	private static ImageView imageview;// 动画图片
	private static int offset = 0;// 动画图片偏移量
	/**
	 * Index of the page the cursor currently sits under; it is the start point of the next slide
	 * animation.
	 */
	private static int currentpager = 0;// 当前页卡编号
	private static int bmpWidth;// 动画图片宽度
	private int tabWidth;// Tab页面之和的宽度
	private static int SelectedColor;// 选中时字的颜色
	private static int unSelectedColor;// 未选中时字的颜色
	/** ViewPager的大小 */
	private static final int pageSize = 2;
	/** 碎片管理 */
	static FragmentManager fm;
	/** 重定义一个相对布局为了测相对布局确定面板尺寸 */
	private RelativeLayout re_tabView;
	/**
	 * Kept as fields so onActivityResult can tell both lists to reload.
	 */
	public WaitReceiptFragment wrf = null;//待签收
	public LaunchFragment lf = null;//我发起
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.joinbill_activity_tablist);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fm is static and reassigned by each new instance, so this check keeps an older
		// instance's destroy from clearing statics that a newer instance is using.
		if (fm == getSupportFragmentManager()) {
			viewpager = null;
			fragments = null;
			jat_tab_1 = null;
			jat_tab_2 = null;
			imageview = null;
			fm = null;
		}
	}

	private void init(){
		initView();
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(JoinBillListActivity.this,
						NewBillActivity.class);
				// Request code 20 is matched in onActivityResult.
				startActivityForResult(i, 20);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 from this request triggers the refresh; any other result leaves
		// both lists unchanged.
		if(requestCode == 20 && resultCode == 200){
			wrf.upDate();
			lf.upDate();
			// pageSize - 1 is 1, the second tab (我发起).
			viewpager.setCurrentItem(pageSize-1);//定位到发起列表
		}
	}
	
	/** 返回 */
	public void back(View v) {
		finish();
	}
	
	/** 初始化控件 */
	private void initView() {
		
		SelectedColor = getResources().getColor(R.color.font_blue); 
		unSelectedColor = getResources().getColor(R.color.font_black);
		
		title = ((TextView) findViewById(R.id.head_title));
		tv_right = ((TextView) findViewById(R.id.head_image));
		title.setText("交接单");
		tv_right.setText("新建交接单");
		
		fm = getSupportFragmentManager();
		
		InitImageView();// 动画条
		InitTextView();// TextView
		InitViewPager();// 视图部分
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.jat_cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(), R.drawable.tab_selected_bg_long).getWidth();
		re_tabView = (RelativeLayout) findViewById(R.id.jat_re);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		re_tabView.measure(w, h);
		// The tab area width is taken as the full screen width, split evenly between the pageSize
		// tabs.
		tabWidth = CommonUtils.getScreenWidth(this);
		Log.i("tab页总 宽度", "tabWidth:" + tabWidth);
		// Centers the cursor in the first tab: with a 1080 px screen and a 200 px image, (1080 / 2
		// - 200) / 2 = 170 px on each side.
		offset = (tabWidth / pageSize - bmpWidth) / pageSize;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化TextView
	 */
	private void InitTextView() {

		jat_tab_1 = (TextView) findViewById(R.id.jat_tab_1);
		jat_tab_2 = (TextView) findViewById(R.id.jat_tab_2);

		jat_tab_1.setTextColor(SelectedColor);
		jat_tab_2.setTextColor(unSelectedColor);
		
		jat_tab_1.setText("待签收");
		jat_tab_2.setText("我发起");
		
		jat_tab_1.setOnClickListener(new MyOnClickListener(0));
		jat_tab_2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		viewpager = (ViewPager) findViewById(R.id.jat_vPager);
		fragments = new ArrayList<Fragment>();
		wrf = new WaitReceiptFragment();
		lf = new LaunchFragment();
		fragments.add(wrf);
		fragments.add(lf);
		viewpager.setAdapter(new myPagerAdapter(fm, fragments));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public static class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null when there are no fragments; otherwise arg0 must be a valid index into
			// the list.
			return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// No titles are supplied; the tab captions are the separate TextViews.
			return null;
		}
	}

	public static class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 * setCurrentItem fires onPageSelected when the page actually changes, which slides the
		 * cursor and sets the same colors again.
		 */
		public void onClick(View v) {
			switch (index) {
			case 0:
				jat_tab_1.setTextColor(SelectedColor);
				jat_tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				jat_tab_1.setTextColor(unSelectedColor);
				jat_tab_2.setTextColor(SelectedColor);
				break;
			}
			viewpager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * One tab width, 2 * offset + bmpWidth, e.g. 2 * 170 + 200 = 540 px for the example above,
		 * so page n sits at n * one.
		 */
		int one = offset * 2 + bmpWidth;// 移动的距离
		int two = one * 2;

		public void onPageScrollStateChanged(int arg0) {}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		public void onPageSelected(int arg0) {
			// Slides from the previous page's position to the selected one, e.g. from 0 to 540 px
			// when moving to the second tab.
			Animation animation = new TranslateAnimation(one * currentpager, one * arg0, 0, 0);
			currentpager = arg0;
			animation.setFillAfter(true);// 动画终止时停留在最后一帧
			animation.setDuration(300);// 动画持续时间0.3秒
			imageview.startAnimation(animation);// 是用ImageView来显示动画
			switch (arg0) {
			case 0:
				jat_tab_1.setTextColor(SelectedColor);
				jat_tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				jat_tab_1.setTextColor(unSelectedColor);
				jat_tab_2.setTextColor(SelectedColor);
				break;
			}
		}
	}
}
