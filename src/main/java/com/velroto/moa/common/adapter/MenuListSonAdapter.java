/*
 * Child menu rows. Each map shows its "menu_name" and, in a second text view, its "menu_code". A
 * tap reads the code back from that text view, maps it to one target screen and starts it with the
 * row title as "head_title".
 */
package com.velroto.moa.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mwf.activity.StaffManagementActivity;
import com.velroto.moa.ioa.project.activity.DeptProgressActivity;
import com.velroto.moa.ioa.project.activity.ProjectProgressActivity;
import com.velroto.moa.ioa.project.activity.ProjectStatisticsActivity;
import com.velroto.moa.ioa.project.activity.TaskAdministerActivity;
import com.velroto.moa.ioa.project.activity.TaskFillListActivity;
import com.velroto.moa.ioa.satisfaction.activity.QuestionnaireListActivity;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionDeptManagerActivity;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionScoreActivity;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionViceManagerActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class MenuListSonAdapter  extends BaseAdapter {
	private List<Map<String, Object>> list = null;
	private Context context;
	private int flag = 0;

	public MenuListSonAdapter(Context context,List<Map<String,Object>> text_list) {
		this.context = context;
		this.list =  text_list;
	}
	
	/**
	 * Replaces the list reference and redraws, while MenuListAdapter builds a new instance on each
	 * expansion instead.
	 */
	public void setdata(List<Map<String,Object>> text_list_father) {
		 this.list = text_list_father;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflated fresh on every call, and convertView is ignored.
		final ViewHolder holder = new ViewHolder();

		convertView = LayoutInflater.from(context).inflate(R.layout.item_business_new_son, null);
		holder.rl_business_new_son = (RelativeLayout) convertView
				.findViewById(R.id.rl_business_new_son);
		holder.tv_business_new_title_son = (TextView) convertView
				.findViewById(R.id.tv_business_new_title_son);
		holder.tv_business_new_id_son = (TextView) convertView
				.findViewById(R.id.tv_business_new_id_son);
		holder.business_new_son_line = convertView.findViewById(R.id.business_new_son_line);

		convertView.setTag(holder);

		holder.tv_business_new_title_son.setText(CommonUtils.getO(list.get(position),"menu_name"));
		// The code is kept in a view so the click handler can read it there rather than index into
		// the list.
		holder.tv_business_new_id_son.setText(CommonUtils.getO(list.get(position),"menu_code"));
		
		// The divider is hidden only under the last child row.
		if(position == list.size()-1){
			holder.business_new_son_line.setVisibility(View.GONE);
		}else{
			holder.business_new_son_line.setVisibility(View.VISIBLE);
		}

		holder.rl_business_new_son.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only 020101 adds an extra, type 1. A code with no branch leaves the intent
				// without a target class, and the tap then does nothing.
				String itemid = holder.tv_business_new_id_son.getText() + "";
				Intent intent = new Intent();
				if ("020101".equals(itemid)) {// 项目进度及跟踪
					intent.setClass(context, ProjectProgressActivity.class);
					intent.putExtra("type", 1);
				} else if ("020102".equals(itemid)) {// 项目任务管理
					intent.setClass(context, TaskAdministerActivity.class);
				}else if ("020103".equals(itemid)) {// 部门进度及跟踪
					intent.setClass(context, DeptProgressActivity.class);
				}  else if ("020104".equals(itemid)) {
					intent.setClass(context, ProjectStatisticsActivity.class);
				}  else if ("020105".equals(itemid)) {
					intent.setClass(context, TaskFillListActivity.class);
				} else if ("020201".equals(itemid)) {
					intent.setClass(context, StaffManagementActivity.class);
				} else if ("020201".equals(itemid)) {
					intent.setClass(context, StaffManagementActivity.class);
				} else if ("020201".equals(itemid)) {
					intent.setClass(context, StaffManagementActivity.class);
				} else if ("020401".equals(itemid)) {
					intent.setClass(context, QuestionnaireListActivity.class);
				} else if ("020402".equals(itemid)) {
					intent.setClass(context, SatisfactionScoreActivity.class);
				} else if ("020403".equals(itemid)) {
					intent.setClass(context, SatisfactionViceManagerActivity.class);
				} else if ("020404".equals(itemid)) {
					intent.setClass(context, SatisfactionDeptManagerActivity.class);
				} 
				
				// setClass fills the component, so a null component means no branch matched.
				if (intent.getComponent() == null) {
					return;
				}
				// Every launched screen receives the row's displayed name as its title extra.
				intent.putExtra("head_title", holder.tv_business_new_title_son.getText() + "");
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		RelativeLayout rl_business_new_son;
		TextView tv_business_new_title_son;
		TextView tv_business_new_id_son;
		View business_new_son_line;
	}
}
