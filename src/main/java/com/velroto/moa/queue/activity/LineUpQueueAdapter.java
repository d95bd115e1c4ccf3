/*
 * Turns each row map of the queue into one list item: a styled sentence with the customer,
 * business type, number waiting ahead and region, plus an optional product line. getView reuses
 * row views through ViewHolder and sets both texts and the product line's visibility on every
 * call, so a reused row keeps nothing from the row it showed before.
 */
package com.velroto.moa.queue.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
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
 * 排队动态
 */
@SuppressLint("ResourceAsColor")
public class LineUpQueueAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Rows read by getView; when null, getCount reports no rows.
	 */
	private List<Map<String, Object>> list;

	public LineUpQueueAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;

	}

	/**
	 * Replaces the rows and redraws the list at once.
	 */
	public void setDataList(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the row position, so it does not follow a row when rows move.
		return index;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.line_up_queue_item, null);
			holder.tv_customer_example = (TextView) convertView.findViewById(R.id.tv_customer_example);
			holder.tv_product = (TextView) convertView.findViewById(R.id.tv_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String customerExample = CommonUtils.getO(list.get(index), "cus_name");
		String customerBusiness = CommonUtils.getO(list.get(index), "data_type");
		// wait_num must hold integer text or the parse throws; customerNum comes from the parsed
		// int, so its length matches the printed digits, e.g. "007" prints as "7", length 1.
		int customerWaiting = Integer.valueOf(list.get(index).get("wait_num").toString());
		String customerNum = customerWaiting + "";
		String region = CommonUtils.getO(list.get(index), "region_code");
		String customerString = "客户" + customerExample + "的" + customerBusiness + "前有" + customerWaiting
				+ "个客户等待办理业务(" + region + ")";

		int customerExampleLength = customerExample.length();
		int customerBusinessLength = customerBusiness.length();
		int customerWaitingLength = customerNum.length();
		SpannableString builder = new SpannableString(customerString);
		
		// Offsets follow the fixed text: "客户" is 2 chars, "的" 1, "前有" 2, "个客户等待办理业务(" 10. E.g.
		// name length 2, type length 3, wait 5: name [2,4), type [5,8), count [10,11) in style2,
		// region from 21.
		builder.setSpan(new TextAppearanceSpan(context, R.style.style1), 2, 2 + customerExampleLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new TextAppearanceSpan(context, R.style.style1), 3 + customerExampleLength, 3
				+ customerExampleLength + customerBusinessLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new TextAppearanceSpan(context, R.style.style2),
				5 + customerExampleLength + customerBusinessLength, 5 + customerExampleLength + customerBusinessLength
						+ customerNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new TextAppearanceSpan(context, R.style.style1), 15 + customerExampleLength
				+ customerBusinessLength
				+ customerWaitingLength, 15 + customerExampleLength + customerBusinessLength
				+ customerWaitingLength + region.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_customer_example.setText(builder, TextView.BufferType.SPANNABLE);// 设置上面富文本TextView显示的内容

		// Other codes clear and hide the product line, so a reused view never shows an earlier
		// row's product.
		if ("1".equals(CommonUtils.getO(list.get(index), "data_type_code")) || "7".equals(CommonUtils.getO(list.get(index), "data_type_code"))) {
			holder.tv_product.setText(CommonUtils.getO(list.get(index), "product_name")+"  "+CommonUtils.getO(list.get(index), "product_account"));
			holder.tv_product.setVisibility(View.VISIBLE);
		}else {
			holder.tv_product.setText("");
			holder.tv_product.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Held in the row view's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView tv_customer_example;
		public TextView tv_product;
	}

}
