/*
 * Renders task rows in one of two modes chosen by the constructor's int url. In mode 1 the title
 * shows the feedback person's name. In any other mode it shows the project name, a feedback marker
 * and a feedback button. The button opens the single FeedBackDialog with the row's map, and a
 * successful result replaces that row in list and rebinds every row through setData. Tapping a row
 * opens DaliyManagerActivity with the task's id, module, execution and offset. A title turns red
 * when is_out is "1".
 */
package com.velroto.moa.ioa.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.activity.DaliyManagerActivity;
import com.velroto.moa.ioa.project.dialog.FeedBackDialog;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.callback.DialogReturnMapCallbackImpl;

import java.util.List;
import java.util.Map;

public class TaskAdministerAdapter extends BaseAdapter{
    //列表数据
    List<Map<String, Object>> list = null;
    /**
     * Created once in the constructor and shared by every row's feedback button.
     */
    private FeedBackDialog dialog = null;

    Context context;
    /**
     * Mode flag: 1 means the department feedback view, and every other value means task
     * management.
     */
    private int url;
    public TaskAdministerAdapter(Context context, List<Map<String, Object>> list,int url) {
        this.context = context;
        this.list = list;
        this.url = url;
        dialog = new FeedBackDialog(context);
    }
    /**
     * Stores the reference it is given; the feedback callback passes back the same list after
     * editing it in place, then this call refreshes the views.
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
        // A new row is inflated on each call; the click listeners below capture position and read
        // list when clicked.
        convertView = LayoutInflater.from(context).inflate(R.layout.ioa_item_task_administer, null);


        //item控件
        holder.iita_tv_title = (TextView)convertView.findViewById(R.id.iita_tv_title);//标题
        holder.iita_icon_status = (TextView)convertView.findViewById(R.id.iita_icon_status);//状态
        holder.iita_stage = (TextView)convertView.findViewById(R.id.iita_stage);//需求阶段
        holder.iita_modular = (TextView)convertView.findViewById(R.id.iita_modular);//所属模块
        holder.iita_condition = (TextView)convertView.findViewById(R.id.iita_condition);//完成情况
        holder.iita_plan_start_date = (TextView)convertView.findViewById(R.id.iita_plan_start_date);//开始日期-结束日期
        holder.iita_actual_start_date = (TextView)convertView.findViewById(R.id.iita_actual_start_date);//开始日期-结束日期
        holder.iita_ll_remark = (LinearLayout)convertView.findViewById(R.id.iita_ll_remark);//=显示信息的item
        holder.iita_remark = (TextView)convertView.findViewById(R.id.iita_remark);//备注信息
        holder.iita_re_feedback = (RelativeLayout)convertView.findViewById(R.id.iita_re_feedback);//反馈
        holder.iita_btn_feedback = (Button)convertView.findViewById(R.id.iita_btn_feedback);//-反馈按钮



        holder.iita_stage.setText(CommonUtils.getO(list.get(position),"task_discriminate"));
        holder.iita_modular.setText(CommonUtils.getO(list.get(position),"task_module"));

        holder.iita_condition.setText(CommonUtils.getO(list.get(position),"task_execution"));
        // The parts are joined with no separator after the end date. For example, start "S", end
        // "E" and workload "3" display as "S至E3"; the actual dates below follow the same pattern.
        holder.iita_plan_start_date.setText(CommonUtils.getO(list.get(position),"task_planStartDate")
                +"至"+CommonUtils.getO(list.get(position),"task_planEndDate")
                +CommonUtils.getO(list.get(position),"task_planWorkload"));

        holder.iita_actual_start_date.setText(CommonUtils.getO(list.get(position),"task_realityStartDate")
                +"至"+CommonUtils.getO(list.get(position),"task_realityEndDate")
                +CommonUtils.getO(list.get(position),"task_realityWorkload"));
        String is_out = CommonUtils.getO(list.get(position),"is_out");
        if("1".equals(is_out)){//判断是否滞后
            // Red only for the exact string "1"; any other is_out value gives black.
            holder.iita_tv_title.setTextColor(context.getResources().getColor(R.color.font_red));
        }else{
            holder.iita_tv_title.setTextColor(context.getResources().getColor(R.color.font_black));
        }

        // In mode 1 nothing here sets the feedback marker, the feedback area or the button
        // listener, so they stay as the layout inflates them.
        if(url==1){  //我的部门工作反馈

            holder.iita_tv_title.setText(CommonUtils.getO(list.get(position),"task_feedbackPersonnelName"));

        }else{  //任务管理
            holder.iita_tv_title.setText(CommonUtils.getO(list.get(position),"project_name"));


            // The marker shows only when is_feedback is exactly "1".
            if("1".equals(CommonUtils.getO(list.get(position), "is_feedback"))){//是否反馈
                holder.iita_icon_status.setVisibility(View.VISIBLE);//反馈标志
            }else{
                holder.iita_icon_status.setVisibility(View.GONE);//反馈标志
            }

            holder.iita_re_feedback.setVisibility(View.VISIBLE);//反馈
            holder.iita_btn_feedback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog receives the row's current map; onSuccess receives the updated
                    // map to store.
                    dialog.showFeedBackDialog(list.get(position), new DialogReturnMapCallbackImpl(){
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            // Writes the result at the position captured when this row was bound,
                            // then setData with the same list calls notifyDataSetChanged so all
                            // rows rebind from it.
                            list.set(position, map);
                            setData(list);
                        }
                    });
                }
            });
        }


        // The remarks row is hidden only when getO returns exactly an empty string; any other
        // value, including whitespace, shows it.
        if("".equals(CommonUtils.getO(list.get(position),"task_remarks"))){//备注信息
            holder.iita_ll_remark.setVisibility(View.GONE);
        }else{
            holder.iita_ll_remark.setVisibility(View.VISIBLE);
            holder.iita_remark.setText(CommonUtils.getO(list.get(position),"task_remarks"));
        }

        // The extras are read from list at click time, so they reflect any feedback update made
        // since binding.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(context, DaliyManagerActivity.class);
                in.putExtra("task_id", CommonUtils.getO(list.get(position), "task_id"));
                in.putExtra("task_module", CommonUtils.getO(list.get(position), "task_module"));
                in.putExtra("task_execution", CommonUtils.getO(list.get(position), "task_execution"));
                in.putExtra("task_offset", CommonUtils.getO(list.get(position), "task_offset"));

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
     * Filled and used within one getView call; it is never attached to the row with setTag.
     */
    public class ViewHolder{

        private TextView iita_tv_title;//标题
        private TextView iita_icon_status;//状态
        private TextView iita_stage;//需求阶段
        private TextView iita_modular;//所属模块
        private TextView iita_condition;//完成情况
        private TextView iita_plan_start_date;//日期
        private TextView iita_actual_start_date;//日期
        private LinearLayout iita_ll_remark;//=显示信息的item
        private TextView iita_remark;//备注信息
        private RelativeLayout iita_re_feedback;//反馈
        private Button iita_btn_feedback;//-反馈按钮


    }
}
