/*
 * Shows one customer's details, fetched from the server by id, and hands the possibly edited name
 * back to the caller. onCreate reads customer_id and data_position from the launching intent. It
 * points the header button at the edit screen with request code 10, then requests the details. The
 * HTTP callback passes the raw response to myhandler, which parses it and fills the views. When
 * the edit screen returns an intent, the new name is kept in customer_name_val and the details are
 * fetched again. back() returns id, position and that name only when a name has been set.
 */
package com.velroto.moa.ioa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class CustomerDetailActivity extends BaseActivity {
	
	@BindView(id=R.id.customer_name)
	private TextView customer_name=null;//客户名称
	
	@BindView(id=R.id.customer_level)
	private TextView customer_level=null;//客户等级
	
	@BindView(id=R.id.customer_state)
	private TextView customer_state=null;//客户状态
	
	@BindView(id=R.id.customer_sources)
	private TextView customer_sources=null;//客户来源
	
	@BindView(id=R.id.remark)
	private TextView remark=null;//备注

	@BindView(id=R.id.sign_check_layout)
	private RelativeLayout sign_check_layout=null;//签到查询布局
	
	/**
	 * Holds the ret_data map from the latest successful response and is replaced on each load.
	 */
	private Map<String,Object> data_map=new HashMap<String, Object>();
	
	private Integer customer_id=null;
	/**
	 * Is -1 when the launching intent carries no position, and is handed back unchanged in back().
	 */
	private Integer data_position;
	
	/**
	 * Set only by onActivityResult, so it stays null until an edit returns a name, and back() then
	 * finishes without a result.
	 */
	private String customer_name_val;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("客户信息");
		
		TextView headMessage = (TextView) findViewById(R.id.head_image);
		headMessage.setText("编辑");
		
		// A missing extra gives 0, which is still sent as the id in the request.
		customer_id = getIntent().getIntExtra("customer_id", 0);
		data_position=getIntent().getIntExtra("data_position", -1);
		
		headMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent=new Intent(CustomerDetailActivity.this,CustomerEditActivity.class);//进入客户编辑函数
				intent.putExtra("customer_id", customer_id);
				startActivityForResult(intent, 10);
			}
		});
		
		getCustomerInfo(customer_id);//获取客户详情
	}

	//返回点击方法
	@Override
	public void back(View view) {
		if (!CommonUtils.isEmpty(customer_name_val)) {
			Intent intent = new Intent();
			intent.putExtra("customer_id", customer_id);
			intent.putExtra("data_position", data_position);
			intent.putExtra("customer_name", customer_name_val);
			setResult(Activity.RESULT_OK,intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// Subtracting 10 maps the request code 10 used above to case 0; other codes skip the
			// name update but still reload.
			switch (requestCode - 10) {
			case 0:
				System.out.println(data.getIntExtra("data_position", -1));
				System.out.println(data.getIntExtra("customer_id", -2));
				System.out.println(data.getStringExtra("customer_name"));
				customer_name_val=data.getStringExtra("customer_name");
				break;
			}
			// Reloads whenever the edit screen returned an intent, so the edited fields reappear.
			getCustomerInfo(customer_id);//获取客户详情
		}

	}
	
	
	/**
	 * Built during activity construction, so it dispatches on the main thread; the HTTP callback
	 * reaches the views only through it.
	 */
	private Handler myhandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A ret_code of "000" means success; anything else shows ret_msg as a bottom toast and
			// leaves the views as they were.
			Map<String, Object> resultMap =CommonUtils.handleMsg((String)msg.obj,Map.class);
			String ret_code = (String)resultMap.get("ret_code");
			if("000".equals(ret_code)){
				   data_map=(Map<String, Object>)resultMap.get("ret_data");
				   
				   customer_name.setText((String)data_map.get("customer_name"));
				   customer_level.setText((String)data_map.get("customer_level_str"));
				   customer_state.setText((String)data_map.get("customer_state_str"));
				   customer_sources.setText((String)data_map.get("customer_sources_str"));
				   remark.setText((String)data_map.get("remark"));				   
				   // String.valueOf gives "null" for a missing value, so only a value that prints
				   // as "2" (Integer 2 or string "2") shows the sign-in layout; 1 or an absent
				   // value hides it.
				   if(((""+String.valueOf(data_map.get("sign_check"))).equals("2"))){
					   sign_check_layout.setVisibility(View.VISIBLE);
				   }else{
					   sign_check_layout.setVisibility(View.GONE);				   
				   }
			}else{
				String ret_msg = (String)resultMap.get("ret_msg");
				showToast_Bottom(ret_msg);
			}
		}
	};
	/**
	 * 获取客户详情
	 * @param customer_id
	 */
	private void getCustomerInfo(Integer customer_id){
		Map<String,Object> param_map=new HashMap<String,Object>();
		// The server key is spelled costomer_id; the edit screen sends the same key.
		param_map.put("costomer_id", customer_id);
		HttpUtil.asyncGetMsg("crm/getCustomerInfo.do", this, param_map, new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> map) {
					// Only the return_msg string is forwarded; handleMessage does not look at
					// what.
					String resultStr = (String)map.get("return_msg");
					Message msg=new Message();
					msg.obj=resultStr;
					msg.what=1;
					myhandler.sendMessage(msg);
			}
		});
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_customer_detail;
	}
}
