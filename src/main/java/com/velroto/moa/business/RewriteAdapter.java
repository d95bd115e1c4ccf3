/*
 * Backs list adapters with a list of row maps: getCount treats a null list as zero rows, getItem
 * returns the row map at that position, and the position also serves as the item id.
 */
package com.velroto.moa.business;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 统计列表适配器的公共父类：保存行数据，子类只写 getView
 */

public abstract class RewriteAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public RewriteAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	// 刷新重新赋值
	public void setDataList(List<Map<String, Object>> list) {
		// Replacing the reference and then notifying makes the list call getCount and getView
		// again for the new rows.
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
}
