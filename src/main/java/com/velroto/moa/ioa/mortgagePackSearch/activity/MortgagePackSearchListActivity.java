/*
 * Hosts a two-tab pager of mortgage package to-do lists, with a sliding cursor under the tab
 * labels and a scan button in the header. Tapping a tab label or swiping recolors the labels and
 * moves the cursor by the width worked out in InitImageView. The scan button checks camera
 * permission and then opens the scanner. A returned code is sent to the server, and the handler
 * routes to the signing screen or the storage screen depending on to_page_type. Any activity that
 * returns result code 200 makes both fragments refresh.
 */
package com.velroto.moa.ioa.mortgagePackSearch.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.fragment.MortgagePackSearchListWaitHandleFragment;
import com.velroto.moa.ioa.mortgagePackSearch.fragment.MortgagePackSearchListWaitSignFragment;
import com.velroto.moa.ioa.storage.activity.PutInStorageActivity;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;
import com.velroto.moa.util.permissions.requestresult.IRequestPermissionsResult;
import com.velroto.moa.util.permissions.requestresult.RequestPermissionsResultSetApp;
import com.velroto.moa.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MortgagePackSearchListActivity extends BaseFragmentActivity{
	@BindView(id = R.id.head_title)
	private TextView head_title;
	
	@BindView(id = R.id.head_ohter_btn)
	private ImageView head_ohter_btn;
	
	@BindView(id = R.id.tab_1)
	private TextView tab_1;

	@BindView(id = R.id.tab_2)
	private TextView tab_2;
	
	@BindView(id = R.id.vPager)
	private ViewPager vPager;
	
	@BindView(id = R.id.cursors)
	private ImageView imageview;
	
	/**
	 * Width of the tab_selected_bg drawable in pixels; used together with offset to place the
	 * cursor and to step it between tabs.
	 */
	private int bmpWidth;// 位图的宽度
	
	
	
	private String crp_unique_identifier="",crp_id="";
	
	private List<Fragment> fragments;
	
	
	
	/**
	 * Both fragment instances are kept as fields so that onActivityResult can call refesh on them
	 * directly.
	 */
	private MortgagePackSearchListWaitSignFragment mpslws_fragment = new MortgagePackSearchListWaitSignFragment();
	private MortgagePackSearchListWaitHandleFragment mpslwh_fragment = new MortgagePackSearchListWaitHandleFragment();
	/**
	 * Used as the offscreen page limit; with two pages, this keeps both fragments alive while
	 * switching.
	 */
	private static final int pageSize = 2;// 初始化页面个数
	
	
	/**
	 * Left margin that centres the cursor under the first half-screen tab.
	 */
	private int offset = 0;
	/**
	 * Page the cursor currently sits on; it is the start point of the next cursor animation.
	 */
	private int currentpager = 0;// 用于当前页
	
	
	private int SelectedColor =0;//选中的颜色  
    private int unSelectedColor=0;//未选中的颜色 
    
	private IRequestPermissions requestPermissions=RequestPermissions.getInstance();
	private IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		crp_unique_identifier =getIntent().getStringExtra("crp_unique_identifier");
		
		// InitImageView must run before InitViewPager, because the page listener built there
		// captures offset and bmpWidth when it is constructed.
		InitImageView();
        InitTextView();
        InitViewPager();
		
        // Colors are loaded only here, after InitTextView has already applied them while both were
        // still 0, so the two lines below apply the real colors.
        SelectedColor=getResources().getColor(R.color.font_blue);
        unSelectedColor=getResources().getColor(R.color.font_black);
		vPager.setCurrentItem(0);
        tab_1.setTextColor(this.SelectedColor);
        tab_2.setTextColor(this.unSelectedColor);
	}

	/**
	 * 初始化游标位置
	 */
        
	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_bg).getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// Centres the cursor in the left half of the screen. Example: a 1080-pixel screen and a
		// 200-pixel bitmap give (540 - 200) / 2 = 170.
		offset = (screenW / 2 - bmpWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * 初始化标题
	 */

    @SuppressWarnings("deprecation")
	private void InitTextView() {
    	// Both colors are still 0 at this point; init sets them again once they are loaded.
    	tab_1.setTextColor(this.SelectedColor);
        tab_2.setTextColor(this.unSelectedColor);
        
        tab_1.setOnClickListener(new MyOnClickListener(0));
        tab_2.setOnClickListener(new MyOnClickListener(1));

		// 头
        head_title.setText("抵押包待办事项");
        head_ohter_btn.setVisibility(View.VISIBLE);
        head_ohter_btn.setImageDrawable(getDrawable(R.drawable.icon_sao));
        head_ohter_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without all camera permissions, this listener only requests them under
				// PermissionsUtils.codeCam; it opens the scanner only when the check passes.
				if (!requestPermissions.checkPermissionAllGranted(MortgagePackSearchListActivity.this, PermissionsUtils.BaseCamPermissions)) {
					// 申请未同意的权限
					requestPermissions.requestPermissions(MortgagePackSearchListActivity.this, PermissionsUtils.BaseCamPermissions, PermissionsUtils.codeCam);
				} else {
					Intent intent = new Intent();
					intent.setClass(MortgagePackSearchListActivity.this, CaptureActivity.class);
					// Request code 100 is matched in onActivityResult to read the scanned
					// codedContent.
					startActivityForResult(intent, 100);
				}
			}
		});
	}
    /**
     * 初始化页面
     */

    private void InitViewPager() {
    	fragments = new ArrayList<>();
        fragments.add(mpslws_fragment);
        fragments.add(mpslwh_fragment);
        
        vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
        vPager.setOffscreenPageLimit(pageSize);
	}
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Sends the scanned text as qr_code_info with in_page_type "1"; handler processes the
		// response as what 0.
		if(requestCode==100 && resultCode==Activity.RESULT_OK && intent!=null){//请求码、结果码
			String codedContent = intent.getStringExtra("codedContent");
			Map<String, Object> map=new HashMap<>();
			map.put("qr_code_info", codedContent);
			map.put("in_page_type", "1");
			HttpUtil.asyncGetMsg("/inve/getPageTypeCreditPackageMoa.do", MortgagePackSearchListActivity.this, map, new HttpCallbackImpl() {
				

				@Override
				public void onSuccess(Map<String, Object> returnMap) {
					String msg = returnMap.get("return_msg") + "";
					Message message = Message.obtain();
					message.what = 0;
					message.obj = msg;
					handler.sendMessage(message);
				}
			});
		}
		
		// Checked for any request code, so result 200 from the signing screen or from any other
		// started activity refreshes both lists.
		if(resultCode==200){
			mpslws_fragment.refesh();
			mpslwh_fragment.refesh();
		}
    }
    
	/*
	 * 返回
	 */
	@Override
	public void back(View v) {
		finish();
	}
	
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the two tab positions: two margins plus the bitmap, which equals half
		 * the screen. With the numbers above, 170 * 2 + 200 = 540.
		 */
		int one = offset * 2 + bmpWidth;//页卡1 -> 页卡2 偏移量  
        int two = one * 2;//页卡1 -> 页卡3 偏移量
        

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
        

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int arg0) {
			// Animates from the old page's position to the new one; going from page 0 to 1 moves
			// from 0 to 540 pixels. currentpager is updated right after so the next animation
			// starts where this one ends, and setFillAfter keeps the cursor there.
			Animation animation = new TranslateAnimation(one * currentpager, one * arg0, 0, 0);
			currentpager = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageview.startAnimation(animation);
			
			switch (arg0) {
			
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
	}

	/**
	 * 头标点击监听
	 * 
	 */
	@SuppressWarnings("deprecation")
	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Recolors at once; when the page actually changes, setCurrentItem also triggers
			// onPageSelected, which recolors again and moves the cursor.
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
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			Map<String, Object> map1=null;
			switch (msg.what) {
			case 0:
				// Routes on to_page_type: "1" opens the signing screen with request code 200 so
				// its result can trigger a refresh, "3" opens the storage screen without waiting
				// for a result, and other values do nothing.
				map1=CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				if("000".equals(map1.get("ret_code"))){
					Map<String, Object> resultMap = (Map<String, Object>) map1.get("ret_data");
					String to_page_type=CommonUtils.getO(resultMap, "to_page_type");
					Intent intent=new Intent();
					
					if("1".equals(to_page_type)){
						intent.setClass(MortgagePackSearchListActivity.this, MortgagePackSearchSignActivity.class);
						intent.putExtra("wms_inve_credit_pkg_id",CommonUtils.getO(resultMap, "wms_inve_credit_pkg_id"));
						startActivityForResult(intent, 200);
						Log.i("qwer", "wms_inve_credit_pkg_id:"+CommonUtils.getO(resultMap, "wms_inve_credit_pkg_id"));
					}else if("3".equals(to_page_type)){
						intent.setClass(MortgagePackSearchListActivity.this, PutInStorageActivity.class);
						intent.putExtra("wms_inve_credit_cabinet_id",CommonUtils.getO(resultMap, "wms_inve_credit_cabinet_id"));
						intent.putExtra("cabinet_name",CommonUtils.getO(resultMap, "cabinet_name"));
						startActivity(intent);
					}
				}
				break;
			// Closes the screen; this code is not sent from within this class.
			case 541://关闭
				finish();
				break;
			}
			
		};
	};
	
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the outcome to the shared RequestPermissionsResultSetApp instance after the
		// framework's default handling.
		requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
	}
			
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_mortgage_pack_search_list;
	}
}
