/*
 * Hosts two puzzle fragments, template and split, in a pager, with two tab labels and a cursor
 * image that slides beneath the selected tab. The header button asks the fragment on the current
 * page to save its puzzle. The save callback posts 100 for success or 200 for failure to a
 * handler, which re-enables the button and, on success, offers to continue or return home. finish
 * is overridden so that leaving before a successful save first asks the user to confirm. On
 * destroy, the fragments' view fields are cleared and the cache is emptied.
 */
package com.velroto.moa.puzzle.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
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
import com.velroto.moa.puzzle.entity.DataCleanManage;
import com.velroto.moa.puzzle.fragment.PuzzleSplitFragment;
import com.velroto.moa.puzzle.fragment.PuzzleTemplateFragment;
import com.velroto.moa.puzzle.view.NoscrllViewPage;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;

import java.util.ArrayList;
import java.util.List;

public class PuzzleActivity extends FragmentActivity {

	private TextView head_title;
	private ImageView head_ohter_btn;
	private TextView templateTv, split_tv;
	/**
	 * Static, so the value is shared by every instance of this activity; each new pager starts it
	 * at 0 and onPageSelected changes it.
	 */
	private static int currentpager = 0;// 当前Fragment页面
	/**
	 * Static, like the cursor image and the tab sizes, so these values are shared by every
	 * instance and are reassigned each time init runs.
	 */
	private static NoscrllViewPage viewpager;
	private static List<Fragment> fragments;// Fragment列表

	private static ImageView imageview;
	private RelativeLayout re_tabView;
	private static int bmpWidth;// 标签图片宽度
	private int tabWidth;// 标签整体宽度
	private static int offset = 0;// 标签动画移动偏移量
	/**
	 * Two tabs, so each tab spans half the screen width in the offset calculation.
	 */
	private static final int pageSize = 2;// 固定有两个标签栏

	private PuzzleTemplateFragment ptFragment = null;
	private PuzzleSplitFragment psFragment = null;

	static FragmentManager fm;

	private static int SelectedColor;// 标签选中字体颜色
	private static int unSelectedColor;// 标签未选中字体颜色

