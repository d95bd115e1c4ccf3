/*
 * Lets the user pick a start and an end date in yyyy-MM-dd form, with one date picker shared by
 * the two text fields. The flag field records which field the picker edits: true for the end date,
 * false for the start date. Touching a field sets the flag, highlights that field and loads its
 * text into the picker. Picker changes are written back only to the field that both has focus and
 * matches the flag. Reset restores either the caller's search dates or today, and the confirm
 * label orders the two dates and returns them as intent extras before finishing.
 */
package com.velroto.moa.ioa.project.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.widget.CustomDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间维度选择
 */
@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" })
public class TaskSelectDateActivity extends BaseActivity implements
		View.OnClickListener {
	@BindView(id = R.id.head_image)
	private TextView head_image;

	@BindView(id = R.id.btn_reset)
	private Button btn_reset;

	@BindView(id = R.id.datepicker)
	private CustomDatePicker datepicker;

	@BindView(id = R.id.et_start_date)
	private EditText et_start_date;

	@BindView(id = R.id.et_end_date)
	private EditText et_end_date;

	@BindView(id = R.id.tv_date1)
	private TextView tv_date1;

	@BindView(id = R.id.tv_date2)
	private TextView tv_date2;

	@BindView(id = R.id.tv_date3)
	private TextView tv_date3;

	// Arrives as the caller's current choice and is overwritten with the ordered result on
	// confirm.
	private String start_date = "";

	private String end_date = "";

	// Fallback dates from the caller, used when no current choice exists and, when isExpire is 1,
	// by reset.
	private String search_start_date = "";

	private String search_end_date = "";

	// True means the picker edits the end field, and false means it edits the start field.
	private boolean flag = true;

	private String currentDateStr = "";

	// A value of 1 makes reset restore the search dates; any other value resets both fields to
	// today.
	private int isExpire = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("日期选择");
		head_image.setText("确定");
		// The unit labels follow the locale's date order: year-month-day for Chinese,
		// month-day-year otherwise.
		if (CommonUtils.isZh(this)) {
			tv_date1.setText("年");
			tv_date2.setText("月");
			tv_date3.setText("日");
		} else {
			tv_date1.setText("月");
			tv_date2.setText("日");
			tv_date3.setText("年");
		}

		start_date = getIntent().getStringExtra("start_date");
		end_date = getIntent().getStringExtra("end_date");
		search_start_date = getIntent().getStringExtra("search_start_date");
		search_end_date = getIntent().getStringExtra("search_end_date");
		isExpire = getIntent().getIntExtra("isExpire", 0);
		currentDateStr = getDateStr();
		// Each field falls back to its search date on its own when its current choice is empty or
		// missing.
		if (!TextUtils.isEmpty(start_date)) {
			et_start_date.setText(start_date);
		} else {
			et_start_date.setText(search_start_date);
		}
		if (!TextUtils.isEmpty(end_date)) {
			et_end_date.setText(end_date);
		} else {
			et_end_date.setText(search_end_date);
		}

		et_start_date.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (flag) {
					flag = false;
				}
				et_start_date.setTextColor(getResources().getColor(R.color.font_blue));
				et_end_date.setTextColor(getResources().getColor(R.color.font_gray));
				// The input type is TYPE_NULL only while the touch is forwarded, so the tap moves
				// focus and cursor without opening the soft keyboard, and then the original type
				// is restored. Returning true consumes the event, which has already been delivered
				// by hand.
				int inType = et_start_date.getInputType();
				et_start_date.setInputType(InputType.TYPE_NULL);
				et_start_date.onTouchEvent(event);
				et_start_date.setInputType(inType);
				et_start_date.setSelection(et_start_date.getText().length());
				datepicker.setDate(et_start_date.getText().toString());
				return true;
			}
		});
		et_end_date.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!flag) {
					flag = true;
				}
				et_start_date.setTextColor(getResources().getColor(R.color.font_gray));
				et_end_date.setTextColor(getResources().getColor(R.color.font_blue));
				int inType = et_end_date.getInputType();
				et_end_date.setInputType(InputType.TYPE_NULL);
				et_end_date.onTouchEvent(event);
				et_end_date.setInputType(inType);
				et_end_date.setSelection(et_end_date.getText().length());
				datepicker.setDate(et_end_date.getText().toString());
				return true;

			}
		});
		
		et_start_date.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The enter action reopens the keyboard on the focused start field, and returning
				// false lets default handling continue.
				if (v.hasFocus()) {
					showSoftInputFromWindow(et_start_date);
				}
				return false;
			}
		});

		// 日期设置
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The selectable range runs from the fixed first date to the moment of creation; a parse
		// failure is only logged.
		try {
			Date date = format.parse("2020-01-01");
			datepicker.setMinDate(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date date = new Date();
		datepicker.setMaxDate(date.getTime());
		datepicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		getDate(0);
		getDate(1);
		
		// The end field takes focus first, matching flag's initial true, so the picker opens on
		// the displayed end date.
		et_end_date.setFocusable(true);
		et_end_date.requestFocus();
		datepicker.setDividerColor(0xFF0084E8);
		datepicker.setPickerMargin(0, 3);
		datepicker.setDate(et_end_date.getText().toString());
		datepicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		et_start_date.setTextColor(getResources().getColor(R.color.font_gray));
		et_end_date.setTextColor(getResources().getColor(R.color.font_blue));
		// Initialising with the picker's own current values keeps the date loaded by setDate while
		// the change listener is attached.
		datepicker.init(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth(),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker datepicker, int year,
							int month, int day) {
						// DatePicker months are zero-based, so month 0 becomes "01" after adding 1
						// and padding.
						String str_month = transferFormat(month + 1);
						String str_day = transferFormat(day);
						// The focus and the flag must agree; when they disagree, the change is
						// dropped.
						if (et_start_date.hasFocus() && !flag) {
							et_start_date
									.setText(year + "-" + str_month + "-" + str_day);
						} else if (et_end_date.hasFocus() && flag) {
							et_end_date
									.setText(year + "-" + str_month+ "-" + str_day);
						}
					}
				});
		btn_reset.setOnClickListener(this);
		head_image.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reset:
			flag = true;//回到结束日期设置
			et_end_date.setFocusable(true);
			et_end_date.requestFocus();
			et_start_date.setTextColor(getResources().getColor(R.color.font_gray));
			et_end_date.setTextColor(getResources().getColor(R.color.font_blue));
			if (1 == isExpire) {
				et_start_date.setText(search_start_date);
				et_end_date.setText(search_end_date);
			} else {
				et_start_date.setText(currentDateStr);
				et_end_date.setText(currentDateStr);
			}
			datepicker.setDate(et_end_date.getText().toString());
			break;
		case R.id.head_image:
			// compareDate writes the fields; if either text fails to parse, both are returned as
			// empty strings.
			try {
				compareDate(et_start_date.getText().toString(), et_end_date.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				start_date = "";
				end_date = "";
			}
			Intent intent = new Intent();
			intent.putExtra("start_date", start_date);
			intent.putExtra("end_date", end_date);
			// Result code 0 equals Activity.RESULT_CANCELED, so a caller that checks for RESULT_OK
			// will not see these extras.
			setResult(0, intent);
			finish();
			break;
		}
	}

	// The check uses a strict before, so equal dates take the else branch, which swaps identical
	// values and keeps them. A start later than the end is swapped, so the stored start is never
	// after the stored end. Text not in yyyy-MM-dd form throws ParseException.
	private void compareDate(String start_date, String end_date)
			throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (format.parse(start_date).before(format.parse(end_date))) {
			this.start_date = start_date;
			this.end_date = end_date;
		} else {
			this.start_date = end_date;
			this.end_date = start_date;
		}
	}

	// Pads to two digits: 3 gives "03" and 12 gives "12".
	private String transferFormat(int n) {
		if (n < 10) {
			return "0" + n;
		}
		return "" + n;
	}

	/**
	 * 显示软键盘
	 */
	public void showSoftInputFromWindow(EditText edt) {
		edt.setFocusable(true);
		edt.setFocusableInTouchMode(true);
		edt.requestFocus();
		InputMethodManager imm = (InputMethodManager) edt.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt, 0);
	}

	// Returns epoch milliseconds for 36 months before now when way is 0, and 108 months after now
	// for any other value.
	public long getDate(int way) {
		Calendar cal = Calendar.getInstance();
		if (way == 0) {
			cal.add(Calendar.MONTH, -36);
		} else {
			cal.add(Calendar.MONTH, 108);
		}
		return cal.getTime().getTime();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_business_select_date;
	}

	// Today's date in the same yyyy-MM-dd form, used by reset when isExpire is not 1.
	private String getDateStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
}
