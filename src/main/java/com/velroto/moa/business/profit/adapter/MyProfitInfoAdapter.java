/*
 * Fills a list with one row per payment-profit record, where each record is a map from key names
 * to values and every value is shown as text. Each row has a collapsible detail block. The
 * adapter-wide spread flag decides whether rows start expanded, and tapping a row flips only that
 * row's detail block, divider and arrow icon. The noMsg flag, set through setDate, adds a tip line
 * under the last row. Both flags are read inside getView, so a caller sets them before the list
 * redraws its rows.
 */
package com.velroto.moa.business.profit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;

import java.util.List;
import java.util.Map;

/**
 * Description：我的收益的清单的数据填充类.
 * 
 */

public class MyProfitInfoAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Map<String, Object>> list;// 数据源
	/**
	 * When true, rows are built with the detail block and divider showing and a blue arrow; when
	 * false, they are built collapsed with a gray arrow.
	 */
	private boolean spread = false;
	private boolean noMsg = false;

	public MyProfitInfoAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	public void setDate(boolean noMsg){
		this.noMsg = noMsg;
	}
	public void open(boolean  spread){
		this.spread = spread; 
	}
	@Override
	public int getCount() {
		// A null data source counts as zero rows, so the list shows nothing instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the current order of the list, not the
		// records themselves.
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call makes a new holder and inflates a fresh row without using convertView. A
		// tapped row's expanded state therefore lives only in that view, and spread sets it again
		// whenever the row is rebuilt.
		final ViewHolder holder = new ViewHolder();
		View itemView = LayoutInflater.from(context)
				.inflate(R.layout.bus_profit_item_my_customer_profit_info, null);
		holder.ll_bus_profit_info = (LinearLayout) itemView
				.findViewById(R.id.ll_bus_profit_info);
		holder.iv_arrow_info = (ImageView) itemView
				.findViewById(R.id.iv_arrow_info);
		holder.tv_permission_money_num = (TextView) itemView
				.findViewById(R.id.tv_permission_money_num);
		holder.tv_permission_date_num = (TextView) itemView
				.findViewById(R.id.tv_permission_date_num);
		holder.tv_bill_number_num = (TextView) itemView
				.findViewById(R.id.tv_bill_number_num);
		holder.tv_product_info = (TextView) itemView
				.findViewById(R.id.tv_product_info);
		holder.tv_product_periods_info = (TextView) itemView
				.findViewById(R.id.tv_product_periods_info);
		holder.tv_year_profit_info = (TextView) itemView
				.findViewById(R.id.tv_year_profit_info);
		holder.tv_normal_profit_info_num = (TextView) itemView
				.findViewById(R.id.tv_normal_profit_info_num);
		holder.tv_reward_profit_info_num = (TextView) itemView
				.findViewById(R.id.tv_reward_profit_info_num);
		holder.tv_commonweal_profit_info_num = (TextView) itemView
				.findViewById(R.id.tv_commonweal_profit_info_num);
		holder.tv_profit_sum_info_num = (TextView) itemView
				.findViewById(R.id.tv_profit_sum_info_num);
		holder.view_porfit3 = itemView.findViewById(R.id.view_porfit3);
		holder.tv_tip_info_profit_business_info_item = (TextView) itemView
				.findViewById(R.id.tv_tip_info_profit_business_info_item);
		itemView.setTag(holder);
		// 给点击页面控件赋值
		
		holder.tv_permission_money_num.setText(list.get(position).get(
				"product_account")
				+ "");
		// Appending an empty string turns each value into text, here and in the lines around it; a
		// key missing from the map comes out as the text null instead of raising an error.
		holder.tv_permission_date_num.setText(list.get(position).get(
				"date_of_payment")
				+ "");
		holder.tv_bill_number_num.setText(list.get(position).get(
				"financial_bill_code")
				+ "");
		holder.tv_product_info.setText(list.get(position).get(
				"category_name")
				+ "");
		holder.tv_product_periods_info.setText(list.get(position).get(
				"category_deadline")
				+ "");
		holder.tv_year_profit_info.setText(list.get(position).get(
				"category_return_rate")
				+ "");
		holder.tv_normal_profit_info_num.setText(list.get(position).get(
				"basic_income")
				+ "");
		holder.tv_reward_profit_info_num.setText(list.get(position).get(
				"reward_income")
				+ "");
		holder.tv_commonweal_profit_info_num.setText(list.get(position).get(
				"public_income")
				+ "");
		holder.tv_profit_sum_info_num.setText(list.get(position).get(
				"total_income")
				+ "");
		
		// This gray arrow is replaced below whenever spread is true.
		holder.iv_arrow_info.setBackgroundResource(R.drawable.bill_point_gray);
		// With noMsg true and, say, 5 records, only position 4 shows the tip. Every other row
		// hides it with GONE, so it takes no space.
		if(noMsg  && position == list.size()-1){
			holder.tv_tip_info_profit_business_info_item.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tip_info_profit_business_info_item.setVisibility(View.GONE);
		}
		if(!spread){
			holder.view_porfit3.setVisibility(View.GONE);
			holder.ll_bus_profit_info.setVisibility(View.GONE);
			holder.iv_arrow_info.setBackgroundResource(R.drawable.bill_point_gray);
		}else{
			holder.view_porfit3.setVisibility(View.VISIBLE);
			holder.ll_bus_profit_info.setVisibility(View.VISIBLE);
			holder.iv_arrow_info.setBackgroundResource(R.drawable.bill_point_blue);
		}
		// The handler reads the detail block's current visibility, not spread, so each tap toggles
		// just this row: GONE becomes VISIBLE with the blue arrow, and anything else becomes GONE
		// with the gray arrow.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder.ll_bus_profit_info.getVisibility() == View.GONE) {
					holder.ll_bus_profit_info.setVisibility(View.VISIBLE);
					holder.view_porfit3.setVisibility(View.VISIBLE);
					holder.iv_arrow_info
							.setBackgroundResource(R.drawable.bill_point_blue);
				} else {
					holder.ll_bus_profit_info.setVisibility(View.GONE);
					holder.view_porfit3.setVisibility(View.GONE);
					holder.iv_arrow_info
							.setBackgroundResource(R.drawable.bill_point_gray);
				}
			}
		});
		return itemView;
	}

	/**
	 * Keeps one row's looked-up child views so the click handler can still reach them after
	 * getView returns. The tag on the row points to the same holder.
	 */
	public static class ViewHolder {
		public TextView tv_permission_money_num;// 付款金额
		public TextView tv_permission_date_num;// 付款日期
		public TextView tv_bill_number_num;// 账单号
		public TextView tv_product_info;// 产品
		public TextView tv_product_periods_info;// 产品期限
		public TextView tv_year_profit_info;// 年化回报率
		public TextView tv_normal_profit_info_num;// 收益的基本金
		public TextView tv_reward_profit_info_num;// 收益的奖励金
		public TextView tv_commonweal_profit_info_num;// 收益的公益金
		public TextView tv_profit_sum_info_num;// 收益合计
		public ImageView iv_arrow_info;
		public LinearLayout ll_bus_profit_info;
		public TextView tv_tip_info_profit_business_info_item;// 提示
		public View view_porfit3;
	}

}
