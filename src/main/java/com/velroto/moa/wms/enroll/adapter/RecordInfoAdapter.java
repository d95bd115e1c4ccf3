/*
 * Lists the draw entries of one date as rows with a name, a colored status and a collapsible
 * nested list of results that RecordResultAdapter builds from cusOrderList. Each entry's show
 * value decides whether its nested list is visible: "0" means collapsed. Tapping the header flips
 * that value in the map and rebinds, so the open state is kept in the data rather than in the
 * views.
 */
package com.velroto.moa.wms.enroll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.List;
import java.util.Map;

public class RecordInfoAdapter extends BaseAdapter{
 
	private List<Map<String, Object>> list = null;
	private Context context ;
	/**
	 * Position of the last header tap.
	 */
	private int flag = 0;
	/**
	 * The nested list and adapter belong to the row bound last and are replaced on each getView.
	 */
	private List<Map<String, Object>> list_result = null;
	private RecordResultAdapter adapter = null;
	
	public RecordInfoAdapter(Context context, List<Map<String, Object>> list) {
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
		View view = LayoutInflater.from(context).inflate(R.layout.item_record_info, null);
		viewHolder.tv_result_num = (TextView)view.findViewById(R.id.tv_result_num);//第几签
		viewHolder.tv_result_state = (TextView)view.findViewById(R.id.tv_result_state);//状态
		viewHolder.iv_business_new_arrow = (ImageView)view.findViewById(R.id.iv_business_new_arrow);//展开箭头
		viewHolder.rl_show = (RelativeLayout)view.findViewById(R.id.rl_show);//展开
		viewHolder.nolv_result = (NoScrollListview) view.findViewById(R.id.nolv_result);//具体数据
		view.setTag(viewHolder);
		
		viewHolder.tv_result_num.setText(CommonUtils.getO(list.get(position), "order_name"));
		viewHolder.tv_result_state.setText(CommonUtils.getO(list.get(position), "order_status_name"));
		//1：中签，2:未中签 ，3:待抽签
		if("1".equals(CommonUtils.getO(list.get(position), "order_status_num"))){
			viewHolder.tv_result_state.setTextColor(context.getResources().getColor(R.color.font_blue));//中签
		}else if("2".equals(CommonUtils.getO(list.get(position), "order_status_num"))){
			viewHolder.tv_result_state.setTextColor(context.getResources().getColor(R.color.font_gray));//未中签
		}else if("3".equals(CommonUtils.getO(list.get(position), "order_status_num"))){
			viewHolder.tv_result_state.setTextColor(context.getResources().getColor(R.color.font_gray));//待抽签
		}
		
		// Any show value other than "0" draws the row expanded.
		if ("0".equals(CommonUtils.getO(list.get(position), "show"))) {
			viewHolder.nolv_result.setVisibility(View.GONE);
			viewHolder.iv_business_new_arrow .setBackgroundResource(R.drawable.business_open);
		} else {
			viewHolder.nolv_result.setVisibility(View.VISIBLE);
			viewHolder.iv_business_new_arrow .setBackgroundResource(R.drawable.business_close);
		}
		
		viewHolder.rl_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = position;
				// The flip writes to the map, not the view, and notifyDataSetChanged re-runs
				// getView for every row so the arrow and list follow. A value of "0" becomes "1",
				// and any other value becomes "0".
				if ("0".equals(CommonUtils.getO(list.get(flag), "show"))) {
					list.get(flag).put("show", "1");
				} else{
					list.get(flag).put("show", "0");
				}
				
				notifyDataSetChanged();
			}
		});
		
		list_result = CommonUtils.getList(list.get(position), "cusOrderList");
		// The status code is passed along with cusOrderList to the nested adapter.
		adapter = new RecordResultAdapter(context,list_result,CommonUtils.getO(list.get(position), "order_status_num"));
		viewHolder.nolv_result.setAdapter(adapter);
		
		return view;
	}
	
	public static class ViewHolder{
		private TextView tv_result_num,tv_result_state;
	    private ImageView iv_business_new_arrow;
	    private RelativeLayout rl_show;
	    private NoScrollListview nolv_result;
	}

}
