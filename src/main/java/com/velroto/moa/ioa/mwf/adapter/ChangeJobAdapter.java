/*
 * Binds a list of string-keyed maps to rows of the item_change_job layout, one row per map,
 * filling five text views from the keys change_time, change_type, change_deptName, change_postName
 * and change_reason. The list reference is set only in the constructor, so changes must be made to
 * that same list object and followed by notifyDataSetChanged. Rows are recycled through a
 * ViewHolder kept as each row's tag.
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

//人员调岗信息适配器
public class ChangeJobAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list = null;

	public ChangeJobAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of calling size() on
		// null.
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
		// Only a new row is inflated and has its five views looked up; a recycled row brings its
		// holder in the tag. All five fields are then rewritten for every position, so no text
		// from a row's earlier position remains.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_change_job, null);
			holder.icj_change_time = (TextView) convertView.findViewById(R.id.icj_change_time);
			holder.icj_change_type = (TextView) convertView.findViewById(R.id.icj_change_type);
			holder.icj_change_deptName = (TextView) convertView.findViewById(R.id.icj_change_deptName);
			holder.icj_change_postName = (TextView) convertView.findViewById(R.id.icj_change_postName);
			holder.icj_change_reason = (TextView) convertView.findViewById(R.id.icj_change_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.icj_change_time.setText(CommonUtils.getO(map, "change_time"));
		holder.icj_change_type.setText(CommonUtils.getO(map, "change_type"));
		holder.icj_change_deptName.setText(CommonUtils.getO(map, "change_deptName"));
		holder.icj_change_postName.setText(CommonUtils.getO(map, "change_postName"));
		holder.icj_change_reason.setText(CommonUtils.getO(map, "change_reason"));
		return convertView;
	}

	public static class ViewHolder {
		/** 调岗时间 */
		private TextView icj_change_time;
		/** 调岗类型 */
		private TextView icj_change_type;
		/** 调入部门 */
		private TextView icj_change_deptName;
		/** 调入岗位 */
		private TextView icj_change_postName;
		/** 调岗原因 */
		private TextView icj_change_reason;
	}
}
