/*
 * Abstract base for DialogReturnMapCallback; subclasses must still supply onSuccess for the result
 * map.
 */
package com.velroto.moa.util.callback;

import java.util.Map;

/**
 * 设置dialog回调，接收resultMap
 */

public abstract class DialogReturnMapCallbackImpl implements DialogReturnMapCallback {
    @Override
    public abstract void onSuccess(Map<String, Object> resultMap);
}
