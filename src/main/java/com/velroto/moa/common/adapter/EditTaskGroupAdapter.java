/*
 * Binds a list of person maps to swipeable rows. Each row's layout is wrapped in a SlideView and
 * filled with the name, the short code and a slash-joined department path. Its delete action
 * removes that entry from the adapter's list and redraws. The edit action is hidden on every row,
 * so delete is the only row action left visible.
 */
package com.velroto.moa.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.SlideView;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class EditTaskGroupAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * The delete click mutates this list in place, so a caller holding the same list reference
     * sees the removals.
     */
    private List<Map<String, Object>> list_bean;

    public EditTaskGroupAdapter(Activity activity, List<Map<String, Object>> list_bean) {
        super();
        this.activity = activity;
        this.list_bean = list_bean;
        this.mInflater = activity.getLayoutInflater();
    }

    /**
     * Swaps the list reference and redraws; later deletes then act on the new list.
     */
    public void setData(List<Map<String, Object>> list_bean) {
        this.list_bean = list_bean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_bean.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // The recycled view is cast straight to SlideView, which holds because this method only
        // ever returns SlideView rows.
        SlideView slideView = (SlideView) view;
        ViewHolder holder;
        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.list_edit_group_item, null);
            slideView = new SlideView(activity, 80);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);
            // The holder rides on the tag, so a recycled row skips the findViewById lookups.
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }

        // 默认不展开
        slideView.shrink();

        // Appending "" turns a missing key into the text "null" instead of passing a null value to
        // setText.
        holder.tv_person_name.setText(list_bean.get(position).get("personnel_name") + "");
        holder.tv_person_number.setText(list_bean.get(position).get("personnel_shortcode") + "");
        holder.tv_depet.setText(CommonUtils.getO(list_bean.get(position), "parent_deptname") + "/" + CommonUtils.getO(list_bean.get(position), "personnel_deptname") + "/"
                + CommonUtils.getO(list_bean.get(position), "personnel_postname"));
        holder.editHolder.setVisibility(View.GONE);
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound, and notifyDataSetChanged rebinds
                // every visible row with its shifted index. For example, after deleting row 1 of
                // 3, the old row 2 is rebound as position 1.
                list_bean.remove(position);
                notifyDataSetChanged();
            }
        });

        return slideView;
    }

    /**
     * Finds its views once on the whole SlideView, so both the content views and the slide actions
     * are looked up from the same root.
     */
    static class ViewHolder {
        public TextView tv_person_name;
        public TextView tv_person_number;
        public TextView tv_depet;
        public View deleteHolder;
        public View editHolder;

        ViewHolder(View view) {
            tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
            tv_person_number = (TextView) view.findViewById(R.id.tv_person_number);
            tv_depet = (TextView) view.findViewById(R.id.tv_depet);
            deleteHolder = view.findViewById(R.id.delete);
            editHolder = view.findViewById(R.id.edit);
        }

    }

}
