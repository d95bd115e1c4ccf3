/*
 * Abstract base for DialogCallback; subclasses must still supply onPosition.
 */
package com.velroto.moa.util.callback;

/**
 * 设置dialog回调，接收position
 */

public abstract class DialogCallbackImpl implements DialogCallback {
    @Override
    public abstract void onPosition(int position);
}
