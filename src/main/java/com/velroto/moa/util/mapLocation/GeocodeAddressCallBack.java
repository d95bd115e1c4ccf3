/*
 * Callback pair for a location request: onSuccess receives a Message and onError a result map.
 */
package com.velroto.moa.util.mapLocation;

import android.os.Message;

import java.util.Map;

/**
 * 定位回调：成功时msg.obj为AMapLocation，失败时map中ret_msg为提示
 */
public interface GeocodeAddressCallBack {

	void onSuccess(Message msg);

	void onError(Map<String, Object> map);
}
