/*
 * Lists attendance application types and turns a tap into navigation. getView binds each type's
 * name and a click listener. The listener asks getApplyActivity to map the row's type id to a
 * screen class, then starts that screen with the adapter's context. The mapping is a fixed table
 * of string ids, so a new type id from the data only navigates once it is added to that table.
 */
package com.velroto.moa.ioa.document.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.apply.activity.LeaveApplyActivity;
import com.velroto.moa.ioa.apply.activity.OffApplyActivity;
import com.velroto.moa.ioa.apply.activity.OvertimeApplyActivity;
import com.velroto.moa.ioa.apply.activity.ProjectOvertimeApplyActivity;
import com.velroto.moa.ioa.apply.activity.RepairSignApplyActivity;
import com.velroto.moa.ioa.apply.activity.TravelApplyActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 考勤申请菜单：每行一种申请类型（apply_type_id、apply_type_name），点击打开对应的申请页面
 */
public class AttendanceManagementAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;

	public AttendanceManagementAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance_management, null);
			holder.ll_attendance_item = (LinearLayout) convertView.findViewById(R.id.ll_attendance_item);
			holder.tv_attendance_name = (TextView) convertView.findViewById(R.id.tv_attendance_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the anonymous listener can read it. A fresh listener is installed on
		// every bind, so a recycled row always opens the screen for its current item, not the one
		// it first showed.
		final Map<String, Object> map = list.get(position);
		holder.tv_attendance_name.setText(CommonUtils.getO(map, "apply_type_name"));// 申请类型名称
		holder.ll_attendance_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> cls = getApplyActivity(CommonUtils.getO(map, "apply_type_id"));
				// 不认识的申请类型不跳转
				if (cls != null) {
					Intent intent = new Intent(context, cls);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * 申请类型 → 申请页面：27 补签、28 酬勤、29 调休、30 请假、52 出差、64 项目酬勤
	 */
	private Class<?> getApplyActivity(String apply_type_id) {
		// The constant is compared first, so a null id falls through to null without an exception.
		// For example, id "30" yields LeaveApplyActivity, and an unlisted id such as "31" yields
		// null.
		if ("27".equals(apply_type_id)) {
			return RepairSignApplyActivity.class;
		} else if ("28".equals(apply_type_id)) {
			return OvertimeApplyActivity.class;
		} else if ("29".equals(apply_type_id)) {
			return OffApplyActivity.class;
		} else if ("30".equals(apply_type_id)) {
			return LeaveApplyActivity.class;
		} else if ("52".equals(apply_type_id)) {
			return TravelApplyActivity.class;
		} else if ("64".equals(apply_type_id)) {
			return ProjectOvertimeApplyActivity.class;
		}
		return null;
	}

	private static class ViewHolder {
		private LinearLayout ll_attendance_item;
		private TextView tv_attendance_name;
	}
}
