/*
 * Binds each enrollment batch, a map of string fields, to an expandable row whose colors, captions
 * and visible parts follow its order_status, label_type and show values, with the batch's
 * orderList shown in a nested list through SplitAdapter. Taps on the row header and on the enroll
 * button go to the caller's handler as messages 1 and 2. Whether a row is open is read from its
 * show field, which this class only reads. The nested adapter reports a chosen detail back through
 * mhandler, which stores its id in detail_id, marks matching entries with check "1" and rebinds,
 * so every row repeats that marking on its next bind.
 */
package com.velroto.moa.wms.enroll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnrollNewInAdapter extends BaseAdapter{
 
	/**
	 * Batch rows; when null, getCount reports zero, but getItem, getView and both click listeners
	 * index into it directly.
	 */
	private List<Map<String, Object>> list = null;
	private Context context ;
	private Handler handler;
	/**
	 * The nested adapter and its entries belong only to the row most recently bound or selected;
	 * each getView and each mhandler message overwrites them.
	 */
	private SplitAdapter adapter = null;
	private List<Map<String, Object>> list_info = new ArrayList<Map<String,Object>>();
	/**
	 * Position of the last header tap; the listener copies its own position here before reading
	 * the row.
	 */
	private int flag = 0;
	/**
	 * Id of the detail last reported by the nested list. It is shared by all rows, so an entry in
	 * any batch whose detail id equals it is checked when that batch is bound. It starts empty.
	 */
	private String detail_id = "";
	/**
	 * Caller-given value, sent unchanged as the "index" entry of every message 1 to handler.
	 */
	private int index = 0;
	
	public EnrollNewInAdapter(Context context, List<Map<String, Object>> list,
			Handler handler,int index) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.index = index;
	}
	
	/**
	 * The stored detail_id is kept, so an entry with the same detail id is still checked in the
	 * new data.
	 */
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

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no view settings
		// carry over between positions.
		ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_enroll_new_in, null);
		viewHolder.ll_up = (LinearLayout)view.findViewById(R.id.ll_up);
		viewHolder.tv_enroll_num = (TextView)view.findViewById(R.id.tv_enroll_num);//批次序号
		viewHolder.ll_star_time = (LinearLayout)view.findViewById(R.id.ll_star_time);
		viewHolder.tv_star_time = (TextView)view.findViewById(R.id.tv_star_time);
		viewHolder.tv_star_time_str = (TextView)view.findViewById(R.id.tv_star_time_str);
		viewHolder.ll_end_time = (LinearLayout)view.findViewById(R.id.ll_end_time);
		viewHolder.tv_end_time = (TextView)view.findViewById(R.id.tv_end_time);
		viewHolder.tv_end_time_str = (TextView)view.findViewById(R.id.tv_end_time_str);
		viewHolder.tv_order_desc = (TextView)view.findViewById(R.id.tv_order_desc);//批次信息
		viewHolder.iv_label_type = (TextView)view.findViewById(R.id.iv_label_type);//签单
		viewHolder.iv_arrow = (ImageView)view.findViewById(R.id.iv_arrow);//箭头
		viewHolder.ll_time_out = (LinearLayout)view.findViewById(R.id.ll_time_out);//已结束
		viewHolder.ll_down = (LinearLayout)view.findViewById(R.id.ll_down);//展开
		viewHolder.nolv_orderList = (NoScrollListview)view.findViewById(R.id.nolv_orderList);//订单列表
		viewHolder.v_line = view.findViewById(R.id.v_line);
		viewHolder.tv_order_remark= (TextView)view.findViewById(R.id.tv_order_remark) ;//预约提示
		viewHolder.tv_enroll = (TextView)view.findViewById(R.id.tv_enroll) ;//去报名
		view.setTag(viewHolder);
		
		viewHolder.ll_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = position;
				// A collapsed row ("0") sends its config id as main_key, and any other show value
				// sends an empty main_key. Both go out as message 1 with the caller's index, and
				// the row's data is not changed here.
				if("0".equals(CommonUtils.getO(list.get(flag), "show"))){
					Map<String, String> map = new HashMap<String, String>();
					map.put("main_key", CommonUtils.getO(list.get(flag), "mwf_inve_transa_order_config_id"));
					map.put("index", index+"");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = map;
					handler.sendMessage(msg);
					
				} else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("main_key", "");
					map.put("index", index+"");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = map;
					handler.sendMessage(msg);
				}
			}
		});
		
		viewHolder.tv_enroll_num.setText(CommonUtils.getO(list.get(position), "order_date"));
		
		// contains is a substring test on the comma list, so a status of "2" matches the first
		// branch. Statuses outside all three lists keep the layout's default colors.
		if("1,2,6".contains(CommonUtils.getO(list.get(position), "order_status"))){
			viewHolder.tv_enroll_num.setBackgroundResource(R.drawable.bg_green_circle);//报名中
			viewHolder.iv_label_type.setBackgroundResource(R.drawable.bg_corner_light_green_10dp);//报名中
			viewHolder.iv_label_type.setTextColor(context.getResources().getColor(R.color.font_green));
		}else if("3,4".contains(CommonUtils.getO(list.get(position), "order_status"))){
			viewHolder.tv_enroll_num.setBackgroundResource(R.drawable.bg_gray_circle_enroll);//未开班、已结束
			viewHolder.iv_label_type.setBackgroundResource(R.drawable.bg_corner_light_gray_10dp);
			viewHolder.iv_label_type.setTextColor(context.getResources().getColor(R.color.font_gray));
		}else if("5,7".contains(CommonUtils.getO(list.get(position), "order_status"))){//接单中、忙碌中
			viewHolder.tv_enroll_num.setBackgroundResource(R.drawable.bg_blue_circle);
			viewHolder.iv_label_type.setBackgroundResource(R.drawable.bg_corner_light_blue_10dp);
			viewHolder.iv_label_type.setTextColor(context.getResources().getColor(R.color.font_blue));
		}
		viewHolder.tv_enroll_num.setText(CommonUtils.getO(list.get(position), "batch_name"));
		
		if("".equals(CommonUtils.getO(list.get(position), "order_start_time"))){
			viewHolder.ll_star_time.setVisibility(View.GONE);
		}else{
			viewHolder.ll_star_time.setVisibility(View.VISIBLE);
			viewHolder.tv_star_time.setText(CommonUtils.getO(list.get(position), "order_start_time"));
		}
		
		if("".equals(CommonUtils.getO(list.get(position), "order_end_time"))){
			viewHolder.ll_end_time.setVisibility(View.GONE);
		}else{
			viewHolder.ll_end_time.setVisibility(View.VISIBLE);
			viewHolder.tv_end_time.setText(CommonUtils.getO(list.get(position), "order_end_time"));
		}
		
		// Statuses 1, 2 and 4 use enrollment captions, 5 shows only a start caption, and 6 uses
		// reservation captions. Any other status keeps the layout's captions.
		if("1,2,4".contains(CommonUtils.getO(list.get(position), "order_status"))){
			viewHolder.tv_star_time_str.setText("开始报名");
			viewHolder.tv_end_time_str.setText("结束报名");
		}else if("5".equals(CommonUtils.getO(list.get(position), "order_status"))){//5 接单中
			viewHolder.tv_star_time_str.setText("开始签单");
			viewHolder.tv_end_time_str.setText("");
		}else if("6".equals(CommonUtils.getO(list.get(position), "order_status"))){
			viewHolder.tv_star_time_str.setText("开始预约签单");
			viewHolder.tv_end_time_str.setText("结束预约签单");
		}
		viewHolder.tv_order_desc.setText(CommonUtils.getO(list.get(position), "order_desc").trim());
		
		// Tag text comes from label_type 1, 2 or 3; any other value hides the tag and clears its
		// text.
		if("1".equals(CommonUtils.getO(list.get(position), "label_type"))){
			viewHolder.iv_label_type.setVisibility(View.VISIBLE);
			viewHolder.iv_label_type.setText("待签单");
		}else if("2".equals(CommonUtils.getO(list.get(position), "label_type"))){
			viewHolder.iv_label_type.setVisibility(View.VISIBLE);
			viewHolder.iv_label_type.setText("未预约");
		}else if("3".equals(CommonUtils.getO(list.get(position), "label_type"))){
			viewHolder.iv_label_type.setVisibility(View.VISIBLE);
			viewHolder.iv_label_type.setText("未签到");
		}else{
			viewHolder.iv_label_type.setVisibility(View.GONE);
			viewHolder.iv_label_type.setText("");
		}

		// Check flags are rebuilt from detail_id on each bind, so the selection holds after
		// notifyDataSetChanged and when a row is drawn again.
		list_info = CommonUtils.getList(list.get(position), "orderList");
		for(int i = 0;i < list_info.size();i++){
			if(detail_id.equals(CommonUtils.getO(list_info.get(i), "mwf_inve_transa_order_config_detail_id"))){
				list_info.get(i).put("check", "1");
			}else{
				list_info.get(i).put("check", "0");
			}
		}
		
		// The nested list gets mhandler rather than the caller's handler, plus this row's status
		// and position, so its selections come back to this adapter.
		adapter = new SplitAdapter(context, list_info, mhandler,CommonUtils.getO(list.get(position), "order_status"),position);
		viewHolder.nolv_orderList.setAdapter(adapter);
		
		if("".equals(CommonUtils.getO(list.get(position), "order_remark"))){
			viewHolder.tv_order_remark.setVisibility(View.GONE);
		}else{
			viewHolder.tv_order_remark.setVisibility(View.VISIBLE);
			viewHolder.tv_order_remark.setText(CommonUtils.getO(list.get(position), "order_remark"));
		}
		
		if("1".equals(CommonUtils.getO(list.get(position), "order_status"))){//1:报名中
			viewHolder.tv_enroll.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_enroll.setVisibility(View.GONE);
		}
		
		// Message 2 carries this row's own map as obj.
		viewHolder.tv_enroll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = list.get(position);
				handler.sendMessage(msg);
			}
		});
		
		// The divider shows when at least one item below it is visible: the enroll button (status
		// 1) or the remark.
		if("1".contains(CommonUtils.getO(list.get(position), "order_status"))||
				!"".equals(CommonUtils.getO(list.get(position), "order_remark"))){//1:报名中
			viewHolder.v_line.setVisibility(View.VISIBLE);
		}else{
			viewHolder.v_line.setVisibility(View.GONE);
		}
		
		// A show value of "0" draws the row collapsed. Otherwise the row is open, and a status of
		// 4 shows the ended panel in place of the order list.
		if ("0".equals(CommonUtils.getO(list.get(position), "show"))) {
			viewHolder.iv_arrow.setBackgroundResource(R.drawable.business_open);
			viewHolder.ll_down.setVisibility(View.GONE);
		} else { 
			viewHolder.iv_arrow.setBackgroundResource(R.drawable.business_close);
			//状态 1:报名中，2:已报满，3:尚未开课，4:已结束
			if("4".equals(CommonUtils.getO(list.get(position), "order_status"))){
				viewHolder.ll_time_out.setVisibility(View.VISIBLE);
				viewHolder.ll_down.setVisibility(View.GONE);
			}else{
				viewHolder.ll_time_out.setVisibility(View.GONE);
				viewHolder.ll_down.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}
	
	/**
	 * Handles selections from the nested SplitAdapter on the looper of the thread that built this
	 * adapter. It acts only on what 1 and ignores other codes.
	 */
	@SuppressLint("HandlerLeak") private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Map<String,Object> map = (Map<String,Object>)msg.obj;
				// The message's index is used as a row position in list and shadows the field; a
				// non-numeric value makes Integer.valueOf throw NumberFormatException.
				int index = Integer.valueOf(CommonUtils.getO(map, "index"));
				// Stored before rebinding so getView marks the same entry. For example, with the
				// id of detail B in row 0, B gets check "1" and every other entry in row 0 gets
				// "0"; other rows are re-marked on their next bind.
				detail_id = CommonUtils.getO(map, "detail_id");
				Log.i("EnrollNewInAdapter", "detail_id1:"+detail_id);
				list_info =  CommonUtils.getList(list.get(index), "orderList");
				for(int i = 0;i < list_info.size();i++){
					if(detail_id.equals(CommonUtils.getO(list_info.get(i), "mwf_inve_transa_order_config_detail_id"))){
						list_info.get(i).put("check", "1");
					}else{
						list_info.get(i).put("check", "0");
					}
				}
				
				notifyDataSetChanged();
			}
		}
	};

	
	/**
	 * Holds a row's views; it is tagged on the view, but getView always builds a new one.
	 */
	public static class ViewHolder{
		private LinearLayout ll_up,ll_star_time,ll_end_time,ll_time_out,ll_down;
		private TextView tv_enroll_num,tv_star_time,tv_star_time_str,tv_end_time,tv_end_time_str,tv_order_desc,iv_label_type;
		private ImageView iv_arrow;
		private NoScrollListview nolv_orderList;
		private View v_line;
		private TextView tv_order_remark,tv_enroll;
	}
	

}
