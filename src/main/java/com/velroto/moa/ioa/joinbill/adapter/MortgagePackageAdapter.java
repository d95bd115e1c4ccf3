/*
 * Binds the packages of one hand-over bill to rows showing code, name, remark and sign status,
 * with no click handling. setData swaps the list and redraws. Every field, including the derived
 * status text, is rewritten on each bind, so a recycled row always shows the current item.
 */
package com.velroto.moa.ioa.joinbill.adapter;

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
 * 交接单中的抵押包列表：编号、姓名、备注和签收状态。
 */
public class MortgagePackageAdapter extends BaseAdapter {
	/** 数据源 */
	private List<Map<String, Object>> list = null;
	/** 上下文 */
	private Context context;

	public MortgagePackageAdapter(Context context, List<Map<String, Object>> list) {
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
			// The four ids looked up below must exist in this layout, because their TextViews are
			// written on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.joinbill_item_details, null);
			holder.jid_mortgage_code = (TextView) convertView.findViewById(R.id.jid_mortgage_code);
			holder.jid_mortgage_name = (TextView) convertView.findViewById(R.id.jid_mortgage_name);
			holder.jid_describet = (TextView) convertView.findViewById(R.id.jid_describet);
			holder.jid_status = (TextView) convertView.findViewById(R.id.jid_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row map is read once and reused for all four fields.
		Map<String, Object> map = list.get(position);
		holder.jid_mortgage_code.setText(CommonUtils.getO(map, "cre_pkg_code"));
		holder.jid_mortgage_name.setText(CommonUtils.getO(map, "cre_per_name"));
		holder.jid_describet.setText(CommonUtils.getO(map, "remark"));
		// is_sign "1" 为已签收，其余为未签收
		if ("1".equals(CommonUtils.getO(map, "is_sign"))) {
			// Both branches set the text, so a recycled row that showed a signed item does not
			// carry that over to an unsigned one.
			holder.jid_status.setText("已签收");
		} else {
			holder.jid_status.setText("未签收");
		}
		return convertView;
	}

	public class ViewHolder {
		/** 抵押包编号 */
		private TextView jid_mortgage_code;
		/** 姓名 */
		private TextView jid_mortgage_name;
		/** 备注 */
		private TextView jid_describet;
		/** 签收状态 */
		private TextView jid_status;
	}
}
