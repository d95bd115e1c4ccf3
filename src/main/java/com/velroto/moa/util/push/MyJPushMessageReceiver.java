/*
 * Receives JPush alias operation results and, after the base class has handled each one, passes
 * the context and message to PushUtil's alias handler.
 */
package com.velroto.moa.util.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        PushUtil.MyJPushMessageReceiverAliasController(context,jPushMessage);
    }
}
