/*
 * Lists expiring product contracts, with the due date in red when is_due is "1". When call_path is
 * 2, each row also shows its print status and a print button. The button opens the shared wheel
 * dialog with the region names from setScreen; the chosen index picks the region_number at the
 * same index in RegionList, and a print request is posted with the row's protocol id. On success
 * the handler shows a dialog with the returned line_up_number. setScreen must be called before the
 * button is used, or the dialog starts with two empty lists.
 */
package com.velroto.moa.wms.business1_9_0.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.business1_9_0.dialog.CenterWheelViewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品到期详细适配器
 */
public class ExpireDetailsAdapter extends BaseAdapter{

	Context context;
	List<Map<String, Object>> list=null;
	//call_path	int 数据来源 
    //2 时显示持有情况和打单按钮
    int call_path=0;
    /**
     * One dialog is built in the constructor and shared by every row's print button.
     */
    CenterWheelViewDialog cwdialog=null;
    //存放所有的可操作区域中，结构为：region_number（区域编码）；region_name（区域名称）
    private List<Map<String, Object>> RegionList=new ArrayList<Map<String,Object>>();//用于获取id向后台传递
    private ArrayList<String> regionList = new ArrayList<String>();
	
	public ExpireDetailsAdapter(Context context,List<Map<String, Object>> list,int call_path) {
		this.context=context;
		this.list=list;
		this.call_path=call_path;
		cwdialog=new CenterWheelViewDialog(context);
	} 
	
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 设置筛选数据
	 * @param lists
	 * @param equipmentList
	 */
	public void setScreen(List<Map<String, Object>> lists,ArrayList<String> equipmentList){
		// Stores the caller's list references; later changes the caller makes to them show up in
		// the next dialog.
		this.RegionList=lists;
		this.regionList=equipmentList;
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
		private TextView ied_bill_code;//单据编号
    	private TextView ied_product_name;//产品名称
    	private TextView ied_month;//产品月份
    	private TextView ied_date;//到期日期
    	private TextView ied_invest_money;//投资金额
    	private TextView ied_bill_status;//单据状态
    	private LinearLayout ied_ll_holdings;//布局1
    	private TextView ied_holdings;//持有情况
		private RelativeLayout ied_re_printing;//布局2
		private Button ied_btn_printing;//打单按钮
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//声明布局变量
		final ViewHolder holder = new ViewHolder();
		//每次加载新的布局文件
		convertView=LayoutInflater.from(context).inflate(R.layout.item_expire_details, null);
		//获得控件实例
		holder.ied_bill_code=(TextView) convertView.findViewById(R.id.ied_bill_code);
		holder.ied_product_name=(TextView) convertView.findViewById(R.id.ied_product_name);
		holder.ied_month=(TextView) convertView.findViewById(R.id.ied_month);
		holder.ied_date=(TextView) convertView.findViewById(R.id.ied_date);
		holder.ied_invest_money=(TextView) convertView.findViewById(R.id.ied_invest_money);
		holder.ied_bill_status=(TextView) convertView.findViewById(R.id.ied_bill_status);
		holder.ied_ll_holdings=(LinearLayout) convertView.findViewById(R.id.ied_ll_holdings);
		holder.ied_holdings=(TextView) convertView.findViewById(R.id.ied_holdings);
		holder.ied_re_printing=(RelativeLayout) convertView.findViewById(R.id.ied_re_printing);
		holder.ied_btn_printing=(Button) convertView.findViewById(R.id.ied_btn_printing);
		
		//设置控件显示
		holder.ied_bill_code.setText(CommonUtils.getO(list.get(position), "prot_code"));
		holder.ied_product_name.setText(CommonUtils.getO(list.get(position), "product_name"));
		// For example, product_deadline "12" is shown as "12个月".
		holder.ied_month.setText(CommonUtils.getO(list.get(position), "product_deadline")+"个月");
		holder.ied_date.setText(CommonUtils.getO(list.get(position), "end_of_date"));
		//is_due 为 1 时到期日期显示红色，否则显示黑色
		if("1".equals(CommonUtils.getO(list.get(position), "is_due"))){
			holder.ied_date.setTextColor(context.getResources().getColor(R.color.font_red));
		}else{
			holder.ied_date.setTextColor(context.getResources().getColor(R.color.font_black));
		}
		holder.ied_invest_money.setText(CommonUtils.getO(list.get(position), "product_account") + "万元");
		holder.ied_bill_status.setText(CommonUtils.getO(list.get(position), "data_status_name"));
		
		// Other call paths leave the status and print areas as the layout defines them.
		if(call_path == 2){
			//布局1显示
			holder.ied_ll_holdings.setVisibility(View.VISIBLE);
			//打单按钮显示
			holder.ied_re_printing.setVisibility(View.VISIBLE);
			//持有情况（已打印或未打印）
			holder.ied_holdings.setText(CommonUtils.getO(list.get(position), "is_print"));
			//打单按钮点击事件
			holder.ied_btn_printing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//打单申请
					//选择基地
					cwdialog.showSelectDialog(regionList, 0, new PopUpWindowCallBack() {
						@Override
						public void select(int index) {
							Map<String, Object> map=new HashMap<String, Object>();
							// The protocol id is copied from the row map as it stands, not through
							// CommonUtils.getO.
							map.put("mwf_inve_clerk_protocol_id", list.get(position).get("mwf_inve_clerk_protocol_id"));
							map.put("region_number", RegionList.get(index).get("region_number"));
							// Only onSuccess is overridden; errors get HttpMsgCallbackImpl's
							// default handling.
							HttpUtil.asyncPostMsg("/inve/submitProtocolPrintApply.do",context,(Map)map,new HttpMsgCallbackImpl(){
								@Override
								public void onSuccess(Message msg) {
									// The Message is reused, and the handler reads its obj as the
									// response map.
									msg.what=200;
									handler.sendMessage(msg);
								}
							}, 0) ;
						}
					});
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Created as a field during construction, so it posts back to the thread that built the
	 * adapter.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				//显示提交成功，来号：XXX
				Map<String, Object> map=(Map<String, Object>) msg.obj;
				// Shows the queue number from the response; an empty value still opens the dialog.
				BaseActivity.SucessDialog(context, CommonUtils.getO(map, "line_up_number"), null);
				break;
			}
		}
	};
	
}
