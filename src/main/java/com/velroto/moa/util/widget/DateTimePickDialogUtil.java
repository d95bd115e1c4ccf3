package com.velroto.moa.util.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期 / 日期时间 / 时间 选择对话框。
 * <ul>
 * <li>日期时间写成 "yyyy-MM-dd HH:mm"，日期写成 "yyyy-MM-dd"，时间写成 "HH:mm"。</li>
 * <li>初始值取构造时传入的文字（可带秒，也可只有日期），不能解析时取当前时间。</li>
 * <li>limits[0]（可选）：可选的最早日期时间。</li>
 * </ul>
 */
public class DateTimePickDialogUtil {

	/** 写回 Handler 的消息 what */
	private static final int MSG_PICKED = 500;

	private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_TIME = "HH:mm";

	private Activity activity;
	/** 初始值文字 */
	private String initValue;
	/** 只选日期 */
	private boolean dateOnly = false;
	/** 可选的最早时间，null 表示不限 */
	private Date earliestDate;

	private CustomDatePicker datePicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initValue = initDateTime;
	}

	/**
	 * @param limits limits[0] 为最早可选的日期时间，可不传
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime, String... limits) {
		this(activity, initDateTime);
		setLimits(limits);
	}

	/**
	 * @param dateOnly true 时 dateTimePicKDialog 也只选日期
	 */
	public DateTimePickDialogUtil(Activity activity, boolean dateOnly, String initDateTime) {
		this(activity, initDateTime);
		this.dateOnly = dateOnly;
	}

	public DateTimePickDialogUtil(Activity activity, boolean dateOnly, String initDateTime, String[] limits) {
		this(activity, dateOnly, initDateTime);
		setLimits(limits);
	}

	/**
	 * 只选时间（HH:mm）时使用，配合 TimePicKDialog
	 *
	 * @param timeType 时间选择类型（目前只有 1：时:分）
	 */
	public DateTimePickDialogUtil(Activity activity, int timeType, String initTime) {
		this(activity, initTime);
	}

	private void setLimits(String[] limits) {
		if (limits != null && limits.length > 0) {
			earliestDate = parse(limits[0]);
		}
	}

	/**
	 * 选择日期时间（dateOnly 时只选日期），确定后写入 textView；handler 不为空时发送 what=500
	 */
	public void dateTimePicKDialog(final TextView textView, final Handler handler) {
		showPicker(!dateOnly, null, new OnPicked() {
			@Override
			public void onPicked(String value) {
				textView.setText(value);
				if (handler != null) {
					handler.sendEmptyMessage(MSG_PICKED);
				}
			}
		});
	}

	/**
	 * 选择日期，确定后写入 textView（yyyy-MM-dd）；handler 不为空时发送 what=500
	 */
	public void datePicKDialog(final TextView textView, final Handler handler) {
		showPicker(false, null, new OnPicked() {
			@Override
			public void onPicked(String value) {
				textView.setText(value);
				if (handler != null) {
					handler.sendEmptyMessage(MSG_PICKED);
				}
			}
		});
	}

	/**
	 * 选择日期时间，结果以 {time: "yyyy-MM-dd HH:mm"} 交给 callBack.onSuccess
	 *
	 * @param type 最早可选时间：1 为当前时间，2 为初始值
	 */
	public void dateTimePicKDialog(int type, final HttpCallbackImpl callBack) {
		Date minDate = null;
		if (type == 1) {
			minDate = new Date();
		} else if (type == 2) {
			minDate = parse(initValue);
		}
		showPicker(true, minDate, new OnPicked() {
			@Override
			public void onPicked(String value) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("time", value);
				callBack.onSuccess(map);
			}
		});
	}

	/**
	 * 项目酬勤某一行的开始/结束时间：确定后发送 what=500，obj 为 {type, local(行号), dateTime}
	 */
	public void dateTimePicKDialogProject(final int type, final int row, final Handler handler) {
		showPicker(!dateOnly, null, new OnPicked() {
			@Override
			public void onPicked(String value) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", type);
				map.put("local", row);
				map.put("dateTime", value);
				Message msg = Message.obtain();
				msg.what = MSG_PICKED;
				msg.obj = map;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 选择时间（HH:mm）写入 textView；minTime / maxTime（HH:mm，可为空）限定可选范围（含两端）
	 */
	public void TimePicKDialog(final TextView textView, final String minTime, final String maxTime) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		Calendar init = Calendar.getInstance();
		Date initTime = parseTime(initValue);
		if (initTime != null) {
			init.setTime(initTime);
		}
		addTimePickers(layout, init);

		final int min = minutesOfDay(minTime);
		final int max = minutesOfDay(maxTime);
		String title = "选择时间";
		if (min >= 0 && max >= 0) {
			title = "选择时间（" + minTime + " - " + maxTime + "）";
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int picked = hourPicker.getValue() * 60 + minutePicker.getValue();
				if ((min >= 0 && picked < min) || (max >= 0 && picked > max)) {
					ToastUtils.getInstance(activity).showShortToast(
							"请选择" + (min >= 0 ? minTime : "") + "至" + (max >= 0 ? maxTime : "") + "之间的时间");
					return;
				}
				textView.setText(two(hourPicker.getValue()) + ":" + two(minutePicker.getValue()));
				dialog.dismiss();
			}
		});
	}

	/**
	 * 比较两个时间（yyyy-MM-dd HH:mm，也可带秒或只有日期）：a 晚于 b 返回 1，相同返回 0，早于返回 -1；
	 * 任一不能解析时返回 0
	 */
	public static int compareTime(String a, String b) {
		Date da = parse(a);
		Date db = parse(b);
		if (da == null || db == null) {
			return 0;
		}
		long diff = da.getTime() - db.getTime();
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	private interface OnPicked {
		void onPicked(String value);
	}

	/**
	 * 显示日期（withTime 时加上时、分）选择框。早于 minDate 与 earliestDate 中较晚者时提示并保持打开。
	 */
	private void showPicker(final boolean withTime, Date min, final OnPicked onPicked) {
		if (earliestDate != null && (min == null || earliestDate.after(min))) {
			min = earliestDate;
		}
		final Date minDate = min;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		Calendar init = Calendar.getInstance();
		Date initDate = parse(initValue);
		if (initDate != null) {
			init.setTime(initDate);
		}

		datePicker = new CustomDatePicker(activity);
		datePicker.setDescendantFocusability(CustomDatePicker.FOCUS_BLOCK_DESCENDANTS);
		if (minDate != null) {
			datePicker.setMinDate(minDate.getTime());
		}
		datePicker.updateDate(init.get(Calendar.YEAR), init.get(Calendar.MONTH),
				init.get(Calendar.DAY_OF_MONTH));
		layout.addView(datePicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		if (withTime) {
			LinearLayout timeLayout = new LinearLayout(activity);
			timeLayout.setOrientation(LinearLayout.HORIZONTAL);
			timeLayout.setGravity(Gravity.CENTER);
			addTimePickers(timeLayout, init);
			layout.addView(timeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(withTime ? "选择日期时间" : "选择日期")
				.setView(layout)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				String value;
				if (withTime) {
					picked.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
					picked.set(Calendar.MINUTE, minutePicker.getValue());
					value = new SimpleDateFormat(FORMAT_DATE_TIME).format(picked.getTime());
					// 精确到分钟比较
					if (minDate != null && picked.getTime().before(toMinute(minDate))) {
						ToastUtils.getInstance(activity).showShortToast(
								"时间不能早于" + new SimpleDateFormat(FORMAT_DATE_TIME).format(minDate));
						return;
					}
				} else {
					value = new SimpleDateFormat(FORMAT_DATE).format(picked.getTime());
				}
				onPicked.onPicked(value);
				dialog.dismiss();
			}
		});
	}

	/** 时、分两列，写入 hourPicker / minutePicker */
	private void addTimePickers(LinearLayout parent, Calendar init) {
		NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return two(value);
			}
		};
		hourPicker = new NumberPicker(activity);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setFormatter(formatter);
		hourPicker.setValue(init.get(Calendar.HOUR_OF_DAY));
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		minutePicker = new NumberPicker(activity);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setFormatter(formatter);
		minutePicker.setValue(init.get(Calendar.MINUTE));
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		TextView colon = new TextView(activity);
		colon.setText(":");
		int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
		colon.setPadding(padding, 0, padding, 0);

		parent.addView(hourPicker);
		parent.addView(colon);
		parent.addView(minutePicker);
	}

	/** 去掉秒和毫秒，以便按分钟比较 */
	private static Date toMinute(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** 解析 yyyy-MM-dd HH:mm:ss / yyyy-MM-dd HH:mm / yyyy-MM-dd，失败返回 null */
	private static Date parse(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String value = text.trim();
		String[] formats = {"yyyy-MM-dd HH:mm:ss", FORMAT_DATE_TIME, FORMAT_DATE};
		for (String format : formats) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				sdf.setLenient(false);
				return sdf.parse(value);
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return null;
	}

	/** 解析 HH:mm 或 HH:mm:ss，失败返回 null */
	private static Date parseTime(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMAT_TIME).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** HH:mm 转为当天的分钟数，不能解析时返回 -1 */
	private static int minutesOfDay(String time) {
		Date date = parseTime(time);
		if (date == null) {
			return -1;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	private static String two(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
