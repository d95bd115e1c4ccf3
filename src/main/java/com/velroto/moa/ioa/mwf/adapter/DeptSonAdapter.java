/*
 * Lists sub-departments as single-line rows of item_dept_son, showing each map's dept_name.
 * setData swaps in a new list and calls notifyDataSetChanged, so the attached list view asks again
 * for count and rows. getCount reports zero for a null list.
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

//部门选择筛选栏：当前部门的下级部门
public class DeptSonAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;

	public DeptSonAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**刷新list内容*/
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the single lookup happen only for a new row; recycled rows reuse the
		// holder from their tag, and the name is rewritten for the current position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dept_son, null);
			holder.ids_son_dept_name = (TextView) convertView.findViewById(R.id.ids_son_dept_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ids_son_dept_name.setText(CommonUtils.getO(list.get(position), "dept_name"));
		return convertView;
	}

	public class ViewHolder {
		private TextView ids_son_dept_name;
	}
}
