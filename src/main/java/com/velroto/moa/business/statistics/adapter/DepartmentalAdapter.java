/*
 * Binds department statistics rows, each a map of pre-formatted values, into list items, and opens
 * TeamListActivity in month mode for a tapped department. The month code and its display label are
 * kept beside the rows so a tap can pass them on; setDataList replaces all three and redraws. The
 * two-argument constructor leaves both null, so rows tapped before setDataList send null for them.
 */
package com.velroto.moa.business.statistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.RewriteAdapter;
import com.velroto.moa.business.statistics.activity.TeamListActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 列表  部门（部门）
 */

public class DepartmentalAdapter extends RewriteAdapter {

	/**
	 * Rows read by getView by position; setDataList swaps in a whole new list.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private String statics_month;// 月份
	private String statics_month_fmt;// 提示语

	public DepartmentalAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	public DepartmentalAdapter(Context context, List<Map<String, Object>> list,
			String statics_month, String statics_month_fmt) {
		super(context, list);
		this.list = list;
		this.context = context;
		this.statics_month = statics_month;
		this.statics_month_fmt = statics_month_fmt;
	}

	// 刷新重新赋值
	public void setDataList(List<Map<String, Object>> list, String pmonth,
			String times) {
		this.list = list;
		this.statics_month = pmonth;
		this.statics_month_fmt = times;
		notifyDataSetChanged();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A reused item view keeps its ViewHolder in the tag, so views are looked up only when an
		// item is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bus_statistics_item_departmentalstatistics, null);
			holder.ll_department = (LinearLayout) convertView
					.findViewById(R.id.ll_department);// 部门总控件
			holder.tv_Departmentname = (TextView) convertView
					.findViewById(R.id.tv_Departmentname);// 部门名称
			holder.tv_dept_new_add = (TextView) convertView
					.findViewById(R.id.tv_dept_new_add);// 新增
			holder.tv_dept_revoke = (TextView) convertView
					.findViewById(R.id.tv_dept_revoke);// 撤销
			holder.tv_money_continue = (TextView) convertView
					.findViewById(R.id.tv_money_continue);// 连续三月资金
			holder.tv_dept_mmonth_save = (TextView) convertView
					.findViewById(R.id.tv_dept_mmonth_save);// 年月末总投资金
			holder.tv_history_month_save_max = (TextView) convertView
					.findViewById(R.id.tv_history_month_save_max);// 年月历史最高月末总投资金
			holder.tv_dept_add = (TextView) convertView
					.findViewById(R.id.tv_dept_add);// 新增+撤销+连续三月

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A row whose dept_name comes back as an empty string shows team_name instead.
		String dept = CommonUtils.getO(list.get(position), "dept_name");
		if (!"".equals(dept)) {
			holder.tv_Departmentname.setText(dept);
		} else {
			holder.tv_Departmentname.setText(CommonUtils.getO(list.get(position),
					"team_name"));

		}
		holder.tv_dept_new_add.setText(CommonUtils.getO(list.get(position),
				"team_add_fmt"));// 新增
		holder.tv_dept_revoke.setText(CommonUtils.getO(list.get(position),
				"team_redeem_fmt"));// 撤销
		holder.tv_money_continue.setText(CommonUtils.getO(list.get(position),
				"reinve_mon_fmt"));// 连续三月资金
		holder.tv_dept_mmonth_save.setText(CommonUtils.getO(list.get(position),
				"team_stock_deal_fmt"));// 月末总投资金
		holder.tv_history_month_save_max.setText(CommonUtils.getO(
				list.get(position), "team_his_highest_stock_deal_fmt"));// 历史月末最高总投资金
		holder.tv_dept_add.setText(CommonUtils.getO(list.get(position),
				"team_increase_deal_fmt"));// 新增+撤销+连续三月资金

		// The listener is set again on every bind because item views are reused; the final
		// position ties it to the row this view shows now.
		holder.ll_department.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, TeamListActivity.class);
				// 1、月度图表点击
				intent.putExtra("ismonth", 1);
				intent.putExtra("statics_month", statics_month);
				intent.putExtra("statics_month_fmt", statics_month_fmt);
				// A row without dept_id yields the text null through string concatenation.
				intent.putExtra("dept_ids", list.get(position).get("dept_id")
						+ "");
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds the item's views so rebinding a reused row skips findViewById.
	 */
	private static class ViewHolder {
		private TextView tv_Departmentname;// 部门名称
		private LinearLayout ll_department;
		private TextView tv_dept_new_add;// 新增
		private TextView tv_dept_revoke;// 撤销
		private TextView tv_money_continue;// 连续三月资金
		private TextView tv_dept_mmonth_save;// 年月末总投资金
		private TextView tv_history_month_save_max;// 年月历史最高月末总投资金
		public TextView tv_dept_add;// 新增+撤销+连续三月资金

	}
}
