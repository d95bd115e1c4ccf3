/*
 * Binds each outer row to an order_date and a nested list built by EnrollNewInAdapter from that
 * row's configList. Every config item gets a "show" flag: "1" when its id equals main_key,
 * otherwise "0". Inner adapters report back through mhandler. A selection (what 1) updates
 * main_key, redraws the rows and forwards the id to the activity's handler as what 1. An
 * enrollment map (what 2) is passed on unchanged as what 2.
 */
package com.velroto.moa.wms.enroll.adapter;

import android.annotation.SuppressLint;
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
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnrollNewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list = null;
	private EnrollNewInAdapter adapter = null;
	/**
	 * Holds the id of the config to show as expanded. It starts with the activity's value and
	 * changes with each selection.
	 */
	private String main_key = "";
	/**
	 * Shared scratch list, overwritten by every getView call and every selection.
	 */
	private List<Map<String, Object>> list_down = new ArrayList<Map<String, Object>>();
	Handler handler;
	private Map<String, Object> map_enroll = null;
	/**
	 * Stays "" until the first selection, then becomes "1". While it is "", a single row holding a
	 * single config is forced to show.
	 */
	private String lsit_size = "";

	public EnrollNewAdapter(Context context, List<Map<String, Object>> list,
			Handler handler, String main_key) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.main_key = main_key;
	}

	public void setData(List<Map<String, Object>> list) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so convertView and the holder are never reused.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_enroll_new, null);

		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.nslv_no = (NoScrollListview) convertView
				.findViewById(R.id.nslv_no);

		convertView.setTag(holder);
		holder.tv_time.setText(CommonUtils.getO(list.get(position), "order_date"));
		// The "show" flags set below are read by EnrollNewInAdapter for this row.
		list_down = CommonUtils.getList(list.get(position), "configList");
		//判断显示时间下哪个listview可见
		for (int i = 0; i < list_down.size(); i++) {
			if (main_key.equals(CommonUtils.getO(list_down.get(i), "mwf_inve_transa_order_config_id"))) {
				list_down.get(i).put("show", "1");
			} else {
				list_down.get(i).put("show", "0");
			}
		}
		//当有且只有一个listview时必须显示出来
		if ("".equals(lsit_size) && list.size() == 1 && list_down.size() == 1) {
			list_down.get(0).put("show", "1");
		}
		
		// Passes the row position so the inner adapter can send back which row was touched as
		// "index".
		adapter = new EnrollNewInAdapter(context, list_down,
				mhandler, position);
		holder.nslv_no.setAdapter(adapter);
		return convertView;
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下层adapter传回的选中项
			case 1:
				Map<String, Object> map_color=(Map<String, Object>) msg.obj;
				// index must be a numeric string; Integer.valueOf throws NumberFormatException
				// otherwise.
				int index = Integer.valueOf(CommonUtils.getO(map_color, "index"));
				main_key=CommonUtils.getO(map_color,
						"main_key");
				list_down = CommonUtils.getList(list.get(index), "configList");
				for (int i = 0; i < list_down.size(); i++) {
					if(main_key.equals(CommonUtils.getO(list_down.get(i), "mwf_inve_transa_order_config_id"))){
						list_down.get(i).put("show", "1");
					}else{
						list_down.get(i).put("show", "0");
					}
				}
				lsit_size = "1";
				// Redraws every row through getView, which re-marks each row's configs against the
				// new main_key.
				notifyDataSetChanged();

				// The activity keeps this id so the next adapter it builds starts with the same
				// config expanded.
				Message msg_main = new Message();
				msg_main.what = 1;
				msg_main.obj = main_key;
				handler.sendMessage(msg_main);
				break;
			// 下层adapter传回的报名
			case 2:
				map_enroll = (Map<String, Object>) msg.obj;
				Message msg_parent = new Message();
				msg_parent.what = 2;
				msg_parent.obj = map_enroll;
				handler.sendMessage(msg_parent);
				break;
			default:
				break;
			}
		}
	};

	public static class ViewHolder {
		public TextView tv_time;
		public NoScrollListview nslv_no;
	}

}
