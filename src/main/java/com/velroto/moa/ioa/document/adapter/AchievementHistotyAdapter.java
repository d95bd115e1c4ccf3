/*
 * Shows approval history in the shared approval-info layout, one row per map in history. Rows are
 * reused through convertView, with the holder stored as the view's tag, so every field is set
 * again on each call to overwrite whatever a recycled row showed. Values are turned into text by
 * string concatenation; "approveTime" and "approveAdvice" that come out as "null" are shown blank.
 * getCount returns 0 when history is null.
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

@SuppressLint({ "NewApi"})
public class AchievementHistotyAdapter  extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> history;
	
	public AchievementHistotyAdapter(Context context,
			List<Map<String, Object>> history) {
		this.context = context;
		this.history = history;
	}

	@Override
	public int getCount() {
		return history == null ? 0 : history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View itemView;
		// A new row is inflated and its views looked up only once; a recycled row brings its
		// holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.adapter_ioa_approval_info, null);
			holder.ll_time_difference = (LinearLayout) itemView.findViewById(R.id.ll_time_difference);
			holder.tv_time_difference = (TextView) itemView.findViewById(R.id.tv_time_difference);
			holder.tv_task_name = (TextView) itemView.findViewById(R.id.tv_task_name);
			holder.iv_approval_state = (ImageView) itemView.findViewById(R.id.iv_approval_state);
			holder.tv_person_dept = (TextView) itemView.findViewById(R.id.tv_person_dept);
			holder.tv_dept = (TextView) itemView.findViewById(R.id.tv_dept);
			holder.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
			holder.tv_pserson_name = (TextView) itemView.findViewById(R.id.tv_pserson_name);
			holder.tv_info = (TextView) itemView.findViewById(R.id.tv_info);
			holder.v_hide_line = itemView.findViewById(R.id.v_hide_line);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The trailing line shows only on the last row; with 4 entries, only position 3 shows it,
		// and every other row hides it again in case it was recycled from a last row.
		if (position == history.size() - 1) {
			holder.v_hide_line.setVisibility(View.VISIBLE);
		} else {
			holder.v_hide_line.setVisibility(View.GONE);
		}
		
		holder.tv_time_difference.setText(""+CommonUtils.getO(history.get(position), "approveTimeInterval"));
		
		holder.tv_task_name.setText(""+CommonUtils.getO(history.get(position), "taskName"));
		
		holder.tv_person_dept.setText(""+history.get(position).get("personnel_postName"));
		
		// Concatenation turns a missing key or null value into the text "null", which the check
		// below maps to an empty date.
		String date = ""+history.get(position).get("approveTime");
		
		if ("null".equals(date)) {
			holder.tv_date.setText("");	
		} else {
			holder.tv_date.setText(date);
		}
		
		holder.tv_pserson_name.setText(""+history.get(position).get("approvers"));
		
		holder.tv_dept.setText(""+history.get(position).get("personnel_deptName"));
		
		String approveAdvice = ""+history.get(position).get("approveAdvice");
		if ("null".equals(approveAdvice)) {
			holder.tv_info.setText("");
		} else {
			holder.tv_info.setText(approveAdvice);
		}
		
		// Status may arrive in number form, such as "2.0"; replacing ".0" gives "2" so it matches
		// the string checks below.
		String approve_state = ""+history.get(position).get("approve_status");
		if (approve_state.contains(".0")) {
			approve_state = approve_state.replace(".0", "");
		}
		
		// 0 shows a question mark, 1 shows right and 2 shows error. Any other value clears the
		// background.
		if ("0".equals(approve_state)) {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.question_mark));
		} else if ("1".equals(approve_state)) {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.right));
		} else if ("2".equals(approve_state)) {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.error));
		} else {
			// Clearing is needed because a recycled row would otherwise keep the previous row's
			// icon.
			holder.iv_approval_state.setBackground(null);
		}
		
		return itemView;
	}
	
	// Stored as the row's tag, so lookups are done once per inflated row.
	public static class ViewHolder {
		public LinearLayout ll_time_difference;		// 时间差布局
		public TextView tv_time_difference;			// 时间差
		public TextView tv_task_name;				// 审批节点名称
		public ImageView iv_approval_state;			// 审批状态图标
		public TextView tv_person_dept;				// 审批人岗位
		public TextView tv_dept;					// 审批部门
		public TextView tv_date;					// 审批日期
		public TextView tv_pserson_name;			// 审批人姓名
		public TextView tv_info;					// 审批意见
		public View v_hide_line;
	}
}
