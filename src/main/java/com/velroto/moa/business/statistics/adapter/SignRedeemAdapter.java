/*
 * Shows sign and redeem statistics as one row per map, using bus_item_sign_redeem_statistics.
 * Customer, principal amount, salesman, location and vice general manager texts come from fixed
 * keys. The early-redeem mark follows the is_redeem_early flag. setData replaces the list and
 * calls notifyDataSetChanged. The tagged ViewHolder keeps view lookups to one per inflated row.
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

public class SignRedeemAdapter extends BaseAdapter {
 Context context;
    /**
     * Null until assigned. getCount returns 0 in that case, so no row is drawn.
     */
    List<Map<String, Object>> list=null;

    public SignRedeemAdapter(Context context,List<Map<String, Object>> list) {
   this.context=context;
        this.list=list;
    }

    /**
     * The new list replaces the old reference, and the notify makes the attached list view rebuild
     * its rows.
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
        // Returns the stored map for the position, not a copy.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a new row pays for inflation and lookups; a reused row supplies its holder through
        // getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bus_item_sign_redeem_statistics, null);
            holder.bisrs_tv_cus = (TextView)convertView.findViewById(R.id.bisrs_tv_cus);
            holder.bisrs_advance_redeem = (TextView)convertView.findViewById(R.id.bisrs_advance_redeem);
            holder.bisrs_number = (TextView) convertView.findViewById(R.id.bisrs_number);
            holder.bisrs_saleman = (TextView) convertView.findViewById(R.id.bisrs_saleman);
            holder.bisrs_region = (TextView) convertView.findViewById(R.id.bisrs_region);
            holder.bisrs_general = (TextView) convertView.findViewById(R.id.bisrs_general);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bisrs_tv_cus.setText(CommonUtils.getO(list.get(position),
                "cus_name"));

        // "1" shows the early-redeem mark; anything else, including no value, hides it.
        String is_redeem_early=CommonUtils.getO(list.get(position),
                "is_redeem_early");
        // Both branches are needed: a reused row that showed the mark for one customer must hide
        // it for the next.
        if("1".equals(is_redeem_early)){
            holder.bisrs_advance_redeem.setVisibility(View.VISIBLE);
        }else{
            holder.bisrs_advance_redeem.setVisibility(View.GONE);
        }
        holder.bisrs_number.setText(CommonUtils.getO(list.get(position),
                "principal_amount_fmt"));
        holder.bisrs_saleman.setText(CommonUtils.getO(list.get(position),
                "bel_salesman"));
        holder.bisrs_region.setText(CommonUtils.getO(list.get(position),
                "loca_name"));
        // Every text is rewritten on each call, so values left from a reused row's earlier
        // position never remain.
        holder.bisrs_general.setText(CommonUtils.getO(list.get(position),
                "bel_vice_general_manager"));
        return convertView;
    }

    /**
     * The six views for one row, kept as the row's tag.
     */
    public class ViewHolder {
        private TextView bisrs_tv_cus, bisrs_advance_redeem,bisrs_number,
                bisrs_saleman,bisrs_region,bisrs_general;
    }
}
