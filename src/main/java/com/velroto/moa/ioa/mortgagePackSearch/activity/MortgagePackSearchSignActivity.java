/*
 * Shows one credit package's details and lets the user sign for it, or open a return/error screen,
 * once the device location has produced a city code. onCreate calls init, which requests the
 * package details over HTTP and starts location or asks for location permission. HTTP replies
 * reach the handler on the main thread as message 0 (details, passed to setData) or 1 (sign
 * result). setData stores the server flags that onClick reads to choose between the overtime
 * dialog and a direct sendMsg. The same sendMap instance is refilled on each click and passed to
 * the dialogs and the next screen.
 */
package com.velroto.moa.ioa.mortgagePackSearch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.MortgagePackSearchReasonAdapter;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.MortgagePackSearchStateAdapter;
import com.velroto.moa.ioa.mortgagePackSearch.dialog.MortgagePackSearchCheckAgainDialog;
import com.velroto.moa.ioa.mortgagePackSearch.dialog.MortgagePackSearchOvertimeDialog;
import com.velroto.moa.ioa.mortgagePackSearch.dialog.MortgagePackSearchSureDialog;
import com.velroto.moa.thirdLib.NoScrollGridView;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.mapLocation.GeocodeAddressCallBack;
import com.velroto.moa.util.permissions.PermissionsUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>标题：签收</p>
 */
public class MortgagePackSearchSignActivity extends BaseActivity implements View.OnClickListener{
	
	@BindView(id = R.id.tv_mortgage_pack_name)
	private TextView tv_mortgage_pack_name = null;// 主借人姓名
	
	@BindView(id = R.id.tv_mortgage_pack_type)
	private TextView tv_mortgage_pack_type = null;// 业务类型
	
	@BindView(id = R.id.rl_exception)
	private RelativeLayout rl_exception = null;// 异常

	@BindView(id = R.id.tv_mortgage_pack_exception)
	private TextView tv_mortgage_pack_exception = null;// 异常
	
	@BindView(id = R.id.gv_choice)
	private NoScrollGridView gv_choice = null;// 包含文件Grid
	/**
	 * Rows of packageContentList; rebuilt with a new adapter on every setData call.
	 */
	private List<Map<String,Object>> list_reason = null;// 包含文件   lISTDATA
	private MortgagePackSearchReasonAdapter mpsr_adapter = null;// 包含文件   adapter
	
	@BindView(id = R.id.ll_process)
	private LinearLayout ll_process = null;// 是否显示办理历史
	
	@BindView(id = R.id.lv_process)
	private NoScrollListView lv_process = null;// 办理历史
	private List<Map<String,Object>> list_state = null;// 办理历史 lISTDATA
	/**
	 * Package id taken from the launching intent; sent with every request this screen makes.
	 */
	private String wms_inve_credit_pkg_id = null;
	private MortgagePackSearchStateAdapter mpss_adapter = null;// 办理历史   adapter
	
	@BindView(id = R.id.tv_tip)
	private TextView tv_tip = null;// 操作提示
	
	@BindView(id = R.id.ll_tip)
	private LinearLayout ll_tip = null;// 是否显示操作提示

	@BindView(id = R.id.tv_sign)
	private TextView tv_sign = null;// 签收
	
	@BindView(id = R.id.tv_back_or_err)
	private TextView tv_back_or_err = null;// 退回或者报错
	
	@BindView(id = R.id.head_image)
	private TextView head_image = null;//定位相关

	/**
	 * Server flags stored by setData as strings; "0" hides the matching button.
	 */
	private String is_sign = "";// 是否显示签收按钮
	
	/**
	 * Only the value "1" sends a sign click through MortgagePackSearchOvertimeDialog instead of
	 * straight to sendMsg.
	 */
	private String is_over_time = "";// 是否超过办理期限
	
	private String is_error = "";// 是否显示报错按钮
	
	private String is_return = "";// 是否显示退回按钮
	
