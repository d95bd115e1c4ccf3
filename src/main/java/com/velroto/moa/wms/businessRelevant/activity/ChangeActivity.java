/*
 * Shows one change request and lets the user approve, reject or revoke it. onCreate reads the
 * change id and approve_type from the intent and calls getMsg, whose reply reaches the handler as
 * what 0 and fills the views. The approve and reject buttons store the opinion and pass flag, then
 * call sendMsg, whose reply arrives as what 1 and closes the screen with result 100. The
 * attachment row and the revoke dialog both depend on the detail map that case 0 stores.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.businessRelevant.adapter.AchievementSalarySettingHistotyAdapter;
import com.velroto.moa.wms.businessRelevant.adapter.ChangeBillAdapter;
import com.velroto.moa.wms.businessRelevant.adapter.ChangeInfoAdapter;
import com.velroto.moa.wms.businessRelevant.dialog.ChangeBillRevokeDialog;
import com.velroto.moa.wms.loan.activity.MortgagePackLookBannerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 变更审批界面
 */
public class ChangeActivity extends BaseActivity {
/**
 * Detail response of the change request, replaced by handler case 0; it stays empty until that
 * reply arrives, and the attachment click reads att_urls from it.
 */
private Map<String, Object> map = new HashMap<String, Object>();
//标题
@BindView(id = R.id.head_title)
private TextView head_title = null;
//头布局右侧按钮（撤销）
@BindView(id = R.id.head_image)
private TextView head_image = null;

//变更前后
@BindView(id = R.id.nlv_change_info)
private NoScrollListView nlv_change_info;
private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

//附件
@BindView(id = R.id.asm_rl_enclosure)
private RelativeLayout asm_rl_enclosure;

/**
 * Rebuilt on every attachment tap; clearing it first keeps repeated taps from stacking duplicate
 * paths.
 */
private List<String> info_path = new ArrayList<String>();

//变更协议
@BindView(id = R.id.nslv_change)
private NoScrollListView nslv_change;
private List<Map<String, Object>> list_change = new ArrayList<Map<String, Object>>();

//变更理由
@BindView(id = R.id.asm_tv_change_reson)
private TextView asm_tv_change_reson;

//状态
@BindView(id = R.id.nslv_row)
private NoScrollListView nslv_row;
private List<Map<String, Object>> row = new ArrayList<Map<String, Object>>();

//审批意见
@BindView(id = R.id.asm_et_opinion)
private EditText asm_et_opinion;
//审批
@BindView(id = R.id.asm_btn_sure)
private Button asm_btn_sure;
//驳回
@BindView(id = R.id.asm_btn_reject)
private Button asm_btn_reject;

@BindView(id = R.id.asm_ll_opinion)
private LinearLayout asm_ll_opinion;

/**
 * Request state shared by getMsg and sendMsg; pass is "1" for approve and "0" for reject, and
 * advice is the trimmed opinion text.
 */
private String mwf_inve_change_id = "";
private String advice = "";
private String pass = ""; 
private String approve_type = "";

@SuppressLint("HandlerLeak")
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// The id keys the detail request, the approval request and the revoke dialog, while
	// approve_type is only passed through to the approval request.
	mwf_inve_change_id = getIntent().getStringExtra("mwf_inve_change_id");
	approve_type = getIntent().getStringExtra("approve_type");
	
