/*
 * Lists a customer's due contracts and can switch to a selection mode with one checkbox per row.
 * setShowSelect(true) builds isSelectList with one false flag per row, and setShowSelect(false)
 * drops it. A row click or a checkbox change writes the row's flag, and getprotList turns the true
 * flags into prot_id and credit_id pairs. setData replaces the rows and, while selection is on,
 * clears every flag so indexes stay aligned.
 */
package com.velroto.moa.wms.business1_9_0.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 债权到期合同列表适配器
 */
public class CreditorRightDueDetailsAdapter extends BaseAdapter{

	Context context;
	List<Map<String, Object>> list=null;
	/**
	 * While true, getView reads isSelectList by position, so that list must match list in size.
	 */
	private boolean isShowSelect=false;//是否显示选择按钮
	/**
	 * Index-aligned with list. It is sized from list when selection is turned on, and rebuilt
	 * unselected whenever list is replaced while selection is on.
	 */
	private List<Boolean> isSelectList=null;//是否选中
	
	public CreditorRightDueDetailsAdapter(Context context,List<Map<String, Object>> list) {
		this.context=context;
		this.list=list;
	} 
	
	/**
	 * 显示出选择按钮并初始化选中字段
	 * @param isShow 是否显示选择按钮
	 */
	public void setShowSelect(boolean isShow){
		this.isShowSelect=isShow;
		if(isShowSelect){
			// If the flags already exist they are kept, so turning selection on twice does not
			// clear choices; list must be non-null here.
			if(isSelectList==null){
				isSelectList=new ArrayList<Boolean>();
				for (int i = 0; i < list.size(); i++) {
					isSelectList.add(false);
				}
			}
		}else{
			// Turning selection off discards all choices.
			isSelectList=null;
		}
		this.notifyDataSetChanged();
		
	}
	
	/**
	 * 返回用户申请的合同信息
	 */
	public List<Map<String, Object>> getprotList(){
		//循环遍历isSelectList所有项，获取所有 true 项目置对应list的prot_id放入新的list中并返回
		List<Map<String, Object>> newLists=new ArrayList<Map<String,Object>>();
		// Call only after setShowSelect(true), since isSelectList is null otherwise. Flags [false,
		// true, true] yield two maps, taken from rows 1 and 2.
		for (int i = 0; i < isSelectList.size(); i++) {
			if(isSelectList.get(i)){
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("prot_id",CommonUtils.getO(list.get(i),"prot_id"));
				//添加credit_id
				map.put("credit_id", CommonUtils.getO(list.get(i), "credit_id"));
				newLists.add(map);
			}
		}
		// With nothing selected the user gets a toast and the caller gets null, so callers must
		// check for null before submitting.
		if(newLists.size()==0){
			Toast.makeText(context, "请至少选择一个合同！", Toast.LENGTH_SHORT).show();
			return null;
		}else{
			return newLists;
		}
	}
	
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		if(isSelectList!=null){
			isSelectList=new ArrayList<Boolean>();
			// A null list leaves an empty flag list rather than failing.
			for (int i = 0; list!=null && i < list.size(); i++) {
				isSelectList.add(false);
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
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
		private CheckBox icdd_cb_select;//请选择
		private TextView icdd_bill_code;//单据编号
    	private TextView icdd_product_name;//产品名称
    	private TextView icdd_date;//到期日期
    	private TextView icdd_status;//合同状态
    	private TextView icdd_invest_money;//投资金额
    	private TextView icdd_tips;//客户有资金待拆分
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//声明布局变量
		final ViewHolder holder = new ViewHolder();
		//每次加载新的布局文件
		convertView=LayoutInflater.from(context).inflate(R.layout.item_creditor_due_details, null);
		//获得控件实例
		holder.icdd_cb_select=(CheckBox) convertView.findViewById(R.id.icdd_cb_select);
		holder.icdd_bill_code=(TextView) convertView.findViewById(R.id.icdd_bill_code);
		holder.icdd_product_name=(TextView) convertView.findViewById(R.id.icdd_product_name);
		holder.icdd_date=(TextView) convertView.findViewById(R.id.icdd_date);
		holder.icdd_status=(TextView) convertView.findViewById(R.id.icdd_status);
		holder.icdd_invest_money=(TextView) convertView.findViewById(R.id.icdd_invest_money);
		holder.icdd_tips=(TextView) convertView.findViewById(R.id.icdd_tips);
		
		//设置控件显示
		holder.icdd_bill_code.setText(CommonUtils.getO(list.get(position), "prot_code"));
		holder.icdd_product_name.setText(CommonUtils.getO(list.get(position), "product_name"));
		holder.icdd_date.setText(CommonUtils.getO(list.get(position), "date_of_payment"));
		holder.icdd_status.setText(CommonUtils.getO(list.get(position), "notifty_type_str"));
		holder.icdd_invest_money.setText(CommonUtils.getO(list.get(position), "product_account") + "万元");
		if("1".equals(CommonUtils.getO(list.get(position), "is_un_split"))){
			holder.icdd_tips.setVisibility(View.VISIBLE);
			holder.icdd_tips.setText(CommonUtils.getO(list.get(position), "remain_info"));
		}else{
			holder.icdd_tips.setVisibility(View.GONE);
		}
		if(isShowSelect){
			holder.icdd_cb_select.setVisibility(View.VISIBLE);
			// The flag decides the checkbox state; the change listener is only attached below, so
			// this initial setChecked writes nothing back.
			if(isSelectList.get(position)){
				holder.icdd_cb_select.setChecked(true);
			}else{
				holder.icdd_cb_select.setChecked(false);
			}
		}else{
			holder.icdd_cb_select.setVisibility(View.GONE);
		}
		// A row click toggles the checkbox; setChecked also fires the listener below, which writes
		// the same flag.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果未开启选择功能，直接返回
				if(!isShowSelect){
					return;
				}
				if(holder.icdd_cb_select.isChecked()){
					holder.icdd_cb_select.setChecked(false);
					isSelectList.set(position, false);
				}else{
					holder.icdd_cb_select.setChecked(true);
					isSelectList.set(position, true);
				}
			}
		});
		// Keeps the flag in step when the user taps the checkbox itself.
		holder.icdd_cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					isSelectList.set(position, true);
				}else{
					isSelectList.set(position, false);
				}
			}
		});
		return convertView;
	}
}
