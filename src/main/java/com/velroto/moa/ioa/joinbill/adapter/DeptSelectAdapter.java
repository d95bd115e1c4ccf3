/*
 * Shows departments with check boxes whose state lives in each row map's is_selected value, not in
 * the views. getView copies that value into the CheckBox, and a row tap flips it in the map and
 * redraws. The caller reads the selection back from the same list it passed in.
 */
package com.velroto.moa.ioa.joinbill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 接收部门多选。点击一行把该行的 is_selected 在 "0"/"1" 之间切换，结果直接写在传入的列表里。
 */
public class DeptSelectAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public DeptSelectAdapter(Context context, List<Map<String, Object>> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dept_select, null);
			holder.ids_dept_name = (TextView) convertView.findViewById(R.id.ids_dept_name);
			holder.ids_cb = (CheckBox) convertView.findViewById(R.id.ids_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ids_dept_name.setText(CommonUtils.getO(list.get(position), "dept_name"));
		// The checked state is set from the map on every bind, so a recycled row never keeps the
		// previous item's tick; any value other than "1" shows as unchecked.
		holder.ids_cb.setChecked("1".equals(CommonUtils.getO(list.get(position), "is_selected")));
		// A new listener on the whole row is made on each bind, so it captures the position
		// currently shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = list.get(position);
				// For example, "1" becomes "0", and "0" or any other value becomes "1".
				if ("1".equals(CommonUtils.getO(map, "is_selected"))) {
					map.put("is_selected", "0");
				} else {
					map.put("is_selected", "1");
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView ids_dept_name;
		public CheckBox ids_cb;
	}
}
