/*
 * Reports the platform API level and pushes an unread count to launcher badges. The count goes
 * both into a notification's number field and into a broadcast that listening launchers can pick
 * up.
 */
package com.velroto.moa.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 获取设备信息，设置桌面角标
 */
public class AcquisitionDeviceInfoUtil {

	public static int getDeviceSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 通知带上角标数字
	 */
	public static void setBadgeNumber(Context context, Notification notification, int notificationId, int count) {
		notification.number = count;
		setBadgeNumber(context, count);
	}

	/**
	 * 向支持角标的桌面广播数字（0为清除）
	 */
	public static void setBadgeNumber(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// The launch activity's class name is added only when the package has a launcher entry;
		// otherwise the broadcast carries just the package name and the count.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}
}
