/*
 * Contract for checking permissions and asking for the missing ones. In RequestPermissions, the
 * request methods return true when nothing needs asking and false when a prompt was started.
 */
package com.velroto.moa.util.permissions.request;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface IRequestPermissions {
    List<String> checkPermissionDenied(Context mContext, String[] permissions);
    boolean checkPermissionAllGranted(Context mContext, String[] permissions);
    boolean requestPermissions(Activity mActivity, String[] permissions, int mRequestCode, boolean flag);
    boolean requestPermissions(Activity mActivity, String[] permissions, int mRequestCode);
}
