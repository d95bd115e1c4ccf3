/*
 * Shows group rows (name and member count) in a ListView and lets the user toggle each group by
 * tapping its row. Selection is remembered by group_id in selectedIds, which survives redraws and
 * setDataList calls. Each toggle also posts a Message to the supplied Handler: what 333 on
 * deselect or 334 on select, with the group_id as obj. The row's CheckBox is hidden and serves
 * only as the per-row toggle flag.
 */
package com.velroto.moa.ioa.task.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 常用界面 条目适配器
 */
@SuppressLint("ViewHolder")
public class ChoiceCroupAdapter extends BaseAdapter {
	private List<Map<String, Object>> mList;
	private Context mContext;
	private Handler groupHandler;
	/**
	 * Holds the group_id values of selected rows. Because it is a HashSet, adding an id that is
	 * already selected has no effect, and the order of selection is not kept.
	 */
	private Set<Object> selectedIds = new HashSet<Object>();

	public ChoiceCroupAdapter(Context mContext,
			List<Map<String, Object>> mList, Handler groupHandler) {
		this.mContext = mContext;
		this.mList = mList;
		this.groupHandler = groupHandler;
	}

	/**
	 * Replacing the list does not clear selectedIds, so a group whose id reappears in the new list
	 * is drawn as selected again.
	 */
	public void setDataList(List<Map<String, Object>> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(final int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * A new row is inflated on every call and convertView is never reused. The check state
	 * is kept by group_id in selectedIds and restored each time the row is drawn.
	 */
	@Override
	public View getView(final int position, View converView, ViewGroup arg2) {

		final ViewHolder holder = new ViewHolder();
		converView = LayoutInflater.from(mContext).inflate(
				R.layout.moa_item_group, null);
		holder.group_re = (RelativeLayout) converView
				.findViewById(R.id.group_re);
		holder.group_name = (TextView) converView
				.findViewById(R.id.group_name);
		holder.group_person_number = (TextView) converView
				.findViewById(R.id.group_person_number);
		holder.group_fit = (CheckBox) converView
				.findViewById(R.id.group_fit);
		holder.group_im = (TextView) converView.findViewById(R.id.group_im);
		converView.setTag(holder);

		holder.group_name.setText(CommonUtils.getO(mList.get(position),
				"group_name"));
		holder.group_person_number.setText(CommonUtils.getO(
				mList.get(position), "people_number") + "人");
		// INVISIBLE keeps the box's layout space while hiding it; only its checked state is used
		// below.
		holder.group_fit.setVisibility(View.INVISIBLE);
		// A freshly inflated row starts unchecked, so only the selected case needs styling here.
		// Unselected rows keep the inflated layout's defaults.
		if (selectedIds.contains(CommonUtils.getO(mList.get(position), "group_id"))) {
			holder.group_fit.setChecked(true);
			holder.group_im.setVisibility(View.VISIBLE);
			holder.group_name.setTextColor(mContext.getResources()
					.getColor(R.color.font_blue));
		}

		holder.group_re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("当前点击的位置：" + position);

				Message message = new Message();

				// The CheckBox state, restored above from selectedIds, decides the toggle
				// direction, so the row look, the set and the message stay in step. For example, a
				// checked row becomes unchecked and black, its id is removed from the set, and 333
				// is sent.
				if (holder.group_fit.isChecked()) {
					holder.group_fit.setChecked(false);
					holder.group_im.setVisibility(View.INVISIBLE);
					holder.group_name.setTextColor(mContext.getResources()
							.getColor(R.color.font_black));
					message.what = 333;
					selectedIds.remove(CommonUtils.getO(mList.get(position), "group_id"));
				} else {
					holder.group_fit.setChecked(true);
					holder.group_im.setVisibility(View.VISIBLE);
					holder.group_name.setTextColor(mContext.getResources()
							.getColor(R.color.font_blue));
					message.what = 334;
					selectedIds.add(CommonUtils.getO(mList.get(position), "group_id"));

				}

				// The receiver gets the same group_id value that selectedIds uses, so it can
				// mirror the selection on its side.
				message.obj = CommonUtils
						.getO(mList.get(position), "group_id");

				groupHandler.sendMessage(message);

			}
		});

		return converView;
	}

	public static class ViewHolder {
		RelativeLayout group_re;
		TextView group_name;
		TextView group_person_number;
		CheckBox group_fit;
		TextView group_im;
	}
}
