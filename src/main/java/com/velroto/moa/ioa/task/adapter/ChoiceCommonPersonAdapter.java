/*
 * Binds a list of person maps to rows of the moa_item_releaser layout for a ListView, reusing
 * recycled rows through a ViewHolder kept in the view tag. Each row shows the name followed by the
 * short code. Below that it shows either a single department line or a
 * parent-department/department/post path. A selection box's visibility follows one adapter-wide
 * flag. setDataList replaces the list and that flag together and then triggers a redraw.
 */
package com.velroto.moa.ioa.task.adapter;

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

public class ChoiceCommonPersonAdapter extends BaseAdapter {
	
	private int add_one=0;
	
	/**
	 * Applies to every row at once: true shows Selection_box on all rows, and false removes it
	 * from the layout with GONE.
	 */
	private boolean isChecked;
	
	private List<Map<String, Object>> mList;
	private Context mContext;
	
	/**
	 * Only index 0 of the optional trailing int arguments is read into add_one, and any extra
	 * values are ignored. Omitting the argument leaves add_one at its previous value, which is 0
	 * for a new adapter.
	 */
	public ChoiceCommonPersonAdapter(Context mContext,List<Map<String, Object>> mList,boolean isChecked,int...SorR){
		this.mContext = mContext;
		this.mList = mList;
		this.isChecked=isChecked;
		if(SorR.length>0){
			this.add_one=SorR[0];
		}
	}
	public void setDataList(List<Map<String, Object>> mList,boolean isChecked,int...SorR){
		this.mList = mList;
		this.isChecked=isChecked;
		if(SorR.length>0){
			this.add_one=SorR[0];
		}
		notifyDataSetChanged();
	}
	
    @Override  
    public int getCount() {  
        // A null list counts as zero rows, so getItem and getView are not called until a list with
        // items is supplied.
        return mList==null?0:mList.size();  
    }  
  
    @Override  
    public Object getItem(int arg0) {  
        return mList.get(arg0);  
    }  
  
    @Override  
    public long getItemId(int arg0) {  
        return arg0;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;  
        if(convertView == null){  
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.moa_item_releaser, null);  
            holder.Default_publisher_name = (TextView) convertView.findViewById(R.id.Default_publisher_name);
            holder.Default_publisher_position = (TextView) convertView.findViewById(R.id.Default_publisher_position);
            holder.Selection_box = (TextView) convertView.findViewById(R.id.Selection_box);
            convertView.setTag(holder);  
        }else{  
            holder = (ViewHolder) convertView.getTag();  
        }
        holder.Default_publisher_name.setText(CommonUtils.getO(mList.get(position), "personnel_name")+"\t"+CommonUtils.getO(mList.get(position), "personnel_shortcode"));
        // An empty post name shows only personnel_dept. Otherwise three fields are joined with
        // slashes, e.g. parent "A", department "B" and post "C" give "A/B/C".
        if("".equals(CommonUtils.getO(mList.get(position), "personnel_postname"))){
        	holder.Default_publisher_position.setText(CommonUtils.getO(mList.get(position), "personnel_dept"));
        }else{
        	holder.Default_publisher_position.setText(CommonUtils.getO(mList.get(position), "parent_deptname")+"/"+CommonUtils.getO(mList.get(position), "personnel_deptname")+"/"+CommonUtils.getO(mList.get(position), "personnel_postname"));
        }
        // Both branches set visibility, so a recycled row never keeps the selection-box state of
        // its previous position.
        if(isChecked){
        	holder.Selection_box.setVisibility(View.VISIBLE);
        	
        }else{
        	holder.Selection_box.setVisibility(View.GONE);
        }
        
        return convertView;  
    }  
    public static class ViewHolder {
        TextView Default_publisher_name;
        TextView Default_publisher_position;
        TextView Selection_box;
    }
}
