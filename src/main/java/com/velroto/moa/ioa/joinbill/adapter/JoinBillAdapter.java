/*
 * Binds hand-over bill maps to four text fields, and on tap opens JoinBillDetailsActivity with
 * three values taken from the row. setData swaps the list and redraws. Each click listener
 * captures the map bound at that moment, so a recycled row opens the bill it currently shows.
 */
package com.velroto.moa.ioa.joinbill.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.activity.JoinBillDetailsActivity;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 交接单列表（待接收 / 我发起的）。点击一行进入该交接单的抵押包列表。
 */
public class JoinBillAdapter extends BaseAdapter {
	/** 数据源 */
	private List<Map<String, Object>> list = null;
	/** 上下文 */
	private Context context;

	public JoinBillAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 数据源改变时使用
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_join_bill, null);
			holder.ijb_rece_region = (TextView) convertView.findViewById(R.id.ijb_rece_region);
			holder.ijb_post_num = (TextView) convertView.findViewById(R.id.ijb_post_num);
			holder.ijb_pkg_count = (TextView) convertView.findViewById(R.id.ijb_pkg_count);
			holder.ijb_time = (TextView) convertView.findViewById(R.id.ijb_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = list.get(position);
		// The receiving region is shown followed by a fixed suffix, so region R appears as R plus
		// 接收.
		holder.ijb_rece_region.setText(CommonUtils.getO(map, "rece_region") + "接收");
		// 不邮寄的交接单没有快递单号，整行隐藏
		if ("".equals(CommonUtils.getO(map, "post_num"))) {
			holder.ijb_post_num.setVisibility(View.GONE);
		} else {
			// Both branches set visibility because rows are recycled; without this branch, a view
			// that once hid the number would stay hidden for a bill that has one.
			holder.ijb_post_num.setVisibility(View.VISIBLE);
			holder.ijb_post_num.setText("快递单号：" + CommonUtils.getO(map, "post_num"));
		}
		// The label is joined in code, so the count shows exactly the string the map holds; for
		// example, "3" shows as the label followed by 3.
		holder.ijb_pkg_count.setText("抵押包数量：" + CommonUtils.getO(map, "cre_pkg_count"));
		holder.ijb_time.setText(CommonUtils.getO(map, "create_datetime"));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 详情页读取这三个参数；post_num 为空字符串时标题不带快递单号
				Intent intent = new Intent(context, JoinBillDetailsActivity.class);
				// All three values are passed as the Strings returned by getO, so the detail page
				// must read them as strings under these exact keys.
				intent.putExtra("wms_inve_credit_deliver_id", CommonUtils.getO(map, "wms_inve_credit_deliver_id"));
				intent.putExtra("rece_region", CommonUtils.getO(map, "rece_region"));
				intent.putExtra("post_num", CommonUtils.getO(map, "post_num"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		/** 接收地域 */
		private TextView ijb_rece_region;
		/** 快递单号 */
		private TextView ijb_post_num;
		/** 抵押包数量 */
		private TextView ijb_pkg_count;
		/** 发起时间 */
		private TextView ijb_time;
	}
}
