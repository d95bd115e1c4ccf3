/*
 * Edits one travel expense entry. It fills its fields from a map passed in the launching intent
 * under "detailsMap". Tapping the date row opens a date picker with request code 100, and the
 * chosen date comes back through onActivityResult. On save it checks the required fields, writes
 * the field texts and a summed total back into the map, and returns the map with result code 5.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 差旅费用填写
 */
public class TRExpenseDetailsActivity extends BaseActivity {

	/**
	 * Keys written here on save are the same keys read by init, so a map returned to the caller
	 * can be passed back in to edit the entry again.
	 */
	Map<String, Object> detailsMap = new HashMap<String, Object>();

	/**
	 * 出差日期
	 */
	@BindView(id = R.id.faedt_rl1)
	private RelativeLayout faedt_rl1;

	@BindView(id = R.id.faedt_tv11)
	private TextView faedt_tv11;

	/**
	 * Dates use the yyyy-MM-dd form built by getdate; init_date later holds the date the picker
	 * returned.
	 */
	private String init_date = "";
	private String start_date = "";
	private String end_date = "";

	/**
	 * 出差天数
	 */
	@BindView(id = R.id.faedt_et12)
	private EditText faedt_et12;

	/**
	 * 出发地址
	 */
	@BindView(id = R.id.faedt_et21)
	private EditText faedt_et21;

	/**
	 * 目的地址
	 */
	@BindView(id = R.id.faedt_et22)
	private EditText faedt_et22;

	/**
	 * 长途交通费金额
	 */
	@BindView(id = R.id.faedt_et31)
	private EditText faedt_et31;

	/**
	 * 市内交通费金额
	 */
	@BindView(id = R.id.faedt_et32)
	private EditText faedt_et32;

	/**
	 * 住宿费金额
	 */
	@BindView(id = R.id.faedt_et33)
	private EditText faedt_et33;

	/**
	 * 餐费金额
	 */
	@BindView(id = R.id.faedt_et34)
	private EditText faedt_et34;

	/**
	 * 其他费用金额
	 */
	@BindView(id = R.id.faedt_et35)
	private EditText faedt_et35;

	/**
	 * getTotal_cost adds each fee to this sum during save, and the sum is stored under
	 * "total_cost" as a double.
	 */
	private double all_number = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("费用明细");

		head_image.setText("保存");

		// When the intent has no such extra this becomes null, which replaces the empty map above;
		// init and the save handler both check for null.
		detailsMap = (Map<String, Object>) getIntent().getSerializableExtra(
				"detailsMap");

