/*
 * Renders company-level statistics rows into list items, using the same map keys and name fallback
 * as DepartmentalAdapter but a different item layout. The rows are given to the constructor, and
 * items have no click action.
 */
package com.velroto.moa.business.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.RewriteAdapter;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 列表  公司（事业部）
 *
 */

public class DeputyGeneralAdapter extends RewriteAdapter {
	
	
	/**
	 * Rows read by getView by position.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public DeputyGeneralAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new item; a reused view returns its cached
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bus_statistics_item_deputygeneral,
					null);
			holder.tv_Departmentname=(TextView)convertView.findViewById(R.id.tv_Departmentname);//部门名称
			holder.tv_dept_new_add=(TextView)convertView.findViewById(R.id.tv_dept_new_add);//新增
			holder.tv_dept_revoke=(TextView)convertView.findViewById(R.id.tv_dept_revoke);//撤销
			holder.tv_money_continue=(TextView)convertView.findViewById(R.id.tv_money_continue);//连续三月资金
			holder.tv_dept_mmonth_save=(TextView)convertView.findViewById(R.id.tv_dept_mmonth_save);//年月末总投资金
			holder.tv_history_month_save_max=(TextView)convertView.findViewById(R.id.tv_history_month_save_max);//年月历史最高月末总投资金
			holder.tv_dept_add=(TextView)convertView.findViewById(R.id.tv_dept_add);//新增+撤销+连续三月资金

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty dept_name falls back to team_name, so team rows still show a name.
		String dept=CommonUtils.getO(list.get(position), "dept_name");
		 if(!"".equals(dept)){
			 holder.tv_Departmentname.setText(dept);
		 }else{
			 holder.tv_Departmentname.setText(CommonUtils.getO(list.get(position), "team_name"));

		 }		
		// Each value is shown as received under its _fmt key; no number formatting happens here.
		holder.tv_dept_new_add.setText(CommonUtils.getO(list.get(position), "team_add_fmt"));//新增
		holder.tv_dept_revoke.setText(CommonUtils.getO(list.get(position), "team_redeem_fmt"));//撤销
		holder.tv_money_continue.setText(CommonUtils.getO(list.get(position), "reinve_mon_fmt"));//连续三月资金
		holder.tv_dept_mmonth_save.setText(CommonUtils.getO(list.get(position), "team_stock_deal_fmt"));//月末总投资金
		holder.tv_history_month_save_max.setText(CommonUtils.getO(list.get(position), "team_his_highest_stock_deal_fmt"));//历史月末最高总投资金
		holder.tv_dept_add.setText(CommonUtils.getO(list.get(position), "team_increase_deal_fmt"));//新增+撤销+连续三月资金
		
		
		return convertView;
	}

	/**
	 * Holds the item's TextViews so rebinding a reused view skips findViewById.
	 */
	private static class ViewHolder {
		private TextView tv_Departmentname;//部门名称
		private TextView tv_dept_new_add;//新增
		private TextView tv_dept_revoke;//撤销
		private TextView tv_money_continue;//连续三月资金
		private TextView tv_dept_mmonth_save;//年月末总投资金
		private TextView tv_history_month_save_max;//年月历史最高月末总投资金
		public TextView tv_dept_add;//新增+撤销+连续三月资金
		
	}
}
