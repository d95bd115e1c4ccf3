/*
 * Drives a form that either creates a customer record or edits an existing one, depending on
 * whether the launching intent carries a costomer_id. Each server call goes through HttpUtil with
 * a callback that tags the reply with a code in msg.what and posts it to myhandler, so replies are
 * handled one at a time there. Code 0 fills the picker lists, codes 2 and 4 fill the form in edit
 * mode, and code 3 fills the relation picker. Saving takes two steps: the customer fields are
 * posted first (code 1), and only after that reply is the emergency contact posted, using the
 * saved customer's id; code 5 then closes the screen. Picker fields show dictionary labels, which
 * are turned back into dictionary ids or codes just before sending.
 */
package com.velroto.moa.business.customermanager.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建/修改客户
 */
@SuppressLint("HandlerLeak")
public class NewAndEditCustomerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tip shown in edit mode unless the loaded customer has sign_check "1"; only setView changes
     * its visibility.
     */
    @BindView(id = R.id.tv_tip)
    private TextView tv_tip;
    @BindView(id = R.id.customer_name)
    private TextView customer_name = null;
    @BindView(id = R.id.customer_level)
    private TextView customer_level = null;
    @BindView(id = R.id.customer_state)
    private TextView customer_state = null;
    @BindView(id = R.id.customer_sources)
    private TextView customer_sources = null;
    @BindView(id = R.id.remark)
    private TextView remark = null;

    @BindView(id = R.id.contact_number)
    private TextView contact_number = null;
    /**
     * Placeholder icon beside contact_number. It is hidden for good in new mode; in edit mode it
     * is hidden while the field has focus and shown again when the field loses focus empty.
     */
    @BindView(id = R.id.contact_number_icon)
    private ImageView contact_number_icon = null;
    @BindView(id = R.id.id_card_number)
    private EditText id_card_number = null;
    @BindView(id = R.id.tv_id_style)
    private TextView tv_id_style = null;
    @BindView(id = R.id.domicile_place)
    private TextView domicile_place = null;
    @BindView(id = R.id.contact_name)
    private EditText contact_name = null;
    @BindView(id = R.id.contact_telephone)
    private EditText contact_telephone = null;
    @BindView(id = R.id.contact_relation)
    private TextView contact_relation = null;

    /**
     * Reply of the customer save (code 1). In new mode its costomer_id is the only source of the
     * new id for the contact upload and for the detail screen opened at the end.
     */
    private Map<String, Object> resultMap;
    /**
     * 客户等级
     */
    private List<Map<String, Object>> customer_level_list = new ArrayList<Map<String, Object>>();
    /**
     * 客户状态
     */
    private List<Map<String, Object>> customer_state_list = new ArrayList<Map<String, Object>>();
    /**
     * 客户来源
     */
    private List<Map<String, Object>> customer_sources_list = new ArrayList<Map<String, Object>>();

    /**
     * 证件类型
     */
    private List<Map<String, Object>> customer_ID_list = new ArrayList<Map<String, Object>>();

    /**
     * 客户与联系人 之间的关系
     */
    private List<Map<String, Object>> contact_relation_list = new ArrayList<Map<String, Object>>();

    /**
     * Label lists shown by the pickers, built from the matching dictionary lists above in the same
     * order, so a picked label can be looked up again by its value_meaning.
     */
    private List<String> customer_level_list_select = new ArrayList<String>();
    private List<String> customer_state_list_select = new ArrayList<String>();
    private List<String> customer_sources_list_select = new ArrayList<String>();
    private List<String> customer_ID_list_select = new ArrayList<String>();
    private List<String> contact_relation_list_select = new ArrayList<String>();

    /**
     * Raw values of the ID number and contact phone. The EditTexts show the CommonUtils.idInto
     * form when unfocused and these raw values while focused, so validation and sending use these
     * fields, not the visible text.
     */
    private String flag_cardID = "";
    private String flag_contactTel = "";

    /**
     * Empty or null means new-customer mode. It is set from the intent in onCreate and, for a new
     * customer with an ID number, filled from resultMap in code 5.
     */
    private String costomer_id = "";
    /**
     * Holds the loaded customer (code 2) until a save, when it is replaced by the outgoing request
     * map.
     */
    private Map<String, Object> customerMap = null;
    /**
     * 客户与联系人关系
     */
    private Map<String, Object> contactRelationMap = null;

    /**
     * Dispatcher for every HTTP reply: msg.what selects the step and msg.obj carries the reply
     * data as a List or Map.
     */
    private Handler myhandler = new Handler() {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 选择框数据列表
                case 0:
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                    handlePopList(list);
                    break;

                // 第一步上传成功
                case 1:
                    Log.i("NewAndEditCustomerActivity.class", "客户信息上传成功");
                    // Keep the save reply, because uploadContactInformationHttp and code 5 both
                    // read the new costomer_id from it.
                    resultMap = (Map<String, Object>) msg.obj;

                    // The contact is uploaded only when it is editable (can_be_urgent_contact is
                    // not "0") and a name was typed. requiredChecked has already made sure that a
                    // name comes with a phone and a relation.
                    if (!"0".equals(CommonUtils.getO(contactRelationMap, "can_be_urgent_contact"))
                            && !TextUtils.isEmpty(contact_name.getText().toString().trim())) {
                        uploadContactInformationHttp();
                    } else {
                        // No contact to save, so go straight to the finishing step as if the
                        // contact upload had succeeded.
                        Message msg2 = new Message();
                        msg2.what = 5;
                        myhandler.sendMessage(msg2);
                    }

                    break;

                // 客户信息
                case 2:
                    customerMap = (Map<String, Object>) msg.obj;
                    setView();
                    // The contact lookup is chained here, not started in onCreate, so it runs only
                    // in edit mode and only after the customer view is filled.
                    getContactRelation();
                    break;

                // 客户与联系人关系选择列表
                case 3:
                    Map<String, Object> objMap = (Map<String, Object>) msg.obj;
                    // Rebuild the relation labels from value_meaning. The click listener is
                    // attached only once this list exists, so tapping the relation field does
                    // nothing until this reply arrives.
                    contact_relation_list = (List) objMap.get("sys_dict_list");
                    if (contact_relation_list != null) {
                        contact_relation_list_select.clear();
                        for (int i = 0; i < contact_relation_list.size(); i++) {
                            contact_relation_list_select.add(contact_relation_list.get(i)
                                    .get("value_meaning").toString());
                        }
                        contact_relation.setOnClickListener(NewAndEditCustomerActivity.this);
                    }
                    break;
                // 客户与联系人关系
                case 4:
                    // Remember the contact record; its can_be_urgent_contact flag later decides
                    // both the checks in requiredChecked and whether code 1 uploads the contact.
                    contactRelationMap = (Map<String, Object>) msg.obj;
                    setContactRelationView();
                    break;

                // 客户与联系人上传成功
                case 5:
                    Log.i("NewAndEditCustomerActivity.class", "紧急联系人上传成功");
                    Toast.makeText(NewAndEditCustomerActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // A brand-new customer with an ID number opens the detail screen for the id
                    // returned by the save. Otherwise (edits, or new customers without an ID
                    // number) the caller just gets RESULT_OK. The screen closes in both cases.
                    if (TextUtils.isEmpty(costomer_id) && !TextUtils.isEmpty(flag_cardID)) {
                        costomer_id = CommonUtils.getO(resultMap, "costomer_id");
                        intent.setClass(NewAndEditCustomerActivity.this, CustomerInformationActivity.class);
                        intent.putExtra("costomer_id", costomer_id);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK, intent);
                    }

                    finish();
                    break;

            }
        }
    };

    /**
     * Fills the form from customerMap in edit mode and applies the edit rules. The source is
     * always locked here; a customer with sign_check "1" also has name, ID number, state, ID type
     * and domicile locked and greyed, and the tip hidden.
     */
    private void setView() {
        customer_name.setText(CommonUtils.getO(customerMap, "customer_name"));
        customer_level.setText(CommonUtils.getO(customerMap, "customer_level_str"));
        customer_state.setText(CommonUtils.getO(customerMap, "customer_state_str"));
        customer_sources.setText(CommonUtils.getO(customerMap, "customer_sources_str"));
        domicile_place.setText(CommonUtils.getO(customerMap, "domicile_place"));
        tv_id_style.setText(CommonUtils.getO(customerMap, "certificate_type_str"));
        remark.setText(CommonUtils.getO(customerMap, "remark"));
        // Keep the raw ID number in flag_cardID and display only its idInto form; the focus
        // listener in onCreate swaps between the two.
        flag_cardID = CommonUtils.getO(customerMap, "id_card");
        id_card_number.setText(CommonUtils.idInto(flag_cardID));

        customer_sources.setEnabled(false);
        customer_sources.setTextColor(getResources().getColor(R.color.font_gray));

        String sign_check = CommonUtils.getO(customerMap, "sign_check");
        if ("1".equals(sign_check)) {
            tv_tip.setVisibility(View.GONE);

            customer_name.setEnabled(false);
            id_card_number.setEnabled(false);
            customer_state.setEnabled(false);
            tv_id_style.setEnabled(false);
            domicile_place.setEnabled(false);

            customer_name.setTextColor(getResources().getColor(R.color.font_gray));
            id_card_number.setTextColor(getResources().getColor(R.color.font_gray));
            tv_id_style.setTextColor(getResources().getColor(R.color.font_gray));
            customer_state.setTextColor(getResources().getColor(R.color.font_gray));
            domicile_place.setTextColor(getResources().getColor(R.color.font_gray));
        } else {
            tv_tip.setVisibility(View.VISIBLE);
        }

        // Attached only in edit mode, because setView is reached only through code 2.
        contact_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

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

    }

    /**
     * Fills the emergency-contact section from contactRelationMap, keeping the raw phone in
     * flag_contactTel the same way as the ID number. When can_be_urgent_contact is "0", all three
     * contact fields are locked and greyed.
     */
    private void setContactRelationView() {
        contact_name.setText(CommonUtils.getO(contactRelationMap, "urgent_contact_name"));
        flag_contactTel = CommonUtils.getO(contactRelationMap, "urgent_contact_phone");
        contact_telephone.setText(CommonUtils.idInto(flag_contactTel));
        contact_relation.setText(CommonUtils.getO(contactRelationMap, "urgent_contact_relation_name"));

        // 此联系人不能编辑
        if ("0".equals(CommonUtils.getO(contactRelationMap, "can_be_urgent_contact"))) {
            contact_name.setEnabled(false);
            contact_telephone.setEnabled(false);
            contact_relation.setEnabled(false);

            contact_name.setTextColor(getResources().getColor(R.color.font_gray));
            contact_telephone.setTextColor(getResources().getColor(R.color.font_gray));
            contact_relation.setTextColor(getResources().getColor(R.color.font_gray));
        }
    }

    /**
     * Loads the customer being edited; the reply arrives as code 2.
     */
    private void getHttp() {
        Map<String, Object> param_map = new HashMap<String, Object>();
        param_map.put("costomer_id", costomer_id);

        HttpUtil.asyncGetMsg("crm/getCustomerInfo.do", this, param_map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 2;
                myhandler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * 获取 客户与联系人关系字典
     */
    private void getDataDictionary() {
        // Requested in both modes from onCreate; the reply arrives as code 3 and fills the
        // relation picker.
        Map<String, Object> param_map = new HashMap<String, Object>();
        param_map.put("mwf_sys_dict_id", "1011");
        param_map.put("p_mwf_sys_dict_data_id", "");

        HttpUtil.asyncGetMsg("/wfc/inve/getDictionaryDataMoa.do", this, param_map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 3;
                        myhandler.sendMessage(msg);
                    }
                }, 0);
    }

    /**
     * 查询客户紧急联系人
     */
    private void getContactRelation() {
        // Called only from code 2, so costomer_id already holds the edit id; the reply arrives as
        // code 4.
        Map<String, Object> param_map = new HashMap<String, Object>();
        param_map.put("costomer_id", costomer_id);

        HttpUtil.asyncGetMsg("/wfc/inve/getCustomerUrgentContactMoa.do", this, param_map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 4;
                        myhandler.sendMessage(msg);
                    }
                }, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives null, which TextUtils.isEmpty treats the same as empty, so both
        // mean new mode.
        costomer_id = getIntent().getStringExtra("costomer_id");

        // The header view head_image serves as the save button; its clicks go to onClick.
        TextView bt = (TextView) findViewById(R.id.head_image);
        bt.setText("完成");
        bt.setOnClickListener(this);

        // Both dictionary requests start before the mode branch, so the pickers are filled in new
        // and edit mode alike.
        initPopList();
        getDataDictionary();

        // In new mode only the hints differ, marking which fields requiredChecked insists on; the
        // contact phone is required only in this mode.
        if (TextUtils.isEmpty(costomer_id)) {
            setTitle("新增受让人");
            contact_number_icon.setVisibility(View.GONE);

            customer_name.setHint("必填");
            contact_number.setHint("必填");
            customer_level.setHint("必填");
            customer_state.setHint("必填");
            customer_sources.setHint("必填");

            tv_id_style.setHint("选填");
            id_card_number.setHint("选填");

        } else {
            setTitle("修改受让人");
            tv_id_style.setHint("请选择");
            // In edit mode the form starts empty and is filled when code 2 arrives.
            getHttp();
        }

        // These four pickers are clickable at once, but their label lists stay empty until code 0
        // is handled.
        customer_sources.setOnClickListener(this);
        customer_state.setOnClickListener(this);
        customer_level.setOnClickListener(this);
        tv_id_style.setOnClickListener(this);

        // Gaining focus shows the raw flag_cardID for editing; losing focus stores the trimmed
        // text back into flag_cardID and shows its idInto form. So the stored value only changes
        // when the user leaves the field.
        id_card_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    id_card_number.setText(flag_cardID);
                } else {
                    flag_cardID = id_card_number.getText().toString().trim();
                    id_card_number.setText(CommonUtils.idInto(flag_cardID));
                    System.out.println("此处为失去焦点时的处理内容：" + flag_cardID);
                }
            }
        });

        // Same raw/formatted swap for the contact phone, stored in flag_contactTel.
        contact_telephone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    contact_telephone.setText(flag_contactTel);
                } else {
                    flag_contactTel = ("" + contact_telephone.getText()).trim();
                    contact_telephone.setText(CommonUtils.idInto(flag_contactTel));
                    System.out.println("此处为失去焦点时的处理内容：" + flag_contactTel);
                }
            }
        });

    }

    @Override
    protected int getContentViewId() {
        return R.layout.ioa_activity_customer_edit;
    }

    /**
     * 判断必填
     */
    private boolean requiredChecked() {

        // 客户姓名
        if (TextUtils.isEmpty(customer_name.getText().toString().trim())) {
            // Checks run in a fixed order and stop at the first failure with a toast, so the user
            // sees one message at a time.
            Toast.makeText(this, "他项资产受让人不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 客户等级
        if (TextUtils.isEmpty(customer_level.getText().toString())) {
            Toast.makeText(this, "受让人等级不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 客户状态
        if (TextUtils.isEmpty(customer_state.getText().toString())) {
            Toast.makeText(this, "受让人状态不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 客户来源
        if (TextUtils.isEmpty(customer_sources.getText().toString())) {
            Toast.makeText(this, "受让人来源不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 联系电话
        if (TextUtils.isEmpty(costomer_id) && TextUtils.isEmpty(contact_number.getText().toString().trim())) {
            // The contact phone is required only for a new customer; in edit mode an empty phone
            // passes.
            Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        // When the contact is locked (flag "0"), the contact fields are not checked. Otherwise the
        // contact is all-or-nothing: all three empty is accepted, but filling any one makes the
        // other two required. For example, a name and phone with no relation fails on the relation
        // check.
        if (!"0".equals(CommonUtils.getO(contactRelationMap, "can_be_urgent_contact"))) {
            if (TextUtils.isEmpty(contact_name.getText().toString().trim()) &&
                    TextUtils.isEmpty(contact_telephone.getText().toString().trim()) &&
                    TextUtils.isEmpty(contact_relation.getText().toString())) {
                return true;
            } else {
                // 联系人姓名
                if (TextUtils.isEmpty(contact_name.getText().toString().trim())) {
                    Toast.makeText(NewAndEditCustomerActivity.this, "联系人姓名不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // 联系人电话
                if (TextUtils.isEmpty(contact_telephone.getText().toString().trim())) {
                    Toast.makeText(NewAndEditCustomerActivity.this, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // 客户与联系人关系
                if (TextUtils.isEmpty(contact_relation.getText().toString())) {
                    Toast.makeText(NewAndEditCustomerActivity.this, "与受让人关系不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 找出数组中与key 和 val 相同时的返回值
     */
    private String getSamePropertyVal(List<Map<String, Object>> json_array, String key, Object val, String return_key) {
        // Linear scan that returns return_key of the first entry whose key equals val, as a
        // string, and "" when nothing matches. Example: with an entry {value_meaning: "A",
        // sys_dict_data_id: "7"}, looking up "A" returns "7".
        for (Map<String, Object> json_obj : json_array) {
            if (json_obj.get(key).equals(val)) {
                return json_obj.get(return_key).toString();
            }
        }
        return "";
    }

    /**
     * 初始化数据列表
     */
    private void initPopList() {
        // Requests four dictionaries in one call as a comma-separated code list; handlePopList
        // routes each returned block by its dict_code.
        Map<String, Object> param_map = new HashMap<String, Object>();
        param_map.put("dict_code", "DATA00032,DATA00035,DATA00005,DATA00056");
        HttpUtil.asyncGetMsg("crm/getDictDatas.do", this, param_map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 0;
                myhandler.sendMessage(msg);
            }
        }, 0);

    }

    @SuppressWarnings("unchecked")
    private void handlePopList(List<Map<String, Object>> list) {

        // Each block's sys_dict_data becomes the backing list for one picker, and its
        // value_meaning labels are appended to the matching label list. Blocks with any other
        // dict_code are ignored.
        for (Map<String, Object> map : list) {
            String dict_code = (String) map.get("dict_code");
            List<Map<String, Object>> sys_dict_data = (List<Map<String, Object>>) map.get("sys_dict_data");
            if (dict_code.equals("DATA00032")) {
                customer_state_list = sys_dict_data;
                parseList(customer_state_list, customer_state_list_select);

                // The removal below affects only the picker labels. customer_state_list keeps
                // every state, so a shown label still maps to its key.
                String sign_check = CommonUtils.getO(customerMap, "sign_check");
                // Unless the loaded customer has sign_check "1", the 签单 label is dropped from the
                // state picker so it cannot be chosen.
                if (!sign_check.equals("1")) {
                    customer_state_list_select.remove("签单");
                }

            } else if (dict_code.equals("DATA00035")) {
                customer_level_list = sys_dict_data;
                parseList(customer_level_list, customer_level_list_select);

            } else if (dict_code.equals("DATA00005")) {
                customer_sources_list = sys_dict_data;
                parseList(customer_sources_list, customer_sources_list_select);

            } else if (dict_code.equals("DATA00056")) {
                customer_ID_list = sys_dict_data;
                parseList(customer_ID_list, customer_ID_list_select);

            }
        }
    }

    /**
     * Appends to selList without clearing it, keeping dictionary order so that each label sits at
     * the same position as its entry.
     */
    private void parseList(List<Map<String, Object>> listMap, List<String> selList) {
        for (Map<String, Object> map : listMap) {
            selList.add(CommonUtils.getO(map, "value_meaning"));
        }
    }

    /**
     * After the base back handling, hides the soft keyboard using the decor view's window token;
     * peekDecorView returns null when the window has no decor view yet, which the null check
     * covers.
     */
    @Override
    public void back(View view) {
        super.back(view);
        View view1 = this.getWindow().peekDecorView();
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard, in the same way back does.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        switch (v.getId()) {
            case R.id.head_image:
                // When CommonUtils.filter() returns true, the click is dropped before any checks
                // or requests.
                if (CommonUtils.filter())
                    return;
                if (requiredChecked()) {
                    // While the ID field still has focus its blur handler has not run, so
                    // flag_cardID may not hold the latest typing; read the text directly.
                    if (id_card_number.isFocused()) {
                        flag_cardID = id_card_number.getText().toString().trim();
                    }

                    // ID type and number must be both set or both empty; either one alone stops
                    // the save with a toast.
                    String idStyleKeyValue = tv_id_style.getText().toString().trim();
                    if (!TextUtils.isEmpty(idStyleKeyValue) && TextUtils.isEmpty(flag_cardID)) {
                        Toast.makeText(NewAndEditCustomerActivity.this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!TextUtils.isEmpty(flag_cardID) && TextUtils.isEmpty(idStyleKeyValue)) {
                        Toast.makeText(NewAndEditCustomerActivity.this, "证件类型不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Turn the chosen ID-type label into its sys_dict_data_id. An empty result
                    // matches none of the format branches below.
                    String idStyleKey = getSamePropertyVal(customer_ID_list, "value_meaning", idStyleKeyValue, "sys_dict_data_id");


                    String contact_num = contact_number.getText().toString().trim();
                    // Only a non-empty phone is checked, and only for a minimum length: 10
                    // characters fails, while 11 or more passes.
                    if (!TextUtils.isEmpty(contact_num) && contact_num.length() < 11) {
                        Toast.makeText(NewAndEditCustomerActivity.this, "联系电话位数不正确!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Format rules depend on the ID type's dictionary id. 1142 (ID card, per the
                    // comment below) must pass CommonUtils.idCardNumber; 1141 fails if
                    // isSpecialChar or isContainWord returns true; 1140 fails only on
                    // isSpecialChar. Any other type is sent without a format check.
                    if (!TextUtils.isEmpty(flag_cardID)) {
                        // 身份证
                        if (idStyleKey.equals("1142")) {
                            if (!CommonUtils.idCardNumber(flag_cardID)) {
                                Toast.makeText(NewAndEditCustomerActivity.this, "证件号码格式错误!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        else if (idStyleKey.equals("1141")) {
                            if (CommonUtils.isSpecialChar(flag_cardID) || CommonUtils.isContainWord(flag_cardID)) {
                                Toast.makeText(NewAndEditCustomerActivity.this, "证件号码格式错误!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        else if (idStyleKey.equals("1140")) {
                            if (CommonUtils.isSpecialChar(flag_cardID)) {
                                Toast.makeText(NewAndEditCustomerActivity.this, "证件号码格式错误!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }


                    // Picker labels are mapped back to their sys_dict_data_id values, so the
                    // server receives ids rather than the displayed text.
                    String customer_level_key = getSamePropertyVal(customer_level_list, "value_meaning", customer_level.getText().toString(), "sys_dict_data_id");
                    String customer_state_key = getSamePropertyVal(customer_state_list, "value_meaning", customer_state.getText().toString(), "sys_dict_data_id");
                    String customer_sources_key = getSamePropertyVal(customer_sources_list, "value_meaning", customer_sources.getText().toString(), "sys_dict_data_id");

                    // customerMap is replaced by the outgoing request, so loaded values such as
                    // sign_check are no longer in it after this point.
                    customerMap = new HashMap<String, Object>();
                    customerMap.put("customer_name", customer_name.getText().toString().trim());
                    customerMap.put("customer_level", customer_level_key);
                    customerMap.put("customer_state", customer_state_key);
                    customerMap.put("customer_sources", customer_sources_key);
                    customerMap.put("contact_number", contact_number.getText().toString().trim());
                    customerMap.put("certificate_type", idStyleKey);
                    customerMap.put("id_card_number", flag_cardID);
                    customerMap.put("domicile_place", domicile_place.getText().toString().trim());
                    customerMap.put("remark", remark.getText().toString().trim());

                    // Only an edit sends costomer_id; for a new customer the id is read later from
                    // the code 1 reply.
                    if (!TextUtils.isEmpty(costomer_id)) {
                        customerMap.put("costomer_id", costomer_id);
                    }

                    System.out.println("发送的param_map：" + customerMap);

                    // Step one of saving; the contact upload, if any, waits for this reply in code
                    // 1.
                    HttpUtil.asyncPostMsg("crm/dealCustomerInfo.do", this, customerMap, new HttpMsgCallbackImpl() {
                        @Override
                        public void onSuccess(Message msg) {
                            msg.what = 1;
                            myhandler.sendMessage(msg);
                        }
                    }, 0);
                }
                break;

            case R.id.customer_level:
                // Preselect the current label's position; indexOf gives -1 when the field is empty
                // or its text is not in the list.
                showSelectDialog(customer_level_list_select, customer_level_list_select.indexOf(customer_level.getText().toString()),
                        new PopUpWindowCallBack() {

                            @Override
                            public void select(int select) {
                                // An index of -1 from the dialog falls back to the first label.
                                if (select == -1) {
                                    select = 0;
                                }
                                customer_level.setText(customer_level_list_select.get(select));
                            }
                        });
                break;

            case R.id.customer_state:
                showSelectDialog(customer_state_list_select, customer_state_list_select.indexOf(customer_state.getText().toString()),
                        new PopUpWindowCallBack() {

                            @Override
                            public void select(int select) {
                                if (select == -1) {
                                    select = 0;
                                }
                                customer_state.setText(customer_state_list_select.get(select));
                            }
                        });
                break;

            case R.id.customer_sources:
                showSelectDialog(customer_sources_list_select, customer_sources_list_select.indexOf(customer_sources.getText().toString()),
                        new PopUpWindowCallBack() {

                            @Override
                            public void select(int select) {
                                if (select == -1) {
                                    select = 0;
                                }

                                customer_sources.setText(customer_sources_list_select.get(select));
                            }
                        });
                break;

            case R.id.tv_id_style:
                showSelectDialog(customer_ID_list_select, customer_ID_list_select.indexOf(tv_id_style.getText().toString()),
                        new PopUpWindowCallBack() {

                            @Override
                            public void select(int select) {
                                if (select == -1) {
                                    select = 0;
                                }
                                tv_id_style.setText(customer_ID_list_select.get(select));
                            }
                        });
                break;

            case R.id.contact_relation:
                // Same picker pattern, but this listener exists only after code 3 has attached it.
                showSelectDialog(contact_relation_list_select, contact_relation_list_select.indexOf(contact_relation.getText().toString()),
                        new PopUpWindowCallBack() {
                            @Override
                            public void select(int select) {
                                if (select == -1) {
                                    select = 0;
                                }
                                contact_relation.setText(contact_relation_list_select.get(select));
                            }
                        });
                break;
        }

    }

    /**
     * Step two of saving, run only after the customer save has succeeded.
     */
    private void uploadContactInformationHttp() {
        // A still-focused phone field has not run its blur handler, so take the typed text as the
        // raw phone.
        if (contact_telephone.isFocused()) {
            flag_contactTel = "" + contact_telephone.getText();
        }
        Map<String, Object> param_map = new HashMap<String, Object>();
        // In new mode the id comes from the step-one reply, because costomer_id stays empty until
        // code 5.
        if (TextUtils.isEmpty(costomer_id)) {
            param_map.put("costomer_id", CommonUtils.getO(resultMap, "costomer_id"));
        } else {
            param_map.put("costomer_id", costomer_id);
        }
        param_map.put("urgent_contact_name", contact_name.getText().toString().trim());
        param_map.put("urgent_contact_phone", flag_contactTel.trim());
        // Unlike the customer pickers, the relation is sent as its value_code, not its
        // sys_dict_data_id.
        param_map.put("urgent_contact_relation", getSamePropertyVal(
                contact_relation_list, "value_meaning", contact_relation.getText().toString(), "value_code"));
        // The reply is posted as code 5, which finishes the screen.
        HttpUtil.asyncPostMsg("/wfc/inve/saveCustomerUrgentContactMoa.do", null, param_map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 5;
                myhandler.sendMessage(msg);
            }
        }, 0);
    }

}
