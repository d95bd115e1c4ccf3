/*
 * Starts the app-wide services and turns server or network error maps into visible actions.
 * onCreate stores the application context in the static mContext, opens the shared SQLite
 * database, sets up the image loader and registers a listener that toasts when the app goes to the
 * background. sendErrorMsg maps an error_code string to a message code and posts it to mHandler.
 * Its handleMessage then logs, toasts, or opens LoginActivity, and both steps depend on mContext,
 * so onCreate must have run first.
 */
package com.velroto.moa.util.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.common.fragment.MeFragment;
import com.velroto.moa.util.AppFrontBackHelper;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.setPrinter.commonUtils.DeviceConnFactoryManager;
import com.velroto.moa.util.setPrinter.commonUtils.HDConstantUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 程序入口，异常处理，图片初始化加载器。
 * 
 *
 */
@SuppressWarnings("deprecation")
public class MyApp extends Application {
	public static Context mContext;
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	IRequestPermissions requestPermissions = RequestPermissions.getInstance();

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	@SuppressLint("HandlerLeak")
	public static Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				Log.e("输入输出异常:", "异常类型：" + msg.obj);
				break;
			case 202:
				String message = "当前网络已经断开,请检查后重试！";
				ToastUtils.getInstance(mContext).showShortToast(message);
				break;
			case 300:
				Log.e("运行时异常:", "异常类型：" + msg.obj);
				break;
			// Code 505 carries no obj and only opens LoginActivity. FLAG_ACTIVITY_NEW_TASK is
			// needed because mContext is the application context, not an activity.
			case 505:
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);// 跳转页面
				break;
			case 600:
				Log.e("其他异常:", "异常类型：" + msg.obj);
				break;
			case 808:
				ToastUtils.getInstance(mContext).showShortToast(msg.obj + "");
				break;
			// Code 998 (error_code 998 or 003) shows the server text. It then wipes the stored
			// login rows, notifications, notice id and sequence, paired printers and open printer
			// ports before opening LoginActivity.
			case 998:
				ToastUtils.getInstance(mContext).showShortToast(msg.obj + "");
				DataBaseUtil.deleteAllInfo(UserLoginInfo.class);
				// 清除所有推送信息
				PushUtil.clearAllNotify();
				MeFragment.flag = 0;
				// 清除提醒消息记录
				MySharedPreferences.getInstance(mContext).setNoticeId("");
				MySharedPreferences.getInstance(mContext).setSequence(0);
				// 清除打印机
				HDConstantUtils.removeAllPairedDevice();
				DeviceConnFactoryManager.closeAllPort();
				HDConstantUtils.clear(MyApp.getContext());
				Intent intent1 = new Intent();
				intent1.setClass(mContext, LoginActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent1);// 跳转页面
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the database opens; DataBaseUtil.getSQLiteDatabase also falls back on this
		// context when reopening.
		mContext = getApplicationContext();
		DataBaseUtil.create_SQLite(mContext);// 实例化数据库
		initImageLoader(mContext);// 图片初始化加载器
		initAppBackHelper();

	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 对各种错误进行处理，并返回通知码。
	 * 
	 * @param resultMap
	 */
	public static void sendErrorMsg(Map<String, Object> resultMap) {
		Message msg = new Message();
		// A missing error_code makes toString throw NullPointerException, while a missing
		// error_msg becomes the text null through concatenation. Example: error_code 003 yields
		// what 998 with obj set to the message.
		String errorCode = resultMap.get("error_code").toString();
		String errorMsg = resultMap.get("error_msg")+"";
		if ("020".equals(errorCode)) {
			msg.what = 202;
		} else if ("050".equals(errorCode)) {
			msg.what = 505;
		} else if ("998".equals(errorCode)||"003".equals(errorCode)) {
			msg.what = 998;
			msg.obj = errorMsg;
		} else if ("010".equals(errorCode)) {
			// For error_code 010 the exception under error_exception picks the log category:
			// IOException gives 200, any other RuntimeException gives 300, and anything else, null
			// included, gives 600.
			Exception e = (Exception) resultMap.get("error_exception");
			if (e instanceof IOException) {
				msg.what = 200;
			} else if (e instanceof RuntimeException) {
				msg.what = 300;
			} else {
				msg.what = 600;
			}
			msg.obj = e;
		} else {
			msg.what = 808;// 服务器异常消息通知码
			msg.obj = errorMsg;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 监听前后台
	 */
	private void initAppBackHelper() {
		AppFrontBackHelper helper = new AppFrontBackHelper();
		// 第一个参数:Application,第二个参数:APP前后台状态监听器
		helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
			@Override
			public void onFront(Activity activity) {
			}

			@Override
			public void onBack(Activity activity) {
				ToastUtils.getInstance(mContext).showShortToast(CommonUtils.getAppName(mContext) + "已退至后台");
			}
		});
	}

	/* 通用图片加载初始化参数 */
	private void initImageLoader(Context context) {
		MyImageLoaderManager.getInstance(context).initImageLoader();
	}
}
