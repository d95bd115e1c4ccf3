/*
 * A bottom single-choice dialog. The constructor wraps the caller's list in an adapter that shows
 * each map's value and marks the row at selectedPosition with a check and a highlight color. It
 * then shows itself and docks full-width at the bottom, capping its height at half the screen. A
 * tap dismisses the dialog and hands the row's index and map to the callback.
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
import com.velroto.moa.util.setPrinter.commonUtils.HDPopUpWindowCallBack;

import java.util.List;
import java.util.Map;

/**
 * 底部弹出的单选列表（打印机设置用）。每项是 {key, value} 的 Map，显示 value，当前项标记“✓”。
 * 创建即显示；点击某项回调 onSelect(下标, 该项) 并关闭。
 */
public class HDAlertSelectDialog extends Dialog {

	private static final int COLOR_NORMAL = 0xFF333333;
	private static final int COLOR_SELECTED = 0xFF0084E8;

	/**
	 * The caller's list is kept by reference, so the adapter draws whatever it holds at draw time.
	 */
	private final List<Map<String, Object>> list;
	/**
	 * Compared with each row's position, so -1 or any out-of-range value highlights no row.
	 */
	private final int selectedPosition;

	/**
	 * @param list             每项 {key, value}
	 * @param selectedPosition 当前选中的下标（-1 表示没有）
	 */
	public HDAlertSelectDialog(Context context, final List<Map<String, Object>> list, int selectedPosition,
			final HDPopUpWindowCallBack callBack) {
		super(context, R.style.dialog_corner);
		this.list = list;
		this.selectedPosition = selectedPosition;

		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new SelectAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The callback is invoked without a null check, so callers must pass one.
				callBack.onSelect(position, list.get(position));
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		setCanceledOnTouchOutside(true);
		show();

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 选项多时最多占屏幕一半高度
		int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
		int rowHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		// Example: 20 rows of 50 dp at density 2 come to 2000 px. On a 1920 px tall screen the cap
		// is 960, so the height is fixed at 960 and the list scrolls. Five rows (500 px) would
		// wrap their content instead.
		lp.height = list.size() * rowHeight > maxHeight ? maxHeight : WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	private class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView instanceof TextView) {
				tv = (TextView) convertView;
			} else {
				Context context = parent.getContext();
				float density = context.getResources().getDisplayMetrics().density;
				tv = new TextView(context);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (50 * density)));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			// A missing value entry is shown as the text "null" instead of throwing.
			String value = String.valueOf(list.get(position).get("value"));
			boolean selected = position == selectedPosition;
			tv.setText(selected ? value + "  ✓" : value);
			tv.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			return tv;
		}
	}
}
