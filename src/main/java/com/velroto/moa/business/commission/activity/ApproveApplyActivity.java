/*
 * Lets the user file a special-approval request for one or more salespeople. On creation it
 * fetches the form's initial data, and the handler fills the deadline text and the reason and
 * leader choice lists from it. The salesperson picker, the reason and leader popups and the
 * free-text detail field each fill one part of the form, and those values are kept in fields.
 * Submit checks that all four parts are filled, asks for confirmation, then posts the selections.
 * On success it finishes with result code 100.
 */
package com.velroto.moa.business.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApproveApplyActivity extends BaseActivity{

	@BindView(id = R.id.ll_no_data)
	private LinearLayout ll_no_data; // 无数据

	@BindView(id = R.id.rl_ywy)
	private RelativeLayout rl_ywy;
	@BindView(id = R.id.tv_ywy)
	private TextView tv_ywy;
	
	@BindView(id = R.id.tv_qdrq)
	private TextView tv_qdrq;
	
	@BindView(id = R.id.rl_sqsy)
	private RelativeLayout rl_sqsy;
	@BindView(id = R.id.tv_sqsy)
	private TextView tv_sqsy;
	
	@BindView(id = R.id.rl_tpld)
	private RelativeLayout rl_tpld;
	@BindView(id = R.id.tv_tpld)
	private TextView tv_tpld;
	
	
	@BindView(id = R.id.et_syxq)
	private EditText et_syxq;
	
	@BindView(id = R.id.aaa_btn_sumbit)
	private Button aaa_btn_sumbit;

	/**
	 * Raw reason records and their display labels are filled in the same loop, so index i in the
	 * popup is index i in the raw list. pos_reason is the index of the current choice, and submit
	 * reads the reason code there.
	 */
	private List<Map<String,Object>> apply_reason_list = new ArrayList<Map<String,Object>>();
	private List<String> apply_reason_showlist = new ArrayList<String>();
	private int pos_reason = 0;
	
	/**
	 * Same parallel layout for approving leaders. pos_leader picks the record whose approver_id is
	 * sent on submit.
	 */
	private List<Map<String,Object>> approvel_leader_list = new ArrayList<Map<String,Object>>();
	private List<String> approvel_leader_showlist = new ArrayList<String>();
	private int pos_leader = 0;
	
	/**
	 * Sent to the salesperson picker on each open and replaced by the picker's returned selection.
	 */
	private List<Map<String,Object>> salesman_list = new ArrayList<Map<String,Object>>();
	
	private Map<String,Object> initMap = new HashMap<String, Object>();
	
	/**
	 * Comma-joined personnel_id values from the last picker result, sent as salesman_ids; stays
	 * null until the picker returns.
	 */
	private String business_trip_users;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("特批申请");
		init();
	}
	
	private void init() {
		getHttp();
		rl_ywy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ApproveApplyActivity.this,SelectSalesmanActivity.class);
				Bundle bundle=new Bundle();
				SerializableList serializableList=new SerializableList();
				serializableList.setList(salesman_list);
				bundle.putSerializable("list", serializableList);
				intent.putExtras(bundle);
				// The request code 100 is not checked on return; onActivityResult reacts only to
				// result code 200.
				startActivityForResult(intent, 100);
			}
		});
		
		rl_sqsy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectDialog(apply_reason_showlist, pos_reason, new PopUpWindowCallBack() {
					
					@Override
					public void select(int pos) {
						tv_sqsy.setText(apply_reason_showlist.get(pos));
						
						if("1".equals(CommonUtils.getO(apply_reason_list.get(pos),"app_reason_code"))){
							et_syxq.setText(CommonUtils.getO(apply_reason_list.get(pos),"app_reason_remark"));
							et_syxq.setEnabled(false);
						}else{
							et_syxq.setEnabled(true);
							// pos_reason still holds the previous choice here, which is why it is
							// updated only afterwards. Switching from a code-"1" reason clears the
							// fixed remark, while switching between two other reasons keeps what
							// the user typed.
							if("1".equals(CommonUtils.getO(apply_reason_list.get(pos_reason),"app_reason_code"))){
								et_syxq.setText("");
							}
						}
						
						pos_reason = pos;
						
					}
				});
				
			}
		});
		
		rl_tpld.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectDialog(approvel_leader_showlist, pos_leader, new PopUpWindowCallBack() {
					
					@Override
					public void select(int pos) {
						pos_leader = pos;
						tv_tpld.setText(approvel_leader_showlist.get(pos));
					}
				});
				
			}
		});
		
		aaa_btn_sumbit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Fields are checked in on-screen order, and only the first empty one is reported.
				if(TextUtils.isEmpty(tv_ywy.getText())){
					ToastUtils.getInstance(ApproveApplyActivity.this).showShortToast("业务员不能为空！");
				}
				else if(TextUtils.isEmpty(tv_sqsy.getText())){
					ToastUtils.getInstance(ApproveApplyActivity.this).showShortToast("申请事由不能为空！");
				}
				else if(TextUtils.isEmpty(tv_tpld.getText())){
					ToastUtils.getInstance(ApproveApplyActivity.this).showShortToast("特批领导不能为空！");
				}
				else if(TextUtils.isEmpty(et_syxq.getText())){
					ToastUtils.getInstance(ApproveApplyActivity.this).showShortToast("事由详情不能为空！");
				}
				else{
					
					
					showDialogTwoButtonNotipnew(ApproveApplyActivity.this, "是否确认提交？", "确认", "取消", new PopUpWindowCallBack() {
						
						@Override
						public void select(int pos) {
							
							// Index 0 is the "确认" button; cancel does nothing.
							if(pos==0){
								sumibt();
							}
						}
					});
					
				}
				
			}
		});
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			
			case 200:
				
				initMap = (Map<String, Object>) msg.obj;
				
				// An is_current_app of "0" shows the no-data layout and loads no choice lists, so
				// the reason and leader popups stay empty.
				if("0".equals(CommonUtils.getO(initMap, "is_current_app"))){
					ll_no_data.setVisibility(View.VISIBLE);
				}else{
					tv_qdrq.setText(CommonUtils.getO(initMap, "limit_date"));
					
					apply_reason_list = (List<Map<String,Object>>)initMap.get("app_reason_list");
					for(int i = 0;i<apply_reason_list.size();i++){
						// Appends, so the display lists line up with the raw lists only when they
						// start empty.
						apply_reason_showlist.add(CommonUtils.getO(apply_reason_list.get(i), "app_reason"));
					}
					
					approvel_leader_list = (List<Map<String,Object>>)initMap.get("approver_id_list");
					for(int i = 0;i<approvel_leader_list.size();i++){
						approvel_leader_showlist.add(CommonUtils.getO(approvel_leader_list.get(i), "approver_user"));
					}
				}
				
				
				break;
				
			case 5:
				ToastUtils.getInstance(ApproveApplyActivity.this).showShortToast("提交成功");
				// Result code 100 tells the caller that a request was submitted.
				setResult(100);
				finish();
				break;
			}
		};
	};
	
	private void sumibt (){
		
		Map<String, Object> params = new HashMap<String, Object>();
		
    	params.put("limit_date", CommonUtils.getO(initMap, "limit_date"));
    	params.put("salesman_ids", business_trip_users);
    	// Both indices default to 0, but validation only allows submit once a reason and a leader
    	// were picked in the popups.
    	params.put("app_reason_code", CommonUtils.getO(apply_reason_list.get(pos_reason), "app_reason_code"));
    	params.put("approver_id", CommonUtils.getO(approvel_leader_list.get(pos_leader), "approver_id"));
    	// Appending "" turns the field's Editable into a String.
    	params.put("app_reason_remark", et_syxq.getText()+"");
    	
		HttpUtil.asyncPostMsg("/wfc/inve/commitSalemanLimitMoa.do", ApproveApplyActivity.this, params,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 5;
						handler.sendMessage(msg);
					}
		}, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==200){
			
			if(data != null){
				salesman_list = ((SerializableList)data.getSerializableExtra("selectedList")).getList();
				
				StringBuffer users_show_buffer = new StringBuffer();
				StringBuffer users_id_buffer = new StringBuffer();
				
				// The names and ids are joined in the same order with the same separator, e.g. two
				// picks give "Name1 code1,Name2 code2" on screen and "id1,id2" as
				// business_trip_users.
				for(int i = 0;i<salesman_list.size();i++){
					if(i!=0){
						users_show_buffer.append(",");
						users_id_buffer.append(",");
					}
					
					users_show_buffer.append(salesman_list.get(i).get("personnel_name")+" "+salesman_list.get(i).get("personnel_shortcode"));
					users_id_buffer.append(salesman_list.get(i).get("personnel_id"));
				}
				
				tv_ywy.setText(users_show_buffer.toString());
				business_trip_users = users_id_buffer.toString();
				
			}
			
		}
	}
	
	// 初始化数据
	private void getHttp() 
	{
		HttpUtil.asyncGetMsg("/wfc/inve/getInitSalemanLimitMoa.do", ApproveApplyActivity.this, null, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(android.os.Message msg) {
				
				// Tags the message so the handler runs the form-initialisation branch.
				msg.what = 200;
				
				handler.sendMessage(msg);
			};
		}, 0);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_approve_apply;
	}
	
}
