/*
 * Single-choice list of regions where tapping a row toggles its selection and redraws the
 * highlight. region_position holds the selected index, or -1 for none. getRegion copies the
 * selected row into a caller's map, or removes the region_name and region_number keys when nothing
 * is selected. setData replaces the list and the selection together.
 */
package com.velroto.moa.ioa.mwf.adapter;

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

//一层筛选项数据
public class RegionAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list = null;
	//区域被选中的位置
	public int region_position = -1;

	public RegionAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	//获取被选中的数据
	public void getRegion(Map<String, Object> map) {
		if(region_position>-1){
			map.putAll(list.get(region_position));
		}else{
			map.remove("region_name");
			map.remove("region_number");
		}
	}
	
	/**刷新list内容*/
	public void setData(List<Map<String, Object>> list,int region_position) {
		this.list = list;
		this.region_position = region_position;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list==null?0:list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ioa_item_screen_region,null);
			holder.iisr_item = (TextView) convertView.findViewById(R.id.iisr_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.iisr_item.setText(CommonUtils.getO(list.get(position), "region_name"));
		//选中区域
		if(position==region_position){
			holder.iisr_item.setTextColor(context.getResources().getColor(R.color.font_blue));
			holder.iisr_item.setBackgroundResource(R.drawable.bg_white_blueside15);
		}else{
			holder.iisr_item.setTextColor(context.getResources().getColor(R.color.font_black));
			holder.iisr_item.setBackgroundResource(R.drawable.bg_white_blackside15);
		}
		// The listener is reattached on each bind with this row's position. Example: with 2
		// selected, tapping 2 sets -1; tapping 4 then sets 4 and redraws.
		holder.iisr_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(position==region_position){
					region_position = -1;
				}else{
					region_position = position;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder{
		private TextView iisr_item;
	}
}
