/*
 * Shows a special-approval application and, when the server marks it for approval, lets the
 * approver agree or reject it with a comment. init reads app_id from the intent, and getMsg
 * fetches the details. handler case 0 passes them to setData, which picks the title and whether
 * the comment area shows, fills the fields, sets up the collapsible salesman text and binds the
 * approval history. Agree and reject both go through sendMsg with pass 1 or 0, and a successful
 * reply shows a toast, sets result 100 and closes the screen.
 */
package com.velroto.moa.wms.businessRelevant.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.BusinessApprovalHierarchyAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:特批申请详情&特批申请审批
 */
public class SpecialApplyActivity extends BaseActivity{
	/*
	 * 审批
	 */

	@BindView(id=R.id.head_title)
	private TextView head_title;			//抬头
    
	@BindView(id=R.id.sv_special)
	private ScrollView sv_special;
	
	/**
	 * Application id from the launching intent. The detail fetch and the approval both send it.
	 */
	private String app_id = "";//申请id

	
	/*
	 * 审批操作
	 */
	@BindView(id=R.id.tv_special_leader)
	private TextView tv_special_leader;	                              //领导
	@BindView(id=R.id.tv_suggestion_name_business)
	private TextView tv_suggestion_name_business;	                  //审批意见  
	@BindView(id=R.id.et_approval_suggestion_business)
	private TextView et_approval_suggestion_business;	             //审批意见文本
	@BindView(id=R.id.rl_suggestion_layout_business)
	private RelativeLayout rl_suggestion_layout_business;		    //审批意见层
	@BindView(id=R.id.tv_reject_business)
	private TextView tv_reject_business;	                        //驳回
	@BindView(id=R.id.tv_agree_business)
	private TextView tv_agree_business;	                            //同意
	/*
	 * 申请详情
	 */
	@BindView(id=R.id.tv_sign_time)
	private TextView tv_sign_time;//特批日期
	@BindView(id=R.id.tv_salesman)
	private TextView tv_salesman;//业务员
	@BindView(id=R.id.tv_apply_reason)
	private TextView tv_apply_reason;//申请原因
	@BindView(id=R.id.fllm_tv_details)
	private TextView fllm_tv_details;//详情
	@BindView(id=R.id.fllm_cb_details)
	private CheckBox fllm_cb_details;
	@BindView(id=R.id.fllm_ll_details)
	private LinearLayout fllm_ll_details;
	@BindView(id =R.id.tv_resaon_details)
	private TextView tv_resaon_details; //申请理由补充描述
	
