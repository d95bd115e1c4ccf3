/*
 * Builds rows for department tasks. Each row shows the project name as its title, red when is_out
 * is "1", plus project remarks, the managing person's name, the execution value, and planned and
 * actual date ranges. The feedback marker follows is_feedback, and the feedback button is always
 * shown. The button opens the single FeedBackDialog, and its result replaces the row and rebinds
 * the list through setData. Tapping a row opens DeptDaliyManagerActivity with the task id, project
 * name and project remarks.
 */
package com.velroto.moa.ioa.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.activity.DeptDaliyManagerActivity;
import com.velroto.moa.ioa.project.dialog.FeedBackDialog;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.callback.DialogReturnMapCallbackImpl;

import java.util.List;
import java.util.Map;

public class TaskDeptAdapter extends BaseAdapter{
    //列表数据
    List<Map<String, Object>> list = null;
    /**
     * One dialog created in the constructor is reused by every row's feedback button.
     */
    private FeedBackDialog dialog = null;

    Context context;
    public TaskDeptAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        dialog = new FeedBackDialog(context);
    }
    /**
     * Keeps the given reference and calls notifyDataSetChanged; the feedback callback passes the
     * list it just edited.
     */
    public void setData(List<Map<String, Object>> list) {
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
    //创建视图对象
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        // A new row is inflated on each call; the position is captured by the listeners below.
        convertView = LayoutInflater.from(context).inflate(R.layout.ioa_item_task_dept, null);


        //item控件
        holder.iitd_tv_title = (TextView)convertView.findViewById(R.id.iitd_tv_title);//标题
        holder.iitd_icon_status = (TextView)convertView.findViewById(R.id.iitd_icon_status);//状态
        holder.iitd_task_context = (TextView)convertView.findViewById(R.id.iitd_task_context);//任务内容
        holder.iitd_publisher = (TextView)convertView.findViewById(R.id.iitd_publisher);//发布人
        holder.iitd_condition = (TextView)convertView.findViewById(R.id.iitd_condition);//完成情况
        holder.iitd_plan_start_date = (TextView)convertView.findViewById(R.id.iitd_plan_start_date);//开始日期-结束日期
        holder.iitd_actual_start_date = (TextView)convertView.findViewById(R.id.iitd_actual_start_date);//开始日期-结束日期
        holder.iitd_re_feedback = (RelativeLayout)convertView.findViewById(R.id.iitd_re_feedback);//反馈
        holder.iitd_btn_feedback = (Button)convertView.findViewById(R.id.iitd_btn_feedback);//-反馈按钮



        // The task-content field is filled from project_remarks and the publisher field from
        // project_managePersonnelName.
        holder.iitd_task_context.setText(CommonUtils.getO(list.get(position),"project_remarks"));
        holder.iitd_publisher.setText(CommonUtils.getO(list.get(position),"project_managePersonnelName"));
        holder.iitd_condition.setText(CommonUtils.getO(list.get(position),"task_execution"));
        // Shown as "start至end" with no workload appended; e.g. "S" and "E" give "S至E".
        holder.iitd_plan_start_date.setText(CommonUtils.getO(list.get(position),"task_planStartDate")+"至"+CommonUtils.getO(list.get(position),"task_planEndDate"));

        holder.iitd_actual_start_date.setText(CommonUtils.getO(list.get(position),"task_realityStartDate")
                +"至"+CommonUtils.getO(list.get(position),"task_realityEndDate"));
        String is_out = CommonUtils.getO(list.get(position),"is_out");
        // Only is_out exactly "1" turns the title red; other values give black.
        if("1".equals(is_out)){
            holder.iitd_tv_title.setTextColor(context.getResources().getColor(R.color.font_red));
        }else{
            holder.iitd_tv_title.setTextColor(context.getResources().getColor(R.color.font_black));
        }
        holder.iitd_tv_title.setText(CommonUtils.getO(list.get(position),"project_name"));
        // The marker is visible only for is_feedback exactly "1"; it is hidden otherwise.
        if("1".equals(CommonUtils.getO(list.get(position), "is_feedback"))){
            holder.iitd_icon_status.setVisibility(View.VISIBLE);//反馈标志
        }else{
            holder.iitd_icon_status.setVisibility(View.GONE);//反馈标志
        }

        // Unlike the marker, the feedback area is made visible for every row regardless of its
        // data.
        holder.iitd_re_feedback.setVisibility(View.VISIBLE);//反馈
        holder.iitd_btn_feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //弹出反馈对话框，传递此项目的任务信息
                dialog.showFeedBackDialog(list.get(position), new DialogReturnMapCallbackImpl(){
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // Stores the returned map at the bound position, then setData rebinds
                        // every row from the same list.
                        list.set(position, map);
                        setData(list);
                    }
                });
            }
        });




        // The extras are read at click time, so a row updated through feedback passes its new
        // values.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(context, DeptDaliyManagerActivity.class);
                in.putExtra("task_id", CommonUtils.getO(list.get(position), "task_id"));
                in.putExtra("project_name", CommonUtils.getO(list.get(position), "project_name"));
                in.putExtra("project_remarks", CommonUtils.getO(list.get(position), "project_remarks"));
                context.startActivity(in);
            }
        });


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Used only inside one getView call and never stored on the row view.
     */
    public class ViewHolder{

        private TextView iitd_tv_title;//标题
        private TextView iitd_icon_status;//状态
        private TextView iitd_task_context;//备注信息
        private TextView iitd_publisher;//发布人
        private TextView iitd_condition;//完成情况
        private TextView iitd_plan_start_date;//计划日期
        private TextView iitd_actual_start_date;//实际日期
        private RelativeLayout iitd_re_feedback;//反馈
        private Button iitd_btn_feedback;//-反馈按钮


    }
}
