/* Stand-in for Tencent Bugly's CrashReport: initCrashReport records the app id and logs uncaught
 * exceptions (tag "CrashReport") before passing them on to the previous handler. Nothing is uploaded. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean inited = false;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        if (inited) {
            return;
        }
        inited = true;
        final String pkg = context.getPackageName();
        if (isDebug) {
            Log.d(TAG, "init " + pkg + " appId=" + appId);
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in " + pkg + " on thread " + t.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
