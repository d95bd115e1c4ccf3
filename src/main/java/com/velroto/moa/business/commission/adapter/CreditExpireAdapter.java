/*
 * Binds customer records to expandable rows, each with name, phone and ID card number plus a
 * nested list built from the row's "transa_list" by CreditExpireSecondaryAdapter. showControl
 * holds one open/closed flag per row. Tapping rl_open flips that flag and calls
 * notifyDataSetChanged, so getView redraws the fold section and arrow. setData swaps the list and
 * resizes the flags, keeping open states by index. When isFlag is false, the last row also shows
 * the tv_message_text notice.
 */
package com.velroto.moa.business.commission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 征信过期数据
 */
public class CreditExpireAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	// 是否添加尾页数据提示
	private boolean isFlag = true;
	/**
	 * Open state per position, parallel to list and false by default; it stays null for a null or
	 * empty list, where getCount is 0 and getView is not reached.
	 */
	private boolean[] showControl;

	public CreditExpireAdapter(Context context, List<Map<String, Object>> list,
			boolean isFlag) {

		this.context = context;
		this.list = list;
		this.isFlag = isFlag;
		if (null != list && list.size() > 0) {
			showControl = new boolean[list.size()];
		}
	}

	public void setData(List<Map<String, Object>> list, boolean isFlag) {

		this.list = list;
		this.isFlag = isFlag;
		if (null != list && list.size() > 0) {
			if (showControl == null) {
				showControl = new boolean[list.size()];
			} else {
				// copyOf keeps flags by index and pads with false or truncates, e.g.
				// {true,false,true} resized to 5 gives {true,false,true,false,false}, so open rows
				// stay open when rows are appended.
				showControl = Arrays.copyOf(showControl, list.size());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Holds the holder of the most recent bind; getView reassigns it before any use.
	 */
	ViewHolder viewHolder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_agreement_expire, null);
			viewHolder.tv_customer_name = (TextView) convertView
					.findViewById(R.id.tv_customer_name);
			viewHolder.tv_contact_telephone = (TextView) convertView
					.findViewById(R.id.tv_contact_telephone);
			viewHolder.tv_effect_id = (TextView) convertView
					.findViewById(R.id.tv_effect_id);
			viewHolder.agree_secondary_listView = (NoScrollListview) convertView
					.findViewById(R.id.agree_secondary_listView);
			viewHolder.rl_fold_information = (RelativeLayout) convertView
					.findViewById(R.id.rl_fold_information);
			viewHolder.iv_bill_state = (ImageView) convertView
					.findViewById(R.id.iv_bill_state);
			viewHolder.tv_message_text = (TextView) convertView
					.findViewById(R.id.tv_message_text);
			viewHolder.rl_open = (RelativeLayout) convertView
					.findViewById(R.id.rl_open);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Visibility and arrow are set on every bind because a recycled convertView may still show
		// another position's state.
		if (showControl[position]) {
			viewHolder.rl_fold_information.setVisibility(View.VISIBLE);
			viewHolder.iv_bill_state.setBackgroundResource(R.drawable.arrow_open);
		} else {
			viewHolder.iv_bill_state.setBackgroundResource(R.drawable.arrow_close);
			viewHolder.rl_fold_information.setVisibility(View.GONE);
		}

		viewHolder.tv_customer_name.setText(CommonUtils.getO(
				list.get(position), "cus_name"));
		viewHolder.tv_contact_telephone.setText(CommonUtils.getO(list
				.get(position), "mobile_phone"));// 手机号码
		viewHolder.tv_effect_id.setText(CommonUtils.getO(
				list.get(position), "id_card"));// 身份证号码

		// A new child adapter is built on each bind; a null list clears the adapter so a recycled
		// row shows no old entries.
		List<Map<String, Object>> transaList = (List<Map<String, Object>>) list
				.get(position).get("transa_list");
		if (null != transaList) {
			viewHolder.agree_secondary_listView
					.setAdapter(new CreditExpireSecondaryAdapter(context,
							transaList));

		} else {
			viewHolder.agree_secondary_listView.setAdapter(null);
		}

		// E.g. 4 rows with isFlag false: only position 3 shows the notice, and other rows reset it
		// to GONE since views are recycled.
		if (position == list.size() - 1 && isFlag == false) {
			viewHolder.tv_message_text.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_message_text.setVisibility(View.GONE);
		}
		viewHolder.rl_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The listener captures this bind's position and is replaced on each bind, so a
				// recycled view toggles the row it now shows.
				if (showControl[position] == true) {
					showControl[position] = false;
				} else {
					showControl[position] = true;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {

		public RelativeLayout rl_open;
		public TextView tv_customer_name;
		public TextView tv_message_text;
		public TextView tv_contact_telephone;
		public ImageView iv_bill_state;
		public RelativeLayout rl_fold_information;
		public TextView tv_effect_id;
		public NoScrollListview agree_secondary_listView;
	}

}
