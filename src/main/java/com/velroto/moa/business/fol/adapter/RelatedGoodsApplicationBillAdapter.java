/*
 * Builds one list row per related-goods bill map, showing its code, type, price and detail text,
 * and uses the list as a picker. Tapping a row sends its map back to the hosting Activity as the
 * result and closes that Activity. Tapping the attachment label opens EnclosureActivity with the
 * bill's image list. A toggle bar expands or collapses long detail text. The context must be an
 * Activity, because the row click casts it to one.
 */
package com.velroto.moa.business.fol.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.business.fol.activity.EnclosureActivity;
import com.velroto.moa.util.CommonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 关联货单
 */
public class RelatedGoodsApplicationBillAdapter extends BaseAdapter {
	
	Context context = null;
	/**
	 * Row maps read under the keys related_bill_code, related_bill_type, goods_price,
	 * related_bill_detail and img_path; a null list yields zero rows through getCount.
	 */
	List<Map<String,Object>> list = null;

	public RelatedGoodsApplicationBillAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Keeps the passed list reference rather than a copy, then redraws every row.
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder{
		private RelativeLayout figb_rl_all;
		private TextView fllm_bill_code; //记账单编号
		private TextView fllm_tips1;
		private TextView fllm_tips2;
		private TextView fllm_details;
		private LinearLayout fllm_ll_details; //展开或收起  整体布局
		private TextView fllm_tv_details; //文本控件  “展开” “收起”
		private CheckBox fllm_cb_details; //选择图片
		private TextView figb_btn_enclosure; //附加
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not used, so each row's labels
		// and listeners start from the layout's own state.
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.fol_item_goods_bill, null);
		holder.figb_rl_all = (RelativeLayout) view.findViewById(R.id.figb_rl_all);
		holder.fllm_bill_code = (TextView) view.findViewById(R.id.figb_bill_code);
		holder.fllm_tips1 = (TextView) view.findViewById(R.id.figb_tips1);
		holder.fllm_tips2 = (TextView) view.findViewById(R.id.figb_tips2);
		holder.fllm_details = (TextView) view.findViewById(R.id.figb_details);
		holder.fllm_ll_details = (LinearLayout) view.findViewById(R.id.fllm_ll_details);
		holder.fllm_tv_details = (TextView) view.findViewById(R.id.fllm_tv_details);
		holder.fllm_cb_details = (CheckBox) view.findViewById(R.id.fllm_cb_details);
		holder.figb_btn_enclosure = (TextView) view.findViewById(R.id.figb_btn_enclosure);
		
		holder.figb_rl_all.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
		holder.fllm_bill_code.setText(CommonUtils.getO(list.get(position),"related_bill_code"));
		holder.fllm_tips1.setText(CommonUtils.getO(list.get(position),"related_bill_type"));
		holder.fllm_tips2.setText(CommonUtils.getO(list.get(position),"goods_price"));
		holder.fllm_details.setText(CommonUtils.getO(list.get(position),"related_bill_detail"));
		holder.figb_btn_enclosure.setVisibility(View.VISIBLE);
		//判断目标控件的总行数
        int width = CommonUtils.getScreenWidth(context) - dip2px(20);
        // The detail text gets the screen width minus 20 dp; at 1080 px and density 3 that is 1080
        // - 60 = 1020 px. The expand/collapse bar appears only when CommonUtils.getTextViewLines
        // reports more than 2 lines at that width.
        int totalLines = CommonUtils.getTextViewLines(holder.fllm_details, width);
        if(totalLines > 2){ //当行数超过2行时   显示 展开收起布局
        	holder.fllm_ll_details.setVisibility(View.VISIBLE);
        }else{
        	holder.fllm_ll_details.setVisibility(View.GONE);
        }
        holder.fllm_ll_details.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle is keyed on the label text. While the label reads 展开, the text opens
				// to 10000 lines, the label becomes 收起 and the box is unchecked; any other label
				// restores the 2-line cap, shows 展开 and checks the box.
				if("展开".equals(holder.fllm_tv_details.getText())){
					holder.fllm_tv_details.setText("收起");
					holder.fllm_cb_details.setChecked(false);
					holder.fllm_details.setMaxLines(10000);
				}else{
					holder.fllm_tv_details.setText("展开");
					holder.fllm_cb_details.setChecked(true);
					holder.fllm_details.setMaxLines(2);
				}
			}
		});
        
        holder.figb_btn_enclosure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// img_path holds a JSON array of objects; Gson parses it into a list of maps,
				// which is passed as a Serializable extra under the same key. A null img_path
				// string makes Gson return null, so the extra is null.
				Intent intent = new Intent(context,EnclosureActivity.class);
				Gson gson = new Gson();
				Type type2 = new TypeToken<List<Map<String,Object>>>(){}.getType(); 
				List<Map<String,Object>> list2=gson.fromJson(CommonUtils.getO(list.get(position), "img_path"),type2);
				intent.putExtra("img_path", (Serializable) list2);
				context.startActivity(intent);
			}
		});
        
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The row's whole map is returned under "map" with result code 500, and the
				// Activity then finishes, so its caller receives the map in its result callback.
				Intent intent = new Intent();
				intent.putExtra("map", (Serializable) list.get(position));  
				((Activity)context).setResult(500, intent);  
				((Activity)context).finish();
			}
		});
		return view;
	}
	/**
	 * 根据手机的分辨率从 dp 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		// Converts dp to pixels. For example, 20 dp at density 2.75 gives 55 + 0.5 = 55.5, which
		// the cast truncates to 55; the added 0.5 makes the cast round to nearest for non-negative
		// input.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
