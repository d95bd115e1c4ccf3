/*
 * Shows one row per customer map, with name and creation-time text and two markers driven by
 * status codes. Rows are recycled: a new view gets a holder stored as its tag, and a reused view
 * reads it back. Every field is set again on each bind, so a recycled row does not keep another
 * customer's markers.
 */
package com.velroto.moa.business.customermanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class CustomerManagerAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;

	public CustomerManagerAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps in a new list reference and redraws; getCount treats null as empty.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.custome_manager_item, null);
			holder.tv_customer_name = (TextView) view.findViewById(R.id.tv_customer_name);
			holder.tv_create_timestamp = (TextView) view.findViewById(R.id.tv_create_timestamp);
			holder.iv_sign_check = (ImageView) view.findViewById(R.id.iv_sign_check);
			holder.tv_authorization = (TextView) view.findViewById(R.id.tv_authorization);
			holder.tv_stock = (TextView) view.findViewById(R.id.tv_stock);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		Map<String, Object> map = list.get(position);
		// 客户名称
		holder.tv_customer_name.setText(CommonUtils.getO(map, "customer_name"));
		// 注册日期
		holder.tv_create_timestamp.setText(CommonUtils.getO(map, "create_timestamp"));
		// 是否库存
		String str_stock = CommonUtils.getO(map, "is_conduct_stock");
		// Only the exact string "1" shows the stock label; any other value hides it, and that else
		// branch also resets views recycled from rows that showed it.
		if("1".equals(str_stock)){
			holder.tv_stock.setVisibility(View.VISIBLE);
		}else{
			holder.tv_stock.setVisibility(View.GONE);
		}
		// 营业标志
		String sign_check = CommonUtils.getO(map, "sign_check");
		// Only "2" shows the sign-check image, with the same reset for recycled views.
		if("2".equals(sign_check)){
			holder.iv_sign_check.setVisibility(View.VISIBLE);
		}else{
			holder.iv_sign_check.setVisibility(View.GONE);
		}
		return view;
	}

	public class ViewHolder {
		public TextView tv_customer_name;
		public TextView tv_create_timestamp;
		public ImageView iv_sign_check;
		private TextView tv_authorization;
		private TextView tv_stock;
	}

}
