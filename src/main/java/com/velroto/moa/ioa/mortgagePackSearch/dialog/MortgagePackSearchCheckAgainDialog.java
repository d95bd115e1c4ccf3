/*
 * Asks the user to confirm resubmitting a credit package, showing a given message and two buttons.
 * Confirm adds submit_flag "1" to the caller's map and posts it to saveCreditPackageSignMoa.do.
 * The callback forwards return_msg through mhandler, which parses it. Code "000" dismisses the
 * dialog and posts 999 to the caller's handler; any other code shows ret_msg in a toast. Every
 * dismissal, including after success and on the gray button, also posts 998 to the caller's
 * handler.
 */
package com.velroto.moa.ioa.mortgagePackSearch.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.Map;

public class MortgagePackSearchCheckAgainDialog {
	private Context mContext;
	private Dialog alertDialog;
	private TextView tv_reason_title;

	private Button dialog_two_button_blue, dialog_two_button_gray;
	private Map<String, Object> mHashMap;
	private Handler handler;
	private String title = ""; // 副标题
	/**
	 * The caller's request map. It is changed in place, so the caller sees submit_flag set after a
	 * confirm.
	 */
	private Map<String, Object> map = null;

	/**
	 * 构造方法
	 * @param context
	 * @param title  副标题
	 * @param sendMap 服务器所需填单数据  submit_flag 1 为再次提交
	 * @param handler
	 */
	public MortgagePackSearchCheckAgainDialog(Context context,
                                              String title, Map<String, Object> sendMap, Handler handler) {
		// The cast requires an Activity context, or a ClassCastException is thrown.
		mContext = (Activity) context;
		this.title = title;
		this.map = sendMap;
		this.handler = handler;
	}

	public void showDialog() {

		alertDialog = new Dialog(mContext, R.style.dialog_corner);
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_two_button_notip, null);
		Window dialogWindow = alertDialog.getWindow();
		// Zero decor padding with MATCH_PARENT width lets the content reach the window edges.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		tv_reason_title = (TextView) mView.findViewById(R.id.dialog_message);
		dialog_two_button_blue = (Button) mView.findViewById(R.id.dialog_two_button_blue);
		dialog_two_button_gray = (Button) mView.findViewById(R.id.dialog_two_button_gray);
		
		tv_reason_title.setText(title);
		dialog_two_button_blue.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When CommonUtils.filter() returns true the click is dropped and no request is
				// sent.
				if(CommonUtils.filter()){
					return;
				}
				sendMsg();
			}
		});
		
		dialog_two_button_gray.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
		});
		
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(mView);
		alertDialog.show();
		// Set after show() but before any dismissal, so it fires for every way the dialog closes.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				Message sg = Message.obtain();
				sg.what = 998;
				handler.sendMessage(sg);
			}
		});
	
	}

	/**
	 * 发送提示后 再次调用提交审核接口，
	 */
	private void sendMsg() {
		map.put("submit_flag", "1"); // 用来标识是否为重复提交(1:再次提审)
		HttpUtil.asyncGetMsg("/inve/saveCreditPackageSignMoa.do", mContext,
				map, new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						// Concatenating with "" turns a missing value into the text "null" and not
						// a null object.
						String bytes = "" + map.get("return_msg");
						Message sg = Message.obtain();
						sg.what = 111;
						sg.obj = bytes;
						mhandler.sendMessage(sg);
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				// The reply text is parsed into a map; ret_code and ret_msg are read from it.
				Map<String, Object> strMsg = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				String code = CommonUtils.getO(strMsg, "ret_code");
				if(code.equals("000")){
					alertDialog.dismiss();
					Message msg1 = Message.obtain();
					msg1.what = 999;
					handler.sendMessage(msg1);
				}else{
					Toast.makeText(mContext,  CommonUtils.getO(strMsg, "ret_msg"), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

}
