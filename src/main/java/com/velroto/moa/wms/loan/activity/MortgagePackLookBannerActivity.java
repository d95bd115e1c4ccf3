/*
 * Shows a swipeable gallery of images, one MortgagePackLookFragment per path, in a ViewPagerFixed.
 * The launching intent supplies the list of paths, the zero-based index to open at and the total
 * count. The title reads "position+1 / count" and is rewritten on each page change. The count
 * shown is the extra as given, not the size of the path list.
 */
package com.velroto.moa.wms.loan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.thirdLib.ViewPagerFixed;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.wms.loan.fragment.MortgagePackLookFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理(轮播)
 * @ClassName MortgagePackLookBannerActivity
 */
@SuppressLint("NewApi")
public class MortgagePackLookBannerActivity extends BaseFragmentActivity {
	
	@BindView(id=R.id.look_vPager)
	private ViewPagerFixed look_vPager;
	// 页头
	@BindView(id=R.id.head_title)
	private TextView head_title;
	
	private List<Fragment> fragments = null;
	
	private List<String>path;
	
	/**
	 * Zero-based index carried as a string; Integer.valueOf throws NumberFormatException if the
	 * extra is missing or not numeric.
	 */
	private String now = "";//当前图片
	private String count = "";//图片的总数

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mortgage_pack_look_banner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	/**
	 * 初始化
	 */
	@SuppressWarnings("unchecked")
	private void init() {
		
		now = getIntent().getStringExtra("now");
		count = getIntent().getStringExtra("count");
		// Must be non-null, since setImage builds one page per entry.
		path = (List<String>) getIntent().getSerializableExtra("path");
		// 设置页头
		head_title.setText((Integer.valueOf(now)+1)+" / "+count);
		
		setImage();
	}
	
	/**
	 * 添加数据
	 */
	private void setImage() {
		
		// Each fragment receives only its own path, under the "path" argument key.
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < path.size(); i++) {
			MortgagePackLookFragment pf = new MortgagePackLookFragment();
			Bundle b = new Bundle();
			b.putString("path", path.get(i));
			pf.setArguments(b);
			fragments.add(pf);
		}
		look_vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
		look_vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// position is zero-based, so the first image shows "1 / count".
				head_title.setText((position+1)+" / "+count);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// A limit equal to the number of paths keeps every page alive once created; for example, 6
		// paths keep all 6 fragments loaded.
		look_vPager.setOffscreenPageLimit(path.size());
		// For example, now "2" opens the third image, matching the "3 / count" title set in init.
		look_vPager.setCurrentItem(Integer.valueOf(now));
	}

	/**
	 * 返回按钮
	 * @param view
	 */
	@Override
	public void back(View view){
		
		finish();
	}
}
