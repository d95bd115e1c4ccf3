/*
 * Binds a list of approval-history records, each a map from string keys to values, to rows of the
 * approval-info layout for a ListView. getView reuses a recycled row when one is given. It finds
 * that row's child views once and keeps them in a ViewHolder stored as the view's tag. Each row
 * shows the task name, time interval, approver, post, department, time and advice, plus an icon
 * chosen from the approve_status value. The adapter keeps the caller's list reference, so later
 * changes to that list show up when the list view redraws.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint check for calls above the minimum API level, such as the View.setBackground
 * calls in getView.
 */
@SuppressLint("NewApi")
public class AchievementSalarySettingHistotyAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> history;
    
    public AchievementSalarySettingHistotyAdapter(Context context, List<Map<String, Object>> history){
        this.context = context;
        this.history = history;
    }
    
    @Override
    public int getCount() {
        // A null history list is shown as zero rows instead of failing.
        return (history == null) ? 0 : history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to a record when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder vHolder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // lookups are cached in a ViewHolder tag. Otherwise the cached holder is reused, which is
        // why every field below must be set on every call to overwrite values left by the previous
        // row.
        if (convertView == null) {
            vHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_ioa_approval_info, null);
            vHolder.ll_time_difference = (LinearLayout) view.findViewById(R.id.ll_time_difference);
            vHolder.tv_time_difference = (TextView) view
                    .findViewById(R.id.tv_time_difference);
            vHolder.tv_task_name = (TextView) view.findViewById(R.id.tv_task_name);
            vHolder.iv_approval_state = (ImageView) view
                    .findViewById(R.id.iv_approval_state);
            vHolder.tv_person_dept = (TextView) view
                    .findViewById(R.id.tv_person_dept);
            vHolder.tv_dept = (TextView) view.findViewById(R.id.tv_dept);
            vHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            vHolder.tv_pserson_name = (TextView) view
                    .findViewById(R.id.tv_pserson_name);
            vHolder.tv_info = (TextView) view.findViewById(R.id.tv_info);
            vHolder.v_hide_line = view.findViewById(R.id.v_hide_line);
            view.setTag(vHolder);

        } else {
            view = convertView;
            vHolder = (ViewHolder) view.getTag();
        }
        // Only the last row shows v_hide_line. The else branch is needed because a recycled row
        // may have been the last row before.
        if(position == history.size() - 1){
            vHolder.v_hide_line.setVisibility(View.VISIBLE);
        }else{
            vHolder.v_hide_line.setVisibility(View.GONE);
        }
        vHolder.tv_time_difference.setText(CommonUtils.getO(history.get(position), "approveTimeInterval")+"");
        vHolder.tv_task_name.setText(CommonUtils.getO(history.get(position), "taskName")+"");
        vHolder.tv_person_dept.setText(""
                + history.get(position).get("personnel_postName"));
        // String concatenation turns a null or missing value into the text "null", which is what
        // the check below compares against to show an empty date.
        String date = "" + history.get(position).get("approveTime");
        if ("null".equals(date)) {
            vHolder.tv_date.setText("");
        } else {
            vHolder.tv_date.setText(date);
        }
        vHolder.tv_pserson_name.setText(""
                + history.get(position).get("approvers"));
        vHolder.tv_dept.setText(""
                + history.get(position).get("personnel_deptName"));
        String info = history.get(position).get("approveAdvice") + "";
        if ("null".equals(info)) {
            vHolder.tv_info.setText("");
        } else {
            vHolder.tv_info.setText(info);
        }
        // A numeric status that arrives as a double prints as, for example, "1.0". Removing ".0"
        // turns it into "1" so it matches the string cases below, and "0.0" likewise becomes "0".
        String status = "" + history.get(position).get("approve_status");
        if (status.contains(".0")) {
            status = status.replace(".0", "");
        }
        // Only 0, 1 and 2 set an icon. Any other status clears the icon background.
        if ("0".equals(status)) {
            // 未审批
            vHolder.iv_approval_state.setBackground(context.getResources()
                    .getDrawable(R.drawable.question_mark));
        } else if ("1".equals(status)) {
            // 审批通过
            vHolder.iv_approval_state.setBackground(context.getResources()
                    .getDrawable(R.drawable.right));
        } else if ("2".equals(status)) {
            // 审批不通过
            vHolder.iv_approval_state.setBackground(context.getResources()
                    .getDrawable(R.drawable.error));
        } else {
            vHolder.iv_approval_state.setBackground(null);
        }
        return view;
    }

    /**
     * Holds the row's child views so that a recycled row skips repeated findViewById calls.
     */
    public static class ViewHolder {
        public LinearLayout ll_time_difference;
        public ImageView iv_approval_state;
        public TextView tv_time_difference, tv_task_name,tv_person_dept, tv_dept, tv_date,
                tv_pserson_name, tv_info;
        public View v_hide_line;
    }
}