		init();

	}

	private void init() {

		// The picker's allowed range is fifty years either side of today.
		this.init_date = getdate(1);
		this.start_date = getdate(2);
		this.end_date = getdate(3);

		if (detailsMap != null && detailsMap.size() > 0) {
			faedt_tv11.setText(CommonUtils.getO(detailsMap,"business_trip_date"));
			faedt_et12.setText(CommonUtils.getO(detailsMap,"business_trip_days"));
			faedt_et21.setText(CommonUtils.getO(detailsMap,"start_address"));
			faedt_et22.setText(CommonUtils.getO(detailsMap,"end_address"));
			faedt_et31.setText(CommonUtils.getO(detailsMap,"longDistance_cost"));
			faedt_et32.setText(CommonUtils.getO(detailsMap,"city_cost"));
			faedt_et33.setText(CommonUtils.getO(detailsMap,"hotel_cost"));
			faedt_et34.setText(CommonUtils.getO(detailsMap,"meals_cost"));
			faedt_et35.setText(CommonUtils.getO(detailsMap,"other_cost"));
		}

		faedt_et12.addTextChangedListener(etchangeListener1);

		faedt_et31.addTextChangedListener(etchangeListener2);
		faedt_et32.addTextChangedListener(etchangeListener2);
		faedt_et33.addTextChangedListener(etchangeListener2);
		faedt_et34.addTextChangedListener(etchangeListener2);
		faedt_et35.addTextChangedListener(etchangeListener2);

		faedt_rl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TRExpenseDetailsActivity.this,
						SelectSingleDateActivity.class);
				intent.putExtra("init_date", init_date);
				intent.putExtra("start_date", start_date);
				intent.putExtra("end_date", end_date);
				// reset_date stays today even after init_date has been replaced by a chosen date.
				intent.putExtra("reset_date", getdate(1));
				startActivityForResult(intent, 100);
			}
		});

		head_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getTotal_cost runs only after validation passes, so all_number is added to only
				// on a save that goes through.
				if (issubimt()) {
					Intent intent = new Intent();

					if (detailsMap == null) {
						detailsMap = new HashMap<String, Object>();
					}
					detailsMap.put("business_trip_date",
							faedt_tv11.getText() + "");
					detailsMap.put("business_trip_days",
							faedt_et12.getText() + "");
					detailsMap.put("start_address", faedt_et21.getText() + "");
					detailsMap.put("end_address", faedt_et22.getText() + "");
					detailsMap.put("longDistance_cost",
							getTotal_cost(faedt_et31.getText() + ""));
					detailsMap.put("city_cost",
							getTotal_cost(faedt_et32.getText() + ""));
					detailsMap.put("hotel_cost",
							getTotal_cost(faedt_et33.getText() + ""));
					detailsMap.put("meals_cost",
							getTotal_cost(faedt_et34.getText() + ""));
					detailsMap.put("other_cost",
							getTotal_cost(faedt_et35.getText() + ""));
					// Put after the five getTotal_cost calls, so the total already includes every
					// fee that is not empty.
					detailsMap.put("total_cost", all_number);

					intent.putExtra("detailsMap", (Serializable) detailsMap);
					TRExpenseDetailsActivity.this.setResult(5, intent);
					TRExpenseDetailsActivity.this.finish();
				} else {
					setDialogOneButton(null, "有必填项未填写，请返回填写", null, "知道了");
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// data is null when the picker closes without returning a result, and the date shown
			// stays unchanged.
			if (data == null) {
				return;
			}
			init_date = data.getStringExtra("init_date");
			faedt_tv11.setText(init_date);
			break;
		default:
			break;
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.fol_activity_expense_details_tr;
	}

	/**
	 * Requires the date, the number of days and both addresses, plus at least one of the five
	 * fees. For example, if only the hotel fee is filled in, the check passes.
	 */
	private boolean issubimt() {

		if (TextUtils.isEmpty(faedt_tv11.getText())) {
			return false;
		}
		if (TextUtils.isEmpty(faedt_et12.getText())) {
			return false;
		}
		if (TextUtils.isEmpty(faedt_et21.getText())) {
			return false;
		}
		if (TextUtils.isEmpty(faedt_et22.getText())) {
			return false;
		}
		if (TextUtils.isEmpty(faedt_et31.getText())
				&& TextUtils.isEmpty(faedt_et32.getText())
				&& TextUtils.isEmpty(faedt_et33.getText())
				&& TextUtils.isEmpty(faedt_et34.getText())
				&& TextUtils.isEmpty(faedt_et35.getText())) {
			return false;
		}

		return true;
	}

	private String getTotal_cost(String num) {
		// An empty fee returns "" and adds nothing. Inputs "120.5" and "80" bring all_number to
		// 200.5. Text that Double.valueOf cannot parse throws NumberFormatException.
		if (!"".equals(num)) {
			double num1 = Double.valueOf(num);
			/**
			 * 总计
			 */
			all_number += num1;
			return num;
		}
		return "";
	}

	/**
	 * 1 当前日期
	 * 
	 * 2 五十年前的同一日期
	 * 
	 * 3 五十年后的同一日期
	 */
	public String getdate(int type) {
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added to get the month number.
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		String ms = getDate(m + "");
		String ds = getDate(d + "");
		switch (type) {
		case 1:
			return y + "-" + ms + "-" + ds;
		case 2:
			return (y - 50) + "-" + ms + "-" + ds;
		case 3:
			return (y + 50) + "-" + ms + "-" + ds;
		}
		// Any type other than 1, 2 or 3 gives an empty string.
		return "";

	}

	/**
	 * Pads a one-digit number to two digits, so "3" becomes "03" and "12" stays "12".
	 */
	private String getDate(String sm) {
		int i = sm.length();
		if (i == 1) {
			sm = "0" + sm;
		}
		return sm;
	}

}
