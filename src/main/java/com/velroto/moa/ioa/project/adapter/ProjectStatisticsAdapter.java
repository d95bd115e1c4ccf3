/*
 * Draws each row of a list of maps as a code label next to a horizontal bar, where the bar's width
 * is the row's completion percentage of the screen width minus 140dp. The bar is yellow when
 * is_out is "1" and blue otherwise. Tapping the bar area inflates a detail layout for that row
 * (name, progress, offset, stage) and shows it in a PopupWindow anchored to the bar. Every value
 * is read by key through CommonUtils.getO. The only state kept outside a single getView call is
 * the list and the most recent popupWindow.
 */
package com.velroto.moa.ioa.project.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;

import java.util.List;
import java.util.Map;

public class ProjectStatisticsAdapter extends BaseAdapter{
    //列表数据
    List<Map<String, Object>> list = null;

    Context context;
    public ProjectStatisticsAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can exist before data arrives; getItem and
        // getView still index list directly.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    //创建视图对象
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and the passed convertView is replaced, so the
        // holder below lives only for this call.
        convertView = LayoutInflater.from(context).inflate(R.layout.ioa_item_static, null);
        //item控件
        holder.iis_billcode = (TextView)convertView.findViewById(R.id.iis_billcode);
        holder.iis_bar_chart = (TextView)convertView.findViewById(R.id.iis_bar_chart);
        holder.iis_ll_bar_chart = (LinearLayout) convertView.findViewById(R.id.iis_ll_bar_chart);
        holder.iis_billcode.setText(CommonUtils.getO(list.get(position),"product_code"));

        String is_out = CommonUtils.getO(list.get(position),"is_out");
        String  project_execution= CommonUtils.getO(list.get(position),"project_execution");
        // project_execution may be an integer or decimal string. A decimal such as "12.5" is
        // truncated, and an empty, missing or unparsable value draws an empty bar.
        int  num;//完成进度（百分比）
        try {
            num = (int) Float.parseFloat(project_execution.trim());
        } catch (Exception e) {
            num = 0;
        }

        // Pixel width that stands for 100 percent. For example, a 1080px screen at density 3 loses
        // 420px to the 140dp, leaving 660px.
        int pjectScreenWidth = CommonUtils.getScreenWidth(context)- DisplayUtils.dip2px(context,140);

        //柱状图宽度按进度百分比计算
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.iis_bar_chart.getLayoutParams();
        // Continuing the example, num 50 gives 660/100.0*50 = 330px. The value is not clamped, so
        // num 150 gives 990px.
        lp.width=(int)(pjectScreenWidth/100.0f * num);
        holder.iis_bar_chart.setLayoutParams(lp);

        // Only the exact string "1" selects yellow; any other value, including a missing one,
        // selects blue.
        if("1".equals(is_out)){//如果状态为滞后，柱状图颜色的变化
            holder.iis_bar_chart.setBackgroundResource(R.color.bar_chart_yellow);
        }else{
            holder.iis_bar_chart.setBackgroundResource(R.color.bar_chart_blue);
        }

        holder.iis_ll_bar_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView(position) with one argument resolves to the private overload that builds
                // the popup content, not to the adapter's three-argument getView.
                showPopWindow(getView(position),holder.iis_bar_chart);
            }
        });

        return convertView;
    }
    //柱状图旁边显示项目详情的弹窗
    private PopupWindow popupWindow;
    /**
     * Each call creates a new PopupWindow and stores it in popupWindow.
     */
    private void showPopWindow(View contentView, View anchorview) {//contentView弹窗布局  ，anchorview弹窗锚点控件

        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup does not take focus, so dismissing it on an outside touch depends on
        // setOutsideTouchable together with the background set below.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);//点击窗口以外的地方是否消失

        // 这里必须要设置一下背景，才能点击popwindow外让其消失
        // Creates a transparent background for the PopupWindow
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        popupWindow.setBackgroundDrawable(dw);//一般都需要设置背景，所以先透明

        // The content is not attached yet, so getWidth would be 0; measuring with UNSPECIFIED
        // yields its natural width.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // The width is used to centre the popup on the bar's right end. With a 330px bar and a
        // 200px popup, x = 330 - 100 = 230, so the popup spans 230 to 430 around 330. The y offset
        // of minus half the bar height lifts it over the bar.
        int width = contentView.getMeasuredWidth();//获取当前视图的宽度--实际宽度

        //showAsDropDown（）  参数：x，y  相对于锚点的左下角的偏移
        popupWindow.showAsDropDown(anchorview, anchorview.getWidth() - width/2, -anchorview.getHeight() / 2 , 0);
    }
    //弹窗布局
    private View getView(int position) {
        // Inflated with a null parent on every tap so it can serve as standalone popup content.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ioa_popwindow_statistics, null);
        TextView ips_tv1 = (TextView)contentView.findViewById(R.id.ips_tv1);
        TextView ips_tv2 = (TextView)contentView.findViewById(R.id.ips_tv2);
        TextView ips_tv3 = (TextView)contentView.findViewById(R.id.ips_tv3);
        TextView ips_tv4 = (TextView)contentView.findViewById(R.id.ips_tv4);

        ips_tv1.setText(CommonUtils.getO(list.get(position),"product_name"));
        // Shows project_execution as stored, so "12.5" reads as 12.5% while the bar was drawn from
        // the truncated 12.
        ips_tv2.setText("进度 "+CommonUtils.getO(list.get(position),"project_execution")+"%");
        ips_tv3.setText("偏差 "+CommonUtils.getO(list.get(position),"project_offset"));
        ips_tv4.setText(CommonUtils.getO(list.get(position),"project_stage"));

        return contentView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever the data is replaced.
        return position;
    }

    public class ViewHolder{

        private TextView iis_billcode;//项目编号
        private TextView iis_bar_chart;//柱状图
        private LinearLayout iis_ll_bar_chart;//柱状图lineLayout

    }
}
