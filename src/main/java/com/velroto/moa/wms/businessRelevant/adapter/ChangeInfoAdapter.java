/*
 * Binds name and value pairs from a list of maps to rows of the change-info layout, in one of two
 * modes chosen by the from string given to the constructor. With from "1", as ChangeBillAdapter
 * passes, each row shows org_name and org_value in gray without a divider. Any other value shows
 * change_name and change_value in black with the divider. Each call inflates a new row rather than
 * reusing convertView.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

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

public class ChangeInfoAdapter extends BaseAdapter{
	List<Map<String, Object>> list = null;
	Context context;
	int flag = 0;
	String from = "";
	
	public ChangeInfoAdapter(Context c,List<Map<String, Object>>l,String from) {
		context = c;
		list = l;
		this.from = from;
	}
	/**
	 * Replaces the list reference and asks the attached views to redraw.
	 */
	public void setdata(List<Map<String, Object>>l){
		list = l;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		View view = null;
		final ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.item_change_info, null);
		holder.asm_change_name = (TextView) view.findViewById(R.id.asm_change_name);
		holder.asm_tv_change_info = (TextView) view.findViewById(R.id.asm_tv_change_info);
		holder.v_line = view.findViewById(R.id.v_line);
		
		view.setTag(holder);
		// 如果是来自单据变更
		if("1".equals(from)){
			holder.asm_tv_change_info.setTextColor(context.getResources().getColor(R.color.font_gray));
			holder.asm_change_name.setText(CommonUtils.getO(list.get(position),"org_name"));
			holder.asm_tv_change_info.setText(CommonUtils.getO(list.get(position), "org_value"));
			holder.v_line.setVisibility(View.GONE);
		}else{
			holder.asm_tv_change_info.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.asm_change_name.setText(CommonUtils.getO(list.get(position),"change_name"));
			holder.asm_tv_change_info.setText(CommonUtils.getO(list.get(position), "change_value"));
			holder.v_line.setVisibility(View.VISIBLE);
		}
		return view;
	}
	public class ViewHolder {
		TextView asm_change_name, asm_tv_change_info;
		View v_line;
	}

}
