/*
 * Binds a list of salesperson salary maps to rows showing base, performance and training pay, two
 * team bonuses and a work score, with a pay switch and an edit entry for each row. For every
 * amount, getView compares the current value with its "_org" counterpart: an equal value is shown
 * in black, while a different one turns red and its original appears in a separate line. The
 * switch stores pay_status "1" or "0" in the row map. While it is "1", the edit icon or the salary
 * area opens AchievementSalarySettingDialog for that row. The dialog's success callback merges the
 * returned fields into the map and refreshes the list, so the comparison runs again on the new
 * values.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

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
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.wms.businessRelevant.dialog.AchievementSalarySettingDialog;
import com.velroto.moa.wms.businessRelevant.util.CustomSwitch;

import java.util.List;
import java.util.Map;

public class AchievementSalarySetting3Adapter extends BaseAdapter{

    /**
     * The row maps are edited in place by the switch listener and the dialog callback, so edits
     * stay in these objects rather than in the views.
     */
    List<Map<String, Object>> list = null;
    List<Map<String, Object>> list_initial = null;

	Context context;
    /**
     * Position of the most recently tapped row. The dialog callback reads it when it fires, so the
     * update goes to whichever row was tapped last.
     */
    private int flag = 0;
    /**
     * Forwarded to every dialog opened from a row.
     */
    private String base_rule_type = "";
    
	

	public AchievementSalarySetting3Adapter(Context context, List<Map<String, Object>> list,
			List<Map<String, Object>> list_initial,String base_rule_type) {
		super();
		this.context = context;
		this.list = list;
		this.list_initial = list_initial;
		this.base_rule_type = base_rule_type;
		
	}
	
	/**
	 * Groups the row's views so the anonymous listeners in getView can reach the edit icon through
	 * the captured final holder.
	 */
	public static class ViewHolder {
		
		private LinearLayout rl_salary;
		private TextView salesman_postName;//岗位
		private TextView salesman_name;//姓名
		private TextView salesman_shortCode;//编号
		private ImageView salesman_update;//修改
		private ImageView iv_pay_status;
		private TextView tv_base_salary;//基本工资
		private TextView tv_performance_salary;//绩效工资
		private TextView tv_train_salary;//培训工资
		private TextView tv_team_work_bonus;//团队工作奖金
		private TextView tv_team_perfect_bonus;//团队完美奖金
		private TextView tv_achievement;//工作业绩
		private CustomSwitch cs_in_pro;//发放状态开关
		private LinearLayout ll_base_salary,ll_performance_salary,ll_train_salary,ll_team_work_bonus,ll_team_perfect_bonus;
		private TextView tv_base_salary_old,tv_performance_salary_old,tv_train_salary_old,tv_a_achievement,tv_team_work_bonus_old,tv_team_perfect_bonus_old;
		
	
		
	}
	
	/**
	 * 设置数据
	 */
    public void setData(List<Map<String, Object>> list){
        
        // Swaps the whole backing list and redraws; clicks and callbacks after this index into the
        // new list.
        this.list = list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// With no list the adapter reports zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the live row map, so changes made through it show up on the next redraw.
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as its id.
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder and the layout are created fresh for each call rather than taken from
		// convertView, so no visibility or colour carries over between rows.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_achievement_info_in_pro, null);
		
		holder.iv_pay_status = (ImageView) convertView.findViewById(R.id.iv_pay_status);
		holder.cs_in_pro = (CustomSwitch) convertView.findViewById(R.id.cs_in_pro);
		holder.tv_team_perfect_bonus = (TextView) convertView.findViewById(R.id.tv_team_perfect_bonus);
		holder.tv_team_work_bonus = (TextView) convertView.findViewById(R.id.tv_team_work_bonus);
		holder.tv_train_salary = (TextView) convertView.findViewById(R.id.tv_train_salary);
		holder.tv_performance_salary = (TextView) convertView.findViewById(R.id.tv_performance_salary);
		holder.tv_base_salary = (TextView) convertView.findViewById(R.id.tv_base_salary);
		holder.salesman_update = (ImageView) convertView.findViewById(R.id.salesman_update);
		holder.salesman_postName = (TextView) convertView.findViewById(R.id.salesman_postName);
		holder.tv_achievement = (TextView) convertView.findViewById(R.id.tv_achievement);
		holder.rl_salary = (LinearLayout) convertView.findViewById(R.id.rl_salary);
		holder.salesman_shortCode = (TextView) convertView.findViewById(R.id.salesman_shortCode);
		holder.salesman_name = (TextView) convertView.findViewById(R.id.salesman_name);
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
		convertView.setTag(holder);
		
		// The static pay-status icon is hidden and the switch takes its place.
		holder.iv_pay_status.setVisibility(View.GONE);
		holder.cs_in_pro.setVisibility(View.VISIBLE);
		
		holder.salesman_postName.setText(CommonUtils.getO(list.get(position), "salesman_postName"));
		holder.salesman_name.setText(CommonUtils.getO(list.get(position), "salesman_name"));
		holder.salesman_shortCode.setText(CommonUtils.getO(list.get(position), "salesman_shortCode"));
		// The "--" placeholder is shown bare and in black, and the old-value line is hidden, since
		// there is no amount to compare.
		if("--".equals(CommonUtils.getO(list.get(position), "base_salary"))){
			holder.tv_base_salary.setText(CommonUtils.getO(list.get(position), "base_salary"));
			holder.tv_base_salary.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_base_salary.setVisibility(View.GONE);
		}else{
			// The comparison is on text. With base_salary "4500" and base_salary_org "4500" the
			// row shows "4500元" in black; with "5000" against "4500" it shows "5000元" in red, with
			// "4500" in the revealed old-value line.
			if(CommonUtils.getO(list.get(position), "base_salary").equals(CommonUtils.getO(list.get(position), "base_salary_org"))){//没有修改
				holder.tv_base_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_base_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_base_salary.setVisibility(View.GONE);
			}else{//修改过
				holder.tv_base_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_base_salary_old.setText(CommonUtils.getO(list.get(position), "base_salary_org"));
				holder.tv_base_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_base_salary.setVisibility(View.VISIBLE);
			}
		}
		if("--".equals(CommonUtils.getO(list.get(position), "performance_salary"))){
			holder.tv_performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary"));
			holder.tv_performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_performance_salary.setVisibility(View.GONE);
		}else{
			if(CommonUtils.getO(list.get(position), "performance_salary").equals(CommonUtils.getO(list.get(position), "performance_salary_org"))){//没有修改
				holder.tv_performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.GONE);
			}else{//修改过
				holder.tv_performance_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_performance_salary_old.setText(CommonUtils.getO(list.get(position), "performance_salary_org"));
				holder.tv_performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.VISIBLE);
			}
		}
		// Training pay gets only the unit suffix. Unlike the other amounts, it has no comparison
		// or red highlight here, even though the holder has an old-value view for it.
		if("--".equals(CommonUtils.getO(list.get(position), "train_salary"))){
			holder.tv_train_salary.setText(CommonUtils.getO(list.get(position), "train_salary"));
		}else{
			holder.tv_train_salary.setText(CommonUtils.getO(list.get(position), "train_salary") + "元");
		}
		// Same three cases as the base salary: placeholder, unchanged, or changed against
		// team_work_bonus_org.
		if("--".equals(CommonUtils.getO(list.get(position), "team_work_bonus"))){
			holder.tv_team_work_bonus.setText(CommonUtils.getO(list.get(position), "team_work_bonus"));
			holder.tv_team_work_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_team_work_bonus.setVisibility(View.GONE);
		}else{
			if(CommonUtils.getO(list.get(position), "team_work_bonus").equals(CommonUtils.getO(list.get(position), "team_work_bonus_org"))){//没有修改
				holder.tv_team_work_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_team_work_bonus.setText(CommonUtils.getO(list.get(position), "team_work_bonus") + "元");
				holder.ll_team_work_bonus.setVisibility(View.GONE);
			}else{//修改过
				holder.tv_team_work_bonus.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_team_work_bonus_old.setText(CommonUtils.getO(list.get(position), "team_work_bonus_org"));
				holder.tv_team_work_bonus.setText(CommonUtils.getO(list.get(position), "team_work_bonus") + "元");
				holder.ll_team_work_bonus.setVisibility(View.VISIBLE);
			}
		}
		// Same three cases again, this time against team_perfect_bonus_org.
		if("--".equals(CommonUtils.getO(list.get(position), "team_perfect_bonus"))){
			holder.tv_team_perfect_bonus.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus"));
			holder.tv_team_perfect_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.ll_team_perfect_bonus.setVisibility(View.GONE);
		}else{
			if(CommonUtils.getO(list.get(position), "team_perfect_bonus").equals(CommonUtils.getO(list.get(position), "team_perfect_bonus_org"))){//没有修改
				holder.tv_team_perfect_bonus.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_team_perfect_bonus.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus") + "元");
				holder.ll_team_perfect_bonus.setVisibility(View.GONE);
			}else{//修改过
				holder.tv_team_perfect_bonus.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_team_perfect_bonus_old.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus_org"));
				holder.tv_team_perfect_bonus.setText(CommonUtils.getO(list.get(position), "team_perfect_bonus") + "元");
				holder.ll_team_perfect_bonus.setVisibility(View.VISIBLE);
			}
		}
		holder.tv_achievement.setText(CommonUtils.getO(list.get(position), "score_sign_a"));
		// The same score_sign_a value appears a second time, wrapped in parentheses; for example
		// "A" becomes "(A)".
		holder.tv_a_achievement.setText("(" + CommonUtils.getO(list.get(position), "score_sign_a") + ")");
		// Only the exact string "1" turns the switch on and shows the edit icon; any other value
		// hides the icon.
		if("1".equals(CommonUtils.getO(list.get(position), "pay_status"))){
			holder.cs_in_pro.setChecked(true);
			holder.salesman_update.setVisibility(View.VISIBLE);
		}else{
			holder.cs_in_pro.setChecked(false);
			holder.salesman_update.setVisibility(View.GONE);
		}
		// This listener is attached only after setChecked, so loading the saved state does not
		// write back into the row. A user toggle stores "1" or "0" and shows or hides the edit
		// icon at once, without a redraw.
		holder.cs_in_pro.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				if(isChecked){
					list.get(position).put("pay_status", "1");
					holder.salesman_update.setVisibility(View.VISIBLE);
				}else{
					list.get(position).put("pay_status", "0");
					holder.salesman_update.setVisibility(View.GONE);
				}
			}
		});
		holder.salesman_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = position;
				if("1".equals(CommonUtils.getO(list.get(flag),"pay_status"))){
					// The dialog works on the row map itself. On success, the fields it returns
					// replace the matching keys in the row found through flag.
					// notifyDataSetChanged then rebinds all rows, so amounts and highlights
					// reflect the edit.
					AchievementSalarySettingDialog asSettingDialog = new AchievementSalarySettingDialog(context, list.get(flag),base_rule_type, new HttpCallbackImpl() {
						
						@Override
						public void onSuccess(Map<String, Object> obj) {
							list.get(flag).putAll(obj);
							notifyDataSetChanged();
						}
					});
					asSettingDialog.showDialog();
				}
			}
		});
		// The salary area is tappable whatever the switch state; the pay_status check below is
		// what keeps unpaid rows from opening the dialog.
		holder.rl_salary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = position;
				if("1".equals(CommonUtils.getO(list.get(flag),"pay_status"))){
					AchievementSalarySettingDialog asSettingDialog = new AchievementSalarySettingDialog(context, list.get(flag),base_rule_type, new HttpCallbackImpl() {
						
						@Override
						public void onSuccess(Map<String, Object> obj) {
							list.get(flag).putAll(obj);
							notifyDataSetChanged();
						}
					});
					asSettingDialog.showDialog();
				}
			}
		});
		
		// Returns the newly inflated row; its tag holds the holder built above.
		return convertView;
	}

}
