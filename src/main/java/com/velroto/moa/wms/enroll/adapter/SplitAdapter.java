/*
 * Shows the entries of one draw order as selectable rows and reports taps to a Handler. Each row's
 * state text, selection marker, bill text and sign-in badge come from its map keys
 * in_order_status, order_number, order_detail_name, transa_content, is_sign_arrive and check. The
 * state colour comes from the adapter-wide order_status. Only rows whose in_order_status is "1"
 * react to taps, by posting message what 1 with a detail id and this adapter's index. The adapter
 * never changes check itself, so the marker only moves when the list is updated and redrawn, for
 * example through setdata.
 */
package com.velroto.moa.wms.enroll.adapter;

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

public class SplitAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String,Object>> list =null;
    /**
     * Position of the last tapped row, read by the click listener to pick that row from the
     * current list.
     */
    private int flag=0;
    private Handler handler;
    /**
     * Adapter-wide status used only to colour the state text.
     */
    private String order_status;
    private int index;

    /**
     * Leaves order_status null and index 0, so the state text keeps its layout colour and click
     * messages carry index "0".
     */
    public SplitAdapter(Context context, List<Map<String, Object>> list, Handler handler) {
        super();
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    public SplitAdapter(Context context, List<Map<String, Object>> list, Handler handler, String order_status, int index) {
        super();
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.order_status = order_status;
        this.index = index;
    }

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
        view= LayoutInflater.from(context).inflate(R.layout.item_enroll_split, null);
        holder.cb_electron=(TextView) view.findViewById(R.id.cb_electron);
        holder.tv_state= (TextView) view.findViewById(R.id.tv_state);
        holder.tv_num= (TextView) view.findViewById(R.id.tv_num);
        holder.tv_type= (TextView) view.findViewById(R.id.tv_type);
        holder.tv_is_bill= (TextView) view.findViewById(R.id.tv_is_bill);
        holder.tv_is_sign= (TextView) view.findViewById(R.id.tv_is_sign);

        view.setTag(holder);
        if(order_status==null){
            // Without order_status the layout colour is kept.
        }else if("1,2,6".contains(order_status)){
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.font_green));
        }else if("3,4".contains(order_status)){
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.font_gray));
        }else if("5,7".contains(order_status)){
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.font_blue));
        }
        // Only status "1" shows the selection marker, with empty state text. Statuses "2" to "7"
        // hide the marker and show a label, and "4" adds the draw number in parentheses, so
        // order_number 5 gives (第5签). Any other value leaves the layout defaults.
        if("1".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.cb_electron.setVisibility(View.VISIBLE);
            holder.tv_state.setText("");
            holder.tv_num.setText("");
        }else if("2".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.cb_electron.setVisibility(View.GONE);
            holder.tv_state.setText("待抽签");
            holder.tv_num.setText("");
        }else if("3".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.cb_electron.setVisibility(View.GONE);
            holder.tv_state.setText("未中签");
            holder.tv_num.setText("");
        }else if("4".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.cb_electron.setVisibility(View.GONE);
            holder.tv_state.setText("已中签");
            holder.tv_num.setText("("+"第"+CommonUtils.getO(list.get(position),"order_number") + "签)");
        }else if("5".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.cb_electron.setVisibility(View.GONE);
            holder.tv_state.setText("入围");
            holder.tv_num.setText("");
        }else if("6".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.cb_electron.setVisibility(View.GONE);
            holder.tv_state.setText("入围待抽签");
            holder.tv_num.setText("");
        }else if("7".equals(CommonUtils.getO(list.get(position),"in_order_status"))){
            holder.cb_electron.setVisibility(View.GONE);
            holder.tv_state.setText("入围未参与");
            holder.tv_num.setText("");
        }
        holder.tv_type.setText(CommonUtils.getO(list.get(position),"order_detail_name"));
        // With no transa_content the sign badge is always hidden. Statuses 1, 2 and 3 also hide
        // the bill text, while any other status shows the gray no-document text.
        if("".equals(CommonUtils.getO(list.get(position),"transa_content"))){
            if("1,2,3".contains(CommonUtils.getO(list.get(position),"in_order_status"))){
                holder.tv_is_bill.setVisibility(View.GONE);
            }else{
                holder.tv_is_bill.setVisibility(View.VISIBLE);
                holder.tv_is_bill.setTextColor(context.getResources().getColor(R.color.font_gray));
                holder.tv_is_bill.setText("没有单据");
            }
            holder.tv_is_sign.setVisibility(View.GONE);
        }else {
            // A bill is shown in black, and is_sign_arrive "0" or "1" picks a gray or blue badge.
            // Any other value hides the badge.
            holder.tv_is_bill.setVisibility(View.VISIBLE);
            holder.tv_is_bill.setTextColor(context.getResources().getColor(R.color.font_black));
            holder.tv_is_bill.setText(CommonUtils.getO(list.get(position),"transa_content"));
            if("0".equals(CommonUtils.getO(list.get(position),"is_sign_arrive"))){
                holder.tv_is_sign.setVisibility(View.VISIBLE);
                holder.tv_is_sign.setText("未签到");
                holder.tv_is_sign.setBackgroundResource(R.drawable.bg_corner_gray_enroll_3dp);
            }else if("1".equals(CommonUtils.getO(list.get(position),"is_sign_arrive"))){
                holder.tv_is_sign.setVisibility(View.VISIBLE);
                holder.tv_is_sign.setText("已签到");
                holder.tv_is_sign.setBackgroundResource(R.drawable.bg_corner_blue_3dp);
            }else{
                holder.tv_is_sign.setVisibility(View.GONE);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The row is read from the list field at tap time, not bind time, so a list
                // swapped in by setdata in between is what the click sees.
                flag=position;
                if("1".equals(CommonUtils.getO(list.get(flag),"in_order_status"))){
                    // An unchecked row (check "0") sends its
                    // mwf_inve_transa_order_config_detail_id, and any other check value sends an
                    // empty detail_id. Both messages carry the index as a string, so index 2
                    // arrives as "2".
                    if("0".equals(CommonUtils.getO(list.get(flag), "check"))){
                        Map<String,String> m = new HashMap<>();
                        m.put("detail_id",CommonUtils.getO(list.get(flag), "mwf_inve_transa_order_config_detail_id"));
                        m.put("index",index+"");
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=m;
                        handler.sendMessage(msg);
                    }else{
                        Map<String,String> m = new HashMap<>();
                        m.put("detail_id","");
                        m.put("index",index+"");
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=m;
                        handler.sendMessage(msg);
                    }
                }
            }});

        // Compares the raw map value rather than the getO result, so only a String "1" draws the
        // chosen marker. Anything else, an absent key included, draws the unchosen one.
        if("1".equals(list.get(position).get("check"))){
            holder.cb_electron.setBackgroundResource(R.drawable.single_choice);
        }else{
            holder.cb_electron.setBackgroundResource(R.drawable.unsingle_choice);
        }
        return view;
    }
    public class ViewHolder{
        TextView cb_electron,tv_num,tv_state,tv_type,tv_is_bill,tv_is_sign;
        View v_line;
    }
}
