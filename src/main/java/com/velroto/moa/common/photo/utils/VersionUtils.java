/*
 * Static version check whose answer never depends on the device's actual SDK level.
 */
package com.velroto.moa.common.photo.utils;

import android.annotation.SuppressLint;

/**
 * 判断系统版本
 *
 */
public class VersionUtils {
    /**
     * 判断是否为 android Q，当前固定返回 false
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAndroidQ() {
        return false;
    }
}
