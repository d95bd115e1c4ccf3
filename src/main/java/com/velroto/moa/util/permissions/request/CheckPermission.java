/*
 * Checks runtime permission state for an array of permission names through
 * ContextCompat.checkSelfPermission, either as one yes/no answer or as the sublist still denied.
 * Both methods are static and keep no state.
 */
package com.velroto.moa.util.permissions.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {

    /**
     * 判断是否给予了权限
     */
    public static boolean checkPermissionAllGranted(Context mContext, String[] permissions) {
        boolean isAllGranted = true;
        // Stops at the first ungranted permission. An empty array leaves the flag true, so having
        // nothing to check counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        return isAllGranted;
    }

    /**
     * 检测权限，返回没有被授权的权限集合
     */
    public static List<String> checkPermissionDenied(Context mContext, String[] permissions) {
        // 创建一个mPermissionDeniedList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionDeniedList中
        List<String> mPermissionDeniedList = new ArrayList<>();
        // Keeps input order and any duplicates. An empty result means every listed permission is
        // granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                // 用户没有拥有该权限，添加到mPermissionDeniedList中
                mPermissionDeniedList.add(permission);
            }
        }
        return mPermissionDeniedList;
    }
}
