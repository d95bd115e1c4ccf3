/*
 * Shows a confirm dialog that, when accepted, turns off the gesture password on the server and
 * then logs the user out. The confirm tap posts to ioa/handWord.do, and its reply reaches the
 * handler as message 1. Success there clears the local flag and hand word and sends a GET to
 * logout.do. That reply comes back as message 0, whose success removes saved login rows and paired
 * devices and then opens LoginActivity in place of the owning activity. Each network reply is
 * handed to the handler as its return_msg string, so activity and preference work runs on the
 * handler's thread.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.LoginActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.UserLoginInfo;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.setPrinter.commonUtils.HDConstantUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: ForgetDialog
 * @Description: 忘记手势密码相关
 */
public class ForgetDialog {
    /**
     * Built anew on each showDialog call; the click listeners use it to dismiss.
     */
    private AlertDialog dialog;
    private TextView tv_title, forget_tv_cancel, forget_tv_confirm;
    private LinearLayout forget_layout_cancel, forget_layout_confirm;
    private String title;
    private SharedPreferences sprefs;
    /**
     * Request body for the close call, rebuilt on each closeHand.
     */
    private Map<String, Object> send = null;

    public ForgetDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    /**
     * Used for the dialog, preferences, toasts and navigation; it is finished once logout
     * succeeds.
     */
    private Activity activity;//所属Activity

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://删除蓝牙及其他信息
                    // The reply string is converted into a map; a reply with no return_msg arrives
                    // as the text "null", because the sender appends "" to it.
                    Map<String, Object> maps = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    // Only ret_code "000" counts as success; any other value shows the server's
                    // ret_msg as a toast.
                    if ("000".equals(maps.get("ret_code"))) {
                        DataBaseUtil.deleteAllInfo(UserLoginInfo.class);
                        // Local user data is cleared before LoginActivity starts, and the owning
                        // activity is finished so back does not return to it.
                        MySharedPreferences.getInstance(activity).setSequence(0);
                        HDConstantUtils.removeAllPairedDevice();
                        HDConstantUtils.clear(activity);
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        intent.putExtra("page", "1");
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        ToastUtils.getInstance(activity).showShortToast(maps.get("ret_msg") + "");
                    }
                    break;
                case 1://关闭手势密码
                    Map<String, Object> maps1 = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    if ("000".equals(maps1.get("ret_code"))) {
                        MySharedPreferences.getInstance(activity).setSpEnableFlag("0");
                        MySharedPreferences.getInstance(activity).setSpHandWord("");
                        // Logout is sent only after the server accepts turning off the gesture
                        // password, so a failed close leaves the user signed in.
                        sendLogOutInfo();
                    } else {
                        ToastUtils.getInstance(activity).showShortToast("删除手势密码失败");
                    }
                    break;
            }
        }
    };

    /**
     * @Title: showDialog
     * @Description: 显示dialog
     */
    public void showDialog() {
        dialog = new AlertDialog.Builder(activity).create();
        // Taps outside the dialog do not close it; only the cancel or confirm controls do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own content when it is first shown and would replace content set earlier.
        window.setContentView(R.layout.wms_view_forget_dialog);
        tv_title = (TextView) window.findViewById(R.id.forget_dialog_title);
        tv_title.setText(title);
        forget_tv_cancel = (TextView) window.findViewById(R.id.forget_tv_cancel);
        forget_tv_confirm = (TextView) window.findViewById(R.id.forget_tv_confirm);
        forget_layout_cancel = (LinearLayout) window.findViewById(R.id.forget_layout_cancel);
        forget_layout_confirm = (LinearLayout) window.findViewById(R.id.forget_layout_confirm);
        // The text and its surrounding layout each get the same listener, so a tap on either
        // confirms; the dialog is dismissed at once, before the server answers.
        forget_tv_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeHand();
                dialog.dismiss();
            }
        });
        // Cancel only dismisses; no request is sent.
        forget_tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        forget_layout_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeHand();
                dialog.dismiss();
            }
        });
        forget_layout_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The size is set after the window has content, so the dialog spans the screen width and
        // sits centred.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * 关闭手势密码
     */
    private void closeHand() {
        // Sends enable_flag "0" with an empty hand_word. Only onSuccess is overridden, so only a
        // successful call reaches the handler, as message 1.
        send = new HashMap<String, Object>();
        send.put("enable_flag", "0");
        send.put("hand_word", "");
        HttpUtil.asyncPostMsg("ioa/handWord.do", null,
                send, new HttpCallbackImpl() {
                    @Override
                    public void onSuccess(Map<String, Object> resultMaps) {
                        Object obj = resultMaps.get("return_msg");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = obj + "";
                        handler.sendMessage(msg);
                    }
                });
    }

    private void sendLogOutInfo() {
        // GET to logout.do with the activity passed along; its return_msg goes to the handler as
        // message 0, and success there ends in LoginActivity.
        HttpUtil.asyncGetMsg("logout.do", activity, null, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> resultMaps) {
                Object obj = resultMaps.get("return_msg");
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = obj + "";
                handler.sendMessage(msg);
            }
        });
    }
}
