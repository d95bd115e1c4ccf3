/* Stand-in for the JPush Android SDK's JPushInterface: init/debug flags, the stopped state and the alias
 * (kept per app in SharedPreferences), alias results reported to the app's JPushMessageReceiver, and the
 * intent constants the app's message receiver reads. No push server is contacted. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String TAG = "JPush";

    /** Custom message broadcast (handled by the app's MyReceiver). */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Extra: the message content. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** Extra: the custom fields (JSON). */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Action the app's JPushMessageReceiver is registered for in the manifest. */
    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private static final String PREFS = "cn.jpush.android.stand_in";
    private static final String KEY_STOPPED = "push_stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_INITED = "inited";

    private static boolean debugMode = false;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean(KEY_INITED, true).apply();
        if (debugMode) {
            Log.d(TAG, "init: " + context.getPackageName());
        }
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        if (debugMode) {
            Log.d(TAG, "resumePush");
        }
    }

    /** Stores the alias and reports it (error code 0) with the caller's sequence. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        if (debugMode) {
            Log.d(TAG, "setAlias: " + alias + " sequence=" + sequence);
        }
        reportAlias(context, sequence, alias);
    }

    /** Reports the stored alias (null when none was set) with the caller's sequence. */
    public static void getAlias(Context context, int sequence) {
        reportAlias(context, sequence, prefs(context).getString(KEY_ALIAS, null));
    }

    private static void reportAlias(Context context, int sequence, String alias) {
        final JPushMessage message = new JPushMessage();
        message.setAlias(alias);
        message.setSequence(sequence);
        message.setErrorCode(0);
        final Context appContext = context.getApplicationContext();
        // Callers may be on any thread (PushUtil retries from a Timer); results arrive on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(appContext, message);
            }
        });
    }

    /** Finds the app's receivers for RECEIVE_MESSAGE through the PackageManager and calls them. */
    private static void deliver(Context context, JPushMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (list == null) {
            return;
        }
        for (ResolveInfo info : list) {
            if (info.activityInfo == null) {
                continue;
            }
            try {
                Class<?> c = Class.forName(info.activityInfo.name, true, context.getClassLoader());
                if (JPushMessageReceiver.class.isAssignableFrom(c)) {
                    JPushMessageReceiver receiver = (JPushMessageReceiver) c.getDeclaredConstructor().newInstance();
                    receiver.onAliasOperatorResult(context, message);
                }
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create receiver " + info.activityInfo.name, e);
            }
        }
    }
}