	// The reply is asynchronous, so the views stay unfilled until handler case 0 runs.
	getMsg();
	asm_rl_enclosure.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			info_path.clear();
			// att_urls is a comma-separated list, for example "a.jpg,b.jpg" gives two paths, count
			// "2" and now "0", so the viewer opens on the first image.
			String[] pic_url = CommonUtils.getO(map,"att_urls").split(",");
			for(int m=0;m<pic_url.length;m++){
				String pic_path = HttpUtil.getWFCImageUrlWithPath(pic_url[m], "1");
				info_path.add(pic_path);
			}
			Intent intent=new Intent();
			intent.putExtra("now", "0");
			intent.putExtra("count", pic_url.length+"");
			// The cast works because info_path is an ArrayList, which is Serializable.
			intent.putExtra("path", (Serializable) info_path);
			intent.setClass(ChangeActivity.this, MortgagePackLookBannerActivity.class);
			startActivity(intent);
		}
	});
	head_image.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			     // The dialog is handed this activity's handler.
			     ChangeBillRevokeDialog dialog=new ChangeBillRevokeDialog(ChangeActivity.this, "撤销原因", mwf_inve_change_id,handler);
	            dialog.showDialog() ; 
		}
	});
	
	asm_btn_sure.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Approval does not require an opinion, so an empty advice string is sent as is.
			advice = asm_et_opinion.getText().toString().trim();
			pass = "1";
			sendMsg();
		}
	});
	
	asm_btn_reject.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			advice = asm_et_opinion.getText().toString().trim();
			// Because of the trim, an opinion of only spaces also counts as empty and blocks
			// rejection.
			if("".equals(advice)){
				CommonUtils.oneButtonDialog(ChangeActivity.this, "请填写审批意见！", "确定");
			}else{
				pass = "0";
				sendMsg();
			}
		}
	});
}
//获取数据
public void getMsg(){
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("mwf_inve_change_id", mwf_inve_change_id);
	HttpUtil.asyncGetMsg("/wfc/change/detailMoa.do", ChangeActivity.this,
			params, new HttpMsgCallbackImpl() {
				@Override
				public void onSuccess(Message msg) {
				// what 0 separates the detail reply from the approval reply, which uses 1, on the
				// shared handler.
				msg.what = 0;
				handler.sendMessage(msg);
				}
			}, 0);
}
//审批
public void sendMsg(){
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("advice", advice);
	params.put("pass", pass);
	params.put("mwf_inve_change_id", mwf_inve_change_id);
	params.put("approve_type", approve_type);
	HttpUtil.asyncPostMsg("/wfc/change/approveMoa.do", ChangeActivity.this,
			params, new HttpMsgCallbackImpl() {
				@Override
				public void onSuccess(Message msg) {
					// Tagged 1 so the handler sets the result and finishes instead of reloading
					// the views.
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 0);
}
@Override
protected int getContentViewId() {
	return R.layout.activity_business_approval_change;
}

private ChangeInfoAdapter change_info_adapter = null;
private ChangeBillAdapter change_adapter = null;
private AchievementSalarySettingHistotyAdapter state_adapter = null;
@SuppressWarnings("unchecked")
@SuppressLint("HandlerLeak")
private Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			map = (Map<String, Object>) msg.obj;
		    head_title.setText(CommonUtils.getO(map, "salesman_name_detail"));
		    //变更前后
		    list = CommonUtils.getList(map, "changeDetailList");
		    change_info_adapter = new ChangeInfoAdapter(ChangeActivity.this, list, "0");
		    nlv_change_info.setAdapter(change_info_adapter);
		    //变更理由
		    asm_tv_change_reson.setText(CommonUtils.getO(map, "change_reason"));
		    //附件
		    if("".equals(CommonUtils.getO(map, "att_urls"))){
		    	asm_rl_enclosure.setVisibility(View.GONE);
		    }else{
		    	asm_rl_enclosure.setVisibility(View.VISIBLE);
		    }
		    //变更协议
		    list_change = CommonUtils.getList(map, "changeProtocolList");
		    // When changeProtocolList is null, the protocol list, the status rows and both
		    // visibility switches below are all left as the layout defines them.
		    if(list_change!=null){
		    	for(int i=0;i<list_change.size();i++){
		    		// The adapter receives these same map objects, so every row starts with open
		    		// set to "0".
		    		list_change.get(i).put("open", "0");
		    	}
		    	change_adapter = new ChangeBillAdapter(ChangeActivity.this, list_change);
			    nslv_change.setAdapter(change_adapter);
			    //状态
			    row = CommonUtils.getList(map, "Rows");
			    state_adapter = new AchievementSalarySettingHistotyAdapter(ChangeActivity.this, row);
			    nslv_row.setAdapter(state_adapter);
	    	
	    	// Any value other than "0", including an absent key, shows the revoke button.
	    	if("0".equals(CommonUtils.getO(map, "is_withdraw"))){
	    		head_image.setVisibility(View.GONE);
	    	}else{
	    		head_image.setVisibility(View.VISIBLE);
	    		head_image.setText("撤销");
	    	}
	    	// The same rule applies here: only "0" hides the opinion box and buttons.
	    	if("0".equals(CommonUtils.getO(map, "is_approval_info"))){//是否显示审批意见与审批按钮，0=否
	    		asm_ll_opinion.setVisibility(View.GONE);
	    	}else{
	    		asm_ll_opinion.setVisibility(View.VISIBLE);
	    	}
		    	
		    }
			break;
        case 1:
        	// Result code 100 is the value NewBusinessBillAcitivity's onActivityResult treats as a
        	// reason to reload page 1.
        	setResult(100);
        	finish();
			break;
		default:
			break;
		}
	}

};
}
