/*
 * Lists pending approvers from list in the shared approval-info layout, each with a question-mark
 * icon and no time difference or opinion. Rows are reused through the holder stored as the view's
 * tag. The trailing line shows only on the last row when receive is empty. tv_person_dept is
 * reused to show whether the step is a single or a joint approval.
 */
package com.velroto.moa.ioa.document.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ApprovalHierarchyCheckAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> receive;
	
	/**
	 * receive is read only for its size in getView and must be non-null.
	 */
	public ApprovalHierarchyCheckAdapter(Context context, List<Map<String, Object>> list,List<Map<String, Object>> receive) {
		this.context = context;
		this.list = list;
		this.receive=receive;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		if (convertView == null) {
			holder = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.adapter_ioa_approval_info, null);
			holder.tv_time_difference = (TextView) itemView.findViewById(R.id.tv_time_difference);
			holder.iv_approval_state = (ImageView) itemView.findViewById(R.id.iv_approval_state);
			holder.tv_person_dept = (TextView) itemView.findViewById(R.id.tv_person_dept);
			holder.tv_dept = (TextView) itemView.findViewById(R.id.tv_dept);
			holder.tv_pserson_name = (TextView) itemView.findViewById(R.id.tv_pserson_name);
			holder.tv_info = (TextView) itemView.findViewById(R.id.tv_info);
			holder.v_hide_line = itemView.findViewById(R.id.v_hide_line);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		// With 2 entries and an empty receive, only position 1 shows the trailing line; any other
		// row, or any row when receive has entries, hides it.
		if (position == list.size() - 1) {
			if (receive.size() == 0) {
				holder.v_hide_line.setVisibility(View.VISIBLE);
			} else {
				holder.v_hide_line.setVisibility(View.GONE);
			}
		} else {
			holder.v_hide_line.setVisibility(View.GONE);
		}
		
		// INVISIBLE hides the time difference but keeps its space in the layout, whereas the
		// opinion is removed entirely with GONE.
		holder.tv_time_difference.setVisibility(View.INVISIBLE);
		holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.question_mark));
		holder.tv_info.setVisibility(View.GONE);
		holder.tv_pserson_name.setText(""+list.get(position).get("approve_personnel"));
		
		// level_flag may arrive as "2.0" and is matched as "2". "1" shows 单审 and "2" shows 全审;
		// other values show no text.
		String temp = ""+list.get(position).get("level_flag");
		if(temp.contains(".0")){
			temp=temp.replace(".0", "");
		}
		
		if("1".equals(temp)) {
			holder.tv_person_dept.setText("单审");
		}else if("2".equals(temp)) {
			holder.tv_person_dept.setText("全审");
		}else {
			holder.tv_person_dept.setText("");
		}
		return itemView;
	}
	
	/**
	 * Stored as the row's tag; the layout's date and time-difference container are not looked up
	 * here.
	 */
	public static class ViewHolder {
		public TextView tv_time_difference;			// 时间差
		public ImageView iv_approval_state;			// 审批状态图标
		public TextView tv_person_dept;				// 审批方式（单审/全审）
		public TextView tv_dept;					// 审批部门
		public TextView tv_pserson_name;			// 审批人名字
		public TextView tv_info;					// 审批意见
		public View v_hide_line;
	}
}
