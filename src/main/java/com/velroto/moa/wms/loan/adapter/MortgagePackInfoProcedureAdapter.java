/*
 * Shows the approval steps of a mortgage pack as a list, one row per map, with the approver's
 * duty, time, name, department and result. Every row gets the same state image. Only the last row
 * shows the closing line and the bottom section, so the list ends at the final step. The list is
 * fixed at construction, and rows are recycled through ViewHolder tags.
 */
package com.velroto.moa.wms.loan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * NewApi is suppressed because of the setBackground call below, which newer API levels provide.
 */
@SuppressLint({"NewApi", "SimpleDateFormat"})
public class MortgagePackInfoProcedureAdapter extends BaseAdapter {
	// The constructor replaces this initial empty list with its argument, which may be null.
	private List<Map<String, Object>> submitter = new ArrayList<Map<String, Object>>();
	private Context context;

	public MortgagePackInfoProcedureAdapter(Context context,
                                            List<Map<String, Object>> submitter) {
		super();
		this.context = context;
		this.submitter = submitter;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return submitter == null ? 0 : submitter.size();
	}

	@Override
	public Object getItem(int position) {
		return submitter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Each inflated row has one holder, which caches its views so recycling can skip findViewById.
	public static class ViewHolder {
		public TextView tv_dept;
		public TextView tv_person_dept;
		public TextView tv_date;
		public TextView tv_pserson_name;
		public TextView tv_info;
		public LinearLayout ll_time_difference;
		public ImageView iv_approval_state;
		public TextView tv_time_difference;
		public View v_hide_line;
		public LinearLayout ll_bottom;

	}

	// The layout is inflated with a null root, which is what the InflateParams suppression covers.
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mortgage_pack_procedure, null);
			holder.ll_time_difference = (LinearLayout) convertView
					.findViewById(R.id.ll_time_difference);
			holder.tv_time_difference = (TextView) convertView
					.findViewById(R.id.tv_time_difference);
			holder.iv_approval_state = (ImageView) convertView
					.findViewById(R.id.iv_approval_state);
			holder.tv_person_dept = (TextView) convertView
					.findViewById(R.id.tv_person_dept);
			holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_pserson_name = (TextView) convertView
					.findViewById(R.id.tv_pserson_name);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.v_hide_line = convertView.findViewById(R.id.v_hide_line);
			holder.ll_bottom = (LinearLayout) convertView
					.findViewById(R.id.ll_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_person_dept.setText(CommonUtils.getO(submitter.get(position),
				"approval_user_duty"));
		holder.tv_date.setText(CommonUtils.getO(submitter.get(position),
				"approval_time"));
		// The name and the department are joined by two spaces in a single view.
		holder.tv_pserson_name.setText(CommonUtils.getO(
				submitter.get(position), "approval_user_name")
				+ "  "
				+ CommonUtils
						.getO(submitter.get(position), "approval_user_deptName"));
		holder.tv_info.setText(CommonUtils.getO(submitter.get(position),
				"approval_result"));
		// The same drawable is set on every bind, whatever the approval result is.
		holder.iv_approval_state.setBackground(context.getResources()
				.getDrawable(R.drawable.right));

		// Both branches run on every bind because recycled rows keep their old visibility; with 4
		// steps, only position 3 shows the line and the bottom section.
		if (position == submitter.size() - 1) {
			holder.v_hide_line.setVisibility(View.VISIBLE);
			holder.ll_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.v_hide_line.setVisibility(View.GONE);
			holder.ll_bottom.setVisibility(View.GONE);
		}

		return convertView;
	}

}
