/*
 * Lists people with their task-filling counts (written, not written, wrong) for a date range. The
 * range is kept in fields beside the list and is passed, together with the person's name and code,
 * to TaskCountActivity when a row is tapped. setData replaces the list and the range together and
 * refreshes the views. The divider is hidden on the last row.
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
import com.velroto.moa.ioa.project.activity.TaskCountActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class TaskFillListAdapter extends BaseAdapter{
	//列表数据
	List<Map<String, Object>> list = null;

	Context context;
	/**
	 * The range defaults to empty strings until the constructor or setData supplies one; it is
	 * forwarded unchanged as extras.
	 */
	private String start_date = "";
	private String end_date = "";
	public TaskFillListAdapter(Context context,String start_date,String end_date, List<Map<String, Object>> list) {
		this.context = context;
		this.start_date = start_date;
		this.end_date = end_date;
		this.list = list;
	}

	/**
	 * The list and range are updated in one call so a tapped row always opens with the range that
	 * matches the counts on screen.
	 */
	public void setData(List<Map<String, Object>> list,String start_date,String end_date) {
		this.list = list;
		this.start_date = start_date;
		this.end_date = end_date;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	//创建视图对象
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call; the passed convertView is not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_task_fill_list, null);
		holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);//姓名
		holder.tv_code = (TextView)convertView.findViewById(R.id.tv_code);//工号
		holder.tv_dept = (TextView)convertView.findViewById(R.id.tv_dept);//部门-职位
		holder.tv_project = (TextView)convertView.findViewById(R.id.tv_project);//参与项目
		holder.tv_write = (TextView)convertView.findViewById(R.id.tv_write);//任务填报
		holder.tv_no_write = (TextView)convertView.findViewById(R.id.tv_no_write);//任务填报
		holder.tv_error_write = (TextView)convertView.findViewById(R.id.tv_error_write);//任务填报
		holder.v_line = convertView.findViewById(R.id.v_line);//线
		holder.tv_name.setText(CommonUtils.getO(list.get(position), "personnel_name"));
		holder.tv_code.setText(CommonUtils.getO(list.get(position), "personnel_code"));
		holder.tv_dept.setText(CommonUtils.getO(list.get(position), "deptInfo"));
		holder.tv_project.setText(CommonUtils.getO(list.get(position), "projectInfo"));
		// The counts are shown as getO returns them, with no numeric formatting.
		holder.tv_write.setText(CommonUtils.getO(list.get(position), "write"));
		holder.tv_no_write.setText(CommonUtils.getO(list.get(position), "noWrite"));
		holder.tv_error_write.setText(CommonUtils.getO(list.get(position), "errorWrite"));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// When CommonUtils.filter() returns true the tap is dropped and no screen
					// opens.
					if(CommonUtils.filter()){
						return;
					}
					Intent in = new Intent();
					in.setClass(context, TaskCountActivity.class);
					in.putExtra("name", CommonUtils.getO(list.get(position), "personnel_name"));
					in.putExtra("code", CommonUtils.getO(list.get(position), "personnel_code"));
					// The range is read from the fields at click time, so after setData rows
					// already bound pass the new range.
					in.putExtra("start_date", start_date);
					in.putExtra("end_date", end_date);
					context.startActivity(in);

			}
		});
		//最后一项不显示分隔线
		if (position==list.size()-1) {
			// For example, with 3 rows, positions 0 and 1 show the divider and position 2 hides
			// it; a single row has none. Both branches set visibility explicitly.
			holder.v_line.setVisibility(View.GONE);
		}else{
			holder.v_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable across setData.
		return position;
	}
	public class ViewHolder{
		private TextView tv_name;//姓名
		private TextView tv_code;//工号
		private TextView tv_dept;//部门
		private TextView tv_project;//参与项目
		private TextView tv_write;//任务填报
		private TextView tv_no_write;//任务填报
		private TextView tv_error_write;//任务填报
		private View v_line;//线
	}
}
