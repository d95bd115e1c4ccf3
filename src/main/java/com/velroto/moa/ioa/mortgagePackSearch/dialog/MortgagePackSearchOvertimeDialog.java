/*
 * Collects an overtime reason and submits it with the caller's package data to
 * saveCreditPackageSignMoa.do. The reply comes back through mhandler. On ret_code "000" with no
 * remand, the dialog closes and posts 541 to the caller's handler. When is_remand is "1",
 * remand_source "0" or "1" shows a notice whose confirm closes and posts 541. Sources "2" and "3"
 * open MortgagePackSearchCheckAgainDialog with the same sendMap and this mhandler; that dialog's
 * 999 reply leads to the same close and 541. Other codes show ret_msg.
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
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.Map;

public class MortgagePackSearchOvertimeDialog {
	private Context mContext;
	private Dialog alertDialog;
	private TextView tv_reason_title;
	private EditText et_overtime_reason;

	private Button dialog_two_button_blue, dialog_two_button_gray;
	private Map<String, Object> mHashMap;
	private Handler handler;
	private String title = ""; // 副标题
	/**
	 * Stored from the constructor but not read by any method shown here.
	 */
	private String wms_inve_credit_pkg_id = "";
	private String reason = "";
	/**
	 * The caller's map, which gets overtime_reason added in place.
	 * MortgagePackSearchCheckAgainDialog later adds submit_flag to this same map.
	 */
	private Map<String, Object> sendMap = null;

	public MortgagePackSearchOvertimeDialog(Context context,
                                            String title, String wms_inve_credit_pkg_id, Map<String, Object> sendMap, Handler handler) {
		// Throws ClassCastException unless the context is an Activity.
		mContext = (Activity) context;
		this.title = title;
		this.wms_inve_credit_pkg_id = wms_inve_credit_pkg_id;
		this.sendMap = sendMap;
		this.handler = handler;
	}

	public void showDialog() {

		alertDialog = new Dialog(mContext, R.style.dialog_corner);
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_two_btn_edit_overtime, null);
		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		tv_reason_title = (TextView) mView.findViewById(R.id.tv_reason_title);
		et_overtime_reason = (EditText) mView.findViewById(R.id.et_overtime_reason);
		dialog_two_button_blue = (Button) mView.findViewById(R.id.dialog_two_button_blue);
		dialog_two_button_gray = (Button) mView.findViewById(R.id.dialog_two_button_gray);
		
		tv_reason_title.setText(title);
		dialog_two_button_blue.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Editable is turned into a String. Only an empty field is rejected, so spaces
				// alone are accepted.
				reason = et_overtime_reason.getText()+"";
				if("".equals(reason)){
					Toast.makeText(mContext, "请输入超时原因", Toast.LENGTH_SHORT).show();
				}else{
					sendMsg();
				}
			
				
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


	}
	
	/**
	 * 提交超时原因,返回审批流程信息
	 */
	private void sendMsg() {
		// 将超时原因保存在map中
		sendMap.put("overtime_reason", reason);

		// The reply is handed to mhandler as message 111 carrying the raw return_msg text.
		HttpUtil.asyncGetMsg("/inve/saveCreditPackageSignMoa.do", mContext,
				sendMap, new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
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
				Map<String, Object> strMsg = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				String code = CommonUtils.getO(strMsg, "ret_code");
				if(code.equals("000")){
					// ret_data must be a map when ret_code is "000". It is read for the remand
					// flags.
					Map<String,Object> ret_data = (Map)strMsg.get("ret_data");
					if("1".equals(CommonUtils.getO(ret_data, "is_remand"))){
						String remand_source = CommonUtils.getO(ret_data, "remand_source");
						// For sources "0" and "1" this dialog stays open until the notice's button
						// is pressed. Any source other than 0 to 3 leaves it open with no further
						// action.
						if("0".equals(remand_source)||"1".equals(remand_source)){
							// The callback ignores index, so any selection closes this dialog and
							// posts 541.
							new MortgagePackSearchSureDialog(mContext, CommonUtils.getO(ret_data, "remand_content"), "确定", new PopUpWindowCallBack() {
								
								@Override
								public void select(int index) {
									alertDialog.dismiss();
									Message msg1 = Message.obtain();
									msg1.what = 541;
									handler.sendMessage(msg1);
								}
							}).showDialog();
						}else if("2".equals(remand_source)||"3".equals(remand_source)){
							 // 弹出框
							new MortgagePackSearchCheckAgainDialog(mContext, CommonUtils.getO(ret_data, "remand_content"), sendMap, mhandler).showDialog();
						}
					}else{
						alertDialog.dismiss();
						Message msg1 = Message.obtain();
						msg1.what = 541;
						handler.sendMessage(msg1);
					}
				}else{
					Toast.makeText(mContext, CommonUtils.getO(strMsg, "ret_msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			// Posted by MortgagePackSearchCheckAgainDialog after a successful resubmit, because it
			// was given mhandler as its handler. The 998 that dialog sends on dismiss falls to
			// default and is ignored.
			case 999: // 再次提交成功
					alertDialog.dismiss();
					Message msg1 = Message.obtain();
					msg1.what = 541;
					handler.sendMessage(msg1);
				break;

			default:
				break;
			}
		}
	};

}