	/*
	 * 审批历史记录
	 */
	@BindView(id=R.id.lv_special_apply_history)
	private NoScrollListview lv_special_apply_history = null;
	private List<Map<String, Object>> list_history;
	private BusinessApprovalHierarchyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		init();
		// Agreeing needs no comment: the trimmed text is sent with pass 1 even when it is empty.
		tv_agree_business.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the soft keyboard first, but only if the window's decor view exists, since
				// peekDecorView can return null.
				View view=getWindow().peekDecorView();  
				if (view != null) 
				{  
					InputMethodManager inputmanger=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// When CommonUtils.filter() returns true, the tap is dropped before any request is
				// made.
				if(CommonUtils.filter()) return;
				sendMsg(et_approval_suggestion_business.getText().toString().trim(), 1);
			}
		});
		tv_reject_business.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				View view=getWindow().peekDecorView();  
				if (view != null) 
				{  
					InputMethodManager inputmanger=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// Rejecting requires a non-blank comment. The untrimmed text is then sent as
				// advice with pass 0.
				String advice = et_approval_suggestion_business.getText().toString();
				if (advice.trim().length() == 0)
				{
					CommonUtils.oneButtonDialog(SpecialApplyActivity.this, "请填写审批意见！", "确定");
					return;
				}
				// This check runs only after the empty-comment dialog, so a blank rejection never
				// reaches it.
				if(CommonUtils.filter()) return;
				sendMsg(advice, 0);
			}
		});
	}
	private void init(){
		//去掉焦点
		sv_special.smoothScrollTo(0, 0);
		// Together with the scroll to 0,0 above, this keeps the page starting at the top while the
		// history list fills.
		lv_special_apply_history.setFocusable(false);
		
		app_id = this.getIntent().getStringExtra("app_id");		
		//数据获取
		getMsg();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case 0:
				//获取数据
				Map<String, Object> info_map = (Map<String, Object>) msg.obj;
				System.out.println("info_map: " + info_map);
				//数据填充
				setData(info_map);
				break;
			case 1://操作成功后关闭页面
				ToastUtils.getInstance(SpecialApplyActivity.this).showLongToast("操作成功");
				// After a successful agree or reject, the caller receives result code 100.
				setResult(100);
				finish();
				break;
			}
		}
	};
	/**
	 * @功能描述: 获取接口数据
	 */
	@SuppressWarnings("unchecked")
	private void getMsg(){
		Map<String, Object> data1=new HashMap<String, Object>();
		data1.put("app_id", app_id);

		HttpUtil.asyncGetMsg("/wfc/inve/getSalemanLimitDetatilMoa.do", this, data1, new HttpMsgCallbackImpl()
		{
			@Override
			public void onSuccess(Message msg)
			{
				msg.what=0;
				handler.sendMessage(msg);
			}			
		}, 0);
	}
	/**
	 * 功能描述: 驳回 同意
	 */
	private void sendMsg(String advice,int pass){
		Map<String, Object> data1=new HashMap<String, Object>();
		data1.put("app_id", app_id);
		data1.put("advice", advice);
		// pass is 1 for agree and 0 for reject, and both choices share this endpoint and the
		// success handling in case 1.
		data1.put("pass", pass);

		HttpUtil.asyncGetMsg("/wfc/inve/commitSalemanLimitApproveMoa.do", this, data1, new HttpMsgCallbackImpl()
		{
			
			@Override
			public void onSuccess(Message msg)
			{
				msg.what=1;
				handler.sendMessage(msg);
			}
			
		}, 0);
		
	}
 
	

	/**
	 * @功能描述: 数据填充
	 */
	@SuppressWarnings("unchecked")
	private void setData(Map<String, Object> map){
		// Only "0" and "1" change the title and the comment area; any other value leaves the
		// layout's defaults in place.
		if("0".equals(CommonUtils.getO(map, "is_approval_info"))){//审批意见不显示

			head_title.setText("特批申请详情");
			tv_suggestion_name_business.setVisibility(View.GONE);
			rl_suggestion_layout_business.setVisibility(View.GONE);

		}else if("1".equals(CommonUtils.getO(map, "is_approval_info"))){//审批意见显示
			
			head_title.setText("特批申请审批");
			tv_suggestion_name_business.setVisibility(View.VISIBLE);
			rl_suggestion_layout_business.setVisibility(View.VISIBLE);
		}
		
		tv_sign_time.setText(CommonUtils.getO(map, "limit_date"));
		tv_salesman.setText(CommonUtils.getO(map, "salesman_name_detail"));

		tv_apply_reason.setText(CommonUtils.getO(map, "app_reason"));
		tv_special_leader.setText(CommonUtils.getO(map,"approver_name"));

		tv_resaon_details.setText(CommonUtils.getO(map, "app_reason_remark"));
		
		// Lines are measured against the screen width minus 40dp, which dip2px converts to pixels.
		int textview_width = CommonUtils.getScreenWidth(this) - dip2px(40);
		// Beyond two lines, the salesman text is cut to two with an ellipsis and the expand toggle
		// appears. Otherwise the toggle is hidden and the text is left as set.
		if(CommonUtils.getTextViewLines(tv_salesman,textview_width) > 2){
			fllm_ll_details.setVisibility(View.VISIBLE);
			fllm_tv_details.setText("展开");
			fllm_cb_details.setChecked(false);
			tv_salesman.setMaxLines(2);
			tv_salesman.setEllipsize(TextUtils.TruncateAt.END);
		}else{
			fllm_ll_details.setVisibility(View.GONE);
		}
		
		// The listener is set on every setData call, replacing the previous one.
		fllm_ll_details.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The toggle reads its state from its own label: "展开" expands, and any other label
				// collapses. 10000 lines serves as a cap far above any real text.
				if("展开".equals(fllm_tv_details.getText())){
					fllm_tv_details.setText("收起");
					fllm_cb_details.setChecked(true);
					tv_salesman.setMaxLines(10000);
				}else{
					fllm_tv_details.setText("展开");
					fllm_cb_details.setChecked(false);
					tv_salesman.setMaxLines(2);
				}		
			}
		});
		
		//审批历史记录
		list_history = (List<Map<String, Object>>) map.get("Rows");
		//设置适配器
		adapter = new BusinessApprovalHierarchyAdapter(SpecialApplyActivity.this,list_history);	
		// History comes from Rows, and each setData call creates and binds a new adapter.
		lv_special_apply_history.setAdapter(adapter);
	}

	@Override
    public void back(View view)
    {
        // The keyboard is hidden after the base back handling runs.
        super.back(view);
        View views=getWindow().peekDecorView();  
		if (views != null) 
		{  
			InputMethodManager inputmanger=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(views.getWindowToken(), 0);
		}
    }
	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_ioa_business_special_apply;
	}
}
