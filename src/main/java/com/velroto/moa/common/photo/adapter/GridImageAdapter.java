/*
 * Grid adapter for image maps, plus one trailing add cell. Each map item shows its local file if
 * file_address is set, otherwise a server image built from pic_address. A marker appears when
 * is_cover is "1". setData swaps the list and, through is_refresh, decides whether the next redraw
 * reloads images.
 */
package com.velroto.moa.common.photo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ViewHolder holder;
	private int width = 0;
	/**
	 * Passing false to setData makes getView keep whatever bitmap the reused cell already shows.
	 */
	private boolean is_refresh=true;//为false时不重新加载图片

	public GridImageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		is_refresh=true;
		mInflater = LayoutInflater.from(context);
		this.list =list;
		width = CommonUtils.getScreenWidth(context) / 3;
	}

	public void setData(List<Map<String, Object>> list, boolean is_refresh) {
		this.list = list;
		this.is_refresh=is_refresh;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra position past the list holds the add cell: 3 maps give 4 cells, with the add
		// cell at position 3.
		return list.size() + 1;	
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
			convertView = mInflater.inflate(R.layout.adapter_grid_image, null);
			holder.mImg = (ImageView) convertView
					.findViewById(R.id.imageview_photo);
			holder.rl_image = (RelativeLayout) convertView
					.findViewById(R.id.rl_image);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		android.view.ViewGroup.LayoutParams lp = holder.rl_image
				.getLayoutParams();
		lp.width = width;
		// Each cell is a square with a side of width pixels, one third of the screen width.
		lp.height = width;

		// The position equal to the list size is the add cell, which hides the image and the cover
		// marker.
		if (position == list.size()) {
			holder.iv_add.setVisibility(View.VISIBLE);
			holder.mImg.setVisibility(View.GONE);
			holder.tv_top.setVisibility(View.GONE);
		} else {
			holder.iv_add.setVisibility(View.GONE);
			holder.mImg.setVisibility(View.VISIBLE);
			if(is_refresh){
				String file_address=CommonUtils.getO(list.get(position), "file_address");
				if(!TextUtils.isEmpty(file_address)){
					String url="file://"+file_address;
					MyImageLoaderManager.getInstance(context).loadDisplayImage(
							url, holder.mImg);
				}else{
					String url=CommonUtils.getO(
							list.get(position), "pic_address");
					 // pic_address is passed through HttpUtil.getIFCImageUrlWithPath with "2" to
					 // form the URL that is loaded.
					 url=(HttpUtil.getIFCImageUrlWithPath(url, "2"));
					MyImageLoaderManager.getInstance(context).loadDisplayImage(
							url, holder.mImg);
				}	
			}

			// Only the exact string "1" shows the cover marker. This check runs even when images
			// aren't reloaded, so cover changes appear without is_refresh.
			if(CommonUtils.getO(list.get(position), "is_cover").equals("1")){
				holder.tv_top.setVisibility(View.VISIBLE);
			}else{
				holder.tv_top.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImg;
		public RelativeLayout rl_image;
		public ImageView iv_add;
		public TextView tv_top;
	}

}
