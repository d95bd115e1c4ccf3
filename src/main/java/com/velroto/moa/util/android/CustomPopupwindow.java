/*
 * Builds the app's list popups and a home panel around a single PopupWindow field. Each list
 * method inflates a list layout, works out which row to highlight, fills a PopUpWindowAdapter or a
 * plain ArrayAdapter, and replaces the pop field with a new PopupWindow anchored to a caller's
 * view. A row tap passes the row position to the callback and dismisses the popup. The height for
 * setPopupWindow, setPopupWindowId and setPopupWindowStr is popHeight, fixed once in the
 * constructor through CommonUtils.getPopHeight. showPopWindowHome shows today's date and an
 * editable motto kept in the default SharedPreferences, dimming the activity until it closes, so
 * context must be an Activity there.
 */
package com.velroto.moa.util.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CustomPopupwindow {
	/**
	 * Holds only the most recent popup. Every show method assigns a new PopupWindow here, so
	 * CustomPopwindowClose and the row listeners act on that latest one.
	 */
	private PopupWindow pop;
	private Context context;
	private Button finishButton;
	private EditText message;
	/**
	 * Edit-button state in the home panel: 0 means the next press starts editing, 1 means the next
	 * press closes the panel; onDismiss resets it to 0.
	 */
	private int flag = 0;
	/**
	 * Date parts filled by StringData; mWay ends as a weekday name.
	 */
	private String mYear;
	private String mMonth;
	private String mDay;
	private String mWay;

	/**
	 * Both are set by showPopWindowHome, and the editor saves the motto when that panel is
	 * dismissed.
	 */
	private SharedPreferences sprefs;
	private SharedPreferences.Editor editor;
	
	//调整pop适配屏幕高度
	private int popHeight = 0;
	/**
	 * These 45s are summed into the offset handed to CommonUtils.getPopHeight, depending on which
	 * constructor and argument are used.
	 */
	private int actionBarHeight = 45;
	private int screeningHeight = 45;
	private int screenSecondHeight = 45;

	/**
	 * 
	 * @param context
	 * @param pop
	 * @param i
	 *            参数decide pop适配屏幕高度(1.二级筛选自适应 2.三级筛选自适应 应对案例：筛选可折叠~)
	 */
	public CustomPopupwindow(Context context, PopupWindow pop, int i) {
		this.context = context;
		this.pop = pop;
		
		// i == 1 gives 45 + 45 = 90, i == 2 gives 135, and any other value gives 0.
		int decide = 0;
		if(i == 1){
			decide = actionBarHeight + screeningHeight;
		}else if(i == 2){
			decide = actionBarHeight + screeningHeight + screenSecondHeight;
		}
		
		popHeight = CommonUtils.getPopHeight(context,decide);
	}

	/**
	 * 
	 * @param context
	 * @param pop
	 * @param decide
	 *            参数就采用!decide使用(false则pop不折叠 true则pop折叠~) pop适配屏幕高度
	 */
	public CustomPopupwindow(Context context, PopupWindow pop, boolean decide) {
		this.context = context;
		this.pop = pop;
		
		// true gives an offset of 90, false gives 0.
		popHeight = CommonUtils.getPopHeight(context,(decide ? actionBarHeight + screeningHeight : 0));
	}

	public void CustomPopwindowClose() {
		// Does nothing when no popup has been shown yet or the latest one is already closed.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * 
	 * @方法名称:setPopupWindow
	 * @功能描述:(设置弹出弹框)
	 */
	public void setPopupWindow(List<String> pop_data_list, View cancel_pop,
			TextView contactlist_spinner_list_layout,
			final PopUpWindowCallBack callBack, String key) {
		View layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.contactlist_spinner_list_view, null);
		LinearLayout contactlist_spinner_list_listView_layout = (LinearLayout) layout
				.findViewById(R.id.contactlist_spinner_list_listView_layout);
		ListView contactlist_spinner_list_listView = (ListView) layout
				.findViewById(R.id.contactlist_spinner_list_listView);
		// 获取值
		Integer num = 0;
		// With a key, the first row equal to the key or to the TextView's current text wins; if
		// none matches, num stays 0 and the first row is highlighted.
		if (key != null) {
			for (int i = 0; i < pop_data_list.size(); i++) {
				if (key.equals(pop_data_list.get(i))
						|| contactlist_spinner_list_layout.getText().toString()
								.equals(pop_data_list.get(i))) {
					num = i;
					break;
				}
			}
		} else {
			// num is set to null at the end of every non-matching pass, and a match breaks out
			// first, so the result is the matching index or null; an empty list leaves 0. Example:
			// rows A, B, C with text B give null at i=0, then a match at i=1, so num=1.
			for (int i = 0; i < pop_data_list.size(); i++) {
				if (contactlist_spinner_list_layout.getText().toString()
						.equals(pop_data_list.get(i))) {
					num = i;
					break;
				}
				// 未匹配时不选中任何项
				num = null;
			}
		}

		PopUpWindowAdapter adapter = new PopUpWindowAdapter(context,
				pop_data_list, num);
		contactlist_spinner_list_listView.setAdapter(adapter);
		// The popup takes the anchor's width, and its height is popHeight from the constructor.
		int width = cancel_pop.getWidth();
		// The view given to this constructor is replaced by setContentView(layout) below.
		pop = new PopupWindow(contactlist_spinner_list_layout);
		// 设置宽高
		pop.setWidth(width);
		pop.setHeight(popHeight);
		// 设置弹窗的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置触屏可见
		pop.setOutsideTouchable(true);
		// 设置可获取焦点
		pop.setFocusable(true);
		// 设置弹窗的布局
		pop.setContentView(layout);
		// Shown directly below cancel_pop with no offset.
		pop.showAsDropDown(cancel_pop, 0, 0);
		contactlist_spinner_list_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						// The chosen text is written back into the TextView, so the next call
						// finds and highlights that row.
						callBack.select(position);
						contactlist_spinner_list_layout.setText(pop_data_list
								.get(position));
						pop.dismiss();
					}
				});
		// Taps on the area around the list close the popup.
		contactlist_spinner_list_listView_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
	}

	/**
	 * 
	 * @方法名称:setPopupWindow(id-value的pop类型)
	 * @功能描述:(设置弹出弹框)
	 * @param pop_data_list
	 * @param pop_id_list可作为
	 *            id值使用
	 * @param cancel_pop
	 * @param contactlist_spinner_list_layout
	 * @param callback
	 * @param key
	 */
	public void setPopupWindowId(List<String> pop_data_list,
			List<String> pop_id_list, View cancel_pop,
			TextView contactlist_spinner_list_layout,
			final PopUpWindowCallBack callback, String key) {
		View layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.contactlist_spinner_list_view, null);
		LinearLayout contactlist_spinner_list_listView_layout = (LinearLayout) layout
				.findViewById(R.id.contactlist_spinner_list_listView_layout);
		ListView contactlist_spinner_list_listView = (ListView) layout
				.findViewById(R.id.contactlist_spinner_list_listView);
		
		// 获取值
		Integer num = 0;
		// The highlight is chosen by id: the row whose pop_id_list entry equals key, else row 0;
		// the two lists are read as parallel by index. Example: ids 10 and 20 with key 20
		// highlight row 1.
		if (key != null && !TextUtils.isEmpty(key)) {
			for (int i = 0; i < pop_id_list.size(); i++) {
				if (key.equals(pop_id_list.get(i))) {
					num = i;
					break;
				}
			}
		} else {
			num = 0;
		}

		PopUpWindowAdapter adapter = new PopUpWindowAdapter(context,
				pop_data_list, num);
		contactlist_spinner_list_listView.setAdapter(adapter);
		int width = cancel_pop.getWidth();
		pop = new PopupWindow(contactlist_spinner_list_layout);
		// 设置宽高
		pop.setWidth(width);
		pop.setHeight(popHeight);
		// 设置弹窗的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置触屏可见
		pop.setOutsideTouchable(true);
		// 设置可获取焦点
		pop.setFocusable(true);
		// 设置弹窗的布局
		pop.setContentView(layout);
		pop.showAsDropDown(cancel_pop, 0, 0);
		contactlist_spinner_list_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						callback.select(position);
						contactlist_spinner_list_layout.setText(pop_data_list
								.get(position));
						pop.dismiss();
					}
				});
		contactlist_spinner_list_listView_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
	}

	/**
	 * Restores full window opacity when a popup using it closes. It casts context, so it needs an
	 * Activity.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		public void onDismiss() {
			backgroundAlpha((Activity) context, 1f);
		}
	}

	/**
	 * 
	 * @param view
	 * @param ary
	 * @param id
	 */
	public void setPopUpWindowAtBottom(View view, List<String> ary,
			final TextView id, final PopUpWindowCallBack callBack, String key) {
		View layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.spinner_list_view, null);
		ListView spinner_list_listView = (ListView) layout
				.findViewById(R.id.spinner_list_listView);
		// 获取值
		Integer num = 0;
		// With no key, the rule matches setPopupWindow: the matching index or null. With a key
		// there is no break, so the last row equal to the key or the text wins, and no match
		// leaves 0. Example: rows A, B, A with key A give 2.
		if (key == null) {
			for (int i = 0; i < ary.size(); i++) {
				if (id.getText().toString().equals(ary.get(i))) {
					num = i;
					break;
				}
				// 未匹配时不选中任何项
				num = null;
			}
		} else {
			for (int i = 0; i < ary.size(); i++) {
				if (key.equals(ary.get(i))
						|| id.getText().toString().equals(ary.get(i))) {
					num = i;
				}
			}
		}
		PopUpWindowAdapter adapter = new PopUpWindowAdapter(context, ary, num);
		spinner_list_listView.setAdapter(adapter);

		int width = view.getWidth();

		pop = new PopupWindow(view);
		// 设置宽高
		pop.setWidth(width);
		// Height wraps the list instead of using popHeight.
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹窗的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new poponDismissListener());

		// 设置触屏可见
		pop.setOutsideTouchable(true);
		// 设置可获取焦点
		pop.setFocusable(true);
		// 设置弹窗的布局
		pop.setContentView(layout);
		// Placed at the bottom of the window that holds view, offset 10 px in x and y. It does not
		// dim, but its dismiss listener still resets alpha to 1.
		pop.showAtLocation(view, Gravity.BOTTOM, 10, 10);

		spinner_list_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						callBack.select(position);
						id.setText(ary.get(position));

						pop.dismiss();
					}
				});
	}

	public void setPopupWindowAtRight(List<String> ary, View view,
			final PopUpWindowCallBack callBack) {
		View layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.spinner_list_view, null);
		ListView contactlist_spinner_list_listView = (ListView) layout
				.findViewById(R.id.spinner_list_listView);
		contactlist_spinner_list_listView.setBackgroundColor(context
				.getResources().getColor(R.color.line_black));
		// A plain ArrayAdapter, so no row is highlighted.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.item_pop_window_right, ary);
		contactlist_spinner_list_listView.setAdapter(adapter);
		int width = view.getWidth();
		pop = new PopupWindow(view);
		// 设置宽高
		pop.setWidth(width / 4);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹窗的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置触屏可见
		pop.setOutsideTouchable(true);
		// 设置可获取焦点
		pop.setFocusable(true);
		// 设置弹窗的布局
		pop.setContentView(layout);
		// Width is a quarter of the anchor and the x offset is three quarters minus 30. Example: a
		// 400 px anchor gives a 100 px list starting at 270, so its right edge sits 30 px inside
		// the anchor's.
		pop.showAsDropDown(view, ((width / 4) * 3) - 30, 0);

		contactlist_spinner_list_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						callBack.select(position);
						pop.dismiss();
					}
				});
	}

	@SuppressLint("WrongConstant")
	public void showPopWindowHome(final View target,
			final PopUpWindowCallBack callBack, View.OnClickListener onClickListener) {
		// Preferences and editor are kept in fields so onDismiss can save the motto.
		sprefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sprefs.edit();
		ViewGroup menuView = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.dialog_home, null);
		LinearLayout pop_lauout = (LinearLayout) menuView
				.findViewById(R.id.dialog_home_parent_layout);
		TextView dialog_home_year_text = (TextView) menuView
				.findViewById(R.id.dialog_home_year_text);
		TextView dialog_home_year_week = (TextView) menuView
				.findViewById(R.id.dialog_home_year_week);
		// StringData must run first, since the date text reads mYear, mMonth, mDay and mWay.
		StringData();
		dialog_home_year_text.setText(mYear + "." + mMonth + "." + mDay);
		dialog_home_year_week.setText(mWay);
		message = (EditText) menuView.findViewById(R.id.dialog_home_message_text);
		// A saved motto replaces the layout's text only when it is non-empty.
		if(!sprefs.getString("motto", "").equals("")){
			message.setText(sprefs.getString("motto", ""));
		}
		finishButton = (Button) menuView
				.findViewById(R.id.dialog_home_edit_button);
		// 获取Typeface对象
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/thread_font.ttf");
	    message.setTypeface(typeFace);
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				message.setCursorVisible(true);
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The first press enables editing and puts the cursor at the end; the second
				// closes the panel, and onDismiss then saves the text.
				if (flag == 0) {
					flag = 1;
					message.setCursorVisible(true);
					message.setSelection(message.getText().length());		
				} else if (flag == 1) {
					flag = 0;
					pop.dismiss();
				}
			}

		});
		// All three buttons share the caller's listener and do not close the panel here.
		menuView.findViewById(R.id.dialog_home_button_new_task).setOnClickListener(onClickListener);
		menuView.findViewById(R.id.dialog_home_button_feed_back).setOnClickListener(onClickListener);
		menuView.findViewById(R.id.dialog_home_button_look_task).setOnClickListener(onClickListener);
		
		
		int width = target.getWidth();
		pop = new PopupWindow(context);
		// 设置宽高
		pop.setWidth(width);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹窗的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		
		// Dims the activity to half opacity while the panel is up; onDismiss restores 1.
		backgroundAlpha((Activity) context, 0.5f);// 0.0-1.0
		
		// 设置触屏可见
		pop.setOutsideTouchable(true);
		// 设置可获取焦点
		pop.setFocusable(true);
		// 设置弹窗的布局
		pop.setContentView(menuView);

		pop.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// The later setSoftInputMode call sets the mode the popup keeps, ADJUST_RESIZE, which asks
		// for the window to be resized around the keyboard.
		pop.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Bottom gravity, with a 20 px x offset and a 75 dp y offset converted to pixels by
		// DisplayUtils.dip2px.
		pop.showAtLocation(target, Gravity.BOTTOM, 20,DisplayUtils.dip2px(context, 75)); 
		// Registered after show. Each close restores opacity, resets flag, writes the motto with
		// commit, which saves synchronously, and then calls select(0).
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha((Activity) context, 1f);
				flag = 0;
				message.setSelection(message.getText().length());
				editor.putString("motto", message.getText().toString());
				editor.commit();	
				callBack.select(0);
			}
		});
	}

	// 设置屏幕透明度
	public void backgroundAlpha(Activity context, float f) {
		// Sets the activity window's own alpha. FLAG_DIM_BEHIND is added on every call and never
		// cleared here.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = f;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	public void StringData(){
		// Fields are read in the fixed GMT+8 zone. Calendar.MONTH counts from 0, hence the +1, and
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped below to weekday names.
		// Values are not zero-padded: the 5th of March gives "3" and "5".
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR));// 获取当前年份
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "星期天";
		} else if ("2".equals(mWay)) {
			mWay = "星期一";
		} else if ("3".equals(mWay)) {
			mWay = "星期二";
		} else if ("4".equals(mWay)) {
			mWay = "星期三";
		} else if ("5".equals(mWay)) {
			mWay = "星期四";
		} else if ("6".equals(mWay)) {
			mWay = "星期五";
		} else if ("7".equals(mWay)) {
			mWay = "星期六";
		}
	}
	public void setPopupWindowStr(List<String> pop_data_list, View view,
			final TextView id, String str, final PopUpWindowCallBack callBack) {
		View layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.contactlist_spinner_list_view, null);
		LinearLayout contactlist_spinner_list_listView_layout = (LinearLayout) layout
				.findViewById(R.id.contactlist_spinner_list_listView_layout);
		ListView contactlist_spinner_list_listView = (ListView) layout
				.findViewById(R.id.contactlist_spinner_list_listView);
		// 获取值
		Integer num = 0;
		// Same rule as setPopupWindow without a key: the matching index, null if none, 0 for an
		// empty list. str must be non-null whenever the list has rows.
		for (int i = 0; i < pop_data_list.size(); i++) {
			if (str.equals(pop_data_list.get(i))) {
				num = i;
				break;
			}
			// 未匹配时不选中任何项
			num = null;
		}
		PopUpWindowAdapter adapter = new PopUpWindowAdapter(context,
				pop_data_list, num);
		contactlist_spinner_list_listView.setAdapter(adapter);
		int width = view.getWidth();
		// Unlike setPopupWindow, a row tap here does not write the chosen text into id; that is
		// left to the callback.
		pop = new PopupWindow(id);
		pop.setWidth(width);
		pop.setHeight(popHeight);
		// A non-null background lets outside touches and the back key dismiss the window on older
		// Android versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置触屏可见
		pop.setOutsideTouchable(true);
		// 设置可获取焦点
		pop.setFocusable(true);
		// 设置弹窗的布局
		pop.setContentView(layout);

		pop.showAsDropDown(view, 0, 0);
		contactlist_spinner_list_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						callBack.select(position);
						pop.dismiss();
					}
				});
		contactlist_spinner_list_listView_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
	}

}
