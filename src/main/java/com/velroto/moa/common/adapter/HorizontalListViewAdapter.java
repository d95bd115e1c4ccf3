/*
 * Shows local image files as square thumbnails, each one quarter of the screen width, with a badge
 * chosen by the item's "state" value. The width is computed once in the constructor. It is used
 * both to size each cell's container and as the decode size passed to Picasso. Picasso then loads
 * the file named by "url_path", scales it and center-crops it into the cell.
 */
package com.velroto.moa.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HorizontalListViewAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private Context mContext;
	private int width = 0;
	/**
	 * This is a single shared field, overwritten on each getView call with the holder of the row
	 * being bound.
	 */
	HolderView holderView = null;

	public HorizontalListViewAdapter(Context context, List<Map<String, Object>> imgList) {
		this.mContext = context;
		this.mList = imgList;
		// Integer division, so a 1080-pixel-wide screen gives 270-pixel cells.
		width = CommonUtils.getScreenWidth(mContext)/4;
	}
	
	public void setData(List<Map<String, Object>> imgList) {
		this.mList = imgList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_listview_item, viewGroup, false);
			
			holderView.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);

			holderView.imageView = (ImageView) view.findViewById(R.id.imageView);
			holderView.item_image_delete = (TextView) view.findViewById(R.id.item_image_delete);
			holderView.imageView_state = (ImageView) view.findViewById(R.id.item_loan_image_state);
			
			// Cell sizing happens only on inflate, because a recycled view keeps the layout params
			// it was given then.
			ViewGroup.LayoutParams layoutParams_item = holderView.ll_item.getLayoutParams();
			layoutParams_item.width = width;
			layoutParams_item.height = width;
			holderView.ll_item.setLayoutParams(layoutParams_item);
			
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		
		// "0" shows the success badge and "1" the failure badge. Any other value shows the prepare
		// badge.
		if(CommonUtils.getO(mList.get(position), "state").equals("0")){
			holderView.imageView_state.setBackground(mContext.getResources().getDrawable(R.drawable.load_success));
		}else if(CommonUtils.getO(mList.get(position), "state").equals("1")){
			holderView.imageView_state.setBackground(mContext.getResources().getDrawable(R.drawable.load_failure));
		}else{
			holderView.imageView_state.setBackground(mContext.getResources().getDrawable(R.drawable.load_prepare));
		}
		
		// "url_path" must be present: Map.get returns null for a missing key, and toString on it
		// throws.
		Picasso.with(mContext)
	    .load(new File(mList.get(position).get("url_path").toString()))
	    .resize(width, width)
	    .centerCrop()  
	    .into(holderView.imageView);
		
		return view;
	}

	/**
	 * Caches the four views looked up on inflate.
	 */
	class HolderView {
		ImageView imageView;
		TextView item_image_delete;
		ImageView imageView_state;
		LinearLayout ll_item;
	}

}
