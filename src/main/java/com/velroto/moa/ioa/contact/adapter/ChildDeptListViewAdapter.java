/*
 * Adapts a list of department maps to rows of R.layout.item_child_dept, each showing one name
 * field. The list reference is kept as given, so the caller's later edits to that list appear once
 * the list view redraws.
 */
package com.velroto.moa.ioa.contact.adapter;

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
 * 通讯录部门页的下级部门列表，显示 dept_child_name。
 */
public class ChildDeptListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list = null;

	public ChildDeptListViewAdapter(Context mContext, List<Map<String, Object>> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before data arrives; getItem
		// and getView are only asked for positions below this count.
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
		// Only a new row is inflated and has its TextView looked up and cached in the tag; a
		// recycled row reuses the cached holder and skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_dept, null);
			holder.icd_dept_name = (TextView) convertView.findViewById(R.id.icd_dept_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icd_dept_name.setText(CommonUtils.getO(list.get(position), "dept_child_name"));
		return convertView;
	}

	final static class ViewHolder {
		TextView icd_dept_name;
	}
}
