/*
 * Screen for adding a new customer or editing an existing one; a "customer_id" extra of 0 means
 * add and anything above 0 means edit. onCreate reads the extras, sets up the "完成" button and the
 * field hints and listeners, then requests three dictionaries (state, level, source). Each
 * dictionary fills a list of raw entries and a list of picker labels. In edit mode the dictionary
 * callback posts message 4, so the customer record loads only after the lists exist and stored ids
 * can be turned back into labels. Saving validates the form, maps the picked labels back to
 * dictionary ids and posts them; the handler then toasts, and on success finishes with RESULT_OK.
 */
package com.velroto.moa.ioa.document.activity;

import static com.velroto.moa.util.CommonUtils.filter;
import static com.velroto.moa.util.CommonUtils.idCardNumber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

/**
 * Suppressed because myhandler is an anonymous inner Handler that keeps a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class CustomerEditActivity extends BaseActivity {
	
	/**
	 * initTitle scrolls this view back to the top.
	 */
	@BindView(id = R.id.sc_customer_edit)
	private ScrollView sc_customer_edit = null;
	
	/**
	 * Required on save; it is disabled after loading when the record's sign_check is "1".
	 */
	@BindView(id = R.id.customer_name)
	private TextView customer_name = null;
	@BindView(id = R.id.edit_layout)
	private LinearLayout edit_layout = null;
	/**
	 * Holds the picked label, which is mapped back to its sys_dict_data_id on save.
	 */
	@BindView(id = R.id.customer_level)
	private TextView customer_level = null;
	/**
	 * onCreate disables this field when the sign_check extra is "1".
	 */
	@BindView(id = R.id.customer_state)
	private TextView customer_state = null;
	@BindView(id = R.id.customer_sources)
	private TextView customer_sources = null;
	@BindView(id = R.id.remark)
	private TextView remark = null;
	/**
	 * In edit mode its icon hides while the field has focus and reappears when focus leaves an
	 * empty field; add mode hides the icon for good.
	 */
	@BindView(id = R.id.contact_number)
	private TextView contact_number = null;
	@BindView(id = R.id.contact_number_icon)
	private ImageView contact_number_icon = null;
	@BindView(id = R.id.other_contact_way)
	private TextView other_contact_way = null;
	@BindView(id = R.id.other_contact_way_icon)
	private ImageView other_contact_way_icon = null;
	/**
	 * Optional; it is checked with idCardNumber only when not empty.
	 */
	@BindView(id = R.id.id_card_number)
	private TextView id_card_number = null;
	@BindView(id = R.id.domicile_place)
	private TextView domicile_place = null;
	
	/**
	 * 0 (also the default when the extra is missing) selects add mode, above 0 selects edit mode;
	 * it is sent to the server as "costomer_id".
	 */
	private Integer customer_id;
	/**
	 * Defaults to -1 and is handed back unchanged in the result after a successful edit.
	 */
	private Integer data_position;
	/**
	 * Set by the save callback just before it posts message 2 or 3, which shows it as a toast.
	 */
	private String ui_msg;
	
	/**
	 * Replaced by the "ret_data" map when message 1 loads the record.
	 */
	private Map<String,Object> data_map = new HashMap<String,Object>();
	/**
	 * Each raw list holds dictionary entries in the same order as its label list, because
	 * parseList appends to both together, so index i in one matches index i in the other.
	 */
	private List<Map<String,Object>> customer_level_list = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> customer_state_list = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> customer_sources_list = new ArrayList<Map<String,Object>>();
	/**
	 * These label lists are what the picker dialogs show.
	 */
	private List<String> customer_level_list_select = new ArrayList<String>();
	private List<String> customer_state_list_select = new ArrayList<String>();
	private List<String> customer_sources_list_select = new ArrayList<String>();
	
	/**
	 * "1" keeps the "签单" state in the state picker and disables the state field.
	 */
	private String sign_check = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customer_id = getIntent().getIntExtra("customer_id", 0);
		data_position = getIntent().getIntExtra("data_position", -1);
		
		// Compared with "1" below and again in handlePopList when the state dictionary is
		// filtered.
		sign_check = getIntent().getStringExtra("sign_check");
		
		// initTitle must run after the extras are read, because it picks add or edit setup from
		// customer_id.
		initTitle();
		//如果是来自签单客户  禁用 客户状态
		if (sign_check.equals("1")) {
			customer_state.setEnabled(false);
		} else {
			customer_state.setEnabled(true);
		}
		
		
		Log.d("customer_id", ""+customer_id);
		// The dictionary request is asynchronous; the pickers set up next read the label lists
		// only when clicked, so they show whatever has loaded by then.
		initPopList();
		initClickView();
	}

	private void initTitle() {
		TextView headMessage = (TextView) findViewById(R.id.head_image);

		sc_customer_edit.smoothScrollTo(0, 0);
		headMessage.setText("完成");

		headMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving goes ahead only when filter() returns false.
				if (!filter()) {
					//点击完成  收键盘 start==================================
					View view = CustomerEditActivity.this.getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					//点击完成  收键盘 end==================================
					String customer_name_val = customer_name.getText().toString();
					String contact_number_val = contact_number.getText().toString();
					String other_contact_way_val = other_contact_way.getText().toString();
					String id_card_number_val = id_card_number.getText().toString();
					String domicile_place_val = domicile_place.getText().toString();
					
					if (CommonUtils.isEmpty(customer_name_val)) {
						showToast_Bottom("客户名称不能为空");
					} else {
						// The phone checks apply only in add mode. Two empty numbers hit the first
						// toast, so two identical numbers such as "123"/"123" reach the duplicate
						// check only when both are non-empty.
						if (customer_id.compareTo(0) == 0) {
							if(customer_id.compareTo(0) == 0 && CommonUtils.isEmpty(contact_number_val) && CommonUtils.isEmpty(other_contact_way_val)){
								showToast_Bottom("手机号码和固定电话不能同时为空");
								return;
							}
							if (contact_number_val.equals(other_contact_way_val)) {
								showToast_Bottom("手机号码和固定电话重复");
								return;
							}
						}
						// Labels are matched on value_meaning. Unpicked text, such as a hint or
						// the placeholder "客户等级" set by the handler, finds no entry and yields "",
						// which the empty checks below then reject.
						Object customer_level_val = getSamePropertyVal(customer_level_list, "value_meaning", customer_level.getText().toString(), "sys_dict_data_id");
						Object customer_state_val = getSamePropertyVal(customer_state_list, "value_meaning", customer_state.getText().toString(), "sys_dict_data_id");
						Object customer_sources_val = getSamePropertyVal(customer_sources_list, "value_meaning", customer_sources.getText().toString(), "sys_dict_data_id");
						
						if (customer_level_val == null || customer_level_val.equals("")) {
							showToast_Bottom("客户等级不能为空");
						} else {
							if (customer_state_val == null || customer_state_val.equals("")) {
								showToast_Bottom("客户状态不能为空");
							} else {
								if (customer_sources_val == null || customer_sources_val.equals("")) {
									showToast_Bottom("客户来源不能为空");
								} else {
									// An empty ID card number is accepted; any other value must
									// pass idCardNumber.
									if (!"".equals(id_card_number_val) && !idCardNumber(id_card_number_val)) {
										showToast_Bottom("身份证号格式错误");
									} else {
										Map<String, Object> param_map = new HashMap<String,Object>();
										param_map.put("customer_name", customer_name_val);
										param_map.put("contact_number", contact_number_val);
										param_map.put("other_contact_way", other_contact_way_val);
										param_map.put("customer_level", customer_level_val);
										param_map.put("customer_state", customer_state_val);
										param_map.put("customer_sources", customer_sources_val);
										param_map.put("id_card_number", id_card_number_val);
										param_map.put("domicile_place", domicile_place_val);
										param_map.put("remark", remark.getText().toString());
										System.out.println("发送的param_map："+param_map);
										// The id is added after the print, so the log leaves it
										// out; for a new customer it is 0.
										param_map.put("costomer_id", customer_id);
										
										// The callback only sets ui_msg and posts a message,
										// leaving toasts and finish() to myhandler.
										HttpUtil.asyncPostMsg("crm/dealCustomerInfo.do?v=1.2.1", CustomerEditActivity.this, param_map, new HttpCallbackImpl() {
											
											@Override
											public void onSuccess(Map<String, Object> map) {
												try {
													String resultStr = (String) map.get("return_msg");
													System.out.println(resultStr);
													Map<String,Object> resultMap = CommonUtils.handleMsg(resultStr, Map.class);
													// A ret_code of "000" means success (message 3). Any
													// other code posts message 2 with the server's
													// ret_msg, or "保存失败" when that message is empty.
													if ("000".equals(resultMap.get("ret_code"))) {
														ui_msg = "保存成功";
														myhandler.sendEmptyMessage(3);
													}else {
														ui_msg = CommonUtils.isEmpty((String) resultMap.get("ret_msg"))?"保存失败":(String) resultMap.get("ret_msg");
														myhandler.sendEmptyMessage(2);
													}
												} catch (Exception e) {
													Log.e("exception", "xxxxx", e);
												}
											}
										});
									}
								}
							}
						}
					}
				}
			}
		});
		// Edit mode: the phone icons follow the focus and the text, as described at the field.
		if (customer_id.compareTo(0) > 0) {
			setTitle("修改客户");
			contact_number.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						contact_number_icon.setVisibility(View.GONE);
					} else {
						if ("".equals("" + contact_number.getText())) {
							contact_number_icon.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			other_contact_way.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						other_contact_way_icon.setVisibility(View.GONE);
					} else {
						if ("".equals("" + other_contact_way.getText())) {
							other_contact_way_icon.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}else {
			// Add mode marks the required fields with a "必填" hint.
			setTitle("新增客户");
			contact_number_icon.setVisibility(View.GONE);
			other_contact_way_icon.setVisibility(View.GONE);
			customer_name.setHint("必填");
			contact_number.setHint("必填");
			other_contact_way.setHint("必填");
			customer_level.setHint("必填");
			customer_state.setHint("必填");
			customer_sources.setHint("必填");
			id_card_number.setHint("选填");
			domicile_place.setHint("请输入...");
			// The other number's hint follows this field's text: an empty field makes the other
			// one "必填" and any text makes it "选填", since at least one number is needed.
			contact_number.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if ("".equals(s) || "".equals("" + contact_number.getText())) {
						other_contact_way.setHint("必填");
					}else {
						other_contact_way.setHint("选填");
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
			other_contact_way.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if ("".equals(s) || "".equals("" + other_contact_way.getText())) {
						contact_number.setHint("必填");
					}else {
						contact_number.setHint("选填");
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
	}
	
	/**
	 * Does a linear search and returns retPropertyName from the first entry whose propertyName
	 * value equals propertyVal, or "" when none matches. Matching uses equals, so the types must
	 * agree. For example, with [{value_meaning:"A", sys_dict_data_id:5}], looking up "A" returns
	 * 5, and looking up 5 by id returns "A".
	 */
	private Object getSamePropertyVal(List<Map<String, Object>> list,String propertyName,Object propertyVal,String retPropertyName){
		for(Map<String, Object> map : list){
			if (map.get(propertyName).equals(propertyVal)) {
				return map.get(retPropertyName);
			}
		}
		return "";
	}
	
	private void initPopList() {
		Map<String, Object> param_map = new HashMap<String, Object>();
		// One request fetches all three dictionaries by their codes, joined with commas.
		param_map.put("dict_code", "DATA00032,DATA00035,DATA00005");
		HttpUtil.asyncGetMsg("crm/getDictDatas.do", this, param_map,
				new HttpCallbackImpl() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						handlePopList(map);
						// Only edit mode loads the record, and only here, after the lists are
						// filled, so the id-to-label lookups in message 1 have data to search.
						if (customer_id.compareTo(0) > 0) {
							myhandler.sendEmptyMessage(4);
						}
					}

				});
	}

	/**
	 * Each "ret_data" entry carries a dict_code and its "sys_dict_data" entries; the code decides
	 * which pair of lists receives them, and unknown codes are ignored.
	 */
	private void handlePopList(Map<String, Object> map) {
		String resultStr = (String) map.get("return_msg");
		Map<String, Object> resultMap = CommonUtils.handleMsg(resultStr,
				Map.class);
		List<Map<String, Object>> list = (List<Map<String, Object>>) resultMap.get("ret_data");
		for (Map<String, Object> map1 : list) {
			String dict_code = (String) map1.get("dict_code");
			List<Map<String, Object>> dataList = (List<Map<String, Object>>) map1.get("sys_dict_data");
			
			List<Map<String, Object>> dataList_new = new ArrayList<Map<String,Object>>();
			if (dict_code.equals("DATA00032")) {
				//客户状态（DATA00032）：非签单客户时，下拉选择框中去掉“签单”这一状态
				if (sign_check.equals("1")) {
					parseList(customer_state_list, customer_state_list_select, dataList);
				} else {
					// Entries whose value_meaning is "签单" are dropped, so the picker and the save
					// lookup never offer that state.
					for (int i = 0; i < dataList.size(); i++) {
						if (!dataList.get(i).get("value_meaning").equals("签单")) {
							dataList_new.add(dataList.get(i));
						}
					}
					parseList(customer_state_list, customer_state_list_select, dataList_new);
				}
			} else if (dict_code.equals("DATA00035")) {
				parseList(customer_level_list, customer_level_list_select, dataList);
			} else if (dict_code.equals("DATA00005")) {
				parseList(customer_sources_list, customer_sources_list_select, dataList);
			}
		}
	}

	/**
	 * Appends without clearing, so the lists grow with every call.
	 */
	private void parseList(List<Map<String, Object>> list, List<String> list_select, List<Map<String, Object>> dataList) {
		for (Map<String, Object> map1 : dataList) {
			list_select.add((String) map1.get("value_meaning"));
			list.add(map1);
		}
		System.out.println(list_select);
		System.out.println(list);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.ioa_activity_customer_edit;
	}
	
	private void initClickView() {
		customer_level.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOf returns -1 when the field shows a hint or placeholder; the callback maps
				// a position of -1 to 0, selecting the first label.
				showSelectDialog(customer_level_list_select, (customer_level_list_select.indexOf(customer_level.getText().toString())),new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						int i = position == -1 ? 0 : position;
						customer_level.setText(customer_level_list_select.get(i));
					}
				});
			}
		});
		
		customer_state.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectDialog(customer_state_list_select, (customer_state_list_select.indexOf(customer_state.getText().toString())), new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						int i = position == -1 ? 0 : position;
						customer_state.setText(customer_state_list_select.get(i));
					}
				});
			}
		});
		
		customer_sources.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog(customer_sources_list_select, (customer_sources_list_select.indexOf(customer_sources.getText().toString())), new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						int i = position == -1 ? 0 : position;
						customer_sources.setText(customer_sources_list_select.get(i));
					}
				});
			}
		});
	}
	
	/**
	 * The raw "return_msg" string is passed to the handler as message 1 and parsed there.
	 */
	private void getCustomerInfo() {
		Map<String, Object> param_map = new HashMap<String, Object>();
		param_map.put("costomer_id", customer_id);
		HttpUtil.asyncGetMsg("crm/getCustomerInfo.do?v=1.2.1", this, param_map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String resultStr = (String) map.get("return_msg");
				Message msg = new Message();
				msg.obj = resultStr;
				msg.what = 1;
				myhandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Message 1 fills the form, 2 shows a save error, 3 ends a successful save, and 4 starts
	 * loading the record.
	 */
	private Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Map<String,Object> resultMap = CommonUtils.handleMsg((String)msg.obj, Map.class);
				if ("000".equals(resultMap.get("ret_code"))) {
					data_map = (Map<String, Object>) resultMap.get("ret_data");
					customer_name.setText((String)data_map.get("customer_name"));
					// The stored ids are cast to Integer and looked up against the dictionary ids.
					// With no match the field shows a placeholder label, which fails the lookup on
					// save and triggers the matching "不能为空" toast.
					String cus_level = (String) getSamePropertyVal(customer_level_list, "sys_dict_data_id", (Integer)data_map.get("customer_level"), "value_meaning");
					customer_level.setText("".equals(cus_level)?"客户等级":cus_level);
					String cus_state = (String) getSamePropertyVal(customer_state_list, "sys_dict_data_id", (Integer)data_map.get("customer_state"), "value_meaning");
					customer_state.setText("".equals(cus_state)?"客户状态":cus_state);
					String cus_sources = (String) getSamePropertyVal(customer_sources_list, "sys_dict_data_id", (Integer)data_map.get("customer_sources"), "value_meaning");
					customer_sources.setText("".equals(cus_sources)?"客户来源":cus_sources);
					id_card_number.setText((String)data_map.get("id_card_number"));
					domicile_place.setText((String)data_map.get("domicile_place"));
					remark.setText((String)data_map.get("remark"));
					//签单客户 客户姓名、身份证号不能编辑
					if ("1".equals(CommonUtils.getO(data_map, "sign_check"))) {
						customer_name.setEnabled(false);
						id_card_number.setEnabled(false);
						if ("".equals((String) data_map.get("domicile_place"))) {
							domicile_place.setEnabled(true);
						} else {
							domicile_place.setEnabled(false);
						}
					} else {
						customer_name.setEnabled(true);
						id_card_number.setEnabled(true);
						domicile_place.setEnabled(true);
					}
				}else {
					showToast_Bottom((String) resultMap.get("ret_msg"));
				}
				break;
			case 2:
				showToast_Bottom(ui_msg);
				break;
			case 3:
				showToast_Bottom(ui_msg);
				// An edit returns the id, the list position and the new name; an add returns an
				// empty Intent.
				if (customer_id.compareTo(0) > 0) {
					Intent data = new Intent();
					data.putExtra("customer_id", customer_id);
					data.putExtra("data_position", data_position);
					data.putExtra("customer_name", customer_name.getText().toString());
					setResult(Activity.RESULT_OK, data);
					finish();
				}else {
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				break;
			// Posted from the dictionary callback, so the record request is sent only after the
			// lists are parsed.
			case 4:
				getCustomerInfo();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void back(View v) {
		// The base back handling runs first, then the soft keyboard is hidden the same way as on
		// save.
		super.back(v);
		//点击返回  收键盘 start==================================
		View view = CustomerEditActivity.this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		//点击返回  收键盘 end==================================
	}
}
