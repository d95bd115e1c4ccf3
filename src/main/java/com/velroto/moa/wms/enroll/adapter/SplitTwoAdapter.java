/*
 * Renders a read-only list of draw entries, one row per map, showing the entry name from
 * order_detail_name and a coloured state label from in_order_status. Rows are rebuilt on each
 * getView call from the list given at construction or through setdata, and no click handling is
 * attached.
 */
package com.velroto.moa.wms.enroll.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.wms.businessRelevant.adapter.ChangeInfoAdapter;

import java.util.List;
import java.util.Map;

public class SplitTwoAdapter extends BaseAdapter {
    Context context;
    List<Map<String,Object>> list =null;
    int flag=0;
    Handler handler;
    private ChangeInfoAdapter change_info_adapter = null;
    public SplitTwoAdapter(Context context, List<Map<String, Object>> list, Handler handler) {
        super();
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    /**
     * Replaces the list and notifies the view, so getView runs again against the new rows.
     */
    public  void  setdata(List<Map<String,Object>> li ){
        list=li;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return (list==null)? 0 :list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder= new ViewHolder();
        view= LayoutInflater.from(context).inflate(R.layout.item_enroll_split_two, null);
        holder.tv_state= (TextView) view.findViewById(R.id.tv_state);
        holder.tv_num= (TextView) view.findViewById(R.id.tv_num);
        holder.tv_type= (TextView) view.findViewById(R.id.tv_type);
        holder.v_line = view.findViewById(R.id.v_line);
        view.setTag(holder);
        // These codes differ from SplitAdapter. Here "1" is the won state in blue with the draw
        // number, so order_number 2 gives (第2签). "2" is not won in gray, "3" is awaiting the draw
        // in green, and "4" blanks both labels. Other values keep the layout defaults.
        if("1".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.tv_state.setText("已中签");
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.font_blue));
            holder.tv_num.setText("("+"第"+CommonUtils.getO(list.get(position),"order_number") + "签)");
        }else if("2".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.tv_state.setText("未中签");
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.font_gray));
            holder.tv_num.setText("");
        }else if("3".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.tv_state.setText("待抽签");
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.font_green));
            holder.tv_num.setText("");
        }else if("4".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.tv_state.setText("");
            holder.tv_num.setText("");
        }
        holder.tv_type.setText(CommonUtils.getO(list.get(position),"order_detail_name"));

        // Only the final row drops its divider, so the list ends without a trailing line.
        if(position==list.size()-1){
            holder.v_line.setVisibility(View.GONE);
        }else{
            holder.v_line.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public class ViewHolder{
        TextView tv_num,tv_state,tv_type;
        View v_line;
    }
}
