/*
 * Lists the house addresses of a mortgage pack, one row per map. Each row has a one-based number
 * label, the address, and a tappable view that passes the address to
 * CommonUtils.showHDMapAppDialog. setDataList replaces the list and redraws, and rows are recycled
 * through ViewHolder tags.
 */
package com.velroto.moa.wms.loan.adapter;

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

public class MortgagePackAddressAdapter extends BaseAdapter {
	List<Map<String, Object>> data = null;
	Context context;

	public MortgagePackAddressAdapter(Context context,
									  List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
	}

	/**
	 * The click listeners read data at tap time, so once this call runs, a tap uses the new list.
	 */
	public void setDataList(List<Map<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the label, the address text and the tappable view of one row.
	 */
	static class ViewHolder {
		public TextView tv_mp_address_dz;
		public TextView tv_mp_address_info;
		public TextView tv_mp_address_img;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mortgage_pack_address, null);
			holder.tv_mp_address_dz = (TextView) convertView.findViewById(R.id.tv_mp_address_dz);
			holder.tv_mp_address_info = (TextView) convertView.findViewById(R.id.tv_mp_address_info);
			holder.tv_mp_address_img = (TextView) convertView.findViewById(R.id.tv_mp_address_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Numbering is one-based: position 0 is labelled with 1 and position 2 with 3.
		holder.tv_mp_address_dz.setText("地址"+(position+1));
		holder.tv_mp_address_info.setText(CommonUtils.getO(data.get(position), "house_address"));
        // The listener is rebound on each getView so it carries this call's position; the address
        // is looked up in data when tapped, not captured when bound.
        holder.tv_mp_address_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showHDMapAppDialog(context,CommonUtils.getO(data.get(position),"house_address"));
            }
        });

		return convertView;
	}

	public static int height = 0;
}
