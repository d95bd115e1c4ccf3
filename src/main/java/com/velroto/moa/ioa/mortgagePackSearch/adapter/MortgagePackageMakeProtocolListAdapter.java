/*
 * Backs the nested house list inside each protocol row, showing every house's address and its size
 * with a "m²" suffix. Row views are reused through the ViewHolder kept in each view's tag. A
 * divider is drawn between houses but not after the last one.
 */
package com.velroto.moa.ioa.mortgagePackSearch.adapter;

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

public class MortgagePackageMakeProtocolListAdapter extends BaseAdapter {
	/** 数据源 */
	List<Map<String, Object>> list = null;

	/** 上下文 */
	Context context;
	
	public MortgagePackageMakeProtocolListAdapter(Context ctx,
			List<Map<String, Object>> list) {
		this.context = ctx;
		this.list = list;
	}
	
	/**
	 * 数据源改变时使用
	 * @param list
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, which is what the parent adapter relies on when a protocol
		// has no houses.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 维护Item的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; otherwise the tagged holder is
		// reused, so every field below is reset each time.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_make_protocol_house_list, null);
			
			holder.tv_mpmp_adreess = (TextView) convertView
					.findViewById(R.id.tv_mpmp_adreess);
			holder.tv_mpmp_area = (TextView) convertView
					.findViewById(R.id.tv_mpmp_area);
			holder.vl_mphl = convertView
					.findViewById(R.id.vl_mphl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_mpmp_adreess.setText(CommonUtils.getO(list.get(position), "house_address"));
		// The unit is appended as text, so a size of "89.5" shows as "89.5m²"; whatever getO
		// returns still gets the suffix.
		holder.tv_mpmp_area.setText(CommonUtils.getO(list.get(position), "house_size")+"m²");
		// Set in both branches because a reused view may have been the last row before; with two
		// houses, only row 0 shows the divider.
		if (position == list.size()-1) {
			holder.vl_mphl.setVisibility(View.GONE);
		}else {
			holder.vl_mphl.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		/** 房产地址 */
		private TextView tv_mpmp_adreess;
		/** 房产面积 */
		private TextView tv_mpmp_area;
		/** 竖线 */
		private View vl_mphl;
	}
}
