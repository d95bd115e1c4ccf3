/*
 * Fills a grid with square image cells of width by width pixels, loading each URL through
 * MyImageLoaderManager. A null list counts as empty. Cells are reused through convertView, and the
 * image is loaded again on every bind.
 */
package com.velroto.moa.wms.loan.bean.ImageDemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;

import java.util.List;

/**
 * 图片网格适配器：每格 width x width，显示网络图片
 */
public class NoScrollGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrls;
	private int width;

	public NoScrollGridAdapter(Context context, List<String> imageUrls, int width) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.width = width;
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; size and scale type are set only when a cell is
		// first created.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// AbsListView params, as a GridView requires, making every cell a square with side
			// width.
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Called on every bind, so a recycled cell is pointed at its new URL each time.
		MyImageLoaderManager.getInstance(context).loadDisplayImage(imageUrls.get(position), imageView, 1);
		return imageView;
	}
}
