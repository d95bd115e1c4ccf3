/*
 * Shows approval notices as list rows and opens the matching apply screen when a row is tapped.
 * Each row is a map; getView inflates item_crm_approval once per recycled view and caches its
 * child views in a ViewHolder through the view tag. It fills title, content and date from the keys
 * notice_name, notice_content and notice_date. setData and setDataList both swap in a new list and
 * redraw. A tap sends the row's notice_id to the chosen screen, started for a result.
 */
package com.velroto.moa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.crm.activity.ExtendProtectApply;
import com.velroto.moa.crm.activity.NotPermissionApply;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class CRMBusinessApprovalAdapter extends BaseAdapter {
	private List<Map<String, Object>> list = null;
	private Context context;

	public CRMBusinessApprovalAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;

	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view shows nothing instead of failing on
		// list.size().
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List<Map<String, Object>> list,
			boolean isNo_permission) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row view already holds its ViewHolder in the tag, so inflation and
		// findViewById run only for new views.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_crm_approval, null);
			holder.ica_title = (TextView) convertView
					.findViewById(R.id.ica_title);

			holder.ica_content = (TextView) convertView
					.findViewById(R.id.ica_content);
			holder.ica_icon = (ImageView) convertView
					.findViewById(R.id.ica_icon);
			holder.ica_date = (TextView) convertView.findViewById(R.id.ica_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ica_title.setText(CommonUtils.getO(list.get(position),
				"notice_name"));
		holder.ica_content.setText(CommonUtils.getO(list.get(position),
				"notice_content"));
		holder.ica_date.setText(CommonUtils.getO(list.get(position), "notice_date"));
		// The listener is set again on every bind because a recycled view serves different
		// positions; each listener keeps the position it was bound with.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent is started for a result with request code 200 from the adapter's
				// context, so that context must be an Activity or the cast throws
				// ClassCastException.
				Intent intent = new Intent();
				// Integer.valueOf throws NumberFormatException when notice_id is not a decimal
				// integer string, so the tap fails before any screen opens.
				intent.putExtra("notice_id", Integer.valueOf(CommonUtils.getO(
						list.get(position), "notice_id")));

				// A notice_type of exactly "5" opens NotPermissionApply; every other value opens
				// ExtendProtectApply.
				if ("5".equals(CommonUtils.getO(list.get(position),
						"notice_type"))) {
					intent.setClass(context, NotPermissionApply.class);// 权限划分申请
				} else {
					intent.setClass(context, ExtendProtectApply.class);// 延期保护申请
				}
				((Activity) context).startActivityForResult(intent, 200);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView ica_title;
		TextView ica_content;
		ImageView ica_icon;
		TextView ica_date;
	}
}
