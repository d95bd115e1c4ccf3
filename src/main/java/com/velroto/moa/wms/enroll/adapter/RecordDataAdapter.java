/*
 * Shows reservation history as one row per date, each holding a nested RecordInfoAdapter over that
 * row's orderList.
 */
package com.velroto.moa.wms.enroll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.List;
import java.util.Map;

public class RecordDataAdapter extends BaseAdapter{
 
	private List<Map<String, Object>> list = null;
	private Context context ;
	private RecordInfoAdapter adapter = null;
	/**
	 * The nested list and adapter belong only to the row bound last; each getView replaces them.
	 */
	private List<Map<String, Object>> list_info = null;
	
	public RecordDataAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	public void setData(List<Map<String, Object>> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		ViewHolder viewHolder = new ViewHolder();
		// A row is inflated fresh on every call rather than reusing convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.item_record_data, null);
		viewHolder.tv_record_time = (TextView)view.findViewById(R.id.tv_record_time);//预约时间
		viewHolder.nolv_record_info  = (NoScrollListview)view.findViewById(R.id.nolv_record_info );//订单信息
		view.setTag(viewHolder);
		
		viewHolder.tv_record_time.setText(CommonUtils.getO(list.get(position), "order_date"));
		
		// Every entry gets show "0" before the nested adapter is built, so the inner rows start
		// collapsed each time this date row is bound, including after setData.
		list_info = CommonUtils.getList(list.get(position), "orderList");
		for(int i = 0;i < list_info.size();i++){
			list_info.get(i).put("show", "0");
		}
		adapter = new RecordInfoAdapter(context, list_info);
		viewHolder.nolv_record_info .setAdapter(adapter);
		
		return view;
	}
	
	public  static class ViewHolder{
		private TextView tv_record_time;
		private NoScrollListview nolv_record_info ;
	}

}
