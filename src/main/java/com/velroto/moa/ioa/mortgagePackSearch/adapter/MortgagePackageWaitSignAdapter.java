/*
 * Binds package maps to the shared joinbill item layout, reusing row views through the ViewHolder
 * kept in each view's tag. Each row shows "cre_pkg_code", "cre_per_name" and "remark" as plain
 * text and hides the status field.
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

public class MortgagePackageWaitSignAdapter extends BaseAdapter {
	/** 数据源 */
	List<Map<String, Object>> list = null;

	/** 上下文 */
	Context context;
	
	public MortgagePackageWaitSignAdapter(Context ctx,
			List<Map<String, Object>> list) {
		this.context = ctx;
		this.list = list;
	}
	
	
	/**
	 * 数据源改变时使用
	 * @param list
	 */
	public void setData(List<Map<String, Object>> list) {
		// Replaces the list reference and redraws; a later null list simply shows no rows, because
		// getCount returns 0.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		// A row is inflated only when no recycled view is given; otherwise the tagged holder
		// supplies the four views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.joinbill_item_details, null);
			holder.jid_mortgage_code = (TextView) convertView
					.findViewById(R.id.jid_mortgage_code);
			holder.jid_mortgage_name = (TextView) convertView
					.findViewById(R.id.jid_mortgage_name);
			holder.jid_describet = (TextView) convertView
					.findViewById(R.id.jid_describet);
			holder.jid_status = (TextView) convertView
					.findViewById(R.id.jid_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The code is shown on its own, with no cabinet suffix, unlike the cabinet-aware variant
		// of this layout.
		holder.jid_mortgage_code.setText(CommonUtils.getO(list.get(position), "cre_pkg_code"));
		holder.jid_mortgage_name.setText(CommonUtils.getO(list.get(position), "cre_per_name"));
		holder.jid_describet.setText(CommonUtils.getO(list.get(position), "remark"));
		// Hidden on every bind, so a reused row never shows the status field.
		holder.jid_status.setVisibility(View.GONE);
		return convertView;
	}


	public class ViewHolder {
		/** 按揭编号 */
		private TextView jid_mortgage_code;
		/** 姓名 */
		private TextView jid_mortgage_name;
		/** 补件 */
		private TextView jid_describet;
		/** 进度 */
		private TextView jid_status;
	}
}
