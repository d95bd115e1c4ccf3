/*
 * Shows a list of reason maps as check-box rows and writes each box's state back into its own map,
 * so the caller's list ends up holding the user's choices. getView builds a fresh row on every
 * call, takes the label from "reason_name" and the tick from "isChecked", then wires two
 * listeners: a row tap flips the box, and the box change stores "1" or "0" under "isChecked". The
 * constructor keeps the caller's list reference, so every change made here is visible to whoever
 * passed it in.
 */
package com.velroto.moa.ioa.mortgagePackSearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class MortgagePackSearchBackOrErrReasonAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;

	public MortgagePackSearchBackOrErrReasonAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// a new row is inflated every time, so the listeners never act on a recycled row
		final ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.item_mortgage_pack_search_sign_choice, null);
		holder.cb_search_sign_choice = (CheckBox)view.findViewById(R.id.cb_search_sign_choice);
		holder.tv_search_sign_choice_name = (TextView)view.findViewById(R.id.tv_search_sign_choice_name);
		view.setTag(holder);
		holder.tv_search_sign_choice_name.setText(CommonUtils.getO(list.get(position),"reason_name"));
		// Only the string "1" ticks the box; null, a missing key or any other value leaves it
		// unticked.
		holder.cb_search_sign_choice.setChecked("1".equals(list.get(position).get("isChecked")));
		
		// The listener is attached after the first setChecked, so filling the row never rewrites
		// the map; only later changes by the user reach it.
		holder.cb_search_sign_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					list.get(position).put("isChecked", "1");
				}else {
					list.get(position).put("isChecked", "0");
				}
			}
		});
		// A tap anywhere on the row flips the box, which fires the listener above and so also
		// updates "isChecked".
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.cb_search_sign_choice.isChecked()) {
					holder.cb_search_sign_choice.setChecked(false);
				}else {
					holder.cb_search_sign_choice.setChecked(true);
				}
			}
		});
		return view;
	}

	public static class ViewHolder{
		public CheckBox cb_search_sign_choice;
		public TextView tv_search_sign_choice_name;
	}

}
