/*
 * Lists stored-package rows inside swipeable SlideLayout rows, each showing two values of its map
 * and a delete button. A delete click passes the row position to the listener set through
 * setCusClickListener; the adapter itself never removes the row. Every row gets a state listener
 * that records the open row in slideLayout, so that swiping another row closes it.
 */
package com.velroto.moa.ioa.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.utils.SlideLayout;
import com.velroto.moa.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class PutInStorageAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private deleteClickListener listener;

	/**
	 * Row currently swiped open, or null when none; onOpen sets it and only onClose of that same
	 * row clears it.
	 */
	public SlideLayout slideLayout = null;

	public PutInStorageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the given list itself and redraws; a null list shows as empty through getCount.
	 */
	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/** 删除按钮监听链接口定义 */
	public interface deleteClickListener {
		public void deleteClick(int number);
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		holder = new ViewHolder();
		// A fresh row is inflated on every call and convertView is not reused; the cast below
		// needs the layout's root to be a SlideLayout.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_put_in_storage, null);
		holder.tv_package_number = (TextView) convertView.findViewById(R.id.tv_package_number);
		holder.tv_package_name = (TextView) convertView.findViewById(R.id.tv_package_name);
		holder.jidl_meau = (TextView) convertView.findViewById(R.id.jidl_meau);
		/** 绑定数据 */
		holder.tv_package_number.setText(CommonUtils.getO(list.get(position), "cre_pkg_code"));
		holder.tv_package_name.setText(CommonUtils.getO(list.get(position), "cre_per_name"));
		holder.jidl_meau.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (listener != null) {
					// position is the final parameter captured when this row was bound, so the
					// listener gets that index.
					listener.deleteClick(position);
				}
			}
		});
		((SlideLayout)convertView).setOnStateChangeListener(new MyOnStateChangeListener());
		
		
		
		return convertView;
	}
	
	class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

		public void onOpen(SlideLayout layout) {
			slideLayout=layout;
			
		}

		public void onMove(SlideLayout layout) {
			// Keeps one row open: moving a different row closes the one recorded in slideLayout.
			if (slideLayout != null && slideLayout != layout) {
				slideLayout.closeMenu();
			}
		}

		public void onClose(SlideLayout layout) {
			// Clears the field only when the recorded row closes, so closing an older row does not
			// forget a newer open one.
			if (slideLayout == layout) {
				slideLayout = null;
			}
		}
		

	}

	/** 删除按钮的监听接口 */
	public void setCusClickListener(deleteClickListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		/** 包裹编号 */
		public TextView tv_package_number;
		/** 包裹名称 */
		public TextView tv_package_name;
		/** 删除按钮 */
		public TextView jidl_meau;
	}

}
