/*
 * Shows submitter records in the same row layout used for sign-off records, binding post,
 * timestamp, name with number, department and content from each map. Every row gets the right
 * drawable as its state icon. The interval and separator views of the reused layout are looked up
 * but not written here.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示提交人信息
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class ApprovalSubmitterAdapter extends BaseAdapter {
	private Context context; // 上下文
	// The empty initial list is replaced by the constructor argument, which may be null; getCount
	// then reports zero rows.
	private List<Map<String, Object>> submitter = new ArrayList<Map<String, Object>>(); // 提交人对象

	/**
	 * 构造
	 * 
	 * @param context
	 * @param submitter
	 */
	public ApprovalSubmitterAdapter(Context context,
			List<Map<String, Object>> submitter) {
		this.context = context;
		this.submitter = submitter;
	}

	@Override
	public int getCount() {
		return submitter == null ? 0 : submitter.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount there is no null check, so call it only for positions below getCount.
		return submitter.get(position);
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
		// convertView is null only when there is no row to recycle, so the lookups run once per
		// inflated row and are cached in the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_ioa_approval_info, null); // 此处重用签批记录的布局，不再单独创建布局
			vh.ll_time_difference = (LinearLayout) convertView
					.findViewById(R.id.ll_time_difference);
			vh.tv_time_difference = (TextView) convertView
					.findViewById(R.id.tv_time_difference);
			vh.iv_approval_state = (ImageView) convertView
					.findViewById(R.id.iv_approval_state);
			vh.tv_person_dept = (TextView) convertView
					.findViewById(R.id.tv_person_dept);
			vh.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vh.tv_pserson_name = (TextView) convertView
					.findViewById(R.id.tv_pserson_name);
			vh.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			vh.v_hide_line = convertView.findViewById(R.id.v_hide_line);
			// 标签关联
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 设置提交人信息
		vh.tv_person_dept.setText(""
					+ submitter.get(position).get("apply_personnel_post_name"));
		// Values are joined to "", so a missing key shows as the text "null" instead of throwing.
		vh.tv_date.setText(""
				+ submitter.get(position).get("apply_timestamp"));
		String pserson_name = ""
				+ submitter.get(position).get("apply_personnel_no");
		// A number kept as a Double, such as 57.0, prints as "57.0"; removing ".0" shows "57"
		// beside the name.
		if (pserson_name.contains(".0")) {
			pserson_name = pserson_name.replace(".0", "");
		}
		vh.tv_pserson_name.setText(""
				+ submitter.get(position).get("apply_personnel_name")
				+ "  " + pserson_name);
		vh.tv_dept.setText(""
				+ submitter.get(position).get("apply_personnel_dept_name"));
		// The content text reads approve_content, not an apply_ key, from the submitter map.
		vh.tv_info.setText(""
				+ submitter.get(position).get("approve_content"));
		// 改变签批小图标
		vh.iv_approval_state.setBackground((context.getResources()
				.getDrawable(R.drawable.right)));
		
		// The icon is the same right drawable for every position; nothing in the map selects it.
		return convertView;
	}

	/**
	 * 获取id
	 * 
	 * @param position
	 * @return
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 内部类
	public static class ViewHolder {
		public LinearLayout ll_time_difference; // 时间间隔布局
		public TextView tv_time_difference; // 时间间隔
		public ImageView iv_approval_state; // 签批状态
		public TextView tv_person_dept; // 签批人身份显示
		public TextView tv_dept; // 签批部门
		public TextView tv_date; // 签批时间
		public TextView tv_pserson_name; // 签批人姓名
		public TextView tv_info; // 签批信息
		public View v_hide_line; // 隐藏线

	}
}
