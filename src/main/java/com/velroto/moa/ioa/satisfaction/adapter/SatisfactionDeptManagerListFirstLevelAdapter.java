/*
 * Shows one row per team member in item_satisfaction_dept_manager with personnel_name, score and
 * survey_rate. setData replaces the whole list and notifies the view so the rows are rebuilt, and
 * a null list gives zero rows. Rows are recycled through a static ViewHolder kept as the row tag.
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
 * 团队满意度：团队内人员的平均分和调查率。
 */
public class SatisfactionDeptManagerListFirstLevelAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public SatisfactionDeptManagerListFirstLevelAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/** 刷新list内容 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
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
		// Only a new row pays for inflation and the three lookups; afterwards the holder comes
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_satisfaction_dept_manager, null);
			holder.isdm_name = (TextView) convertView.findViewById(R.id.isdm_name);
			holder.isdm_score = (TextView) convertView.findViewById(R.id.isdm_score);
			holder.isdm_rate = (TextView) convertView.findViewById(R.id.isdm_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.isdm_name.setText(CommonUtils.getO(map, "personnel_name"));
		holder.isdm_score.setText(CommonUtils.getO(map, "score"));
		// No scaling is done: the survey_rate text is followed by a percent sign, so a value of 85
		// shows as 85% and 0.85 as 0.85%.
		holder.isdm_rate.setText(CommonUtils.getO(map, "survey_rate") + "%");
		return convertView;
	}

	public static class ViewHolder {
		/** 姓名 */
		private TextView isdm_name;
		/** 平均分 */
		private TextView isdm_score;
		/** 调查率 */
		private TextView isdm_rate;
	}
}
