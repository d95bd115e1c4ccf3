/*
 * Shows one row per salesperson with their salary figures, and lets the user switch pay on or off
 * and edit the salary for each row. Each row is a mutable map in the backing list. getView reads
 * the row to fill a freshly inflated row layout, marks edited amounts in red and shows the
 * original amount beside them. The pay switch writes pay_status back into the same map. When
 * pay_status is "1", tapping the edit icon or the salary area opens AchievementSalarySettingDialog
 * on that map, and its success callback merges the returned fields into the row and redraws the
 * list.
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

public class AchievementSalarySetting2Adapter extends BaseAdapter{

	private Context context; 
    /**
     * Rows are read and written in place: the switch and the dialog callback put values into these
     * maps, so whoever holds the same list sees the new pay_status and salaries.
     */
    private List<Map<String, Object>> list = null;
    private List<Map<String, Object>> list_initial = null;
    /**
     * Holds the position of the row last tapped for editing; the click handler sets it and the
     * dialog callback reads it later to find the row to update.
     */
    private int flag = 0;
    /**
     * Passed unchanged to every AchievementSalarySettingDialog this adapter opens.
     */
    private String base_rule_type = "";
    
	
	

	public AchievementSalarySetting2Adapter(Context context, List<Map<String, Object>> list,
			List<Map<String, Object>> list_initial,String base_rule_type) {
		super();
		this.context = context;
		this.list = list;
		this.list_initial = list_initial;
		this.base_rule_type = base_rule_type;
	}
	
	/**
	 * Holds the views looked up in getView; the listeners there capture the final holder so they
	 * can show or hide the edit icon of their own row.
	 */
	public static class ViewHolder {

		private TextView salesman_postName;//岗位
		private TextView salesman_name;//姓名
		private TextView salesman_shortCode;//编号
		private LinearLayout rl_salary;
		private ImageView salesman_update;//修改
		private ImageView iv_pay_status;
		private TextView tv_basic_salary;//基本工资
		private CustomSwitch cs_in;//发放状态开关
		private TextView performance_salary;//绩效工资
		private TextView tv_allowance;//津贴
		private TextView tv_add;
		private TextView tv_achievement;//工作业绩
		private LinearLayout ll_basic_salary,ll_performance_salary;
		private TextView tv_basic_salary_old,performance_salary_old;
		
		
	}
	
	/**
	 * 设置数据
	 */
    public void setData(List<Map<String, Object>> list){
        
        // Only the list reference changes; later clicks and dialog callbacks work on the maps of
        // the new list.
        this.list = list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view stays empty until data is set.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and a new inflated layout are made on every call and convertView is not
		// reused, so each row starts from the layout's own initial state; the "--" branches below
		// rely on this for views they do not touch.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_achievement_info_in, null);
		
		holder.salesman_postName = (TextView) convertView.findViewById(R.id.salesman_postName);
		holder.salesman_name = (TextView) convertView.findViewById(R.id.salesman_name);
		holder.salesman_shortCode = (TextView) convertView.findViewById(R.id.salesman_shortCode);
		holder.salesman_update = (ImageView) convertView.findViewById(R.id.salesman_update);
		holder.iv_pay_status = (ImageView) convertView.findViewById(R.id.iv_pay_status);
		holder.cs_in = (CustomSwitch) convertView.findViewById(R.id.cs_in);
		holder.performance_salary = (TextView) convertView.findViewById(R.id.performance_salary);
		holder.tv_basic_salary = (TextView) convertView.findViewById(R.id.tv_basic_salary);
		holder.tv_allowance = (TextView) convertView.findViewById(R.id.tv_allowance);
		holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
		holder.tv_achievement = (TextView) convertView.findViewById(R.id.tv_achievement);
		holder.rl_salary = (LinearLayout) convertView.findViewById(R.id.rl_salary);
		holder.ll_basic_salary = (LinearLayout) convertView.findViewById(R.id.ll_basic_salary);
		holder.tv_basic_salary_old = (TextView) convertView.findViewById(R.id.tv_basic_salary_old);
		holder.ll_performance_salary = (LinearLayout) convertView.findViewById(R.id.ll_performance_salary);
		holder.performance_salary_old = (TextView) convertView.findViewById(R.id.performance_salary_old);
		convertView.setTag(holder);
		
		// The status icon is hidden and the pay switch is shown in its place.
		holder.iv_pay_status.setVisibility(View.GONE);
		holder.cs_in.setVisibility(View.VISIBLE);
		
		
		holder.salesman_postName.setText(CommonUtils.getO(list.get(position), "salesman_postName"));
		holder.salesman_name.setText(CommonUtils.getO(list.get(position), "salesman_name"));
		holder.salesman_shortCode.setText(CommonUtils.getO(list.get(position), "salesman_shortCode"));
		// "--" marks a missing amount; it is shown as is, in black, without the yuan unit.
		if("--".equals(CommonUtils.getO(list.get(position), "base_salary"))){
			holder.tv_basic_salary.setText(CommonUtils.getO(list.get(position), "base_salary"));
			holder.tv_basic_salary.setTextColor(context.getResources().getColor(R.color.font_black));
		}else{
			// The current and original values are compared as text. For example, base_salary
			// "3000" with base_salary_org "3000" shows "3000元" in black with no old line; "3200"
			// against "3000" shows "3200元" in red and "3000" in the old-value line.
			if(CommonUtils.getO(list.get(position), "base_salary").equals(CommonUtils.getO(list.get(position), "base_salary_org"))){//没有修改
				holder.tv_basic_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.tv_basic_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_basic_salary.setVisibility(View.GONE);
			}else{//修改过
				holder.tv_basic_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.tv_basic_salary_old.setText(CommonUtils.getO(list.get(position), "base_salary_org"));
				holder.tv_basic_salary.setText(CommonUtils.getO(list.get(position), "base_salary") + "元");
				holder.ll_basic_salary.setVisibility(View.VISIBLE);
			}
		}
		if("--".equals(CommonUtils.getO(list.get(position), "performance_salary"))){
			holder.performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary"));
			holder.performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
		}else{
			if(CommonUtils.getO(list.get(position), "performance_salary").equals(CommonUtils.getO(list.get(position), "performance_salary_org"))){//没有修改
				holder.performance_salary.setTextColor(context.getResources().getColor(R.color.font_black));
				holder.performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.GONE);
			}else{//修改过
				holder.performance_salary.setTextColor(context.getResources().getColor(R.color.font_red));
				holder.performance_salary_old.setText(CommonUtils.getO(list.get(position), "performance_salary_org"));
				holder.performance_salary.setText(CommonUtils.getO(list.get(position), "performance_salary") + "元");
				holder.ll_performance_salary.setVisibility(View.VISIBLE);
			}
		}
		// Only the exact string "1" counts as paying; any other value, or none, leaves the switch
		// off and hides the edit icon.
		if("1".equals(CommonUtils.getO(list.get(position), "pay_status"))){
			holder.cs_in.setChecked(true);
			holder.salesman_update.setVisibility(View.VISIBLE);
		}else{
			holder.cs_in.setChecked(false);
			holder.salesman_update.setVisibility(View.GONE);
		}
		
		// The train_salary amount fills the allowance view, with the unit added unless it is the
		// "--" placeholder.
		if("--".equals(CommonUtils.getO(list.get(position), "train_salary"))){
			holder.tv_allowance.setText(CommonUtils.getO(list.get(position), "train_salary"));
		}else{
			holder.tv_allowance.setText(CommonUtils.getO(list.get(position), "train_salary") + "元");
		}
		
		if("--".equals(CommonUtils.getO(list.get(position), "per_increase_deal"))){
			holder.tv_add.setText(CommonUtils.getO(list.get(position), "per_increase_deal"));
		}else{
			holder.tv_add.setText(CommonUtils.getO(list.get(position), "per_increase_deal") + "元");
		}
		
		holder.tv_achievement.setText(CommonUtils.getO(list.get(position), "score_sign_a"));
		
		// The listener is attached after setChecked, so the state loaded from the row does not
		// pass through it. User toggles store "1" or "0" in the row, where the click handlers and
		// the next redraw read it.
		holder.cs_in.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			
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
		
		holder.salesman_update.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				flag = position;
				if("1".equals(CommonUtils.getO(list.get(flag), "pay_status"))){
					// The dialog gets the row map itself. On success, the returned map overwrites
					// the row's matching keys. notifyDataSetChanged then rebinds every row, so the
					// red highlight and the old-value line are worked out again from the new
					// base_salary and performance_salary.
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
		
		// The salary area stays visible even when pay is off, so this pay_status check is what
		// keeps the dialog closed for rows that are not paid.
		holder.rl_salary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = position;
				if("1".equals(CommonUtils.getO(list.get(flag), "pay_status"))){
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
		
		return convertView;
	}

}
