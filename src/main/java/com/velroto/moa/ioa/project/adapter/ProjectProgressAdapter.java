/*
 * Lists projects as clickable rows that open ProjectInfoActivity for the tapped project, in one of
 * two layouts chosen by the type given to the constructor. Rows are recycled through the
 * ViewHolder in each row's tag. Every bind resets the title color, the section visibility, the
 * texts the chosen mode shows and the click listener, so a reused row carries nothing over. Type 1
 * hides three extra sections and ends the date lines with workload values. Other types show those
 * sections and end the date lines with hour values. setData replaces only the list; type stays
 * fixed.
 */
package com.velroto.moa.ioa.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.activity.ProjectInfoActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class ProjectProgressAdapter extends BaseAdapter {
	List<Map<String, Object>> list = null;

	Context context;
	/**
	 * Display mode, fixed at construction: 1 selects the compact layout, and any other value
	 * selects the full one.
	 */
	int type = 0;

	public ProjectProgressAdapter(Context context, List<Map<String, Object>> list, int type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view;
		ViewHolder holder;
		// A new row and holder are built only when the list view has none to recycle. All thirteen
		// child views are looked up once here and kept in the holder.
		if (null == convertView) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.ioa_item_project_progress, null);
			holder.iipp_tv_title = (TextView) view
					.findViewById(R.id.iipp_tv_title);
			holder.iipp_name = (TextView) view.findViewById(R.id.iipp_name);
			holder.iipp_stage = (TextView) view.findViewById(R.id.iipp_stage);
			holder.iipp_plan_start_date = (TextView) view
					.findViewById(R.id.iipp_plan_start_date);
			holder.iipp_actual_start_date = (TextView) view
					.findViewById(R.id.iipp_actual_start_date);
			holder.iipp_progress = (TextView) view
					.findViewById(R.id.iipp_progress);
			holder.iipp_status = (TextView) view.findViewById(R.id.iipp_status);

			holder.iipp_ll_case = (LinearLayout) view
					.findViewById(R.id.iipp_ll_case);
			holder.iipp_ll_fill_rate = (LinearLayout) view
					.findViewById(R.id.iipp_ll_fill_rate);
			holder.iipp_ll_project_describe = (LinearLayout) view
					.findViewById(R.id.iipp_ll_project_describe);

			holder.iipp_case = (TextView) view.findViewById(R.id.iipp_case);
			holder.iipp_fill_rate = (TextView) view
					.findViewById(R.id.iipp_fill_rate);
			holder.iipp_project_describe = (TextView) view
					.findViewById(R.id.iipp_project_describe);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.iipp_tv_title.setText(CommonUtils.getO(list.get(position), "project_name"));

		// Overdue projects, marked "1" in "is_out", get a red title. The else branch has to set
		// black again, because a recycled row may still be red.
		if ("1".equals(CommonUtils.getO(list.get(position), "is_out"))) {
			holder.iipp_tv_title.setTextColor(context.getResources().getColor(R.color.font_red));
		} else {
			holder.iipp_tv_title.setTextColor(context.getResources().getColor(R.color.font_black));
		}
		
		holder.iipp_name.setText(CommonUtils.getO(list.get(position), "project_managePersonnelName"));
		holder.iipp_stage.setText(CommonUtils.getO(list.get(position), "project_stage"));
		holder.iipp_progress.setText(CommonUtils.getO(list.get(position), "project_execution"));
		holder.iipp_status.setText(CommonUtils.getO(list.get(position), "project_state"));

		// In type 1 the case, fill-rate and description sections are hidden. Each date line is the
		// range followed directly by a workload value; for example, start A, end B and workload W
		// give "A至BW".
		if (type == 1) {
			holder.iipp_ll_case.setVisibility(View.GONE);
			holder.iipp_ll_fill_rate.setVisibility(View.GONE);
			holder.iipp_ll_project_describe.setVisibility(View.GONE);

			holder.iipp_plan_start_date.setText(CommonUtils.getO(list.get(position), "project_planStartDate")
					+ "至"
					+ CommonUtils.getO(list.get(position), "project_planEndDate") + CommonUtils.getO(list.get(position),
					"project_planWorkload"));
			holder.iipp_actual_start_date.setText(CommonUtils.getO(list.get(position), "project_realityStartDate")
					+ "至"
					+ CommonUtils.getO(list.get(position), "project_realityEndDate") + CommonUtils.getO(list.get(position),
					"project_realityWorkload"));
		} else {
			// Other types show the three sections and fill them from "useCase_xq", "execution" and
			// "comments". Their date lines append "paln_hour" and "real_hour" instead of the
			// workload keys.
			holder.iipp_ll_case.setVisibility(View.VISIBLE);
			holder.iipp_ll_fill_rate.setVisibility(View.VISIBLE);
			holder.iipp_ll_project_describe.setVisibility(View.VISIBLE);

			holder.iipp_case.setText(CommonUtils.getO(list.get(position), "useCase_xq"));
			holder.iipp_fill_rate.setText(CommonUtils.getO(list.get(position), "execution"));
			holder.iipp_project_describe.setText(CommonUtils.getO(list.get(position), "comments"));

			holder.iipp_plan_start_date.setText(CommonUtils.getO(list.get(position), "project_planStartDate")
					+ "至"
					+ CommonUtils.getO(list.get(position), "project_planEndDate")
					+ CommonUtils.getO(list.get(position), "paln_hour"));
			holder.iipp_actual_start_date.setText(CommonUtils.getO(list.get(position), "project_realityStartDate")
					+ "至"
					+ CommonUtils.getO(list.get(position), "project_realityEndDate")
					+ CommonUtils.getO(list.get(position), "real_hour"));
		}
		// The listener is rebound on every bind so its captured position points at the row now
		// shown. The project id is passed under "project_id".
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ProjectInfoActivity.class);
				intent.putExtra("project_id",
						CommonUtils.getO(list.get(position), "project_id"));
				context.startActivity(intent);
			}
		});
		return view;
	}

	public class ViewHolder {
		private TextView iipp_tv_title;
		private TextView iipp_name;
		private TextView iipp_stage;
		private TextView iipp_plan_start_date;
		private TextView iipp_actual_start_date;
		private TextView iipp_progress;
		private TextView iipp_status;

		private LinearLayout iipp_ll_case;
		private LinearLayout iipp_ll_fill_rate;
		private LinearLayout iipp_ll_project_describe;

		private TextView iipp_case;
		private TextView iipp_fill_rate;
		private TextView iipp_project_describe;
	}
}
