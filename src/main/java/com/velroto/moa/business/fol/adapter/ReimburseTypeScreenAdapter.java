/*
 * Renders filter options as tappable chips labelled with value_meaning, highlighting those whose
 * check is "1". A tap does not change check itself. It sends a Message with what 0 and a map
 * holding the tapped position and this adapter's key. The highlight changes only after the caller
 * updates the maps and calls setdata.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReimburseTypeScreenAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;
	Handler handler;
	/**
	 * The key is sent back in every message, so a handler shared by several option groups can tell
	 * which group was tapped.
	 */
	String key = "";
	/**
	 * One map is reused for every tap: it is cleared and refilled, so a receiver that keeps it
	 * will see its contents replaced by the next tap.
	 */
	Map<String, Object> return_map = new HashMap<String, Object>();
	/**
	 * Holds the last tapped position; it is only stored here and copied into the message.
	 */
	int flag = 0;

	public ReimburseTypeScreenAdapter(Context context, List<Map<String, Object>> list, Handler handler, String key) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.key = key;
	}

	public void setdata(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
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

	public class ViewHolder {
		TextView tv_screen_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_screen, null);
		holder.tv_screen_item = (TextView)convertView.findViewById(R.id.tv_screen_item);
		convertView.setTag(holder);
		
		holder.tv_screen_item.setText(CommonUtils.getO(list.get(position), "value_meaning"));
		
		// A check of "1" picks the blue style; any other value, including empty, gets the gray
		// style.
		if("1".equals(CommonUtils.getO(list.get(position), "check"))){
			holder.tv_screen_item.setBackgroundResource(R.drawable.bg_corner_litle_blue_5dp);
			holder.tv_screen_item.setTextColor(context.getResources().getColor(R.color.font_blue));
		}else{
			holder.tv_screen_item.setBackgroundResource(R.drawable.bg_corner_gray_5dp);
			holder.tv_screen_item.setTextColor(context.getResources().getColor(R.color.font_black));
		}
		holder.tv_screen_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				flag = position;
				return_map.clear();
				return_map.put("position", flag);
				return_map.put("key", key);
				Message msg = new Message();
				msg.obj = return_map;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
