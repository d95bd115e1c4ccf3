/*
 * Shows each string of the list as one padded TextView. The row whose index equals selected is
 * colored blue and every other row black. A null list reports zero rows.
 */
package com.velroto.moa.util.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;

import java.util.List;

/**
 * 下拉选择弹出框的列表适配器，选中项显示为蓝色
 */
public class PopUpWindowAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	// 选中项的索引
	private Integer selected;

	public PopUpWindowAdapter(Context context, List<String> list, Integer selected) {
		this.context = context;
		this.list = list;
		this.selected = selected;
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
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// This is 12 dp in pixels; at density 2.0 it is 24 px. Padding is set only when a new
			// view is made, because reused views already have it.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
		}
		textView.setText(list.get(position));
		// selected is unboxed and compared with the int position by value. A null selected
		// highlights no row.
		boolean isSelected = selected != null && selected == position;
		textView.setTextColor(context.getResources().getColor(isSelected ? R.color.font_blue : R.color.font_black));
		return textView;
	}
}
