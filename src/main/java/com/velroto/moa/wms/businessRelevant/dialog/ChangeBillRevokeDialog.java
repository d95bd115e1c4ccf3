/*
 * Asks for a reason and then revokes a change bill by posting its id and that reason to
 * "/wfc/change/cancelMoa.do". The blue button sends the request only when the reason text is
 * non-empty; the gray one closes the window without a request. On success the response Message is
 * retagged what=0 and routed through the internal handler. That handler closes the window and
 * sends an empty message 1 to the caller's re_handler.
 */
package com.velroto.moa.wms.businessRelevant.dialog;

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
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangeBillRevokeDialog {
	private String title = "";
	private String reason = "";
	private String mwf_inve_change_id = "";
	private Context mContext;
	private Dialog alertDialog;
	private TextView tv_reason_title;
	private EditText et_overtime_reason;
	private Button dialog_two_button_blue,dialog_two_button_gray;;
	private Handler re_handler;
	
	public ChangeBillRevokeDialog(Context context,String title,String mwf_inve_change_id,Handler re_handler) {
		// The cast requires an Activity context; any other context makes construction throw
		// ClassCastException.
		this.mContext = (Activity) context;
		this.title = title;
		this.mwf_inve_change_id = mwf_inve_change_id;
		this.re_handler = re_handler;
	}
	public void showDialog(){
		alertDialog = new Dialog(mContext, R.style.dialog_corner);
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_two_btn_edit_overtime, null);
		Window window = alertDialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();  
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    window.setAttributes(lp); 
		tv_reason_title = (TextView) view1.findViewById(R.id.tv_reason_title);
		et_overtime_reason = (EditText) view1.findViewById(R.id.et_overtime_reason);
		dialog_two_button_blue = (Button) view1.findViewById(R.id.dialog_two_button_blue);
		dialog_two_button_gray = (Button) view1.findViewById(R.id.dialog_two_button_gray);
		tv_reason_title.setText(title);
		
		dialog_two_button_blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty text is rejected. The text is not trimmed, so a reason of
				// spaces alone is sent.
				reason = "" + et_overtime_reason.getText();
				if("".equals(reason)){
					Toast.makeText(mContext, "请输入撤销原因", Toast.LENGTH_SHORT).show();
				}else{
					revoke();
				}
			}
		});
		dialog_two_button_gray.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// Outside taps do not close the window, so it ends only through the gray button or a
		// successful revoke.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(view1);
		alertDialog.show();
	}
	/**
	 * Sends reason as last stored by the blue button's click. Called directly, it sends whatever
	 * was stored last, which starts as an empty string.
	 */
	public void revoke(){
		Map<String, Object> requestParams = new HashMap<>();
		requestParams.put("mwf_inve_change_id", mwf_inve_change_id);
		requestParams.put("advice", reason);
		HttpUtil.asyncPostMsg("/wfc/change/cancelMoa.do", mContext, requestParams, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message response) {
				// The response Message itself is retagged and forwarded, so handleMessage matches
				// it on what 0.
				response.what=0;
				handler.sendMessage(response);
			}
		}, 0);
	}
	/**
	 * Created during construction, this Handler uses the Looper of the constructing thread. The
	 * dismiss and the notice to re_handler therefore run on that thread, whichever thread delivers
	 * onSuccess.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				alertDialog.dismiss();
				re_handler.sendEmptyMessage(1);
			}
		};
	};
}
