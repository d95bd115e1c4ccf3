/*
 * Shows short or long messages through a single Toast held in a static field: getInstance builds
 * the one ToastUtils from the application context, its constructor creates that Toast once, and
 * both show methods reset the same Toast's text and duration before showing it.
 */
package com.velroto.moa.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
	private static Toast mToast;
	private static ToastUtils mToastUtils;

	private ToastUtils(Context context) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), "",
					Toast.LENGTH_LONG);
		}
	}

	public static ToastUtils getInstance(Context context) {
		if (mToastUtils == null) {
			mToastUtils = new ToastUtils(context.getApplicationContext());
		}
		return mToastUtils;
	}

	public void showShortToast(String content) {
		if (mToast != null && !TextUtils.isEmpty(content)) {
			// Text equal to the string "null" is replaced by a fixed prompt before showing.
			if("null".equals(content)||"".equals(content)){
				content="网络异常，请重新操作！";
			}
			mToast.setText(content);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	public void showLongToast(String content) {
		if (mToast != null && !TextUtils.isEmpty(content)) {

			mToast.setText(content);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.show();
		}
	}
}
