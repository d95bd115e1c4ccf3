/*
 * Full-screen image viewer with one zoomable PhotoView per page and a "current / total" indicator.
 * onCreate finds the views and calls readExtras to fill urls and index. It sets the adapter and
 * then jumps to index. Subclasses override readExtras to take other extras. The adapter and
 * indicator both read urls, so readExtras must leave it non-null before the adapter is set.
 */
package com.velroto.moa.wms.loan.bean.ImageDemo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.ViewPagerFixed;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.photoView.PhotoView;

import java.util.ArrayList;

/**
 * 图片查看（左右滑动，可缩放）
 * 参数：image_urls 图片地址 ArrayList<String>，image_index 打开第几张
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPagerFixed pager;
	private TextView indicator;

	/**
	 * Protected so subclasses can fill them in readExtras; the defaults are an empty list and page
	 * 0.
	 */
	protected ArrayList<String> urls = new ArrayList<String>();
	protected int index = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_image_pager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 子类共用，直接查找控件
		pager = (ViewPagerFixed) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		// Must run before setAdapter, because getCount and the indicator read urls.
		readExtras();
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// Set after the adapter so the pager has pages to move to.
		pager.setCurrentItem(index);
		// Called directly because no page-change callback fires when the pager is already on the
		// start page; for example index 2 of 5 images shows "3 / 5".
		showIndicator(index);
	}

	/**
	 * 读取图片地址和起始位置
	 */
	protected void readExtras() {
		urls = getIntent().getStringArrayListExtra("image_urls");
		index = getIntent().getIntExtra("image_index", 0);
	}

	private void showIndicator(int position) {
		indicator.setText((position + 1) + " / " + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the PhotoView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// A new PhotoView is created for each page the pager instantiates and removed again in
			// destroyItem; nothing is reused between pages.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			MyImageLoaderManager.getInstance(ImagePagerActivity.this).loadDisplayImage(urls.get(position), photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
