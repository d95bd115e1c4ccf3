/*
 * Shows a three-tab task list (need feedback, assigned, created) in a ViewPager, with tab labels
 * that change color and a cursor image that slides under the chosen tab. onCreate builds the
 * cursor, the tabs and the pager, in that order, and then picks the starting tab from the "tab_id"
 * intent extra. When that extra is missing, it asks the server for the starting tab, and the reply
 * comes back through the handler. Tab clicks, page swipes and the server reply all end in the same
 * recoloring of the three labels. The cursor distance per tab is computed from the offset that
 * InitImageView stores.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.ioa.task.fragment.CreateFragment;
import com.velroto.moa.ioa.task.fragment.IsAssignFragment;
import com.velroto.moa.ioa.task.fragment.NeedFeedbackFragment;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class NewTaskListActivity extends BaseFragmentActivity {

	private ViewPager viewpager; // 页卡内容
	private List<Fragment> fragments; // Fragment集合
	private TextView tab_XFK;// 需反馈
	private TextView tab_YZP;// 已指派
	private TextView tab_WCJ;// 我创建
	private ImageView imageview; // 动画图片
	private int offset = 0;// 动画图片偏移量
	private int currentpager = 0;// 当前页卡编号
	private int bmpWidth;// 动画图片宽度
	/**
	 * Number of tabs: it divides the screen width for the cursor position and is also the pager's
	 * offscreen page limit.
	 */
	private static final int pageSize = 3;

	/**
	 * Stays 0 until initView loads it from resources, which happens after InitTextView has run, so
	 * initView's branches set the tab colors again.
	 */
	private int SelectedColor;//选中颜色
	private int unSelectedColor;//未选中颜色

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 切换item
	 */
	private int which_tab = 1;

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there;
	 * getHttp's callback posts the server text here as what 200.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				Map<String, Object> jsonMap = CommonUtils.handleMsg(msg.obj
						.toString(), Map.class);
				// On "000", ret_data.which_tab is 1-based (1 to 3) and is mapped to pager index 0
				// to 2; any other number closes the activity.
				if (CommonUtils.getO(jsonMap, "ret_code").equals("000")) {
					Map<String, Object> retData = (Map<String, Object>) jsonMap
							.get("ret_data");
					which_tab = Integer.parseInt(retData.get("which_tab")
							.toString());
					Log.i("初始化界面：", which_tab
							+ "(1 需反馈，2 已指派，3我创建)");
					if (which_tab == 1) {
						viewpager.setCurrentItem(0);
						tab_XFK.setTextColor(SelectedColor);
						tab_YZP.setTextColor(unSelectedColor);
						tab_WCJ.setTextColor(unSelectedColor);
					} else if (which_tab == 2) {
						viewpager.setCurrentItem(1);
						tab_YZP.setTextColor(SelectedColor);
						tab_XFK.setTextColor(unSelectedColor);
						tab_WCJ.setTextColor(unSelectedColor);
					} else if (which_tab == 3) {
						viewpager.setCurrentItem(2);
						tab_WCJ.setTextColor(SelectedColor);
						tab_XFK.setTextColor(unSelectedColor);
						tab_YZP.setTextColor(unSelectedColor);
					} else {
						finish();
					}
				} else {
					// Any other ret_code shows the server's ret_msg and leaves the first tab
					// selected.
					ToastUtils.getInstance(NewTaskListActivity.this)
							.showShortToast(CommonUtils.getO(jsonMap, "ret_msg"));
				}
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_task_list;	
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		initView();
	}

	private void initView() {
		InitImageView();
		InitTextView();
		InitViewPager();
		// The colors are read here, after InitTextView, so the branches below are what actually
		// color the labels.
		SelectedColor=getResources().getColor(R.color.font_blue);
		unSelectedColor=getResources().getColor(R.color.font_black);
		// A missing extra gives 0: show the first tab and ask the server which tab to open. Values
		// 1 to 3 choose the page directly with no request, and any other value leaves the pager on
		// its default page.
		int tab_id=getIntent().getIntExtra("tab_id", 0);
		if (tab_id==0) {			
			viewpager.setCurrentItem(0);
			tab_XFK.setTextColor(SelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);
			getHttp();
		} else if (tab_id==1) {
			viewpager.setCurrentItem(0);
			tab_XFK.setTextColor(SelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);				
		} else if (tab_id==2) {
			viewpager.setCurrentItem(1);
			tab_YZP.setTextColor(SelectedColor);
			tab_XFK.setTextColor(unSelectedColor);
			tab_WCJ.setTextColor(unSelectedColor);
		} else if (tab_id == 3) {
			viewpager.setCurrentItem(2);
			tab_WCJ.setTextColor(SelectedColor);
			tab_XFK.setTextColor(unSelectedColor);
			tab_YZP.setTextColor(unSelectedColor);
		}
	}
	
	private void getHttp() {
		Map<String, Object> params = new HashMap<>();
		// Only "size" is sent; the reply is read just for ret_data.which_tab.
		params.put("size", 10);
		HttpUtil.asyncGetMsg("ioa/taskListFirst.do", this, params,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> result) {
						// The callback only forwards the return_msg text; parsing and all view
						// changes happen in the handler on the main thread.
						String msg = result.get("return_msg").toString();
						Message message = new Message();
						message.obj = msg;
						message.what = 200;
						handler.sendMessage(message);
					}
				});
	}

	@Override
	public void back(View v) {
		this.finish();
	}

	/**
	 * 动画图片 初始化图片，默认位于第一屏
	 */
	private void InitImageView() {

		imageview = (ImageView) findViewById(R.id.cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_bg).getWidth();
		DisplayMetrics dm = new DisplayMetrics(); // 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centers the cursor inside the first third of the screen, e.g. width 1080 and bitmap 120
		// give (360 - 120) / 2 = 120 pixels.
		offset = (dm.widthPixels / pageSize - bmpWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);

	}

	/**
	 * 初始化TextTextView控件
	 */
	private void InitTextView() {
		// 顶部状态栏控件
		tab_XFK = (TextView) findViewById(R.id.tab_1);
		tab_YZP = (TextView) findViewById(R.id.tab_2);
		tab_WCJ = (TextView) findViewById(R.id.tab_3);
		tab_XFK.setTextColor(SelectedColor);
		tab_YZP.setTextColor(unSelectedColor);
		tab_WCJ.setTextColor(unSelectedColor);
		tab_XFK.setText("需反馈");
		tab_YZP.setText("已指派");
		tab_WCJ.setText("我创建");

		// Each listener carries the pager index of its tab: 0, 1 or 2.
		MyOnClickListener ClickListener = new MyOnClickListener(0);
		tab_XFK.setOnClickListener(ClickListener);

		ClickListener = new MyOnClickListener(1);
		tab_YZP.setOnClickListener(ClickListener);

		ClickListener = new MyOnClickListener(2);
		tab_WCJ.setOnClickListener(ClickListener);

		head_title = (TextView) findViewById(R.id.head_title);

		head_title.setText("任务列表");

		head_image = (TextView) findViewById(R.id.head_image);
		head_image.setText("+");
		head_image.setGravity(Gravity.CENTER);
		head_image.setTextSize(25);
		// The "+" header button opens NewTaskInputActivity without waiting for a result.
		head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewTaskListActivity.this,
						com.velroto.moa.ioa.task.activity.NewTaskInputActivity.class);
				startActivity(intent);
			}
		});
	}

	private TextView head_title;
	private TextView head_image;

	/**
	 * 头标点击监听 更换状态栏颜色
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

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
			default:
				break;
			}
			// Moving the pager also fires MyOnPageChangeListener.onPageSelected, which recolors
			// the tabs again and slides the cursor.
			viewpager.setCurrentItem(index);
		}
	}

	/**
	 * ViewPager 初始化内容列表并设置成适配器 添加监听器 设置至多预加载页面
	 */
	private void InitViewPager() {
		viewpager = (ViewPager) findViewById(R.id.vPager);
		fragments = new ArrayList<Fragment>();
		// The order in which fragments are added must match the tab indexes 0, 1 and 2 used by the
		// click listeners and onPageSelected.
		Fragment needFeedbackFragment = new NeedFeedbackFragment();
		Fragment isAssignFragment = new IsAssignFragment();
		Fragment createFragment = new CreateFragment();
		fragments.add(needFeedbackFragment);
		fragments.add(isAssignFragment);
		fragments.add(createFragment);

		// 给ViewPager设置适配器
		viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				fragments));
		// 添加页卡改变的监听器
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置预加载
		viewpager.setOffscreenPageLimit(pageSize);
	}

	/****** 页卡切换监听 ********/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Evaluated when the listener is built in InitViewPager, so InitImageView must already
		 * have set offset and bmpWidth; with offset 120 and width 120 one tab step is 360 pixels.
		 */
		int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageSelected(int arg0) {
			// The cursor moves from the old tab's x to the new one, e.g. from page 0 to page 2 is
			// 0 to 720 with a 360 step.
			Animation animation = new TranslateAnimation(one * currentpager,
					one * arg0, 0, 0);
			// currentpager is updated only after the animation has read the old value as its start
			// point.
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
	}

}
