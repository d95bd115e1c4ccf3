/*
 * Callback a dialog uses to report a selected int position.
 */
package com.velroto.moa.util.callback;

/**
 * 设置dialog回调，接收position
 */

public interface DialogCallback {
    void onPosition(int position);
}
