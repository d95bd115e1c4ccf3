/*
 * Lists transfer packages, one map per row, with rows from item_transfer_apply_info. Child views
 * are cached in a ViewHolder kept as the row's tag. getView copies four map values into the text
 * views and shows a suspended marker when is_suspend is "1".
 */
package com.velroto.moa.ioa.mortgagePackSearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class TransferInfoAdapter extends BaseAdapter {
	// Kept by reference from the caller. A null list makes getCount return 0, but getItem would
	// fail on it.
	private List<Map<String, Object>> list;// 适配器数据
	private Context context;


	public TransferInfoAdapter(Context context,
                               List<Map<String, Object>> list) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout's root layout parameters are not applied
			// against the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transfer_apply_info,
					null);
			holder.rl_is_suspend = (RelativeLayout) convertView
					.findViewById(R.id.rl_is_suspend);
			holder.tv_cre_pkg_code = (TextView) convertView
					.findViewById(R.id.tv_cre_pkg_code);
			holder.tv_cre_per_name = (TextView) convertView.findViewById(R.id.tv_cre_per_name);
			holder.tv_loca_num = (TextView) convertView.findViewById(R.id.tv_loca_num);
			holder.tv_crepg_end_date = (TextView) convertView.findViewById(R.id.tv_crepg_end_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the exact string "1" shows the marker. Unlike the status check in the step adapter,
		// ".0" is not stripped, so "1.0" hides it. Both branches set visibility so that recycled
		// rows are reset.
		if(!"1".equals(CommonUtils.getO(list.get(position), "is_suspend"))){
			holder.rl_is_suspend.setVisibility(View.GONE);
		}else{
			holder.rl_is_suspend.setVisibility(View.VISIBLE);
		}
		holder.tv_cre_pkg_code.setText(CommonUtils.getO(list.get(position), "cre_pkg_code"));
		holder.tv_cre_per_name.setText(CommonUtils.getO(list.get(position), "cre_per_name"));
		holder.tv_loca_num.setText(CommonUtils.getO(list.get(position), "loca_num"));
		holder.tv_crepg_end_date.setText(CommonUtils.getO(list.get(position), "crepg_end_date"));
		
		return convertView;
	}

	public static class ViewHolder {
		public RelativeLayout rl_is_suspend;
		public TextView tv_cre_pkg_code;
		public TextView tv_cre_per_name;
		public TextView tv_loca_num;
		public TextView tv_crepg_end_date;
	}
}
