/*
 * Shows the address book as two swipeable pages, contacts (ContactFragment) and departments
 * (DeptFragment), beneath a two-tab header. Tab clicks and swipes lead to the same state: the
 * chosen tab's text turns blue, its icon switches to the blue drawable, and a cursor image slides
 * beneath it. initView builds everything in a fixed order, because the page listener reads the
 * cursor geometry that InitImageView measures. Tapping the search box opens ContactSearchActivity,
 * and runtime permission results are passed on to a shared RequestPermissionsResultSetApp
 * instance.
 */
package com.velroto.moa.ioa.contact.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.contact.fragment.ContactFragment;
import com.velroto.moa.ioa.contact.fragment.DeptFragment;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.thirdLib.MyViewPager;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.permissions.requestresult.IRequestPermissionsResult;
import com.velroto.moa.util.permissions.requestresult.RequestPermissionsResultSetApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 * 
 * 
 */
public class ContactActivity extends BaseFragmentActivity{
	// 标签
    private TextView tab_contact,tab_dept;
    // 标题
    private TextView head_title;
    
    private MyViewPager viewpager;
    //标签滚动指示图片
    private ImageView imageview;
    private LinearLayout ll_tab1,ll_tab2;
    private ImageView imageView_tab1,imageView_tab2;
    private List<Fragment> fragments;
     
    // 搜索框
    private EditText ll_search_contact;
    
    /**
     * Left margin that centres the cursor within one tab's width; set in InitImageView.
     */
    private  int offset = 0;
    private  int bmpWidth;      //滚动条宽度
    /**
     * Index of the page the cursor currently sits under; each slide animation starts from it.
     */
    private int currentpager=0;  //当前活动的页面，默认是第一页
     
    //被选中&非被选中颜色
    private int SelectedColor, unSelectedColor;
    
    private static final int pageSize = 2;// 总页数，与fragment数目要一致
    
    /**
	 * 请求权限结果封装类
	 */
	private IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
    
