/*
 * Binds a list of sign-off records, one map per row, into rows inflated from
 * adapter_ioa_approval_info, reusing each row's ViewHolder through the view tag. getView fills
 * each row in one of two ways. A record whose approve_timestamp is the empty string shows as a
 * receiver who has not yet signed. Any other record shows the signer's post, name with number,
 * department, content, time and a state icon. The history list is read only for its last
 * timestamp, which is paired with the first record's timestamp to build the interval text.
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
import com.velroto.moa.util.android.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 签批记录控件适配器
 */
@SuppressLint("NewApi")
public class ApprovalHierarchyReceiveAdapter extends BaseAdapter {

	private Context context; // 上下文
	private List<Map<String, Object>> list; // 签批记录集合
	/**
	 * Read only in getView, for its last entry's approve_timestamp; the interval text is set only
	 * when it holds at least one entry.
	 */
	private List<Map<String, Object>> history; // 提交人对象

	public ApprovalHierarchyReceiveAdapter(Context context,
			List<Map<String, Object>> history,
			List<Map<String, Object>> list) {
		this.context = context;
		this.history = history;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null record list is reported as zero rows, so getView is never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_ioa_approval_info, null);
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
			// A recycled row carries the holder stored when it was first inflated, so no
			// findViewById runs again.
			vh = (ViewHolder) convertView.getTag();
		}
		// 隐藏最后一条线条
		if (position == list.size() - 1) {
			vh.v_hide_line.setVisibility(View.VISIBLE);
		} else {
			vh.v_hide_line.setVisibility(View.GONE);
		}
		// String concatenation turns a missing or null value into "null", so only an actual empty
		// string takes this branch. The branch also blanks date, department, content and interval
		// so a recycled row shows none of a signed record's text.
		if ("".equals(""
				+ list.get(position).get("approve_timestamp"))) {
			vh.tv_person_dept.setText("签收人");
			vh.iv_approval_state.setBackground(context.getResources()
					.getDrawable(R.drawable.receive_not));
			vh.tv_pserson_name.setText(""
					+ list.get(position).get("approve_personnel_name"));
			vh.tv_date.setText("");
			vh.tv_dept.setText("");
			vh.tv_info.setText("");
			vh.tv_time_difference.setText("");
		} else {
			// 时间间隔显示
			if (history.size() >= 1) {
				// The interval is the same for every signed row: it pairs the last history entry's
				// timestamp with the first record's timestamp, not with this row's.
				String time = BaseActivity.time_difference(""
						+ history.get(history.size() - 1).get("approve_timestamp") + "",
						""
								+ list.get(0 // 0即是第一条
										).get("approve_timestamp")
								+ "");
				vh.tv_time_difference.setText(time);
			}
			vh.tv_person_dept.setText(""
					+ list.get(position).get("approve_personnel_post_name"));
			vh.tv_date.setText(""
					+ list.get(position).get("approve_timestamp"));
			String pserson_name = ""
					+ list.get(position).get("approve_personnel_no");
			// A number held as a Double prints as "1024.0"; replace removes every ".0", giving
			// "1024".
			if (pserson_name.contains(".0")) {
				pserson_name = pserson_name.replace(".0", "");
			}
			vh.tv_pserson_name
					.setText(list.get(position).get("approve_personnel_name")
							+ "  " + pserson_name);
			vh.tv_dept.setText(""
					+ list.get(position).get("approve_personnel_dept_name"));
			vh.tv_info.setText(""
					+ list.get(position).get("approve_content"));
			// 进行状态显示
			String approval_state = ""
					+ list.get(position).get("approve_state");
			// 去除.0
			if (approval_state.contains(".0")) {
				approval_state = approval_state.replace(".0", "");
			}
			// After stripping, a state of -1 or -1.0 shows the error icon; any other value,
			// including "null", shows the sign icon.
			if ("-1".equals(approval_state)) {
				vh.iv_approval_state.setBackground(context.getResources()
						.getDrawable(R.drawable.error));
			} else {
				vh.iv_approval_state.setBackground(context.getResources()
						.getDrawable(R.drawable.sign));
			}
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
