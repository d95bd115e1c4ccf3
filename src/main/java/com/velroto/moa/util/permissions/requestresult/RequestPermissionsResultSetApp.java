package com.velroto.moa.util.permissions.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;

/**
 * 在 Activity 的 onRequestPermissionsResult 中使用的通用处理：全部授权时返回 true，否则对未授权的权限重新发起请求
 */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static RequestPermissionsResultSetApp requestPermissionsResultSetApp;
    private static IRequestPermissions requestPermissions;

    static {
        // Fetched once when the class loads and shared by every instance.
        requestPermissions = RequestPermissions.getInstance();
    }

    public RequestPermissionsResultSetApp() {
    }

    /**
     * Created lazily on first call; the constructor is public, so other instances can still exist.
     */
    public static RequestPermissionsResultSetApp getInstance() {
        if (requestPermissionsResultSetApp == null) {
            requestPermissionsResultSetApp = new RequestPermissionsResultSetApp();
        }
        return requestPermissionsResultSetApp;
    }


    @Override
    public boolean doRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults, int requestCode) {
        boolean boo = grantResults.length > 0;
        // An empty grantResults (interrupted request) sets boo false, so it never counts as fully granted.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) boo = false;
        }
        if (boo == true) return boo;


        // grantResults is read with the permissions index, so both arrays must be the same length.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // 判断是否弹出一个弹窗,true->已经弹出弹窗授权,false->从未弹出过
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                if (showRequestPermission == false) {
                    // The whole permissions array is passed, and one request is issued for the
                    // first denied entry.
                    requestPermissions.requestPermissions(activity, permissions, requestCode, false);
                } else {
                    // 如果点击了用户拒绝，则弹出弹窗，提示用户授权
                    requestPermissions.requestPermissions(activity, permissions, requestCode, true);
                }
                break;
            }
        }
        // Reached after a denial or an empty (interrupted) result, so this always returns false.
        return boo;
    }
}
