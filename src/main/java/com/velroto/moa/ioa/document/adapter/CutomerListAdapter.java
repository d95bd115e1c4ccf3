/*
 * Binds the activity's customer row maps to ioa_customer_item views and reuses row views through a
 * ViewHolder stored in the view tag. Each row shows the name, the creation timestamp and a signed
 * marker, and the last row also shows its message_text footer when have_more is false. The
 * activity swaps in new lists through setDataList, which redraws, and switches the footer through
 * setHave_more, which does not redraw.
 */
package com.velroto.moa.ioa.document.adapter;

import android.content.Context;
import android.util.Log;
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

public class CutomerListAdapter extends BaseAdapter {
	
	private Context context;
	
	/**
	 * Read only for the last row's footer; a change shows on the next notifyDataSetChanged or
	 * re-bind.
	 */
	private boolean have_more = false;
	
	private List<Map<String, Object>> list;
	
	
	public CutomerListAdapter(Context context, List<Map<String, Object>> customerList) {
			this.context = context;
			// The list is stored by reference, so rows the activity adds to the same list appear
			// after a notify.
			this.list = customerList;
		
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
		// Ids are positions, not customer ids.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the parent's layout params for the item root.
			convertView = LayoutInflater.from(context).inflate(R.layout.ioa_customer_item, null);
			holder.customer_name = (TextView) convertView.findViewById(R.id.customer_name);
			holder.create_timestamp = (TextView) convertView.findViewById(R.id.create_timestamp);
			holder.sign_check = (ImageView) convertView.findViewById(R.id.sign_check);
			holder.listviewId = (LinearLayout) convertView.findViewById(R.id.listviewId);
			holder.list_view_id_out = (LinearLayout) convertView.findViewById(R.id.list_view_id_out);
			holder.message_text = (TextView) convertView.findViewById(R.id.message_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Log.d("getView_position", "" + position);
		
		if (list.get(position) != null) {
			
			// The footer is hidden first because a recycled view may still show it from an earlier
			// last row.
			holder.message_text.setVisibility(View.GONE);
			Map<String, Object> data = list.get(position);
			
			holder.customer_name.setText((String) data.get("customer_name"));
			holder.create_timestamp.setText((String) data.get("create_timestamp"));
			
			String sign_check = "";
			if (data.get("sign_check") == null) {
				sign_check = "";
			} else {
				sign_check = data.get("sign_check").toString();
			}
			Log.d("sign_check", sign_check);
			
			//已签单
			if (sign_check.equals("2")) {
				holder.sign_check.setVisibility(View.VISIBLE);
			} else {
				holder.sign_check.setVisibility(View.GONE);
			}
			
			Log.d("getView_position", (String) data.get("customer_name") + position);
			
		}
		
		// With 10 rows and have_more false, only position 9 shows the footer.
		if (position == list.size() - 1 && !isHave_more()) {
			holder.message_text.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		public TextView customer_name;
		public TextView create_timestamp;
		public ImageView sign_check;
		public LinearLayout listviewId;
		public LinearLayout list_view_id_out;
		public TextView message_text;
	}

	/**
	 * @return the have_more
	 */
	public boolean isHave_more() {
		return have_more;
	}


	/**
	 * @param have_more the have_more to set
	 */
	public void setHave_more(boolean have_more) {
		this.have_more = have_more;
	}


	/**
	 * @param list the list to set
	 */
	public void setDataList(List<Map<String, Object>> list) {
		this.list = list;
		// Makes the list view query getCount and getView again against the new reference.
		notifyDataSetChanged();
	}
	
}
