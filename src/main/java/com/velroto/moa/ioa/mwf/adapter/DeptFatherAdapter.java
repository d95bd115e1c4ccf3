/*
 * Shows department rows for a filter panel, reusing recycled rows through the ViewHolder stored in
 * each view's tag. The first row puts its dept_name into iisf_zxjk and blanks iisf_dept_name;
 * every later row hides iisf_zxjk and shows its name in iisf_dept_name instead. Every row shows
 * its dept_level.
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

//部门选择筛选栏
public class DeptFatherAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;

	public DeptFatherAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.ioa_item_screen_father, null);
			holder.iisf_zxjk = (TextView) convertView.findViewById(R.id.iisf_zxjk);
			holder.iisf_dept_name  = (TextView) convertView.findViewById(R.id.iisf_dept_name);
			holder.iisf_level = (TextView) convertView.findViewById(R.id.iisf_level);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//加载部门level
		if (position == 0) {
			holder.iisf_zxjk.setText(CommonUtils.getO(list.get(position), "dept_name"));
			holder.iisf_zxjk.setVisibility(View.VISIBLE);
			holder.iisf_dept_name.setText("");
		} else {
			// INVISIBLE rather than GONE keeps the view's space in the row's layout.
			holder.iisf_zxjk.setVisibility(View.INVISIBLE);
			holder.iisf_dept_name.setText(CommonUtils.getO(list.get(position), "dept_name"));
		}
		
		holder.iisf_level.setText(CommonUtils.getO(list.get(position), "dept_level"));
		return convertView;

	}

	public class ViewHolder {
		private TextView iisf_zxjk;
		private TextView iisf_dept_name;
		private TextView iisf_level;
	}
}
