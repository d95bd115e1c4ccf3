/*
 * Default callback that parses the response's return_msg text into a map and posts it to the given
 * Handler, while errors go to MyApp.sendErrorMsg.
 */
package com.velroto.moa.util.http;

import android.os.Handler;
import android.os.Message;

import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.MyApp;

import java.util.Map;

public abstract class HttpCallbackNewImpl implements HttpCallbackNew {
    /**
     * 解析返回消息并通过Handler发送
     */
    @Override
    public void onSuccess(Map<String, Object> map, Handler handler) {
        // The response map must hold return_msg; without it, toString throws NullPointerException
        // before anything is posted.
        Map msgMap = CommonUtils.handleMsg(
                map.get("return_msg").toString(), Map.class);
        Message msg = new Message();
        msg.obj = msgMap;
        // Receivers recognise this message by what 99999 and read the parsed map from obj.
        msg.what = 99999;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Map<String, Object> map) {
        MyApp.sendErrorMsg(map);
    }
}
