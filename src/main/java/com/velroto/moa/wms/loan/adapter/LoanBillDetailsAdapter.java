/*
 * Shows approval progress entries from a fixed list of LoanBillDetailsBean, one row per step, with
 * department, approval time, approvers, result and advice. The list is set only in the
 * constructor, so showing different data needs a new adapter. getView reuses rows by keeping a
 * ViewHolder in each view's tag.
 */
package com.velroto.moa.wms.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.wms.loan.bean.LoanBillDetailsBean;

import java.util.List;

public class LoanBillDetailsAdapter extends BaseAdapter{
    Context context;
    List<LoanBillDetailsBean> list = null;
 public LoanBillDetailsAdapter(
			Context context,
			List<LoanBillDetailsBean> list) {
		super();
		this.context = context;
		this.list = list;
	}
    public int getCount() {
        // A null list yields zero rows, so getView is never called against it.
        return  list==null?0:list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    } 

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row inflates the layout and looks up its five text views; a recycled row
        // brings its holder back through getTag.
        if (convertView == null) {
            View layout ;
            holder = new ViewHolder();
            layout = LayoutInflater.from(context).inflate(R.layout.wms_item_loanbill_progress, null);
            holder.personnel_deptName = (TextView)layout.findViewById(R.id.personnel_deptName);
            holder.approveTime = (TextView)layout.findViewById(R.id.approveTime);
            holder.approvers = (TextView)layout.findViewById(R.id.Approval);
            holder.approveResult = (TextView)layout.findViewById(R.id.Result);
            holder.approveAdvice = (TextView)layout.findViewById(R.id.Opinion);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.personnel_deptName.setText(list.get(position).getPersonnel_deptName());
        // The time is prefixed with a fixed label; by string concatenation, a null time shows that
        // label followed by the text "null".
        holder.approveTime.setText("审批时间：" + list.get(position).getApproveTime());
        holder.approvers.setText(list.get(position).getApprovers());
        holder.approveResult.setText(list.get(position).getApproveResult());
        holder.approveAdvice.setText(list.get(position).getApproveAdvice());
        return convertView;
    }

    /**
     * Holds the five text views of one progress row.
     */
    public class ViewHolder{
        TextView personnel_deptName, approveTime, approvers, approveResult, approveAdvice;
    }
}
