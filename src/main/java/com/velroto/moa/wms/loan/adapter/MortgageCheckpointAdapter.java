/*
 * Binds mortgage checkpoint records, each a Map from string keys to values, to list rows. A row
 * shows the bill code, a server image, time, customer name, phone, address, salesman and a price.
 * Every value is read by key through CommonUtils.getO, so the key names used below must match the
 * maps the caller supplies. setDataList swaps the data and the isNULL flag together and triggers a
 * redraw, and getView reuses rows through ViewHolder tags.
 */
package com.velroto.moa.wms.loan.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;

import java.util.List;
import java.util.Map;

public class MortgageCheckpointAdapter extends BaseAdapter {
	List<Map<String, Object>> data = null;
	Context context;
	SQLiteDatabase db = null;
	/**
	 * When true, only the last row shows the zanWu view.
	 */
	boolean isNULL;

	public MortgageCheckpointAdapter(Context context,
                                     List<Map<String, Object>> data, boolean isNULL) {
		super();
		this.context = context;
		this.data = data;
		this.isNULL = isNULL;
	}

	/**
	 * The list and the flag are replaced in one step, so getCount and the zanWu rule always see
	 * values that belong together.
	 */
	public void setDataList(List<Map<String, Object>> data, boolean isNULL) {
		this.data = data;
		this.isNULL = isNULL;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null data means zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Being a static nested class, the holder keeps no reference to the adapter; there is one per
	 * inflated row.
	 */
	static class ViewHolder {
		public TextView TV_BillNumber;
		public ImageView IV_Icon;
		public TextView time;
		public TextView name;
		public TextView address;
		public TextView phone;
		public TextView housePrice;
		public TextView salesmanName;
		public TextView zanWu;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their views cached; recycled rows get the cached holder back
		// from getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wms_item_mortgage_checkpoint, null);
			holder.TV_BillNumber = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_TV_BillNumber);
			holder.IV_Icon = (ImageView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_IV_Icon);
			holder.time = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_time);
			holder.name = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_phone);
			holder.address = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_address);
			holder.salesmanName = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_salesman);
			holder.housePrice = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_price);
			holder.zanWu = (TextView) convertView
					.findViewById(R.id.wms_item_mortgage_checkpoint_zanwu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The zanWu view is set on every bind because recycled rows keep their old visibility;
		// with 3 records and isNULL true, positions 0 and 1 hide it and position 2 shows it.
		if (isNULL) {
			if (position == data.size() - 1) {
				holder.zanWu.setVisibility(View.VISIBLE);
			} else {
				holder.zanWu.setVisibility(View.GONE);
			}
		} else {
			holder.zanWu.setVisibility(View.GONE);
		}

		holder.TV_BillNumber.setText(CommonUtils.getO(data.get(position),
				"bill_code"));
		// The image URL is the server base plus the getImg.do path, with the raw
		// attachment_address value appended.
		String loadUri = HttpUtil.SERVER_NAME
				+ "wms/getImg.do?url="
				+ CommonUtils.getO(data.get(position), "attachment_address");
		MyImageLoaderManager.getInstance(context).loadDisplayImage(loadUri,
				holder.IV_Icon);
		holder.time.setText(CommonUtils.getO(data.get(position),
				"create_timestamp"));
		holder.name.setText(CommonUtils.getO(data.get(position),
				"customer_name"));
		holder.phone.setText(CommonUtils.getO(data.get(position),
				"mobile_telephone1"));
		holder.address.setText(CommonUtils.getO(data.get(position),
				"house_address"));
		holder.salesmanName.setText(CommonUtils.getO(data.get(position),
				"salesman_name"));
		// The price text is the vehicle_evaluation_price value followed by a fixed unit suffix,
		// which is appended whatever the value is.
		holder.housePrice
				.setText(CommonUtils.getO(data.get(position),
						"vehicle_evaluation_price")
						+ "万元");

		return convertView;
	}

	public static int height = 0;
}
