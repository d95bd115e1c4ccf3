/*
 * Shows daily work records as rows of four text fields read from each map: the date, execution
 * notes, hours and remarks. Every getView call inflates a new row and fills it without using the
 * recycled view, so setData only has to replace the list and request a redraw.
 */
package com.velroto.moa.ioa.project.adapter;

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

public class DaliyManagerAdapter extends BaseAdapter{

	private List<Map<String, Object>> list = null;

	private Context context;
	
	public DaliyManagerAdapter(Context context,List<Map<String, Object>> list) {
		this.context = context;
		this.list=list;
	}
	
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no rows until setData
		// supplies data.
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are just positions, so they change meaning whenever setData replaces the list.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_daily_manage, null);
		holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
		holder.tv_complete_info = (TextView)view.findViewById(R.id.tv_complete_info);
		holder.tv_work_hours = (TextView)view.findViewById(R.id.tv_work_hours);
		holder.tv_mission_explain = (TextView)view.findViewById(R.id.tv_mission_explain);
		// The holder is tagged onto the row, but getView never reads it back, because it inflates
		// a new row each time.
		view.setTag(holder);
		
		holder.tv_time.setText(CommonUtils.getO(list.get(position), "daily_dailyDate"));
		holder.tv_complete_info.setText(CommonUtils.getO(list.get(position), "daily_execution"));
		holder.tv_work_hours.setText(CommonUtils.getO(list.get(position), "daily_hour"));
		holder.tv_mission_explain.setText(CommonUtils.getO(list.get(position), "daily_remarks"));
		
		return view;
	}

	public static class ViewHolder {
		private TextView tv_time;
		private TextView tv_complete_info;
		private TextView tv_work_hours;
		private TextView tv_mission_explain;
	}

}
