/*
 * Edits one expense detail entry (reason, number of sheets, filled amount and a set of responsible
 * departments) and returns it to the caller. On create it takes any earlier detailsMap from the
 * intent and fetches the full department list. When that list arrives, the handler restores the
 * selected departments and field values from detailsMap. Tapping the department row opens a
 * selection activity with the selected, shown and full lists, and its result replaces feedbackList
 * and showList. Saving needs all four fields non-empty, then rebuilds detailsMap with comma-joined
 * department ids and names plus both lists, and returns it with result code 5.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ERExpenseDetailsActivity extends BaseActivity {
	@BindView(id = R.id.falb_zcsy)
	private EditText falb_zcsy;//报销理由/支出事由
	@BindView(id = R.id.tv_djs)
	private EditText tv_djs;

	@BindView(id = R.id.tv_tbje)
	private EditText tv_tbje;
	
	@BindView(id = R.id.fllm_ll_details)
	private LinearLayout fllm_ll_details ;
	@BindView(id = R.id.fllm_cb_details)
	private CheckBox fllm_cb_details  ;
	@BindView(id = R.id.fllm_tv_details)
	private TextView fllm_tv_details  ;
	
	@BindView(id = R.id.rl_zrbm)
	private RelativeLayout rl_zrbm;
	@BindView(id = R.id.tv_zrbm)
	private TextView tv_zrbm;
	
	@BindView(id = R.id.tv_2level)
	private TextView tv_2level;
	
	/**
	 * The entry passed in by the caller. It is null when the intent has no "detailsMap" extra, and
	 * the handler checks for that before restoring.
	 */
	Map<String,Object> detailsMap = new HashMap<String, Object>(); 
	/**
	 * allList is the full department list from the server; showList is the list handed back by the
	 * selection screen.
	 */
	private List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> showList = new ArrayList<Map<String, Object>>();
	@Override
	protected int getContentViewId() {
		return R.layout.fol_activity_expense_details_er;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("费用明细");
		head_image.setText("保存");
		detailsMap = (Map<String,Object> ) getIntent().getSerializableExtra("detailsMap");
		init();
		getDept();
	}
	private void init() {
		tv_tbje.addTextChangedListener(etchangeListener2); 
		
		fllm_ll_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The label "展开" means the names are currently collapsed. Expanding sets a very
				 // large line limit, and collapsing returns to two lines; the checkbox state is
				 // the inverse of expanded.
				 if("展开".equals(fllm_tv_details.getText())){
					 fllm_tv_details.setText("收起");
					 fllm_cb_details.setChecked(false);
					 tv_zrbm.setMaxLines(10000);
				 }else{
					 fllm_tv_details.setText("展开");
					 fllm_cb_details.setChecked(true);
					 tv_zrbm.setMaxLines(2);
				 }
			}
		});
		
		//责任部门
		rl_zrbm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
			        // Request code 1000 is the code onActivityResult checks. The three lists are
			        // wrapped in SerializableList so they can travel in the bundle.
			        intent.setClass(ERExpenseDetailsActivity.this, SelectResponsibleDepartmentAcivity.class);
			        Bundle bundle = new Bundle();
			        SerializableList slist_fb = new SerializableList();
			        slist_fb.setList(feedbackList);
			        
			        SerializableList slist_sn = new SerializableList();
			        slist_sn.setList(showList);
			        
			        
			        SerializableList slist_all = new SerializableList();
			        slist_all.setList(allList);
			        
			        //list集合序列化
					bundle.putSerializable("SelectedList",slist_fb);
					bundle.putSerializable("showList",slist_sn);
					bundle.putSerializable("allList",slist_all);
					intent.putExtras(bundle);
			        startActivityForResult(intent,1000);
			}
		});
		
		head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tv_zrbm holds the joined department names, so this check in effect also needs at
				// least one department chosen.
				if(!TextUtils.isEmpty(falb_zcsy.getText())
						&&!TextUtils.isEmpty(tv_djs.getText())
						&&!TextUtils.isEmpty(tv_tbje.getText())
						&&!TextUtils.isEmpty(tv_zrbm.getText())){
					
					// A fresh map replaces the incoming one, so any key not written below is
					// dropped from the returned entry.
					detailsMap = new HashMap<String, Object>();
					detailsMap.put("reasons_cost", falb_zcsy.getText()+"");//报销理由/支出事由
					detailsMap.put("number_sheets", tv_djs.getText()+"");//单据数
					detailsMap.put("fill_amount", tv_tbje.getText()+"");//填报金额
					// Two selected departments with dept_id 3 and 7 give "3,7"; the names are
					// joined the same way.
					detailsMap.put("dept_ids", xhList("dept_id"));
					detailsMap.put("dept_name_alls", xhList("dept_name_all"));
					
					detailsMap.put("showList", showList);
					detailsMap.put("SelectedList", feedbackList);
					
					Intent intent=new Intent();
					intent.putExtra("detailsMap", (Serializable)detailsMap);
					setResult(5, intent);
					finish();
				}else{
					setDialogOneButton(null,"有必填项未填写，请返回填写",null,"知道了");
				}
				
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 200 is the code set by the getDept success callback.
			if(msg.what==200){
				allList = (List<Map<String, Object>> ) msg.obj;
				
				// Restoring runs only when an earlier entry was passed in; otherwise the
				// department list is only stored for the picker.
				if(detailsMap!=null&&detailsMap.size()>0){
					try {
						// The catch covers a stored value that is not a List, which falls back to
						// an empty list.
						showList = (List<Map<String, Object>> )detailsMap.get("showList");
					} catch (Exception e) {
						showList = new ArrayList<Map<String,Object>>();
					}
					// With no saved showList, the selection is rebuilt from dept_ids by matching
					// each id to the first allList entry with the same dept_id. Unmatched ids are
					// skipped: with dept_ids "3,7" and only 7 in allList, one entry is added.
					if(showList==null||showList.size()==0){
						String old = CommonUtils.getO(detailsMap, "dept_ids");
						String [] s= old.split(",");
						for(int i=0;i<s.length;i++ ){
							for(int j = 0 ; j < allList.size();j++){
								if(s[i].equals(CommonUtils.getO(allList.get(j), "dept_id"))){
									feedbackList.add(allList.get(j));
									break;
								}
							}
						}
						
					}else{
						// The saved SelectedList replaces feedbackList as-is.
						feedbackList= (List<Map<String, Object>> )detailsMap.get("SelectedList");
					}
					//责任部门
					tv_zrbm.setText(xhList("dept_name_all")); 
					
					if (!"".equals(xhList("dept_name_all"))) {
						tv_zrbm.setVisibility(View.VISIBLE);
						tv_2level.setVisibility(View.VISIBLE);

					} else {
						tv_zrbm.setVisibility(View.GONE);
						tv_2level.setVisibility(View.GONE);
					}
					// The names are measured at screen width minus 20dp, and the expand toggle is
					// shown only when they need more than two lines.
					int width = CommonUtils.getScreenWidth(ERExpenseDetailsActivity.this)-dip2px(20);
					
					if(CommonUtils.getTextViewLines(tv_zrbm, width)>2){
						fllm_ll_details.setVisibility(View.VISIBLE);
					}else{
						fllm_ll_details.setVisibility(View.GONE);
					}
					
					falb_zcsy.setText(CommonUtils.getO(detailsMap, "reasons_cost"));//报销事由/支出事由
					tv_djs.setText(CommonUtils.getO(detailsMap, "number_sheets"));//单据数
					tv_tbje.setText(CommonUtils.getO(detailsMap, "fill_amount"));//填报金额
					
					
				}
			}
		}
	};
	private void getDept() {
		HttpUtil.asyncGetMsg("/folm/getDeptListInfo.do", ERExpenseDetailsActivity.this, null,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						handler.sendMessage(msg);
					}
				}, 0);
	}
	
	
	//部门
	List<Map<String, Object>> feedbackList = new ArrayList<Map<String, Object>>();
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 1000 && data != null) {
				// Only the request code and a non-null data are checked, so any result code that
				// carries data replaces both lists.
				feedbackList = ((SerializableList) data.getSerializableExtra("selectedList")).getList();
				showList = ((SerializableList) data.getSerializableExtra("showList")).getList();
				
				String s=xhList("dept_name_all");
				if (!"".equals(s)) {
					tv_zrbm.setVisibility(View.VISIBLE);
					tv_2level.setVisibility(View.VISIBLE);
					tv_zrbm.setText(s);
				} else {
					tv_zrbm.setVisibility(View.GONE);
					tv_2level.setVisibility(View.GONE);
					tv_zrbm.setText("");
				}
				int width = CommonUtils.getScreenWidth(ERExpenseDetailsActivity.this)-dip2px(20);
				if(CommonUtils.getTextViewLines(tv_zrbm, width)>2){
					fllm_ll_details.setVisibility(View.VISIBLE);
				}else{
					fllm_ll_details.setVisibility(View.GONE);
				}
				
			}
		}
	//已选部门中该字段的值，以逗号连接
	private String xhList(String dept_name_all) {
		// Joins the given field of each selected department with commas, so an empty selection
		// yields "". A missing key is appended by StringBuffer as the text "null".
		StringBuffer user_ids=new StringBuffer();
		for (int i = 0; i < feedbackList.size(); i++) {
			if(i!=0)user_ids.append(",");
			Map<String, Object> data_info = feedbackList.get(i);
			user_ids.append(data_info.get(dept_name_all));
		}
		return user_ids.toString();
	}
	
	
}
