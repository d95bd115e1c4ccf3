/*
 * Base screen for the app's fragment activities. onCreate requests window features, locks
 * portrait, inflates the layout named by getContentViewId, records the activity in a static list
 * and builds one CustomPopupwindow that the dropdown helpers delegate to. The static list is
 * shared by all instances: it grows in onCreate, shrinks in onDestroy, and lets exitAppFragment
 * finish every open screen. getResources forces the default font scale so text ignores the system
 * font-size setting, and onConfigurationChanged calls it to reapply that when the setting changes.
 * setDialogOneButton shows a one-button message dialog.
 */
package com.velroto.moa.util.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.bindview.BindViewM;
import com.velroto.moa.util.push.PushUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Shared by every subclass instance, so it holds each activity created and not yet destroyed.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Built in onCreate, so setPopupWindow and setPopupWindowId throw a NullPointerException if
	 * called before onCreate.
	 */
	private CustomPopupwindow customPopupwindow;

	private int index = -1;
	private String text = "";

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	protected abstract int getContentViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -----------------------------------------------去除actionbar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both feature requests must come before setContentView below, because requesting a window
		// feature after content is added throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		// ---------------------------------------竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.d("activity_name", this.getClass().getName());
		
		setContentView(getContentViewId());

		activityList.add(this);
		// ---------------------------------------注解
		BindViewM.initBindView(this);
		
		// Field initializers run before onCreate, so pop is still null here. Passing true makes
		// the constructor hand 90 (45 + 45) to CommonUtils.getPopHeight; each show call on the
		// helper then creates its own PopupWindow.
		customPopupwindow = new CustomPopupwindow(this, pop, true);

	}

	/**
	 * --------------------------------------------
	 * 
	 * @Title: setDialogOneButton
	 * @Description: 显示信息对话框
	 */
	public void setDialogOneButton(final String title, final String message,
			final PopUpWindowCallBack callBack, String line_button) {

		final Dialog builder = new Dialog(this, R.style.dialog_corner);
		View v = LayoutInflater.from(BaseFragmentActivity.this).inflate(
				R.layout.dialog_one_button, null);

		TextView cancel_button_message = (TextView) v
				.findViewById(R.id.dialog_one_message);
		Button Ok_button = (Button) v
				.findViewById(R.id.dialog_one_button_sure);
		TextView text_title = (TextView) v.findViewById(R.id.dialog_one_title);

		text_title.setText(title);
		cancel_button_message.setText("message");
		cancel_button_message.setTextSize(18);
		Ok_button.setText(line_button);

		// 弹出框消息
		if (title != null) {
			text_title.setText(title);
		}
		if (message != null) {
			cancel_button_message.setText(message);
		}
		Ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viw) {
				if (callBack != null) {
					callBack.select(0);
				}
				// The dismiss listener is cleared first so a button tap reports select(0) once,
				// not a second time from onDismiss.
				builder.setOnDismissListener(null);
				builder.dismiss();
			}
		});

		// Covers dismissal without the button, such as the back key, so the callback still
		// receives select(0).
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (callBack != null) {
					callBack.select(0);
				}
			}
		});

		builder.setContentView(v);
		builder.show();
		// Window attributes are changed after show, giving the dialog the full screen width with
		// no decor padding.
		Window dialogwindow = builder.getWindow();
		dialogwindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogwindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogwindow.setAttributes(lp);
	}

	/**
	 * ------------------------------------------------ 禁止用户选择字体的大小
	 * -------------------------------------------------
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Calling getResources runs the override below, which resets the font scale to 1 before
		// the superclass handles the change.
		if (newConfig.fontScale != 1) {// 非默认值
			getResources();
		}
		super.onConfigurationChanged(newConfig);

	}

	// 改变头部显示的名字
	public void setTitle(String name) {
		TextView head = (TextView) findViewById(R.id.head_title);
		if(head != null){
			head.setText(name);
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();

		if (res != null) {
			// When the scale is not 1, the configuration is replaced by defaults, bringing the
			// scale back to 1. Density is kept: the device's initial density if the reflective
			// lookup returns a positive value, otherwise the current densityDpi. Example: a system
			// font scale of 1.3 ends as text drawn at 1.0.
			if (res.getConfiguration().fontScale != 1) {// 非默认值
				Configuration newConfig = new Configuration();
				newConfig.setToDefaults();// 设置默认

				int density = getDefaultDisplayDensity();

				newConfig.densityDpi = density > 0 ? density : res.getConfiguration().densityDpi;
				res.updateConfiguration(newConfig, res.getDisplayMetrics());
			}
		}
		return res;
	}

	/**
	 * 获取获取手机默认dpi
	 * 
	 * @return
	 */
	public static int getDefaultDisplayDensity() {
		// Reaches the window manager service through WindowManagerGlobal.getWindowManagerService
		// and asks getInitialDisplayDensity for display 0. Any reflection failure is logged and -1
		// is returned, which getResources treats as keeping the current density.
		try {
			Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
			Method method = clazz.getMethod("getWindowManagerService");
			method.setAccessible(true);
			Object windowManagerService = method.invoke(clazz);

			Method getInitialDisplayDensity = windowManagerService.getClass()
					.getMethod("getInitialDisplayDensity", int.class);
			getInitialDisplayDensity.setAccessible(true);
			Object baseDensity = getInitialDisplayDensity.invoke(
					windowManagerService, 0);
			return (Integer) baseDensity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 
	 * @方法名称:onResumeFragments
	 * @功能描述:(清除消息通知与系统通知)
	 * @间接调用:PushUtil.clearAllBadgeNumber(this)
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		PushUtil.clearAllBadgeNumber(this);
	}

	/**
	 * 
	 * @方法名称:exitAppFragment
	 * @功能描述:(Fragment退出)
	 */
	public static void exitAppFragment() {
		if (activityList != null && activityList.size() > 0) {
			// finish only schedules destruction, and onDestroy removes entries later, so the list
			// does not shrink during this loop and every activity is reached.
			for (int i = 0; i < activityList.size(); i++) {
				activityList.get(i).finish();
			}
		}
	}

	/**
	 * 
	 * @方法名称:onDestroy
	 * @功能描述:(activity移除)
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (activityList != null) {
			activityList.remove(this);
		}
	};

	/**
	 * 
	 * @方法名称:setPopupWindow(key-value当作pop数据的返回~等同String类型最后参数返回均为null~)
	 * @功能描述:(Spinner方式进行内容选择)
	 * @间接调用:PopupWindow/PopUpWindowCallBack
	 * @param pop_data_list
	 * @param cancel_pop
	 * @param contactlist_spinner_list_layout
	 * @param list_name 选中的值~
	 * @param callback 回调
	 */
	public void setPopupWindow(List<String> pop_data_list, View cancel_pop,
			TextView contactlist_spinner_list_layout, String list_name,
			PopUpWindowCallBack callback) {
		// Delegates to setPopupWindowStr. list_name is the entry shown as highlighted, and
		// cancel_pop is the anchor whose width the list takes.
		customPopupwindow.setPopupWindowStr(pop_data_list, cancel_pop,
				contactlist_spinner_list_layout, list_name, callback);
	}

	private PopupWindow pop = null;
	// 调用下拉列表
	/**
	 * 
	 * @方法名称:setPopupWindowId
	 * @功能描述:(id-value方式返回数据~相对键值)
	 * @间接调用:PopupWindow/PopUpWindowCallBack
	 * @param data_list
	 * @param id_list
	 * @param cancel_pop
	 * @param contactlist_spinner_list_layout
	 * @param callback
	 * @param key
	 */
	public void setPopupWindowId(List<String> data_list, List<String> id_list,
			View cancel_pop, TextView contactlist_spinner_list_layout,
			PopUpWindowCallBack callback, String key) {
		// key is matched against id_list to choose the highlighted row. The callback gets the row
		// position, which indexes both lists.
		customPopupwindow.setPopupWindowId(data_list, id_list, cancel_pop,
				contactlist_spinner_list_layout, callback, key);
	}

}
