/*
 * Shows package content items with check boxes backed by each map's is_selected value. The mode,
 * editable or read-only, is fixed at construction. In editable mode a box tap flips the map value
 * and redraws. The caller later reads the same list it passed in.
 */
package com.velroto.moa.ioa.joinbill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 抵押包内容勾选。可编辑时点选框把该行的 is_selected 在 "0"/"1" 之间切换，
 * 不可编辑时只显示。
 */
public class MortgagepackageContextAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/** 是否可修改 */
	private boolean isModify;

	public MortgagepackageContextAdapter(Context context, List<Map<String, Object>> list, boolean isModify) {
		this.context = context;
		this.list = list;
		this.isModify = isModify;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mortgagepackage_context, null);
			holder.imc_cb = (CheckBox) convertView.findViewById(R.id.imc_cb);
			holder.imc_name = (TextView) convertView.findViewById(R.id.imc_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imc_name.setText(CommonUtils.getO(list.get(position), "content_name"));
		holder.imc_cb.setChecked("1".equals(CommonUtils.getO(list.get(position), "is_selected")));
		// Set on every bind because rows are recycled. A disabled box ignores taps, so read-only
		// rows cannot change.
		holder.imc_cb.setEnabled(isModify);
		if (isModify) {
			holder.imc_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = list.get(position);
					// 提交时页面按 is_selected 为 "1" 收集内容 id
					if ("1".equals(CommonUtils.getO(map, "is_selected"))) {
						map.put("is_selected", "0");
					} else {
						map.put("is_selected", "1");
					}
					// The CheckBox has already toggled itself on click; the redraw rebinds it from
					// the map so the view and the data agree.
					notifyDataSetChanged();
				}
			});
		} else {
			// Clearing the listener keeps read-only rows from holding a handler that writes to the
			// list.
			holder.imc_cb.setOnClickListener(null);
		}
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox imc_cb;
		public TextView imc_name;
	}
}
