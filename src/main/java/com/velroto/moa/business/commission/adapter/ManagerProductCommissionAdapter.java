/*
 * Shows one customer's products with a member's commission details: customer name, signed amount,
 * product name, redemption date and amount, term, payment date, bill code, commission coefficient
 * and days, due commission, tax and paid commission. Instead of recycling convertView, it keeps
 * one inflated view per position in lmap and returns that same view whenever the position comes
 * back. Each call still binds the current row's data into that view. setData swaps the rows and
 * sets whether the last row carries the pending-approval notice; lmap is not cleared, so a
 * position keeps its view across data changes.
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

/**
 * 【佣金管理：查看某个客户的产品】 成员佣金
 */
public class ManagerProductCommissionAdapter extends BaseAdapter {

	/**
	 * getCount calls size() on it, so it must be non-null.
	 */
	private List<Map<String, Object>> list_bean;
	private Context context;
	/**
	 * False until setData passes true, so a list given only to the constructor shows no notice.
	 */
	private boolean showWaitApproval;
	
	/**
	 * Maps each position to the view built for it; entries are only added, so after 50 distinct
	 * positions are drawn it holds 50 views for the adapter's lifetime.
	 */
	HashMap<Integer,View> lmap = new HashMap<Integer, View>();

	public ManagerProductCommissionAdapter(Context context,
			List<Map<String, Object>> list) {

		this.list_bean = list;
		this.context = context;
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
	/**
	 * Holder of the most recent bind; getView reassigns it before every use.
	 */
	ViewHolder holder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		// convertView is ignored: a position gets back only its own cached view, yet every field
		// is rebound because setData may have changed what that position holds.
		if (lmap.get(position) == null) { // 如果没有，则进行保存

			view = LayoutInflater.from(context).inflate(R.layout.bus_commission_product_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
			lmap.put(position, view);

		} else { // 如果有，则直接拿来使用

			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();

		}

		// 是否显示"待审核"提示
		if (showWaitApproval && position == list_bean.size() - 1) {
			// Reached only when setData passed true and this is the last position, e.g. position 2
			// of 3 rows. Other rows set GONE, which matters because a cached view may have been
			// the last row before the list grew.
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}
		// The view found as tv_manager_name shows the row's cus_name.
		holder.tv_name.setText(CommonUtils.getO(list_bean.get(position),
				"cus_name"));
		// Amounts and commissions come from the map as preformatted strings; nothing is computed
		// here.
		holder.tv_sign_bill_money.setText(CommonUtils.getO(list_bean
				.get(position), "product_account_fmt"));
		// 产品名称，赎回日期，期数，赎回金额，打款日期, 单据编号，提成系数，提成天数，应发提成，扣除税款，实发提成
		holder.tv_product_name.setText(CommonUtils.getO(list_bean.get(position),
				"category_name"));
		holder.tv_redemption_date.setText(CommonUtils.getO(list_bean
				.get(position), "redeem_date"));
		holder.tv_product_period.setText(CommonUtils.getO(list_bean
				.get(position), "category_deadline"));
		holder.tv_redemption_money.setText(CommonUtils.getO(list_bean
				.get(position), "redeem_account_fmt"));
		holder.tv_product_date.setText(CommonUtils.getO(list_bean.get(position),
				"date_of_payment"));
		holder.tv_bill_number.setText(CommonUtils.getO(list_bean.get(position),
				"bill_code"));// 单据编号
		holder.tv_with_count.setText(CommonUtils.getO(list_bean.get(position),
				"stock_comm_coeff"));//提成系数
		holder.tv_with_date.setText(CommonUtils.getO(list_bean.get(position),
				"commission_days"));//提成天数
		holder.tv_with_money.setText(CommonUtils.getO(list_bean.get(position),
				"team_comm_mon_fmt"));//应发提成
		holder.tv_with_daycount.setText(CommonUtils.getO(list_bean.get(position),
				"tax_mon_fmt"));//扣除税款
		holder.tv_practical_money.setText(CommonUtils.getO(list_bean
				.get(position), "act_team_comm_mon_fmt"));// 实发提成

		return view;
	}

	/**
	 * Finds all children once when a position's view is first inflated, so later binds of that
	 * position do no findViewById lookups.
	 */
	static class ViewHolder {

		public TextView tv_name;
		public TextView tv_sign_bill_money;
		public TextView tv_detail_button;
		public TextView tv_wait_approval_data;
		public TextView tv_product_date;
		public TextView tv_redemption_money;
		public TextView tv_product_period;
		public TextView tv_redemption_date;
		public TextView tv_product_name;
		public TextView tv_with_count;
		public TextView tv_bill_number;
		public TextView tv_practical_money;
		public TextView tv_with_daycount;
		public TextView tv_with_date;
		public TextView tv_with_money;
		public LinearLayout ll_product_information;
		public View customer_manager_line;
		public View practical_line;

		public ViewHolder(View view) {

			tv_name = (TextView) view
					.findViewById(R.id.tv_manager_name);
			tv_detail_button = (TextView) view
					.findViewById(R.id.tv_detail_button);
			customer_manager_line = view
					.findViewById(R.id.customer_manager_line);
			tv_sign_bill_money = (TextView) view
					.findViewById(R.id.tv_sign_bill_money);
			tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
			ll_product_information = (LinearLayout) view.findViewById(R.id.ll_product_information);

			tv_redemption_date = (TextView) view
					.findViewById(R.id.tv_redemption_date);
			tv_product_period = (TextView) view
					.findViewById(R.id.tv_product_period);
			tv_redemption_money = (TextView) view
					.findViewById(R.id.tv_redemption_money);
			tv_product_date = (TextView) view.findViewById(R.id.tv_product_date);

			tv_bill_number = (TextView) view
					.findViewById(R.id.tv_bill_number);
			tv_with_count = (TextView) view.findViewById(R.id.tv_with_count);
			tv_with_money = (TextView) view.findViewById(R.id.tv_with_money);
			tv_with_date = (TextView) view
					.findViewById(R.id.tv_with_date);
			tv_with_daycount = (TextView) view
					.findViewById(R.id.tv_with_daycount);
			tv_practical_money = (TextView) view
					.findViewById(R.id.tv_practical_money);
			practical_line = view
					.findViewById(R.id.practical_line);

			tv_wait_approval_data = (TextView) view
					.findViewById(R.id.tv_wait_approval_data);
		}
	}
}
