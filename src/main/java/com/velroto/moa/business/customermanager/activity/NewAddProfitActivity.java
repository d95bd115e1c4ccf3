/*
 * Creates a new income card record for a customer, or edits an existing one, and posts it to the
 * server. onCreate picks the mode from the "isFrom" extra. In edit mode ("1") it fills the fields
 * from the passed card map and locks every field except the reserved phone. Otherwise it loads
 * provinces, looks up the bank when the card-number field loses focus, and lets the user pick a
 * bank, a union pay number and a card photo. Network callbacks and the upload thread report back
 * through one Handler keyed on msg.what, which updates the views and the shared cardIDMap. A
 * successful save finishes the activity with result 200.
 */
package com.velroto.moa.business.customermanager.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.callback.FileCallbackImpl;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.puzzle.until.DensityUtil;
import com.velroto.moa.util.BitmapUtils;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.permissions.PermissionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 新增或编辑收益卡
 */
public class NewAddProfitActivity extends BaseActivity implements
		View.OnClickListener {
	@BindView(id = R.id.rl_province)
	private RelativeLayout rl_province;
	@BindView(id = R.id.rl_city)
	private RelativeLayout rl_city;
	@BindView(id = R.id.tv_customer)
	private TextView tv_customer;//客户名字
	@BindView(id = R.id.et_unionpay_number)
	private TextView et_unionpay_number;//银联号
	@BindView(id = R.id.et_bank_cardnumber)
	private EditText et_bank_cardnumber;//银行卡号
	@BindView(id = R.id.et_phone)
	private EditText et_phone;//手机号
	@BindView(id = R.id.et_open_bank)
	private TextView et_open_bank;//开户行
	@BindView(id = R.id.et_branches_bank)
	private EditText et_branches_bank;//支行
	@BindView(id = R.id.tv_province)
	private TextView tv_province;//所属省份
	@BindView(id = R.id.tv_city)
	private TextView tv_city;//所属城市
	@BindView(id = R.id.rl_search_openbank)
	private RelativeLayout rl_search_openbank;
	@BindView(id = R.id.iv_take_photo)
	private ImageView iv_take_photo;
	@BindView(id = R.id.iv_card_picture)
	private ImageView iv_card_picture;
	@BindView(id = R.id.iv_add_card_picture)
	private ImageView iv_add_card_picture;
	@BindView(id = R.id.rl_search_unionpay_number)
	private RelativeLayout rl_search_unionpay_number;
	@BindView(id = R.id.iv_unionpay_number)
	private ImageView iv_unionpay_number;
	@BindView(id = R.id.iv_city)
	private ImageView iv_city;
	@BindView(id = R.id.iv_province)
	private ImageView iv_province;
	@BindView(id = R.id.iv_search_open_bank)
	private ImageView iv_search_open_bank;
	@BindView(id = R.id.tv_branches_bank_must)
	private TextView tv_branches_bank_must;
	@BindView(id = R.id.tv_card_icon_must)
	private TextView tv_card_icon_must;
	@BindView(id = R.id.tv_card_number_must)
	private TextView tv_card_number_must;
	@BindView(id = R.id.tv_unionpay_number_must)
	private TextView tv_unionpay_number_must;
	@BindView(id = R.id.tv_open_bank_must)
	private TextView tv_open_bank_must;
	@BindView(id = R.id.tv_city_must)
	private TextView tv_city_must;
	@BindView(id = R.id.tv_province_must)
	private TextView tv_province_must;
	@BindView(id = R.id.tv_phone_must)
	private TextView tv_phone_must;


	/**
	 * Card number, spaces stripped, recorded when the card field gains focus or loaded from
	 * card_no. On focus loss the bank lookup is skipped when the number still equals it, so an
	 * unchanged number sends no request.
	 */
	private String focus_card = "";
	/**
	 * Card record that saveCard posts as a whole. It comes from the intent in edit mode, is
	 * replaced by the recognition result (message 4), and collects the bank lookup codes read at
	 * save time.
	 */
	private Map<String,Object> cardIDMap = new HashMap<String,Object>();
	/**
	 * Supplies id_card and customer_name for the bank lookup, card recognition and save requests.
	 */
	private Map<String,Object> customerMap = null;
	/**
	 * Raw dictionary rows from the server; value_meaning is the shown name and value_code the id
	 * looked up by getSamePropertyVal.
	 */
	private List<Map<String,Object>> list_province,list_city;
	/**
	 * Province id sent with the save. It is set from the card map, the bank lookup or the province
	 * picker; an empty value blocks the city picker.
	 */
	private String provinceId = "";
	private String cityId = "";
	/**
	 * Shown names kept in the same order as list_province and list_city, so a picker position
	 * found here names the matching row there.
	 */
	private List<String> provinceListString = new ArrayList<String>();
	private List<String> cityListString = new ArrayList<String>();
	private String origProvinceStr = "";
	/**
	 * Local path of the chosen photo, the input to compressPicture and the fallback file for
	 * upload.
	 */
	private String bank_path = "";
	/**
	 * True when the photo came from the take-photo button; only then does a finished upload
	 * trigger card recognition through obtainBankCard.
	 */
	private boolean isMethod = false;
	/**
	 * Server path of the card photo, taken from the upload's ret_data or from the card map in edit
	 * mode. checkoutFillIn requires it, and the picture viewer receives it.
	 */
	private String file_path = "";
	private String isFrom;//是否是修改银行卡
	/**
	 * Set by the compression callback; upload falls back to the original bank_path file while this
	 * is null.
	 */
	private File compressFile;
	private ArrayList<String> selectPath;
	/**
	 * Card number with spaces removed, as sent by getBankNameHttp and saveCard.
	 */
	private String card_number;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textHint=(TextView)findViewById(R.id.head_image);
		textHint.setText("保存");
		textHint.setOnClickListener(this);
		// Only the exact value "1" selects edit mode; any other value, including a missing extra,
		// means a new card.
		isFrom = getIntent().getStringExtra("isFrom");
		if("1".equals(isFrom)){//编辑
			setTitle("编辑收益卡");
			// Replaces the empty default map with the record being edited, so setView and saveCard
			// work on that record.
			cardIDMap = (Map<String, Object>) getIntent().getSerializableExtra("cardIdMap");//客户信息
			setView();
		}else{
			setTitle("新建收益卡");
		}

		customerMap = (Map<String, Object>) getIntent().getSerializableExtra("customerMap");//客户信息
		//定义显示图片的宽高适应屏幕比例
		ViewGroup.LayoutParams  cardpara = iv_card_picture.getLayoutParams();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The preview fills the screen width minus 40dp at a 4:3 ratio. The division is integer
		// division done before the multiply, so a width of 1001 px gives 1001/4 = 250, then 250*3
		// = 750 px high.
		int imgWidth = CommonUtils.getScreenWidth(this)- DensityUtil.dip2px(this,40);
		cardpara.width = imgWidth;
		cardpara.height = imgWidth/4*3;
		iv_card_picture.setLayoutParams(cardpara);
		// Edit mode hides the picker icons and required markers and disables the card and branch
		// fields. No click listeners are set for the pickers or photo buttons here. Province and
		// city listeners are only added when a province list arrives, which is never requested in
		// this mode, so only the phone can change.
		if("1".equals(isFrom)){//编辑
			iv_unionpay_number.setVisibility(View.GONE);
			iv_search_open_bank.setVisibility(View.GONE);
			iv_add_card_picture.setVisibility(View.GONE);
			iv_take_photo.setVisibility(View.GONE);
			iv_province.setVisibility(View.GONE);
			iv_city.setVisibility(View.GONE);
			tv_province_must.setVisibility(View.GONE);
			tv_city_must.setVisibility(View.GONE);
			tv_open_bank_must.setVisibility(View.GONE);
			tv_branches_bank_must.setVisibility(View.GONE);
			tv_card_icon_must.setVisibility(View.GONE);
			tv_unionpay_number_must.setVisibility(View.GONE);
			tv_card_number_must.setVisibility(View.GONE);
			et_bank_cardnumber.setEnabled(false);
			et_branches_bank.setEnabled(false);
			// An empty stored path hides the preview; otherwise the image is loaded from the
			// server URL built from the path.
			file_path = CommonUtils.getO(cardIDMap, "bank_card_file_path");
			if("".equals(file_path)){
				iv_card_picture.setVisibility(View.GONE);
			}else{
				iv_card_picture.setVisibility(View.VISIBLE);
				String imgUrl = HttpUtil.getWFCImageUrlWithPath(file_path, "1");
				MyImageLoaderManager.getInstance(this).loadDisplayImage(imgUrl, iv_card_picture);
			}
			setView();
		}else{
			// An empty parent code asks for the top-level list, which the callback tags as message
			// 2 (provinces).
			getHttpProvinceCity("72","");
			et_bank_cardnumber.setFocusable(true);
			et_bank_cardnumber.requestFocus();  
			et_bank_cardnumber.setFocusableInTouchMode(true);
			/**
			 * 输入卡号之后，查询银行机构
			 */
			et_bank_cardnumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On focus gain the current number is remembered. On focus loss, numbers
					// shorter than 16 digits or equal to the remembered one are ignored. For
					// example, "6222 0000 0000 0001" strips to 16 digits and triggers a lookup
					// only if it differs from focus_card.
					if(hasFocus){
						focus_card = et_bank_cardnumber.getText().toString().replaceAll(" ", "");
					}else{
						String cardNumberStr = et_bank_cardnumber.getText().toString();
						card_number = cardNumberStr.replaceAll(" ", "");
						if(card_number.length() < 16){
							return;
						}
						String oldCardStr = card_number;
						if(oldCardStr.equals(focus_card)){
							return;
						}
						getBankNameHttp();
					}
				}
			});
			// These pickers and photo buttons are wired only for new cards.
			rl_search_openbank.setOnClickListener(this);
			iv_take_photo.setOnClickListener(this);
			iv_add_card_picture.setOnClickListener(this);
			rl_search_unionpay_number.setOnClickListener(this);
		}
		tv_customer.setText(CommonUtils.getO(customerMap, "customer_name"));
		// The preview opens the viewer in both modes, even when no photo path is set.
		iv_card_picture.setOnClickListener(NewAddProfitActivity.this);
	}

	/**
	 * Copies the card map into the views. It runs when editing starts and again after card
	 * recognition, so every key read here must be present in the recognition result for the fields
	 * to fill. focus_card takes card_no, so leaving the card field unchanged triggers no lookup.
	 */
	private void setView() {
		tv_province.setText(CommonUtils.getO(cardIDMap, "bank_of_deposit_pro"));
		tv_city.setText(CommonUtils.getO(cardIDMap, "bank_of_deposit_city"));
		provinceId = CommonUtils.getO(cardIDMap, "bank_of_deposit_pro_code");
		cityId = CommonUtils.getO(cardIDMap, "bank_of_deposit_city_code");
		et_open_bank.setText(CommonUtils.getO(cardIDMap, "bank_of_deposit"));
		et_branches_bank.setText(CommonUtils.getO(cardIDMap, "bank_branch"));
		focus_card = CommonUtils.getO(cardIDMap, "card_no");
		et_bank_cardnumber.setText(focus_card);
		et_unionpay_number.setText(CommonUtils.getO(cardIDMap, "bank_num"));
		String phoneStr = CommonUtils.getO(cardIDMap, "reserved_phone");
		et_phone.setText(phoneStr);
		// When editing, the cursor goes to the end of the phone number, the only editable field;
		// otherwise the branch field takes focus.
		if("1".equals(isFrom)){//编辑
			et_phone.requestFocus();
			et_phone.setSelection(phoneStr.length());
		}else{
			et_branches_bank.setFocusable(true);
			et_branches_bank.requestFocus();
			et_branches_bank.setFocusableInTouchMode(true);
		}
	}

	/**
	 * 根据number获取value
	 * @param list
	 * @param keyNumber
	 * @param valueNumber
	 * @param value
	 * @return String
	 */
	private String getSamePropertyVal(List<Map<String,Object>> list,String keyNumber,Object valueNumber,String value){
		// Linear scan that returns the value column of the first row whose key column equals
		// valueNumber, or "" when none match. For example, row {value_meaning:"A",
		// value_code:"11"} searched with "A" returns "11".
		for(int i = 0; i < list.size(); i++){
			Map<String,Object> map = list.get(i);
			if(map.get(keyNumber).equals(valueNumber)){
				return map.get(value).toString();
			}
		}
		return "";
	}

	/**
	 * 获取省、市
	 * @param MwfSysDictId
	 * @param parent_code
	 */
	private void getHttpProvinceCity(String MwfSysDictId,final String parent_code){
		// One endpoint serves both levels. An empty parent_code tags the reply as message 2
		// (provinces); otherwise it is tagged 3 (cities), so the handler knows which list it
		// received.
		Map<String, Object> params=new HashMap<>();
		params.put("mwf_sys_dict_id", MwfSysDictId);
		params.put("p_mwf_sys_dict_data_id", parent_code);
		HttpUtil.asyncGetMsg("/wfc/inve/getDictionaryDataMoa.do", this, params, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				if(TextUtils.isEmpty(parent_code)){//表示查询的是  省份
					msg.what = 2;
				}else{//表示查询的是  城市
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		},0);
	}

	/**
	 * 查询银行信息
	 */
	private void getBankNameHttp(){
		// Sends the stripped card number with the customer's id card. Unlike the other requests,
		// msg.what is not set here, so it arrives with whatever value HttpUtil gave it, and the
		// handler's case 0 expects the bank list.
		Map<String, Object> params=new HashMap<>();
		params.put("card_no", card_number);
		params.put("id_card", CommonUtils.getO(customerMap, "id_card"));
		HttpUtil.asyncGetMsg("/wfc/inve/getBankNameByIdCardAndCardNoMoa.do", this, params, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				handler.sendMessage(msg);
			}
		},0);
	}

	@Override
    public void onClick(View v) {
		// The soft keyboard is hidden before any click is handled. This also ends focus-driven
		// input, such as the card field's lookup.
		View decorView = getWindow().peekDecorView();
		if (decorView != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
        // When CommonUtils.filter() returns true the click is dropped entirely.
        if (CommonUtils.filter())
            return;
        switch (v.getId()) {
			case R.id.rl_province://所属省份
				// The picker preselects the current province. An index of -1 (nothing matched) is
				// turned into 0 in the callback. Choosing a different province updates provinceId
				// through the name lookup and clears the shown city.
				if(provinceListString != null && provinceListString.size() > 0){
					showSelectDialog(provinceListString, provinceListString.indexOf(tv_province.getText().toString()), new PopUpWindowCallBack() {
						@Override
						public void select(int position) {
							if(position == -1){
								position = 0;
							}
							String selectProvinceId = provinceListString.get(position).toString();
							if(!tv_province.getText().toString().equals(selectProvinceId)){
								origProvinceStr = selectProvinceId;
								provinceId = getSamePropertyVal(list_province, "value_meaning", selectProvinceId, "value_code");
								tv_province.setText(selectProvinceId);
								//清空城市数据
								tv_city.setText("");
							}
						}
					});
				}
				break;
			case R.id.rl_city://所属城市
				// Cities are fetched again on every click; the picker itself is opened by handler
				// case 3 when the list arrives.
				if(TextUtils.isEmpty(provinceId)){
					Toast.makeText(NewAddProfitActivity.this, "请选择银行所属省份!", Toast.LENGTH_SHORT).show();
				}else{
					getHttpProvinceCity("73",provinceId);
				}
				break;
			case R.id.rl_search_openbank://选择开户行
				Intent openBankIntent = new Intent();
				openBankIntent.setClass(NewAddProfitActivity.this, SelectOpenBankActivity.class);
				// Request code 1 returns the chosen bank name to onActivityResult.
				this.startActivityForResult(openBankIntent, 1);
				break;
			case R.id.iv_take_photo://点击拍照
				// Without camera permission the request is made and the click ends, so the user
				// must tap again once permission is granted. Both photo buttons return through
				// request code 0 and differ only in isMethod.
				isMethod = true;
				if (!requestPermissions.checkPermissionAllGranted(NewAddProfitActivity.this, PermissionsUtils.BaseCameraPermissions)) {
					requestPermissions.requestPermissions(NewAddProfitActivity.this, PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
					return;
				}
				ImageSelector.builder()
						// 开启相机功能
						.useCamera(true)
						// 设置是否单选
						.setSingle(false)
						// 是否点击放大图片查看
						.setViewImage(true)
						// 设置最大选择图片数目
						.setMaxSelectCount(1).start(NewAddProfitActivity.this, 0, 2);
				break;
			case R.id.iv_add_card_picture://上传银行卡
				isMethod = false;
				if (!requestPermissions.checkPermissionAllGranted(NewAddProfitActivity.this, PermissionsUtils.BaseCameraPermissions)) {
					requestPermissions.requestPermissions(NewAddProfitActivity.this, PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
					return;
				}
				ImageSelector.builder()
						// 开启相机功能
						.useCamera(true)
						// 设置是否单选
						.setSingle(false)
						// 是否点击放大图片查看
						.setViewImage(true)
						// 设置最大选择图片数目
						.setMaxSelectCount(1).start(NewAddProfitActivity.this, 0, 2);
				break;
			case R.id.iv_card_picture://查看收益卡照片
				Intent intent = new Intent();
				intent.setClass(NewAddProfitActivity.this,LookCardActivity.class);
				intent.putExtra("path",file_path);
				intent.putExtra("is_take_picture",false);
				startActivity(intent);
				break;
			// Passes the branch name to the union pay number search, whose answer returns under
			// request code 2.
			case R.id.rl_search_unionpay_number://查询联行号
				Intent unionpayIntent = new Intent();
				unionpayIntent.putExtra("branches_bank", et_branches_bank.getText().toString());
				unionpayIntent.setClass(NewAddProfitActivity.this, SelectUnionpayNumberActivity.class);
				this.startActivityForResult(unionpayIntent, 2);
				break;
			case R.id.head_image://保存
				// Save path. Edit mode checks only that the phone is non-empty and at least 11
				// characters, then posts the existing record. New mode runs checkoutFillIn,
				// requires at least 16 digits, and rejects the listed bank names. When a name is
				// rejected, it clears the card number and bank name and refocuses the card field
				// before the phone check.
				String bankCard = et_bank_cardnumber.getText().toString();
				String openBankNameStr = et_open_bank.getText().toString();
				if(!TextUtils.isEmpty(bankCard)){
					card_number = bankCard.replaceAll(" ", "");
				}
				String mPhoneStr = et_phone.getText().toString();
				if ("1".equals(isFrom)){//编辑
					if(TextUtils.isEmpty(mPhoneStr)){
						Toast.makeText(NewAddProfitActivity.this, "请输入预留手机号!", Toast.LENGTH_SHORT).show();
						break;
					}
					if (mPhoneStr.length() < 11){
						Toast.makeText(NewAddProfitActivity.this,"请输入正确手机号!" ,Toast.LENGTH_SHORT).show();
						break;
					}
					saveCard();
				}else{
					if(checkoutFillIn()){
						if(card_number.length() < 16){
							Toast.makeText(NewAddProfitActivity.this,"银行卡位数未满16位，请您确认填写是否有误!" ,Toast.LENGTH_SHORT).show();
							break;
						}
						//邮政储蓄、招商及城商银行暂不支持，清空卡号和开户行
						if(openBankNameStr.contains("邮政储蓄") || openBankNameStr.contains("邮政")|| openBankNameStr.contains("邮储")){
							Toast.makeText(NewAddProfitActivity.this,"系统暂不支持中国邮政储蓄银行!" ,Toast.LENGTH_SHORT).show();
							et_bank_cardnumber.setText("");
							et_open_bank.setText("");
							et_bank_cardnumber.setFocusable(true);
							et_bank_cardnumber.requestFocus();  
							et_bank_cardnumber.setFocusableInTouchMode(true);
							break;
						}else if(openBankNameStr.contains("招商")){
							Toast.makeText(NewAddProfitActivity.this,"系统暂不支持招商银行!" ,Toast.LENGTH_SHORT).show();
							et_bank_cardnumber.setText("");
							et_open_bank.setText("");
							et_bank_cardnumber.setFocusable(true);
							et_bank_cardnumber.requestFocus();  
							et_bank_cardnumber.setFocusableInTouchMode(true);
							break;
						}else if(openBankNameStr.contains("城商") || openBankNameStr.contains("城市商业")){
							Toast.makeText(NewAddProfitActivity.this,"请录入收益卡实际开户行名称！" ,Toast.LENGTH_SHORT).show();
							et_bank_cardnumber.setText("");
							et_open_bank.setText("");
							et_bank_cardnumber.setFocusable(true);
							et_bank_cardnumber.requestFocus();
							et_bank_cardnumber.setFocusableInTouchMode(true);
							break;
						}
						if (mPhoneStr.length() < 11){
							Toast.makeText(NewAddProfitActivity.this,"请输入正确手机号!" ,Toast.LENGTH_SHORT).show();
							break;
						}
						// The map is recreated if message 4 handling or another path left it null,
						// since the puts below need it.
						if(cardIDMap == null){
							cardIDMap = new HashMap<String,Object>();
						}
						cardIDMap.put("bank_of_deposit_pro",tv_province.getText().toString());
						cardIDMap.put("bank_of_deposit_pro_code",provinceId );
						cardIDMap.put("bank_of_deposit_city",tv_city.getText().toString());
						cardIDMap.put("bank_of_deposit_city_code", cityId);
						cardIDMap.put("bank_of_deposit",openBankNameStr);
						cardIDMap.put("bank_num",et_unionpay_number.getText().toString());
						cardIDMap.put("bank_branch",et_branches_bank.getText().toString().trim());
						// The lookup and picker results are read before the fallbacks below write
						// "" for missing keys, so both keys always exist in the posted map.
						String bank_of_deposit_third = CommonUtils.getO(cardIDMap, "bank_of_deposit_code_third");
						String bank_of_deposit_select = CommonUtils.getO(cardIDMap, "bank_of_deposit_code_select");
						if(TextUtils.isEmpty(bank_of_deposit_third)){
							cardIDMap.put("bank_of_deposit_code_third", "");
						}
						if(TextUtils.isEmpty(bank_of_deposit_select)){
							cardIDMap.put("bank_of_deposit_code_select", "");
						}
						// Flags whether the bank name still matches what the lookup or the picker
						// supplied. For example, if the lookup returned X and the user kept X, the
						// flag is 0; if the name was changed to Y, it is 1.
						if(openBankNameStr.equals(bank_of_deposit_third) || openBankNameStr.equals(bank_of_deposit_select)){
							//判断当前银行是否改变了
							cardIDMap.put("is_bank_of_deposit_code", 0);
						}else{
							cardIDMap.put("is_bank_of_deposit_code", 1);
						}
						cardIDMap.put("bank_card_file_path",file_path);
						saveCard();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 识别银行卡接口
	 */
	private void obtainBankCard(){
		// Sends the uploaded photo's server path with the customer's identity; the reply, tagged
		// message 4, replaces cardIDMap.
		Map<String,Object> map=new HashMap<>();
		map.put("bank_card_url",file_path);
		map.put("id_card_number",CommonUtils.getO(customerMap, "id_card"));
		map.put("cus_name",CommonUtils.getO(customerMap, "customer_name"));
		HttpUtil.asyncGetMsg("/wfc/inve/getIncomeCardByCardPathMoa.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 4 ;
				handler.sendMessage(msg);
			}
		},0);
	}

	/**
	 * 保存收益卡信息
	 */
	private void saveCard() {
		// Adds the card number, phone and customer identity to whatever cardIDMap already holds,
		// then posts the whole map. The reply is tagged 541.
		cardIDMap.put("card_no",card_number );
		cardIDMap.put("reserved_phone", et_phone.getText().toString());
		cardIDMap.put("id_card",CommonUtils.getO(customerMap, "id_card"));
		cardIDMap.put("cus_name",CommonUtils.getO(customerMap, "customer_name"));
		HttpUtil.asyncPostMsg("/wfc/inve/saveCustomerCardInfoMoa.do", this, cardIDMap, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 541 ;
				handler.sendMessage(msg);
			}
		},0);
	}

	/**
	 * 非空判断
	 * @return
	 */
	private boolean checkoutFillIn(){
		// Checks fields in a fixed order and shows a message only for the first empty one. The
		// photo path counts as required.
		if (TextUtils.isEmpty(et_bank_cardnumber.getText().toString())) {
			Toast.makeText(NewAddProfitActivity.this, "请输入银行卡号!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(et_phone.getText())){
			Toast.makeText(NewAddProfitActivity.this, "请输入预留手机号!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(tv_province.getText())){
			Toast.makeText(NewAddProfitActivity.this, "请选择银行所属省份!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(tv_city.getText())){
			Toast.makeText(NewAddProfitActivity.this, "请选择银行所属城市!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(et_open_bank.getText())){
			Toast.makeText(NewAddProfitActivity.this, "请输入开户行名称!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(et_branches_bank.getText())){
			Toast.makeText(NewAddProfitActivity.this, "请输入支行名称!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(et_unionpay_number.getText())){
			Toast.makeText(NewAddProfitActivity.this, "请输入联行号!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(file_path)){
			Toast.makeText(NewAddProfitActivity.this, "请上传收益卡照片!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three branches need data, so a result that returns no intent is ignored.
		if(data != null){
			switch (requestCode) {
				case 0:
					if (resultCode == RESULT_OK && data != null) {
						//获取图片路径
						selectPath= data.getStringArrayListExtra("select_result");
						// Only the first selected path is used; an empty path hides the preview
						// instead of uploading.
						bank_path = selectPath.get(0);
						if("".equals(bank_path)){
							iv_card_picture.setVisibility(View.GONE);
						}else{
							iv_card_picture.setVisibility(View.VISIBLE);
							compressPicture();
						}
					}
					break;
				case 1://选择开户行
					String branches_bank = data.getStringExtra("bank_name");
					et_open_bank.setText(branches_bank);
					String selectBank = data.getStringExtra("select_bank");
					// A bank chosen from the list is recorded under bank_of_deposit_code_select,
					// so the save marks it as unchanged.
					if("1".equals(selectBank)){
						cardIDMap.put("bank_of_deposit_code_select", branches_bank);
					}
					break;

				case 2://选择联行号

					String unionpay_number = data.getStringExtra("unionpay_number");
					et_unionpay_number.setText(unionpay_number);
					break;
			}
		}

	}

	private void compressPicture(){
		//压缩
		HttpUtil.showDialog(NewAddProfitActivity.this);
		compressFile = null;
		BitmapUtils.lubanCompressImage(NewAddProfitActivity.this, bank_path, new FileCallbackImpl() {
			@Override
			public void onFile(File file) {
				compressFile = file;
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError() {
				// On compression failure the upload starts directly and falls back to the original
				// file.
				upload();
			}
		});
	}

	private void upload(){
		// The upload runs off the main thread; results go back through the handler as 1001
		// (success) or 1002 (failure).
		new Thread(){
			@Override
			public void run() {
				if(compressFile == null){
					compressFile = new File(bank_path);
				}
				String msg = "";
				// If uploadFile throws, msg stays empty and is still passed to handleMsg.
				try {
					msg = HttpUtil.uploadFile("/inve/uploadFileToFolder.do", compressFile, "image/jpeg");
					System.out.println(msg+"==========图片路径");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				Map<String,Object> resultMap = CommonUtils.handleMsg(msg,Map.class);
				HttpUtil.closeDialog(NewAddProfitActivity.this);
				// Only a ret_code of "000" counts as success; ret_data then becomes the stored
				// photo path.
				if(CommonUtils.getO(resultMap, "ret_code").equals("000")){
					file_path = CommonUtils.getO(resultMap, "ret_data");
					handler.sendEmptyMessage(1001);
				}else{
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded to the shared helper, which does not reopen the image
		// selector.
		requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_add_profitcard;
	}

	/**
	 * Two switches in sequence. The first handles request replies (0, 2, 3, 4, 541), and the
	 * second handles the photo pipeline (1001 to 1003). The two sets of codes do not overlap, so a
	 * message acts in at most one switch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case 0://根据卡号查询银行
					// Only the first returned row is used. Its bank name is stored as both the
					// lookup code and the select code, so a save that keeps this name sends
					// is_bank_of_deposit_code 0. Branch, province and city are overwritten only
					// when the lookup returns non-empty values.
					List<Map<String,Object>> backList = (List<Map<String, Object>>) msg.obj;
					Map<String,Object> bankMap = null;
					if(backList != null && backList.size() > 0){
						bankMap = backList.get(0);
					}
					String bankOfDeposit = CommonUtils.getO(bankMap, "bank_of_deposit");
					cardIDMap.put("bank_of_deposit_code_third",bankOfDeposit);
					cardIDMap.put("bank_of_deposit_code_select",CommonUtils.getO(bankMap, "bank_of_deposit_code_select"));
					et_open_bank.setText(bankOfDeposit);
					et_unionpay_number.setText(CommonUtils.getO(bankMap, "bank_num"));
					if(!TextUtils.isEmpty(CommonUtils.getO(bankMap, "bank_branch"))){
						et_branches_bank.setText(CommonUtils.getO(bankMap, "bank_branch"));
					}
					if(!TextUtils.isEmpty(CommonUtils.getO(bankMap, "bank_of_deposit_pro"))){
						tv_province.setText(CommonUtils.getO(bankMap, "bank_of_deposit_pro"));
						provinceId = CommonUtils.getO(bankMap, "bank_of_deposit_pro_code");
					}
					if(!TextUtils.isEmpty(CommonUtils.getO(bankMap, "bank_of_deposit_city"))){
						tv_city.setText(CommonUtils.getO(bankMap, "bank_of_deposit_city"));
						cityId = CommonUtils.getO(bankMap, "bank_of_deposit_city_code");
					}
					break;
				case 2://省份
					Map<String,Object> resultMap= (Map<String, Object>) msg.obj;
					// Rebuilds the province names, then enables the province and city rows, which
					// stay unclickable until this list arrives.
					list_province = (List<Map<String, Object>>) resultMap.get("sys_dict_list");
						provinceListString.clear();
						for(int i = 0; i < list_province.size(); i++){
							Map<String,Object> provinceMap = list_province.get(i);
							provinceListString.add(provinceMap.get("value_meaning").toString());
						}
						rl_province.setOnClickListener(NewAddProfitActivity.this);
						rl_city.setOnClickListener(NewAddProfitActivity.this);

					break;
				case 3://城市
					// Rebuilds the city names and opens the picker at once, preselecting the shown
					// city. A position of -1 falls back to the first city.
					Map<String,Object> resultMap3= (Map<String, Object>) msg.obj;
					list_city = (List<Map<String, Object>>) resultMap3.get("sys_dict_list");
					if (list_city != null && list_city.size() > 0) {
						cityListString.clear();
						for (int i = 0; i < list_city.size(); i++) {
							Map<String, Object> cityMap = list_city.get(i);
							cityListString.add(cityMap.get("value_meaning").toString());
						}
						if (cityListString != null && cityListString.size() > 0) {
							showSelectDialog(cityListString, cityListString.indexOf(tv_city.getText().toString()), new PopUpWindowCallBack() {
								@Override
								public void select(int position) {
									if (position == -1) {
										position = 0;
									}
									String selectCityId = cityListString.get(position).toString();
									cityId = getSamePropertyVal(list_city, "value_meaning", selectCityId, "value_code");
									tv_city.setText(selectCityId);
								}
							});
						}
					}
					break;
				case 4://识别收益卡并显示
					// The first recognized row becomes the card record, and an empty
					// mwf_inve_customer_card_id entry is removed from it. With no rows the old
					// record is cleared, and setView then resets the fields.
					List<Map<String, Object>> resultList = (List<Map<String, Object>>) msg.obj;
					if (resultList != null && resultList.size() >= 1) {
						cardIDMap = resultList.get(0);
						if(TextUtils.isEmpty(CommonUtils.getO(cardIDMap, "mwf_inve_customer_card_id"))){
							cardIDMap.remove("mwf_inve_customer_card_id");
						}
					}else{
						if (cardIDMap != null) {
							cardIDMap.clear();
						}
					}
					setView();
					break;
				case 541:
					// Result code 200 with an empty intent tells the caller the card was saved.
					Toast.makeText(NewAddProfitActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					setResult(200, intent);
					finish();
					break;
				default:
					break;
			}

			switch (msg.what) {
				case 1001:
					// Shows the uploaded photo from its server path; only camera photos go on to
					// recognition.
					String imgUrl = HttpUtil.getWFCImageUrlWithPath(file_path, "1");
					MyImageLoaderManager.getInstance(NewAddProfitActivity.this).loadDisplayImage(imgUrl, iv_card_picture);
					if (isMethod == true) {
						obtainBankCard();
					}
					break;
				case 1002:
					Toast.makeText(NewAddProfitActivity.this, "图片上传失败!", Toast.LENGTH_SHORT).show();
					break;
				case 1003:
					// Called after a successful compression; upload starts its own thread, so the
					// handler is not blocked.
					upload();
					break;
				default:
					break;
			}

	}};
}
