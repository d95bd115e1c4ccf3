/*
 * Builds each row of a task list for a ListView from one map per task, reusing rows through a
 * ViewHolder kept in the view tag. A row shows a coloured status badge from task_status, a delay
 * notice from delay_time and an unread marker from unread_num. It also shows the title, publish
 * time, publisher, creator and feedback person. The empty flag is set together with the list
 * through the constructor or setDataList, and when true it makes only the last row show the zanWu
 * placeholder.
 */
package com.velroto.moa.ioa.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 *  任务列表Adapter
 *
 */
public class TaskListAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	private Boolean empty;

	public TaskListAdapter(Context context,List<Map<String, Object>> list, Boolean empty) {
		super();
		this.list = list;
		this.context = context;
		this.empty = empty;
	}

	public void setDataList(List<Map<String, Object>> list, Boolean empty) {
		this.list = list;
		this.empty = empty;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ioa_item_task_list, null);
			holder.state = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_state);
			holder.delay = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_delay);
			holder.time = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_title);
			holder.publisher = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_publisher);
			holder.creator = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_creator);
			holder.feedback = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_feedback);
			holder.view = convertView.findViewById(R.id.ioa_item_task_list_view);
			holder.zanWu = (TextView) convertView
					.findViewById(R.id.ioa_item_task_list_zanwu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Statuses 1 to 4 each set the badge's text, background and text colour together. Any
		// other value leaves the badge as it was.
		switch (Integer.valueOf(list.get(position).get("task_status").toString())) {
		case 1:
			holder.state.setText("进行中");
			holder.state.setBackgroundResource(R.drawable.rounded_box_green);
			holder.state.setTextColor(context.getResources().getColor(
					R.color.task_font_green));
			break;
		case 2:
			holder.state.setText("待验收");
			holder.state.setBackgroundResource(R.drawable.rounded_box_blue);
			holder.state.setTextColor(context.getResources().getColor(
					R.color.task_font_blue));
			break;
		case 3:
			holder.state.setText("结束");
			holder.state.setBackgroundResource(R.drawable.rounded_box_red);
			holder.state.setTextColor(context.getResources().getColor(
					R.color.task_font_red));
			break;
		case 4:
			holder.state.setText("撤销");
			holder.state.setBackgroundResource(R.drawable.rounded_box_gray);
			holder.state.setTextColor(context.getResources().getColor(
					R.color.task_font_gray));
			break;
		}

		// 是否延误
		int delay = Integer.valueOf(list.get(position).get("delay_time").toString());
		// Zero hides the delay label; any other value shows it in hours, e.g. 5 gives 延误5小时.
		if (delay == 0) {
			holder.delay.setVisibility(View.GONE);
		} else {
			holder.delay.setVisibility(View.VISIBLE);
			holder.delay.setText("延误" + delay + "小时");
		}

		// 是否已读
		if(!CommonUtils.getO(list.get(position), "unread_num").equals("")&&Integer.parseInt(CommonUtils.getO(list.get(position), "unread_num"))==0){
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}

		// task_type_name is concatenated without toString, so a null value prints as "null". The
		// title and the fields below call toString and therefore must be present.
		holder.title.setText("[" + list.get(position).get("task_type_name") + "] "
				+ list.get(position).get("task_title").toString());
		holder.time.setText("发布时间：" + list.get(position).get("create_datetime").toString());
		holder.publisher.setText(list.get(position).get("publish_user_name")
				.toString()
				+ " "
				+ list.get(position).get("publish_user_code").toString());
		holder.creator.setText(list.get(position).get("create_user_name")
				.toString()
				+ " "
				+ list.get(position).get("create_user_code").toString());
		holder.feedback.setText(CommonUtils.getO(list.get(position),
				"feedback_user_name")
				+ " "
				+ CommonUtils.getO(list.get(position), "feedback_user_code"));

		// 是否显示缺省值
		if (empty == true) {
			// Only the last position shows the placeholder. For example, with 4 items and empty
			// true, row 3 shows it and rows 0 to 2 hide it. The GONE branches stop recycled rows
			// from carrying it over.
			if (position == list.size() - 1) {
				holder.zanWu.setVisibility(View.VISIBLE);
			} else {
				holder.zanWu.setVisibility(View.GONE);
			}
		} else {
			holder.zanWu.setVisibility(View.GONE);
		}

		return convertView;

	}

	static class ViewHolder {
		public TextView title;
		public TextView creator;
		public TextView feedback;
		public TextView time;
		public TextView state;
		public TextView publisher;
		public TextView delay;
		public View view;
		public TextView zanWu;
	}
}
