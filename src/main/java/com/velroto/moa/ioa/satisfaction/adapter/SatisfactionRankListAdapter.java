/*
 * Shows a ranking as rows of item_satisfaction_rank_list with rank, name, score and survey rate.
 * The rank is not read from the data but computed from the row position, so the list must arrive
 * already sorted in rank order. fromOriginal is fixed at construction and picks which name key is
 * read; setData replaces only the list, not that mode.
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
 * 满意度排名列表。fromOriginal "0" 为各部门（dept_name），其他为团队（team_name）。
 */
public class SatisfactionRankListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private String fromOriginal;

	public SatisfactionRankListAdapter(Context context, List<Map<String, Object>> list, String fromOriginal) {
		this.context = context;
		this.list = list;
		this.fromOriginal = fromOriginal;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_satisfaction_rank_list, null);
			holder.isrl_rank = (TextView) convertView.findViewById(R.id.isrl_rank);
			holder.isrl_name = (TextView) convertView.findViewById(R.id.isrl_name);
			holder.isrl_score = (TextView) convertView.findViewById(R.id.isrl_score);
			holder.isrl_rate = (TextView) convertView.findViewById(R.id.isrl_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Position is zero-based, so the first map gets rank 1 and the third gets rank 3.
		holder.isrl_rank.setText((position + 1) + "");
		// Only the exact string "0" selects dept_name; null or any other value, such as "1", reads
		// team_name.
		if ("0".equals(fromOriginal)) {
			holder.isrl_name.setText(CommonUtils.getO(map, "dept_name"));
		} else {
			holder.isrl_name.setText(CommonUtils.getO(map, "team_name"));
		}
		holder.isrl_score.setText(CommonUtils.getO(map, "score"));
		// The percent sign is appended without scaling, so a stored 72.5 shows as 72.5%.
		holder.isrl_rate.setText(CommonUtils.getO(map, "survey_rate") + "%");
		return convertView;
	}

	public static class ViewHolder {
		/** 名次 */
		private TextView isrl_rank;
		/** 部门/团队名称 */
		private TextView isrl_name;
		/** 平均分 */
		private TextView isrl_score;
		/** 调查率 */
		private TextView isrl_rate;
	}
}
