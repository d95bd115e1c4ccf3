/*
 * Shows the staff management screen: a two-page pager holding a staff fragment and a statistics
 * fragment, two tab headers, a search button that opens the search activity, and a right-side
 * filter dialog. Startup requests the region list; its reply (what 100) is stored and triggers the
 * department request, whose reply (what 200) is stored and gives the statistics fragment its first
 * level-1 department. The dialog is built from both lists and posts the chosen filter back as what
 * 8, which updates the filter labels and both fragments. Views, colors and the fragment list are
 * static so the static click listener can reach them.
 */
package com.velroto.moa.ioa.mwf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mwf.dialog.StaffScreenDialog;
import com.velroto.moa.ioa.mwf.fragment.SFPersonnelFragment;
import com.velroto.moa.ioa.mwf.fragment.SFStatisticsFragment;
import com.velroto.moa.puzzle.view.NoscrllViewPage;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**人事信息页面
 * 
 */
public	class 		StaffManagementActivity extends BaseFragmentActivity 
{

	@BindView(id = R.id.head_ohter_btn)
	private ImageView 	        		head_ohter_btn;
	/**
	 * Static like the other tab views, the colors and the fragment list, so the static
	 * MyOnClickListener can use it. Every instance of this activity shares these fields.
	 */
	@BindView(id = R.id.ias_viewpager)
	private static NoscrllViewPage					ias_viewpager;
	@BindView(id = R.id.ias_tv_statistics)
	private static TextView 						ias_tv_statistics;
	@BindView(id = R.id.ias_icon_statistics)
	private static TextView 						ias_icon_statistics;
	@BindView(id = R.id.ias_ll_statistics)
	private LinearLayout 						    ias_ll_statistics;
	@BindView(id = R.id.ias_tv_staff)
	private static TextView 						ias_tv_staff;
	@BindView(id = R.id.ias_icon_staff)
	private static TextView 						ias_icon_staff;
	@BindView(id = R.id.ias_ll_staff)
	private LinearLayout 						    ias_ll_staff;
	/**
	 * Set in init before any listener can fire, and read by both the click and page listeners.
	 */
	private static int 								SelectedColor,unSelectedColor;
	private static List<Fragment> 							fragments;
	static FragmentManager			 	            fm;
	@BindView(id = R.id.ias_screen)
	private ImageView 	                            ias_screen;
	private SFPersonnelFragment 					sfp_fragment;
	private SFStatisticsFragment                    sfs_fragment;
	/**
	 * Department list from reply 200, handed to the filter dialog. It is empty until that reply
	 * arrives.
	 */
	private List<Map<String,Object>>                ls              =  new ArrayList<Map<String,Object>>();
	/**
	 * Region list from reply 100, also handed to the filter dialog.
	 */
	private List<Map<String,Object>>                regionList              =  new ArrayList<Map<String,Object>>();
	/**
	 * Shared by the filter button and the handler. Each list reply sets it back to null.
	 */
	private StaffScreenDialog 						sdialog			= null;
	@BindView(id = R.id.ias_screen1)
	private TextView 						        ias_screen1;
	@BindView(id = R.id.ias_screen2)
	private TextView                                ias_screen2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("head_title"));
		init();
	}
	
	@Override
	protected int getContentViewId() {
	    return R.layout.ioa_activity_staffmanagement;
	}
	
	private void init() {
	    // Started before the views are set up. The reply comes back later through the handler,
	    // which then chains the department request.
	    getHttpRegion();
		head_ohter_btn.setVisibility(View.VISIBLE);
		head_ohter_btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
		SelectedColor = getResources().getColor(R.color.font_blue);
		unSelectedColor = getResources().getColor(R.color.font_black);
		
		fm = getSupportFragmentManager();
		ias_ll_staff.setOnClickListener(new MyOnClickListener(0));
		ias_ll_statistics.setOnClickListener(new MyOnClickListener(1));
		sfp_fragment = new SFPersonnelFragment();
		sfs_fragment = new SFStatisticsFragment();
		
		fragments = new ArrayList<Fragment>();
		fragments.add(sfp_fragment);
		fragments.add(sfs_fragment);
		// The field has the same name as the nested adapter type. Java reads the left side as the
		// field and the new-expression as the type.
		myPagerAdapter = new myPagerAdapter(fm, fragments);
		ias_viewpager.setAdapter(myPagerAdapter);
		ias_viewpager.setCurrentItem(0);
		ias_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 人员信息筛选
		ias_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the first click after a list reply and reused, and gets
				// the lists held at that moment.
				if (sdialog == null) {
					sdialog = new StaffScreenDialog(StaffManagementActivity.this, handler, ls,regionList);
				}
				sdialog.show();
				Window window = sdialog.getWindow();
				WindowManager.LayoutParams lParams = window.getAttributes();
				// Integer math gives four fifths of the screen width. For example, 1080 px gives
				// 1080/5 = 216, times 4 = 864.
				lParams.width = CommonUtils
						.getScreenWidth(StaffManagementActivity.this) / 5 * 4;
				lParams.height = WindowManager.LayoutParams.MATCH_PARENT;

				// Full height and right gravity make the dialog a panel along the right edge.
				lParams.gravity = Gravity.RIGHT;
				window.setWindowAnimations(R.style.dialogWindowAnim); 
				window.setAttributes(lParams);
				
			}
		});
		// 查询按钮
		head_ohter_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(StaffManagementActivity.this, StaffManagementSearchActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Adapter over a fixed fragment list. A null or empty list gives count 0 and null items, and
	 * no page has a title.
	 */
	public static class myPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			if (fragmentList == null || fragmentList.size() == 0)
				return null;
			return fragmentList.get(position);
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
	 * Index 0 selects the staff page and 1 the statistics page; any other index only changes the
	 * page.
	 */
	public static class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				ias_tv_staff.setTextColor(SelectedColor);
				ias_icon_staff.setBackgroundResource(R.drawable.staff_blue);
				ias_tv_statistics.setTextColor(unSelectedColor);
				ias_icon_statistics.setBackgroundResource(R.drawable.statistic_gray);
				break;
			case 1:
				ias_tv_staff.setTextColor(unSelectedColor);
				ias_icon_staff.setBackgroundResource(R.drawable.staff_gray);
				ias_tv_statistics.setTextColor(SelectedColor);
				ias_icon_statistics.setBackgroundResource(R.drawable.statistic_blue);
				
				break;

			default:
				break;
			}
			// If this changes the page, MyOnPageChangeListener then applies the same colors and
			// icons again.
			ias_viewpager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps tab colors and icons in step with page changes; the adapter has only pages 0
			// and 1.
			switch (position) {
			case 0:
				ias_tv_staff.setTextColor(SelectedColor);
				ias_icon_staff.setBackgroundResource(R.drawable.staff_blue);
				ias_tv_statistics.setTextColor(unSelectedColor);
				ias_icon_statistics.setBackgroundResource(R.drawable.statistic_gray);
				break;
			case 1:
				ias_tv_staff.setTextColor(unSelectedColor);
				ias_icon_staff.setBackgroundResource(R.drawable.staff_gray);
				ias_tv_statistics.setTextColor(SelectedColor);
				ias_icon_statistics.setBackgroundResource(R.drawable.statistic_blue);
			
				break;
			}
		}
	}
	private myPagerAdapter myPagerAdapter = null;
	/**
	 * Runs on the main thread. what 8 carries the dialog's chosen filter as a map, 100 the region
	 * list and 200 the department list.
	 */
	private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = null;
			switch (msg.what){
				case 8:
					// filter chosen in the screen dialog
					map=(Map<String, Object>)msg.obj;
					String region=CommonUtils.getO(map, "region_name");
					String depart=CommonUtils.getO(map, "dept_name");
					ias_screen2.setVisibility(View.VISIBLE);
					ias_screen2.setText(depart);
				    // The department label is always shown. The region label is hidden when the
				    // region name is empty.
				    if(region.equals("")){
						ias_screen1.setVisibility(View.GONE);
					}else{
						ias_screen1.setVisibility(View.VISIBLE);
						ias_screen1.setText(region);
					}
				    // Both fragments get the region number and department id; the statistics
				    // fragment also gets the department name.
				    sfp_fragment.setParameter(CommonUtils.getO(map, "region_number"), CommonUtils.getO(map, "dept_id"));
				    sfs_fragment.setParameter(CommonUtils.getO(map, "region_number"), CommonUtils.getO(map, "dept_id"),CommonUtils.getO(map, "dept_name"));
					break;
				case 200:
					List<Map<String, Object>> argList = (List<Map<String, Object>>) msg.obj;
					// Stored so the next dialog built from the filter button gets the new
					// department list.
					ls = argList;
					sdialog = null;
					// Finds the first department whose level is "1" and gives the statistics
					// fragment its id and name. Later matches are ignored, and if none matches the
					// fragment is not set here.
					for(int i=0;i<argList.size();i++){
						if("1".equals(CommonUtils.getO(argList.get(i), "dept_level_num"))){
							sfs_fragment.setParameter(CommonUtils.getO(argList.get(i), "dept_id"), CommonUtils.getO(argList.get(i), "dept_name"));
							break;
						}
					}
					break;
				case 100:
					regionList = (List<Map<String, Object>>) msg.obj;
					sdialog = null;
					// The department request goes out only after regions arrive, so regionList is
					// filled before ls.
					getHttpLevel();
				break;
			}
		}
	};
	/**
	 * Requests the region list with no parameters; on success the message is reposted with what
	 * 100.
	 */
	private void getHttpRegion() {
		HttpUtil.asyncGetMsg("ioa/findRegion.do", this, null
				, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message message) {
						message.what = 100;
						handler.sendMessage(message);
					}
				}, 0);
	}
	/**
	 * Requests all departments with no parameters; on success the message is reposted with what
	 * 200.
	 */
	private void getHttpLevel() {
		HttpUtil.asyncGetMsg("ioa/findDeptAll.do", this, null
				, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message message) {
						message.what = 200;
						handler.sendMessage(message);
					}
				}, 0);
	}
}
