/*
 * Binds draw entries, each a map with a String "check" flag, to rows with a checkbox, a status
 * text and a name. The check flag holds the selection: the checkbox shows it, and both ticking the
 * box and tapping the row write it, after which message 3 goes to the caller's handler. Only
 * entries with in_order_status "4" show the checkbox.
 */
package com.velroto.moa.wms.enroll.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.wms.businessRelevant.adapter.ChangeInfoAdapter;

import java.util.List;
import java.util.Map;

public class MortgageAdapter extends BaseAdapter {

	/**
	 * An entry counts as selected only when its raw "check" value equals the String "1".
	 */
	List<Map<String, Object>> list = null;
	Context context;
	/**
	 * Position of the last row tap.
	 */
	int flag = 0;
	Handler handler;
	private ChangeInfoAdapter change_info_adapter = null;
	
	public MortgageAdapter(Context context,
			List<Map<String, Object>> list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;

	}

	public void setdata(List<Map<String, Object>> list) {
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
		// A new row is inflated on each call, so no listener or visibility from another position
		// carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_enroll_mortgage, null);
		viewHolder.cb_electron = (CheckBox)convertView.findViewById(R.id.cb_electron);
		viewHolder.tv_state = (TextView)convertView.findViewById(R.id.tv_state);
		viewHolder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
		viewHolder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
		viewHolder.v_line = convertView.findViewById(R.id.v_line);
		convertView.setTag(viewHolder);
		
		// The checked state is set before the change listener is attached, so this initial
		// setChecked does not write back into the map.
		if("1".equals(list.get(position).get("check"))){
			viewHolder.cb_electron.setChecked(true);
		}else{
			viewHolder.cb_electron.setChecked(false);
		}
			
		viewHolder.cb_electron.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the map in step with the box. On a tap, CompoundButton toggles before
				// calling its click listener, so this runs before the listener below sends message
				// 3.
				if(isChecked){
					list.get(position).put("check", "1");
				}else{
					list.get(position).put("check", "0");
				}
			}
		});
		
		// Status 1 shows the won state and its draw number; for example, order_number 3 gives
		// "(第3签)". Statuses 1 to 3 hide the checkbox, 4 shows it with empty texts, and other
		// values keep the layout defaults.
		if("1".equals(CommonUtils.getO(list.get(position), "in_order_status"))){//已中签
			viewHolder.cb_electron.setVisibility(View.GONE);
			viewHolder.tv_state.setText("已中签");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.font_blue));
			viewHolder.tv_num.setText("(第"+CommonUtils.getO(list.get(position), "order_number")+"签)");
		}else if("2".equals(CommonUtils.getO(list.get(position), "in_order_status"))){//未中签
			viewHolder.cb_electron.setVisibility(View.GONE);
			viewHolder.tv_state.setText("未中签");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.font_gray));
			viewHolder.tv_num.setText("");
		}else if("3".equals(CommonUtils.getO(list.get(position), "in_order_status"))){//待抽签
			viewHolder.cb_electron.setVisibility(View.GONE);
			viewHolder.tv_state.setText("待抽签");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.font_green));
			viewHolder.tv_num.setText("");
		}else if("4".equals(CommonUtils.getO(list.get(position), "in_order_status"))){//待选择
			viewHolder.cb_electron.setVisibility(View.VISIBLE);
			viewHolder.tv_state.setText("");
			viewHolder.tv_num.setText("");
		}
		
		viewHolder.tv_type.setText(CommonUtils.getO(list.get(position), "order_detail_name"));
		viewHolder.v_line.setVisibility(View.GONE);
		
		viewHolder.cb_electron.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(3);
			}
		});
		
		// A tap anywhere on the row flips the flag from "1" to "0", or from anything else to "1".
		// It does not touch the checkbox on screen, which changes only when the list is bound
		// again.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = position;
				if("1".equals(list.get(flag).get("check"))){
					list.get(flag).put("check", "0");
				}else{
					list.get(flag).put("check", "1");
				}
				handler.sendEmptyMessage(3);
			}
		});
		
		return convertView;
		
	}

	public class ViewHolder {
		TextView tv_state,tv_num,tv_type;
		CheckBox cb_electron;
		View v_line;
	}

}
