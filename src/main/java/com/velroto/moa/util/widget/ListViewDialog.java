/*
 * Static helpers that build titled list dialogs in code. Each public entry point turns its input
 * into a list of strings and passes it, with a callback, to showList. showList builds a title, a
 * divider and a ListView, shows the dialog, then sizes its window to 80% of the screen width. A
 * row tap dismisses the dialog and reports the index. The sign-bill variant uses that index to
 * open an image pager over all of the attachments.
 */
package com.velroto.moa.util.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表对话框（单据详情用）
 */
public class ListViewDialog {

	private static final int COLOR_NORMAL = 0xFF333333;
	private static final int COLOR_SELECTED = 0xFF0084E8;

	/**
	 * 签样单列表：每行显示文件名，点击后在图片浏览页打开全部签样单（从点击的一张开始）。
	 * 每项的字段按单据附件的格式读取（推断）：attachment_old_name（名称）、attachment_address（文件路径，
	 * 经 ioa/getFile.do 取图）。
	 */
	public static void showListViewDialogSignBill(final Activity activity, List<Map<String, Object>> list) {
		// names and urls are filled in the same loop, so index i refers to the same attachment in
		// both. That lets the tapped row index go straight to the pager as image_index.
		ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			names.add(CommonUtils.getO(list.get(i), "attachment_old_name"));
			urls.add(HttpUtil.getIOAImageUrlWithPath(CommonUtils.getO(list.get(i), "attachment_address")));
		}
		// -1 highlights no row, so every filename is drawn in the normal color.
		showList(activity, "签样单", names, -1, new PopUpWindowCallBack() {
			@Override
			public void select(int position) {
				Intent intent = new Intent(activity, ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", position);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 离职状态单选（离职 / 兼职）：selected 为当前项下标（-1 表示没有），点击回调 select(下标) 并关闭
	 */
	public static void showListViewDialogLeaveState(Activity activity, List<String> list, int selected,
			PopUpWindowCallBack callBack) {
		// The title is fixed, and the caller's list, selection and callback pass through
		// unchanged.
		showList(activity, "请选择", list, selected, callBack);
	}

	/**
	 * 标题 + 列表的对话框；点击某行关闭对话框并回调 select(下标)。selected 行用蓝色显示。
	 */
	private static void showList(final Context context, String title, final List<String> items,
			final int selected, final PopUpWindowCallBack callBack) {
		// Final so that the item click listener can dismiss it.
		final Dialog dialog = new Dialog(context, R.style.dialog_corner);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tvTitle.setTextColor(COLOR_NORMAL);
		tvTitle.setGravity(Gravity.CENTER);
		int padding = dp(context, 14);
		tvTitle.setPadding(padding, padding, padding, padding);
		layout.addView(tvTitle);

		View line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		// The divider is 1 raw pixel tall, not 1 dp.
		layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		ListView listView = new ListView(context);
		// getView is overridden and builds its rows in code, so resource 0 is never inflated.
		listView.setAdapter(new ArrayAdapter<String>(context, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv;
				if (convertView instanceof TextView) {
					tv = (TextView) convertView;
				} else {
					tv = new TextView(context);
					tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							dp(context, 48)));
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				tv.setText(items.get(position));
				// Only the row equal to selected is highlighted. -1 or an out-of-range value
				// highlights none.
				tv.setTextColor(position == selected ? COLOR_SELECTED : COLOR_NORMAL);
				return tv;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The callback is called without a null check, so callers must supply one.
				callBack.select(position);
			}
		});
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		fitWidth(dialog);
	}

	/** 对话框宽度为屏幕的 80% */
	private static void fitWidth(Dialog dialog) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: a 1080 px wide screen gives an 864 px dialog.
		lp.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * The cast truncates toward zero. For example, 14 dp at density 2.75 is 38.5, which becomes 38
	 * px.
	 */
	private static int dp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
}
