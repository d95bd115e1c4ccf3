/*
 * Binds a list of maps to two-column rows that show each row's "product_account" and "limit_num"
 * text. The constructor and setData call getMaxPosition, which records the row holding the longest
 * value in each column. getView measures those two strings with the row's TextView paint and gives
 * every row the same column widths, so the columns line up. setData clears the cached widths so
 * the next bound row measures again.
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

public class SignMonitorAdapter extends BaseAdapter {
	List<Map<String, Object>> list = null;
	Context context;
	/**
	 * Row indexes of the longest "product_account" and "limit_num" strings. They stay 0 when the
	 * list is empty or no value is longer than one character.
	 */
	private int part1MaxlenthPosition = 0;
	private int part2MaxlenthPosition = 0;

	int textPaintWidth1 = 0;// 第一部分最大的字符串原始宽度
	int textPaintWidth2 = 0;// 第二部分最大的字符串原始宽度

	public SignMonitorAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		getMaxPosition();
	}

	//找出最长的字符串，用它的原始宽度作为整列的宽度
	private void getMaxPosition() {
		part1MaxlenthPosition = 0;
		part2MaxlenthPosition = 0;
		// Because these start at 1, only strings of two or more characters can move a position,
		// and the strict > keeps the first of equal-length strings. Example: with values "12", "5"
		// and "123", row 0 sets the position to 0, row 1 changes nothing, and row 2 sets it to 2.
		int Part1MaxLenth = 1;
		int Part2MaxLenth = 1;

		for (int i = 0; i < list.size(); i++) {
			String product_account = CommonUtils.getO(list.get(i), "product_account");
			String limit_num = CommonUtils.getO(list.get(i), "limit_num");
			if (product_account.length() > Part1MaxLenth) {
				Part1MaxLenth = product_account.length();
				part1MaxlenthPosition = i;
			}
			if (limit_num.length() > Part2MaxLenth) {
				Part2MaxLenth = limit_num.length();
				part2MaxlenthPosition = i;
			}
		}
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		getMaxPosition();
		// Zeroing the widths makes the check in getView measure the new longest strings even if
		// row 0 is not bound first.
		textPaintWidth1 = 0;
		textPaintWidth2 = 0;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_monitor, null);
			holder.ism_amount = (TextView) convertView.findViewById(R.id.ism_amount);
			holder.ism_number = (TextView) convertView.findViewById(R.id.ism_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ism_amount.setText(CommonUtils.getO(list.get(position), "product_account"));// 品种数
		holder.ism_number.setText(CommonUtils.getO(list.get(position), "limit_num"));// 签收上限

		// Widths are measured when row 0 is bound, or when a stored width is still 0, using that
		// row's TextView paint. Other rows reuse the stored values.
		if (position == 0 || textPaintWidth1 == 0 || textPaintWidth2 == 0) {
			// Measures the longest strings found by getMaxPosition, not this row's own text, so
			// every row gets identical widths.
			String s_temp1 = CommonUtils.getO(list.get(part1MaxlenthPosition), "product_account");
			String s_temp2 = CommonUtils.getO(list.get(part2MaxlenthPosition), "limit_num");
			textPaintWidth1 = (int) holder.ism_amount.getPaint().measureText(s_temp1);
			textPaintWidth2 = (int) holder.ism_number.getPaint().measureText(s_temp2);
		}

		holder.ism_amount.setWidth(textPaintWidth1);
		holder.ism_number.setWidth(textPaintWidth2);

		return convertView;
	}

	public class ViewHolder {
		private TextView ism_amount;//品种数
		private TextView ism_number;//签收上限
	}

}
