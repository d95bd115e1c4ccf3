/*
 * Draws one approval step per row: approver post, department, name, time, comment and a status
 * icon, plus a line shown only under the last step. Rows are recycled through convertView with a
 * ViewHolder kept in the view's tag, so every text, icon and visibility is set again on each bind.
 * Map values become text by concatenation with an empty string, and the resulting literal "null"
 * is shown as blank for the time and the comment.
 */
package com.velroto.moa.business.fol.adapter;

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
 * 
 * @ClassName: FinanceAboutProcessAdapter 
 * @Description: 审核流程Adapter 
 */
@SuppressLint("NewApi")
public class FinanceAboutProcessAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Approval records of one stage, read directly on every bind; it is the list passed in, not a
	 * copy.
	 */
	private List<Map<String, Object>> history;

	public FinanceAboutProcessAdapter(Context context, List<Map<String, Object>> history){
		this.context = context;
		this.history = history;
	}

	@Override
	public int getCount(){
		return history == null ? 0 : history.size();
	}

	@Override
	public Object getItem(int position){
		return history.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;

		// Inflates and looks up the children only when no recycled view is passed in; otherwise
		// the holder stored in the tag is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_process, null);

			holder.iv_approval_state = (ImageView) convertView.findViewById(R.id.iv_approval_state);
			holder.tv_person_dept = (TextView) convertView.findViewById(R.id.tv_person_dept);
			holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_pserson_name = (TextView) convertView.findViewById(R.id.tv_pserson_name);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.v_hide_line = convertView.findViewById(R.id.v_hide_line);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置任务自适应高度
		if(position == history.size() - 1){
			// Only the final row, position history.size() - 1 (e.g. 4 in a five-entry list), shows
			// the line; the GONE branch resets recycled views that last showed it at another
			// position.
			holder.v_hide_line.setVisibility(View.VISIBLE);
		}else{
			holder.v_hide_line.setVisibility(View.GONE);
		}
		
		// Adding "" turns a null value into the text "null", which stays as shown for post, name
		// and department.
		holder.tv_person_dept.setText(history.get(position).get("approval_user_postname") + "");
		String tiempo = history.get(position).get("approval_timestamp") + "";
		// A missing timestamp becomes "null" after concatenation, so it is swapped for an empty
		// string before display.
		if("null".equals(tiempo)){
			tiempo = "";
			holder.tv_date.setText(tiempo);
		}else{
			holder.tv_date.setText(tiempo);
		}
		holder.tv_pserson_name.setText(history.get(position).get("approval_user_name") + "");
		holder.tv_dept.setText(history.get(position).get("approval_user_deptName") + "");
		String i_info = history.get(position).get("approval_advice") + "";
		// Same null handling as the timestamp, so a step without advice shows an empty comment.
		if("null".equals(i_info)){
			i_info = "";
			holder.tv_info.setText(i_info);
		}else{
			holder.tv_info.setText(i_info);
		}
		String approval_state = history.get(position).get("approval_state") + "";
		// Numbers parsed as doubles print with a trailing .0, e.g. 1.0 becomes "1.0"; removing
		// ".0" gives "1", which the checks below expect.
		if(approval_state.contains(".0")){
			approval_state = approval_state.replace(".0", "");
		}
		// 0 shows a question mark, 1 a tick and 2 an error icon. Any other value clears the icon.
		if("0".equals(approval_state)){
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.question_mark));
		}else if("1".equals(approval_state)){
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.right));
		}else if("2".equals(approval_state)){
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.error));
		}else{
			// Clearing the background matters because a recycled view may still show the icon set
			// for another row.
			holder.iv_approval_state.setBackground(null);
		}

		return convertView;
	}

	public static class ViewHolder{
		public ImageView iv_approval_state;// 未审核、通过、拒绝的图片
		public TextView tv_person_dept,tv_date,tv_pserson_name,tv_dept,tv_info; // 任务
		public View v_hide_line; // 任务自适应高度横线
	}
}
