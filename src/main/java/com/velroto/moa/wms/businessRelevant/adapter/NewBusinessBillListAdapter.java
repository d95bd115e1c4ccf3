/*
 * Binds a list of bill records, each a string-keyed map, to list rows and opens a detail screen
 * when a row is tapped. The mode string passed in at construction ("0" to "4") decides which map
 * keys feed the title and the date. It also decides which activity and extras a tap launches. The
 * system icon and the state badge come from each record alone. setData swaps the shared list and
 * triggers a redraw, and each row reads its record by position from that list both when it is
 * bound and when it is tapped.
 */
package com.velroto.moa.wms.businessRelevant.adapter;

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
import com.velroto.moa.ioa.document.activity.AchievementDocumentActivity;
import com.velroto.moa.ioa.document.activity.AchievementInfoActivity;
import com.velroto.moa.ioa.document.activity.BusinessInfoActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.wms.businessRelevant.activity.AchievementSalarySettingActivity;
import com.velroto.moa.wms.businessRelevant.activity.BeforehandSignBillActivity;
import com.velroto.moa.wms.businessRelevant.activity.ChangeActivity;
import com.velroto.moa.wms.businessRelevant.activity.SpecialApplyActivity;

import java.util.List;
import java.util.Map;

public class NewBusinessBillListAdapter extends BaseAdapter{
	
	Context context;
	List<Map<String,Object>> list=null;
	/**
	 * Mode that picks the field keys and tap targets; only "0" to "4" are handled, and any other
	 * value sets no date text and launches nothing on tap.
	 */
	String in="";
	
	/**
	 * The context must be an Activity, because row taps cast it to one to call
	 * startActivityForResult.
	 */
	public NewBusinessBillListAdapter(Context context, List<Map<String,Object>> list, String in) {
		this.context = context;
		this.list = list;
		this.in = in;
	}
	
