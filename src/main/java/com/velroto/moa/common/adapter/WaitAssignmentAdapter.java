/*
 * Renders assigned-task rows in a ListView from a list of string-keyed maps, one map per task.
 * getView recycles row views through a tagged holder, then fills the type label, a colored status
 * badge, delay hours, an unread-reply bar, the title and time, and the publisher, creator and
 * feedback people. setDataList replaces the list and decides whether the footer hint shows under
 * the last row. Most fields are read by calling toString on the map value, so those keys must be
 * present in every map.
 */
package com.velroto.moa.common.adapter;

import android.annotation.SuppressLint;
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

/**
 * 交办任务适配器
 */
public class WaitAssignmentAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private boolean showFooter = false;

    /**
     * 构造方法
     */
    public WaitAssignmentAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the backing list and footer flag together; a null Boolean throws
     * NullPointerException on unboxing.
     */
    public void setDataList(List<Map<String, Object>> list, Boolean showFooter) {
        this.list = list;
        this.showFooter = showFooter;
        this.notifyDataSetChanged();
    }

    /**
     * @return 元素个数
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 获取指定位置的元素对象
     */
    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * 获取指定位置元素的id
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 获取指定位置的元素视图对象
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag; otherwise the row is inflated and
        // all of its views are looked up once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ioa_item_assignment_list, null);
            holder.state = (TextView) convertView.findViewById(R.id.ioa_item_task_list_state);// 状态
            holder.delay = (TextView) convertView.findViewById(R.id.ioa_item_task_list_delay);// 延误时间
            holder.time = (TextView) convertView.findViewById(R.id.ioa_item_task_list_time);// 发布时间
            holder.title = (TextView) convertView.findViewById(R.id.ioa_item_task_list_title);// 标题
            holder.publisher = (TextView) convertView.findViewById(R.id.ioa_item_task_list_publisher);// 发布人
            holder.creator = (TextView) convertView.findViewById(R.id.ioa_item_task_list_creator);// 创建人
            holder.feedback = (TextView) convertView.findViewById(R.id.ioa_item_task_list_feedback);// 反馈人
            holder.view = convertView.findViewById(R.id.ioa_item_task_list_view);// 新回复提示条
            holder.zanWu = (TextView) convertView.findViewById(R.id.ioa_item_task_list_zanwu);// 暂无交办提示
            holder.item_style = (TextView) convertView.findViewById(R.id.ioa_item_style);// 类型
            //item 绑定holder
            convertView.setTag(holder);
        }

//      类型
        String task_type_name = CommonUtils.getO(list.get(position), "task_type_name");
        // The bracketed type label is set only when the name is non-empty, otherwise cleared.
        if(!task_type_name.equals("")){
            holder.item_style.setText("[" + task_type_name + "]");
        } else {
            holder.item_style.setText("");
        }
//      任务状态
        int state = Integer.valueOf(list.get(position).get("task_status").toString());
        // Each known status sets text, background and text color together, so the badge's three
        // properties always match for statuses 1 to 4.
        switch (state) {
            case 1:// 进行中
                holder.state.setText("进行中");
                holder.state.setBackgroundResource(R.drawable.rounded_box_green);
                holder.state.setTextColor(context.getResources().getColor(R.color.task_font_green));
                break;
            case 2:// 待验收
                holder.state.setText("待验收");
                holder.state.setBackgroundResource(R.drawable.rounded_box_blue);
                holder.state.setTextColor(context.getResources().getColor(R.color.task_font_blue));
                break;
            case 3:// 结束
                holder.state.setText("结束");
                holder.state.setBackgroundResource(R.drawable.rounded_box_red);
                holder.state.setTextColor(context.getResources().getColor(R.color.task_font_red));
                break;
            case 4:// 撤销
                holder.state.setText("撤销");
                holder.state.setBackgroundResource(R.drawable.rounded_box_gray);
                holder.state.setTextColor(context.getResources().getColor(R.color.task_font_gray));
                break;

            default:
                break;
        }

//      延误时间
        int delay = Integer.valueOf(list.get(position).get("delay_time").toString());
        if (delay == 0) {
            holder.delay.setVisibility(View.GONE);
        } else {
            holder.delay.setVisibility(View.VISIBLE);
            holder.delay.setText("延误" + delay + "小时");
        }

        // 新回复提示条
        if (!CommonUtils.getO(list.get(position), "unread_num").equals("") && Integer.parseInt(CommonUtils.getO(list.get(position), "unread_num")) == 0) {
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        // 标题
        holder.title.setText(list.get(position).get("task_title").toString());


        holder.time.setText("发布时间：" + list.get(position).get("create_datetime").toString());// 发布时间

        holder.publisher.setText(list.get(position).get("publish_user_name").toString() + " " + list.get(position).get("publish_user_code").toString());// 发布人

        holder.creator.setText(list.get(position).get("create_user_name").toString() + " " + list.get(position).get("create_user_code").toString());// 创建人

        // Feedback fields go through CommonUtils.getO, unlike the publisher and creator fields
        // above, which call toString on the map values directly.
        holder.feedback.setText(CommonUtils.getO(list.get(position), "feedback_user_name") + " " + CommonUtils.getO(list.get(position), "feedback_user_code"));// 反馈人

        // Same footer rule as the approval list: visible on the last row only while showFooter is
        // set, and hidden elsewhere so recycled views don't keep it.
        if (showFooter && (position == list.size() - 1)) {
            holder.zanWu.setVisibility(View.VISIBLE);
        } else {
            holder.zanWu.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 定义内部类，保存控件的引用
     */
    public static class ViewHolder {
        public TextView state;
        public TextView delay;
        public TextView time;
        public TextView item_style;//类型

        public TextView title;
        public TextView publisher;
        public TextView creator;
        public TextView feedback;

        public View view;
        public TextView zanWu;

    }
}
