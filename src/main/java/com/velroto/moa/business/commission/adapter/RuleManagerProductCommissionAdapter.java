/*
 * Shows one detail row per manager product commission record from string-keyed maps, using the
 * bus_commission_product_item_new layout. It fills customer, signed amount, category, redemption
 * and payment data, bill code, the actual team commission amount, and two generic caption/value
 * pairs. The first time a position is drawn it inflates a view and keeps it in lmap, then rebinds
 * every text on each call. setData swaps the list and the wait-approval flag and triggers a
 * redraw. The pending-approval label shows only on the last row when the flag is set.
 */
package com.velroto.moa.business.commission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleManagerProductCommissionAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list_bean;
	/**
	 * Cache from position to view; entries are only added here, so each position keeps its first
	 * view across setData calls.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Shared field overwritten on every getView call; it refers to the row being bound only during
	 * that call.
	 */
	ViewHolder holder = null;
	private boolean waitApproval;

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public RuleManagerProductCommissionAdapter(Context context, List<Map<String, Object>> list_bean) {
		this.list_bean = list_bean;
		this.context = context;
	}

	public void setData(List<Map<String, Object>> list_bean, boolean waitApproval) {
		this.list_bean = list_bean;
		this.waitApproval = waitApproval;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Calls size directly, so the list passed to the constructor and to setData must be
		// non-null.
		return list_bean.size();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View convertView;
		if (lmap.get(i) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bus_commission_product_item_new, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			lmap.put(i, convertView);
		} else {
			convertView = lmap.get(i);
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a cached view may have been the last row of an
		// earlier, shorter list and still show the label.
		if (waitApproval && i == list_bean.size() - 1) {
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}
		holder.tv_name.setText(CommonUtils.getO(list_bean.get(i), "cus_name"));
		holder.tv_sign_bill_money.setText(CommonUtils.getO(list_bean.get(i), "product_account_fmt"));// *签单金额
		// The product name and period cells take category_name and category_deadline here, not the
		// product keys used by ProductCommissionAdapter.
		holder.tv_product_name.setText(CommonUtils.getO(list_bean.get(i), "category_name"));
		holder.tv_redemption_date.setText(CommonUtils.getO(list_bean.get(i), "redeem_date"));
		holder.tv_product_period.setText(CommonUtils.getO(list_bean.get(i), "category_deadline"));
		holder.tv_redemption_money.setText(CommonUtils.getO(list_bean.get(i), "redeem_account_fmt"));
		holder.tv_product_date.setText(CommonUtils.getO(list_bean.get(i), "date_of_payment"));
		holder.tv_bill_number.setText(CommonUtils.getO(list_bean.get(i), "bill_code"));// *合同信息
		holder.tv_practical_money.setText(CommonUtils.getO(list_bean.get(i), "act_team_comm_mon_fmt"));
		// tv_tab1 and tv_tab2 are generic captions in this layout, so their text is set on every
		// bind before the matching values fill tv_content1 and tv_content2.
		holder.tv_tab1.setText("计提系数");
		holder.tv_tab2.setText("计提天数");
		// stock_comm_coeff fills the first value cell and commission_days the second, pairing with
		// the captions above in the same order.
		holder.tv_content1.setText(CommonUtils.getO(list_bean.get(i), "stock_comm_coeff"));// *佣金信息
		holder.tv_content2.setText(CommonUtils.getO(list_bean.get(i), "commission_days"));
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;

		public TextView tv_sign_bill_money;

		public LinearLayout ll_product_information;
		public TextView tv_redemption_date;
		public TextView tv_product_period;
		public TextView tv_redemption_money;
		public TextView tv_detail_button;
		public View customer_manager_line;
		public TextView tv_product_name;
		public View practical_line;
		public TextView tv_product_date;
		public TextView tv_bill_number;
		public TextView tv_practical_money;
		public TextView tv_wait_approval_data;
		public TextView tv_tab1;
		public TextView tv_tab2;
		public TextView tv_content1;
		public TextView tv_content2;

		/**
		 * Looks up each child once per inflated row, including the tab and content cells that the
		 * newer layout adds; tv_name is bound to the view whose id is tv_manager_name.
		 */
		public ViewHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_manager_name);
			tv_detail_button = (TextView) view.findViewById(R.id.tv_detail_button);
			customer_manager_line = view.findViewById(R.id.customer_manager_line);
			tv_sign_bill_money = (TextView) view.findViewById(R.id.tv_sign_bill_money);
			tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
			ll_product_information = (LinearLayout) view.findViewById(R.id.ll_product_information);
			tv_redemption_date = (TextView) view.findViewById(R.id.tv_redemption_date);
			tv_product_period = (TextView) view.findViewById(R.id.tv_product_period);
			tv_redemption_money = (TextView) view.findViewById(R.id.tv_redemption_money);
			tv_product_date = (TextView) view.findViewById(R.id.tv_product_date);
			tv_bill_number = (TextView) view.findViewById(R.id.tv_bill_number);
			tv_practical_money = (TextView) view.findViewById(R.id.tv_practical_money);
			practical_line = view.findViewById(R.id.practical_line);
			tv_wait_approval_data = (TextView) view.findViewById(R.id.tv_wait_approval_data);
			tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);
			tv_tab2 = (TextView) view.findViewById(R.id.tv_tab2);
			tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
			tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
		}
	}
}
