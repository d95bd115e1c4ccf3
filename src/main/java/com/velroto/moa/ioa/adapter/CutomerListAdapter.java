/*
 * Shows customer rows with a name, a creation time and a mark for sign state. The last row can
 * also show a "no more data" message. The have_more flag decides whether that message appears, and
 * setDataList swaps the whole list and redraws it. The flag is read only inside getView, so
 * setting it takes effect at the next bind.
 */
package com.velroto.moa.ioa.adapter;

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

/**
 * 客户List适配器
 */
public class CutomerListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private boolean have_more=false;
	
	public class ViewHolder {
		public TextView customer_name;
		public TextView create_timestamp;
		public LinearLayout listviewId;
		public LinearLayout list_view_id_out;
		public ImageView sign_check;
		public TextView message_text;// 无更多数据提示
	};
	
	public CutomerListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ioa_customer_item, null);

			holder.customer_name = (TextView) convertView.findViewById(R.id.customer_name);
			holder.create_timestamp = (TextView) convertView.findViewById(R.id.create_timestamp);
			holder.sign_check = (ImageView) convertView.findViewById(R.id.sign_check);
			holder.listviewId = (LinearLayout) convertView.findViewById(R.id.listviewId);
			holder.list_view_id_out=(LinearLayout) convertView.findViewById(R.id.list_view_id_out);
			holder.message_text = (TextView) convertView.findViewById(R.id.message_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("getView_position",position+"");
		
		// A null entry skips all field updates, so the reused row keeps what it showed before.
		if (list.get(position) != null) {
			// The message is hidden first so a reused row that was last before does not show it.
			// The check below shows it again only on the real last row.
			holder.message_text.setVisibility(View.GONE);
			Map<String, Object> data = list.get(position);
			// The casts need these values to be Strings or null; any other type throws
			// ClassCastException.
			holder.customer_name.setText((String) data.get("customer_name"));
			holder.create_timestamp.setText((String) data.get("create_timestamp"));
			String sign_check ="";
			if(data.get("sign_check")==null){
				sign_check = "";
			}else{
				// toString lets non-String values through, but only the exact text "2" shows the
				// mark.
				sign_check = data.get("sign_check").toString();
			}
			Log.d("sign_check",sign_check);
			if (sign_check.equals("2")) {
				holder.sign_check.setVisibility(View.VISIBLE);
			} else {
				holder.sign_check.setVisibility(View.GONE);
			}
			Log.d("getView_position",(String) data.get("customer_name")+position);
		}
		// The message shows on the last position only when have_more is false. For example, with 5
		// rows and have_more false, row 4 shows it.
		if (position == list.size() - 1&&!isHave_more()) {
			holder.message_text.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public boolean isHave_more() {
		return have_more;
	}

	/**
	 * Only stores the flag and does not call notifyDataSetChanged, so rows already drawn keep
	 * their message state until they are bound again.
	 */
	public void setHave_more(boolean have_more) {
		this.have_more = have_more;
	}
	public void setDataList(List<Map<String, Object>> list){
    	this.list = list;
    	this.notifyDataSetChanged();
    }
}
