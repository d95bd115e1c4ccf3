/*
 * Base HTTP callback that sends every error map to MyApp.sendErrorMsg, so subclasses implement
 * only onSuccess.
 */
package com.velroto.moa.util.http;

import com.velroto.moa.util.android.MyApp;

import java.util.Map;

public abstract class HttpCallbackImpl implements HttpCallback {


    @Override
    public void onError(Map<String, Object> map) {
        MyApp.sendErrorMsg(map);

    }

    @Override
    public abstract void onSuccess(Map<String, Object> map);
}
