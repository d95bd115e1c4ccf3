package com.velroto.moa.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velroto.moa.R;

/**
 * 加载进度对话框
 */
public class CustomProgressDialog extends Dialog {

	private final Context mContext;

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.dialog_corner);
		mContext = context;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 是否属于同一个界面
	 */
	public boolean getmContext(Context context) {
		return mContext == context;
	}
}
