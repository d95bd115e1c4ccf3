/*
 * Renders one read-only row per bill map for the finance review, payment-confirmation and bill
 * lists. Each row shows an icon chosen by bill_type, the charge-off type as a badge, and the
 * bill's name, date, amount, cause and applicant. Tapping a row sends a Message with what 106 and
 * the row's map to the caller's Handler. There are no per-row action buttons.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Description:财务审核、收付款确认、付款单
 */
public class FinanceListAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;
	String in = "";
	Handler handler;

	public FinanceListAdapter(Context context, List<Map<String, Object>> list, String in, Handler handler) {
		this.context = context;
		this.list = list;
		this.in = in;
		this.handler = handler;
	}

	/**
	 * Replaces the backing list and redraws; null makes the list show no rows.
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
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

	public class ViewHolder {
		TextView ico, tv_bill_name, tv_bill_state, tv_bill_time, tv_total_amount, tv_bill_cause, tv_apply_user_name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on each call, so nothing from an earlier row carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_list, null);
		holder.ico = (TextView)convertView.findViewById(R.id.ico);
		holder.tv_bill_name = (TextView)convertView.findViewById(R.id.tv_bill_name);
		holder.tv_bill_state = (TextView)convertView.findViewById(R.id.tv_bill_state);
		holder.tv_bill_time = (TextView)convertView.findViewById(R.id.tv_bill_time);
		holder.tv_total_amount = (TextView)convertView.findViewById(R.id.tv_total_amount);
		holder.tv_bill_cause = (TextView)convertView.findViewById(R.id.tv_bill_cause);
		holder.tv_apply_user_name = (TextView)convertView.findViewById(R.id.tv_apply_user_name);
		convertView.setTag(holder);
		
		// Types 1, 2 and 3 map to the loan, expense and travel icons; other types keep the
		// layout's background.
		if("1".equals(CommonUtils.getO(list.get(position), "bill_type"))){
			holder.ico.setBackgroundResource(R.drawable.ico_loan_bill_gray);
		}else if("2".equals(CommonUtils.getO(list.get(position), "bill_type"))){
			holder.ico.setBackgroundResource(R.drawable.ico_money_reimbursement_gray);
		}else if("3".equals(CommonUtils.getO(list.get(position), "bill_type"))){
			holder.ico.setBackgroundResource(R.drawable.ico_business_travel_reimbursement_ray);
		}
		
		holder.tv_bill_name.setText(CommonUtils.getO(list.get(position), "bill_type_name"));
		// An empty charge_off_type hides the badge with GONE, which frees its space. Its text
		// comes from charge_off_type_name and is set either way.
		if("".equals(CommonUtils.getO(list.get(position), "charge_off_type"))){
			holder.tv_bill_state.setVisibility(View.GONE);
		}else{
			holder.tv_bill_state.setVisibility(View.VISIBLE);
		}
		holder.tv_bill_state.setText(CommonUtils.getO(list.get(position), "charge_off_type_name"));
		holder.tv_bill_time.setText(CommonUtils.getO(list.get(position), "apply_date"));
		holder.tv_total_amount.setText(CommonUtils.getO(list.get(position), "total_amount"));
		holder.tv_bill_cause.setText(CommonUtils.getO(list.get(position), "bill_cause"));
		holder.tv_apply_user_name.setText(CommonUtils.getO(list.get(position), "apply_user_name"));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike FinanceBillListAdapter, no CommonUtils.filter() check runs here, so every
				// tap sends a message.
				Message msg = new Message();
				msg.what = 106;
				// The map is read at tap time, so it comes from the list that is current when the
				// row is tapped.
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
