/*
 * Shows a list of bill records as expandable rows, each with its bill code, a print-contract
 * section shown when is_print is "1", and a nested ChangeInfoAdapter list of the bill's
 * orgDetailList entries. Each row's open or closed state lives in the record map under the key
 * "open", so it survives redraws. getView inflates a fresh row on every call instead of reusing
 * convertView. A header click flips the state, writes it back to the map and calls
 * notifyDataSetChanged, so the list redraws from that stored key.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class ChangeBillAdapter extends BaseAdapter{
	List<Map<String, Object>> list = null;
	Context context;
	int flag = 0;
	private ChangeInfoAdapter change_info_adapter = null;
	
	public ChangeBillAdapter(Context c,List<Map<String, Object>>l) {
		context = c;
		list = l;
	}
	public void setdata(List<Map<String, Object>>l){
		list = l;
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
		View view = null;
		// A new holder and view are built for each call, so no view state carries over between
		// rows. The click listener below captures this holder and the final position.
		final ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.item_change_bill, null);
		holder.icb_rl_head = (RelativeLayout) view.findViewById(R.id.icb_rl_head);
		holder.icb_arrow = (TextView) view.findViewById(R.id.icb_arrow);
		holder.icb_bill_code = (TextView) view.findViewById(R.id.icb_bill_code);
		holder.icb_ll_print_contract = (LinearLayout) view.findViewById(R.id.icb_ll_print_contract);
		holder.icb_ll_other = (LinearLayout) view.findViewById(R.id.icb_ll_other);
		holder.nlv_change_bill = (NoScrollListView) view.findViewById(R.id.nlv_change_bill);
		holder.view_line_change = view.findViewById(R.id.view_line_change);
		view.setTag(holder);
		holder.icb_bill_code.setText(CommonUtils.getO(list.get(position), "prot_code"));
		if("1".equals(CommonUtils.getO(list.get(position), "is_print"))){
			holder.icb_ll_print_contract.setVisibility(View.VISIBLE);
		}else{
			holder.icb_ll_print_contract.setVisibility(View.GONE);
		}
		// Clicking the header toggles the detail area and arrow and records the result as "0" or
		// "1" in the record, so the redraw that follows keeps it. This writes into the caller's
		// own maps.
		holder.icb_rl_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = position;
	        	if(holder.icb_ll_other.getVisibility() == View.VISIBLE){
	        		holder.icb_ll_other.setVisibility(View.GONE);
	        		holder.icb_arrow.setBackgroundResource(R.drawable.arrow_close);
					list.get(position).put("open", "0");
					notifyDataSetChanged();
	        	}else{
	        		holder.icb_ll_other.setVisibility(View.VISIBLE);
	        		holder.icb_arrow.setBackgroundResource(R.drawable.arrow_open);
					list.get(position).put("open", "1");
					notifyDataSetChanged();
	        	}
			}
		});
		
		// The nested list gets from "1", which makes ChangeInfoAdapter show org_name and
		// org_value. This field keeps only the adapter of the row drawn most recently.
		change_info_adapter = new ChangeInfoAdapter(context, CommonUtils.getList(list.get(position), "orgDetailList"), "1");
		holder.nlv_change_bill.setAdapter(change_info_adapter);
		
		// 判断展开关闭
		if("1".equals(CommonUtils.getO(list.get(position), "open"))){
			holder.icb_ll_other.setVisibility(View.VISIBLE);
			holder.icb_arrow.setBackgroundResource(R.drawable.arrow_open);
		}else{
			holder.icb_ll_other.setVisibility(View.GONE);
			holder.icb_arrow.setBackgroundResource(R.drawable.arrow_close);
		}
		
		// The divider is hidden on the last row only.
		if(position == list.size() - 1){
			holder.view_line_change.setVisibility(View.GONE);
		}else{
			holder.view_line_change.setVisibility(View.VISIBLE);
		}
		return view;
	}
	public class ViewHolder {
		TextView icb_bill_code, icb_arrow;
		RelativeLayout icb_rl_head;
		LinearLayout icb_ll_print_contract, icb_ll_other;
		NoScrollListView nlv_change_bill;
		View view_line_change;
	}

}
