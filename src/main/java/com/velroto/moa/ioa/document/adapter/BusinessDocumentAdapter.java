/*
 * Binds business bill summaries into rows of adapter_ioa_business_document and opens a detail
 * screen when a row is tapped. getView fills title, content and date, and shows a system icon only
 * when system_name is "wms". It chooses a state icon and text colours from bill_type_code. A click
 * listener set on every bind reads bill_type and bill_type_code to pick the target activity and
 * its extras. setDataList swaps in a new list and asks the list view to redraw; the list must not
 * be null because getCount does not check it.
 */
package com.velroto.moa.ioa.document.adapter;

import android.annotation.SuppressLint;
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
import com.velroto.moa.ioa.mortgagePackSearch.activity.TransferApplyActivity;
import com.velroto.moa.ioa.mortgagePackSearch.activity.TransferApplyInfoActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**   
 * @功能描述：业务单据表数据适配类  
 * 类继承：BaseAdapter
 */
@SuppressLint("ResourceAsColor")
public class BusinessDocumentAdapter extends BaseAdapter {

	private Context context;
	private boolean empty; //判断listView隐藏
	private List<Map<String, Object>> list; //接收Activity集合

	/**
	 * 构造函数
	 */
	public BusinessDocumentAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	/**
	 * 构造函数
	 */
	public BusinessDocumentAdapter(Context context,
			List<Map<String, Object>> list,boolean empty) {
		super();
		this.context = context;
		this.list = list;
		this.empty = empty;
	}

	/**
	 * Title:setDataList
	 * Description:设置List视图内容
	 * @param list 数据源
	 * @param isEmpty true、false
	 */
	public void setDataList(List<Map<String, Object>> list, Boolean isEmpty){
		// Replacing the reference and then calling notifyDataSetChanged makes the attached list
		// ask again for getCount and getView; without the call the rows on screen would stay out
		// of date.
		this.list = list;
		this.empty = isEmpty;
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
		return position;
	}

