/*
 * Shows one row per payment map: getView reuses rows through a ViewHolder kept in the view's tag,
 * reads customer, product, bill code, date and amount from the map by key, and colors the amount
 * by its sign. setData swaps the list and triggers a redraw, and a null list counts as no rows.
 */
package com.velroto.moa.business.commission.adapter;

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

/**
 * 其他款项明细列表（getPersonnelCommMonMoa 的行：客户、产品、单据编号、日期、金额）
 */
public class OtherItemAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list_bean;

	public OtherItemAdapter(Context context, List<Map<String, Object>> list_bean) {
		this.context = context;
		this.list_bean = list_bean;
	}

	public void setData(List<Map<String, Object>> list_bean) {
		this.list_bean = list_bean;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list_bean == null ? 0 : list_bean.size();
	}

	@Override
	public Object getItem(int position) {
		return list_bean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Rows are inflated once with no parent and tagged with their holder, so a recycled
			// row skips the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.bus_commission_other_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = list_bean.get(position);
		holder.tv_cus_name.setText(CommonUtils.getO(map, "cus_name"));// 客户姓名
		holder.tv_product_name.setText(CommonUtils.getO(map, "product_name"));// 产品名称
		holder.tv_bill_code.setText("单据编号\t" + CommonUtils.getO(map, "bill_code"));// 单据编号
		holder.tv_date.setText(CommonUtils.getO(map, "date_of_payment"));// 日期

		// 金额含"-"（扣款）显示橙色，否则蓝色
		String other_mon = CommonUtils.getO(map, "other_mon");
		// Any "-" in the text counts, so "-200.00" turns orange and "200.00" blue. Both branches
		// set a color because a recycled row keeps the color of the row it last showed.
		if (other_mon.contains("-")) {
			holder.tv_other_mon.setTextColor(context.getResources().getColor(R.color.font_orange));
		} else {
			holder.tv_other_mon.setTextColor(context.getResources().getColor(R.color.font_blue));
		}
		holder.tv_other_mon.setText(other_mon);// 其他款项金额

		return convertView;
	}

	/**
	 * Caches the five text views of one row so getView only has to set text and color.
	 */
	static class ViewHolder {
		public TextView tv_cus_name;
		public TextView tv_product_name;
		public TextView tv_bill_code;
		public TextView tv_date;
		public TextView tv_other_mon;

		public ViewHolder(View item) {
			tv_cus_name = (TextView) item.findViewById(R.id.tv_other_cus_name);
			tv_product_name = (TextView) item.findViewById(R.id.tv_other_product_name);
			tv_bill_code = (TextView) item.findViewById(R.id.tv_other_bill_code);
			tv_date = (TextView) item.findViewById(R.id.tv_other_date);
			tv_other_mon = (TextView) item.findViewById(R.id.tv_other_mon);
		}
	}
}
