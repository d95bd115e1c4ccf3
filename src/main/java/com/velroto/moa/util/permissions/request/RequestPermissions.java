/*
 * Asks the user for permissions that are not yet granted, and skips every check below API 23. The
 * three-argument request goes straight to the system dialog via ActivityCompat. The four-argument
 * one builds a message chosen by request code and hands it to SetPermissions, which opens either a
 * purpose dialog or the app settings page. Both look up denied permissions through the static
 * singleton, which delegates to CheckPermission, so getInstance must have run before either
 * request method.
 */
package com.velroto.moa.util.permissions.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.velroto.moa.util.AcquisitionDeviceInfoUtil;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.requestresult.SetPermissions;

import java.util.List;

public class RequestPermissions implements IRequestPermissions {

    /**
     * Created lazily by getInstance; the request methods read this field directly rather than
     * using this.
     */
    private static RequestPermissions requestPermissions;

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static RequestPermissions getInstance() {
        //单例模式
        if (requestPermissions == null) {
            requestPermissions = new RequestPermissions();
        }
        return requestPermissions;
    }

    @Override
    public boolean requestPermissions(Activity mActivity, String[] permissions, int mRequestCode, boolean isOpenRationale) {
        // Below Marshmallow, permissions are granted at install time, so this reports granted
        // without checking.
        if(AcquisitionDeviceInfoUtil.getDeviceSDK() < Build.VERSION_CODES.M){return true;}
        return requestNeedPermission(mActivity,permissions,mRequestCode,isOpenRationale);
    }

    @Override
    public boolean requestPermissions(Activity mActivity, String[] permissions, int mRequestCode) {
        //如果小于sdk23的系统不需要考虑获取权限的问题
        if(AcquisitionDeviceInfoUtil.getDeviceSDK() < Build.VERSION_CODES.M){return true;}
        //判断是否已经赋予权限
        List<String> mPermissionDeniedList = requestPermissions.checkPermissionDenied(mActivity,permissions);
        // One denied permission is enough to trigger a request, and the whole original array is
        // passed, including permissions already granted. Returning false tells the caller to wait
        // for the result callback carrying mRequestCode.
        if (mPermissionDeniedList.size() == 0) {
            //有权限
            return true;
        } else {
            //没有权限 申请权限
            ActivityCompat.requestPermissions(mActivity,permissions, mRequestCode);
            return false;
        }
    }

    /**
     * Picks a tip text by request code: a true rationale flag selects the purpose wording plus
     * PermissionTip3, and false selects the "failed" wording plus PermissionTip2. The codeSMS and
     * codeContacts branches, and any code that matches no branch, leave the message empty.
     */
    private boolean requestNeedPermission(Activity mActivity, String[] permissions, int mRequestCode, boolean isOpenRationale) {
        List<String> mPermissionList = requestPermissions.checkPermissionDenied(mActivity,permissions);
        if (mPermissionList.size() == 0) {//有权限
            return true;
        } else {//没有权限 申请权限
            String mTipMessage = "";

            if (mRequestCode == PermissionsUtils.codeStorage) {
                mTipMessage = isOpenRationale?"用于保存图片及临时文件,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,为了保存图片及临时文件处理,需要申请以上权限,"
                        +PermissionsUtils.PermissionTip2;

            } else if (mRequestCode == PermissionsUtils.codeCamera) {
                mTipMessage = isOpenRationale?"用于访问存储和拍照及相机功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,用于访问存储和拍照及相机功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip2;

            } else if (mRequestCode == PermissionsUtils.codeCall) {
                mTipMessage = isOpenRationale?"用于拨打电话功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,使用拨打电话功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip2;

            } else if (mRequestCode == PermissionsUtils.codeLocation) {
                mTipMessage = isOpenRationale?"用于获取定位信息以满足业务需要,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,用于获取定位信息以满足业务需要,需要申请以上权限"
                        +PermissionsUtils.PermissionTip2;

            } else if (mRequestCode == PermissionsUtils.codeAudio) {
                mTipMessage = isOpenRationale?"用于语音及录音功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,用于语音及录音功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip2;

            } else if (mRequestCode == PermissionsUtils.codeSMS) {

            } else if (mRequestCode == PermissionsUtils.codeContacts) {

            } else if (mRequestCode == PermissionsUtils.codeBluetooth) {
                mTipMessage = isOpenRationale?"用于蓝牙连接打印机功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,用于蓝牙连接打印机功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip2;
            }else if (mRequestCode == PermissionsUtils.codeBodySensors) {//健康运动权限
                mTipMessage = isOpenRationale?"用于XXXX功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,用于XXXX功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip2;
            }else if (mRequestCode == PermissionsUtils.codeCam) {
                mTipMessage = isOpenRationale?"用于实现扫一扫功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip3:"获取权限失败,用于实现扫一扫功能,需要申请以上权限"
                        +PermissionsUtils.PermissionTip2;
            }


            // Only the denied permissions are turned into display names, while the full array
            // still goes to the purpose dialog for the later request.
            String mPermissionName = PermissionsUtils.getInstance().getPermissionNames(mPermissionList);
            if (isOpenRationale) {//是否弹出请求权限Dialog
                /*跳转到应用权限页面*/
                SetPermissions.openAppPurposeDetails(mActivity,mPermissionName,permissions,mTipMessage,mRequestCode,true);
            } else {
                /*跳转到应用设置详情页面*/
                SetPermissions.openAppSettingDetails(mActivity,mPermissionName,mTipMessage,true);
            }
            // Returns false in both branches, since the outcome only arrives later from the dialog
            // or the settings page.
            return false;
        }
    }

    /**
     * Delegates to the static CheckPermission helper so the singleton can serve the interface.
     */
    @Override
    public boolean checkPermissionAllGranted(Context mContext, String[] permissions) {
        return CheckPermission.checkPermissionAllGranted(mContext,permissions);
    }

    /**
     * Same delegation; the request methods call this through the singleton to find the denied
     * permissions.
     */
    @Override
    public List<String> checkPermissionDenied(Context mContext, String[] permissions) {
        return CheckPermission.checkPermissionDenied(mContext, permissions);
    }
}
