/*
 * Grid adapter that shows each string in its list as a square image cell one third of the screen
 * wide. The list is held by reference, so the caller can edit it and call notifyDataSetChanged, or
 * swap in a new list through setData.
 */
package com.velroto.moa.common.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传失败的图片
 * 
 */
public class FailureImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<String> list = new ArrayList<String>();
	/**
	 * Holds whichever row getView bound last; it carries no state between calls.
	 */
	private ViewHolder holder;
	private int width = 0;

	public FailureImageAdapter(Context context, List<String> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		// Cell side in pixels, fixed at construction: a 1080-pixel-wide screen gives 360.
		width = CommonUtils.getScreenWidth(context) / 3;
	}

	public void setData(List<String> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Each cell view is inflated once and then reused through the ViewHolder kept in its
			// tag.
			convertView = mInflater.inflate(R.layout.adapter_grid_image, null);
			holder.mImg = (ImageView) convertView
					.findViewById(R.id.imageview_photo);
			holder.rl_image = (RelativeLayout) convertView
					.findViewById(R.id.rl_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		android.view.ViewGroup.LayoutParams lp = holder.rl_image
				.getLayoutParams();
		lp.width = width;
		lp.height = width;
		holder.rl_image.setLayoutParams(lp);

			// The list string is passed to the image loader unchanged as its address.
			MyImageLoaderManager.getInstance(context).loadDisplayImage(
					this.list.get(position), holder.mImg);

		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImg;
		public RelativeLayout rl_image;
	}

}
