/*
 * Shows a full-width dialog with a title and one button that opens the gesture password setup
 * screen. showDialog builds a new Dialog on each call, sizes its window, and wires the button to
 * start GestureEditActivity and then dismiss. The dialog ignores outside touches, and the shared
 * static key listener consumes the back key, so the button is its only exit.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velroto.moa.R;

/**
 * 提示设置手势密码的对话框：点击"去设置"打开手势密码设置界面，返回键不能关闭
 */
public class MainDialog {

    /**
     * 屏蔽返回键（对话框不随返回键关闭）
     */
    public static OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for the back key, consuming it on both press and release; any other key
            // returns false and is handled normally.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };

    private Context context;
    private String title;
    private Dialog dialog;

    public MainDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        // Each call replaces the stored dialog; a dialog from an earlier call is not dismissed
        // here.
        dialog = new Dialog(context, R.style.dialog_corner);
        View contentView = LayoutInflater.from(context).inflate(R.layout.wms_view_main_dialog, null);
        TextView tv_title = (TextView) contentView.findViewById(R.id.main_dialog_title);
        Button sureBtn = (Button) contentView.findViewById(R.id.main_dialog_sure);
        tv_title.setText(title);

        Window window = dialog.getWindow();
        // With the decor padding removed, MATCH_PARENT width reaches the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keylistener);
        dialog.show();

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 与"我的-手势密码"开启时相同，打开设置手势密码界面
                Intent intent = new Intent(context, GestureEditActivity.class);
                // Passes 2 under the key defined by GestureVerifyActivity; GestureEditActivity
                // reads it.
                intent.putExtra(GestureVerifyActivity.PARAM_INTENT_CODE, 2);
                context.startActivity(intent);
                // Dismissed after the activity is started, so the dialog is gone when the user
                // returns.
                dialog.dismiss();
            }
        });
    }
}
