/*
 * Lets the user pick one or more reasons and enter a remark to send back or report an error on a
 * credit package described by the caller's sendMap. On creation it loads the reason list from the
 * server. A tap on commit checks the input, adds the joined reason ids and the remark to sendMap,
 * and submits it. Network callbacks post raw response text to the shared handler, which either
 * fills the list (what 0) or settles the outcome of the submit (what 1), finishing with result 100
 * or first showing a confirmation dialog.
 */
package com.velroto.moa.ioa.mortgagePackSearch.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.MortgagePackSearchBackOrErrReasonAdapter;
import com.velroto.moa.ioa.mortgagePackSearch.dialog.MortgagePackSearchCheckAgainDialog;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.List;
import java.util.Map;

public class MortgagePackSearchBackOrErrActivity extends BaseActivity implements View.OnClickListener{
	@BindView(id=R.id.head_title)
	private TextView head_title=null;
	
	@BindView(id=R.id.lv_back_or_err_reason)
	private NoScrollListView lv_back_or_err_reason=null;
	/**
	 * Reason rows from the server; on commit, rows whose isChecked equals "1" count as selected
	 * and their reason_id values are sent.
	 */
	private List<Map<String, Object>> list_reason=null;
	private MortgagePackSearchBackOrErrReasonAdapter boer_adapter =null;
	
	
	@BindView(id=R.id.et_back_or_err_remark)
	private EditText et_back_or_err_remark=null;
	
	@BindView(id=R.id.tv_back_or_err_commit)
	private TextView tv_back_or_err_commit=null;
	
	/**
	 * Request parameters passed in by the caller under the sendMap extra; commit adds error_reason
	 * and error_remark to this map, and the same map is handed to the check-again dialog.
	 */
	private Map<String, Object> sendMap =null;
	
	/**
	 * Label chosen in init from sendMap's oper_type: "2" picks one label and any other value the
	 * other; it becomes the title and the prefix of the success toast.
	 */
	private String oper_type="";
	
