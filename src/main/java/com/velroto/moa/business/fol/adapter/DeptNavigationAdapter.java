/*
 * Renders each department map as a rounded label showing "dept_name", with blue text and outline
 * when its "choice" value reads as true and black otherwise. It has no click handling; a different
 * highlight appears only after the caller updates the maps and calls setData.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class DeptNavigationAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;

	public DeptNavigationAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Swaps the list and redraws; null makes getCount return 0.
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHolder viewHolder = new ViewHolder();
		// A fresh row is inflated on every call, and both color branches set text color and
		// background, so each row's look depends only on its own map.
		View view = LayoutInflater.from(context).inflate(R.layout.fol_item_dept_navigation, null);
		viewHolder.fidn_tv = (TextView) view.findViewById(R.id.fidn_tv);
		viewHolder.fidn_tv.setText(CommonUtils.getO(list.get(position), "dept_name"));
		// Boolean.valueOf is true only for the text "true" in any letter case, so values such as
		// "1" or "yes" render as unselected.
		if(Boolean.valueOf(CommonUtils.getO(list.get(position), "choice")))
		{
			viewHolder.fidn_tv.setTextColor(context.getResources().getColor(R.color.font_blue));
			viewHolder.fidn_tv.setBackgroundResource(R.drawable.bg_white_blueside15);
		}else{
			viewHolder.fidn_tv.setTextColor(context.getResources().getColor(R.color.font_black));
			viewHolder.fidn_tv.setBackgroundResource(R.drawable.bg_white_blackside15);
		}
		return view;
	}
	public class ViewHolder {
		private TextView fidn_tv;
	}
}
