package com.velroto.moa.util.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 滚轮样式的日期选择控件（年/月/日三列），可设置分割线颜色和各列间距。
 * 最小/最大日期用 DatePicker 自带的 setMinDate/setMaxDate。
 */
public class CustomDatePicker extends DatePicker {

	public CustomDatePicker(Context context) {
		this(context, null);
	}

	public CustomDatePicker(Context context, AttributeSet attrs) {
		// Widget.Holo.DatePicker 为滚轮模式（spinner），不使用日历模式
		super(context, attrs, 0, android.R.style.Widget_Holo_DatePicker);
		setCalendarViewShown(false);
		setSpinnersShown(true);
	}

	/**
	 * 显示指定日期，格式 yyyy-MM-dd；不能解析时（如空串）不改变当前日期
	 */
	public void setDate(String date) {
		if (date == null) {
			return;
		}
		Date d;
		try {
			d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 设置每一列选中行上下分割线的颜色
	 */
	public void setDividerColor(int color) {
		for (NumberPicker picker : findNumberPickers(this, new ArrayList<NumberPicker>())) {
			// NumberPicker 没有公开设置分割线颜色的方法，只能改它的分割线 Drawable
			try {
				Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
				field.setAccessible(true);
				field.set(picker, new ColorDrawable(color));
				picker.invalidate();
			} catch (Exception e) {
				// 系统不允许访问时保持默认颜色
			}
		}
	}

	/**
	 * 设置每一列左右的外边距（dp）
	 */
	public void setPickerMargin(int leftMargin, int rightMargin) {
		float density = getResources().getDisplayMetrics().density;
		for (NumberPicker picker : findNumberPickers(this, new ArrayList<NumberPicker>())) {
			ViewGroup.LayoutParams lp = picker.getLayoutParams();
			if (lp instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
				params.leftMargin = (int) (leftMargin * density);
				params.rightMargin = (int) (rightMargin * density);
				picker.setLayoutParams(params);
			}
		}
	}

	private static List<NumberPicker> findNumberPickers(View view,
			List<NumberPicker> result) {
		if (view instanceof NumberPicker) {
			result.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findNumberPickers(group.getChildAt(i), result);
			}
		}
		return result;
	}
}
