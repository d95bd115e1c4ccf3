/*
 * Lists approval items in a ListView, one WaitApprovalInfoVo per row, showing the type name, the
 * applicant with content, and the creation time. setDataList replaces the list and decides whether
 * the footer text appears under the last row. Tapping a row opens a detail screen for result,
 * passing the order ids and type name, with type id 60 routed to the leave detail screen.
 */
package com.velroto.moa.common.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.activity.ApprovalInfoActivity;
import com.velroto.moa.ioa.document.activity.ApprovalInfoLeaveActivity;
import com.velroto.moa.ioa.document.vo.WaitApprovalInfoVo;

import java.util.List;

/**
 * 待审批适配器
 */
public class WaitApplovalAdapter extends BaseAdapter {

    private Context context;
    private List<WaitApprovalInfoVo> list;
    private boolean showFooter = false;


    /**
     * 构造方法
     */
    public WaitApplovalAdapter(Context context, List<WaitApprovalInfoVo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * showFooter is unboxed from Boolean, so passing null throws NullPointerException.
     */
    public void setDataList(List<WaitApprovalInfoVo> list, Boolean showFooter){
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
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取指定位置的元素视图对象
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the view tag; new rows are inflated once, their
        // views looked up and the holder tagged onto them.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_wait_approval, null);
            holder.tv_home_item_title = (TextView) convertView.findViewById(R.id.tv_home_item_title);// 标题
            holder.tv_home_item_name = (TextView) convertView.findViewById(R.id.tv_home_item_name);// 内容
            holder.tv_home_item_date = (TextView) convertView.findViewById(R.id.tv_home_item_date);//日期
            holder.iv_home_item_pic = (ImageView) convertView.findViewById(R.id.iv_home_item_pic);//图片
            holder.tv_wait_approval_data = (TextView) convertView.findViewById(R.id.tv_wait_approval_data);
            //item 绑定holder
            convertView.setTag(holder);
        }
        //给控件赋值
        holder.tv_home_item_title.setText(list.get(position).getApply_type_name());
        // Builds name + number + ':' + content; every '.0' in the number is removed, so 1024.0
        // becomes 1024.
        holder.tv_home_item_name.setText(list.get(position).getOriginal_apply_personnel_name() + list.get(position).getOriginal_apply_personnel_no().replace(".0", "") + ":" + list.get(position).getContent());
        holder.tv_home_item_date.setText(list.get(position).getCreate_timestamp());

        // Only the final row shows the footer text, and only while showFooter is set; the else
        // branch hides it on a recycled view that was last before.
        if(showFooter && (position == list.size() - 1)){
            holder.tv_wait_approval_data.setVisibility(View.VISIBLE);
        }else{
            holder.tv_wait_approval_data.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so it captures this row's position rather than one
        // from the view's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("order_id", list.get(position).getOrder_id());
                intent.putExtra("apply_type_name", list.get(position).getApply_type_name());
                intent.putExtra("order_relation_id", list.get(position).getOrder_relation_id());
                if(list.get(position).getApply_type_id() == 60){
                    //请假
                    intent.setClass(context, ApprovalInfoLeaveActivity.class);
                }else {
                    intent.setClass(context, ApprovalInfoActivity.class);
                }
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
        return convertView;
    }


    /**
     * 定义内部类，保存控件的引用
     */
    public static class ViewHolder {
        public TextView tv_home_item_title;
        public TextView tv_home_item_name;
        public TextView tv_home_item_date;
        public ImageView iv_home_item_pic;
        private TextView tv_wait_approval_data;

    }


}
