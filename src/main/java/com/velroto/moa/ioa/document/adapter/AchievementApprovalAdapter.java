/*
 * Binds a list of per-salesman records, each a map from string keys to values, to the rows of a
 * list view, one map per row. getCount, getItem and getItemId answer by index into the list given
 * to the constructor, so the adapter shows later changes to that same list once the view is told
 * to refresh. getView inflates a row only when none is recycled and caches its child views in a
 * ViewHolder kept as the row's tag. It then rewrites every field from the map for that position,
 * showing a changed amount in red beside its earlier amount.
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

public class AchievementApprovalAdapter extends BaseAdapter {

	/**
	 * The caller's list, held by reference; every accessor indexes straight into it, so positions
	 * must stay below its size.
	 */
	private List<Map<String, Object>> list = null;
	private Context context;

	public AchievementApprovalAdapter(List<Map<String, Object>> list, Context context) {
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
		// The id is just the position, so it follows the slot rather than the record and shifts
		// when rows are inserted or removed.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder as its tag, so the findViewById lookups run
		// only for newly inflated rows.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied and the list view supplies its defaults.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_achievement_info_in, null);
			holder.salesman_postName = (TextView) convertView.findViewById(R.id.salesman_postName);
			holder.salesman_name = (TextView) convertView.findViewById(R.id.salesman_name);
			holder.salesman_shortCode = (TextView) convertView.findViewById(R.id.salesman_shortCode);
			holder.iv_pay_status = (ImageView) convertView.findViewById(R.id.iv_pay_status);
			holder.performance_salary = (TextView) convertView.findViewById(R.id.performance_salary);
			holder.tv_basic_salary = (TextView) convertView.findViewById(R.id.tv_basic_salary);
			holder.tv_allowance = (TextView) convertView.findViewById(R.id.tv_allowance);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			holder.tv_achievement = (TextView) convertView.findViewById(R.id.tv_achievement);
			holder.ll_basic_salary = (LinearLayout) convertView.findViewById(R.id.ll_basic_salary);
			holder.tv_basic_salary_old = (TextView) convertView.findViewById(R.id.tv_basic_salary_old);
			holder.ll_performance_salary = (LinearLayout) convertView.findViewById(R.id.ll_performance_salary);
			holder.performance_salary_old = (TextView) convertView.findViewById(R.id.performance_salary_old);
			// Storing the holder as the tag is what lets the else branch recover the same holder
			// when this row comes back for reuse.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Concatenating with an empty string turns a missing or null value into the text "null"
		// instead of throwing.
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
		// A "--" value is shown bare, without the currency suffix; every branch resets colour and
		// visibility because a reused row may still be red with the old amount showing.
		if ("--".equals(CommonUtils.getO(list.get(position), "base_salary"))) {//基本工资
			holder.tv_basic_salary.setText(CommonUtils.getO(list.get(position), "base_salary"));
			holder.tv_basic_salary.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_basic_salary.setVisibility(View.GONE);
		} else {
			// The check compares the strings that getO returns, so "3000" against "3000.00" counts
			// as a change: the new amount turns red with the suffix and the row holding the _org
			// amount appears.
			if (!CommonUtils.getO(list.get(position), "base_salary").equals(CommonUtils.getO(list.get(position), "base_salary_org"))) {
				holder.tv_basic_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_basic_salary_old.setText(CommonUtils.getO(list.get(position), "base_salary_org"));
				holder.tv_basic_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_basic_salary.setVisibility(View.VISIBLE);
			} else {
				holder.tv_basic_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_basic_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_basic_salary.setVisibility(View.GONE);
			}
		}
		// Same three cases as the base salary: placeholder, changed amount, or unchanged amount.
		if ("--".equals(CommonUtils.getO(list.get(position), "performance_salary"))) {//绩效工资
			holder.performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary"));
			holder.performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_performance_salary.setVisibility(View.GONE);
		} else {
			if (!CommonUtils.getO(list.get(position), "performance_salary").equals(CommonUtils.getO(list.get(position), "performance_salary_org"))) {
				holder.performance_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.performance_salary_old.setText(CommonUtils.getO(list.get(position), "performance_salary_org"));
				holder.performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.VISIBLE);
			} else {
				holder.performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.GONE);
			}
		}

		// This field and the next only gain the suffix when not "--"; they never turn red, so
		// their colour is left as the layout sets it.
		if ("--".equals(CommonUtils.getO(list.get(position), "train_salary"))) {//交通补助
			holder.tv_allowance.setText(CommonUtils.getO(list.get(position), "train_salary"));
		} else {
			holder.tv_allowance.setText(CommonUtils.getO(list.get(position), "train_salary") + "元");
		}
		if ("--".equals(CommonUtils.getO(list.get(position), "per_increase_deal"))) {//成交量
			holder.tv_add.setText(CommonUtils.getO(list.get(position), "per_increase_deal"));
		} else {
			holder.tv_add.setText(CommonUtils.getO(list.get(position), "per_increase_deal") + "元");
		}
		// Set as getO returns it, with no suffix and no placeholder check.
		holder.tv_achievement.setText(CommonUtils.getO(list.get(position), "score_sign_a"));//工作绩效评分等级
		
		return convertView;
	}

	/**
	 * Caches one row's child views; each instance lives in its row's tag for as long as the row is
	 * reused.
	 */
	public static class ViewHolder {
		private TextView salesman_postName;
		private TextView salesman_name;
		private TextView salesman_shortCode;
		private ImageView iv_pay_status;
		private TextView performance_salary;
		private TextView tv_basic_salary;
		private TextView tv_allowance;
		private TextView tv_add;
		private TextView tv_achievement;
		//变化的绩效工资和基本工资
		private LinearLayout ll_basic_salary;
		/**
		 * The _org amounts go into these texts, while binding toggles the enclosing containers
		 * rather than the texts themselves.
		 */
		private TextView tv_basic_salary_old;
		private LinearLayout ll_performance_salary;
		private TextView performance_salary_old;
	}

}
