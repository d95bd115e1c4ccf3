/*
 * Shows attendance records, one map per row, using work_attendance_item_layout. getView reuses
 * rows through a ViewHolder kept in the view's tag. It copies the date, weekday, status name and
 * start and end times into the row, then styles it by attentdance_type. Type "1" gets a visible
 * red dot and red date, weekday and status; every other value gets grey and black with the dot
 * hidden. The footer text appears only on the last row. setDataList swaps the list and refreshes
 * the view, and a null list counts as empty.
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

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class WorkAttendanceListAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0, so getView and getItem are not called.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public WorkAttendanceListAdapter(Context context,
			List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Stores the reference, which may be null, and notifies the ListView so it queries the count
	 * and rows again.
	 */
	public void setDataList(List<Map<String, Object>> list1) {
		this.list = list1;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list is replaced.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Without a recycled view, a row is inflated and its views cached. Otherwise the cached
		// holder is reused, and every property below is set again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.work_attendance_item_layout, null);
			viewHolder.red_dot = (ImageView) convertView
					.findViewById(R.id.red_dot);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_week = (TextView) convertView
					.findViewById(R.id.tv_week);
			viewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			viewHolder.tv_morning_time = (TextView) convertView
					.findViewById(R.id.tv_morning_time);
			viewHolder.tv_night_time = (TextView) convertView
					.findViewById(R.id.tv_night_time);
			viewHolder.tv_list_zanwu = (TextView) convertView
					.findViewById(R.id.tv_list_zanwu);
			viewHolder.ll_morning_time = (LinearLayout) convertView
					.findViewById(R.id.ll_morning_time);

			viewHolder.ll_night_time = (LinearLayout) convertView
					.findViewById(R.id.ll_night_time);

			// Keeping the holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 考勤日期
		String attendance_date = CommonUtils.getO(list.get(position),
				"attendance_date");
		// 星期
		String attendance_week = CommonUtils.getO(list.get(position),
				"attendance_week");
		// 考勤状态
		String attentdance_status_name = CommonUtils.getO(list.get(position),
				"attentdance_status_name");
		// 上午上班时间
		String attendance_workStart = CommonUtils.getO(list.get(position),
				"attendance_workStart");
		// 下午下班时间
		String attendance_workEnd = CommonUtils.getO(list.get(position),
				"attendance_workEnd");
		// 考勤状态0为正常打卡，1为有异常情况
		String attentdance_type = CommonUtils.getO(list.get(position),
				"attentdance_type");
		// Every branch sets the same set of properties, so a recycled row never keeps the previous
		// record's dot or colours. Type "0" and unknown types end up looking the same.
		if ("0".equals(attentdance_type)) {
			// 显示上班或者下班的时间
			viewHolder.ll_morning_time.setVisibility(View.VISIBLE);
			viewHolder.ll_night_time.setVisibility(View.VISIBLE);
			// 隐藏红点
			viewHolder.red_dot.setVisibility(View.INVISIBLE);
			// 将日期和星期颜色设置为灰色
			viewHolder.tv_date.setTextColor(context.getResources().getColor(
					R.color.font_gray));
			viewHolder.tv_week.setTextColor(context.getResources().getColor(
					R.color.font_gray));
			viewHolder.tv_state.setTextColor(context.getResources().getColor(
					R.color.font_black));
			// 上午下午字体颜色为黑
			viewHolder.tv_morning_time.setTextColor(context.getResources()
					.getColor(R.color.font_black));
			viewHolder.tv_night_time.setTextColor(context.getResources()
					.getColor(R.color.font_black));
		} else if ("1".equals(attentdance_type)) {
			// 显示上班或者下班的时间
			viewHolder.ll_morning_time.setVisibility(View.VISIBLE);
			viewHolder.ll_night_time.setVisibility(View.VISIBLE);
			// 显示红点
			viewHolder.red_dot.setVisibility(View.VISIBLE);
			// 将颜色设置为红色
			viewHolder.tv_date.setTextColor(context.getResources().getColor(
					R.color.font_red));
			viewHolder.tv_week.setTextColor(context.getResources().getColor(
					R.color.font_red));
			viewHolder.tv_state.setTextColor(context.getResources().getColor(
					R.color.font_red));
			// 上午下午字体颜色为黑
			viewHolder.tv_morning_time.setTextColor(context.getResources()
					.getColor(R.color.font_black));
			viewHolder.tv_night_time.setTextColor(context.getResources()
					.getColor(R.color.font_black));
		} else {
			// 显示上班或者下班的时间
			viewHolder.ll_morning_time.setVisibility(View.VISIBLE);
			viewHolder.ll_night_time.setVisibility(View.VISIBLE);
			// Any type other than "0" or "1", including empty, falls back to the normal grey style
			// with the dot hidden.
			viewHolder.red_dot.setVisibility(View.INVISIBLE);
			viewHolder.tv_date.setTextColor(context.getResources().getColor(
					R.color.font_gray));
			viewHolder.tv_week.setTextColor(context.getResources().getColor(
					R.color.font_gray));
			viewHolder.tv_state.setTextColor(context.getResources().getColor(
					R.color.font_black));
			// 上午下午字体颜色为黑
			viewHolder.tv_morning_time.setTextColor(context.getResources()
					.getColor(R.color.font_black));
			viewHolder.tv_night_time.setTextColor(context.getResources()
					.getColor(R.color.font_black));
		}
		// 显示参数
		viewHolder.tv_date.setText(attendance_date);
		viewHolder.tv_week.setText(attendance_week);
		viewHolder.tv_state.setText(attentdance_status_name);
		viewHolder.tv_morning_time.setText(attendance_workStart);
		viewHolder.tv_night_time.setText(attendance_workEnd);
		// Only the last position shows the footer, e.g. with 3 records only position 2. The
		// explicit GONE resets recycled rows.
		if (position == list.size() - 1) {
			viewHolder.tv_list_zanwu.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_list_zanwu.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches one row's views so getView can restyle them without new lookups.
	 */
	static class ViewHolder {
		public ImageView red_dot;
		public TextView tv_date;
		public TextView tv_week;
		public TextView tv_state;
		public TextView tv_morning_time;
		public TextView tv_night_time;
		public TextView tv_list_zanwu;
		public LinearLayout ll_morning_time;
		public LinearLayout ll_night_time;
	}
}
