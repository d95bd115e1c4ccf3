/*
 * Shows a list of approval records, each a map of string keys, as rows built from
 * adapter_with_me_approval, and opens a detail screen when a row is tapped. getView reuses rows
 * through a ViewHolder kept in the view's tag. It fills the title, date, icon and description
 * according to sys_name (IOA, WFC, CRM or FOL), shows a marker when operable parses to 1, and
 * shows the no-more-data footer only on the last row. The click listener reads that position's map
 * again and picks the target screen from sys_name, then from apply_type_id, business_type or
 * operable. It launches with request code 1 so the hosting Activity receives the result. The
 * context must therefore be an Activity.
 */
package com.velroto.moa.common.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.activity.FinanceApprovalExpenseAcitivity;
import com.velroto.moa.business.fol.activity.FinanceApprovalLoanBillAcitivity;
import com.velroto.moa.business.fol.activity.FinanceApprovalTravelAcitivity;
import com.velroto.moa.crm.activity.ExtendProtectApply;
import com.velroto.moa.crm.activity.NotPermissionApply;
import com.velroto.moa.ioa.document.activity.AchievementDocumentActivity;
import com.velroto.moa.ioa.document.activity.AchievementInfoActivity;
import com.velroto.moa.ioa.document.activity.ApprovalInfoActivity;
import com.velroto.moa.ioa.document.activity.ApprovalInfoLeaveActivity;
import com.velroto.moa.ioa.document.activity.BusinessInfoActivity;
import com.velroto.moa.ioa.document.activity.CheckDocumentActivity;
import com.velroto.moa.ioa.document.activity.LeaveOfficeDetailActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.TransferApplyActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.TransferApplyInfoActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.wms.businessRelevant.activity.AchievementSalarySettingActivity;
import com.velroto.moa.wms.businessRelevant.activity.BeforehandSignBillActivity;
import com.velroto.moa.wms.businessRelevant.activity.ChangeActivity;
import com.velroto.moa.wms.businessRelevant.activity.SpecialApplyActivity;

import java.util.List;
import java.util.Map;