	@SuppressLint({ "InflateParams", "NewApi", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ioa_business_document, null);
			vh.tv_approval_title = (TextView) convertView.findViewById(R.id.tv_approval_title);
			vh.tv_approval_name = (TextView) convertView.findViewById(R.id.tv_approval_name);
			vh.tv_approval_date = (TextView) convertView.findViewById(R.id.tv_approval_date);
			vh.iv_approval_pic = (ImageView) convertView.findViewById(R.id.iv_approval_pic);
			vh.iv_approval_state = (ImageView) convertView.findViewById(R.id.iv_approval_state);
			vh.tv_my_document_data = (TextView) convertView.findViewById(R.id.tv_my_document_data);
			vh.iv_wait_approval = (ImageView) convertView.findViewById(R.id.iv_wait_approval);
			// 标签关联
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 等带我审批红色标志
		vh.iv_wait_approval.setVisibility(View.INVISIBLE);
		// 赋值
		vh.tv_approval_title.setText(CommonUtils.getO(list.get(position), "bill_title"));
		vh.tv_approval_name.setText(CommonUtils.getO(list.get(position), "bill_content"));
		vh.tv_approval_date.setText(CommonUtils.getO(list.get(position), "redeem_date_str"));
		// 系统头像
		String system_name = list.get(position).get("system_name").toString();
		if ("wms".equals(system_name)) {
			vh.iv_approval_pic.setVisibility(View.VISIBLE);
			vh.iv_approval_pic.setBackground(context.getResources().getDrawable(R.drawable.wms_icon));
		}else {
			vh.iv_approval_pic.setVisibility(View.INVISIBLE);
		}
		// bill_type_code drives both the state icon here and the screen choice in the click
		// listener, so it is captured as final for the listener.
		final String temp = list.get(position).get("bill_type_code").toString();
		
		//拆解是否完成（0：是，1：否）
		String is_take_off_damages = CommonUtils.getO(list.get(position), "is_take_off_damages");
		// Codes 002 to 008 each select one state drawable; a code outside that set writes no icon
		// or colour in this bind.
		if ("002".equals(temp)) { // 待我审批
			vh.iv_approval_state
					.setBackground(context.getResources().getDrawable(R.drawable.business_wait_me_approval));
			// 是否代办中
			if ("2".equals("")) {
				vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
				vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
				vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
			} else if ("1".equals("")) {
				vh.iv_wait_approval.setVisibility(View.VISIBLE);
				// 拆解是否完成（0：是，1：否）
				if ("0".equals(is_take_off_damages)) {
					vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_red));
					vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_red));
					vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_red));
				} else {
					vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
					vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
					vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
				}
			}
		} else if ("003".equals(temp)) {// 与我相关
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_about_me));
			// Each of the codes 003 to 008 sets the title to black and the name and date to gray,
			// so colours from an earlier item on the same recycled row do not carry over.
			vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
			vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
		} else if ("004".equals(temp)) {// 审批中
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_approvaling));
			vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
			vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
		} else if ("005".equals(temp)) {// 已完成
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_complete));
			vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
			vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
		} else if ("006".equals(temp)) {// 已终止
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_stop));
			vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
			vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
		} else if ("007".equals(temp)) {// 已退回
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_backed));
			vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
			vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
		} else if ("008".equals(temp)) {// 生效中
			vh.iv_approval_state.setBackground(context.getResources().getDrawable(R.drawable.business_effective));
			vh.tv_approval_title.setTextColor(context.getResources().getColor(R.color.font_black));
			vh.tv_approval_name.setTextColor(context.getResources().getColor(R.color.font_gray));
			vh.tv_approval_date.setTextColor(context.getResources().getColor(R.color.font_gray));
		}
		
		// bill_type decides the target screen and is read and captured now, while the ids are read
		// from list at click time.
		final String type = CommonUtils.getO(list.get(position), "bill_type");
		
		// 控件触发事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Type 2 sends the wms_inve_redeem_id value under the key
				// wms_inve_salary_pre_total_ids, plus base_rule_type. Code 002 opens
				// AchievementDocumentActivity with bill_attr 1; every other code opens
				// AchievementInfoActivity with bill_attr 0 and the code itself.
				if ("2".equals(type)) {
					// These extras use toString, so wms_inve_redeem_id and base_rule_type must
					// exist in the map or the tap throws.
					intent.putExtra("wms_inve_salary_pre_total_ids", list.get(position).get("wms_inve_redeem_id").toString());
					intent.putExtra("base_rule_type", list.get(position).get("base_rule_type").toString());
					if ("002".equals(temp)) { // 待我审批
						// 跳转成果转化表单
						intent.putExtra("bill_attr", "1");
						intent.setClass(context, AchievementDocumentActivity.class);
					}else {//成果转化信息
						intent.putExtra("bill_attr", "0");
						intent.putExtra("bill_type_code", temp); //申请类型
						intent.setClass(context, AchievementInfoActivity.class);
					}
				}else if ("1".equals(type)) {
					// Type 1 and any unmatched type take the same path: BusinessInfoActivity with
					// the redeem id and the bill title as apply_type_name.
					intent.putExtra("wms_inve_redeem_id", list.get(position).get("wms_inve_redeem_id").toString());
					intent.putExtra("apply_type_name", list.get(position).get("bill_title").toString());
					intent.setClass(context, BusinessInfoActivity.class);
				}else if ("4".equals(type)) {
					// Type 4 passes only the redeem id; code 002 opens TransferApplyActivity and
					// other codes open TransferApplyInfoActivity.
					intent.putExtra("wms_inve_redeem_id", list.get(position).get("wms_inve_redeem_id").toString());
					if ("002".equals(temp)) {
						intent.setClass(context, TransferApplyActivity.class);
					}else {
						intent.setClass(context, TransferApplyInfoActivity.class);
					}
				}else {
					intent.putExtra("wms_inve_redeem_id", list.get(position).get("wms_inve_redeem_id").toString());
					intent.putExtra("apply_type_name", list.get(position).get("bill_title").toString());
					intent.setClass(context, BusinessInfoActivity.class);
				}
				// The Intent names its target with setClass, so it goes to the chosen activity
				// class within this app.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Cached row views are looked up once when the row is inflated; tv_my_document_data is looked
	 * up but not written in getView.
	 */
	public static class ViewHolder {
		public TextView tv_approval_title;
		public TextView tv_approval_name;
		public TextView tv_approval_date;
		public ImageView iv_approval_state, iv_approval_pic, iv_wait_approval;
		public TextView tv_my_document_data;
	}

}
