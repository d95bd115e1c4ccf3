/*
 * Shows product bill rows, one freshly inflated view per map, with the product name and an amount.
 * The amount gets the unit 万元 appended unless the product name already contains that text.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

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

public class ProductBillAdapter extends BaseAdapter {

	List<Map<String, Object>> list = null;
	Context context;

	public ProductBillAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;

	}
	/**
	 * Replaces the list reference and triggers a redraw; a null list shows zero rows.
	 */
	public void setdata(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();		
			View member_view = LayoutInflater.from(context).inflate(R.layout.item_product_bill, null);
		    holder.tv_product_name = (TextView)member_view.findViewById(R.id.tv_product_name);
		    holder.tv_product_money =(TextView)member_view.findViewById(R.id.tv_product_money);
			member_view.setTag(holder);
			holder.tv_product_name.setText(CommonUtils.getO(list.get(position), "product_name"));
			// The unit check is made on product_name, not on the amount: name "A" with amount "10"
			// shows "10万元", while a name containing 万元 shows the amount bare.
			if(CommonUtils.getO(list.get(position), "product_name").contains("万元"))
			{
				holder.tv_product_money.setText(CommonUtils.getO(list.get(position), "product_account"));
			}
			else 
			{
				holder.tv_product_money.setText(CommonUtils.getO(list.get(position), "product_account")+"万元");
			}
		return member_view;
		
	}
	public class ViewHolder{
		TextView tv_product_name;//产品名称
		TextView tv_product_money;//金额
		
	}
}
