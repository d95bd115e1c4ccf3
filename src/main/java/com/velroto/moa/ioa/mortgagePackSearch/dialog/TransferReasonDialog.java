/*
 * Collects a free-text reason in a dialog and sends it with a credit request id to the recall
 * endpoint. showDialog builds the view and wires two buttons: the blue one checks for text and
 * calls sendMsg, and the gray one only closes the dialog. sendMsg passes the server's return_msg
 * text to mhandler. mhandler parses it and, on ret_code "000", closes the dialog and sends message
 * 541 to the Handler supplied by the caller. On any other code it shows ret_msg as a toast.
 */
package com.velroto.moa.ioa.mortgagePackSearch.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 流转原因
 */
public class TransferReasonDialog {

    private Context mContext;
    private Dialog alertDialog;
    private String title = "";
    private TextView tv_reason_title;
    private EditText et_overtime_reason;
    private Button dialog_two_button_blue;
    private Button dialog_two_button_gray;
    /**
     * Set once by the constructor and sent unchanged as the request id on every submit.
     */
    private String wms_inve_credit_req_id = "";
    /**
     * Overwritten from the edit box on each blue-button press, so sendMsg always sends the text
     * from the latest press.
     */
    private String reason = "";
    private Map<String, Object> mHashMap;
    private Handler handler;

    public TransferReasonDialog(Context context, String title, String wms_inve_credit_req_id, Handler handler) {
        super();
        // The cast throws ClassCastException for a non-Activity context. The Handler kept here is
        // the caller's, and it only ever receives what 541 after a successful recall.
        this.mContext = (Activity) context;
        this.title = title;
        this.wms_inve_credit_req_id = wms_inve_credit_req_id;
        this.handler = handler;
    }

    // 显示窗口
    public void showDialog() {
        alertDialog = new Dialog(mContext, R.style.dialog_corner);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.dialog_two_btn_edit_overtime, null);// 自定义
        Window window = alertDialog.getWindow();
        // 设置长，宽
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        tv_reason_title = (TextView) contentView.findViewById(R.id.tv_reason_title);
        et_overtime_reason = (EditText) contentView.findViewById(R.id.et_overtime_reason);
        dialog_two_button_blue = (Button) contentView.findViewById(R.id.dialog_two_button_blue);
        dialog_two_button_gray = (Button) contentView.findViewById(R.id.dialog_two_button_gray);

        tv_reason_title.setText(title);
        dialog_two_button_blue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String. Only a completely empty field is
                // refused, so text made only of spaces is still sent.
                reason = et_overtime_reason.getText() + "";
                if ("".equals(reason)) {
                    Toast.makeText(mContext, "请输入撤销原因", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays open while the request runs. It is closed only from
                    // mhandler once the server answers with ret_code "000".
                    sendMsg();
                }
            }
        });
        dialog_two_button_gray.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling only dismisses the dialog; no request is sent and the caller's
                // Handler gets nothing.
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(contentView);
        alertDialog.show();

    }

    private void sendMsg() {
        mHashMap = new HashMap<>();
        // The reason typed by the user is sent under the key "advice".
        mHashMap.put("wms_inve_credit_req_id", wms_inve_credit_req_id);
        mHashMap.put("advice", reason);
        HttpUtil.asyncGetMsg("/inve/recallShiftApplyMoa.do", mContext, mHashMap, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Only the raw return_msg text is passed on; parsing and all UI work happen in
                // mhandler. A missing key becomes the text "null" through the concatenation.
                String flag = map.get("return_msg") + "";
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = flag;
                mhandler.sendMessage(msg);

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String msgStr = msg.obj.toString();
                Map<String, Object> map = CommonUtils.handleMsg(msgStr, Map.class);
                String flag = CommonUtils.getO(map, "ret_code");
                // "000" is treated as success: the dialog closes first, then the caller is told
                // with what 541. Any other code leaves the dialog open for another try and shows
                // ret_msg.
                if (flag.equals("000")) {
                    alertDialog.dismiss();
                    Message msg1 = Message.obtain();
                    msg1.what = 541;
                    handler.sendMessage(msg1);
                } else {
                    Toast.makeText(mContext, CommonUtils.getO(map, "ret_msg"), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };
}
