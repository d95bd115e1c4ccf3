/*
 * Renders each draw result record as a list row, with a win or lose icon, the draw number, the
 * entry name, the bill code and a sign-in badge taken from the row's map keys order_status_num,
 * order_number, order_detail_name, financial_bill_code and is_sign_arrive. status_out is fixed at
 * construction and only changes how rows without a bill code look. The list comes from the
 * constructor or from setData, which swaps it and asks the attached view to redraw. getView
 * re-reads it on every bind.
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

import java.util.List;
import java.util.Map;

public class RecordResultAdapter extends BaseAdapter {
    private List<Map<String, Object>> list = null;
    private Context context;
    private RecordInfoAdapter adapter = null;
    private List<Map<String, Object>> list_info = null;
    private String status_out = "";

    /**
     * status_out is compared only with "1" and "2" in getView. Any other value, null included,
     * sends status-"2" rows that have no bill code to the no-document branch.
     */
    public RecordResultAdapter(Context context, List<Map<String, Object>> list,String status_out) {
        this.context = context;
        this.list = list;
        this.status_out = status_out;
    }

    public void setData(List<Map<String, Object>> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return (list == null) ? 0 : list.size();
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
        // The passed-in view is replaced by a freshly inflated row, so a view that no branch below
        // touches keeps its layout default.
        ViewHolder holder = new ViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.item_record_result, null);
        holder.tv_result_img = (TextView) view.findViewById(R.id.tv_result_img);
        holder.tv_result_lit = (TextView) view.findViewById(R.id.tv_result_lit);
        holder.tv_result = (TextView) view.findViewById(R.id.tv_result);
        holder.tv_order_detail_name = (TextView) view.findViewById(R.id.tv_order_detail_name);
        holder.tv_is_sign = (TextView) view.findViewById(R.id.tv_is_sign);
        holder.v_line = view.findViewById(R.id.v_line);

        view.setTag(holder);
        // Status "1" shows the win icon. "2" and any other value show the lose icon.
        if("1".equals(CommonUtils.getO(list.get(position),"order_status_num"))){
            holder.tv_result_img.setBackgroundResource(R.drawable.record_win);
        }else if("2".equals(CommonUtils.getO(list.get(position),"order_status_num"))){
            holder.tv_result_img.setBackgroundResource(R.drawable.record_lose);
        }else{
            holder.tv_result_img.setBackgroundResource(R.drawable.record_lose);
        }
        // Only a winning row shows its draw number: order_number 3 gives the text 第3签, and other
        // rows clear the label.
        if("1".equals(CommonUtils.getO(list.get(position),"order_status_num"))){
            holder.tv_result_lit.setText("第"+CommonUtils.getO(list.get(position),"order_number")+"签");
        }else{
            holder.tv_result_lit.setText("");
        }
        holder.tv_order_detail_name.setText(CommonUtils.getO(list.get(position),"order_detail_name"));
        // An empty bill code means no document. A status-"2" row is blanked when status_out is "1"
        // or "2"; otherwise the row shows the gray no-document text. Either way the sign badge is
        // hidden.
        if("".equals(CommonUtils.getO(list.get(position),"financial_bill_code"))){
            if("2".equals(CommonUtils.getO(list.get(position),"order_status_num"))&&"1".equals(status_out)){
                holder.tv_is_sign.setVisibility(View.GONE);
                holder.tv_result.setVisibility(View.GONE);
            }else if("2".equals(CommonUtils.getO(list.get(position),"order_status_num"))&&"2".equals(status_out)){
                holder.tv_is_sign.setVisibility(View.GONE);
                holder.tv_result.setVisibility(View.GONE);
            }else{
                holder.tv_is_sign.setVisibility(View.GONE);
                holder.tv_result.setText("没有单据");
                holder.tv_result.setTextColor(context.getResources().getColor(R.color.font_gray));
            }
        }else {
            // With a bill code, is_sign_arrive "0" gives a gray not-signed-in badge, "1" a blue
            // signed-in badge, and "" hides it. Any other value leaves the badge as the layout
            // defines it.
            holder.tv_result.setTextColor(context.getResources().getColor(R.color.font_black));
            holder.tv_result.setText(CommonUtils.getO(list.get(position),"financial_bill_code"));
            if("0".equals(CommonUtils.getO(list.get(position),"is_sign_arrive"))){
                holder.tv_is_sign.setVisibility(View.VISIBLE);
                holder.tv_is_sign.setBackgroundResource(R.drawable.bg_corner_gray_enroll_5dp);
                holder.tv_is_sign.setText("未签到");
            }else if("1".equals(CommonUtils.getO(list.get(position),"is_sign_arrive"))){
                holder.tv_is_sign.setVisibility(View.VISIBLE);
                holder.tv_is_sign.setBackgroundResource(R.drawable.bg_corner_blue_5dp);
                holder.tv_is_sign.setText("已签到");
            }else if("".equals(CommonUtils.getO(list.get(position),"is_sign_arrive"))){
                holder.tv_is_sign.setVisibility(View.GONE);
            }
        }
        // Hides the divider under the last row only; with five rows that is position 4.
        if(position == list.size()-1){
            holder.v_line.setVisibility(View.GONE);
        }else{
            holder.v_line.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static class ViewHolder {
        /**
         * 图标
         */
        private TextView tv_result_img;
        /**
         * 第几号签
         */
        private TextView tv_result_lit;
        /**
         * 票号
         */
        private TextView tv_result;
        private TextView tv_order_detail_name;

        private TextView tv_is_sign;
        private View v_line;
    }

}
