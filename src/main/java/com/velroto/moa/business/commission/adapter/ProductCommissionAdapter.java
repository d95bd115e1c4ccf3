/*
 * Shows one detail row per product commission record from string-keyed maps: customer, signed
 * amount, product, redemption and payment data, bill code and commission figures. It does not
 * recycle the view the list passes in. Instead it inflates one view per position the first time
 * that position is drawn, keeps it in lmap, and rebinds every text on each call. setData swaps the
 * list and the wait-approval flag, then triggers a redraw. The pending-approval label appears only
 * on the last row, and only when the flag is set.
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

public class ProductCommissionAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list_bean;
	/**
	 * Cache from position to view; this class only adds entries, so each position keeps its first
	 * view for the adapter's lifetime, across setData calls too.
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

	public ProductCommissionAdapter(Context context, List<Map<String, Object>> list_bean) {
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
		// Calls size directly, so the list given to the constructor and to setData must be
		// non-null.
		return list_bean.size();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View convertView;
		if (lmap.get(i) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bus_commission_product_item, null);
			holder = new ViewHolder(convertView);
			// The tag stores the holder, so a later call for the same position gets its child
			// views without findViewById.
			convertView.setTag(holder);
			lmap.put(i, convertView);
		} else {
			convertView = lmap.get(i);
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a cached view may have been last in an earlier
		// list. For example, position 4 of 5 showed the label, but it is now position 4 of 8 and
		// must hide it.
		if (waitApproval && i == list_bean.size() - 1) {
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}
		// Every field is re-read from list_bean on each call, so a cached view shows the current
		// data for position i after setData replaces the list.
		holder.tv_name.setText(CommonUtils.getO(list_bean.get(i), "cus_name"));
		holder.tv_sign_bill_money.setText(CommonUtils.getO(list_bean.get(i), "product_account_fmt"));// *签单金额
		holder.tv_product_name.setText(CommonUtils.getO(list_bean.get(i), "product_name"));
		holder.tv_redemption_date.setText(CommonUtils.getO(list_bean.get(i), "redeem_date"));
		holder.tv_product_period.setText(CommonUtils.getO(list_bean.get(i), "product_deadline"));
		holder.tv_redemption_money.setText(CommonUtils.getO(list_bean.get(i), "redeem_amount_fmt"));
		holder.tv_product_date.setText(CommonUtils.getO(list_bean.get(i), "date_of_payment"));
		holder.tv_bill_number.setText(CommonUtils.getO(list_bean.get(i), "bill_code"));// *合同信息
		holder.tv_with_count.setText(CommonUtils.getO(list_bean.get(i), "comm_coeff"));
		holder.tv_with_date.setText(CommonUtils.getO(list_bean.get(i), "comm_days"));
		holder.tv_with_money.setText(CommonUtils.getO(list_bean.get(i), "comm_mon_fmt"));
		holder.tv_with_daycount.setText(CommonUtils.getO(list_bean.get(i), "tax_mon_fmt"));
		holder.tv_practical_money.setText(CommonUtils.getO(list_bean.get(i), "other_mon"));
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
		public TextView tv_with_count;
		public TextView tv_with_money;
		public TextView tv_with_date;
		public TextView tv_with_daycount;
		public TextView tv_practical_money;
		public TextView tv_wait_approval_data;

		/**
		 * Looks up each child of the inflated row once; tv_name is bound to the view whose id is
		 * tv_manager_name.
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
			tv_with_count = (TextView) view.findViewById(R.id.tv_with_count);
			tv_with_money = (TextView) view.findViewById(R.id.tv_with_money);
			tv_with_date = (TextView) view.findViewById(R.id.tv_with_date);
			tv_with_daycount = (TextView) view.findViewById(R.id.tv_with_daycount);
			tv_practical_money = (TextView) view.findViewById(R.id.tv_practical_money);
			practical_line = view.findViewById(R.id.practical_line);
			tv_wait_approval_data = (TextView) view.findViewById(R.id.tv_wait_approval_data);
		}
	}
}
