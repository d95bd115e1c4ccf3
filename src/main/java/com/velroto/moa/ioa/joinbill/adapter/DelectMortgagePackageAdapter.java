/*
 * Renders the deletable package rows and tracks which row has its slide menu open. Each row is a
 * SlideLayout whose state callbacks update the shared slideLayout field. A delete tap closes the
 * open row, removes the item from the list, redraws and signals the handler. setData replaces the
 * list reference, so later deletions act on the new list.
 */
package com.velroto.moa.ioa.joinbill.adapter;

import android.content.Context;
import android.os.Handler;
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

/**
 * 新建交接单的抵押包列表。每行左滑露出“删除”，删除时直接从传入的列表中移除该行，
 * 然后向页面的 handler 发送 what=1，由页面刷新数量。
 */
public class DelectMortgagePackageAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private Handler handler;

	/** 当前展开菜单的行，没有则为 null */
	private SlideLayout slideLayout = null;

	public DelectMortgagePackageAdapter(Context context, List<Map<String, Object>> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// 每次重新加载行布局，避免复用到已展开的侧滑菜单
		ViewHolder holder = new ViewHolder();
		// The inflated root must be a SlideLayout, because the state listener is attached through
		// a cast of convertView.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_delect_mortgage_package, null);
		holder.idmp_code = (TextView) convertView.findViewById(R.id.idmp_code);
		holder.idmp_name = (TextView) convertView.findViewById(R.id.idmp_name);
		holder.idmp_delete = (TextView) convertView.findViewById(R.id.idmp_delete);

		holder.idmp_code.setText(CommonUtils.getO(list.get(position), "cre_pkg_code"));
		holder.idmp_name.setText(CommonUtils.getO(list.get(position), "cre_per_name"));
		holder.idmp_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open row is closed and forgotten before removal, because the redraw inflates
				// fresh rows and the old reference would no longer be on screen.
				if (slideLayout != null) {
					slideLayout.closeMenu();
					slideLayout = null;
				}
				// 移除的是页面持有的同一个列表，页面按它的 size 显示数量
				list.remove(position);
				notifyDataSetChanged();
				// Sent after the list change and redraw, so the handler sees the new size. what=1
				// is the only message this adapter sends.
				handler.sendEmptyMessage(1);
			}
		});
		((SlideLayout) convertView).setOnStateChangeListener(new MyOnStateChangeListener());
		return convertView;
	}

	class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

		@Override
		public void onOpen(SlideLayout layout) {
			// Only one open row is recorded; opening another row overwrites this reference.
			slideLayout = layout;
		}

		@Override
		public void onMove(SlideLayout layout) {
			// 拖动另一行时收起已展开的那一行
			if (slideLayout != null && slideLayout != layout) {
				// Closing the old row calls back into onClose with that row, which clears the
				// record through the identity check there.
				slideLayout.closeMenu();
			}
		}

		@Override
		public void onClose(SlideLayout layout) {
			// The identity check means that closing a row other than the recorded one leaves the
			// record alone.
			if (slideLayout == layout) {
				slideLayout = null;
			}
		}
	}

	class ViewHolder {
		/** 抵押包编号 */
		public TextView idmp_code;
		/** 姓名 */
		public TextView idmp_name;
		/** 删除按钮 */
		public TextView idmp_delete;
	}
}