    @Override
    public void onDestroy() {
		super.onDestroy();
		 System.gc(); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected int getContentViewId() {
		// Layout whose ids initView looks up: the search box, both tabs and their icons, the
		// cursor, head_title and vPager.
		return R.layout.activity_contact;
	}


	@Override
	public void back(View view) {
		this.finish();
	}

	/**
	 * @Description初始化布局控件
	 *
	 */
	private void initView() {
		
		ll_search_contact = (EditText) findViewById(R.id.et_search_primary_word);
		
		//tab标题选项按钮
		ll_tab1 = (LinearLayout) findViewById(R.id.ll_tab1);
		// InitImageView must run before InitViewPager, because the page listener created there
		// computes its step from offset and bmpWidth when it is constructed and would otherwise
		// get 0.
		ll_tab2 = (LinearLayout) findViewById(R.id.ll_tab2);
		// 初始化标签栏
        InitImageView();
        // 初始化标签
        InitTextView();
        // 初始化viewpager和fragment
        InitViewPager();
        
        //被选中&未被选中字体颜色
        SelectedColor=getResources().getColor(R.color.font_blue);
        unSelectedColor=getResources().getColor(R.color.font_black);
        
        //默认选中第一页
        viewpager.setCurrentItem(0);
        // The colors are resolved only after InitTextView, so these two calls are what give the
        // tabs their real starting colors.
        tab_contact.setTextColor(SelectedColor);
        tab_dept.setTextColor(unSelectedColor);
       //给选项按钮添加点击事件
        ll_tab1.setOnClickListener(new MyOnClickListener(0));
 		ll_tab2.setOnClickListener(new MyOnClickListener(1));
 		
 		// 搜索查询人员功能
 		ll_search_contact.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				Intent intent = new Intent(ContactActivity.this,ContactSearchActivity.class);
 				// The value read through getNoticeId is passed to the search screen as the
 				// short_number extra.
 				String short_number = MySharedPreferences.getInstance(ContactActivity.this).getNoticeId();
				intent.putExtra("short_number",short_number);
				startActivity(intent);
 			}
		});
 		
	}
	/**
	 * @Description标签点击事件
	 * 
	 */
	private class  MyOnClickListener implements View.OnClickListener 
	{
        /**
         * Page this tab selects; only 0 and 1 are handled.
         */
        private int index = 0;
        
        public MyOnClickListener(int index) 
        {
            this.index = index;
        }
        
        @Override
        public void onClick(View v) {
 
            // Colors and icons are set here as well as in onPageSelected, and then the pager is
            // moved; the slide animation comes from onPageSelected.
            switch (index) {
            case 0:
            	//被选中状态
                tab_contact.setTextColor(SelectedColor);
                //非选中状态
                tab_dept.setTextColor(unSelectedColor);
                imageView_tab1.setBackgroundResource(R.drawable.contact_blue);
                imageView_tab2.setBackgroundResource(R.drawable.dept_gray);
                break;
            case 1:
            	 tab_dept.setTextColor(SelectedColor);
                 tab_contact.setTextColor(unSelectedColor);
                 imageView_tab1.setBackgroundResource(R.drawable.contact_gray);
                 imageView_tab2.setBackgroundResource(R.drawable.dept_blue);
            	break;
 
            }
            viewpager.setCurrentItem(index);
        }
    };
    
    /**
     * @DescriptionpageChange监听
     * 
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener 
    {
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		/**
		 * Evaluated once when the listener is built: one is the distance between the cursor
		 * positions of adjacent tabs, which is two margins plus the cursor width. With a
		 * 1080-pixel screen and a 200-pixel cursor, offset is 170 and one is 540, which is half
		 * the screen.
		 */
		int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量 
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        @Override
        public void onPageSelected(int position) 
        {
        	// Slides from the old page's position to the new one, for example from 0 to 540 when
        	// moving from page 0 to page 1; the start is currentpager*one, so currentpager has to
        	// be updated right after.
        	Animation animation = new TranslateAnimation(currentpager*one,one*position, 0, 0);
        	currentpager=position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            imageview.startAnimation(animation);
            
			switch (position) {
			case 0:
				tab_contact.setTextColor(SelectedColor);
                tab_dept.setTextColor(unSelectedColor);
                imageView_tab1.setBackgroundResource(R.drawable.contact_blue);
                imageView_tab2.setBackgroundResource(R.drawable.dept_gray);
				break;
			case 1:
				tab_dept.setTextColor(SelectedColor);
                tab_contact.setTextColor(unSelectedColor);
                imageView_tab1.setBackgroundResource(R.drawable.contact_gray);
                imageView_tab2.setBackgroundResource(R.drawable.dept_blue);
				break;
			default:
				break;
			}
		}
    }
    /**
	 * 初始化标签按钮上部的滚动小图 ImageView
	 * 
	 */
    private void InitImageView() {
    	imageView_tab1 = (ImageView) findViewById(R.id.imageview_tab1);
    	imageView_tab2 = (ImageView) findViewById(R.id.imageview_tab2);
    	imageview = (ImageView) findViewById(R.id.cursors);
        
        // The cursor width is the pixel width of the tab_selected_bg bitmap, which is decoded only
        // to measure it.
        bmpWidth = BitmapFactory.decodeResource(getResources(),R.drawable.tab_selected_bg).getWidth();// 获取图片宽度
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 获取屏幕分辨率宽度
        int screenW = metrics.widthPixels;
        // Each tab spans screenW/pageSize, and half of the leftover space centres the cursor in
        // it: (1080/2 - 200)/2 = 170.
        offset = (screenW / pageSize - bmpWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageview.setImageMatrix(matrix);// 设置动画初始位置
    }


   /**
    * 初始化标签栏的标签TextView
    * 
    */
	private void InitTextView() {
		 tab_contact = (TextView) findViewById(R.id.tab_1);
		 tab_dept = (TextView) findViewById(R.id.tab_2);
		 
		 tab_contact.setTextColor(SelectedColor);
		 tab_dept.setTextColor(unSelectedColor);
		 
         tab_contact.setText( "联系人");
         tab_dept.setText("部门");
         
         head_title = (TextView)findViewById(R.id.head_title);
         head_title.setText("通讯录");
        
	}

	private void InitViewPager() {
		viewpager = (MyViewPager) findViewById(R.id.vPager);
		
		fragments = new ArrayList<Fragment>();
        //在这里填写Fragment布局界面
        fragments.add(new ContactFragment());
		fragments.add(new DeptFragment());
        
        
        viewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of pageSize keeps both fragments alive, so switching tabs does not recreate
        // them.
        viewpager.setOffscreenPageLimit(pageSize);
	}


	/**
	 * 
	 * @Title: onRequestPermissionsResult
	 * @Description: Android6.0权限回调方法
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 *  @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the base class handles the result, it is also passed to the shared handler along
		// with this activity.
		requestPermissionsResult.doRequestPermissionsResult(this,permissions,grantResults,requestCode);
	}
}
