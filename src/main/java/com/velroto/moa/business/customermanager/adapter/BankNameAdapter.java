/*
 * Binds a list of BankNameBean items to item_bank_name rows that show each bean's bank name,
 * reusing recycled row views through a holder stored in the view tag.
 */
package com.velroto.moa.business.customermanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.db.bean.BankNameBean;

import java.util.List;

public class BankNameAdapter extends BaseAdapter {
	private Context context;
	private List<BankNameBean> list;

	public BankNameAdapter(Context context, List<BankNameBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference, not its contents, then asks the list view to redraw; a null
	 * list shows zero rows.
	 */
	public void setDate(List<BankNameBean> websitelist) {
		this.list = websitelist;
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
		// The text view is looked up only for newly inflated rows; recycled rows carry their
		// holder as the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_name, null);
			holder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_bankname.setText(list.get(position).getBank_name());
		return convertView;
	}

	public static class ViewHolder {
		private TextView tv_bankname;
	}

}
