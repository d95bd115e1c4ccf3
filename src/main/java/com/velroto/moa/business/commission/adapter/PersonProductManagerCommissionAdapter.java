/*
 * Feeds a list view with one row per person from string-keyed maps, showing name, short code and
 * team commission amount. Tapping a row's commission area opens ProductGroupCommissionActivity
 * with that person's identifiers. The constructor fixes the date code and person flag that every
 * tap passes on. setData replaces the rows, the wait-approval flag and the total text together,
 * then asks the list to redraw. Only the final row shows the total amount and, when waitApproval
 * is set, the pending-approval label.
 */
package com.velroto.moa.business.commission.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.activity.ProductGroupCommissionActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class PersonProductManagerCommissionAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list_bean;
	/**
	 * Period code sent as "date_code" in every launched Intent; it stays null when the
	 * two-argument constructor is used.
	 */
	private String dateId;
	/**
	 * Set only through setData and false by default, so no row shows the pending label until
	 * setData passes true.
	 */
	private boolean waitApproval;
	private boolean isPerson = false;
	/**
	 * Total text for the last row; it starts empty and is replaced by the five-argument
	 * constructor or by setData.
	 */
	private String money = "";

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public PersonProductManagerCommissionAdapter(Context context, List<Map<String, Object>> list_bean) {
		this.list_bean = list_bean;
		this.context = context;
	}

	public PersonProductManagerCommissionAdapter(Context context, List<Map<String, Object>> list_bean, String dateId, boolean isPerson, String money) {
		this.list_bean = list_bean;
		this.context = context;
		this.dateId = dateId;
		this.isPerson = isPerson;
		this.money = money;
	}

	/**
	 * All three values are replaced before notifyDataSetChanged, so the redrawn last row shows a
	 * total and label that match the new list.
	 */
	public void setData(List<Map<String, Object>> list_bean, boolean waitApproval, String money) {
		this.list_bean = list_bean;
		this.waitApproval = waitApproval;
		this.money = money;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list stays empty instead of calling size on
		// null.
		return list_bean == null ? 0 : list_bean.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row carries its holder in its tag, so findViewById runs only when a row is
		// first inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bus_commission_person_team_item, null);
			holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
			holder.tv_person_number = (TextView) convertView.findViewById(R.id.tv_person_number);
			holder.tv_old_product_expenses = (TextView) convertView.findViewById(R.id.tv_old_product_expenses);
			holder.tv_wait_approval_data = (TextView) convertView.findViewById(R.id.tv_wait_approval_data);
			holder.ll_all_money = (LinearLayout) convertView.findViewById(R.id.ll_all_money);
			holder.tv_all_money = (TextView) convertView.findViewById(R.id.tv_money_all);
			holder.ll_person_commisiion = (LinearLayout) convertView.findViewById(R.id.ll_commission_person);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String person_name = CommonUtils.getO(list_bean.get(position), "personnel_name");
		final String person_number = CommonUtils.getO(list_bean.get(position), "personnel_shortcode");
		holder.tv_person_name.setText(person_name);
		holder.tv_person_number.setText(person_number);
		holder.tv_old_product_expenses.setText(CommonUtils.getO(list_bean.get(position), "team_comm_mon_fmt"));
		// Last-row check: with 4 rows only position 3 shows ll_all_money with the money text.
		// Every other row sets GONE, so a recycled view that was last before cannot keep showing
		// the total.
		if (position == (list_bean.size() - 1)) {
			holder.ll_all_money.setVisibility(View.VISIBLE);
			holder.tv_all_money.setText(money);
		} else {
			holder.ll_all_money.setVisibility(View.GONE);
		}
		// Needs both the flag and the last position; the else branch resets recycled views that
		// showed the label earlier.
		if (waitApproval && position == (list_bean.size() - 1)) {
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}
		// A new listener replaces the previous one on every bind. Name and number are captured at
		// bind time, while team name, ids and department are read from list_bean at tap time using
		// the captured position.
		holder.ll_person_commisiion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductGroupCommissionActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("manager_name", person_name);
				intent.putExtra("manager_number", person_number);
				intent.putExtra("date_code", dateId);
				intent.putExtra("team_name", CommonUtils.getO(list_bean.get(position), "team_name"));
				intent.putExtra("personnel_ids", CommonUtils.getO(list_bean.get(position), "personnel_id"));
				intent.putExtra("dept_id", CommonUtils.getO(list_bean.get(position), "dept_id"));
				intent.putExtra("isPerson", isPerson);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row and kept in that row's tag.
	 */
	static class ViewHolder {
		public TextView tv_person_name;
		public TextView tv_old_product_money;
		public TextView tv_old_product_expenses;
		public TextView tv_person_number;
		public TextView tv_wait_approval_data;
		public TextView tv_all_money;
		public LinearLayout ll_person_commisiion;
		public LinearLayout ll_all_money;
	}

}
