/*
 * Lists the members of a team with name, short code and formatted commission, and opens
 * PersonCommissionActivity for the tapped member. The extras for that screen come from two places:
 * teamName and dateId given to a constructor, and personnel_name, personnel_shortcode,
 * personnel_id and dept_id read from the tapped row's map. setData replaces the rows and decides
 * whether the last row shows the pending-approval notice.
 */
package com.velroto.moa.business.commission.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.activity.PersonCommissionActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 团队中的全部人佣金信息
 * 
 */

public class GroupCommissionAdapter extends BaseAdapter {

	/**
	 * getCount calls size() on it directly, so it must be non-null.
	 */
	private List<Map<String, Object>> list_bean;
	private Context context;
	/**
	 * Sent as the "come" extra; only the four-argument constructor sets it, otherwise the extra is
	 * null.
	 */
	private String teamName;
	/**
	 * Sent as "date_code"; set by the three- and four-argument constructors.
	 */
	private String dateId;
	/**
	 * False until setData is called, so a list given only to a constructor never shows the notice.
	 */
	private boolean showWaitApproval;

	public GroupCommissionAdapter(Context context,
			List<Map<String, Object>> list) {

		this.list_bean = list;
		this.context = context;
	}

	public GroupCommissionAdapter(Context context,
			List<Map<String, Object>> list, String teamName, String date) {

		this.list_bean = list;
		this.context = context;
		this.teamName = teamName;
		this.dateId = date;
	}

	public GroupCommissionAdapter(Context context,
			List<Map<String, Object>> list, String date) {

		this.list_bean = list;
		this.context = context;
		this.dateId = date;
	}

	public void setData(List<Map<String, Object>> list, boolean need) {

		list_bean = list;
		showWaitApproval = need;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list_bean.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bus_commission_team_item, null);
			holder.tv_person_name = (TextView) convertView
					.findViewById(R.id.tv_person_name);
			holder.tv_person_number = (TextView) convertView
					.findViewById(R.id.tv_person_number);
			holder.tv_old_product_expenses = (TextView) convertView
					.findViewById(R.id.tv_old_product_expenses);
			holder.tv_wait_approval_data = (TextView) convertView
					.findViewById(R.id.tv_wait_approval_data);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Final so the click listener can capture the name and code read at bind time.
		final String person_name = CommonUtils.getO(list_bean.get(position),
				"personnel_name");// 姓名
		final String person_number = CommonUtils.getO(list_bean.get(position),
				"personnel_shortcode");// 人员编号
		holder.tv_person_name.setText(person_name);
		holder.tv_person_number.setText(person_number);
		holder.tv_old_product_expenses.setText(CommonUtils.getO(list_bean
				.get(position), "personnel_comm_fmt"));
		// E.g. 5 rows after setData(list, true): only position 4 shows the notice, and every other
		// row sets GONE because a recycled view may have been the last row.
		if (showWaitApproval && position == list_bean.size() - 1) {
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}
		// personnel_id and dept_id are read from list_bean when the tap happens, so they follow a
		// list swapped by setData, while name and code were captured at bind time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						PersonCommissionActivity.class);
				// NEW_TASK lets startActivity work from a context that may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("come", teamName);
				intent.putExtra("manager_name", person_name);
				intent.putExtra("manager_number", person_number);
				intent.putExtra("date_code", dateId);
				String personnel_ids = CommonUtils.getO(
						list_bean.get(position), "personnel_id");
				intent.putExtra("personnel_ids", personnel_ids);
				String dept_id = CommonUtils.getO(list_bean.get(position),
						"dept_id");
				intent.putExtra("dept_id", dept_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {

		public TextView tv_old_product_expenses;
		public TextView tv_person_name;
		public TextView tv_person_number;
		public TextView tv_wait_approval_data;

	}

}
