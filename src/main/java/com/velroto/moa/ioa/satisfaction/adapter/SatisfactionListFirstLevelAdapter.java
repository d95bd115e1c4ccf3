/*
 * Binds survey records to rows of item_satisfaction_list with customer name, phone, account
 * manager, score and time. It has no setData, so the list object passed to the constructor is the
 * one it always reads, and a null list yields zero rows. Each row's views are found once and kept
 * in a ViewHolder stored as the tag.
 */
package com.velroto.moa.ioa.satisfaction.adapter;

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
 * 客户满意度问卷列表（当前、历史、搜索结果共用）。
 */
public class SatisfactionListFirstLevelAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public SatisfactionListFirstLevelAdapter(Context context, List<Map<String, Object>> list) {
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
		ViewHolder holder = null;
		// Inflation and view lookups happen only when the list view has no row to recycle.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_satisfaction_list, null);
			holder.isl_cus_name = (TextView) convertView.findViewById(R.id.isl_cus_name);
			holder.isl_mobile_phone = (TextView) convertView.findViewById(R.id.isl_mobile_phone);
			holder.isl_salesman_name = (TextView) convertView.findViewById(R.id.isl_salesman_name);
			holder.isl_score = (TextView) convertView.findViewById(R.id.isl_score);
			holder.isl_time = (TextView) convertView.findViewById(R.id.isl_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.isl_cus_name.setText(CommonUtils.getO(map, "cus_name"));
		holder.isl_mobile_phone.setText(CommonUtils.getO(map, "mobile_phone"));
		// The manager and score fields carry a fixed label in front of the value, while name,
		// phone and time are shown bare; for example a score of 95 appears as 得分：95.
		holder.isl_salesman_name.setText("客户经理：" + CommonUtils.getO(map, "salesman_name"));
		holder.isl_score.setText("得分：" + CommonUtils.getO(map, "score"));
		holder.isl_time.setText(CommonUtils.getO(map, "create_datetime"));
		return convertView;
	}

	public static class ViewHolder {
		/** 客户姓名 */
		private TextView isl_cus_name;
		/** 客户电话 */
		private TextView isl_mobile_phone;
		/** 客户经理 */
		private TextView isl_salesman_name;
		/** 得分 */
		private TextView isl_score;
		/** 问卷时间 */
		private TextView isl_time;
	}
}
