/*
 * Renders a vertical process timeline from a list of step maps, with one reused row per step. Each
 * row shows a state badge chosen from "oper_name", the "remark" text beneath it, and a connecting
 * line that is hidden on the final row. Row views are recycled through the ViewHolder kept in each
 * view's tag.
 */
package com.velroto.moa.ioa.mortgagePackSearch.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class MortgagePackSearchStateAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> list;

	public MortgagePackSearchStateAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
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
		// A row is inflated only when no recycled view is given; otherwise the holder from the tag
		// supplies the three views.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_mortgage_pack_search_sign_process, null);
			holder.tv_process_state = (TextView)view.findViewById(R.id.tv_process_state);
			holder.vline = (TextView)view.findViewById(R.id.vline);
			holder.tv_process_info = (TextView)view.findViewById(R.id.tv_process_info);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String oper_name = CommonUtils.getO(list.get(position),"oper_name");
		// Only three exact names get a badge style, each with its own text colour and background;
		// any other value, including an empty one, leaves the badge's text, colour and background
		// as they already are.
		if ("待处理".equals(oper_name)) {
			holder.tv_process_state.setText("待处理");
			holder.tv_process_state.setTextColor(context.getResources().getColor(R.color.font_blue));
			holder.tv_process_state.setBackgroundResource(R.drawable.bg_corner_litle_blue_5dp);
		}else if ("优先".equals(oper_name)) {
			holder.tv_process_state.setText("优先");
			holder.tv_process_state.setTextColor(context.getResources().getColor(R.color.task_font_green));
			holder.tv_process_state.setBackgroundResource(R.drawable.bg_corner_litle_green_5dp);
		}else if ("中断".equals(oper_name)) {
			holder.tv_process_state.setText("中断");
			holder.tv_process_state.setTextColor(context.getResources().getColor(R.color.font_orange));
			holder.tv_process_state.setBackgroundResource(R.drawable.bg_corner_litle_orange_10dp);
		}
		// the last item has no connecting line below it
		if (position == list.size()-1) {
			// Visibility is set in both branches because a reused view may last have been the
			// final row; with three steps, rows 0 and 1 show the line and row 2 hides it.
			holder.vline.setVisibility(View.GONE);
		}else {
			holder.vline.setVisibility(View.VISIBLE);
		}
		// The remark is set for every row regardless of which badge branch ran.
		holder.tv_process_info.setText(CommonUtils.getO(list.get(position),"remark"));
		return view;
	}

	public static class ViewHolder{
		public TextView tv_process_state;
		public TextView vline;
		public TextView tv_process_info;
	}

}
