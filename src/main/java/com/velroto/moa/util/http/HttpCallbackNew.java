/*
 * Callback pair for request outcomes whose success side also receives an Android Handler.
 */
package com.velroto.moa.util.http;

import android.os.Handler;

import java.util.Map;

/**
 * 在android中http请求回调
 *
 */
public interface HttpCallbackNew {
    void onSuccess(Map<String, Object> map, Handler handler);

    void onError(Map<String, Object> map);
}
