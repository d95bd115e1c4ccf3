/*
 * Base callback that routes every error map to MyApp.sendErrorMsg, leaving only onSuccess for
 * subclasses to implement.
 */
package com.velroto.moa.util.http;

import android.os.Message;

import com.velroto.moa.util.android.MyApp;

import java.util.Map;

public abstract class HttpMsgCallbackImpl implements HttpMsgCallback {

    @Override
    public abstract void onSuccess(Message msg);

    @Override
    public void onError(Map<String, Object> map) {
        MyApp.sendErrorMsg(map);
    }
}