	/**
	 * Routes through the overridden finish, so the back button also asks for confirmation unless a
	 * save has succeeded.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏显示
		setContentView(R.layout.pt_activity_puzzle_main);
		try {
			DataCleanManage.getTotalCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
	}

	private void init() {

		head_title = (TextView) findViewById(R.id.head_title);
		head_ohter_btn = (ImageView) findViewById(R.id.head_ohter_btn);

		head_title.setText("拼图");
		head_ohter_btn.setVisibility(View.VISIBLE);
		head_ohter_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交
				head_ohter_btn.setEnabled(false);
				// The page index picks which fragment saves; any value other than 0 or 1 does
				// nothing, and the button then stays disabled.
				if (currentpager == 0) {
					ptFragment.savePuzzle(new PopUpWindowCallBack() {

						@Override
						public void select(int index) {
							// 成功
							if (index == 0) {
								handler.sendEmptyMessage(100);
							} else {
								// 失败
								handler.sendEmptyMessage(200);
							}
						}
					});
				} else if (currentpager == 1) {
					psFragment.savePuzzle(new PopUpWindowCallBack() {

						@Override
						public void select(int index) {
							// 成功
							if (index == 0) {
								handler.sendEmptyMessage(100);
							} else {
								// 失败
								handler.sendEmptyMessage(200);
							}
						}
					});
				}
			}
		});
		SelectedColor = getResources().getColor(R.color.font_blue);// 标签选中字体颜色
		unSelectedColor = getResources().getColor(R.color.font_black);// 标签未选中字体颜色
		fm = getSupportFragmentManager();
		InitImageView();
		InitTextView();
		InitViewPager();

	}

	/**
	 * Set by a successful save, which lets finish close the screen without the confirmation
	 * dialog.
	 */
	private boolean isSucess = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// 成功
				isSucess = true;
				// Because isSucess is already true here, finish closes directly for either choice;
				// index 2 first sets result 8 for the caller.
				BaseActivity.showDialogTwoButtonNotipnew(PuzzleActivity.this,
						"恭喜！拼图成功！", "继续拼图", "返回首页", new PopUpWindowCallBack() {

							@Override
							public void select(int index) {
								head_ohter_btn.setEnabled(true);
								if (index == 0) {
									finish();
								} else if (index == 2) {
									setResult(8);
									finish();
								}
							}
						});
				break;
			case 200:
				// 失败
				head_ohter_btn.setEnabled(true);
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void finish() {
		// Without a successful save, closing waits for the user; only choice 0 closes the screen.
		if(isSucess){
			super.finish();
		}else{
			isSucess = false;
			BaseActivity.showDialogTwoButtonNotipnew(this, "是否放弃当前操作？", "确定", "取消", new PopUpWindowCallBack() {
				
				@Override
				public void select(int index) {
					if(index == 0){
						// Calls the superclass finish directly, so the overridden check and its
						// dialog are skipped.
						PuzzleActivity.super.finish();
					}
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both fragments must exist, so this relies on InitViewPager having run in onCreate.
		if (psFragment.view != null) {
			psFragment.view = null;
		}
		if (ptFragment.view != null) {
			ptFragment.view = null;
		}
		DataCleanManage.clearAllCache(this);
	}

	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.papm_cursors);
		/**
		 * 标签图片宽度 70dp 换算为 px
		 * 
		 * px=dp*(dpi/160)
		 */
		bmpWidth = DisplayUtils.dip2px(this, 70);
		/**
		 * 获取标签整体宽度，后面做图片初始化移动偏移量用
		 */
		re_tabView = (RelativeLayout) findViewById(R.id.re_tabView);
		// Uses the full screen width, not the tab bar's measured width, which is not laid out yet
		// at this point.
		tabWidth = CommonUtils.getScreenWidth(this);
		Log.i("tab页总 宽度", "tabWidth:" + tabWidth);
		/**
		 * 计算偏移量
		 */
		offset = ((tabWidth / pageSize) - bmpWidth) / 2;
		Matrix matrix = new Matrix();
		// Shifts the image within its view by the offset, so the cursor starts under tab 0.
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);
	}

	/**
	 * tab 添加点击事件
	 */
	private void InitTextView() {
		templateTv = (TextView) findViewById(R.id.tab_1);
		split_tv = (TextView) findViewById(R.id.tab_2);
		templateTv.setTextColor(SelectedColor);
		split_tv.setTextColor(unSelectedColor);
		templateTv.setText("模板");
		split_tv.setText("拼接");
		templateTv.setOnClickListener(new MyOnClickListener(0));
		split_tv.setOnClickListener(new MyOnClickListener(1));

	}

	/**
	 * 初始化Viewpager页 实现Fragment加载
	 */
	public void InitViewPager() {

		viewpager = (NoscrllViewPage) findViewById(R.id.papm_vPager);
		viewpager.setSlide(false);
		ptFragment = new PuzzleTemplateFragment();
		psFragment = new PuzzleSplitFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(ptFragment);
		fragments.add(psFragment);
		viewpager.setAdapter(new myPagerAdapter(fm, fragments));
		// currentpager is reset because the static value may still hold the page from an earlier
		// instance.
		viewpager.setCurrentItem(0);
		currentpager = 0;
		// The listener is built here, after InitImageView, because its field initializers read
		// offset and bmpWidth.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 标签点击动画移动效果实现
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The distance from one tab's cursor position to the next; with offset 165 and width 210
		 * it is 165 * 2 + 210 = 540, exactly half of a 1080px screen.
		 */
		int one = offset * 2 + bmpWidth;// 标签页1到标签页2偏移量
		int two = one * 2;// 标签页1到标签页3偏移量

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {

			// Starts from the old page's position because currentpager is updated only after this
			// line; going from page 0 to page 1 with one = 540 moves the cursor from 0 to 540.
			Animation animation = new TranslateAnimation(one * currentpager,
					one * arg0, 0, 0);
			currentpager = arg0;
			// Keeps the cursor at its end position after the 300 ms animation finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);

			imageview.startAnimation(animation);
			switch (arg0) {
			case 0:
				templateTv.setTextColor(SelectedColor);
				split_tv.setTextColor(unSelectedColor);
				break;
			case 1:
				templateTv.setTextColor(unSelectedColor);
				split_tv.setTextColor(SelectedColor);
			default:
				break;
			}

		}

	}

	/**
	 * Fragment页面初始化适配器
	 * 
	 */
	public static class myPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {

			// Returns null for a null or empty list; getCount is then 0, so the pager asks for no
			// items.
			return (fragmentList == null || fragmentList.size() == 0) ? null
					: fragmentList.get(position);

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

	/**
	 * Recolors the tabs at once, then switches the page; when the page actually changes,
	 * onPageSelected also moves the cursor and sets the same colors.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {

			switch (index) {
			case 0:
				templateTv.setTextColor(SelectedColor);
				split_tv.setTextColor(unSelectedColor);
				break;
			case 1:
				templateTv.setTextColor(unSelectedColor);
				split_tv.setTextColor(SelectedColor);
			default:
				break;
			}
			viewpager.setCurrentItem(index);
		}
	};
}
