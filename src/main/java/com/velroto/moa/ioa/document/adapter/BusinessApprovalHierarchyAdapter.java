/*
 * Binds business approval history entries, one map per row, into the shared approval row layout
 * and adds a task-name field. Each getView call writes every shown field from the entry at that
 * position. A "null" time or advice is turned into blank text, and approve_status is mapped to one
 * of three icons or none. Rows are recycled through a ViewHolder kept in the view tag.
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

/**   
 * 业务审批记录列表适配器
 */
@SuppressLint("NewApi")
public class BusinessApprovalHierarchyAdapter extends BaseAdapter {

	private Context context; // 上下文
	/**
	 * Source of every row; getCount reports zero when it is null.
	 */
	private List<Map<String, Object>> history; // 提交人对象

	public BusinessApprovalHierarchyAdapter(Context context,
			List<Map<String, Object>> history){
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

	/**
	 * Ps.getView(int position, View convertView, ViewGroup parent)
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ioa_approval_info, null);
			vh.ll_time_difference = (LinearLayout) convertView
					.findViewById(R.id.ll_time_difference);
			vh.tv_time_difference = (TextView) convertView.findViewById(R.id.tv_time_difference);
			// tv_task_name is looked up only in this holder; the other adapters that share this
			// layout do not read it.
			vh.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
			vh.iv_approval_state = (ImageView) convertView.findViewById(R.id.iv_approval_state);
			vh.tv_person_dept = (TextView) convertView.findViewById(R.id.tv_person_dept);
			vh.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vh.tv_pserson_name = (TextView) convertView.findViewById(R.id.tv_pserson_name);
			vh.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			vh.v_hide_line = convertView.findViewById(R.id.v_hide_line);
			// 标签关联
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 隐藏最后一条线条
		if (position == history.size() - 1) {
			vh.v_hide_line.setVisibility(View.VISIBLE);
		} else {
			vh.v_hide_line.setVisibility(View.GONE);
		}
		// 时间间隔显示
		vh.tv_time_difference.setText(""
				+ CommonUtils.getO(history.get(position), "approveTimeInterval"));
		//节点名称
		vh.tv_task_name.setText(""
				+ CommonUtils.getO(history.get(position), "taskName"));
		// 审批人岗位
		vh.tv_person_dept.setText(""
				+ history.get(position).get("personnel_postName"));
		// 审批时间
		String time = "" + history.get(position).get("approveTime");
		// Concatenating a missing or null approveTime yields the text "null", which this check
		// turns into an empty date instead of showing the word.
		if("null".equals(time)){
			vh.tv_date.setText("");
		}else{
			vh.tv_date.setText(time);
		}
		// 审批人
		String pserson_name = "" + history.get(position).get("approvers");
		// approvers is shown as given, with no number appended.
		vh.tv_pserson_name.setText(pserson_name);
		// 部门
		vh.tv_dept.setText(""
				+ history.get(position).get("personnel_deptName"));
		// 审批建议
		String approveAdvice = "" + history.get(position).get("approveAdvice");
		// The same "null" test blanks the advice when approveAdvice is absent or null.
		if("null".equals(approveAdvice)){
			vh.tv_info.setText("");
		}else{
			vh.tv_info.setText(approveAdvice);
		}
			
		// 进行状态显示
		String approval_state = "" + history.get(position).get("approve_status");
		// A status held as a Double prints as "1.0"; stripping ".0" leaves "1" so the string
		// comparisons below match.
		if (approval_state.contains(".0")) approval_state = approval_state.replace(".0", "");
		// 0 shows the question mark, 1 the right mark and 2 the error mark; other values clear
		// the icon.
		if ("0".equals(approval_state)) {
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.question_mark));
		}else if ("1".equals(approval_state)){
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.right));
		}else if ("2".equals(approval_state)){
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.error));
		}else{
			// Clearing the background stops a recycled row from keeping the previous entry's icon.
			vh.iv_approval_state.setBackground(null);
		}
		
		return convertView;
	}

	/**
	 * 获取Id
	 * 
	 * @param position
	 * @return
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	// 内部类
	public static class ViewHolder {
		public LinearLayout ll_time_difference; // 时间间隔布局
		public TextView tv_time_difference; // 时间间隔
		public TextView tv_task_name; // 任务名称
		public ImageView iv_approval_state; // 签批状态
		public TextView tv_person_dept; // 签批人身份显示
		public TextView tv_dept; // 签批部门
		public TextView tv_date; // 签批时间
		public TextView tv_pserson_name; // 签批人姓名
		public TextView tv_info; // 签批信息
		public View v_hide_line; // 隐藏线

	}
	
	
	
}
