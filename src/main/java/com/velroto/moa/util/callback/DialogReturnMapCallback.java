/*
 * Callback through which a dialog hands back its result as a map.
 */
package com.velroto.moa.util.callback;

import java.util.Map;

/**
 * 设置dialog回调，接收resultMap
 */

public interface DialogReturnMapCallback {
    void onSuccess(Map<String, Object> resultMap);
}
