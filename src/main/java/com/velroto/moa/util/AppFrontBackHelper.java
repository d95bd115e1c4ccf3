/*
 * Detects when the whole app moves between foreground and background by counting started
 * activities through application lifecycle callbacks. The start that lifts the count from zero to
 * one fires onFront, and the stop that brings it back to zero fires onBack. When one activity
 * opens another, the next starts before the previous stops, so moving between screens fires
 * neither.
 */
package com.velroto.moa.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听应用前后台切换
 */
public class AppFrontBackHelper {

	/**
	 * Replaced on each register call; while it is null, events are dropped but the count still
	 * changes.
	 */
	private OnAppStatusListener mOnAppStatusListener;

	// 处于前台的Activity数量
	private int activityStartCount = 0;

	public void register(Application application, OnAppStatusListener listener) {
		mOnAppStatusListener = listener;
		application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}

	/**
	 * Only the start and stop callbacks do work; the others exist because the interface requires
	 * them.
	 */
	private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityStarted(Activity activity) {
			activityStartCount++;
			if (activityStartCount == 1 && mOnAppStatusListener != null) {
				mOnAppStatusListener.onFront(activity);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			activityStartCount--;
			if (activityStartCount == 0 && mOnAppStatusListener != null) {
				mOnAppStatusListener.onBack(activity);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	public interface OnAppStatusListener {
		void onFront(Activity activity);

		void onBack(Activity activity);
	}
}
