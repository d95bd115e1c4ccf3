/*
 * Builds the finance menu: each map's menu_code picks an icon and, on tap, the screen to open,
 * while menu_name supplies the label. Codes 020301 to 020303 open the loan, expense and travel
 * bill forms. Codes 020304 to 020306 all open FinanceListAcitivity and differ only in the "in"
 * value and the "url" path passed as extras. The list is fixed at construction, and no method
 * replaces it.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.activity.ExpenseReimBursementFormActivity;
import com.velroto.moa.business.fol.activity.FinanceListAcitivity;
import com.velroto.moa.business.fol.activity.LoanBillActivity;
import com.velroto.moa.business.fol.activity.TravelReimBursementFormActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Description:财务管理菜单
 */
public class FinanceManagerMenuAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;
	public FinanceManagerMenuAdapter(Context context,List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		TextView tv_ico,tv_name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on each call, so an icon background from another menu entry cannot
		// linger.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_manager_menu, null);
		holder.tv_ico = (TextView)convertView.findViewById(R.id.tv_ico);
		holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		convertView.setTag(holder);

		// The same six codes drive both the icon here and the target screen in the click listener,
		// so adding a menu entry means extending both chains.
		if("020301".equals(CommonUtils.getO(list.get(position), "menu_code"))){
			holder.tv_ico.setBackgroundResource(R.drawable.ico_loan_bill);
		}else if("020302".equals(CommonUtils.getO(list.get(position), "menu_code"))){
			holder.tv_ico.setBackgroundResource(R.drawable.ico_money_reimbursement);
		}else if("020303".equals(CommonUtils.getO(list.get(position), "menu_code"))){
			holder.tv_ico.setBackgroundResource(R.drawable.ico_business_travel_reimbursement);
		}else if("020304".equals(CommonUtils.getO(list.get(position), "menu_code"))){
			holder.tv_ico.setBackgroundResource(R.drawable.ico_finance_approval);
		}else if("020305".equals(CommonUtils.getO(list.get(position), "menu_code"))){
			holder.tv_ico.setBackgroundResource(R.drawable.ico_collection_payment);
		}else if("020306".equals(CommonUtils.getO(list.get(position), "menu_code"))){
			holder.tv_ico.setBackgroundResource(R.drawable.ico_finance_bill);
		}
		holder.tv_name.setText(CommonUtils.getO(list.get(position), "menu_name"));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The intent is built when tapped, reading menu_code from the list at that moment.
				Intent intent = new Intent();
				if("020301".equals(CommonUtils.getO(list.get(position), "menu_code"))){
					intent.setClass(context, LoanBillActivity.class);
				}else if("020302".equals(CommonUtils.getO(list.get(position), "menu_code"))){
					intent.setClass(context, ExpenseReimBursementFormActivity.class);
				}else if("020303".equals(CommonUtils.getO(list.get(position), "menu_code"))){
					intent.setClass(context, TravelReimBursementFormActivity.class);
				}else if("020304".equals(CommonUtils.getO(list.get(position), "menu_code"))){
					intent.setClass(context, FinanceListAcitivity.class);
					// Finance review passes in "0" with the apply-list path; the list screen gets
					// both its mode and its endpoint from these two extras.
					intent.putExtra("in", "0");
					intent.putExtra("url", "/folm/getApplyList.do");
				}else if("020305".equals(CommonUtils.getO(list.get(position), "menu_code"))){
					intent.setClass(context, FinanceListAcitivity.class);
					// Payment confirmation passes in "1" with the pay-confirm list path.
					intent.putExtra("in", "1");
					intent.putExtra("url", "/folm/getPayConfirmList.do");
				}else if("020306".equals(CommonUtils.getO(list.get(position), "menu_code"))){
					intent.setClass(context, FinanceListAcitivity.class);
					// The bill list passes in "2" with the bill-list path.
					intent.putExtra("in", "2");
					intent.putExtra("url", "/folm/getBillList.do");
				}
				// The activity is started through the context given to the constructor, so that
				// context must be able to start activities.
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
