/*
 * Binds a list of customer maps to item_creditor_due rows, each showing the name, the ID and phone
 * tail numbers, and an optional note about unsplit funds. Row views are recycled: a new row's
 * ViewHolder is kept as the view's tag and read back on reuse. setData swaps the list and asks the
 * list view to redraw.
 */
package com.velroto.moa.wms.business1_9_0.adapter;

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
 * 债权到期入口适配器
 */
public class CreditorRightDueAdapter extends BaseAdapter{

	Context context;
	List<Map<String, Object>> list=null;
	
	public CreditorRightDueAdapter(Context context,List<Map<String, Object>> list) {
		this.context=context;
		this.list=list;
	} 
	
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return list == null ? 0 : list.size();  
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder{
		private TextView icd_customer_name;//客户姓名
    	private TextView icd_id_last_number;//客户证件尾号
    	private TextView icd_tel_last_number;//客户电话尾号
    	private TextView icd_tips;//客户有资金待拆分
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//声明布局变量
		final ViewHolder holder;
		//加载布局文件
		if (convertView == null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_creditor_due, null);
			//获得控件实例 
			holder.icd_customer_name=(TextView) convertView.findViewById(R.id.icd_customer_name);
			holder.icd_id_last_number=(TextView) convertView.findViewById(R.id.icd_id_last_number);
			holder.icd_tel_last_number=(TextView) convertView.findViewById(R.id.icd_tel_last_number);
			holder.icd_tips=(TextView) convertView.findViewById(R.id.icd_tips);
			// The tag carries the holder, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder); 
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		//设置控件显示
		if("1".equals(CommonUtils.getO(list.get(position),"is_com_customer"))){
			holder.icd_customer_name.setText(CommonUtils.getO(list.get(position),"cus_name")+"（公司客户）");
		}else{
			holder.icd_customer_name.setText(CommonUtils.getO(list.get(position),"cus_name"));
		}
		
		// The stored tails are wrapped as 尾号（…）; id_card "1234" is shown as "尾号（1234）".
		holder.icd_id_last_number.setText("尾号（"+CommonUtils.getO(list.get(position),"id_card")+"）");
		holder.icd_tel_last_number.setText("尾号（"+CommonUtils.getO(list.get(position),"mobile_phone")+"）");
		// Both branches set visibility, because a recycled row could otherwise keep a note shown
		// for an earlier customer.
		if("1".equals(CommonUtils.getO(list.get(position), "is_un_split"))){
			holder.icd_tips.setVisibility(View.VISIBLE);
			holder.icd_tips.setText(CommonUtils.getO(list.get(position), "remain_info"));
		}else{
			holder.icd_tips.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
