/*
 * Binds per-salesman records, one map of string keys per row, to a larger row layout that adds two
 * team bonuses and a bracketed copy of the grade. Count, item and id lookups index straight into
 * the list given to the constructor. getView inflates each row once, caches its children in a
 * ViewHolder kept as the row's tag, then rewrites every field for the position. Base salary,
 * performance salary and both bonuses follow one rule: a "--" placeholder is shown bare in black;
 * otherwise the amount gets a suffix and turns red next to its _org amount only when the two
 * strings differ.
 */
package com.velroto.moa.ioa.document.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class AchievementApprovalProAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so edits the caller makes to this list show up after the view
	 * refreshes; positions must stay below its size.
	 */
	private List<Map<String, Object>> list = null;
	/**
	 * Used to inflate rows and to resolve the black and red text colours.
	 */
	private Context context;

	public AchievementApprovalProAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across inserts or removals.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row pays for inflation and the lookups; a reused row brings back its holder
		// through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the root's XML layout parameters are dropped and the
			// list view applies its own.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_achievement_info_in_pro, null);
			holder.salesman_postName = (TextView) convertView.findViewById(R.id.salesman_postName);
			holder.salesman_name = (TextView) convertView.findViewById(R.id.salesman_name);
			holder.salesman_shortCode = (TextView) convertView.findViewById(R.id.salesman_shortCode);
			holder.iv_pay_status = (ImageView) convertView.findViewById(R.id.iv_pay_status);
			holder.tv_base_salary = (TextView) convertView.findViewById(R.id.tv_base_salary);
			holder.tv_performance_salary = (TextView) convertView.findViewById(R.id.tv_performance_salary);
			holder.tv_train_salary = (TextView) convertView.findViewById(R.id.tv_train_salary);
			holder.tv_team_work_bonus = (TextView) convertView.findViewById(R.id.tv_team_work_bonus);
			holder.tv_team_perfect_bonus = (TextView) convertView.findViewById(R.id.tv_team_perfect_bonus);
			holder.tv_achievement = (TextView) convertView.findViewById(R.id.tv_achievement);
			holder.tv_a_achievement = (TextView) convertView.findViewById(R.id.tv_a_achievement);
			
			// Each ll_ container wraps the matching _old text; binding shows or hides the
			// container, never the text alone.
			holder.ll_base_salary = (LinearLayout) convertView.findViewById(R.id.ll_base_salary);
			holder.tv_base_salary_old = (TextView) convertView.findViewById(R.id.tv_base_salary_old);
			holder.ll_performance_salary = (LinearLayout) convertView.findViewById(R.id.ll_performance_salary);
			holder.tv_performance_salary_old = (TextView) convertView.findViewById(R.id.tv_performance_salary_old);
			holder.ll_train_salary = (LinearLayout) convertView.findViewById(R.id.ll_train_salary);
			holder.tv_a_achievement = (TextView) convertView.findViewById(R.id.tv_a_achievement);
			holder.tv_train_salary_old = (TextView) convertView.findViewById(R.id.tv_train_salary_old);
			holder.ll_team_work_bonus = (LinearLayout) convertView.findViewById(R.id.ll_team_work_bonus);
			holder.tv_team_work_bonus_old = (TextView) convertView.findViewById(R.id.tv_team_work_bonus_old);
			holder.ll_team_perfect_bonus = (LinearLayout) convertView.findViewById(R.id.ll_team_perfect_bonus);
			holder.tv_team_perfect_bonus_old = (TextView) convertView.findViewById(R.id.tv_team_perfect_bonus_old);
			// The tag is the only link from a reused row back to its cached views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Concatenating with an empty string makes a null or missing value display as the text
		// "null" rather than fail.
		holder.salesman_postName.setText(list.get(position).get("salesman_postName") + "");
		holder.salesman_name.setText(list.get(position).get("salesman_name") + "");
		holder.salesman_shortCode.setText(list.get(position).get("salesman_shortCode") + "");
		//设置当月发资
		if ("不开资".equals(list.get(position).get("pay_status"))) {
			holder.iv_pay_status.setBackgroundResource(R.drawable.same_month_no_pay);
		} else if ("当月开资".equals(list.get(position).get("pay_status"))) {
			holder.iv_pay_status.setBackgroundResource(R.drawable.same_month_pay);
		} else {
			holder.iv_pay_status.setBackgroundResource(0);
		}
		// "--" is shown as is, black, with the old amount hidden; each branch sets text, colour
		// and visibility again because the row may be reused from one that was red.
		if ("--".equals(CommonUtils.getO(list.get(position), "base_salary"))) {//基本工资
			holder.tv_base_salary.setText(CommonUtils.getO(list.get(position), "base_salary"));
			holder.tv_base_salary.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_base_salary.setVisibility(View.GONE);
		} else {
			// Equal strings mean unchanged: for example "3500" and "3500" give black "3500元" with
			// the container hidden, while "3800" against "3500" give red "3800元" and show 3500 in
			// the old-amount row.
			if (CommonUtils.getO(list.get(position), "base_salary").equals(CommonUtils.getO(list.get(position), "base_salary_org"))) {
				holder.tv_base_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_base_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_base_salary.setVisibility(View.GONE);
			} else {
				holder.tv_base_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_base_salary_old.setText(CommonUtils.getO(list.get(position), "base_salary_org"));
				holder.tv_base_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_base_salary.setVisibility(View.VISIBLE);
			}
		}
		// Same placeholder, unchanged and changed cases as the base salary, using the
		// performance_salary_org key.
		if ("--".equals(CommonUtils.getO(list.get(position), "performance_salary"))) {//绩效工资
			holder.tv_performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary"));
			holder.tv_performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_performance_salary.setVisibility(View.GONE);
		} else {
			if (CommonUtils.getO(list.get(position), "performance_salary").equals(CommonUtils.getO(list.get(position), "performance_salary_org"))) {
				holder.tv_performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.GONE);
			} else {
				holder.tv_performance_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_performance_salary_old.setText(CommonUtils.getO(list.get(position), "performance_salary_org"));
				holder.tv_performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.VISIBLE);
			}
		}
		// Only the suffix depends on the placeholder here; colour is never set, so it keeps
		// whatever the layout gives it.
		if ("--".equals(CommonUtils.getO(list.get(position), "train_salary"))) {//交通补助
			holder.tv_train_salary.setText(CommonUtils.getO(list.get(position), "train_salary"));
		} else {
			holder.tv_train_salary.setText(CommonUtils.getO(list.get(position), "train_salary") + "元");
		}
		// Compared with team_work_bonus_org in the same way as the salaries, so a changed bonus
		// shows red beside its earlier value.
		if ("--".equals(CommonUtils.getO(list.get(position), "team_work_bonus"))) {//团队合作奖
			holder.tv_team_work_bonus.setText(CommonUtils.getO(list.get(position), "team_work_bonus"));
			holder.tv_team_work_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_team_work_bonus.setVisibility(View.GONE);
		} else {
			if (CommonUtils.getO(list.get(position), "team_work_bonus").equals(CommonUtils.getO(list.get(position), "team_work_bonus_org"))) {
				holder.tv_team_work_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_team_work_bonus.setText(CommonUtils.getO(list.get(position), "team_work_bonus") + "元");
				holder.ll_team_work_bonus.setVisibility(View.GONE);
			} else {
				holder.tv_team_work_bonus.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_team_work_bonus_old.setText(CommonUtils.getO(list.get(position), "team_work_bonus_org"));
				holder.tv_team_work_bonus.setText(CommonUtils.getO(list.get(position), "team_work_bonus") + "元");
				holder.ll_team_work_bonus.setVisibility(View.VISIBLE);
			}
		}
		// Same rule again with team_perfect_bonus_org; every path resets colour and visibility for
		// reused rows.
		if ("--".equals(CommonUtils.getO(list.get(position), "team_perfect_bonus"))) {//团队完美奖
			holder.tv_team_perfect_bonus.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus"));
			holder.tv_team_perfect_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_team_perfect_bonus.setVisibility(View.GONE);
		} else {
			if (CommonUtils.getO(list.get(position), "team_perfect_bonus").equals(CommonUtils.getO(list.get(position), "team_perfect_bonus_org"))) {
				holder.tv_team_perfect_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_team_perfect_bonus.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus") + "元");
				holder.ll_team_perfect_bonus.setVisibility(View.GONE);
			} else {
				holder.tv_team_perfect_bonus.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_team_perfect_bonus_old.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus_org"));
				holder.tv_team_perfect_bonus.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus") + "元");
				holder.ll_team_perfect_bonus.setVisibility(View.VISIBLE);
			}
		}
		// The grade is shown without a suffix or placeholder check.
		holder.tv_achievement.setText(CommonUtils.getO(list.get(position), "score_sign_a"));//工作绩效评分等级
		// The same grade in brackets, so a grade "A" shows as "(A)" and a "--" placeholder as
		// "(--)".
		holder.tv_a_achievement.setText("("+CommonUtils.getO(list.get(position), "score_sign_a")+")");//工作绩效评分等级
		
		return convertView;
	}

	/**
	 * Caches one row's child views; a single instance stays in the row's tag for as long as the
	 * list reuses that row.
	 */
	public static class ViewHolder {
		private TextView salesman_postName;
		private TextView salesman_name;
		private TextView salesman_shortCode;
		private ImageView iv_pay_status;
		private TextView tv_base_salary;
		private TextView tv_performance_salary;
		private TextView tv_train_salary;
		private TextView tv_team_work_bonus;
		private TextView tv_team_perfect_bonus;
		private TextView tv_achievement;
		
		private TextView tv_a_achievement;
		//变化的绩效工资和基本工资
		private LinearLayout ll_base_salary;
		/**
		 * The _old texts receive the _org amounts and are only seen when their ll_ container is
		 * made visible.
		 */
		private TextView tv_base_salary_old;
		private LinearLayout ll_performance_salary;
		private TextView tv_performance_salary_old;
		private LinearLayout ll_train_salary;
		private TextView tv_train_salary_old;
		private LinearLayout ll_team_work_bonus;
		private TextView tv_team_work_bonus_old;
		private LinearLayout ll_team_perfect_bonus;
		private TextView tv_team_perfect_bonus_old;
	}

}
