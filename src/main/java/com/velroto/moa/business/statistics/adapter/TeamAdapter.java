/*
 * Shows one row per team in a statistics list and opens that team's account-manager performance
 * screen when the row is tapped. Each map in the list supplies the row's texts by key through
 * CommonUtils.getO. The row layout depends on two inputs. The "base_rule_type" of each map shows
 * or hides the per-clear-add figure. The adapter-wide ismonth flag, together with that type,
 * decides whether a second column of "_org" values is shown. The two month strings passed in are
 * not shown in the row; they are only forwarded to the detail screen.
 */
package com.velroto.moa.business.statistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.RewriteAdapter;
import com.velroto.moa.business.statistics.activity.AccountManagerPerformanceActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class TeamAdapter extends RewriteAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Passed unchanged to the detail screen as "statics_month"; it can be replaced through
	 * setDataList.
	 */
	private String statics_month;
	private String statics_month_fmt;
	/**
	 * Starts false, so the second column shows for rows of rule type "1" until setIsmonth(true) is
	 * called; also forwarded as the "ismonth" extra.
	 */
	private boolean ismonth;

	/**
	 * The constructor takes the formatted month before the raw month, while setDataList takes them
	 * the other way round.
	 */
	public TeamAdapter(Context context, List<Map<String, Object>> list,
			String statics_month_fmt, String statics_month) {
		super(context, list);
		this.list = list;
		this.context = context;
		this.statics_month_fmt = statics_month_fmt;
		this.statics_month = statics_month;
	}

	/**
	 * Replaces the rows and both month strings, then notifies so every visible row is bound again
	 * with the new values.
	 */
	public void setDataList(List<Map<String, Object>> list,
			String statics_month, String statics_month_fmt) {
		this.list = list;
		this.statics_month = statics_month;
		this.statics_month_fmt = statics_month_fmt;
		this.notifyDataSetChanged();
	}

	/**
	 * Does not notify the list, so the new value reaches only rows bound after this call, such as
	 * on the next setDataList.
	 */
	public void setIsmonth(boolean ismonth) {
		this.ismonth = ismonth;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and looks up all views again, so convertView is never
		// reused and no state carries over between rows.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.bus_statistics_item_team, null);
		holder.tv_Teamname = (TextView) convertView
				.findViewById(R.id.tv_Teamname);
		holder.ll_team_item = (LinearLayout) convertView
				.findViewById(R.id.ll_team_item);
		holder.bsit_t = (TextView) convertView.findViewById(R.id.bsit_t);
		holder.bmrjdc = (LinearLayout) convertView.findViewById(R.id.bmrjdc);
		holder.bsit_ll_3 = (LinearLayout) convertView
				.findViewById(R.id.bsit_ll_3);
		holder.bsit_tv_3 = (TextView) convertView.findViewById(R.id.bsit_tv_3);
		holder.tv_NewDepartment = (TextView) convertView
				.findViewById(R.id.tv_NewDepartment);
		holder.tv_Sectorredemption = (TextView) convertView
				.findViewById(R.id.tv_Sectorredemption);
		holder.tv_Continuedinvestment = (TextView) convertView
				.findViewById(R.id.tv_Continuedinvestment);
		holder.tv_month_save = (TextView) convertView
				.findViewById(R.id.tv_month_save);
		holder.tv_history_month_save_max = (TextView) convertView
				.findViewById(R.id.tv_history_month_save_max);
		holder.tv_team_add_achievement = (TextView) convertView
				.findViewById(R.id.tv_team_add_achievement);
		holder.tv_history_not_month_save_max = (TextView) convertView
				.findViewById(R.id.tv_history_not_month_save_max);
		holder.tv_quarter_add = (TextView) convertView
				.findViewById(R.id.tv_quarter_add);
		holder.tv_month_person_add = (TextView) convertView
				.findViewById(R.id.tv_month_person_add);
		holder.tv_team_per_clear_add = (TextView) convertView
				.findViewById(R.id.tv_team_per_clear_add);
		holder.bsit_ll_team = (LinearLayout) convertView
				.findViewById(R.id.bsit_ll_team);

		holder.bsit_tab2_1 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_1);
		holder.bsit_tab2_2 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_2);
		holder.bsit_tab2_3 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_3);
		holder.bsit_tab2_4 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_4);
		holder.bsit_tab2_5 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_5);
		holder.bsit_tab2_6 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_6);
		holder.bsit_tab2_7 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_7);
		holder.bsit_tab2_8 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_8);
		holder.bsit_tab2_9 = (TextView) convertView
				.findViewById(R.id.bsit_tab2_9);

		holder.tv_Teamname.setText(CommonUtils.getO(list.get(position), "dept_name"));

		holder.tv_NewDepartment.setText(CommonUtils.getO(list.get(position), "team_add_fmt"));
		holder.tv_Sectorredemption.setText(CommonUtils.getO(list.get(position), "team_redeem_fmt"));
		holder.tv_Continuedinvestment.setText(CommonUtils.getO(list.get(position), "reinve_mon_fmt"));

		holder.tv_month_save.setText(CommonUtils.getO(list.get(position), "team_stock_deal_fmt"));
		holder.tv_history_month_save_max.setText(CommonUtils.getO(list.get(position), "team_his_highest_stock_deal_fmt"));
		holder.tv_team_add_achievement.setText(CommonUtils.getO(list.get(position), "team_increase_deal_fmt"));
		holder.tv_history_not_month_save_max.setText(CommonUtils.getO(list.get(position), "team_sea_his_highest_stock_deal_fmt"));
		holder.tv_quarter_add.setText(CommonUtils.getO(list.get(position), "team_sea_increase_deal_fmt"));
		holder.tv_month_person_add.setText(CommonUtils.getO(list.get(position), "team_per_increase_deal_fmt"));
		// Only the exact string "1" counts; a missing key or any other value takes the hidden
		// branch.
		String base_rule_type = CommonUtils.getO(list.get(position), "base_rule_type");
		if ("1".equals(base_rule_type)) {
			holder.bmrjdc.setVisibility(View.VISIBLE);
			holder.tv_team_per_clear_add.setVisibility(View.VISIBLE);
			holder.tv_team_per_clear_add.setText(CommonUtils
					.getO(list.get(position), "team_per_clear_add_fmt"));
		} else {
			holder.bmrjdc.setVisibility(View.GONE);
			holder.tv_team_per_clear_add.setVisibility(View.GONE);
		}

		// The second column needs both conditions. For example, ismonth false and type "1" shows
		// it; ismonth true or type "2" hides it.
		if (!this.ismonth && "1".equals(base_rule_type)) {
			holder.bsit_t.setVisibility(View.VISIBLE);
			holder.bsit_tv_3.setVisibility(View.VISIBLE);
			holder.bsit_ll_team.setVisibility(View.VISIBLE);

			// With the team column visible, bsit_ll_3 is moved to sit left of bsit_ll_team instead
			// of against the parent's right edge. Without this the two blocks would overlap.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bsit_ll_3
					.getLayoutParams();
			params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.LEFT_OF, R.id.bsit_ll_team);
			holder.bsit_ll_3.setLayoutParams(params);
			
			// The "_org" keys fill the second column in the same order as the first: add, redeem,
			// reinvest, then the six deal figures.
			holder.bsit_tab2_1.setText(CommonUtils.getO(list.get(position), "team_add_fmt_org"));
			holder.bsit_tab2_2.setText(CommonUtils.getO(list.get(position), "team_redeem_fmt_org"));
			holder.bsit_tab2_3.setText(CommonUtils.getO(list.get(position), "reinve_mon_fmt_org"));

			holder.bsit_tab2_4.setText(CommonUtils.getO(list.get(position), "team_stock_deal_fmt_org"));
			holder.bsit_tab2_5.setText(CommonUtils.getO(list.get(position), "team_his_highest_stock_deal_fmt_org"));
			holder.bsit_tab2_6.setText(CommonUtils.getO(list.get(position), "team_increase_deal_fmt_org"));
			holder.bsit_tab2_7.setText(CommonUtils.getO(list.get(position), "team_sea_his_highest_stock_deal_fmt_org"));
			holder.bsit_tab2_8.setText(CommonUtils.getO(list.get(position), "team_sea_increase_deal_fmt_org"));
			holder.bsit_tab2_9.setText(CommonUtils.getO(list.get(position), "team_per_increase_deal_fmt_org"));
		} else {
			holder.bsit_t.setVisibility(View.GONE);
			holder.bsit_tv_3.setVisibility(View.GONE);
			holder.bsit_ll_team.setVisibility(View.GONE);
			// Undoes the rule set in the other branch, so the same LayoutParams object is left in
			// a known state whichever branch ran.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bsit_ll_3
					.getLayoutParams();
			params.removeRule(RelativeLayout.LEFT_OF);
			// -1 is RelativeLayout.TRUE, which switches the align-to-right rule on.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			holder.bsit_ll_3.setLayoutParams(params);
		}

		// The listener reads list, the month strings and ismonth when the tap happens, not when
		// the row was bound, so it uses whatever setDataList or setIsmonth last stored.
		holder.ll_team_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						AccountManagerPerformanceActivity.class);
				intent.putExtra("title_name", CommonUtils.getO(
						list.get(position), "dept_name"));
				intent.putExtra("team_id",
						CommonUtils.getO(list.get(position), "dept_id"));
				intent.putExtra("statics_month", statics_month);
				intent.putExtra("statics_month_fmt", statics_month_fmt);
				intent.putExtra("ismonth", ismonth);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the looked-up views for a single getView call only; it is never attached to the row as
	 * a tag.
	 */
	private static class ViewHolder {

		private TextView tv_Teamname;
		private TextView tv_NewDepartment;
		private TextView tv_Sectorredemption;
		private TextView tv_Continuedinvestment;
		private TextView tv_month_save;
		private TextView tv_team_add_achievement;
		private TextView tv_month_person_add;
		private TextView tv_history_month_save_max;
		private TextView tv_history_not_month_save_max;
		private TextView tv_quarter_add;
		private TextView tv_team_per_clear_add;
		private TextView bsit_t;
		private LinearLayout bmrjdc;
		private LinearLayout ll_team_item;
		private LinearLayout bsit_ll_team;
		private LinearLayout bsit_ll_3;
		private TextView bsit_tv_3;
		private TextView bsit_tab2_1;
		private TextView bsit_tab2_2;
		private TextView bsit_tab2_3;
		private TextView bsit_tab2_4;
		private TextView bsit_tab2_5;
		private TextView bsit_tab2_6;
		private TextView bsit_tab2_7;
		private TextView bsit_tab2_8;
		private TextView bsit_tab2_9;
	}
}
