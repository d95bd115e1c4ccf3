/*
 * Shows a date wheel bounded to a range and returns the picked date as text. onCreate reads
 * init_date, start_date, end_date and reset_date from the intent and bounds the picker with
 * geLimitDate. Every wheel change is mirrored into et_init_date as yyyy-MM-dd. Reset restores
 * reset_date, and the confirm label finishes the screen with the field text under the "init_date"
 * extra.
 */
package com.velroto.moa.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class SelectSingleDateActivity extends BaseActivity implements View.OnClickListener {
	@BindView(id = R.id.head_image)
    private TextView head_image;
    @BindView(id = R.id.btn_reset)
    private Button btn_reset;
    @BindView(id = R.id.et_start_date)
    private EditText et_init_date;
    @BindView(id = R.id.tv_date1)
    private TextView tv_date1;
    @BindView(id = R.id.tv_date2)
    private TextView tv_date2;
    @BindView(id = R.id.tv_date3)
    private TextView tv_date3;
    @BindView(id = R.id.datepicker)
	private CustomDatePicker datepicker;
	private String init_date = "";
	private String start_date = "";
	private String end_date = "";
	private String reset_date = "";
    
	@SuppressLint("ClickableViewAccessibility") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("日期选择");
		head_image.setText("确定");
		// Labels follow the language: Chinese shows year, month, day, and other languages show
		// month, day, year.
		if(CommonUtils.isZh(this)){
			tv_date1.setText("年");
			tv_date2.setText("月");
			tv_date3.setText("日");
		}else{
			tv_date1.setText("月");
			tv_date2.setText("日");
			tv_date3.setText("年");
		}
		
		init_date = getIntent().getStringExtra("init_date");
		start_date = getIntent().getStringExtra("start_date");
		end_date = getIntent().getStringExtra("end_date");
		reset_date = getIntent().getStringExtra("reset_date");
		
		et_init_date.setText(init_date);
		
		// setDate runs before init, so the listener is attached with the picker already on
		// init_date.
		datepicker.setDate(init_date);
	    // The lower bound is the start of the start day. The upper bound uses type 1, which keeps
	    // the current time of day on the end day.
	    datepicker.setMinDate(geLimitDate(start_date, 0));
	    datepicker.setMaxDate(geLimitDate(end_date, 1));
	    datepicker.setDividerColor(0xff0084e8);
	    datepicker.setPickerMargin(0, 3);
	    datepicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	    datepicker.init(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                // The picker month is zero-based, so 1 is added. Both parts are padded: month
                // index 2 and day 7 give "-03-07".
                String monthFormat = transferFormat(i1 + 1);
                String dayFormat = transferFormat(i2);

                et_init_date.setText("" + i + "-" + monthFormat + "-" + dayFormat);
            }
        });
	    
	    btn_reset.setOnClickListener(this);
	    head_image.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset:
			et_init_date.setText(reset_date);
			// The picker is moved to the same text, so the wheel and the field agree after a
			// reset.
			datepicker.setDate(et_init_date.getText().toString());
			break;
		case R.id.head_image:
			// The result is sent with RESULT_CANCELED, so callers must read the date from the
			// "init_date" extra under that code.
			Intent itt = new Intent();
			itt.putExtra("init_date", et_init_date.getText().toString());
			setResult(RESULT_CANCELED, itt);
			finish();
			break;
		}
	}
	
	/**
	 * Pads to two digits: 7 becomes "07", and 12 stays "12".
	 */
	private String transferFormat(int str){
       return str < 10 ? "0" + str : "" + str;
    }
	
	/**
	 * 通过String寻找date
	 * @param time
	 * @param type 为0时，直接返回该日期；为1时，以当前时间为基准按年、月、日差值推算出该日期
	 * @return
	 */
	public long geLimitDate(String time,int type){
		// Parses yyyy-MM-dd. Type 0 returns that day at midnight in the default time zone. Type 1
		// starts from now and adds the year, month and day differences, landing on the parsed day
		// but keeping the current time of day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		int y = c1.get(Calendar.YEAR);
		int m = c1.get(Calendar.MONTH);
		int d = c1.get(Calendar.DATE);
		if(type==0){
			return c1.getTime().getTime();
		}else{
			Calendar c3 = Calendar.getInstance();
			int y1 = c3.get(Calendar.YEAR);
			int m1 = c3.get(Calendar.MONTH);
			int d1 = c3.get(Calendar.DATE);
			c3.add( Calendar.YEAR, y-y1);
			c3.add( Calendar.MONTH, m-m1);
			c3.add( Calendar.DATE, d-d1);
			return c3.getTime().getTime();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_select_single_date;
	}

}
