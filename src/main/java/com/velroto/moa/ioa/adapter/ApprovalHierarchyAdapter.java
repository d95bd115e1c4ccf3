/*
 * Shows the steps of an approval chain in a ListView. Each step is a map holding the approver's
 * post, department, name and number, a timestamp, the content and a state. Rows are reused through
 * a ViewHolder kept in the view's tag, and every field is set again on each bind.
 */
package com.velroto.moa.ioa.adapter;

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

/**
 * 审核层级适配器
 */
@SuppressLint("NewApi")
public class ApprovalHierarchyAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	
	public static class ViewHolder {
		public TextView tv_person_dept;
		public ImageView iv_approval_state;
		public TextView tv_date;
		public TextView tv_pserson_name;
		public TextView tv_info;
	};

	public ApprovalHierarchyAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of throwing.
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ioa_approval_info, null);
			
			holder.iv_approval_state = (ImageView) convertView.findViewById(R.id.iv_approval_state);
			holder.tv_person_dept = (TextView) convertView.findViewById(R.id.tv_person_dept);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_pserson_name = (TextView) convertView.findViewById(R.id.tv_pserson_name);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_person_dept.setText(list.get(position).get("approve_personnel_post_name")+"  "+list.get(position).get("approve_personnel_dept_name"));
		holder.tv_date.setText(""+list.get(position).get("approve_timestamp"));
		// Whole numbers that arrive as doubles are printed as plain digits, without a fraction or exponent.
		// Every ".0" in the string is removed, not only a trailing one.
		Object no = list.get(position).get("approve_personnel_no");
		String code = ""+ no;
		// Gson-style Doubles are turned into plain digits before the ".0" strip. For example,
		// 1.0E7 would print as "1.0E7", but this check makes it "10000000".
		if (no instanceof Double && !((Double) no).isInfinite() && (Double) no == Math.rint((Double) no)) {
			code = String.valueOf(((Double) no).longValue());
		}
		if(code.contains(".0")){
			code=code.replace(".0", "");
		}
		holder.tv_pserson_name.setText(list.get(position).get("approve_personnel_name")+"  "+code);
		holder.tv_info.setText(""+list.get(position).get("approve_content"));
		
		// A numeric 1 that arrives as 1.0 becomes "1" and shows the right icon. Any other value,
		// including a missing one (which reads "null"), shows the error icon.
		String temp = ""+ list.get(position).get("approve_state");
		if(temp.contains(".0")){
			temp = temp.replace(".0", "");
		}
		
		if("1".equals(temp)){
			// Both branches set the background, so a reused row never keeps the previous item's
			// icon.
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.right));
		}else{
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.error));
		}
		return convertView;
	}
}
