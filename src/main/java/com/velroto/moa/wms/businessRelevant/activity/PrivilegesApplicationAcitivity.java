/*
 * Lists the current user's new-employee privilege applications and lets the user add one or
 * withdraw one. getHttpList loads the list and its flags, and handler case 0 redraws the screen.
 * Adding and withdrawing are each confirmed in a two-button dialog and sent to their own endpoint;
 * their replies reach handler under codes 1 to 3, and each of those codes reloads the list. The
 * list field is shared: the server's apply_list replaces it, and the withdraw callback reads the
 * row at the tapped position from it.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.businessRelevant.adapter.PrivilegesApplicationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:新员工特权申请
 */
public class PrivilegesApplicationAcitivity extends BaseActivity implements View.OnClickListener{
	@BindView(id=R.id.head_title)
	private TextView head_title = null;
	@BindView(id=R.id.head_image)
	private TextView head_image = null;
	@BindView(id=R.id.tv_privileges_count)
	private TextView tv_privileges_count = null;
	@BindView(id=R.id.lv_privileges_application)
	private ListView lv_privilege;
	@BindView(id=R.id.ll_privileges_application)
	private LinearLayout ll_privileges_application = null;
	@BindView(id=R.id.rl_other)
	private RelativeLayout rl_other;
	@BindView(id=R.id.ll_no_information)
	private LinearLayout ll_no_information = null;
	
	/**
	 * Rows currently shown. Each load replaces the whole list, so a position from the adapter
	 * indexes into the latest reply.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	
	private PrivilegesApplicationAdapter adapter = null;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		head_title.setText("新员工特权申请");
		
		//设置适配器
		adapter = new PrivilegesApplicationAdapter(PrivilegesApplicationAcitivity.this,list);
		lv_privilege.setAdapter(adapter);
		//设置监听
		//监听item点击事件，判断是否点击事件
		adapter.setCusClickListener(new PrivilegesApplicationAdapter.addClickListener() {
			@Override
			public void cancelClick(final int position) 
			{
				showDialogTwoButtonNotipnew(PrivilegesApplicationAcitivity.this, "确定撤销特权申请?", "确定","取消", new PopUpWindowCallBack() {
					@Override
					public void select(int choose_id) {
						
						if(choose_id == 0){
							// The withdrawal is sent only when the dialog reports choose_id 0, and
							// it carries the id read from the row at the tapped position.
							getHttpCancel(CommonUtils.getO(list.get(position),"mwf_inve_transa_sale_limit_salesman_id"));
						}
					}
				});
			}
		});
		head_image.setOnClickListener(this);
		rl_other.setOnClickListener(this);
		
		//网络访问
		getHttpList();
	}

	//特权列表信息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0://获取特权列表
				// The reply map carries is_can_apply, apply_list, applied_count and total_count.
				Map<String, Object> map = (Map<String, Object>)msg.obj;
				//按钮是否显示判断
				if("1".equals(CommonUtils.getO(map,"is_can_apply"))){
					// The header button doubles as the add action and is shown only when
					// is_can_apply is the string "1".
					head_image.setVisibility(View.VISIBLE);
					head_image.setText("新增");
				}else{
					head_image.setVisibility(View.GONE);
				}
				
				list = (List<Map<String, Object>>)map.get("apply_list");
				// A null or empty apply_list shows the no-information panel and leaves the adapter
				// holding its previous rows.
				if(list != null && list.size() != 0){
					ll_no_information.setVisibility(View.GONE);
					ll_privileges_application.setVisibility(View.VISIBLE);
					// Shown as applied/total, for example 1/3 when applied_count is 1 and
					// total_count is 3.
					tv_privileges_count.setText("当前特权申请次数："+CommonUtils.getO(map,"applied_count")+"/"+CommonUtils.getO(map,"total_count"));
					// onCreate already builds the adapter, so this branch normally only swaps its
					// data.
					if(adapter == null){
						//设置适配器
						adapter = new PrivilegesApplicationAdapter(PrivilegesApplicationAcitivity.this,list);
						lv_privilege.setAdapter(adapter);
					}else{
						adapter.setData(list);
					}
					
				}else{
					ll_no_information.setVisibility(View.VISIBLE);
					ll_privileges_application.setVisibility(View.GONE);
				}
				
				break;
			case 1://已申请成功
				Toast.makeText(PrivilegesApplicationAcitivity.this, "已申请成功", Toast.LENGTH_SHORT).show();
				getHttpList();
				break;
			case 2://已撤销成功
				Toast.makeText(PrivilegesApplicationAcitivity.this, "已撤销成功", Toast.LENGTH_SHORT).show();
				getHttpList();
				break;
			case 3://撤销失败
				// A failed withdrawal still reloads, so the rows match the server again.
				getHttpList();
				break;
			}
		}
	};
	
	//获取特权列表信息
	private void getHttpList(){
		// Sends no parameters and forwards the reply unchanged, so the reply reaches case 0 only
		// if it arrives with what equal to 0.
		HttpUtil.asyncGetMsg("/wfc/inve/getOwnLimitListMoa.do", this, null, new HttpMsgCallbackImpl()
		{

			@Override
			public void onSuccess(Message msg)
			{
				handler.sendMessage(msg);
			}
			
		}, 0);
	}
	
	//新增
	private void getHttpAddLimit(){
		HttpUtil.asyncGetMsg("/wfc/inve/saveOwnLimitAppMoa.do", this, null, new HttpMsgCallbackImpl()
		{

			@Override
			public void onSuccess(Message msg)
			{
				msg.what = 1;
				handler.sendMessage(msg);
			}	
		}, 0);
	}
	
	//撤销
	private void getHttpCancel(String mwf_inve_transa_sale_limit_salesman_id){
		Map<String, Object> data=new HashMap<String, Object>();
		data.put("mwf_inve_transa_sale_limit_salesman_id", mwf_inve_transa_sale_limit_salesman_id);
		HttpUtil.asyncGetMsg("/wfc/inve/cancelOwnLimitAppMoa.do", this, data, new HttpMsgCallbackImpl()
		{

			@Override
			public void onSuccess(Message msg)
			{
				msg.what = 2;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(Map<String, Object> errorMsg)
			{
				super.onError(errorMsg);
				// The error path has no reply message, so a new one is built just to carry code 3.
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}	
		}, 0);
	}
	@Override
	protected int getContentViewId() 
	{
		return R.layout.activity_privileges_application;
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.head_image:
			// Any open row menu is closed first, both before the add dialog and on a tap on
			// rl_other.
			if(adapter != null){
				adapter.closeMenu();
			}
			showDialogTwoButtonNotipnew(PrivilegesApplicationAcitivity.this, "确定新增特权申请?", "确定","取消", new PopUpWindowCallBack() {
				@Override
				public void select(int choose_id) {
					
					if(choose_id == 0){
						getHttpAddLimit();
					}
				}
			});
			break;
		case R.id.rl_other:
			if(adapter != null){
				adapter.closeMenu();
			}
			break;
		}
	}
}
