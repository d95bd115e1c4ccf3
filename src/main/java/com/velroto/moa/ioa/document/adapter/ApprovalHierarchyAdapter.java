/*
 * Shows completed approval steps from history in the shared approval-info layout, reusing rows
 * through the holder stored as the view's tag. Each row's time difference comes from
 * BaseActivity.time_difference, which takes the previous event's time and this step's
 * "approve_timestamp". For the first row the previous event is the submitter's "apply_timestamp";
 * for later rows it is the previous history entry. check and receive are read only for their
 * sizes, to decide whether the trailing line shows after the last step.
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
import com.velroto.moa.util.android.BaseActivity;

import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class ApprovalHierarchyAdapter  extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> history;
	private List<Map<String, Object>> check;
	private List<Map<String, Object>> receive;
	private List<Map<String, Object>> submitter;
	
	// check and receive must be non-null, and submitter must have at least one entry whenever
	// history is not empty, since getView reads them without checks.
	public ApprovalHierarchyAdapter(Context context, List<Map<String, Object>> history,
			List<Map<String, Object>> check,List<Map<String, Object>> receive,List<Map<String, Object>> submitter) {
		this.context = context;
		this.submitter=submitter;
		this.history = history;
		this.check = check;
		this.receive = receive;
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
		if (convertView == null) {
			holder = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.adapter_ioa_approval_info, null);
			holder.ll_time_difference = (LinearLayout) itemView.findViewById(R.id.ll_time_difference);
			holder.tv_time_difference = (TextView) itemView.findViewById(R.id.tv_time_difference);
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
		
		// The trailing line shows only on the last history row, and only when check and receive
		// are both empty; for example, with 3 history entries, an empty check and 2 receive
		// entries, position 2 hides it.
		if (position == history.size() - 1) {
			if (check.size() == 0 && receive.size() == 0) {
				holder.v_hide_line.setVisibility(View.VISIBLE);
			} else {
				holder.v_hide_line.setVisibility(View.GONE);
			}
		} else {
			holder.v_hide_line.setVisibility(View.GONE);
		}
		
		String start_time="";
		String end_time="";
		// Position 0 measures from submitter[0] "apply_timestamp" to history[0]; position 2
		// measures from history[1] to history[2], both by "approve_timestamp".
		if(position==0) {
			start_time=""+submitter.get(0).get("apply_timestamp");
			end_time=""+history.get(position).get("approve_timestamp");
		}else {
			start_time=""+history.get(position-1).get("approve_timestamp");
			end_time=""+history.get(position).get("approve_timestamp");
		}
		
		String time_difference=BaseActivity.time_difference(start_time, end_time);
		holder.tv_time_difference.setText(time_difference);
		
		holder.tv_person_dept.setText(CommonUtils.getO(history.get(position), "approve_personnel_post_name"));
		
		holder.tv_date.setText(CommonUtils.getO(history.get(position), "approve_timestamp"));
		
		// A personnel number in number form, such as "1024.0", becomes "1024" and is shown after
		// the name, separated by two spaces.
		String temp = CommonUtils.getO(history.get(position), "approve_personnel_no");
		if(temp.contains(".0")){
			temp=temp.replace(".0", "");
		}
		holder.tv_pserson_name.setText(history.get(position).get("approve_personnel_name")+"  "+temp);
		
		holder.tv_dept.setText(""+history.get(position).get("approve_personnel_dept_name"));
		
		holder.tv_info.setText(""+history.get(position).get("approve_content"));
		
		// State "1" shows the right icon; "-1" and every other value, including a missing state,
		// show the error icon.
		String approve_state = ""+history.get(position).get("approve_state");
		if (approve_state.contains(".0")) {
			approve_state = approve_state.replace(".0", "");
		}
		
		if ("1".equals(approve_state)) {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.right));
		} else if ("-1".equals(approve_state)) {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.error));
		} else {
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.error));
		}
		
		return itemView;
	}
	
	// Stored as the row's tag, so each inflated row does its lookups once.
	public static class ViewHolder {
		public LinearLayout ll_time_difference;		// 时间差布局
		public TextView tv_time_difference;			// 时间差
		public ImageView iv_approval_state;			// 审批状态图标
		public TextView tv_person_dept;				// 审批人岗位
		public TextView tv_dept;					// 审批部门
		public TextView tv_date;					// 审批日期
		public TextView tv_pserson_name;			// 审批人名字
		public TextView tv_info;					// 审批意见
		public View v_hide_line;
	}
}
