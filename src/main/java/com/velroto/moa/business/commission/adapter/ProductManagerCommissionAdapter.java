/*
 * Lists managers from string-keyed maps, one row each, with name, short code, a fixed caption and
 * team commission amount. Tapping a row starts ProductGroupCommissionActivity for that manager.
 * The constructor supplies the date code and person flag used by every tap. setData replaces the
 * rows and the wait-approval flag, then redraws. Rows are recycled through a ViewHolder stored in
 * each view's tag.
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
import com.velroto.moa.business.commission.activity.ProductGroupCommissionActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class ProductManagerCommissionAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list_bean;
	/**
	 * Sent as "date_code" on each tap; null when the two-argument constructor is used.
	 */
	private String dateId;
	private boolean waitApproval;
	private boolean isPerson = false;

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public ProductManagerCommissionAdapter(Context context, List<Map<String, Object>> list_bean) {
		this.list_bean = list_bean;
		this.context = context;
	}

	public ProductManagerCommissionAdapter(Context context, List<Map<String, Object>> list_bean, String dateId, boolean isPerson) {
		this.list_bean = list_bean;
		this.context = context;
		this.dateId = dateId;
		this.isPerson = isPerson;
	}

	public void setData(List<Map<String, Object>> list_bean, boolean waitApproval) {
		this.list_bean = list_bean;
		this.waitApproval = waitApproval;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No null check here, so the list passed to the constructor and to setData must be
		// non-null.
		return list_bean.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up children only for a new row; a recycled row returns its holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bus_commission_team_item, null);
			holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
			holder.tv_person_number = (TextView) convertView.findViewById(R.id.tv_person_number);
			holder.tv_old_product_expenses = (TextView) convertView.findViewById(R.id.tv_old_product_expenses);
			holder.tv_wait_approval_data = (TextView) convertView.findViewById(R.id.tv_wait_approval_data);
			holder.tv_old_product_money = (TextView) convertView.findViewById(R.id.tv_old_product_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String person_name = CommonUtils.getO(list_bean.get(position), "personnel_name");
		final String person_number = CommonUtils.getO(list_bean.get(position), "personnel_shortcode");
		holder.tv_person_name.setText(person_name);
		holder.tv_person_number.setText(person_number);
		// The caption is a fixed literal written on every bind, not a value read from the row's
		// map.
		holder.tv_old_product_money.setText("管理佣金");
		holder.tv_old_product_expenses.setText(CommonUtils.getO(list_bean.get(position), "team_comm_mon_fmt"));
		// Only the last position shows the pending label, and only when waitApproval is true;
		// every other row sets GONE so recycled views drop it.
		if (waitApproval && position == (list_bean.size() - 1)) {
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}
		// The listener goes on the whole row view and is replaced on each bind. Name and number
		// are captured now, while personnel and department ids are read from list_bean at tap time
		// by the captured position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductGroupCommissionActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("manager_name", person_name);
				intent.putExtra("manager_number", person_number);
				intent.putExtra("date_code", dateId);
				// Unlike PersonProductManagerCommissionAdapter, no team_name extra is sent from
				// here.
				intent.putExtra("personnel_ids", CommonUtils.getO(list_bean.get(position), "personnel_id"));
				intent.putExtra("isPerson", isPerson);
				intent.putExtra("dept_id", CommonUtils.getO(list_bean.get(position), "dept_id"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_person_name;
		public TextView tv_old_product_money;
		public TextView tv_old_product_expenses;
		public TextView tv_person_number;
		public TextView tv_wait_approval_data;
	}

}
