/*
 * Shows the task logs of one day as rows of item_completed_info, each map supplying project_name,
 * task_module, daily_execution, daily_hour and daily_remarks. The list is given once in the
 * constructor and no method replaces it. getCount returns zero for a null list, and each item id
 * is simply its position.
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

/**
 * 日志填写统计：某一天下的任务日志（CompeletedAdapter 中每组的 res_02）
 */
public class CompeletedInfoAdapter extends BaseAdapter {
	List<Map<String, Object>> list = null;
	Context context;

	public CompeletedInfoAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A row's first use inflates the layout and looks up the five text views into a holder
		// kept as the view's tag; later reuse skips those lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_completed_info, null);
			holder.tv_project = (TextView) convertView.findViewById(R.id.tv_completed_project);
			holder.tv_module = (TextView) convertView.findViewById(R.id.tv_completed_module);
			holder.tv_execution = (TextView) convertView.findViewById(R.id.tv_completed_execution);
			holder.tv_hour = (TextView) convertView.findViewById(R.id.tv_completed_hour);
			holder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_completed_remarks);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All five fields are set on every call because a recycled row still shows the text of the
		// position it last displayed.
		Map<String, Object> map = list.get(position);
		holder.tv_project.setText(CommonUtils.getO(map, "project_name"));// 项目名称
		holder.tv_module.setText(CommonUtils.getO(map, "task_module"));// 任务模块
		holder.tv_execution.setText(CommonUtils.getO(map, "daily_execution"));// 完成情况
		holder.tv_hour.setText(CommonUtils.getO(map, "daily_hour"));// 工时
		holder.tv_remarks.setText(CommonUtils.getO(map, "daily_remarks"));// 说明
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_project;
		private TextView tv_module;
		private TextView tv_execution;
		private TextView tv_hour;
		private TextView tv_remarks;
	}
}
