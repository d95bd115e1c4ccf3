/*
 * Hosts two fragment pages, project information and the project's task list, in a ViewPager with a
 * sliding cursor image under two tab labels. onCreate reads project_id before init so that
 * InitViewPager can pass it to both fragments. init sizes the cursor first, then sets up the tabs
 * and the pager, because the page listener computes its step width from offset and bmpWidth when
 * it is constructed. Tab clicks move the pager, and page changes move the cursor and recolour the
 * labels, so both stay in step.
 */
package com.velroto.moa.ioa.project.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.fragment.MissionListFragment;
import com.velroto.moa.ioa.project.fragment.ProjectMessageFragment;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.bindview.BindView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ProjectInfoActivity extends BaseFragmentActivity {
	@BindView(id = R.id.cursors)
	private ImageView imageview;// 动画图片
	@BindView(id = R.id.vPager)
	private ViewPager vPager;//页卡内容
	@BindView(id = R.id.tab_1)
	private TextView tab_1; //页卡头标
	@BindView(id = R.id.tab_2)
	private TextView tab_2; //页卡头标
	/** 标题 */
	@BindView(id = R.id.head_title)
	private TextView head_title;
	/** 后退按钮 */
	@BindView(id = R.id.head_back)
	private ImageView head_back;
	/**
	 * Both the cursor geometry and the offscreen page limit are derived from this count of 2.
	 */
	private static final int pageSize = 2;// 页卡总数
	private int unSelectedColor; // 字体未选中颜色
	private int SelectedColor; // 字体选中颜色
	/**
	 * Left margin that centres the cursor image inside the first tab's width.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Index of the page the cursor currently sits under; it is the start point of the next cursor
	 * animation.
	 */
	private int currentpager = 0;// 当前页卡编号
	private List<Fragment> fragments;// Fragment容器
	private int bmpWidth;// 动画图片宽度
	/** 项目信息页 */
	private ProjectMessageFragment	pm_fragment = new ProjectMessageFragment(); 
	/** 任务列表页 */
	private MissionListFragment ml_fragment = new MissionListFragment(); 
	private String project_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		project_id = getIntent().getStringExtra("project_id");
		init();
		head_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	/**
	 * @Description: 页面初始化
	 * @return void     
	 */
	private void init() {
		InitImageView();
		InitTextView();
		InitViewPager();
		
		// The colours are read only after InitTextView has run, so there its setTextColor calls
		// use 0; these two calls give the tabs their real colours.
		SelectedColor = getResources().getColor(R.color.font_blue);
		unSelectedColor = getResources().getColor(R.color.font_black);
		vPager.setCurrentItem(0);
		tab_1.setTextColor(SelectedColor);
		tab_2.setTextColor(unSelectedColor);
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(),R.drawable.tab_selected_bg).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics(); // 获取分辨率宽度
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is screen width divided by 2, and the cursor is centred in it. For example, on
		// a 1080 px wide screen with a 200 px image: (540 - 200) / 2 = 170.
		offset = (dm.widthPixels / pageSize - bmpWidth) / pageSize;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		tab_1.setTextColor(SelectedColor);
		tab_2.setTextColor(unSelectedColor);
		tab_1.setOnClickListener(new MyOnClickListener(0));
		tab_2.setOnClickListener(new MyOnClickListener(1));
		head_title.setText("项目详情");
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		fragments = new ArrayList<Fragment>();
		fragments.add(pm_fragment);
		// Each fragment is given project_id before the adapter is set on the pager.
		pm_fragment.getProjectId(project_id);
		
		fragments.add(ml_fragment);
		ml_fragment.getProjectId(project_id);
		vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),fragments));
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With two pages and a limit of 2, the page that is not visible is kept alive rather than
		// rebuilt when the user swipes back.
		vPager.setOffscreenPageLimit(pageSize);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * offset and bmpWidth are read when the listener is created in InitViewPager, after
		 * InitImageView has set them. With the numbers above, this gives 170 * 2 + 200 = 540, one
		 * tab width.
		 */
		int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;

		@Override
		public void onPageSelected(int index) {
			// The cursor slides from the current tab's x position to the new one; for example,
			// going from page 0 to page 1 moves it from 0 to 540. setFillAfter keeps it there once
			// the 300 ms animation ends.
			Animation animation = new TranslateAnimation(one * currentpager,one * index, 0, 0);
			currentpager = index;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageview.startAnimation(animation);
			switch (index) {
			case 0:
				tab_1.setTextColor(SelectedColor);
				tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_1.setTextColor(unSelectedColor);
				tab_2.setTextColor(SelectedColor);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	}

	/**
	 * 导航头标点击事件
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// The label colours are set immediately. setCurrentItem then triggers onPageSelected
			// if the page changes, which sets them again and moves the cursor.
			switch (index) {
			case 0:
				tab_1.setTextColor(SelectedColor);
				tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_1.setTextColor(unSelectedColor);
				tab_2.setTextColor(SelectedColor);
				break;
			}
			vPager.setCurrentItem(index);
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_project_info;
	}
}
