/*
 * Binds a list of dated groups to rows. Each row shows the entry's "info_date" text above a nested
 * NoScrollListView, filled by a CompeletedInfoAdapter built from that entry's "res_02" list.
 * getView inflates a fresh row on every call and creates a new child adapter for it. The list_son
 * and adapter fields hold whichever row was built last, and each call overwrites them. setData
 * swaps the backing list and asks the attached list to redraw.
 */
package com.velroto.moa.ioa.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class CompeletedAdapter extends BaseAdapter {
	List<Map<String, Object>> list = null;
	List<Map<String, Object>> list_son = null;
	Context context;
	CompeletedInfoAdapter adapter = null;

	public CompeletedAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_completed, null);
		holder.tv_fill_time = (TextView) view.findViewById(R.id.tv_fill_time);
		holder.lv_completed = (NoScrollListView) view.findViewById(R.id.lv_completed);
		holder.v_line = view.findViewById(R.id.v_line);

		holder.tv_fill_time.setText(CommonUtils.getO(list.get(position), "info_date"));
		// The cast is unchecked: "res_02" has to hold a List of maps, or a ClassCastException is
		// thrown here.
		list_son = (List<Map<String, Object>>) list.get(position).get("res_02");
		adapter = new CompeletedInfoAdapter(context, list_son);
		holder.lv_completed.setAdapter(adapter);
		// The separator line is hidden only under the last row; with three entries, positions 0
		// and 1 show it and position 2 does not.
		if (position == list.size() - 1) {
			holder.v_line.setVisibility(View.GONE);
		} else {
			holder.v_line.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public class ViewHolder {
		private TextView tv_fill_time;
		private NoScrollListView lv_completed;
		private View v_line;
	}
}
