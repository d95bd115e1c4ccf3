/*
 * Renders one row per payment or reimbursement bill map. It picks an icon from bill_type, a badge
 * style from bill_state, and which action buttons appear from the comma-separated oper_flag. Each
 * button and the row itself report a tap by sending a Message to the caller's Handler, with what
 * set to a fixed code and obj set to the row's map. The five actions use 101 to 105 and the row
 * uses 106. The caller supplies the first list in the constructor and can later replace it through
 * setData, which redraws the list.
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
 * Description:付款单/报销单
 * 操作 1撤回、2修改、3编辑、4取消、5转交审批
 */
public class FinanceBillListAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;
	String in = "";
	/**
	 * Receives every click message sent from getView, so it must be non-null before any row or
	 * button is tapped.
	 */
	Handler handler;
	/**
	 * Holds only the split flags of the row drawn most recently, because getView overwrites it on
	 * each call.
	 */
	String[] oper_flag;

	public FinanceBillListAdapter(Context context, List<Map<String, Object>> list, String in, Handler handler) {
		this.context = context;
		this.list = list;
		this.in = in;
		this.handler = handler;
	}

	/**
	 * Replaces the backing list and asks the attached view to redraw; passing null makes getCount
	 * return 0.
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

	/**
	 * Groups the row's TextViews; it is stored as the row's tag, but getView builds a new one on
	 * every call anyway.
	 */
	public class ViewHolder {
		TextView ico, tv_bill_name, tv_bill_state, tv_bill_time, tv_total_amount, tv_bill_cause, tv_apply_user_name,
				tv_withdraw, tv_update,tv_edit,tv_cancel,tv_process;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no visibility or
		// styling from an earlier row can carry over.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_bill_list, null);
		holder.ico = (TextView)convertView.findViewById(R.id.ico);
		holder.tv_bill_name = (TextView)convertView.findViewById(R.id.tv_bill_name);
		holder.tv_bill_time = (TextView)convertView.findViewById(R.id.tv_bill_time);
		holder.tv_bill_state = (TextView)convertView.findViewById(R.id.tv_bill_state);
		holder.tv_bill_time = (TextView)convertView.findViewById(R.id.tv_bill_time);
		holder.tv_total_amount = (TextView)convertView.findViewById(R.id.tv_total_amount);
		holder.tv_bill_cause = (TextView)convertView.findViewById(R.id.tv_bill_cause);
		holder.tv_apply_user_name = (TextView)convertView.findViewById(R.id.tv_apply_user_name);
		holder.tv_withdraw = (TextView)convertView.findViewById(R.id.tv_withdraw);
		holder.tv_update = (TextView)convertView.findViewById(R.id.tv_update);
		holder.tv_edit= (TextView)convertView.findViewById(R.id.tv_edit);
		holder.tv_cancel= (TextView)convertView.findViewById(R.id.tv_cancel);
		holder.tv_process= (TextView)convertView.findViewById(R.id.tv_process);
		convertView.setTag(holder);
		
		// Types 1, 2 and 3 pick the loan, expense and travel icons; any other type leaves the icon
		// background as the layout defines it.
		if("1".equals(CommonUtils.getO(list.get(position), "bill_type"))){
			holder.ico.setBackgroundResource(R.drawable.ico_loan_bill_gray);
		}else if("2".equals(CommonUtils.getO(list.get(position), "bill_type"))){
			holder.ico.setBackgroundResource(R.drawable.ico_money_reimbursement_gray);
		}else if("3".equals(CommonUtils.getO(list.get(position), "bill_type"))){
			holder.ico.setBackgroundResource(R.drawable.ico_business_travel_reimbursement_ray);
		}
		
		holder.tv_bill_name.setText(CommonUtils.getO(list.get(position), "bill_type_name"));
		holder.tv_bill_time.setText(CommonUtils.getO(list.get(position), "apply_date"));
		// States 1 to 4 and 0 each pick a matching background and text colour; an unlisted state
		// keeps the layout's styling.
		if("1".equals(CommonUtils.getO(list.get(position), "bill_state"))){
			holder.tv_bill_state.setBackgroundResource(R.drawable.bg_corner_light_gray_10dp);
			holder.tv_bill_state.setTextColor(context.getResources().getColor(R.color.font_black));
		}else if("2".equals(CommonUtils.getO(list.get(position), "bill_state"))){
			holder.tv_bill_state.setBackgroundResource(R.drawable.bg_corner_light_blue_10dp);
			holder.tv_bill_state.setTextColor(context.getResources().getColor(R.color.font_blue));
		}else if("3".equals(CommonUtils.getO(list.get(position), "bill_state"))){
			holder.tv_bill_state.setBackgroundResource(R.drawable.bg_corner_light_orange_10dp);
			holder.tv_bill_state.setTextColor(context.getResources().getColor(R.color.font_light_orange));
		}else if("4".equals(CommonUtils.getO(list.get(position), "bill_state"))){
			holder.tv_bill_state.setBackgroundResource(R.drawable.bg_corner_light_green_10dp);
			holder.tv_bill_state.setTextColor(context.getResources().getColor(R.color.font_green));
		}else if("0".equals(CommonUtils.getO(list.get(position), "bill_state"))){
			holder.tv_bill_state.setBackgroundResource(R.drawable.bg_corner_light_red_10dp);
			holder.tv_bill_state.setTextColor(context.getResources().getColor(R.color.font_orange));
		}
		// An empty state name hides the badge with INVISIBLE, which still reserves its space so
		// the row does not shift.
		if("".equals(CommonUtils.getO(list.get(position), "bill_state_name"))){
			holder.tv_bill_state.setVisibility(View.INVISIBLE);
		}else{
			holder.tv_bill_state.setVisibility(View.VISIBLE);
			holder.tv_bill_state.setText(CommonUtils.getO(list.get(position), "bill_state_name"));
		}
		holder.tv_total_amount.setText(CommonUtils.getO(list.get(position), "total_amount"));
		holder.tv_bill_cause.setText(CommonUtils.getO(list.get(position), "bill_cause"));
		holder.tv_apply_user_name.setText(CommonUtils.getO(list.get(position), "apply_user_name"));
		//操作 1撤回、2修改、3编辑、4取消、5转交审批
		oper_flag = CommonUtils.getO(list.get(position), "oper_flag").split(",");
		// This loop only ever makes buttons visible and skips unknown codes. A button whose code
		// is absent keeps the layout's visibility, which is why each row must start from a freshly
		// inflated view.
		for (int i = 0; i < oper_flag.length; i++) {
			if("1".equals(oper_flag[i])){//撤回
				holder.tv_withdraw.setVisibility(View.VISIBLE);
			}else if("2".equals(oper_flag[i])){//修改
				holder.tv_update.setVisibility(View.VISIBLE);
			}else if("3".equals(oper_flag[i])){//编辑
				holder.tv_edit.setVisibility(View.VISIBLE);
			}else if("4".equals(oper_flag[i])){//取消
				holder.tv_cancel.setVisibility(View.VISIBLE);
			}else if("5".equals(oper_flag[i])){//转交审批
				holder.tv_process.setVisibility(View.VISIBLE);
			}
		}
		
		// All five buttons get listeners whether shown or not, and each sends its own what code
		// with the row's map.
		holder.tv_withdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When CommonUtils.filter() returns true, the tap is dropped and no message is
				// sent.
				if(CommonUtils.filter()){ return; }
				Message msg = new Message();
				msg.what = 101;
				// The map is fetched when tapped, not when drawn, so after setData it comes from
				// whatever list is current at that position.
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		holder.tv_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CommonUtils.filter()){ return; }
				Message msg = new Message();
				msg.what = 102;
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		holder.tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CommonUtils.filter()){ return; }
				Message msg = new Message();
				msg.what = 103;
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CommonUtils.filter()){ return; }
				Message msg = new Message();
				msg.what = 104;
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		holder.tv_process.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CommonUtils.filter()){ return; }
				Message msg = new Message();
				msg.what = 105;
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		
		// A tap elsewhere on the row sends 106, the same code FinanceListAdapter sends for its
		// rows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CommonUtils.filter()){ return; }
				Message msg = new Message();
				msg.what = 106;
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		
		return convertView;
	}
}