	private String error_reason="",remark="";
	/**
	 * Non-null while a check-again dialog is open, so a repeated what-1 response cannot open a
	 * second one; what 998 clears it.
	 */
	private MortgagePackSearchCheckAgainDialog dialog=null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Dispatches on msg.what: 0 and 1 carry raw response text from the two requests below,
		// while 998 and 999 are not posted in this class; this handler is passed to the dialog. A
		// ret_code other than "000" leaves the screen unchanged.
		public void handleMessage(android.os.Message msg) {
			Map<String, Object> map_1 = null;
			switch (msg.what) {
			case 0:
				map_1 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				if("000".equals(map_1.get("ret_code"))){
					list_reason = (List<Map<String, Object>>) map_1.get("ret_data");
					boer_adapter = new MortgagePackSearchBackOrErrReasonAdapter(MortgagePackSearchBackOrErrActivity.this, list_reason);
					lv_back_or_err_reason.setAdapter(boer_adapter);
				}
				break;
			case 1:
				map_1 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				if("000".equals(map_1.get("ret_code"))){
					Map<String, Object> ret_data = (Map<String, Object>) map_1.get("ret_data");
					// When is_remand is "1", remand_source decides the outcome: "0" or "1" shows a
					// one-button message and finishes on confirm, "2" or "3" opens the check-again
					// dialog, and any other value does nothing.
					if("1".equals(CommonUtils.getO(ret_data, "is_remand"))){
						String remand_source = CommonUtils.getO(ret_data, "remand_source");
						if("0".equals(remand_source) || "1".equals(remand_source)){
							setDialogOneButton("", CommonUtils.getO(ret_data, "remand_content"), new PopUpWindowCallBack() {
								@Override
								public void select(int which) {
									if (which == 0) {
										setResult(100);
										Toast.makeText(MortgagePackSearchBackOrErrActivity.this, oper_type+"成功", Toast.LENGTH_SHORT).show();
										finish();
									}
								}
							}, "确定");
						}else if("2".equals(remand_source) || "3".equals(remand_source)){
							if(dialog == null){
								dialog = new MortgagePackSearchCheckAgainDialog(MortgagePackSearchBackOrErrActivity.this, CommonUtils.getO(ret_data, "remand_content"), sendMap, handler);
								dialog.showDialog();
							}
						}
					}else{
						// With no remand, success result 100 goes back to the caller and the
						// screen closes.
						setResult(100);
						Toast.makeText(MortgagePackSearchBackOrErrActivity.this, oper_type+"成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			case 998:
				dialog=null;
				break;
			// Same success path as a plain submit, reached through the handler from outside this
			// class.
			case 999:
				setResult(100);
				Toast.makeText(MortgagePackSearchBackOrErrActivity.this, oper_type+"成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		sendMap =(Map<String, Object>) getIntent().getSerializableExtra("sendMap");
		if("2".equals(CommonUtils.getO(sendMap, "oper_type"))){
			oper_type="报错";
		}else{
			oper_type="退回";
		}
		head_title.setText(oper_type);
		
		et_back_or_err_remark.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Caps the remark at 100 characters. setText fires this watcher again, but the new
				// 100-character text passes the check, so it stops after one extra call. Example:
				// pasting 130 characters keeps the first 100.
				String str = s.toString();
				if(str.length()>100){
					str.substring(0,100);
					et_back_or_err_remark.setText(str.substring(0,100));
				}
			}
		});
		tv_back_or_err_commit.setOnClickListener(this);
		
		// Until the what-0 message arrives, list_reason is null and commit reports that no reason
		// is chosen.
		obtinMsg();
	}
	
	
	private void obtinMsg(){
		HttpUtil.asyncGetMsg("/inve/getCreditPackageErrorReasonMoa.do", 
				MortgagePackSearchBackOrErrActivity.this,
				null, new HttpCallbackImpl() {
	

			@Override
			public void onSuccess(Map<String, Object> returnMap) {
				String msg = returnMap.get("return_msg") + "";
				Message message = Message.obtain();
				message.what = 0;
				message.obj = msg;
				handler.sendMessage(message);
			}
		});
	}
	
	private void sendMsg(){
		HttpUtil.asyncGetMsg("/inve/saveCreditPackageSignMoa.do", 
				MortgagePackSearchBackOrErrActivity.this,
				sendMap, new HttpCallbackImpl() {
	

			@Override
			public void onSuccess(Map<String, Object> returnMap) {
				String msg = returnMap.get("return_msg") + "";
				Message message = Message.obtain();
				message.what = 1;
				message.obj = msg;
				handler.sendMessage(message);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_back_or_err_commit:
			// A true result from CommonUtils.filter() drops the tap.
			if(CommonUtils.filter()) return;
			
			error_reason="";
			// Joins the reason_id of every row with isChecked "1" using commas, with no leading
			// comma. Example: rows with ids 3 and 7 checked give "3,7".
			for(int i=0;list_reason!=null && i<list_reason.size();i++){
				if("1".equals(CommonUtils.getO(list_reason.get(i), "isChecked"))){
					if(error_reason.length()<1){
						error_reason = CommonUtils.getO(list_reason.get(i), "reason_id");
					}else{
						error_reason += ","+CommonUtils.getO(list_reason.get(i), "reason_id");
					}
				}
			}
			remark=et_back_or_err_remark.getText()+"";
			// A chosen reason and a non-empty remark are both required before sending.
			if(error_reason.length()<1){
				Toast.makeText(MortgagePackSearchBackOrErrActivity.this, "至少选择一个退回的理由", Toast.LENGTH_SHORT).show();
			}else if("".equals(remark)){
				Toast.makeText(MortgagePackSearchBackOrErrActivity.this, "请输入备注", Toast.LENGTH_SHORT).show();
			}else{
				sendMap.put("error_reason", error_reason);
				sendMap.put("error_remark", remark);
				Log.i("qwer", "sendMap:"+sendMap);
				sendMsg();
			}
			break;
		}
	}
	
	
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_mortgage_pack_back_or_err;
	}
}
