/*
 * Binds a list of string-keyed maps, one per row, into commission-product rows for a list view.
 * Each row view is inflated once per position, cached in a map, and rebound from its map on every
 * getView call. setData swaps the list, the approval flag and the mode code together, then asks
 * the list to redraw. The mode code chooses between two sets of column labels and source keys, and
 * a minus sign in one amount chooses that amount's text color.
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

public class RuleProductCommissionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows are read by index, and getCount returns the list's size, so the list must not be null
	 * when the list view asks for the count.
	 */
	private List<Map<String, Object>> list_bean;
	/**
	 * Only setData sets this, so after construction it stays false and the approval notice stays
	 * hidden until setData passes true.
	 */
	private boolean waitApproval;
	/**
	 * Row views are cached by position and never evicted, even across setData, so a position
	 * rebinds its earlier view to the new map; convertView is ignored.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * "05" selects the tax layout in getView; any other value, including the empty default,
	 * selects the commission layout.
	 */
	private String commonID = "";
	/**
	 * This shared field is overwritten on every getView call and only refers to the holder of the
	 * row currently being bound.
	 */
	ViewHolder holder = null;

	public RuleProductCommissionAdapter(final Context context, List<Map<String, Object>> list_bean, final String commonID) {
		this.list_bean = list_bean;
		this.context = context;
		this.commonID = commonID;
	}

	/**
	 * All three inputs are replaced before notifyDataSetChanged, so the redraw reads the new list,
	 * flag and mode together.
	 */
	public void setData(List<Map<String, Object>> list_bean, boolean waitApproval, String commonID) {
		this.list_bean = list_bean;
		this.waitApproval = waitApproval;
		this.commonID = commonID;
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View item;
		// The first request for a position inflates the row and tags it with its holder; later
		// requests for that position reuse the cached row, whatever convertView is passed.
		if (lmap.get(position) == null) {
			item = LayoutInflater.from(context).inflate(R.layout.bus_commission_product_item_new, null);
			holder = new ViewHolder(item);
			item.setTag(holder);
			lmap.put(position, item);
		} else {
			item = lmap.get(position);
			holder = (ViewHolder) item.getTag();
		}

		// The notice shows only on the last row and only while waitApproval is true; with 4 rows
		// it shows at position 3. Other rows are set to GONE explicitly because a cached row keeps
		// its earlier visibility.
		if (waitApproval && position == list_bean.size() - 1) {
			holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
		} else {
			holder.tv_wait_approval_data.setVisibility(View.GONE);
		}

		holder.tv_name.setText(CommonUtils.getO(list_bean.get(position), "cus_name"));
		holder.tv_sign_bill_money.setText(CommonUtils.getO(list_bean.get(position), "product_account_fmt"));
		holder.tv_product_name.setText(CommonUtils.getO(list_bean.get(position), "product_name"));

		holder.tv_product_date.setText(CommonUtils.getO(list_bean.get(position), "date_of_payment"));
		holder.tv_bill_number.setText(CommonUtils.getO(list_bean.get(position), "bill_code"));

		// "05" hides ll_tab and relabels the columns for tax coefficients, filling them from
		// new_tax_point and fixed_tax_point and the amount column from product_deadline. Other
		// codes show ll_tab and fill the commission, redemption and period fields.
		if ("05".equals(commonID)) {

			holder.ll_tab.setVisibility(View.GONE);
			holder.tv_tab_redemption_money.setText("他项资产期限");

			holder.tv_tab1.setText("税费系数");
			holder.tv_tab2.setText("固定系数");

			holder.tv_actual_money_tab.setText("税费金额");

			holder.tv_content1.setText(CommonUtils.getO(list_bean.get(position), "new_tax_point"));
			holder.tv_content2.setText(CommonUtils.getO(list_bean.get(position), "fixed_tax_point"));

			holder.tv_redemption_money.setText(CommonUtils.getO(list_bean.get(position), "product_deadline"));

		} else {

			holder.ll_tab.setVisibility(View.VISIBLE);
			holder.tv_tab_redemption_money.setText("再出让金额");

			holder.tv_tab1.setText("计提系数");
			holder.tv_tab2.setText("计提天数");

			holder.tv_actual_money_tab.setText("实发金额");

			holder.tv_content1.setText(CommonUtils.getO(list_bean.get(position), "comm_coeff"));
			holder.tv_content2.setText(CommonUtils.getO(list_bean.get(position), "comm_days"));

			holder.tv_redemption_money.setText(CommonUtils.getO(list_bean.get(position), "redeem_amount_fmt"));

			holder.tv_product_period.setText(CommonUtils.getO(list_bean.get(position), "product_deadline"));
			holder.tv_redemption_date.setText(CommonUtils.getO(list_bean.get(position), "redeem_date"));

		}

		// A "-" anywhere in the text marks the amount for orange, so "-12.00" turns orange and
		// "12.00" blue. The color is set on both paths because a cached row keeps its last color.
		String other_mon = CommonUtils.getO(list_bean.get(position), "other_mon");
		if (other_mon.contains("-")) {
			holder.tv_practical_money.setTextColor(context.getResources().getColor(R.color.font_orange));
		} else {
			holder.tv_practical_money.setTextColor(context.getResources().getColor(R.color.font_blue));
		}
		holder.tv_practical_money.setText(other_mon);

		return item;
	}

	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_detail_button;
		public View customer_manager_line;
		public TextView tv_sign_bill_money;
		public TextView tv_product_name;
		public LinearLayout ll_product_information;
		public TextView tv_redemption_date;
		public TextView tv_product_period;
		public TextView tv_redemption_money;
		public TextView tv_product_date;
		public TextView tv_bill_number;
		public TextView tv_tab1;
		public TextView tv_tab2;
		public TextView tv_content1;
		public TextView tv_content2;
		public TextView tv_practical_money;
		public View practical_line;
		public TextView tv_wait_approval_data;
		public TextView tv_actual_money_tab;
		private TextView tv_tab_redemption_money;
		private LinearLayout ll_tab;

		/**
		 * Each child is looked up by id once, when the row is inflated, so getView never searches
		 * the view tree again.
		 */
		public ViewHolder(View item) {
			tv_name = (TextView) item.findViewById(R.id.tv_manager_name);
			tv_detail_button = (TextView) item.findViewById(R.id.tv_detail_button);
			customer_manager_line = item.findViewById(R.id.customer_manager_line);
			tv_sign_bill_money = (TextView) item.findViewById(R.id.tv_sign_bill_money);
			tv_product_name = (TextView) item.findViewById(R.id.tv_product_name);
			ll_product_information = (LinearLayout) item.findViewById(R.id.ll_product_information);
			tv_redemption_date = (TextView) item.findViewById(R.id.tv_redemption_date);
			tv_product_period = (TextView) item.findViewById(R.id.tv_product_period);
			tv_redemption_money = (TextView) item.findViewById(R.id.tv_redemption_money);
			tv_product_date = (TextView) item.findViewById(R.id.tv_product_date);
			tv_bill_number = (TextView) item.findViewById(R.id.tv_bill_number);
			tv_tab1 = (TextView) item.findViewById(R.id.tv_tab1);
			tv_tab2 = (TextView) item.findViewById(R.id.tv_tab2);
			tv_content1 = (TextView) item.findViewById(R.id.tv_content1);
			tv_content2 = (TextView) item.findViewById(R.id.tv_content2);
			tv_practical_money = (TextView) item.findViewById(R.id.tv_practical_money);
			practical_line = item.findViewById(R.id.practical_line);
			tv_wait_approval_data = (TextView) item.findViewById(R.id.tv_wait_approval_data);
			tv_actual_money_tab = (TextView) item.findViewById(R.id.tv_actual_money_tab);
			tv_tab_redemption_money = (TextView) item.findViewById(R.id.tv_tab_redemption_money);
			ll_tab = (LinearLayout) item.findViewById(R.id.ll_tab);
		}
	}
}
