/*
 * Lists attachments by their original file name, underlined, each with a delete control. The
 * delete control is made visible only when a DialogCallback was supplied, and tapping it reports
 * the row position through cb.onPosition. The adapter removes nothing itself; the list changes
 * only through setData.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.callback.DialogCallback;

import java.util.List;
import java.util.Map;

public class EnclosureAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;
	DialogCallback cb;

	public EnclosureAdapter(Context context, List<Map<String, Object>> list, DialogCallback cb) {
		this.context = context;
		this.list = list;
		this.cb = cb;
	}
	
	/**
	 * Replaces the attachment list and redraws; null gives an empty list through getCount.
	 */
	public void setData(List<Map<String, Object>> list) {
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
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.fol_item_enclosure, null);
		viewHolder.fie_tv_enclosure = (TextView) view.findViewById(R.id.fie_tv_enclosure);
		viewHolder.fie_detele = (TextView) view.findViewById(R.id.fie_detele);
		viewHolder.fie_tv_enclosure.setText(CommonUtils.getO(list.get(position), "attachment_old_name"));
		// setFlags replaces the paint's flags with the underline flag, so the file name is drawn
		// underlined.
		viewHolder.fie_tv_enclosure.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Without a callback this step is skipped and the delete control keeps the visibility set
		// in the layout.
		if(cb != null){
			viewHolder.fie_detele.setVisibility(View.VISIBLE);
		}
		viewHolder.fie_detele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the row index captured at bind time, so the callback receives the
				// index into the list being shown.
				cb.onPosition(position);
			}
		});
		return view;
	}
	public class ViewHolder {
		private TextView fie_tv_enclosure,fie_detele;
	}
}
