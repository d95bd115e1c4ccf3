/*
 * Drives the department breadcrumb. The caller replaces the whole path with setData, which
 * triggers a redraw. getView then renders each entry as a name plus a separator arrow that only
 * position 0 hides.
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
 * 通讯录部门页顶部的部门路径（面包屑）。第 0 项是根部门，之后每项前面加 " > "。
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list = null;

	public HorizontalListViewAdapter(Context mContext, List<Map<String, Object>> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 路径变化时使用
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null path shows no crumbs rather than failing.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dept_crumb, null);
			holder.idc_arrow = (TextView) convertView.findViewById(R.id.idc_arrow);
			holder.idc_dept_name = (TextView) convertView.findViewById(R.id.idc_dept_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind, not only on inflate, because views are recycled.
		// Without it, a view first used for position 0 and later reused for position 2 would keep
		// its arrow hidden.
		holder.idc_arrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.idc_dept_name.setText(CommonUtils.getO(list.get(position), "dept_child_name"));
		return convertView;
	}

	final static class ViewHolder {
		TextView idc_arrow;
		TextView idc_dept_name;
	}
}
