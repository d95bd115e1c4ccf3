/*
 * Shows the approval steps of a transfer application as a list, one step per map. Each row comes
 * from adapter_ioa_approval_info, and its child views are looked up once and kept in a ViewHolder
 * stored as the row's tag, so recycled rows skip the lookups. getView fills each row from fixed
 * keys in the row's map. It also picks a status icon from approve_status and shows the divider
 * line only under the last step.
 */
package com.velroto.moa.ioa.mortgagePackSearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class TransferApplyInfoStepAdapter extends BaseAdapter {
	// One map per step. getCount treats null as an empty list, but getItem and getView read this
	// list without a null check.
	private List<Map<String, Object>> Rows;// 适配器数据
	private Context context;

	/**
	 * 适配器构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public TransferApplyInfoStepAdapter(Context context,
                                        List<Map<String, Object>> list) {
		this.context = context;
		// The caller's list is kept by reference and not copied. The same list is later indexed by
		// getView.
		this.Rows = list;
	}

	@Override
	public int getCount() {
		return Rows == null ? 0 : Rows.size();
	}

	@Override
	public Object getItem(int position) {
		return Rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_ioa_approval_info,
					null);
			holder.tv_time_difference = (TextView) convertView
					.findViewById(R.id.tv_time_difference);
			holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
			holder.tv_person_dept = (TextView) convertView.findViewById(R.id.tv_person_dept);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_pserson_name = (TextView) convertView.findViewById(R.id.tv_pserson_name);
			holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.iv_approval_state = (ImageView) convertView.findViewById(R.id.iv_approval_state);
			holder.v_hide_line = convertView.findViewById(R.id.v_hide_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility because a recycled row may still hold the state of its
		// last position. Example: with 4 rows only position 3 shows the line.
		if(position==Rows.size()-1){
			holder.v_hide_line.setVisibility(View.VISIBLE);
		}else{
			holder.v_hide_line.setVisibility(View.GONE);
		}
		// The first step has no earlier step to measure from, so its interval text is cleared
		// instead of read.
		if(position==0){
			holder.tv_time_difference.setText("");
		}else{
			holder.tv_time_difference.setText(CommonUtils.getO(Rows.get(position), "approveTimeInterval"));
		}
		holder.tv_task_name.setText(CommonUtils.getO(Rows.get(position), "taskName"));
		holder.tv_person_dept.setText(CommonUtils.getO(Rows.get(position), "personnel_postName"));
		holder.tv_date.setText(CommonUtils.getO(Rows.get(position), "approveTime"));
		holder.tv_pserson_name.setText(CommonUtils.getO(Rows.get(position), "approvers"));
		holder.tv_dept.setText(CommonUtils.getO(Rows.get(position), "personnel_deptName"));
		holder.tv_info.setText(CommonUtils.getO(Rows.get(position), "approveAdvice"));
		// Numeric statuses may arrive as text such as "1.0". Every ".0" is removed, so "1.0"
		// becomes "1" and matches the first branch. Any value other than "1" or "2", such as "0",
		// gets the question-mark icon.
		String str = CommonUtils.getO(Rows.get(position), "approve_status");
		if(str.contains(".0")){
			str = str.replace(".0", "");
		}
		if ("1".equals(str)) {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.right));
		}else if ("2".equals(str)) {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.error));
		}else {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.question_mark));
		}		

		return convertView;
	}

	// Holds one row's child views and is saved with setTag on the row view.
	public static class ViewHolder {
		public TextView tv_time_difference;
		public TextView tv_task_name;
		public TextView tv_person_dept;
		public TextView tv_date;
		public TextView tv_pserson_name;
		public TextView tv_dept;
		public TextView tv_info;
		public ImageView iv_approval_state;
		public View v_hide_line;
	}
}
