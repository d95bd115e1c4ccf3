/*
 * Displays read-only check-box rows for a list of reason maps, reusing row views through the
 * ViewHolder stored in each view's tag. Each label comes from "content_name", and a box is ticked
 * only when "is_selected" reads "1".
 */
package com.velroto.moa.ioa.mortgagePackSearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class MortgagePackSearchReasonAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;

	public MortgagePackSearchReasonAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; otherwise the holder kept in
		// the tag is reused, so every field below has to be set again for each position.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_mortgage_pack_search_sign_choice, null);
			holder.cb_search_sign_choice = (CheckBox)view.findViewById(R.id.cb_search_sign_choice);
			holder.tv_search_sign_choice_name = (TextView)view.findViewById(R.id.tv_search_sign_choice_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_search_sign_choice_name.setText(CommonUtils.getO(list.get(position),"content_name"));
		// Both branches call setChecked, so a reused row never keeps the tick of the item it
		// showed before.
		if ("1".equals(CommonUtils.getO(list.get(position),"is_selected"))) {
			holder.cb_search_sign_choice.setChecked(true);
		}else {
			holder.cb_search_sign_choice.setChecked(false);
		}
		holder.cb_search_sign_choice.setEnabled(false);//不可点击
		return view;
	}

	public static class ViewHolder{
		public CheckBox cb_search_sign_choice;
		public TextView tv_search_sign_choice_name;
	}

}
