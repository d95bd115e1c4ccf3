/*
 * Draws numbered markers from 1 to allsize and highlights the marker at the zero-based
 * trip_position. For example, allsize 3 with trip_position 1 shows 1, 2 and 3 with 2 highlighted;
 * a trip_position outside 0 to allsize-1 highlights none.
 */
package com.velroto.moa.business.fol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;

/**
 * 差旅费 明细
 */
public class TRExpenseDetailsTagAdapter extends BaseAdapter {

	Context context = null;
	int trip_position = 0;
	int allsize = 0;

	public TRExpenseDetailsTagAdapter(Context context, int trip_position,
			int allsize) {
		this.context = context;
		this.trip_position = trip_position;
		this.allsize = allsize;
	}

	public void setData(int trip_position, int allsize) {
		this.trip_position = trip_position;
		this.allsize = allsize;
		notifyDataSetChanged();
	}

	public int getCount() {
		return allsize;
	}

	/**
	 * The item is just its index; no list backs this adapter.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		private TextView fin_number;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view;
		// Rows are recycled through the ViewHolder tag. Both branches below therefore set the
		// color and background, so a reused view never keeps the previous highlight.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.fol_item_number, null);
			holder.fin_number = (TextView) view.findViewById(R.id.fin_number);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.fin_number.setText("" + (position + 1));
		if(position == trip_position){
			holder.fin_number.setTextColor(context.getResources().getColor(R.color.font_white));
			holder.fin_number.setBackgroundResource(R.drawable.bg_blue_circle);
		}else{
			holder.fin_number.setTextColor(context.getResources().getColor(R.color.font_blue));
			holder.fin_number.setBackgroundResource(R.drawable.bg_lightblue_circle);
		}
		return view;
	}

}
