/*
 * Lists the tasks of one department project, one row per map, and opens DeptDaliyManagerActivity
 * for the tapped task. Rows are recycled through the ViewHolder kept in each row's tag. Every bind
 * rewrites all five text fields and the click listener, so a reused row shows only its current
 * task.
 */
package com.velroto.moa.ioa.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.activity.DeptDaliyManagerActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class DeptProgressDetailsAdapter extends BaseAdapter{
	List<Map<String, Object>> list = null;

	Context context;

	public DeptProgressDetailsAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view;
		ViewHolder holder;
		// A new row is inflated and tagged with its holder only when the list view has none to
		// recycle; otherwise the holder is read back from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.ioa_item_dept_progress_details, null);
			holder.iidpd_tv_title = (TextView) view.findViewById(R.id.iidpd_tv_title);
			holder.iidpd_progress = (TextView) view.findViewById(R.id.iidpd_progress);
			holder.iidpd_amount_hours = (TextView) view.findViewById(R.id.iidpd_amount_hours);
			holder.iidpd_start_date = (TextView) view.findViewById(R.id.iidpd_start_date);
			holder.iidpd_status = (TextView) view.findViewById(R.id.iidpd_status);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// The title field shows the feedback person's name, not a task name.
		holder.iidpd_tv_title.setText(CommonUtils.getO(list.get(position), "task_feedbackPersonnelName"));
		holder.iidpd_progress.setText(CommonUtils.getO(list.get(position), "task_execution"));
		holder.iidpd_amount_hours.setText(CommonUtils.getO(list.get(position), "hour"));
		// The actual start and end dates are joined with "至" into one range string.
		holder.iidpd_start_date.setText(CommonUtils.getO(list.get(position), "task_realityStartDate")+"至"+CommonUtils.getO(list.get(position), "task_realityEndDate"));
		holder.iidpd_status.setText(CommonUtils.getO(list.get(position), "project_state"));
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, DeptDaliyManagerActivity.class);
				// The id is read from the "deptTask_id" key but sent as the "task_id" extra,
				// alongside the project name and remarks taken from the same row.
				intent.putExtra("task_id", CommonUtils.getO(list.get(position), "deptTask_id"));
				intent.putExtra("project_name", CommonUtils.getO(list.get(position), "project_name"));
				intent.putExtra("project_remarks", CommonUtils.getO(list.get(position), "project_remarks"));
				context.startActivity(intent);
			}
		});
		return view;
	}

	public class ViewHolder {
		private TextView iidpd_tv_title;
		private TextView iidpd_progress;
		private TextView iidpd_amount_hours;
		private TextView iidpd_start_date;
		private TextView iidpd_status;
	}
}
