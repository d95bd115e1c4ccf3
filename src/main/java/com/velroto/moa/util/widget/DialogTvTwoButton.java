/*
 * Shows a small dark rounded popup above a TextView with two buttons. The first copies the view's
 * text to the clipboard as plain text, shows a short toast and dismisses. The second only
 * dismisses. showPopWindows builds the row, wires both listeners to one PopupWindow, then measures
 * and places it, and createButton styles each label.
 */
package com.velroto.moa.util.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.util.ToastUtils;

/**
 * 长按文字消息时在其上方弹出的两个按钮：复制（复制到剪贴板）、取消
 */
public class DialogTvTwoButton {

	public static void showPopWindows(final Context context, final TextView textView) {
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xE6333333);
		background.setCornerRadius(6 * density);
		layout.setBackground(background);

		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// The popup is focusable and outside-touchable, and it has a background drawable, so a
		// touch outside it dismisses it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView copy = createButton(context, "复制");
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("text", textView.getText()));
				ToastUtils.getInstance(context).showShortToast("已复制");
				popupWindow.dismiss();
			}
		});
		TextView cancel = createButton(context, "取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		View line = new View(context);
		line.setBackgroundColor(0x66FFFFFF);
		layout.addView(copy);
		// A divider 1 px wide that stretches to the height of the row.
		layout.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(cancel);

		// 显示在文字上方、水平居中
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The popup is measured by hand because it is not laid out yet. For a text 300 px wide and
		// a popup 200 px wide, xOff is 50, which centres the popup.
		int xOff = (textView.getWidth() - layout.getMeasuredWidth()) / 2;
		// showAsDropDown anchors the popup below the view, so going up by both heights puts it
		// above. For a text 40 px high and a popup 60 px high, yOff is -100.
		int yOff = -(textView.getHeight() + layout.getMeasuredHeight());
		popupWindow.showAsDropDown(textView, xOff, yOff);
	}

	private static TextView createButton(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Padding of 16 dp and 8 dp, converted to px and truncated. At density 1.5 this gives 24
		// px and 12 px.
		int h = (int) (16 * density);
		int v = (int) (8 * density);
		tv.setPadding(h, v, h, v);
		return tv;
	}
}
