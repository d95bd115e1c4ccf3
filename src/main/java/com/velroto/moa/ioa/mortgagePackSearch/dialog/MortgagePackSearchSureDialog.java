/*
 * Shows a full-width confirmation dialog with one button, using a message and button label
 * supplied by the caller, and reports the press to a callback. The constructor only stores its
 * arguments. showDialog builds and shows a new Dialog on every call. The button's listener calls
 * the callback with 0 and then dismisses the dialog.
 */
package com.velroto.moa.ioa.mortgagePackSearch.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.wms.loan.handPassword.MainDialog;

/**
 * 单按钮确认窗体
 */
public class MortgagePackSearchSureDialog {
    private Context mContext;
    private PopUpWindowCallBack callBack;
    private Dialog alertDialog;
    private String message="";
    private String buttoName="";


    public MortgagePackSearchSureDialog(Context context, String msg,String buttName, PopUpWindowCallBack callBack) {
        super();
        // The cast throws ClassCastException when the context is not an Activity, so callers must
        // pass an Activity even though the parameter type is Context.
        this.mContext = (Activity) context;
        this.message = msg;
        this.buttoName = buttName;
        this.callBack = callBack;

    }

    // 显示窗口
    public void showDialog() {
        // alertDialog is reassigned on each call, and the click listener reads this field only
        // when pressed, so the dialog it dismisses is the one created most recently.
        alertDialog = new Dialog(mContext, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_one_button, null);//自定义

        TextView messageView=(TextView)contentView.findViewById(R.id.dialog_one_message);
        Button sureBtn=(Button)contentView.findViewById(R.id.dialog_one_button_sure);
        sureBtn.setText(buttoName);

        Window window = alertDialog.getWindow();
        // 设置长，宽
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.setContentView(contentView);
        // Touching outside cannot close the dialog, and key presses go to the listener shared from
        // MainDialog, so the button is the only way out that this code provides.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(MainDialog.keylistener);
        alertDialog.show();
        // The constructor may store a null msg; in that case the layout's own text for the message
        // view stays as it is.
        if(message!=null){
            messageView.setText(message);
        }

        // 确定
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select runs before dismiss, so anything the callback does happens while this
                // dialog is still on screen.
                callBack.select(0);
                alertDialog.dismiss();
            }
        });
    }

}
