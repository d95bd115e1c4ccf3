/*
 * Binds the currently chosen people to a RecyclerView of name chips and keeps an external TextView
 * showing the confirm label with the count. Tapping a chip removes that person from mList and
 * refreshes both the chips and the label. Because the adapter stores the passed list reference
 * rather than a copy, removals change the caller's list object too.
 */
package com.velroto.moa.ioa.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * 选中的反馈人适配器
 * 
 */
public class SelectedListAdapter extends
		RecyclerView.Adapter<SelectedListAdapter.MyViewHolder> {

	public List<Map<String, Object>> mList;

	private Context mContext;

	private TextView textview;

	public SelectedListAdapter(Context mContext,
			List<Map<String, Object>> mList, TextView textview) {
		this.mContext = mContext;
		this.mList = mList;
		this.textview = textview;
	}

	/**
	 * mList must not be null here, unlike in getItemCount, because size() is called directly. The
	 * label is written here and in the click handler in the same form: the fixed text, then the
	 * size in full-width parentheses on a second line, e.g. three people give 确定 followed by （3）.
	 */
	public void setDataList(List<Map<String, Object>> mList) {
		this.mList = mList;
		textview.setText("确定\n（" + mList.size() + "）");
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		Map<String, Object> item = mList.get(position);
		holder.selected_name.setText(CommonUtils
				.getO(item, "personnel_name"));
		
		// Only a personnel_sex value of "0" selects namebgmen; any other returned value selects
		// namebgwomen.
		if("0".equals(CommonUtils.getO(item,"personnel_sex"))){
			holder.selected_name.setBackgroundResource(R.drawable.namebgmen);
		}else{
			holder.selected_name.setBackgroundResource(R.drawable.namebgwomen);
		}
		
		holder.selected_code.setText(CommonUtils.getO(
				item, "personnel_shortcode")); 
		
		// The position is captured when the row is bound. notifyDataSetChanged then rebinds every
		// visible row, so later taps use the shifted positions.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mList.remove(position);
				notifyDataSetChanged();
				textview.setText("确定\n（" + mList.size() + "）");
			}
		});

		// 将条目数据保存在itemView的Tag中
		holder.itemView.setTag(item);
	}

	/**
	 * 创建ViewHolder
	 */
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.moa_item_select_feedback, parent, false);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout layout;
		public TextView selected_name;
		public TextView selected_code;

		public MyViewHolder(View view) {
			super(view);
			layout = (LinearLayout) view.findViewById(R.id.layout);
			selected_name = (TextView) view.findViewById(R.id.selected_name);
			selected_code = (TextView) view.findViewById(R.id.selected_code);
		}
	}
}
