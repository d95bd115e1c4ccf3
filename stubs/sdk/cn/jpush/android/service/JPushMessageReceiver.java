/* Stand-in for the JPush Android SDK's JPushMessageReceiver: the base class of the app's receiver for
 * operation results. The stand-in JPushInterface resolves the app's subclass (manifest action
 * cn.jpush.android.intent.RECEIVE_MESSAGE) and calls onAliasOperatorResult on the main thread. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /** Results are delivered by direct call, not as broadcasts; a broadcast reaching here is only logged. */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPush", "JPushMessageReceiver.onReceive: " + intent.getAction());
    }

    /** setAlias / getAlias result. */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.d("JPush", "onAliasOperatorResult: " + jPushMessage);
    }
}
