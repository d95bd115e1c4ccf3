/*
 * Shows one row per map with the pos_name and pay_account values as text, plus a tip view that
 * appears only when is_next_day is "1". setData replaces the whole list and redraws. Each inflated
 * row keeps its looked-up views in a ViewHolder tag, so findViewById runs once per row view.
 */
package com.velroto.moa.business.statistics.adapter;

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

public class PosTradeAdapter extends BaseAdapter {
 Context context;
    /**
     * May be null. getCount then reports 0, so no rows are requested.
     */
    List<Map<String, Object>> list=null;
    public PosTradeAdapter(Context context,List<Map<String, Object>> list) {
   this.context=context;
        this.list=list;
    }

    /**
     * Keeps the given reference without copying it, then notifies so the list view asks again for
     * the count and rows.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list = list;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list==null ? 0:list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only for a newly inflated row. A reused row already carries its
        // holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bus_item_pos_details, null);
            holder.bipd_title = (TextView)convertView.findViewById(R.id.bipd_title);
            holder.bipd_tips = (TextView)convertView.findViewById(R.id.bipd_tips);
            holder.bipd_number = (TextView)convertView.findViewById(R.id.bipd_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bipd_title.setText(CommonUtils.getO(list.get(position),
                "pos_name"));
        holder.bipd_number.setText(CommonUtils.getO(list.get(position),
                "pay_account"));

        String is_next_day=CommonUtils.getO(list.get(position),
                "is_next_day");
        // Visibility is set in both branches because a reused row may still carry the tip state
        // from another position.
        if("1".equals(is_next_day)){
            holder.bipd_tips.setVisibility(View.VISIBLE);
        }else{
            holder.bipd_tips.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView bipd_title,bipd_tips,bipd_number;

    }
}
