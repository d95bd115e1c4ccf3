/*
 * Shows one month's stock figures split by product group, with headings and one section that
 * depend on the rank type passed in. onCreate reads statics_month and base_rule_type, sets the
 * labels and visibility, and then calls getMsg. getMsg posts the month and app version to the same
 * endpoint NewAddAchievementActivity uses, and the callback forwards the raw return_msg string to
 * handler. On ret_code "000" the handler takes the first row of ret_data and setMsg writes five
 * formatted values from it. Any other ret_code shows ret_msg in a toast.
 */
package com.velroto.moa.business.statistics.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员存量统计
 *
 */
public class PersonSaveActivity extends BaseActivity{

	@BindView(id = R.id.tv_all_product_year_num)
	private TextView tv_all_product_year_num;//全部产品（一年）
	@BindView(id = R.id.tv_all_product_not_year_num)
	private TextView tv_all_product_not_year_num;//全部产品（一年以外）
	@BindView(id = R.id.tv_new_product_year_num)
	private TextView tv_new_product_year_num;//新产品（一年）
	@BindView(id = R.id.tv_new_product_not_year_num)
	private TextView tv_new_product_not_year_num;//新产品（一年以外）
	@BindView(id = R.id.tv_old_product_num)
	private TextView tv_old_product_num;//老产品
	@BindView(id = R.id.ll_3_gone)
	private LinearLayout ll_3_gone;//隐藏标签

	@BindView(id = R.id.tv_all_product_year)
	private TextView tv_all_product_year;//全部产品（一年）
	@BindView(id = R.id.tv_all_product_not_year)
	private TextView tv_all_product_not_year;//全部产品（一年以外）
	private String statics_month = "";
	/**
	 * Read from the intent; only the value "1" changes the layout, and any other value, including
	 * null, gives the default layout.
	 */
	String base_rule_type;//人员职级

	Map<String, Object>  Map_Statistics=new HashMap<String, Object>();
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("存量统计");
		statics_month = getIntent().getStringExtra("statics_month");
		base_rule_type = getIntent().getStringExtra("base_rule_type");


		// Comparing against the literal avoids a NullPointerException when the extra is missing.
		// For "1" the ll_3_gone section is hidden and both all-product headings read "个人存量";
		// otherwise the section shows with "全部产品".
		if("1".equals(base_rule_type)){
			ll_3_gone.setVisibility(View.GONE);
			tv_all_product_year.setText("个人存量");
			tv_all_product_not_year.setText("个人存量");
		}else{
			ll_3_gone.setVisibility(View.VISIBLE);
			tv_all_product_year.setText("全部产品");
			tv_all_product_not_year.setText("全部产品");
		}


		getMsg();
	}
	/** 获取存量统计 **/
	private void getMsg() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statics_month", statics_month);//月份

		map.put("version", CommonUtils.getVersionName());
		HttpUtil.asyncGetMsg("/wms/mobpt/ach_personnel_sta_v197.do", this, map,
				new HttpCallbackImpl() {
					@Override
					public void onSuccess(Map<String, Object> res) {
						String str = res.get("return_msg").toString();
						Message msg = new Message();
						msg.obj = str;
						msg.what = 99999;
						handler.sendMessage(msg);
					}
				});
	}
	private Handler handler = new Handler() {
		@SuppressLint("WrongConstant")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map_re = new HashMap<String, Object>();
			String str = msg.obj.toString();
			map_re = CommonUtils.handleMsg(str, Map.class);
			if (CommonUtils.getO(map_re, "ret_code").equals("000")) {
				switch (msg.what) {
				case 99999:
					List = (List<Map<String, Object>>) map_re.get("ret_data");
					// Only the first row is used; an empty ret_data list throws
					// IndexOutOfBoundsException here.
					Map_Statistics = List.get(0);
					setMsg(Map_Statistics);
					break;
				}
			} else {
				// The WrongConstant suppression above covers this call, because the duration is
				// the raw value 500 and not one of Toast's named length constants.
				Toast.makeText(PersonSaveActivity.this,  CommonUtils.getO(map_re, "ret_msg"), 500).show();
			}
		};
	};
	/** 设置显示信息 **/
	private void setMsg(Map<String, Object> Map_msg) {
		// All five values are written whatever base_rule_type is; hiding ll_3_gone changes only
		// what is visible.
		tv_all_product_year_num.setText(CommonUtils.getO(Map_msg, "per_stock_all_deal_fmt"));//全部产品（一年）
		tv_all_product_not_year_num.setText(CommonUtils.getO(Map_msg, "per_stock_all_fmt"));//全部产品（一年以外）
		tv_new_product_year_num.setText(CommonUtils.getO(Map_msg, "per_stock_new_deal_fmt"));//新产品（一年）
		tv_new_product_not_year_num.setText(CommonUtils.getO(Map_msg, "per_stock_new_fmt"));//新产品（一年以外）
		tv_old_product_num.setText(CommonUtils.getO(Map_msg, "per_stock_old_fmt"));//老产品
		
	}

	@Override
	protected int getContentViewId() {

		return R.layout.activity_person_save;
	}

}
