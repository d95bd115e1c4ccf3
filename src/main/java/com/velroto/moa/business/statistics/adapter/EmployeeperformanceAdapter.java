/*
 * Fills one employee performance row per map in the list, inflating a new row view on every call.
 * Personal amounts are always set. A bottom block is shown unless base_rule_type is "1". A second
 * column of "_org" figures is shown only when the month flag is false and base_rule_type is "1".
 * The month flag is shared state: setIsmonth sets it and every getView call reads it. Showing or
 * hiding that column also moves bsie_ll_3 by swapping its RelativeLayout rules, so the two
 * branches must stay exact opposites.
 */
package com.velroto.moa.business.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.RewriteAdapter;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class EmployeeperformanceAdapter extends RewriteAdapter{

    /**
     * The same list is passed to the superclass and kept here. getView indexes it by position, so
     * it must hold a map for every position that is drawn.
     */
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Defaults to false. Until setIsmonth(true) is called, every row whose base_rule_type is "1"
     * shows the team column.
     */
    private boolean ismonth;
    public EmployeeperformanceAdapter(Context context,
                               List<Map<String, Object>> list) {
        super( context, list);
        this.list = list;
        this.context = context;

    }

    /**
     * Only stores the flag and does not ask the list to redraw. Rows already on screen keep their
     * old layout until getView runs for them again.
     */
    public void setIsmonth(boolean ismonth) {
        this.ismonth = ismonth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A new holder and a freshly inflated row are made on every call, and the incoming
        // convertView is overwritten without being read. Because of this the holder is never
        // stored as a tag, and each view starts from the layout's defaults.
        EmployeeperformanceAdapter.vh holder = new EmployeeperformanceAdapter.vh();

        convertView = LayoutInflater.from(context).inflate(
                R.layout.bus_statistics_item_employeeper, null);
        holder.tv_Staffname = (TextView) convertView.findViewById(R.id.tv_Staffname);


        holder.tv_new_add_money=(TextView)convertView.findViewById(R.id.tv_new_add_money);
        holder.tv_redeem_money=(TextView)convertView.findViewById(R.id.tv_redeem_money);
        holder.tv_principal_continue_money=(TextView)convertView.findViewById(R.id.tv_principal_continue_money);
        holder.tv_month_save=(TextView)convertView.findViewById(R.id.tv_month_save);
        holder.tv_history_save_max=(TextView)convertView.findViewById(R.id.tv_history_save_max);


        holder.tv_add_achievement=(TextView)convertView.findViewById(R.id.tv_add_achievement);
        holder.tv_save_achievement_count=(TextView)convertView.findViewById(R.id.tv_save_achievement_count);

        holder.bsie_t=(TextView)convertView.findViewById(R.id.bsie_t);
        holder.bsie_tv_3=(TextView)convertView.findViewById(R.id.bsie_tv_3);
        holder.bsie_ll_3=(LinearLayout)convertView.findViewById(R.id.bsie_ll_3);

        holder.bsie_ll_team=(LinearLayout)convertView.findViewById(R.id.bsie_ll_team);
        holder.bsie_tab2_1=(TextView)convertView.findViewById(R.id.bsie_tab2_1);
        holder.bsie_tab2_2=(TextView)convertView.findViewById(R.id.bsie_tab2_2);
        holder.bsie_tab2_3=(TextView)convertView.findViewById(R.id.bsie_tab2_3);
        holder.bsie_tab2_4=(TextView)convertView.findViewById(R.id.bsie_tab2_4);
        holder.bsie_tab2_5=(TextView)convertView.findViewById(R.id.bsie_tab2_5);
        holder.bsie_tab2_6=(TextView)convertView.findViewById(R.id.bsie_tab2_6);
        holder.bsie_tab2_7=(TextView)convertView.findViewById(R.id.bsie_tab2_7);

        holder.bsie_re_bottom = (RelativeLayout) convertView.findViewById(R.id.bsie_re_bottom);

        holder.tv_quarter_not_history_month_save_max = (TextView) convertView.findViewById(R.id.tv_quarter_not_history_month_save_max);
        holder.tv_3_quarter_add = (TextView) convertView.findViewById(R.id.tv_3_quarter_add);

        // Name and short code are joined by a tab and a space into one string. For example, "A"
        // and "B" give "A\t B".
        holder.tv_Staffname.setText(CommonUtils.getO(list.get(position),
                "personnel_name")
                + "\t "
                + CommonUtils.getO(list.get(position),
                "personnel_shortcode"));

        holder.tv_new_add_money.setText(CommonUtils.getO(list.get(position),
                "per_add_deal_fmt"));

        holder.tv_redeem_money.setText(CommonUtils.getO(list.get(position),
                "per_redeem_fmt"));
        holder.tv_principal_continue_money.setText(CommonUtils.getO(list.get(position),
                "reinve_mon_fmt"));

        holder.tv_month_save.setText(CommonUtils.getO(list.get(position),
                "per_stock_deal_fmt"));
        holder.tv_history_save_max.setText(CommonUtils.getO(list.get(position),
                "per_his_highest_stock_deal_fmt"));


        holder.tv_add_achievement.setText(CommonUtils.getO(list.get(position),
                "per_increase_deal_fmt"));

        holder.tv_save_achievement_count.setText(CommonUtils.getO(list.get(position),
                "per_stock_deal_lev"));

        // Read once and used by both checks below. Any value other than "1", including an empty
        // one, takes the else branch, which shows the bottom block and fills its two fields.
        String base_rule_type=CommonUtils.getO(list.get(position),
                "base_rule_type");

//1  年规则  2 季规则
        if("1".equals(base_rule_type)){
            // Only the bottom block's visibility is set here. Its two text views keep the inflated
            // layout's default text because they are filled only in the else branch.
            holder.bsie_re_bottom.setVisibility(View.GONE );

        }else{

            holder.bsie_re_bottom.setVisibility(View.VISIBLE);

            holder.tv_quarter_not_history_month_save_max.setText(CommonUtils.getO(list.get(position),
                    "per_sea_his_highest_stock_deal_fmt"));
            holder.tv_3_quarter_add.setText(CommonUtils.getO(list.get(position),
                    "per_sea_increase_deal_fmt"));

        }
        //团队绩效员工 只显示
        if(!ismonth&&"1".equals(base_rule_type)){
            // Team views appear only when both conditions hold. For example, ismonth=false with
            // base_rule_type "2" goes to the else branch, and so does ismonth=true with "1".
            holder.bsie_t.setVisibility(View.VISIBLE);
            holder.bsie_tv_3.setVisibility(View.VISIBLE);
            holder.bsie_ll_team.setVisibility(View.VISIBLE);

            // bsie_ll_3 is otherwise aligned to the parent's right edge. That rule is removed and
            // replaced by LEFT_OF bsie_ll_team so the block sits beside the visible team column.
            // removeRule requires API level 17 or newer.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.bsie_ll_3.getLayoutParams();
            p.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.addRule(RelativeLayout.LEFT_OF, R.id.bsie_ll_team);
            // Writing the params back makes the view apply the changed rules on the next layout
            // pass.
            holder.bsie_ll_3.setLayoutParams(p);

            // The seven "_org" keys are the personal keys above with "_org" appended. For example,
            // per_add_deal_fmt becomes per_add_deal_fmt_org, and each fills the matching slot
            // bsie_tab2_1 to bsie_tab2_7.
            holder.bsie_tab2_1.setText(CommonUtils.getO(list.get(position),
                    "per_add_deal_fmt_org"));

            holder.bsie_tab2_2.setText(CommonUtils.getO(list.get(position),
                    "per_redeem_fmt_org"));
            holder.bsie_tab2_3.setText(CommonUtils.getO(list.get(position),
                    "reinve_mon_fmt_org"));

            holder.bsie_tab2_4.setText(CommonUtils.getO(list.get(position),
                    "per_stock_deal_fmt_org"));
            holder.bsie_tab2_5.setText(CommonUtils.getO(list.get(position),
                    "per_his_highest_stock_deal_fmt_org"));


            holder.bsie_tab2_6.setText(CommonUtils.getO(list.get(position),
                    "per_increase_deal_fmt_org"));

            holder.bsie_tab2_7.setText(CommonUtils.getO(list.get(position),
                    "per_stock_deal_lev_org"));
        }else{
            // This branch also covers every row drawn with ismonth=true, so the team column never
            // shows in month mode.
            holder.bsie_t.setVisibility(View.GONE);
            holder.bsie_tv_3.setVisibility(View.GONE);
            holder.bsie_ll_team.setVisibility(View.GONE);

            // Undoes the rule swap from the other branch by dropping LEFT_OF and restoring right
            // alignment. Here -1 is the value RelativeLayout treats as true for verb rules
            // (RelativeLayout.TRUE).
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.bsie_ll_3.getLayoutParams();
            p.removeRule(RelativeLayout.LEFT_OF);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            holder.bsie_ll_3.setLayoutParams(p);
        }

        return convertView;
    }

    /**
     * Holds the views looked up for one row. getView can write its private bsie_* fields because
     * vh is nested inside the adapter.
     */
    public static class vh {

        public TextView tv_Staffname;
        public TextView tv_new_add_money;
        public TextView tv_redeem_money;
        public TextView tv_principal_continue_money;
        public TextView tv_month_save;
        public TextView tv_history_save_max;
        public TextView tv_save_achievement_count;
        public TextView tv_add_achievement;

        private TextView bsie_t;
        private TextView bsie_tv_3;
        private LinearLayout bsie_ll_3;

        private LinearLayout bsie_ll_team;
        private TextView bsie_tab2_1;
        private TextView bsie_tab2_2;
        private TextView bsie_tab2_3;
        private TextView bsie_tab2_4;
        private TextView bsie_tab2_5;
        private TextView bsie_tab2_6;
        private TextView bsie_tab2_7;

        //季度规则的


        private RelativeLayout bsie_re_bottom;

        public TextView tv_quarter_not_history_month_save_max;
        public TextView tv_3_quarter_add;
    }


}
