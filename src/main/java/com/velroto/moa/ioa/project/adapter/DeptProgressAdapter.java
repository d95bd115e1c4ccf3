/*
 * Lists department projects, one row per map, and opens DeptProgressDetailsActivity for the tapped
 * project. When the list view offers a recycled row, getView reuses it and finds its child views
 * through the ViewHolder stored in the row's tag. Otherwise it inflates a row and stores a new
 * holder. Every bind overwrites all six text fields and the click listener, so a reused row never
 * keeps another project's values. setData replaces the backing list and triggers a redraw.
 */
package com.velroto.moa.ioa.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.activity.DeptProgressDetailsActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class DeptProgressAdapter extends BaseAdapter {
    /**
     * Backing rows, each map read by key through CommonUtils.getO. The list may be null until
     * setData is called.
     */
    List<Map<String, Object>> list = null;

    Context context;

    public DeptProgressAdapter(Context context, List<Map<String, Object>> list) {
        super();
        this.context = context;
        this.list = list;
    }

    public void setData(List<Map<String, Object>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        View view;
        ViewHolder holder;
        // Only a freshly inflated row gets a holder. A recycled row has to carry one in its tag
        // already, and this branch is the only place that sets it.
        if (null == convertView) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ioa_item_dept_progress, null);
            holder.iidp_tv_title = (TextView) view.findViewById(R.id.iidp_tv_title);
            holder.iidp_name = (TextView) view.findViewById(R.id.iidp_name);
            holder.iidp_stage = (TextView) view.findViewById(R.id.iidp_stage);
            holder.iidp_feedback_person = (TextView) view.findViewById(R.id.iidp_feedback_person);
            holder.iidp_plan_start_date = (TextView) view.findViewById(R.id.iidp_plan_start_date);
            holder.iidp_status = (TextView) view.findViewById(R.id.iidp_status);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.iidp_tv_title.setText(CommonUtils.getO(list.get(position), "project_name"));
        holder.iidp_name.setText(CommonUtils.getO(list.get(position), "project_managePersonnelName"));
        holder.iidp_stage.setText(CommonUtils.getO(list.get(position), "project_remarks"));
        holder.iidp_feedback_person.setText(CommonUtils.getO(list.get(position), "task_feedbackPersonnelName"));
        // The planned range is the start and end values joined with "至"; for example, start A and
        // end B show "A至B".
        holder.iidp_plan_start_date.setText(CommonUtils.getO(list.get(position), "project_planStartDate") + "至"
                + CommonUtils.getO(list.get(position), "project_planEndDate"));
        holder.iidp_status.setText(CommonUtils.getO(list.get(position), "project_state"));
        // The listener is replaced on each bind so that the position it captures matches the row's
        // current data.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DeptProgressDetailsActivity.class);
                intent.putExtra("projectDept_id", CommonUtils.getO(list.get(position), "projectDept_id"));
                context.startActivity(intent);
            }
        });
        return view;
    }

    public class ViewHolder {
        private TextView iidp_tv_title;
        private TextView iidp_name;
        private TextView iidp_stage;
        private TextView iidp_feedback_person;
        private TextView iidp_plan_start_date;
        private TextView iidp_status;
    }
}
