/*
 * Binds a list of overtime rows, each a map with payoff_personnel_name, start_time, end_time,
 * count_time and attendList, to item_project_overtime views and lets the user edit the rows in
 * place. Tapping the participant area opens ChoiceFeedbackPersonActivity for result 2000 with that
 * row's attendList. Tapping a time area opens a DateTimePickDialogUtil that is given the row index
 * and mhandler. A what-500 message on mhandler writes the picked time into the row and, once both
 * times exist, requests ioa/getCountTime.do; the reply returns as what 510 and fills count_time.
 * The caller's row maps are changed directly, so any holder of the same list sees the edits.
 */
package com.velroto.moa.ioa.apply.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.apply.activity.ProjectOvertimeApplyActivity;
import com.velroto.moa.ioa.task.activity.ChoiceFeedbackPersonActivity;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 项目加班 Adapter
 *
 */
public class ProjectOvertimeAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<Map<String,Object>> project_overtime_list;
	ViewHolder viewHolder;
	private Context context;
	private Handler handler;
	/**
	 * This is the row whose time was last picked. The count_time reply in case 510 is written to
	 * the row that sent the request, carried in arg1.
	 */
	private int local;
	
	/**
	 *  @param project_overtime_list 项目加班数据集合
	 */
	public ProjectOvertimeAdapter(Context context, Handler handler, List<Map<String,Object>> project_overtime_list){
		this.context = context;
		this.activity = (Activity) context;
		this.handler = handler;
		this.project_overtime_list = project_overtime_list;
	}
	
	/**
	 * Swaps in a new list reference and redraws; later edits made by mhandler apply to the maps of
	 * this new list.
	 */
	public void setData(List<Map<String, Object>> project_overtime_list){
		this.project_overtime_list = project_overtime_list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list is shown as zero rows instead of failing.
		return project_overtime_list == null ? 0 :project_overtime_list.size();
	}

	@Override
	public Object getItem(int position) {
		return project_overtime_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null ){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_project_overtime, null);
			
			viewHolder.apply_overtime_join_person = (TextView) convertView.findViewById(R.id.apply_overtime_join_person);
			viewHolder.apply_pro_overtime_start_time = (TextView) convertView.findViewById(R.id.apply_pro_overtime_start_time);
			viewHolder.apply_pro_overtime_finish_time = (TextView) convertView.findViewById(R.id.apply_pro_overtime_finish_time);
			viewHolder.apply_pro_overtime_statistics_time = (TextView) convertView.findViewById(R.id.apply_pro_overtime_statistics_time);
			
			viewHolder.rl_apply_overtime_join_person = (RelativeLayout)convertView.findViewById(R.id.rl_apply_overtime_join_person);
			viewHolder.rl_apply_pro_overtime_start_time = (RelativeLayout)convertView.findViewById(R.id.rl_apply_pro_overtime_start_time);
			viewHolder.rl_apply_pro_overtime_finish_time = (RelativeLayout)convertView.findViewById(R.id.rl_apply_pro_overtime_finish_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each of the four texts is set on every bind, so a recycled view never keeps values from
		// its previous row.
		viewHolder.apply_overtime_join_person.setText(CommonUtils.getO(project_overtime_list.get(position), "payoff_personnel_name"));
		viewHolder.apply_pro_overtime_start_time.setText(CommonUtils.getO(project_overtime_list.get(position), "start_time"));
		viewHolder.apply_pro_overtime_finish_time.setText(CommonUtils.getO(project_overtime_list.get(position), "end_time"));
		viewHolder.apply_pro_overtime_statistics_time.setText(CommonUtils.getO(project_overtime_list.get(position), "count_time"));
		
		viewHolder.rl_apply_overtime_join_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(context,ChoiceFeedbackPersonActivity.class);
				intent.putExtra("type", 200);
				intent.putExtra("type_id", 3);
				intent.putExtra("title_name", "选择参与人");
				Bundle bundle = new Bundle();
				SerializableList serializableList = new SerializableList();
				// The attendList is wrapped in SerializableList because the Bundle takes it as a
				// Serializable; the cast expects attendList to hold a list of maps.
				serializableList.setList((List<Map<String, Object>>) project_overtime_list.get(position).get("attendList"));
				bundle.putSerializable("list", serializableList);
				intent.putExtras(bundle);
				// The row index goes into a static field of ProjectOvertimeApplyActivity before
				// the launch, since the intent sent here carries no row index.
				ProjectOvertimeApplyActivity.project_overtime = position;
				activity.startActivityForResult(intent, 2000);
			}
		});
		
		viewHolder.rl_apply_pro_overtime_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current start_time seeds the picker; the 0 passed with the row index is what
				// case 500 compares with "0" to treat the pick as a start time.
				new DateTimePickDialogUtil(activity, false, CommonUtils.getO(project_overtime_list.get(position), "start_time")).dateTimePicKDialogProject(0,position,mhandler);
			}
		});
		
		viewHolder.rl_apply_pro_overtime_finish_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes 1 for an end time; case 500 treats any type other than "0" as end_time.
				new DateTimePickDialogUtil(activity, false, CommonUtils.getO(project_overtime_list.get(position), "end_time")).dateTimePicKDialogProject(1,position,mhandler);
			}
		});
		
		return convertView;
	}
	
	/**
	 * The no-argument Handler constructor ties it to the Looper of the thread that builds the
	 * adapter, and the HTTP callback posts to it, so row updates run on that thread.
	 */
	private Handler mhandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 500:
					Map<String,Object> map1 = (Map<String, Object>) msg.obj;
					// The local entry must be a numeric string; anything else makes
					// Integer.valueOf throw NumberFormatException.
					local = Integer.valueOf(CommonUtils.getO(map1, "local"));
					
					Map<String,Object> project_overtime_map =  project_overtime_list.get(local);
					if("0".equals(CommonUtils.getO(map1, "type"))){
						project_overtime_map.put("start_time",CommonUtils.getO(map1, "dateTime"));
					}else{
						project_overtime_map.put("end_time",CommonUtils.getO(map1, "dateTime"));
					}
					project_overtime_list.set(local, project_overtime_map);
					// Redraws at once so the picked time shows before any count_time reply
					// arrives.
					notifyDataSetChanged();
					
					// 如果开始和结束时间都不为空的话调用计算加班时长
					if(!TextUtils.isEmpty(CommonUtils.getO(project_overtime_map, "start_time")) && !TextUtils.isEmpty(CommonUtils.getO(project_overtime_map, "end_time"))){
						// For example, picking only a start time on a fresh row sends nothing;
						// picking its end time afterwards sends both values.
						Map<String,Object> time_map = new HashMap<String,Object>();
						time_map.put("start_time", project_overtime_list.get(local).get("start_time"));
						time_map.put("end_time", project_overtime_list.get(local).get("end_time"));
						time_map.put("apply_type_id", 64);
						// The row is copied because local changes on the next pick and the
						// anonymous callback needs a final value; a reply that arrives after
						// another row is edited still lands on this row.
						final int row = local;
						System.out.println(time_map);
						// Only onSuccess posts back, so this code changes count_time only when the
						// request succeeds.
						HttpUtil.asyncGetMsg("ioa/getCountTime.do",context,time_map,new HttpCallbackImpl(){
								@Override
								public void onSuccess(Map<String, Object> result){
									Message msg = new Message();
									msg.obj = CommonUtils.getO(result, "return_msg");
									msg.what = 510;
									msg.arg1 = row;
									mhandler.sendMessage(msg);
								}
						});
					}
					break;
				case 510:
					// The return_msg string is turned into a map by CommonUtils.handleMsg, and
					// count_time is read from that map's ret_data entry.
					Map<String,Object> map = CommonUtils.handleMsg((String)msg.obj, Map.class);
					Map<String,Object> info_map = (Map<String, Object>) map.get("ret_data");
					
					Map<String,Object> project_overtime_map1 =  project_overtime_list.get(msg.arg1);
					project_overtime_map1.put("count_time",CommonUtils.getO(info_map,"count_time"));
					notifyDataSetChanged();
					break;
			}
		}
	};
	
	/**
	 * Caches a row's views on the convertView tag so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		public RelativeLayout rl_apply_overtime_join_person,rl_apply_pro_overtime_start_time,rl_apply_pro_overtime_finish_time;
		public TextView apply_overtime_join_person,apply_pro_overtime_start_time,apply_pro_overtime_finish_time,apply_pro_overtime_statistics_time;
	}
}
