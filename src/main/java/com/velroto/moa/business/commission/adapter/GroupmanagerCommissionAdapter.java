/*
 * Lists the team managers under one director: each row shows "dept_name/team_name", the manager's
 * name and short code and the formatted management commission, and a tap opens
 * GroupCustomerCommissionActivity for that manager. Unlike the member list, the extras come mostly
 * from the tapped row's map (team_name, dept_id, personnel_id), with only dateId taken from the
 * constructor. setData replaces the rows and turns the pending-approval notice on the last row on
 * or off.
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
import com.velroto.moa.business.commission.activity.GroupCustomerCommissionActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 某个总监下的集体佣金详情
 */
public class GroupmanagerCommissionAdapter extends BaseAdapter {

	/**
	 * getCount calls size() on it, so it must be non-null whenever the list is drawn.
	 */
	private List<Map<String, Object>> list_bean;
	private Context context;
	private String dept_ids;
	/**
	 * False until setData passes true; the constructors leave it off.
	 */
	private boolean showWaitApproval;
	private String teamName;
	/**
	 * Set only by the five-argument constructor and sent as "date_code".
	 */
	private String dateId;
	public GroupmanagerCommissionAdapter(Context context,
			List<Map<String, Object>> list) {

		this.list_bean = list;
		this.context = context;
	}

	public GroupmanagerCommissionAdapter(Context context,
			List<Map<String, Object>> list, String teamName, String date,
			String dept_ids) {

		this.list_bean = list;
		this.context = context;
		this.teamName = teamName;
		this.dateId = date;
		this.dept_ids = dept_ids;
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
					R.layout.bus_commission_group_team_item, null);
			holder.tv_group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holder.tv_person_name = (TextView) convertView
					.findViewById(R.id.tv_person_name);
			holder.tv_person_number = (TextView) convertView
					.findViewById(R.id.tv_person_number);
			holder.tv_old_product_expenses = (TextView) convertView
					.findViewById(R.id.tv_old_product_expenses);
			holder.tv_wait_approval_data = (TextView) convertView
					.findViewById(R.id.tv_wait_approval_data);
			holder.tv_old_product_money = (TextView) convertView
					.findViewById(R.id.tv_old_product_money);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final String person_name = CommonUtils.getO(list_bean.get(position),
				"personnel_name");// 姓名
		final String person_number = CommonUtils.getO(list_bean.get(position),
				"personnel_shortcode");// 人员编号
		// The label and the group name are set on every bind, so a view shows them whether it was
		// just inflated or recycled.
		holder.tv_old_product_money.setText("管理佣金");
		holder.tv_group_name.setVisibility(View.VISIBLE);
		// E.g. dept_name "A" and team_name "B" show as "A/B".
		holder.tv_group_name.setText(CommonUtils.getO(list_bean.get(position),
				"dept_name")
				+ "/"
				+ CommonUtils.getO(list_bean.get(position), "team_name"));
		holder.tv_person_name.setText(person_name);
		holder.tv_person_number.setText(person_number);
		holder.tv_old_product_expenses.setText(CommonUtils.getO(list_bean
				.get(position), "team_comm_mon_fmt"));// 管理佣金
		// Only the last position shows the notice, e.g. position 2 of 3 rows; others are set GONE
		// since views are recycled.
		if (showWaitApproval && position == list_bean.size() - 1) {
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						GroupCustomerCommissionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The row's own team_name, not the teamName field, goes out as "come", and the
				// row's dept_id is sent under the key "dept_ids".
				String team_name = CommonUtils.getO(list_bean.get(position),
						"team_name");
				intent.putExtra("come", team_name);
				intent.putExtra("manager_name", person_name);
				intent.putExtra("manager_number", person_number);
				intent.putExtra("date_code", dateId);
				String dept_id = CommonUtils.getO(list_bean.get(position),
						"dept_id");
				intent.putExtra("dept_ids", dept_id);
				// Integer.valueOf makes this extra an Integer, so personnel_id must be a decimal
				// integer string or NumberFormatException is thrown inside the click.
				intent.putExtra("personnel_id", Integer.valueOf(CommonUtils.getO(list_bean.get(position), "personnel_id")));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {

		public TextView tv_group_name;
		public TextView tv_old_product_expenses;
		public TextView tv_person_name;
		public TextView tv_person_number;
		public TextView tv_wait_approval_data;
		public TextView tv_old_product_money;

	}

}
