/*
 * Lists the houses of a mortgage pack, one row per map, each labelled with a letter while the list
 * is small enough. A row shows the house address and its size in square metres. setDataList swaps
 * the list and redraws, and getView reuses rows through ViewHolder tags.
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

public class MortgagePackHouseAdapter extends BaseAdapter {
	List<Map<String, Object>> data = null;
	Context context;

	public MortgagePackHouseAdapter(Context context,
									List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
	}

	/**
	 * Replacing the list can also change how rows are labelled, since the labelling rule depends
	 * on the list size.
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

	static class ViewHolder {
		public TextView tv_mp_house_bh;
		public TextView tv_mp_house_info;
		public TextView tv_mp_house_area;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mortgage_pack_house, null);
			holder.tv_mp_house_bh = (TextView) convertView.findViewById(R.id.tv_mp_house_bh);
			holder.tv_mp_house_info = (TextView) convertView.findViewById(R.id.tv_mp_house_info);
			holder.tv_mp_house_area = (TextView) convertView.findViewById(R.id.tv_mp_house_area);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Letter suffix A-Z only while there are at most 26 houses
		if (data.size()<=26){
			// 65 is the char code of 'A', so position 0 gets A, position 2 gets 67, which is C,
			// and position 25 reaches Z.
			holder.tv_mp_house_bh.setText("房产"+(char)(65 + position));
		} else{
			// With 27 or more houses, every row gets the same bare label, and rows can be told
			// apart only by address and size.
			holder.tv_mp_house_bh.setText("房产");
		}
		holder.tv_mp_house_info.setText(CommonUtils.getO(data.get(position), "house_address"));
		// The size value is followed by a metre sign with a superscript two.
		holder.tv_mp_house_area.setText(CommonUtils.getO(data.get(position), "house_size")+"m\u00B2");

		return convertView;
	}

	public static int height = 0;
}
