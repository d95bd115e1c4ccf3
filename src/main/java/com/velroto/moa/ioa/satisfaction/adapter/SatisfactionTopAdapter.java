/*
 * Shows the top entries of a satisfaction ranking in item_satisfaction_top: a rank taken from the
 * position, a department or team name, and one value column. Two string codes choose what is read:
 * type picks the name key and orderByNum picks between score and survey rate. setData replaces the
 * list and both codes together before notifying, so every row is drawn in the current mode.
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
 * 满意度 TOP3。type "0" 为部门（dept_name），"1" 为团队（team_name）；
 * orderByNum "1"/"2" 按平均分排序时显示得分，"3"/"4" 显示调查率。
 */
public class SatisfactionTopAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private String type;
	private String orderByNum;

	public SatisfactionTopAdapter(Context context, List<Map<String, Object>> list, String type, String orderByNum) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.orderByNum = orderByNum;
	}

	/** 刷新list内容 */
	public void setData(List<Map<String, Object>> list, String type, String orderByNum) {
		this.list = list;
		this.type = type;
		this.orderByNum = orderByNum;
		notifyDataSetChanged();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_satisfaction_top, null);
			holder.ist_rank = (TextView) convertView.findViewById(R.id.ist_rank);
			holder.ist_name = (TextView) convertView.findViewById(R.id.ist_name);
			holder.ist_value = (TextView) convertView.findViewById(R.id.ist_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Rank is position plus one, so the list must already be ordered.
		holder.ist_rank.setText((position + 1) + "");
		// Exactly "0" reads dept_name; anything else, including null, reads team_name.
		if ("0".equals(type)) {
			holder.ist_name.setText(CommonUtils.getO(map, "dept_name"));
		} else {
			holder.ist_name.setText(CommonUtils.getO(map, "team_name"));
		}
		// Only "1" and "2" show the score with the 分 suffix; every other value, including null,
		// shows survey_rate with a percent sign. For example, a score of 4.8 gives 4.8分 and a rate
		// of 90 gives 90%.
		if ("1".equals(orderByNum) || "2".equals(orderByNum)) {
			holder.ist_value.setText(CommonUtils.getO(map, "score") + "分");
		} else {
			holder.ist_value.setText(CommonUtils.getO(map, "survey_rate") + "%");
		}
		return convertView;
	}

	public static class ViewHolder {
		/** 名次 */
		private TextView ist_rank;
		/** 部门/团队名称 */
		private TextView ist_name;
		/** 得分或调查率 */
		private TextView ist_value;
	}
}
