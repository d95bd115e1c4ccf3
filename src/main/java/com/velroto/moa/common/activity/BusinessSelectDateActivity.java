/*
 * Lets the user pick a start date and an end date with one shared date picker and returns them to
 * the caller. The starting values come from the intent's start_date and end_date, falling back to
 * search_start_date and search_end_date. flag and focus together decide which of the two fields
 * the picker writes into. The picker range runs from 36 months back to 108 months ahead, or up to
 * search_end_date when maxDate is "1". Confirming puts the earlier date first, sets the result
 * with both strings and finishes, while reset restores either the search dates or today.
 */
package com.velroto.moa.common.activity;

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

public class BusinessSelectDateActivity extends BaseActivity implements
		View.OnClickListener {

	@BindView(id = R.id.btn_reset)
	private Button btn_reset;
	@BindView(id = R.id.head_image)
	private TextView head_image;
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

	private String start_date = "";
	private String end_date = "";
	private String search_start_date = "";
	private String search_end_date = "";
	/**
	 * True while the end field is the picker's target and false while the start field is; the
	 * touch handlers and reset switch it.
	 */
	private boolean flag = true;

	private String currentDateStr = "";
	/**
	 * When this is 1, reset puts back the search dates; any other value resets both fields to
	 * today.
	 */
	private int isExpire = 0;
	private String isMaxDateStyle;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("日期选择");
		head_image.setText("确定");
		if(CommonUtils.isZh(this)){
			tv_date1.setText("年");
			tv_date2.setText("月");
			tv_date3.setText("日");
		}else{
			tv_date1.setText("月");
			tv_date2.setText("日");
			tv_date3.setText("年");
		}

		// 获取传过来的值
		start_date = getIntent().getStringExtra("start_date");
		end_date = getIntent().getStringExtra("end_date");
		search_start_date = getIntent()
				.getStringExtra("search_start_date");
		search_end_date = getIntent().getStringExtra("search_end_date");
		isExpire = getIntent().getIntExtra("isExpire", 0);
		isMaxDateStyle =  getIntent().getStringExtra("maxDate");
		currentDateStr = getDateStr();
		// A passed-in start date wins, and an empty or missing one falls back to the search start
		// date. The end field follows the same rule.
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
				et_start_date.setTextColor(getResources().getColor(
						R.color.font_blue));
				et_end_date.setTextColor(getResources().getColor(
						R.color.font_gray));
				// Clearing the input type only while the field handles its own touch lets it take
				// focus and place the cursor without opening the soft keyboard. The original type
				// is restored afterwards, and returning true ends the touch handling here.
				int inType = et_start_date.getInputType(); // backup the input type
				et_start_date.setInputType(InputType.TYPE_NULL); // disable soft input
				et_start_date.onTouchEvent(event); // call native handler
				et_start_date.setInputType(inType); // restore input type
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
				et_start_date.setTextColor(getResources().getColor(
						R.color.font_gray));
				et_end_date.setTextColor(getResources().getColor(
						R.color.font_blue));
				int inType = et_end_date.getInputType(); // backup the input type
				et_end_date.setInputType(InputType.TYPE_NULL); // disable soft input
				et_end_date.onTouchEvent(event); // call native handler
				et_end_date.setInputType(inType); // restore input type
				et_end_date.setSelection(et_end_date.getText().length());
				datepicker.setDate(et_end_date.getText().toString());
				return true;
			}
		});

		et_start_date
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard is shown again only when the start field still has focus
						// after an editor action; returning false leaves the action to default
						// handling.
						if (v.hasFocus()) {
							showSoftInputFromWindow(et_start_date);
						}
						return false;
					}
				});

		// Example: the minimum is the current moment minus 36 months and the maximum is the
		// current moment plus 108 months, so three years back and nine years ahead.
		long minDate = getDate(0);
		long maxDate = getDate(1);
	    // With maxDate "1" the upper bound becomes search_end_date's day at today's clock time,
	    // replacing the nine-year maximum; search_end_date then has to be in yyyy-MM-dd form.
	    if("1".equals(isMaxDateStyle)){// 最大日期
	    	maxDate=geMaxDate(search_end_date);
	    }



		// The screen opens with the end field focused, blue and driving the picker, which matches
		// flag's starting value of true.
		et_end_date.setFocusable(true);
		et_end_date.requestFocus();
		datepicker.setDividerColor(0xFF0084E8);
		datepicker.setPickerMargin(0, 3);
		datepicker.setMinDate(minDate);
		datepicker.setMaxDate(maxDate);
		datepicker.setDate(et_end_date.getText().toString());
		// Blocking focus for the picker's own children keeps focus on the date field, which
		// onDateChanged checks before it writes.
		datepicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		et_start_date.setTextColor(getResources().getColor(R.color.font_gray));
		et_end_date.setTextColor(getResources().getColor(R.color.font_blue));

		// Starting from the picker's current values keeps the date just taken from the end field
		// while the change listener is attached.
		datepicker.init(datepicker.getYear(), 		// initial year
				datepicker.getMonth(), 		// initial month
				datepicker.getDayOfMonth(), // init day
				new DatePicker.OnDateChangedListener() { // on date changed
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months count from 0, so 0 becomes 1. Both parts are then
						// zero-padded; for example, month index 2 and day 5 give "-03-05".
						monthOfYear += 1;
						String monthOfYear2 = transferFormat(monthOfYear);
						String dayOfMonth2 = transferFormat(dayOfMonth);
						// Text goes only into the field that both has focus and agrees with flag;
						// a change that meets neither pairing updates no field.
						if (et_start_date.hasFocus() && !flag) {
							et_start_date.setText(year + "-" + monthOfYear2+ "-" + dayOfMonth2);
						} else if (et_end_date.hasFocus() && flag) {
							et_end_date.setText(year + "-" + monthOfYear2 + "-"+ dayOfMonth2);
						}
					}
				});
		btn_reset.setOnClickListener(this);
		head_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset:
			// Reset returns to the opening state, with the end field focused and active.
			flag = true;
			et_end_date.setFocusable(true);
			et_end_date.requestFocus();
			et_start_date.setTextColor(getResources().getColor(
					R.color.font_gray));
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
			// If either field cannot be parsed, both dates go back as empty strings.
			try {
				compareDate(et_start_date.getText().toString(), et_end_date
						.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				start_date = "";
				end_date = "";
			}
			Intent mIntent = new Intent();
			mIntent.putExtra("start_date", start_date);
			mIntent.putExtra("end_date", end_date);
			// 设置结果，并进行传送
			this.setResult(0, mIntent);
			this.finish();
			break;
		}
	}

	/**
	 * 如果第一个时间大于第二个时间，那么调换一下
	 * 
	 * @param start_date2
	 * @param end_date2
	 * @throws ParseException
	 */
	private void compareDate(String start_date2, String end_date2)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = sdf.parse(start_date2);
		Date d2 = sdf.parse(end_date2);
		// Equal dates take the else branch, which assigns the same values. For example, start day
		// 20 and end day 4 of one month come back as start day 4 and end day 20.
		if (d1.before(d2)) {
			start_date = start_date2;
			end_date = end_date2;
		} else {
			start_date = end_date2;
			end_date = start_date2;
		}

	}

	/**
	 * Pads a value below 10 with one leading zero, for both months and days: 3 gives "03" and 12
	 * stays "12".
	 */
	private String transferFormat(int monthOfYear) {
		if (monthOfYear < 10) {
			return "0" + monthOfYear;
		}
		return monthOfYear + "";
	}

	public void showSoftInputFromWindow(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_business_select_date;
	}

	/**
	 * Any type other than 0 gives the upper bound. The result is in epoch milliseconds and keeps
	 * the current time of day.
	 */
	public long getDate(int type) {
		Calendar instance = Calendar.getInstance();
		if (type == 0) {
			// 设置最小时间
			instance.add(Calendar.MONTH, -36);
		} else {
			// 设置最大时间
			instance.add(Calendar.MONTH, 108);
		}
		return instance.getTime().getTime();
	}

	/**
	 * Gives today in yyyy-MM-dd form, which reset uses when isExpire is not 1.
	 */
	private String getDateStr() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date(System.currentTimeMillis()));
	}

	/**
	 *
	 * @param searchDate   yyyy-MM-dd 格式
	 * @return
	 */
	public long geMaxDate(String  searchDate){

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf2.parse(searchDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar maxSearchCalendar = Calendar.getInstance();//可查询的最大日期
		maxSearchCalendar.setTime(date);
		int maxSearchYear = maxSearchCalendar.get(Calendar.YEAR);//可查询的最大年份
		int maxSearchMonth = maxSearchCalendar.get(Calendar.MONTH);//可查询的最大月份
		int maxSearchDay = maxSearchCalendar.get(Calendar.DAY_OF_MONTH);//可查询的最大天

		Calendar nowCalendar = Calendar.getInstance();//今天日期

		// Setting today's year, month and day to searchDate's lands on searchDate's date but
		// keeps today's clock time. For example, today day 20 of month 5 and search day 10 of
		// month 3 of the same year gives day 10 of month 3.
		nowCalendar.set(maxSearchYear, maxSearchMonth, maxSearchDay);

		return nowCalendar.getTime().getTime();
	}

}
