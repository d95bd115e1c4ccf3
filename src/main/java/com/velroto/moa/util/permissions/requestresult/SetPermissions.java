/*
 * Shows a permission dialog that cannot be cancelled, whose message joins PermissionTip1, the
 * permission type and a second tip on its own line. openAppSettingDetails offers a button that
 * opens this app's system details settings page, and openAppPurposeDetails offers a button that
 * requests the given permissions again. Both share one static dialog slot: a dialog already
 * showing is dismissed before a new one is built, and releaseOnDetach clears the slot when that
 * dialog's window goes away. Passing checkSystemTip true adds a negative button with no listener,
 * which just closes the dialog.
 */
package com.velroto.moa.util.permissions.requestresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;

import com.velroto.moa.util.permissions.PermissionsUtils;

public class SetPermissions {
    /**
     * The dialog last shown by either method; set back to null once that dialog has detached.
     */
    private static AlertDialog mDialog;

    /**
     * 打开APP的详情设置
     */
    public static void openAppSettingDetails(final Activity activity, String permissionType, String PermissionTip2, boolean checkSystemTip) {
        // Dismissing first keeps only one permission dialog on screen, e.g. when a second denied
        // result arrives while the first dialog is still up.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

        String PermissionTip1 = PermissionsUtils.PermissionTip1;
        PermissionTip2 = "\n" + PermissionTip2;


        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                5); // 创建AlertDialog.Builder对象，参数为上下文引用
        builder.setCancelable(false); // 禁止取消
        // E.g. tip1 "Needs ", type "camera" and tip2 "Please allow" give "Needs camera" and
        // "Please allow" on the next line.
        String message = PermissionTip1 + permissionType + PermissionTip2;

        builder.setMessage(message); // 设置一个文本内容
        // Consumes the search key so it cannot act on the dialog; other keys pass through, but
        // back still cannot close it because the dialog is not cancellable.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                else
                    return false;
            }
        });
        if (checkSystemTip == true) builder.setNegativeButton(
                PermissionsUtils.PermissionDialogNegativeButton, null); // 设置一个取消按钮

        builder.setPositiveButton(PermissionsUtils.PermissionDialogPositiveButton,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package URI points the details screen at this app, where the user
                        // can grant the permission by hand.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
                        // back stack and the recents list once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                }); // 设置一个确定按钮

        mDialog = builder.create(); // 创建

        // Outside taps are blocked too, so only a button closes the dialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        releaseOnDetach(mDialog);
    }

    /**
     * Same dialog as openAppSettingDetails, but its neutral button asks the system for the
     * permissions again with requestCode, so the answer returns to the activity's
     * onRequestPermissionsResult.
     */
    public static void openAppPurposeDetails(final Activity activity, String permissionType, final String[] permissions, String PermissionTip2, int requestCode, boolean checkSystemTip) {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

        String PermissionTip1 = PermissionsUtils.PermissionTip1;
        PermissionTip2 = "\n" + PermissionTip2;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,//创建AlertDialog主要就是这AlertDialog.Builder类
                5);
        builder.setCancelable(false); // 禁止取消
        String message = PermissionTip1 + permissionType + PermissionTip2;


        builder.setMessage(message);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                else
                    return false;
            }
        });
        //设置确定按钮
        builder.setNeutralButton(PermissionsUtils.PermissionDialogNeutralButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                //request permissions
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        });
        if (checkSystemTip == true)
            builder.setNegativeButton(PermissionsUtils.PermissionDialogNegativeButton, null);
        mDialog = builder.create();

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        releaseOnDetach(mDialog);
    }

    /**
     * Clears mDialog when this dialog's decor view leaves its window, so the static field no
     * longer holds a dialog that is gone, nor its activity.
     */
    private static void releaseOnDetach(final AlertDialog dialog) {
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The identity check stops a dialog that was already replaced from clearing the
                // newer dialog's reference.
                if (mDialog == dialog) mDialog = null;
            }
        });
    }
}
