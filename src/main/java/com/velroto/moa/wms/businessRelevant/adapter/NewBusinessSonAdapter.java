/*
 * Lists menu entries, each a map with a display name, a menu code and, for one code, a URL, and
 * turns a tap on an entry into a screen launch. Each row is inflated fresh, shows the name and
 * code, and hides its divider on the last row. The tap handler reads the code back from the row's
 * code TextView and runs it through a fixed chain of codes to pick an activity and its extras. The
 * five bill-list codes all open one bill list screen, each with a mode string "0" to "4" and a
 * request path. The menu_url field is shared state: it is written while the "030101" row is bound
 * and read when that row is tapped.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.activity.GroupCommissionActivity;
import com.velroto.moa.business.commission.activity.GroupManageCommissionActivity;
import com.velroto.moa.business.commission.activity.PersonCommissionActivity;
import com.velroto.moa.business.commission.activity.PersonManagerCommissionActivity;
import com.velroto.moa.business.customermanager.activity.CustomerManagerActivity;
import com.velroto.moa.business.profit.activity.MyProfitListActivity;
import com.velroto.moa.business.statistics.activity.CompanyPerformanceActivity;
import com.velroto.moa.business.statistics.activity.DepartmentListActivity;
import com.velroto.moa.business.statistics.activity.MyPerformanceActivity;
import com.velroto.moa.business.statistics.activity.ServicesStatisticsActivity;
import com.velroto.moa.business.statistics.activity.TeamListActivity;
import com.velroto.moa.common.activity.RealTimeMonitormingActivity;
import com.velroto.moa.ioa.joinbill.activity.JoinBillListActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.MortgagePackSearchListActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.setPrinter.activity.HDSetPrinterActivity;
import com.velroto.moa.wms.business1_9_0.activity.CreditorRightDueActivity;
import com.velroto.moa.wms.business1_9_0.activity.ExpireActivity;
import com.velroto.moa.wms.business1_9_0.activity.SignMonitorActivity;
import com.velroto.moa.wms.businessRelevant.activity.NewBusinessBillAcitivity;
import com.velroto.moa.wms.businessRelevant.activity.PrivilegesApplicationAcitivity;
import com.velroto.moa.wms.loan.activity.MortgagePackListActivity;

import java.util.List;
import java.util.Map;

public class NewBusinessSonAdapter extends BaseAdapter{

	private List<Map<String, Object>> list=null;
	private int flag =0;
	/**
	 * Holds the URL from the most recently bound "030101" row and is shared by all rows; it stays
	 * empty until such a row has been bound.
	 */
	private String menu_url ="";
	
	private Context context;
	
	/**
	 * Taps start activities through this context with plain startActivity, so no result comes back
	 * to the caller.
	 */
	public NewBusinessSonAdapter(Context context,List<Map<String, Object>> list) {
		this.context = context;
		this.list=list;

	}
	/**
	 * Replaces the list wholesale and redraws; null empties the list because getCount then returns
	 * 0.
	 */
	public void setdata( List<Map<String, Object>> list){
		 this.list=list;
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
		// There is no convertView reuse: each call inflates a new row and builds a new holder, so
		// nothing from another row carries over, at the cost of one inflation per bind.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_business_new_son, null);
		holder.rl_business_new_son = (RelativeLayout) convertView.findViewById(R.id.rl_business_new_son);
		holder.tv_business_new_title_son = (TextView) convertView.findViewById(R.id.tv_business_new_title_son);
		holder.tv_business_new_id_son = (TextView) convertView.findViewById(R.id.tv_business_new_id_son);
		holder.business_new_son_line = convertView.findViewById(R.id.business_new_son_line);
		convertView.setTag(holder);
		holder.tv_business_new_title_son.setText(CommonUtils.getO(list.get(position), "menu_name"));
		holder.tv_business_new_id_son.setText(CommonUtils.getO(list.get(position), "menu_code"));
		// The divider is hidden only at the last position; for example, with 4 entries position 3
		// hides it and positions 0 to 2 show it.
		if(position == list.size()-1){
			holder.business_new_son_line.setVisibility(View.GONE);
		}else{
			holder.business_new_son_line.setVisibility(View.VISIBLE);
		}
		// Copies this row's menu_url into the shared field so that the "030101" tap branch can
		// pass it on; if several rows carried that code, the last one bound would win.
		if("030101".equals(holder.tv_business_new_id_son.getText())){
			menu_url = CommonUtils.getO(list.get(position), "menu_url");
		}
		holder.rl_business_new_son.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appending an empty string turns the CharSequence from getText into a String, so
				// the equals checks below compare String with String.
				String menuCode = holder.tv_business_new_id_son.getText()+"";
				Intent intent = new Intent();
				if("030101".equals(menuCode)){
					intent.setClass(context, RealTimeMonitormingActivity.class);
					intent.putExtra("menu_url", menu_url);
				}else if("030102".equals(menuCode)){
					intent.setClass(context, SignMonitorActivity.class);
				}else if("030103".equals(menuCode)){
					// The bill-list codes open one screen that takes its mode in "in" and its
					// request path in "url"; these are the same "0" to "4" mode values that
					// NewBusinessBillListAdapter branches on.
					intent.setClass(context, NewBusinessBillAcitivity.class);
					intent.putExtra("in","0");
					intent.putExtra("url", "/wfc/inve/getRedeemApplyListMoa.do");
				}else if("030104".equals(menuCode)){
					intent.setClass(context, NewBusinessBillAcitivity.class);
					intent.putExtra("in","1");
					intent.putExtra("url", "/wfc/change/listMoa.do");
				}else if("030105".equals(menuCode)){
					intent.setClass(context, NewBusinessBillAcitivity.class);
					intent.putExtra("in","2");
					intent.putExtra("url", "/wfc/inve/getSalaryBillListMoa.do");
				}else if("030107".equals(menuCode)){
					intent.setClass(context, NewBusinessBillAcitivity.class);
					intent.putExtra("in","3");
					intent.putExtra("url", "/wfc/inve/getSalemanLimitListMoa.do");
				}else if("030108".equals(menuCode)){
					//提前签放

					intent.setClass(context, NewBusinessBillAcitivity.class);
					intent.putExtra("in","4");
					intent.putExtra("url", "/wfc/inve/getTurnAssetTransaApplyListMoa.do");

				}else if("030109".equals(menuCode)){
					intent.setClass(context, PrivilegesApplicationAcitivity.class);//专享优惠申请
				}else if("030201".equals(menuCode)){
					intent.setClass(context, CustomerManagerActivity.class);
				}else if("030202".equals(menuCode)){
					intent.setClass(context, MyProfitListActivity.class);
				}else if("030203".equals(menuCode)){

					intent.setClass(context, CreditorRightDueActivity.class);
				}else if("030204".equals(menuCode)){
					intent.setClass(context, ExpireActivity.class);
					// Codes "030204" and "030205" open the same screen and differ only in the
					// integer call_path extra, 1 or 2.
					intent.putExtra("call_path", 1);
				}
				else if("030205".equals(menuCode)){
					intent.setClass(context, ExpireActivity.class);
					intent.putExtra("call_path", 2);
				}else if("030301".equals(menuCode)){
					intent.setClass(context, MortgagePackListActivity.class);
				}else if("030302".equals(menuCode)){
					intent.setClass(context, HDSetPrinterActivity.class);
				}else if("030303".equals(menuCode)){
					intent.setClass(context, MortgagePackSearchListActivity.class);
				}else if("030304".equals(menuCode)){
					intent.setClass(context, JoinBillListActivity.class);
				}else if("030401".equals(menuCode)){
					intent.setClass(context, PersonCommissionActivity.class);
					intent.putExtra("come", "我的个人佣金");
				}else if("030402".equals(menuCode)){
					intent.setClass(context, PersonManagerCommissionActivity.class);
				}
				else if("030403".equals(menuCode)){
					intent.setClass(context, MyPerformanceActivity.class);
				}else if("030501".equals(menuCode)){
					intent.setClass(context, GroupCommissionActivity.class);
					// Both group commission screens receive their own menu code as an extra.
					intent.putExtra("menu_code", "030501");
				}
				else if("030502".equals(menuCode)){
					intent.setClass(context, GroupManageCommissionActivity.class);
					intent.putExtra("menu_code", "030502");
				}
				else if("030503".equals(menuCode)){
					intent.setClass(context, TeamListActivity.class);
				}
				else if("030601".equals(menuCode)){
					// Codes "030601" and "030701" share the department list screen and differ only
					// in typeID, "01" or "02".
					intent.putExtra("typeID", "01");
					intent.setClass(context, DepartmentListActivity.class);
				}else if("030701".equals(menuCode)){
					intent.putExtra("typeID", "02");
					intent.setClass(context, DepartmentListActivity.class);
				}else if("030702".equals(menuCode)){
					intent.setClass(context, CompanyPerformanceActivity.class);
				}else if("030703".equals(menuCode)){
					intent.setClass(context, ServicesStatisticsActivity.class);
				}
				// An unmatched code leaves the intent without a component, and this check then
				// skips the launch, so tapping an unknown code does nothing.
				if(intent.getComponent() != null){
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's views for the click handler; it is set as the row's tag but never read back,
	 * since rows are not recycled.
	 */
	public class ViewHolder {
		TextView tv_business_new_title_son;
		TextView tv_business_new_id_son;
		RelativeLayout rl_business_new_son;
		View business_new_son_line;
	}
}
