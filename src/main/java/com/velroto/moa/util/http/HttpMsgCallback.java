/*
 * Callback pair whose success side receives an Android Message and whose error side receives a
 * map.
 */
package com.velroto.moa.util.http;

import android.os.Message;

import java.util.Map;

/**
 * 在android中http请求回调
 *
 */
public interface HttpMsgCallback {
    void onSuccess(Message msg);

    void onError(Map<String, Object> map);
}
