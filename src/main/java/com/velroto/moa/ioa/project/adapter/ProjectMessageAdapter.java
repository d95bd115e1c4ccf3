/*
 * Draws a vertical timeline of project stages, one row per map. Each row has a dot colored by the
 * stage's state, connector lines above and below the dot, and text for deviation, investment,
 * execution, planned and actual dates, plus an overdue marker. Each getView call inflates a fresh
 * row, so every setting made here starts from the layout's defaults rather than from a previous
 * row. setData swaps in a new stage list and requests a redraw.
 */
package com.velroto.moa.ioa.project.adapter;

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

public class ProjectMessageAdapter extends BaseAdapter {

	private List<Map<String, Object>> list = null;
	private int flag = 0;
	private Context context;

	public ProjectMessageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		View  view = LayoutInflater.from(context).inflate(R.layout.item_project_message, null);
		holder.tv_procedure = (TextView) view.findViewById(R.id.tv_procedure);
		holder.view_up = view.findViewById(R.id.view_up);
		holder.tv_point = (TextView) view.findViewById(R.id.tv_point);
		holder.view_down = view.findViewById(R.id.view_down);
		holder.tv_deviation = (TextView) view.findViewById(R.id.tv_deviation);
		holder.tv_investment = (TextView) view.findViewById(R.id.tv_investment);
		holder.tv_complete_info = (TextView) view.findViewById(R.id.tv_complete_info);
		holder.tv_plan_date = (TextView) view.findViewById(R.id.tv_plan_date);
		holder.tv_complete_date = (TextView) view.findViewById(R.id.tv_complete_date);
		holder.tv_overdue = (TextView) view.findViewById(R.id.tv_overdue);
		view.setTag(holder);

		holder.tv_procedure.setText(CommonUtils.getO(list.get(position), "stage_name"));
		// The upper connector is hidden on the first stage and the lower one on the last, so a
		// single-stage list hides both. INVISIBLE, rather than GONE, keeps the space the lines
		// occupy.
		if (position == 0) {
			holder.view_up.setVisibility(View.INVISIBLE);
		} else {
			holder.view_up.setVisibility(View.VISIBLE);
		}

		if (position == list.size() - 1) {
			holder.view_down.setVisibility(View.INVISIBLE);
		} else {
			holder.view_down.setVisibility(View.VISIBLE);
		}

		// State "1" gives a gray dot and "2" a blue dot, both with red overdue text. State "3"
		// gives a green dot with gray text, and any other value falls back to a gray dot with gray
		// text.
		if ("1".equals(CommonUtils.getO(list.get(position), "state"))) {
			holder.tv_point.setBackgroundResource(R.drawable.bg_gray_circle);
			holder.tv_overdue.setTextColor(context.getResources().getColor(R.color.font_red));
		} else if ("2".equals(CommonUtils.getO(list.get(position), "state"))) {
			holder.tv_point.setBackgroundResource(R.drawable.bg_blue_circle);
			holder.tv_overdue.setTextColor(context.getResources().getColor(R.color.font_red));
		} else if ("3".equals(CommonUtils.getO(list.get(position), "state"))) {
			holder.tv_point.setBackgroundResource(R.drawable.bg_green_circle);
			holder.tv_overdue.setTextColor(context.getResources().getColor(R.color.font_gray));
		} else {
			holder.tv_point.setBackgroundResource(R.drawable.bg_gray_circle);
			holder.tv_overdue.setTextColor(context.getResources().getColor(R.color.font_gray));
		}
		holder.tv_deviation.setText(CommonUtils.getO(list.get(position), "offset"));
		// an empty offset keeps the default text color
		if ("".equals(CommonUtils.getO(list.get(position), "offset"))) {
		} else {
			// A non-empty offset starting with "-" is shown in red, except the exact value "--";
			// for example "-3" is red, while "--" and "5" are black. The empty check above keeps
			// substring(0, 1) from failing on an empty string.
			if ("-".equals(CommonUtils.getO(list.get(position), "offset").substring(0, 1))
					&& !"--".equals(CommonUtils.getO(list.get(position), "offset"))) {
				holder.tv_deviation.setTextColor(context.getResources().getColor(R.color.font_red));
			} else {
				holder.tv_deviation.setTextColor(context.getResources().getColor(R.color.font_black));
			}
		}
		holder.tv_investment.setText(CommonUtils.getO(list.get(position), "putinto"));
		holder.tv_complete_info.setText(CommonUtils.getO(list.get(position), "execution"));
		holder.tv_plan_date
				.setText(CommonUtils.getO(list.get(position), "planStartDate") + "至" + CommonUtils.getO(list.get(position), "planEndDate"));
		holder.tv_complete_date.setText(CommonUtils.getO(list.get(position), "realityStartDate") + "至"
				+ CommonUtils.getO(list.get(position), "realityEndDate"));
		// Only "0" and "1" change the overdue marker's visibility; any other value leaves it as
		// the layout inflates it.
		if ("0".equals(CommonUtils.getO(list.get(position), "is_out"))) {
			holder.tv_overdue.setVisibility(View.GONE);
		} else if ("1".equals(CommonUtils.getO(list.get(position), "is_out"))) {
			holder.tv_overdue.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Static holder for the row's views. It is tagged on each row but never read back, since rows
	 * are always inflated new.
	 */
	public static class ViewHolder {
		private TextView tv_procedure;
		private View view_up;
		private TextView tv_point;
		private View view_down;
		private TextView tv_deviation;
		private TextView tv_investment;
		private TextView tv_complete_info;
		private TextView tv_plan_date;
		private TextView tv_complete_date;
		private TextView tv_overdue;
	}
}
