/*
 * Shows task groups as swipeable list rows, each with an edit action that opens the group editor
 * and a delete action that posts the group's id to the server. The delete request's success
 * callback hands the response text to a handler. The handler parses that text as JSON. If the
 * result code is "000", it removes the remembered row and refreshes the list; otherwise it shows
 * the server's message as a toast. The row index travels from the click to the handler through the
 * shared `pos` field.
 */
package com.velroto.moa.ios.taskgroup.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.activity.EditTaskGroupActivity;
import com.velroto.moa.common.activity.TaskGroupActivity;
import com.velroto.moa.thirdLib.SlideView;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskGroupListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list_bean;
	private Context context;
	private Activity activity;
	private Gson gson = new Gson();
	/**
	 * Index of the row whose delete action was clicked; the handler removes the entry at this
	 * index once the server confirms.
	 */
	private int pos;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0){
				String str = msg.obj + "";
				Map<String, Object> result = gson.fromJson(str, Map.class);
				// Only the code "000" counts as success; when the last group is removed, the
				// hosting activity is told to update its layout before the list redraws.
				if ("000".equals(result.get("ret_code"))) {
					list_bean.remove(pos);
					if (list_bean.size() == 0) {
						TaskGroupActivity.updateLinearLayout();
					}
					notifyDataSetChanged();
				} else {
					ToastUtils.getInstance(context).showShortToast(
							String.valueOf(result.get("return_msg")));
				}
			}
		}
	};
	
	
	public TaskGroupListAdapter(Activity activity, List<Map<String, Object>> list_bean) {
		this.activity = activity;
		this.context = activity;
		this.list_bean = list_bean;
		this.mInflater = activity.getLayoutInflater();
	}
	
	/**
	 * Keeps the caller's list reference as the backing data, so later changes to that list show on
	 * the next redraw.
	 */
	public void setDataList(List<Map<String, Object>> list_bean) {
		this.list_bean = list_bean;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list_bean.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder vholder = null;
		// Every row this method returns is a SlideView, so a recycled view can be cast back and
		// its holder read from the tag.
		SlideView slideView = (SlideView)convertview;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.list_item, null);
			slideView = new SlideView(activity, 160);
			slideView.setContentView(itemView);
			vholder = new ViewHolder(slideView);
			slideView.setTag(vholder);
		} else {
			vholder = (ViewHolder) slideView.getTag();
		}
		// Runs on every bind, for new and recycled rows alike.
		slideView.shrink();
		vholder.group_count.setText(list_bean.get(position).get("people_number") + "人");
		vholder.group_name.setText(list_bean.get(position).get("group_name") + "");
		// Both listeners are attached again on each bind, so they capture this call's position and
		// not that of the row the view last showed.
		vholder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteGroup(position);
				pos = position;
			}
		});
		vholder.editHolder.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,EditTaskGroupActivity.class);
				// The group_id value's text must be a plain integer; for example "12" gives 12,
				// while any other form makes Integer.valueOf throw.
				intent.putExtra("groupId", Integer.valueOf(list_bean.get(position).get("group_id").toString()).intValue());
				context.startActivity(intent);
			}
		});
		return slideView;
	}


	protected void deleteGroup(int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("group_id", list_bean.get(position).get("group_id"));
		
		// Sends only group_id; onSuccess wraps the returned text in a message with what 0 for the
		// handler.
		HttpUtil.asyncPostMsg("ioa/deleteGroupInfo.do", this.activity,map, new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> result) {
				String return_msg = result.get("return_msg") + "";
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = return_msg;
				handler.sendMessage(msg);
			}
		});
		
	}
	
	/**
	 * Looks up the four child views once per inflated row, so rebinding skips repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		public TextView group_name;
		public TextView group_count;
		public View deleteHolder;
		public View editHolder;

		ViewHolder(View view) {
			group_name = (TextView) view.findViewById(R.id.tv_group_name);
			group_count = (TextView) view.findViewById(R.id.tv_group_count);
			deleteHolder = view.findViewById(R.id.delete);
			editHolder = view.findViewById(R.id.edit);
		}
	}
}