	/**
	 * Cleared and refilled on each sign or back/error click; this same instance goes to the
	 * overtime dialog, the check-again dialog and, cast to Serializable, the intent extra.
	 */
	private Map<String,Object> sendMap = new HashMap<String,Object>();
	
	/**
	 * City code from the last successful location; while empty, both action buttons stop with a
	 * toast.
	 */
	private String sign_num = null;//定位相关
	
	/**
	 * Kept so that at most one check-again dialog is built; reset to null by messages 998 and 541.
	 */
	private MortgagePackSearchCheckAgainDialog dialog = null;// 跟办审核提示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		wms_inve_credit_pkg_id = getIntent().getStringExtra("wms_inve_credit_pkg_id");
		tv_sign.setOnClickListener(this);
		tv_back_or_err.setOnClickListener(this);
		head_image.setOnClickListener(this);
		head_image.setVisibility(View.VISIBLE);
		// The details request is sent before the permission check, so it runs whether or not
		// location is available.
		obtinMsg();

		// Without permission no location starts here; onRequestPermissionsResult starts it once
		// the request is answered with a grant.
		if (!requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseLocationPermissions)) {
			//权限还没有授予，申请定位权限
			requestPermissions.requestPermissions(this, PermissionsUtils.BaseLocationPermissions,PermissionsUtils.codeLocation);
		}else{
			head_image.setText("定位中...");
			CommonUtils.getLocationCityCode(this ,new GeocodeAddressCallBack(){
				@Override
				public void onSuccess(Message msg){
					AMapLocation aMapLocation = (AMapLocation)msg.obj;
					sign_num = aMapLocation.getCityCode();
					head_image.setText(aMapLocation.getCity());
					ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast("定位成功!");
				}
				@Override
				public void onError(Map<String,Object> map){
					head_image.setText("重新定位");
					ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast("定位失败,请点击‘重新定位’！");
				}
			});
		}
	}
	
	private void obtinMsg(){
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("wms_inve_credit_pkg_id", wms_inve_credit_pkg_id);
		// The raw return_msg is forwarded as message 0; string concatenation turns a missing value
		// into the text "null" rather than null.
		HttpUtil.asyncGetMsg("/inve/getCreditPackageInfoByIdMoa.do", this, map, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String result = "";
				result += map.get("return_msg");
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sign:
			// When CommonUtils.filter() returns true the click is dropped before any check.
			if(CommonUtils.filter())return;
			if(CommonUtils.isEmpty(sign_num)){
				ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast("定位失败,请点击‘重新定位’！");
				return;
			}

			// Permission is checked again even with a city code held, since it can be revoked
			// after location succeeded.
			if (!requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseLocationPermissions)) {
				requestPermissions.requestPermissions(this, PermissionsUtils.BaseLocationPermissions,PermissionsUtils.codeLocation);
				return;
			}

			sendMap.clear();
			sendMap.put("wms_inve_credit_pkg_id", wms_inve_credit_pkg_id);
			// oper_type "1" marks signing here; the back/error branch sends "2" or "3" instead.
			sendMap.put("oper_type", "1");
			sendMap.put("sign_num", sign_num);
			sendMap.put("submit_flag", "0");
			// In the overtime case no request is sent here; the dialog receives sendMap and the
			// handler.
			if("1".equals(is_over_time)){// 已超时，需填写超时原因
				sendMap.put("is_over_time", "1");
				Log.i("qwer", "sendMap:" + sendMap);
				new MortgagePackSearchOvertimeDialog(this, "调档归还超时原因", wms_inve_credit_pkg_id, sendMap, handler).showDialog();
			}else{// 未超时，直接签收
				Log.i("qwer", "sendMap:" + sendMap);
				sendMsg();
			}
			break;
		case R.id.tv_back_or_err:
			if(CommonUtils.filter())return;
			if(CommonUtils.isEmpty(sign_num)){
				ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast("定位失败,请点击‘重新定位’！");
				return;
			}

			if (!requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseLocationPermissions)) {
				requestPermissions.requestPermissions(this, PermissionsUtils.BaseLocationPermissions,PermissionsUtils.codeLocation);
				return;
			}

			sendMap.clear();
			sendMap.put("wms_inve_credit_pkg_id", wms_inve_credit_pkg_id);
			// The label set by setData chooses the type: with is_error "1" the button reads 报错 and
			// oper_type is "2"; with is_error "0" it reads 退回 and oper_type is "3".
			if("报错".equals(tv_back_or_err.getText()+"")){
				sendMap.put("oper_type", "2");
			}else{
				sendMap.put("oper_type", "3");
			}
			sendMap.put("sign_num", sign_num);
			sendMap.put("submit_flag", "0");
			Intent intent = new Intent();
			intent.setClass(this, MortgagePackSearchBackOrErrActivity.class);
			intent.putExtra("sendMap", (Serializable) sendMap);
			// onActivityResult tests the result code, not this request code 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.head_image:
			// Relocation only runs while sign_num is empty; once a city code is held, taps on this
			// view do nothing.
			if(CommonUtils.isEmpty(sign_num)){
				head_image.setText("定位中...");
				CommonUtils.getLocationCityCode(this ,new GeocodeAddressCallBack(){
					@Override
					public void onSuccess(Message msg){
						AMapLocation aMapLocation = (AMapLocation)msg.obj;
						sign_num = aMapLocation.getCityCode();
						head_image.setText(aMapLocation.getCity());
						ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast("定位成功!");
					}
					@Override
					public void onError(Map<String,Object> map){
						head_image.setText("重新定位");
						ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast(CommonUtils.getO(map,"ret_msg"));
					}
				});
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both buttons are re-enabled each time the screen comes back to the foreground, for
		// example after returning from the back/error screen.
		tv_back_or_err.setEnabled(true);
		tv_sign.setEnabled(true);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 998:
				dialog = null;
				break;
			case 999:
				setResult(200);
				Toast.makeText(MortgagePackSearchSignActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 541:
				setResult(200);
				Toast.makeText(MortgagePackSearchSignActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
				finish();
				dialog = null;
				break;
			case 0:
				Map<String, Object> map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				Object ret_code = map.get("ret_code");
				// Only ret_code "000" fills the screen; any other reply leaves the views as laid
				// out.
				if ("000".equals(ret_code)) {
					Map<String, Object> dataMap = (Map<String, Object>) map.get("ret_data");
					setData(dataMap);
				}
				break;
			case 1:
				Map<String, Object> map1 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				Object ret_code1 = map1.get("ret_code");
				if ("000".equals(ret_code1)) {
					Map<String, Object> dataMap1 = (Map<String, Object>) map1.get("ret_data");
					// A reply without is_remand "1" counts as a finished signing; otherwise
					// remand_source picks the dialog, and values other than "0" to "3" do nothing.
					if(!"1".equals(CommonUtils.getO(dataMap1, "is_remand"))){
						setResult(200);
						Toast.makeText(MortgagePackSearchSignActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String remand_source = CommonUtils.getO(dataMap1, "remand_source");
						if("0".equals(remand_source) || "1".equals(remand_source)){
							new MortgagePackSearchSureDialog(MortgagePackSearchSignActivity.this, CommonUtils.getO(dataMap1, "remand_content"), "确定", new PopUpWindowCallBack() {
								@Override
								public void select(int num) {
									Message msg = Message.obtain();
									msg.what = 541;
									// Confirming the sure dialog goes through message 541, which
									// finishes with result 200 like a direct success.
									handler.sendMessage(msg);
								}
							}).showDialog();
						} else if("2".equals(remand_source) || "3".equals(remand_source)){
							// The null check stops a repeated reply from opening a second
							// check-again dialog over the first.
							if(dialog == null){
								dialog = new MortgagePackSearchCheckAgainDialog(MortgagePackSearchSignActivity.this, CommonUtils.getO(dataMap1, "remand_content"), sendMap, handler);
								dialog.showDialog();
							}
						} 
					}
				}
				break;
			}
		}
	};
	
	private void setData(Map<String, Object> dataMap) {
		setTitle(CommonUtils.getO(dataMap, "cre_pkg_code"));
		tv_mortgage_pack_name.setText(CommonUtils.getO(dataMap, "cre_per_name"));
		tv_mortgage_pack_type.setText(CommonUtils.getO(dataMap, "cre_type"));
		// An empty error_remark hides the exception row; any text shows it.
		if("".equals(CommonUtils.getO(dataMap, "error_remark"))){
			rl_exception.setVisibility(View.GONE);
		}else{
			rl_exception.setVisibility(View.VISIBLE);
			tv_mortgage_pack_exception.setText(CommonUtils.getO(dataMap, "error_remark"));
		}
		
		list_reason = CommonUtils.getList(dataMap,"packageContentList");
		mpsr_adapter = new MortgagePackSearchReasonAdapter(this,list_reason);
		gv_choice.setAdapter(mpsr_adapter);
		
		// History is shown only for is_display "1"; otherwise list_state and its adapter stay as
		// they were.
		if("1".equals(CommonUtils.getO(dataMap, "is_display"))){
			ll_process.setVisibility(View.VISIBLE);
			list_state = CommonUtils.getList(dataMap, "operList");
			mpss_adapter = new MortgagePackSearchStateAdapter(this, list_state);
			lv_process.setAdapter(mpss_adapter);
		}else{
			ll_process.setVisibility(View.GONE);
		}
		
		if("".equals(CommonUtils.getO(dataMap, "sign_tip"))){
			ll_tip.setVisibility(View.GONE);
		}else{
			ll_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(CommonUtils.getO(dataMap, "sign_tip"));
		}
		
		// Stored for onClick; is_sign and is_over_time are read there or just below.
		is_sign = CommonUtils.getO(dataMap, "is_sign");
		is_over_time = CommonUtils.getO(dataMap, "is_over_time");
		is_error = CommonUtils.getO(dataMap, "is_error");
		is_return = CommonUtils.getO(dataMap, "is_return");
		
		if("0".equals(is_sign)){
			tv_sign.setVisibility(View.GONE);
		}else{
			tv_sign.setVisibility(View.VISIBLE);
		}
		
		// The shared button hides only when both flags are "0"; for example is_error "0" with
		// is_return "1" shows it labelled 退回.
		if("0".equals(is_error) && "0".equals(is_return)){
			tv_back_or_err.setVisibility(View.GONE);
		}else{
			tv_back_or_err.setVisibility(View.VISIBLE);
			if("0".equals(is_error)){
				tv_back_or_err.setText("退回");
			}else{
				tv_back_or_err.setText("报错");
			}
		}
	}
	
	/**
	 * 签收
	 */
	private void sendMsg(){
		// Sends the sendMap built in onClick; the reply returns as message 1 for the remand
		// checks.
		HttpUtil.asyncGetMsg("/inve/saveCreditPackageSignMoa.do", this, sendMap, new HttpCallbackImpl() {
			@Override
			public void onSuccess(Map<String, Object> map) {
				String result = "";
				result += map.get("return_msg");
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from the back/error screen closes this one with 200, the same result as
		// a successful sign.
		if(resultCode == 100){
			setResult(200);
			finish();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On a grant reported by the helper, location starts with the same callbacks as a tap on
		// head_image.
		if(requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults,requestCode)){
			head_image.setText("定位中...");
			CommonUtils.getLocationCityCode(this ,new GeocodeAddressCallBack(){
				@Override
				public void onSuccess(Message msg){
					AMapLocation aMapLocation = (AMapLocation)msg.obj;
					sign_num = aMapLocation.getCityCode();
					head_image.setText(aMapLocation.getCity());
					ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast("定位成功!");
				}
				@Override
				public void onError(Map<String,Object> map){
					head_image.setText("重新定位");
					ToastUtils.getInstance(MortgagePackSearchSignActivity.this).showLongToast(CommonUtils.getO(map,"ret_msg"));
				}
			});
		}
	}
	@Override
	protected int getContentViewId() {
		// Layout holding every view id named in the BindView fields above.
		return R.layout.activity_mortgage_pack_search_sign;
	}
}
