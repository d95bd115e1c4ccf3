/*
 * Fills the nested list of one customer's contracts: credit expiry date, contract code, whether
 * debt expiry is set, product name, subscription amount in 万元 and payment date. Views are recycled
 * through a ViewHolder kept as the convertView tag, and every field is rewritten on each bind so
 * no value from an earlier row survives.
 */
package com.velroto.moa.business.commission.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class CreditExpireSecondaryAdapter extends BaseAdapter {

	/**
	 * Given by CreditExpireAdapter from a row's transa_list; a null list yields zero rows.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public CreditExpireSecondaryAdapter(Context context,
			List<Map<String, Object>> list) {

		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Local holder, so each bind works only on the holder of its own convertView.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_secondary_credit_expire, null);
			viewHolder.tv_contract_number = (TextView) convertView
					.findViewById(R.id.tv_contract_number);
			viewHolder.tv_setting_state = (TextView) convertView
					.findViewById(R.id.tv_setting_state);
			viewHolder.tv_credit_expire_date = (TextView) convertView
					.findViewById(R.id.tv_credit_expire_date);

			viewHolder.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.tv_sign_bill_date = (TextView) convertView
					.findViewById(R.id.tv_sign_bill_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = list.get(position);

		viewHolder.tv_credit_expire_date.setText(CommonUtils.getO(map,
				"credit_end_date"));// 过期时间
		viewHolder.tv_contract_number.setText(CommonUtils.getO(map,
				"protocol_code"));// 合同号
		String debt_expires = CommonUtils.getO(map, "debt_expires");
		// Only the exact string "1" shows 已设置; any other value, including an empty string, shows
		// 未设置.
		if (debt_expires.equals("1")) {// 是否设置
			viewHolder.tv_setting_state.setText("已设置");
		} else {
			viewHolder.tv_setting_state.setText("未设置");
		}

		// 产品名称
		viewHolder.tv_product_name.setText(CommonUtils.getO(map,
				"category_name"));

		// 认购金额
		String product_account = CommonUtils.getO(map, "product_account");

		// TextUtils.isEmpty covers null and "", e.g. "50" becomes "50 万元" while a missing amount
		// leaves the cell blank instead of a bare unit.
		if (!TextUtils.isEmpty(product_account)) {
			viewHolder.tv_money.setText(product_account + " 万元");
		} else {
			// Clearing is needed because a recycled view could still hold a previous row's amount.
			viewHolder.tv_money.setText("");
		}

		viewHolder.tv_sign_bill_date.setText(CommonUtils.getO(map,
				"date_of_payment"));// 签约打款日

		return convertView;
	}

	class ViewHolder {

		public TextView tv_setting_state;
		public TextView tv_sign_bill_date;
		public TextView tv_product_name;
		public TextView tv_credit_expire_date;
		public TextView tv_contract_number;
		public TextView tv_money;
	}

}