public class WithMeApplovalAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read colours and, cast to Activity, to start detail screens with
	 * startActivityForResult.
	 */
	private Context context;
	/**
	 * Must not be null, since getCount and getView read it directly without a check.
	 */
	private List<Map<String, Object>> list;

	public WithMeApplovalAdapter(Context context,
			List<Map<String, Object>> list2) {
		this.context = context;
		this.list = list2;

	}

	/**
	 * Stores the given list itself rather than a copy, then asks the ListView to query getCount
	 * and getView again.
	 */
	public void setDataList(List<Map<String, Object>> dataList) {
		this.list = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setDataList.
		return position;
	}

	// 创建视图
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a fresh row is inflated; otherwise the recycled row's holder is
		// reused and every view must be reset below.
		ViewHolder viewHolder = null;
		// 判断convertView是否为空
		if (convertView == null) {
			// 赋值
			viewHolder = new ViewHolder();
			// 使用自定义视图
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_with_me_approval, null);
			viewHolder.tv_approval_title = (TextView) convertView
					.findViewById(R.id.tv_approval_title);

			viewHolder.tv_approval_name = (TextView) convertView
					.findViewById(R.id.tv_approval_name);
			viewHolder.tv_approval_date = (TextView) convertView
					.findViewById(R.id.tv_approval_date);
			viewHolder.iv_approval_pic = (ImageView) convertView
					.findViewById(R.id.iv_approval_pic);
			viewHolder.tv_no_more_data = (TextView) convertView
					.findViewById(R.id.tv_no_more_data);
			viewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.iv_approval_state = (ImageView) convertView
					.findViewById(R.id.iv_approval_state);

			// The tag keeps the holder, so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility because a recycled row keeps its old state; with 5 items
		// only position 4 shows the footer.
		if (position == list.size() - 1) {
			viewHolder.tv_no_more_data.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_no_more_data.setVisibility(View.GONE);
		}

		Map<String, Object> map = list.get(position);

		String sys_name = CommonUtils.getO(map, "sys_name");

	
		// 申请类型
		String apply_type_name = CommonUtils.getO(map, "apply_type_name");
		String content = CommonUtils.getO(map, "content");
		// 标题
		viewHolder.tv_approval_title.setText(apply_type_name);

		// The timestamp is shown exactly as stored, with no formatting.
		viewHolder.tv_approval_date.setText(CommonUtils.getO(map,
				"create_timestamp"));

		// The label and icon depend on sys_name; if it matches none of the four values, the icon,
		// label and description are left as they were in this call.
		if ("IOA".equals(sys_name)) {
			viewHolder.tv_type.setVisibility(View.GONE);
			// IOA rows put name, number and content together with no separator between name and
			// number, e.g. name "A", number "7", content "x" gives "A7:x".
			viewHolder.iv_approval_pic.setBackgroundResource(R.drawable.ioa_icon);
			// 职工信息(申请人)
			viewHolder.tv_approval_name.setText(CommonUtils.getO(map,
					"original_apply_personnel_name")
					+ CommonUtils.getO(map, "original_apply_personnel_no")
					+ ":" + content);

		} else if ("WFC".equals(sys_name)) {
			viewHolder.tv_type.setVisibility(View.VISIBLE);
			viewHolder.iv_approval_pic.setBackgroundResource(R.drawable.wfc_icon);
			if (CommonUtils.getO(map, "app_reason").equals("1")) {
				viewHolder.tv_approval_title.setText(CommonUtils.getO(map,
						"apply_type_name") + "(示例奖励)");
			}
			viewHolder.tv_approval_name.setText(content);

			// Blue for business_type "1", orange for any other value; the label is bracketed, so a
			// type name "X" shows as "[X]".
			if ("1".equals(CommonUtils.getO(map, "business_type"))) {
				viewHolder.tv_type.setTextColor(context.getResources()
						.getColor(R.color.font_blue));
			} else {
				viewHolder.tv_type.setTextColor(context.getResources()
						.getColor(R.color.font_orange));
			}
			viewHolder.tv_type.setText("["+CommonUtils.getO(map, "business_type_name")+"]");

		} else if (sys_name.equals("CRM")) {
			viewHolder.tv_type.setVisibility(View.GONE);
			viewHolder.iv_approval_pic.setBackgroundResource(R.drawable.crm_icon);
			viewHolder.tv_approval_name.setText(content);
			
		}	else if (sys_name.equals("FOL")) {
			viewHolder.tv_type.setVisibility(View.GONE);
			viewHolder.iv_approval_pic.setBackgroundResource(R.drawable.fol_icon);
			viewHolder.tv_approval_name.setText(content);
		}

		String o = CommonUtils.getO(map, "operable");
		int approval_status = 0;
		if (!TextUtils.isEmpty(o)) {
			// An empty operable leaves the status at 0, so the marker stays hidden; non-numeric
			// text makes Integer.valueOf throw NumberFormatException.
			approval_status = Integer.valueOf(o);
		}
		// 待本人审批
		if (approval_status == 1) {
			viewHolder.iv_approval_state.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_approval_state.setVisibility(View.GONE);
		}
		// A new listener is bound on every getView call. It captures the final position, so a
		// recycled row always opens the record it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent();

				// The map is read at click time, so after setDataList a click uses the new list's
				// entry at this position.
				Map<String, Object> map2 = list.get(position);

				String sys_name = CommonUtils.getO(map2, "sys_name");
				String apply_type_name = CommonUtils.getO(map2,
						"apply_type_name");
				String order_id = CommonUtils.getO(map2, "order_id");
				String business_type = CommonUtils.getO(map2, "business_type");
				String operable = CommonUtils.getO(list.get(position),
						"operable");
				String apply_type_id = CommonUtils.getO(map2, "apply_type_id");
				
				// An empty apply_type_id leaves 0. This matches no CRM or FOL branch and no IOA
				// special case, so those clicks start nothing.
				int applyType = 0;
				if (!TextUtils.isEmpty(apply_type_id)) {
					applyType = Integer.valueOf(apply_type_id);
				}
				
				if ("IOA".equals(sys_name)) {
					in.putExtra("order_id", order_id);// 跳转到详情的ID
					in.putExtra("apply_type_name", apply_type_name);
					String order_relation_id = CommonUtils.getO(map2,"order_relation_id");
					
					// apply_type_id 60 uses the leave screens. operable "1" opens the approval
					// screen with order_relation_id, and "2" opens a read-only screen.
					if(applyType == 60){
						if ("1".equals(operable)) {
							in.putExtra("order_relation_id",order_relation_id);
							in.setClass(context, ApprovalInfoLeaveActivity.class);
						} else if ("2".equals(operable)) {
							in.setClass(context, LeaveOfficeDetailActivity.class);
						}
					}else{
						if ("1".equals(operable)) {
							in.putExtra("order_relation_id",order_relation_id);
							in.setClass(context, ApprovalInfoActivity.class);
						} else if ("2".equals(operable)) {
							in.setClass(context,CheckDocumentActivity.class);
						}
					} 
					// getComponent stays null when no setClass ran, for example operable "0", and
					// then nothing is launched.
					if (in.getComponent() != null) {
						((Activity) context).startActivityForResult(in, 1);
					}

				} else if ("WFC".equals(sys_name)) {
					// business_type "1" opens nothing.
					if ("1".equals(business_type)) {

					} else if ("2".equals(business_type)) {
						in.putExtra("apply_type_name", apply_type_name);
						// order_id is passed under the redeem-id key expected by the target
						// screen.
						in.putExtra("wms_inve_redeem_id", order_id);
						in.putExtra("approve_type",
								CommonUtils.getO(map2, "approve_type"));
						in.setClass(context, BusinessInfoActivity.class);
						((Activity) context).startActivityForResult(in, 1);
					} else if ("3".equals(business_type)) {
						in.putExtra("apply_type_name", apply_type_name);
						in.putExtra("wms_inve_redeem_id", order_id);
						if ("1".equals(operable)) {
							in.setClass(context, TransferApplyActivity.class);
						} else if ("2".equals(operable)) {
							in.setClass(context,
									TransferApplyInfoActivity.class);
						} else if ("0".equals(operable)) {

						}
						if (in.getComponent() != null) {
							((Activity) context).startActivityForResult(in, 1);
						}
					} else if ("4".equals(business_type)) {
						in.putExtra("apply_type_name", apply_type_name);
						in.putExtra("wms_inve_salary_pre_total_ids", order_id);
						in.putExtra("base_rule_type",
								CommonUtils.getO(map2, "base_rule_type"));
						
						// operable "1", "2" and "3" pick three different screens, with bill_attr
						// set to "1" or "0" for the first two. Any other value leaves no
						// component, and the check below skips the launch.
						if ("1".equals(operable)) {
							in.putExtra("bill_attr", "1");
							in.setClass(context,
									AchievementDocumentActivity.class); 
						} else if ("2".equals(operable)) {
							in.putExtra("bill_attr", "0");
							in.putExtra("bill_type_code", "");
							in.setClass(context,
									AchievementInfoActivity.class);
						} else if ("3".equals(operable)) {
							
							in.putExtra("approve_type", CommonUtils.getO(map2,"approve_type"));
							in.setClass(context,AchievementSalarySettingActivity.class);
							  
						}
						if (in.getComponent() != null) {
							((Activity) context).startActivityForResult(in, 1);
						}
					} else if ("5".equals(business_type)) {
						// Types 5, 6 and 7 launch unconditionally, whatever the value of operable.
						in.setClass(context, ChangeActivity.class);
						
						in.putExtra("mwf_inve_change_id", CommonUtils.getO(map2, "order_id"));//变更id
						in.putExtra("approve_type", CommonUtils.getO(map2, "approve_type"));
						((Activity) context).startActivityForResult(in, 1);
					} else if ("6".equals(business_type)) {
						in.setClass(context , SpecialApplyActivity.class);
						
						in.putExtra("app_id", CommonUtils.getO(map2, "order_id"));//专项申请id
						((Activity) context).startActivityForResult(in, 1);
					} else if ("7".equals(business_type)) {
						in.putExtra("asset_id", CommonUtils.getO(map2, "order_id"));
						in.setClass(context , BeforehandSignBillActivity.class);
						((Activity) context).startActivityForResult(in,1 );
					}

				} else if (sys_name.equals("CRM")) {
					// CRM screens receive the id as an int, which is 0 when order_id is empty.
					int order_id1 = 0;
					if (!TextUtils.isEmpty(order_id)) {
						order_id1 = Integer.valueOf(order_id);
					}

					// Only apply types 5 and 6 open a screen. Any other CRM type does nothing.
					if (applyType == 5) {
						in.putExtra("notice_id", order_id1);// 跳转到详情的ID
						in.setClass(context, NotPermissionApply.class);
						((Activity) context).startActivityForResult(in, 1);
					} else if(applyType== 6){
					
						in.putExtra("notice_id", order_id1);// 跳转到详情的ID
						in.setClass(context, ExtendProtectApply.class);
						((Activity) context).startActivityForResult(in, 1);
					
					}

				}else if (sys_name.equals("FOL")) {
					
					// The three FOL bill types send identical extras and differ only in the target
					// activity.
					String order_relation_id = CommonUtils.getO(map2, "order_relation_id");
					String order_other_id = CommonUtils.getO(map2, "order_other_id");
					
					if ( 1== applyType) {  //借款单
						in.putExtra("in", "1");
						in.putExtra("fol_fina_bill_id", order_id);
						in.putExtra("fol_apply_bill_relation_id", order_relation_id);
						in.putExtra("fol_fina_bill_subsidiary_id", order_other_id);
						in.setClass(context, FinanceApprovalLoanBillAcitivity.class);
						((Activity) context).startActivityForResult(in, 1);
					}else if(2 == applyType){
						in.putExtra("in", "1");
						in.putExtra("fol_fina_bill_id", order_id);
						in.putExtra("fol_apply_bill_relation_id", order_relation_id);
						in.putExtra("fol_fina_bill_subsidiary_id", order_other_id);
						in.setClass(context, FinanceApprovalExpenseAcitivity.class);
						((Activity) context).startActivityForResult(in, 1);
					} else if(3 == applyType){
						in.putExtra("in", "1");
						in.putExtra("fol_fina_bill_id", order_id);
						in.putExtra("fol_apply_bill_relation_id", order_relation_id);
						in.putExtra("fol_fina_bill_subsidiary_id", order_other_id);
						in.setClass(context, FinanceApprovalTravelAcitivity.class);
						((Activity) context).startActivityForResult(in, 1);
					}

				}

			}
		});

		return convertView;
	}

	// 设置View
	public static class ViewHolder {
		/**
		 * The holder caches one row's views. Its private fields are still reachable from the
		 * enclosing adapter because the class is nested.
		 */
		public TextView tv_approval_title;
		private TextView tv_type;

		public TextView tv_approval_name;
		public TextView tv_approval_date;
		public ImageView iv_approval_pic;
		private ImageView iv_approval_state;// 审批状态
		private TextView tv_no_more_data;// 无更多记录
	}

}
