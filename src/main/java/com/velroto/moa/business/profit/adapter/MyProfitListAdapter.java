/*
 * Fills a list with one summary row per customer or per salesman, chosen by a mode flag given at
 * construction, and opens a detail screen when a row is tapped. Modes 0 and 2 label rows with the
 * customer name and stock amount, and mode 1 with the salesman name and short code. All three
 * modes show the same four income figures. On a tap, the mode also picks the target screen and the
 * id passed to it, along with the stored month strings. The noMsg flag, set through setDate, adds
 * a tip line under the last row.
 */
package com.velroto.moa.business.profit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.profit.activity.MyProfitInfoActivity;
import com.velroto.moa.business.profit.activity.TeamManagerProfitListActivity;
import com.velroto.moa.business.profit.activity.TeamProfitInfoActivity;

import java.util.List;
import java.util.Map;

/**
 * Description：我的收益的列表的数据填充类
 * 
 */

public class MyProfitListAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Map<String, Object>> list;// 数据源
	private boolean noMsg = false;
	private String date_msg_str;
	private String statics_month;
	/**
	 * Any other value leaves the name and label text untouched and sets no target screen on tap.
	 */
	private int flag;// 0:我的客户,1:我的团队客户,2:在途客户

	public MyProfitListAdapter(Context context,
			List<Map<String, Object>> list, String date_msg_str,
			String statics_month,int flag) {
		super();
		this.context = context;
		this.list = list;
		this.date_msg_str = date_msg_str;
		this.statics_month = statics_month;
		this.flag = flag;
	}

	public void setDate(boolean noMsg) {
		this.noMsg = noMsg;
	}

	@Override
	public int getCount() {
		// A null data source counts as zero rows.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View itemView;
		// Rows are reused. A row is inflated and its views looked up only when convertView is
		// null; otherwise the holder in the recycled row's tag is taken, so every field below must
		// be set on each call to overwrite the previous record's values.
		if (convertView == null) {
			holder = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(
					R.layout.bus_profit_item_my_customer_profit_list,
					null);
			holder.tv_customer_name = (TextView) itemView
					.findViewById(R.id.tv_customer_name);
			holder.tv_profit_sum = (TextView) itemView
					.findViewById(R.id.tv_profit_sum);
			holder.tv_profit_num = (TextView) itemView
					.findViewById(R.id.tv_profit_num);
			holder.tv_normal_profit_num = (TextView) itemView
					.findViewById(R.id.tv_normal_profit_num);
			holder.tv_reward_profit_num = (TextView) itemView
					.findViewById(R.id.tv_reward_profit_num);
			holder.tv_commonweal_profit_num = (TextView) itemView
					.findViewById(R.id.tv_commonweal_profit_num);
			holder.tv_tip_list_profit_business_item = (TextView) itemView.findViewById(R.id.tv_tip_list_profit_business_item);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			itemView = convertView;
		}
		// With noMsg true, the tip appears on the last position only and is hidden with GONE on
		// every other row, including recycled ones.
		if(noMsg  && position == list.size()-1){
			holder.tv_tip_list_profit_business_item.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tip_list_profit_business_item.setVisibility(View.GONE);
		}
		switch (flag) {
		case 0:
		case 2:
			// In these modes each record needs a stock_amount value, since toString is called on
			// it, while cus_name goes through string concatenation and tolerates a missing key.
			holder.tv_customer_name.setText(list.get(position).get(
					"cus_name")
					+ " " + list.get(position).get("stock_amount").toString());
			holder.tv_profit_sum.setText("收益合计");
			break;
		case 1:
			// This mode requires both salesman_name and salesman_short_code, because toString is
			// called on each.
			holder.tv_customer_name.setText(list.get(position).get(
					"salesman_name").toString()
					+ " "
					+ list.get(position).get("salesman_short_code")
							.toString());
			holder.tv_profit_sum.setText("客户收益合计");
			break;
		}
		// total_income must be present because of toString, while the other three income values
		// are joined to an empty string and accept a missing key.
		holder.tv_profit_num.setText(""
				+ list.get(position).get("total_income").toString());
		holder.tv_normal_profit_num.setText(""
				+ list.get(position).get("basic_income"));
		holder.tv_reward_profit_num.setText(""
				+ list.get(position).get("reward_income"));
		holder.tv_commonweal_profit_num.setText(""
				+ list.get(position).get("public_income"));

		// The listener captures position and reads the record from list only when tapped, so it
		// sees the list as it is at that moment.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				if (flag == 0) {// 我的客户
					intent.putExtra("cus_id",
							"" + list.get(position).get("cus_id"));
					intent.putExtra("date_msg_str", date_msg_str);
					intent.putExtra("statics_month", statics_month);
					intent.setClass(context,
							MyProfitInfoActivity.class);
				} else if (flag == 1) {// 我的团队
					intent.putExtra("salesman_id",
							"" + list.get(position).get("salesman_id"));
					intent.putExtra("date_msg_str", date_msg_str);
					intent.putExtra("statics_month", statics_month);
					intent.setClass(context,
							TeamManagerProfitListActivity.class);
				}else if(flag ==2){//在途
					intent.putExtra("cus_id",
							"" + list.get(position).get("cus_id"));
					intent.putExtra("statics_month", statics_month);
					intent.setClass(context,
							TeamProfitInfoActivity.class);
				}
				context.startActivity(intent);
			}
		});
		return itemView;
	}

	public static class ViewHolder {
		public TextView tv_customer_name;
		public TextView tv_profit_sum;
		public TextView tv_profit_num;
		public TextView tv_normal_profit_num;
		public TextView tv_reward_profit_num;
		public TextView tv_commonweal_profit_num;
		public TextView tv_tip_list_profit_business_item;
	}

}
