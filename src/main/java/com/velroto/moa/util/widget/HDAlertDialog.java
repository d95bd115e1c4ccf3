/*
 * A bottom action-sheet dialog. The constructor builds a list, an 8 dp gray gap and a cancel row,
 * shows the dialog at once, and docks the window full-width at the bottom. setAdapterAction then
 * rebuilds the shared actions list of {name, color} maps that the inner adapter draws. A tap on a
 * row looks that row's map up by index before it is passed to the listener.
 */
package com.velroto.moa.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部弹出的操作列表（最后一行为“取消”）。创建即显示，之后用 setAdapterAction 填入操作项；
 * 点击某项回调 onItemListViewClick(下标, {name, color}) 并关闭。
 */
public class HDAlertDialog extends Dialog {

	/**
	 * 操作项点击回调
	 */
	public interface ClickListenerInterface {
		void onItemListViewClick(int position, Map<String, Object> map);
	}

	/**
	 * Used for the cancel row and for any action whose color entry is null.
	 */
	private static final int DEFAULT_COLOR = 0xFF333333;

	/**
	 * Filled by setAdapterAction, read by the adapter, and indexed by the click handler with the
	 * tapped position, because the list has no header rows.
	 */
	private final List<Map<String, Object>> actions = new ArrayList<Map<String, Object>>();
	private final ActionAdapter adapter = new ActionAdapter();
	private ClickListenerInterface clickListener;

	public HDAlertDialog(Context context) {
		super(context, R.style.dialog_corner);
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes even when no listener is set.
				dismiss();
				if (clickListener != null) {
					clickListener.onItemListViewClick(position, actions.get(position));
				}
			}
		});
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View gap = new View(context);
		gap.setBackgroundColor(0xFFF2F2F2);
		layout.addView(gap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (8 * density)));

		TextView cancel = createRow(context);
		cancel.setText("取消");
		cancel.setTextColor(DEFAULT_COLOR);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(cancel);

		setContentView(layout);
		setCanceledOnTouchOutside(true);
		// Because the dialog shows during construction, it is visible but has no rows until
		// setAdapterAction fills them.
		show();

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Zero decor padding together with a MATCH_PARENT width lets the sheet span the full
		// screen width.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * 设置操作项（默认文字颜色）
	 */
	public void setAdapterAction(String[] names) {
		setAdapterAction(names, null);
	}

	/**
	 * 设置操作项及其文字颜色（如 "#FF8D01"，与 names 一一对应，可为 null）
	 */
	public void setAdapterAction(String[] names, String[] colors) {
		// Clearing first makes each call a full replacement rather than an append. A null names
		// array leaves the sheet empty.
		actions.clear();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", names[i]);
				// Colors are matched by index. If colors is null or shorter than names, the entry
				// is null and the row gets the default color. For example, three names with colors
				// {"#FF8D01"} leave rows 1 and 2 in the default color.
				map.put("color", colors != null && i < colors.length ? colors[i] : null);
				actions.add(map);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void setClicklistener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one 50 dp tall, centered, 16 sp row. It is shared by the cancel row and every list
	 * row so that they all match.
	 */
	private TextView createRow(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * density)));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return tv;
	}

	private class ActionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return actions.size();
		}

		@Override
		public Object getItem(int position) {
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : createRow(parent.getContext());
			Map<String, Object> map = actions.get(position);
			tv.setText(String.valueOf(map.get("name")));
			int color = DEFAULT_COLOR;
			Object colorText = map.get("color");
			if (colorText != null) {
				// parseColor throws IllegalArgumentException on a string it cannot parse, so every
				// non-null color must be a valid color string.
				color = Color.parseColor(colorText.toString());
			}
			tv.setTextColor(color);
			return tv;
		}
	}
}
