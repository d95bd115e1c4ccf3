/*
 * Shows staff search results as rows of name, state and department, reusing recycled rows through
 * the ViewHolder kept in each view's tag. Tapping a row starts StaffInfoActivity with that row's
 * personnel_id as an extra. StaffManagementSearchActivity passes its accumulated Data list here
 * and calls setData after each page.
 */
package com.velroto.moa.ioa.mwf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mwf.activity.StaffInfoActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

//人资-人员管理-筛选结果
public class StaffManagementAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;

	public StaffManagementAdapter(Context context, List<Map<String, Object>> list) {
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

	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		// A new row is inflated only when none is recycled; otherwise the holder comes back from
		// the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ioa_item_staffmanagement, null);
			holder.iis_staff_name = (TextView) convertView.findViewById(R.id.iis_staff_name);
			holder.iis_status  = (TextView) convertView.findViewById(R.id.iis_status);
			holder.iis_dept = (TextView) convertView.findViewById(R.id.iis_dept);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are rewritten on every bind, so a recycled row never keeps the text of
		// the item it showed before.
		holder.iis_staff_name.setText(CommonUtils.getO(list.get(position), "personnel_name"));
		holder.iis_status.setText(CommonUtils.getO(list.get(position), "personnel_state"));
		holder.iis_dept.setText(CommonUtils.getO(list.get(position), "personnel_deptName"));
		
		// The listener is reattached on each bind, so a recycled row opens the person now at this
		// position and not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, StaffInfoActivity.class);
				// The extra is whatever getO returns for personnel_id, the same way the row's
				// texts are read.
				intent.putExtra("personnel_id", CommonUtils.getO(list.get(position), "personnel_id"));
				context.startActivity(intent);
			}
		});
		return convertView;

	}

	public class ViewHolder {
		private TextView iis_staff_name;
		private TextView iis_status;
		private TextView iis_dept;
	}
}
