/*
 * Shows the departments chosen so far as removable tags in a RecyclerView and keeps an outside
 * confirm label showing their count. Each row displays "dept_name_all"; tapping a row sends
 * message 700 with that row's "dept_id" to the handler, removes the row from mList and rewrites
 * the label as 确定 followed by the new count in parentheses. mList is the caller's list object, not
 * a copy, so removals made here are visible to the caller as well.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 
 *@ClassName     : DeptChoicePersonAdapter
 */
public class DeptChoicePersonAdapter extends RecyclerView.Adapter<DeptChoicePersonAdapter.MyViewHolder> {
    private TextView textview;
	public List<Map<String, Object>> mList;//数据源
    private Context mContext;

    private Handler groupHandler = null;
    public DeptChoicePersonAdapter(Context context, List<Map<String, Object>> list, TextView tv, Handler handler) {
        mContext = context;
        mList = list;
        textview = tv;
        this.groupHandler = handler;
    }


    /**
     * The list must not be null, since its size is read for the label before anything else; e.g.
     * three entries give 确定, a line break, then （3）.
     */
    public void setDataList(List<Map<String, Object>> list){
        mList = list ;
        textview.setText("确定\n（"+list.size()+"）");
        notifyDataSetChanged();
    }
    
    /**
     * 创建ViewHolder
     */
    @Override
    public DeptChoicePersonAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fol_item_dept_name, parent, false);
        return new DeptChoicePersonAdapter.MyViewHolder(view);
    }
    
    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(DeptChoicePersonAdapter.MyViewHolder holder, final int position) {
        final Map<String, Object> map = mList.get(position) ;
        holder.selected_name.setText(CommonUtils.getO(map, "dept_name_all")) ;
        holder.selected_name.setBackgroundResource(R.drawable.namedept);
        //　移除当前条目
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The dept_id is read before remove, because after removal the same position
            	// points at the next entry or past the end.
            	Message message = new Message() ;
            	message.what = 700 ;
            	message.obj = CommonUtils.getO(mList.get(position), "dept_id");
            	groupHandler.sendMessage(message);
            	// notifyDataSetChanged rebinds every row, so each listener captures its row's new
            	// position and later taps still match the shifted list.
            	mList.remove(position);
            	notifyDataSetChanged() ;
            	// Keeps the label in step with the list, e.g. removing one of 4 entries shows （3）.
            	textview.setText("确定\n（" + mList.size() + "）");
            }
        });
        
        // bind the values/status
        holder.itemView.setTag(map);
    }
    
    /**
     * 
     * 获取条目个数
     */
    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size() ;
    }

    /**
     * 数据view
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public    LinearLayout    layout;
        public       TextView      selected_name ;
        /**
         * Looks up the clickable container and the name text once per inflated row, so binding
         * only sets text, background and the listener.
         */
        public MyViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            selected_name = (TextView) view.findViewById(R.id.selected_name) ;
        }
    }
}
