/*
 * Pages a fixed list of ImageViews in a ViewPager. Each page's view is added to the pager when the
 * pager asks for it and removed when the pager discards that page.
 */
package com.velroto.moa.wms.loan.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class MortgagePackImagePagerAdapter extends PagerAdapter {
	private List<ImageView> images;
	private ViewPager viewPager;

	public MortgagePackImagePagerAdapter(List<ImageView> images,
                                         ViewPager viewPager) {
		this.images = images;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero pages, so the modulo below never divides by zero.
		return images == null ? 0 : images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 images, position 4 maps to index 1; the view is added to the stored
		// viewPager rather than to container.
		ImageView v = images.get(position % images.size());// 取余。不会越界
		viewPager.addView(v);// 加入到viewPager中
		return v;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page's view itself, so an identity check is enough to match
		// a view to its page.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		viewPager.removeView(images.get(position % images.size()));// 删除指定位置
	}

}