	/**
	 * Replaces the whole list rather than merging into it; passing null makes getCount return 0,
	 * so the list shows empty.
	 */
	public void setData(List<Map<String,Object>> list){
		this.list=list;
		notifyDataSetChanged();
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
		// The position doubles as the id, so an id stays tied to a record only while the list
		// keeps its order.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its child views are cached in a ViewHolder tag; a recycled
		// row reuses that tag, so every view below must be set on each call or it keeps the
		// previous row's value.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_business_bill_list, null);
			holder.tv_approval_title = (TextView) convertView.findViewById(R.id.tv_approval_title);
			holder.tv_approval_name = (TextView) convertView.findViewById(R.id.tv_approval_name);
			holder.tv_approval_date = (TextView) convertView.findViewById(R.id.tv_approval_date);
			holder.iv_approval_pic = (ImageView) convertView.findViewById(R.id.iv_approval_pic);
			holder.iv_approval_state = (ImageView) convertView.findViewById(R.id.iv_approval_state);
			holder.tv_my_document_data = (TextView) convertView.findViewById(R.id.tv_my_document_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In mode "3" the title comes from app_title, with a fixed suffix added when app_reason is
		// "1"; every other mode uses bill_title.
		if("3".equals(in)){
			if("1".equals(CommonUtils.getO(list.get(position), "app_reason"))){
				holder.tv_approval_title.setText(CommonUtils.getO(list.get(position), "app_title")+"  (示例奖项)");
			}else{
				holder.tv_approval_title.setText(CommonUtils.getO(list.get(position), "app_title"));
			}
		}else{
			holder.tv_approval_title.setText(CommonUtils.getO(list.get(position), "bill_title"));
		}
		holder.tv_approval_name.setText(CommonUtils.getO(list.get(position), "bill_content"));
		// Each mode reads its date from its own key, and modes "1" and "4" share apply_date_str;
		// an unhandled mode leaves whatever date a recycled row last showed.
		if("0".equals(in)){
			//退销
			holder.tv_approval_date.setText(CommonUtils.getO(list.get(position), "redeem_date_str"));
		}else if("1".equals(in)){
			//转抵
			holder.tv_approval_date.setText(CommonUtils.getO(list.get(position), "apply_date_str"));
		}else if("2".equals(in)){
			//薪资
			holder.tv_approval_date.setText(CommonUtils.getO(list.get(position), "statics_date_str"));
		}else if("3".equals(in)){
			holder.tv_approval_date.setText(CommonUtils.getO(list.get(position), "limit_date"));
		}else if("4".equals(in)){
			//提前签放
			holder.tv_approval_date.setText(CommonUtils.getO(list.get(position), "apply_date_str"));
		}
		
		// The match is case-sensitive, so only "wms" and "WFC" get an icon; any other value, "WMS"
		// included, hides the icon with INVISIBLE, which keeps its layout space.
		if("wms".equals(CommonUtils.getO(list.get(position), "system_name"))){
			holder.iv_approval_pic.setVisibility(View.VISIBLE);
			holder.iv_approval_pic.setBackground(context.getResources().getDrawable(R.drawable.wms_icon));
		}else if("WFC".equals(CommonUtils.getO(list.get(position), "system_name"))){
			holder.iv_approval_pic.setVisibility(View.VISIBLE);
			holder.iv_approval_pic.setBackground(context.getResources().getDrawable(R.drawable.wfc_icon));
		}else{
			holder.iv_approval_pic.setVisibility(View.INVISIBLE);
		}
		
		// Codes "1" to "8" each pick a state badge; any other value hides the badge with GONE, so
		// it takes no space.
		String billTypeCode = CommonUtils.getO(list.get(position), "bill_type_code");
		if("1".equals(billTypeCode)){//待打印
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_wait_printing));
		}else if("2".equals(billTypeCode)){//审批中
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_approvaling_new));
		}else if("3".equals(billTypeCode)){//待我审批
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_wait_me_approval));
		}else if("4".equals(billTypeCode)){//已完成
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_complete_new));
		}else if("5".equals(billTypeCode)){//已终止
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_stop));
		}else if("6".equals(billTypeCode)){//草稿箱
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_draft));
		}else if("7".equals(billTypeCode)){//待修改
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_wwait_modify));
		}else if("8".equals(billTypeCode)){//待提交
			holder.iv_approval_state.setVisibility(View.VISIBLE);
			holder.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.ico_can_commit));
		}else {
			holder.iv_approval_state.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind and replaces the one from the row's earlier use; it
		// captures the position and reads the record from the list at tap time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every launch below uses request code 100, so the host Activity sees the same
				// code whichever screen returns.
				Intent intent = new Intent();
				if ("0".equals(in)) {
					// The redeem id is read from mwf_inve_redeem_id but sent under the key
					// wms_inve_redeem_id.
					intent.putExtra("wms_inve_redeem_id", CommonUtils.getO(list.get(position), "mwf_inve_redeem_id"));
					intent.putExtra("apply_type_name", CommonUtils.getO(list.get(position), "bill_title"));
					intent.putExtra("approve_type", CommonUtils.getO(list.get(position), "approve_type"));
					intent.setClass(context, BusinessInfoActivity.class);
					((Activity) context).startActivityForResult(intent, 100);
				}else if ("1".equals(in)) {
					intent.putExtra("mwf_inve_change_id", CommonUtils.getO(list.get(position), "mwf_inve_change_id"));
					intent.putExtra("approve_type", CommonUtils.getO(list.get(position), "approve_type"));
					intent.setClass(context, ChangeActivity.class);
					((Activity) context).startActivityForResult(intent, 100);
				}else if ("2".equals(in)) {
					// For salary bills, operation_type picks the screen: "1" sends bill_attr "0"
					// to the info screen, "2" sends bill_attr "1" to the document screen, and "3"
					// opens the salary setting screen with no bill_attr. Any other value launches
					// nothing.
					intent.putExtra("wms_inve_salary_pre_total_ids", CommonUtils.getO(list.get(position), "mwf_inve_salary_pre_total_id"));
					intent.putExtra("base_rule_type", CommonUtils.getO(list.get(position), "base_rule_type"));
					if("1".equals(CommonUtils.getO(list.get(position), "operation_type"))){
						intent.putExtra("bill_attr", "0");
						intent.setClass(context, AchievementInfoActivity.class);
						((Activity) context).startActivityForResult(intent, 100);
					}else if("2".equals(CommonUtils.getO(list.get(position), "operation_type"))){
						intent.putExtra("bill_attr", "1");
						intent.setClass(context, AchievementDocumentActivity.class);
						((Activity) context).startActivityForResult(intent, 100);
					}else if("3".equals(CommonUtils.getO(list.get(position), "operation_type"))){
						intent.setClass(context, AchievementSalarySettingActivity.class);
						((Activity) context).startActivityForResult(intent, 100);
					}
				}
				else if ("3".equals(in)) {
					intent.putExtra("app_id", CommonUtils.getO(list.get(position), "app_id"));
					intent.setClass(context, SpecialApplyActivity.class);
					((Activity) context).startActivityForResult(intent, 100);
				}else if ("4".equals(in)) {
					//提前签放
					intent.putExtra("asset_id", CommonUtils.getO(list.get(position), "mwf_inve_turn_asset_id"));
					intent.setClass(context, BeforehandSignBillActivity.class);
					((Activity) context).startActivityForResult(intent, 100);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView tv_approval_title;
		public TextView tv_approval_name;
		public TextView tv_approval_date;
		public TextView tv_my_document_data;
		public ImageView iv_approval_pic;
		public ImageView iv_approval_state;
	}
}
