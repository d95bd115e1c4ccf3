/*
 * Builds the dialog in code on every showPrivacyPolicyDialog call. It has a title, a message with
 * a clickable link span, a divider, and a button row split evenly by weight. The held Activity is
 * the context for every view, the starting point of the link, and what disagree finishes. After
 * showing, the window is resized to 85% of the screen width.
 */
package com.velroto.moa.util.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.PrivacyActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;

/**
 * 首次启动时的隐私政策对话框。
 * “同意”关闭对话框并回调 select(1)；“不同意”关闭对话框并结束当前 Activity（退出应用）。
 * 文中的《隐私政策》可点击查看全文（PrivacyActivity）。
 */
public class PrivacyPolicyDialog {

	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_LINK = 0xFF0084E8;

	private Activity activity;

	public PrivacyPolicyDialog(Activity activity) {
		this.activity = activity;
	}

	public void showPrivacyPolicyDialog(final PopUpWindowCallBack callBack) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_corner);
		float density = activity.getResources().getDisplayMetrics().density;
		// 18 dp in pixels, used to pad the title and the message.
		int padding = (int) (18 * density);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(activity);
		title.setText("隐私政策");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(COLOR_TEXT);
		title.setGravity(Gravity.CENTER);
		title.setPadding(padding, padding, padding, 0);
		layout.addView(title);

		SpannableStringBuilder text = new SpannableStringBuilder();
		text.append("感谢您使用本应用！在使用前，请您仔细阅读");
		// The link is appended at the current end, so its span covers only the label and the text
		// around it stays plain.
		appendLink(text, "《隐私政策》", PrivacyActivity.class);
		text.append("，了解我们对您个人信息的收集、使用和保护方式。"
				+ "点击“同意”即表示您已阅读并同意上述内容；如不同意，将无法继续使用本应用。");
		TextView message = new TextView(activity);
		message.setText(text);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setTextColor(COLOR_TEXT);
		message.setLineSpacing(4 * density, 1f);
		message.setPadding(padding, padding, padding, padding);
		// Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
		message.setMovementMethod(LinkMovementMethod.getInstance());
		// The transparent highlight suppresses the background flash when the link is tapped.
		message.setHighlightColor(Color.TRANSPARENT);
		layout.addView(message);

		View line = new View(activity);
		line.setBackgroundColor(0xFFDDDDDD);
		layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		TextView disagree = createButton("不同意", 0xFF999999);
		TextView agree = createButton("同意", COLOR_LINK);
		View divider = new View(activity);
		divider.setBackgroundColor(0xFFDDDDDD);
		// Width 0 with weight 1 on both buttons splits the row evenly around the fixed 1 px
		// divider.
		buttons.addView(disagree, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		buttons.addView(agree, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		layout.addView(buttons);

		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 1 is the only value this dialog ever passes to select.
				callBack.select(1);
			}
		});

		dialog.setContentView(layout);
		// Back-press and outside-touch cancel are both off, so only the two buttons close the
		// dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: a 1080 px wide screen gives a 918 px wide dialog.
		lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/** 追加一段可点击的文字，点击打开 target 页面 */
	private void appendLink(SpannableStringBuilder text, String label, final Class<?> target) {
		// start is read before appending, so the span runs from the label's first character to the
		// new end.
		int start = text.length();
		text.append(label);
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				activity.startActivity(new Intent(activity, target));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Replaces the default link style with the link color and no underline.
				ds.setColor(COLOR_LINK);
				ds.setUnderlineText(false);
			}
		}, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private TextView createButton(String text, int color) {
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
}
