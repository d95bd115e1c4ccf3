/*
 * Renders each result map as a row with its "bank_num" and "bank_name" values; the search screen
 * reads "bank_num" from the same list by position when a row is tapped.
 */
package com.velroto.moa.business.customermanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class UnionpayNumberAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public UnionpayNumberAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the given list by reference. The search screen passes the same list it keeps appending
	 * to, so this call mainly triggers a redraw.
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceType")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call rather than reusing convertView, so no state
		// carries over between rows.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_unionpay_number, null);
		holder.tv_unionpay_number = (TextView) view.findViewById(R.id.tv_unionpay_number);
		holder.tv_branches_bank_name = (TextView) view.findViewById(R.id.tv_branches_bank_name);

		Map<String, Object> map = list.get(position);
		holder.tv_unionpay_number.setText(CommonUtils.getO(map, "bank_num"));
		holder.tv_branches_bank_name.setText(CommonUtils.getO(map, "bank_name"));
		return view;
	}

	public static class ViewHolder {
		private TextView tv_unionpay_number;
		private TextView tv_branches_bank_name;
	}

}
