/*
 * Creates a new customer or edits an existing one: customer_id 0 means new and a positive id means
 * edit. onCreate reads the id, sets the title and save button, loads the level, state and source
 * dictionaries, and ties each of those fields to a bottom popup of labels. Details must load after
 * the dictionaries, because the record stores ids that are shown through the lists. For that
 * reason initPopList's callback sends message 4 to myhandler, which fetches the record, and
 * message 1 then fills the form. Saving maps the labels back to ids, posts the form, and finishes
 * with a result on success.
 */
package com.velroto.moa.ioa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerEditActivity extends BaseActivity {

	@BindView(id=R.id.customer_name)
	private TextView customer_name=null;//客户名称
	
	/**
	 * Is 0 when the intent has no id, and sets both the title and the save rules.
	 */
	private Integer customer_id;
	
	/**
	 * Defaults to -1 and is only copied into the success result.
	 */
	private Integer data_position;
	
	@BindView(id=R.id.edit_layout)
	private LinearLayout edit_layout=null;//编辑布局

	@BindView(id=R.id.customer_level)
	private TextView customer_level=null;//客户等级
	
	@BindView(id=R.id.customer_state)
	private TextView customer_state=null;//客户状态
	
	@BindView(id=R.id.customer_sources)
	private TextView customer_sources=null;//客户来源
	
	@BindView(id=R.id.remark)
	private TextView remark=null;//备注
	
	@BindView(id=R.id.contact_number)
	private TextView contact_number=null;//手机号码
	@BindView(id=R.id.other_contact_way)
	private TextView other_contact_way=null;//其他联系方式
	
	private Map<String,Object> data_map=new HashMap<String,Object>();
	/**
	 * Each of these holds raw dictionary entries with sys_dict_data_id and value_meaning; the
	 * matching _select list holds just the labels in the same order, and parseList fills both.
	 */
	private List<Map<String,Object>> customer_level_list=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> customer_state_list=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> customer_sources_list=new ArrayList<Map<String,Object>>();
	
	private List<String> customer_level_list_select=new ArrayList<String>();
	private List<String> customer_state_list_select=new ArrayList<String>();
	private List<String> customer_sources_list_select=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		customer_id=getIntent().getIntExtra("customer_id", 0);
		data_position=getIntent().getIntExtra("data_position", -1);
		initTitle();
		Log.d("customer_id", ""+customer_id);
		initPopList();//初始化下拉列表数据
		initClickView();//初始化点击事件
	}
	
	private void initTitle(){
		TextView headMessage = (TextView) findViewById(R.id.head_image);
		headMessage.setText("完成");
		headMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String customer_name_val=customer_name.getText().toString();//客户名称
				String contact_number_val=contact_number.getText().toString();//手机号码
				String other_contact_way_val=other_contact_way.getText().toString();//其他联系方式
				
				// Checks run in order and stop at the first failure, each with one toast.
				if(CommonUtils.isEmpty(customer_name_val)){
					showToast_Bottom("客户名称不能为空");
					return;
				}
				// Only a new customer must give a mobile number or another contact; an edit with
				// both empty passes.
				if(customer_id.compareTo(0) == 0 &&
				   CommonUtils.isEmpty(contact_number_val) && 
				   CommonUtils.isEmpty(other_contact_way_val)){
					showToast_Bottom("手机号码和固定电话不能同时为空");
					return;
				}
				// Looks up the id for a label: with level entries [{sys_dict_data_id 3,
				// value_meaning "A"}] and text "A" the result is 3. Text that matches no label,
				// such as the 客户等级 placeholder set by the handler, yields "", and the checks below
				// reject it.
				Object customer_level_val=getSamePropertyVal(customer_level_list, "value_meaning", customer_level.getText().toString(), "sys_dict_data_id");
				Object customer_state_val=getSamePropertyVal(customer_state_list, "value_meaning", customer_state.getText().toString(), "sys_dict_data_id");
				Object customer_sources_val=getSamePropertyVal(customer_sources_list, "value_meaning", customer_sources.getText().toString(), "sys_dict_data_id");
				
				if(customer_level_val == null || customer_level_val.equals("")){
					showToast_Bottom("客户等级不能为空");
					return;
				}
				
				if(customer_state_val == null || customer_state_val.equals("")){
					showToast_Bottom("客户状态不能为空");
					return;
				}
				
				if(customer_sources_val == null || customer_sources_val.equals("")){
					showToast_Bottom("客户来源不能为空");
					return;
				}
				
				Map<String,Object> param_map=new HashMap<String, Object>();
				
				param_map.put("customer_name", customer_name_val);
				param_map.put("contact_number", contact_number_val);
				param_map.put("other_contact_way", other_contact_way_val);
				param_map.put("customer_level",customer_level_val);
				param_map.put("customer_state", customer_state_val);
				param_map.put("customer_sources",customer_sources_val);
				param_map.put("remark", remark.getText().toString());
				
				// A new customer is posted to the same endpoint without an id; an edit adds the id
				// of the record being changed.
				if(customer_id.compareTo(0) != 0){//修改客户信息
					param_map.put("costomer_id", customer_id);
				}
				
				HttpUtil.asyncPostMsg("crm/dealCustomerInfo.do", CustomerEditActivity.this, param_map, new HttpCallbackImpl(){
					@Override
					public void onSuccess(Map<String, Object> map) {
						try {
							// Runs in the HTTP callback, so it only stores the toast text in
							// ui_msg and lets myhandler show it through message 3 or 2.
							String resultStr = (String)map.get("return_msg");
							Map<String, Object> resultMap =CommonUtils.handleMsg(resultStr,Map.class);
							String ret_code = (String)resultMap.get("ret_code");
							if("000".equals(ret_code)){
								ui_msg="保存成功";
								myhandler.sendEmptyMessage(3);
							}else{
								// Falls back to a generic failure text when ret_msg is empty.
								ui_msg= CommonUtils.isEmpty((String)resultMap.get("ret_msg")) ? "保存失败" : (String)resultMap.get("ret_msg");
								myhandler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							// A parse or cast error is only logged, so the user sees no toast.
							Log.e("exception", "xxxxx", e);
						}
					}
				});
			}
		});
		
		// A positive id gets the edit title; any other id gets the new-customer title.
		if(customer_id.compareTo(0) > 0){
			setTitle("修改客户");
		}else{
			setTitle("新增客户");
		}
	}
	
	/**
	 * 获取集合中的属性值
	 * @param listAll		集合
	 * @param propertyName	属性名称
	 * @param propertyVal	属性值
	 * @param retPropertyName	返回属性名称
	 * @return
	 */
	private Object getSamePropertyVal(List<Map<String,Object>> listAll,String propertyName,Object propertyVal,String retPropertyName){
		// A linear scan that returns the first entry whose propertyName value equals propertyVal.
		// equals needs matching types, so an Integer id only matches an Integer in the entry. It
		// returns "" when nothing matches, and null when the matched entry lacks retPropertyName.
		for(Map<String,Object> map : listAll){
			if(map.get(propertyName).equals(propertyVal)){
				return map.get(retPropertyName);
			}
		}
		return "";
	}
	
	/**
	 * Toast text shared by the save callback and myhandler, written just before message 2 or 3 is
	 * sent.
	 */
	private String ui_msg;
	
	/**
	 * Message codes: 1 parses the details and fills the form, 2 shows the save failure, 3 shows
	 * success and finishes, 4 starts the detail request. It is built during activity construction,
	 * so all of these run on the main thread.
	 */
	private Handler myhandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> resultMap;
			String ret_code;
			String ret_msg;
			switch (msg.what) {
			case 1:
				resultMap =CommonUtils.handleMsg((String)msg.obj,Map.class);
				ret_code = (String)resultMap.get("ret_code");
				if("000".equals(ret_code)){
					   data_map=(Map<String, Object>)resultMap.get("ret_data");
					   
					   customer_name.setText((String)data_map.get("customer_name"));
					   
					   // Turns the stored id back into a label. If the lists are empty or the id
					   // is unknown, "" puts the placeholder in the field, and the save checks
					   // reject it until the user picks a value.
					   String cus_level=(String)getSamePropertyVal(customer_level_list, "sys_dict_data_id", (Integer)data_map.get("customer_level"), "value_meaning");
					   customer_level.setText("".equals(cus_level) ? "客户等级" : cus_level);
					   
					   String cus_state=(String)getSamePropertyVal(customer_state_list, "sys_dict_data_id", (Integer)data_map.get("customer_state"), "value_meaning");
					   customer_state.setText("".equals(cus_state) ? "客户状态" : cus_state);
					   
					   String cus_sources=(String)getSamePropertyVal(customer_sources_list, "sys_dict_data_id", (Integer)data_map.get("customer_sources"), "value_meaning");
					   customer_sources.setText("".equals(cus_sources) ? "客户来源" : cus_sources);
					   remark.setText((String)data_map.get("remark"));
				}else{
					ret_msg = (String)resultMap.get("ret_msg");
					showToast_Bottom(ret_msg);
				}
				break;
			case 2:
				showToast_Bottom(ui_msg);
				
				break;
			case 3:
				showToast_Bottom(ui_msg);
				// An edit returns id, position and the typed name; a new customer returns an
				// intent with no extras.
				if(customer_id > 0){
					Intent intent = new Intent();
					intent.putExtra("customer_id", customer_id);
					intent.putExtra("data_position", data_position);
					intent.putExtra("customer_name",customer_name.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case 4:
				// Sent only from initPopList's callback, after the lists are filled.
				getCustomerInfo();//获取客户详情
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 初始化下拉列表数据
	 */
	private void initPopList(){
		Map<String,Object> param_map=new HashMap<String, Object>();
		// One request fetches all three dictionaries, and handlePopList sorts them by dict_code.
		param_map.put("dict_code","DATA00032,DATA00035,DATA00005");
		HttpUtil.asyncGetMsg("crm/getDictDatas.do", this, param_map, new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> map) {
				handlePopList(map);//处理返回结果
				// A new customer has no record to fetch, so the form stays as laid out.
				if(customer_id.compareTo(0) > 0)//修改客户信息是调用获取客户详情
					myhandler.sendEmptyMessage(4);//获取客户详情
			}
		});
	}
	/**
	 * 处理下拉列表返回结果
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	private void handlePopList(Map<String,Object> map){
		String resultStr = (String)map.get("return_msg");
		Map<String, List<Map<String, Object>>> resultMap =CommonUtils.handleMsg(resultStr,Map.class);
		List<Map<String, Object>> list =resultMap.get("ret_data");
		// Entries with other dict codes are ignored; a code that appears twice adds its entries
		// twice.
		for (Map<String, Object> map1 : list) {
			String dict_code=(String)map1.get("dict_code");
			List<Map<String,Object>> dataList=(List<Map<String,Object>>)map1.get("sys_dict_data");
			if(dict_code.equals("DATA00032")){
				parseList(customer_state_list, customer_state_list_select, dataList);
			}else if(dict_code.equals("DATA00035")){
				parseList(customer_level_list, customer_level_list_select, dataList);
			}else if(dict_code.equals("DATA00005")){
				parseList(customer_sources_list, customer_sources_list_select, dataList);
			}
		}
	}
	private void parseList(List<Map<String,Object>> list,List<String> list_select,List<Map<String,Object>> dataList){
		// Appends rather than replaces, which keeps the label list and the entry list aligned by
		// index.
		for (Map<String, Object> map1 : dataList) {
			list_select.add((String) map1.get("value_meaning"));
			list.add(map1);
		}
	}
	/**
	 * 初始化点击事件
	 */
	private void initClickView(){
		customer_level.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The select callbacks are empty; save later reads the chosen label back from the
				// TextView text and turns it into an id.
				setPopUpWindowAtBottom(edit_layout,customer_level_list_select,customer_level,new PopUpWindowCallBack(){
					@Override
					public void select(int position) {
					}
				},customer_level.getText().toString());
			}
		});
		
		customer_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setPopUpWindowAtBottom(edit_layout,customer_state_list_select,customer_state,new PopUpWindowCallBack(){
					@Override
					public void select(int position) {
					}
				},customer_state.getText().toString());
			}
		});
		
		customer_sources.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPopUpWindowAtBottom(edit_layout,customer_sources_list_select,customer_sources,new PopUpWindowCallBack(){
					@Override
					public void select(int position) {
					}
				},customer_sources.getText().toString());
			}
		});
	}

	/**
	 * 获取客户详情
	 */
	private void getCustomerInfo(){
		Map<String,Object> param_map=new HashMap<String,Object>();
		// Sends the same request as the detail screen; the response reaches myhandler as message
		// 1.
		param_map.put("costomer_id", customer_id);
		HttpUtil.asyncGetMsg("crm/getCustomerInfo.do", this, param_map, new HttpCallbackImpl(){
			@Override
			public void onSuccess(Map<String, Object> map) {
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
		return R.layout.ioa_activity_customer_edit;
	}
}
