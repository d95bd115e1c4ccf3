/*
 * Shows a list of tappable text chips and reports taps to a Handler. Each row displays the
 * "value_meaning" of its map and is drawn blue when "check" equals "1", gray otherwise. Tapping a
 * chip sends message what 0 whose obj map holds the tapped position and the key given at
 * construction. Selection is not changed here, so the highlight moves only after the caller edits
 * the maps and calls setdata.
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

/**
 * 
 * @ClassName: ChargeOffTypeScreenAdapter 
 */
public class ChargeOffTypeScreenAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;
	Handler handler;
    String key = "";
    
    /**
     * Cleared and refilled with "position" and "key" on every tap, so it holds only the latest
     * tap's values.
     */
    Map<String, Object> return_map = new HashMap<String, Object>();
    
	/**
	 * value becomes key and is returned with each tap, so a handler serving several such adapters
	 * can tell them apart, e.g. key "type" with position 0 means the first chip of that adapter.
	 */
	public ChargeOffTypeScreenAdapter(Context context, List<Map<String, Object>> list,Handler handler,String value) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.key = value;
	}
	
	/**
	 * Swaps in a new list and redraws; null leaves getCount at 0.
	 */
	public void setdata(List<Map<String, Object>> list) {
		this.list = list;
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
	
	/**
	 * Receives the tapped position before it is copied into return_map.
	 */
	int flag = 0; //标识
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// A new row is inflated on every call, so the colors and listener below are always applied
		// to a fresh view.
		View view = LayoutInflater.from(context).inflate(R.layout.item_finance_screen, null);
		viewHolder.tv_screen_item = (TextView) view.findViewById(R.id.tv_screen_item);
		view.setTag(viewHolder);
		viewHolder.tv_screen_item.setText(CommonUtils.getO(list.get(position), "value_meaning"));

		// Only the exact text "1" selects the chip; any other value is drawn gray.
		if("1".equals(CommonUtils.getO(list.get(position), "check"))){
			viewHolder.tv_screen_item.setBackgroundResource(R.drawable.bg_corner_litle_blue_5dp);
			viewHolder.tv_screen_item.setTextColor(context.getResources().getColor(R.color.font_blue));
		}else{
			viewHolder.tv_screen_item.setBackgroundResource(R.drawable.bg_corner_gray_5dp);
			viewHolder.tv_screen_item.setTextColor(context.getResources().getColor(R.color.font_black));
		}
		
		viewHolder.tv_screen_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = position;//标识列表位置
				
				Message msg = new Message();
				return_map.clear();
				return_map.put("position", flag);
				return_map.put("key", key);
		    	msg.obj = return_map;
		    	msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		return view;
	}
	public class ViewHolder {
		TextView tv_screen_item;//文本
	}
}
