/*
 * Loads the first page of tasks once and shows them in a ViewPager of up to two pages: project
 * tasks first, then department tasks, each only if its list is non-empty. When both lists have
 * rows, the tab bar is shown, and a cursor image under the tabs is sized and slides between them
 * as pages change. Tab taps and page swipes both keep the tab colors in step with the current
 * page. Page order must match tab indexes 0 and 1, because both listeners treat index 0 as the
 * first tab.
 */
package com.velroto.moa.ioa.project.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.fragment.DeptTaskFragment;
import com.velroto.moa.ioa.project.fragment.ProjectTaskFragment;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAdministerActivity extends FragmentActivity {
	private int bmpWidth;// 条宽度
	private int SelectedColor;// 选中颜色
	private int unSelectedColor;// 未选中颜色
	private ImageView imageview;// 动画图片
	/**
	 * Set to 2 only when both lists are non-empty. The cursor math divides by it, so InitImageView
	 * runs only in that case.
	 */
	private int pageSize;// TAB点数量
	private TextView basrs_tab_1;
	private TextView basrs_tab_2;
	private TextView head_title;
	private ViewPager viewpager;
	private int offset;// 动画图片偏移量
	/**
	 * Index of the page the cursor last moved to; onPageSelected animates from here.
	 */
	private int currentpager = 0;// 当前页卡
	private int tabWidth;//TAB宽度
	FragmentManager fm;//本地FragmentManger
	private List<Fragment> fragments;//本地Fragment存放容器
	private DeptTaskFragment Fragment2 = null;
	private ProjectTaskFragment Fragment1 = null;
	private RelativeLayout iata_re;//TAB布局
	List<Map<String, Object>> taskdeptlist;
	List<Map<String, Object>> tasklist;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				tasklist = (List<Map<String, Object>>) map.get("tasklist");
				taskdeptlist = (List<Map<String, Object>>) map.get("taskdeptlist");
				// Tabs and cursor are set up only when both kinds of task exist. With one kind or
				// none, the tab bar is not made visible here and the pager gets one page or none.
				if (tasklist!=null&&tasklist.size()>0&&taskdeptlist!=null&&taskdeptlist.size()>0) {
					iata_re.setVisibility(View.VISIBLE);
					pageSize = 2;
					// 初始化动画
					InitImageView();
					InitTextView();
				}
				// Runs after InitImageView, so the page listener it creates captures the computed
				// bmpWidth and offset.
				InitViewPager();
				break;
			}
		}
	};

	public void back(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// 不恢复系统保存的列表页：它们没有无参构造，按接口数据重新创建
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ioa_activity_task_administer);
		init();
	}

	private void init() {
		head_title = (TextView) findViewById(R.id.head_title);
		iata_re = (RelativeLayout) findViewById(R.id.iata_re);
		head_title.setText(getIntent().getStringExtra("head_title"));
		SelectedColor = getResources().getColor(R.color.font_blue);
		unSelectedColor = getResources().getColor(R.color.font_black);
		fm = getSupportFragmentManager();
		getHttp();
	}
	/**
	 * 
	 * 拉取数据
	 */
	private void getHttp() {
		Map<String, Object> map = new HashMap<String, Object>();
		// One fixed request for page 1 with 10 rows; this screen does no further paging.
		map.put("page", 1);
		map.put("page_size", 10);
		map.put("content", 1);
		map.put("url",2);
		HttpUtil.asyncGetMsg("/pms/getTask.do", this, map,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						handler.sendMessage(msg);
					}
				},0);
	}

	/*
	 * 初始化动画
	 */
	private void InitImageView() {
		// Example at 3x density on a 1080 px screen: tabWidth = 1080 - 30 = 1050, bmpWidth = 330,
		// half-width = 525, so w = (525 - 330) / 2 = 97 and offset = 97, which centers the cursor
		// under the first tab.
		tabWidth = CommonUtils.getScreenWidth(this) - DisplayUtils.dip2px(this, 10);
		bmpWidth = DisplayUtils.dip2px(this, 110);
		int w = (tabWidth / pageSize - bmpWidth) / pageSize;
		imageview = (ImageView) findViewById(R.id.iata_cursors);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageview.getLayoutParams();
		layoutParams.leftMargin = w;
		layoutParams.width = bmpWidth;
		imageview.setLayoutParams(layoutParams);
		offset = ((tabWidth  / pageSize) - bmpWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);
	}

	/*
	 * 初始化TextView
	 */
	private void InitTextView() {
		basrs_tab_1 = (TextView) findViewById(R.id.iata_tab_1);
		basrs_tab_2 = (TextView) findViewById(R.id.iata_tab_2);
		basrs_tab_1.setTextColor(SelectedColor);
		basrs_tab_2.setTextColor(unSelectedColor);
		basrs_tab_1.setOnClickListener(new MyOnClickListener(0));
		basrs_tab_2.setOnClickListener(new MyOnClickListener(1));
	}

	public void InitViewPager() {
		viewpager = (ViewPager) findViewById(R.id.iata_vp);
		fragments = new ArrayList<Fragment>();
		if (tasklist!=null&&tasklist.size()>0) {
			// Fragments receive the lists directly and are added in fixed order, so position 0 is
			// project tasks whenever they exist.
			Fragment1 = new ProjectTaskFragment(tasklist);
			fragments.add(Fragment1);
		}
		if (taskdeptlist!=null&&taskdeptlist.size()>0) {
			Fragment2 = new DeptTaskFragment(taskdeptlist);
			fragments.add(Fragment2);
		}
		viewpager.setAdapter(new myPagerAdapter(fm, fragments));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());// 页卡切换监听器
	}

	public static class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;// fragment列表

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int index) {
			// getCount returns 0 in this case, so the pager has no positions to request.
			if (fragmentList == null || fragmentList.size() == 0)
				return null;
			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return (fragmentList == null ? 0 : fragmentList.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				basrs_tab_1.setTextColor(SelectedColor);
				basrs_tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				basrs_tab_1.setTextColor(unSelectedColor);
				basrs_tab_2.setTextColor(SelectedColor);
				break;
			}
			viewpager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Fixed when InitViewPager builds the listener. With the example numbers, one tab step is
		 * 330 + 2 * 97 = 524 px.
		 */
		int pageWidth = bmpWidth + offset * 2;

		@Override
		public void onPageSelected(int index) {
			// Moves the cursor from the previous tab's position to the new one, for example from 0
			// to 524 px when going to page 1. Fill-after keeps the cursor there once the 300 ms
			// animation ends.
			TranslateAnimation animation = new TranslateAnimation(pageWidth * currentpager, pageWidth * index, 0, 0);
			currentpager = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageview.startAnimation(animation);
			switch (index) {
			case 0:
				basrs_tab_1.setTextColor(SelectedColor);
				basrs_tab_2.setTextColor(unSelectedColor);
				break;
			case 1:
				basrs_tab_1.setTextColor(unSelectedColor);
				basrs_tab_2.setTextColor(SelectedColor);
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
