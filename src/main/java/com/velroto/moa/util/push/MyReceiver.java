/*
 * Handles only JPush custom-message broadcasts: it reads the message text and the extras, parses
 * the extras into a Map, logs both and passes them with the context to
 * PushUtil.receiveMsgController. Broadcasts with any other action are ignored.
 */
package com.velroto.moa.util.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velroto.moa.util.CommonUtils;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送接收类
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "接收到推送消息");
            //获取消息内容
            String msg_content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            //自定义的字段
            Map msg_extra = CommonUtils.handleMsg(bundle.getString(JPushInterface.EXTRA_EXTRA), Map.class);
            System.out.println(msg_extra);
            Log.e("推送内容", "" + msg_extra);
            Log.e("推送内容", "msg_content = " + msg_content);
            // Both the parsed extras and the raw message text go on, so PushUtil decides what the
            // message means.
            PushUtil.receiveMsgController(context,msg_extra,msg_content);
        }
    }
}
