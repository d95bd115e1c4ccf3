/*
 * Binds personnel change records, each a map, to rows with seven text fields: change type, time,
 * check, department name, post name, post title and reason, each read by key through
 * CommonUtils.getO. Every getView call inflates a fresh row instead of reusing convertView, and
 * the divider line is hidden on the last row. setData replaces the backing list and triggers a
 * redraw.
 */
package com.velroto.moa.ioa.mwf.adapter;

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

//人员异动信息适配器
public class ReshuffleAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list = null;
	
	public ReshuffleAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**刷新list内容*/
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can exist before any records are set.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder and row on every call; the incoming convertView is overwritten, so its
		// tag is not reused.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_reshuffle_info, null);
		holder.tv_unusual_type = (TextView) convertView.findViewById(R.id.tv_unusual_type);
		holder.tv_unusual_time = (TextView) convertView.findViewById(R.id.tv_unusual_time);
		holder.tv_unusual_check = (TextView) convertView.findViewById(R.id.tv_unusual_check);
		holder.tv_unusual_deptName = (TextView) convertView.findViewById(R.id.tv_unusual_deptName);
		holder.tv_unusual_postName = (TextView) convertView.findViewById(R.id.tv_unusual_postName);
		holder.tv_post_title_name = (TextView) convertView.findViewById(R.id.tv_post_title_name);
		holder.tv_unusual_reason = (TextView) convertView.findViewById(R.id.tv_unusual_reason);
		holder.line_reshuffle = convertView.findViewById(R.id.line_reshuffle);
		convertView.setTag(holder);
		
		// All seven fields are set from the same row map; getO is called with the key for each
		// field.
		holder.tv_unusual_type.setText(CommonUtils.getO(list.get(position), "unusual_type"));
		holder.tv_unusual_time.setText(CommonUtils.getO(list.get(position), "unusual_time"));
		holder.tv_unusual_check.setText(CommonUtils.getO(list.get(position), "unusual_check"));
		holder.tv_unusual_deptName.setText(CommonUtils.getO(list.get(position), "unusual_deptName"));
		holder.tv_unusual_postName.setText(CommonUtils.getO(list.get(position), "unusual_postName"));
		holder.tv_post_title_name.setText(CommonUtils.getO(list.get(position), "post_title_name"));
		holder.tv_unusual_reason.setText(CommonUtils.getO(list.get(position), "unusual_reason"));
		
		// The divider separates records, so the last one has none: with 2 items, position 0 shows
		// it and position 1 hides it.
		if (position == list.size() - 1) {
			holder.line_reshuffle.setVisibility(View.GONE);
		} else {
			holder.line_reshuffle.setVisibility(View.VISIBLE);
		}

		
		return convertView;

	}

	/**
	 * Holds the seven text views and the divider; the outer class reads its private fields
	 * directly, as Java allows for nested classes.
	 */
	public static class ViewHolder {
		private TextView tv_unusual_type;
		private TextView tv_unusual_time;
		private TextView tv_unusual_check;
		private TextView tv_unusual_deptName;
		private TextView tv_unusual_postName;
		private TextView tv_post_title_name;
		private TextView tv_unusual_reason;
		private View line_reshuffle;
	}

}
