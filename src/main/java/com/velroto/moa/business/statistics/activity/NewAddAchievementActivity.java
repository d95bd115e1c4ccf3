/*
 * Fetches the current user's statistics for one month and fills four amount fields. onCreate reads
 * statics_month and calls getMsg, which posts the month and app version. The callback passes the
 * raw return_msg string to handler, which parses it, takes the first row of ret_data and hands
 * that row to setMsg. On a ret_code other than "000" it shows ret_msg as a toast instead.
 */
package com.velroto.moa.business.statistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭新增业绩
 *
 */
public class NewAddAchievementActivity extends BaseActivity{

	@BindView(id = R.id.tv_new_achievement_num)
	private TextView tv_new_achievement_num;
	@BindView(id = R.id.tv_sign_money_num)
	private TextView tv_sign_money_num;
	@BindView(id = R.id.tv_redemption_money_num)
	private TextView tv_redemption_money_num;
	@BindView(id = R.id.tv_keep_money_num)
	private TextView tv_keep_money_num;
	/**
	 * Filled from the intent extra; if the extra is missing getStringExtra gives null, and that
	 * null is what goes into the request map.
	 */
	private String statics_month = "";

	/**
	 * Holds the first row of ret_data, the only row this screen reads.
	 */
	private Map<String, Object>  Map_Statistics=new HashMap<String, Object>();
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("新增业绩");
		statics_month = getIntent().getStringExtra("statics_month");

		getMsg();
	}
	/** 获取业绩统计 **/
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
						// 99999 is the code the handler's switch expects.
						msg.what = 99999;
						handler.sendMessage(msg);
					}
				});
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map_re = new HashMap<String, Object>();
			String str = msg.obj.toString();
			map_re = CommonUtils.handleMsg(str, Map.class);
			if (CommonUtils.getO(map_re, "ret_code").equals("000")) {
				switch (msg.what) {
				case 99999:
					// The code needs ret_data to be a list with at least one row: an empty list
					// throws IndexOutOfBoundsException and a missing one throws
					// NullPointerException.
					List = (List<Map<String, Object>>) map_re.get("ret_data");
					Map_Statistics = List.get(0);
					setMsg(Map_Statistics);
					break;
				}
			} else {
				ToastUtils.getInstance(NewAddAchievementActivity.this).showLongToast(CommonUtils.getO(map_re, "ret_msg"));
			}
		};
	};
	/** 设置显示信息 **/
	private void setMsg(Map<String, Object> Map_msg) {
		// Each field shows the server's preformatted *_fmt string unchanged; no number formatting
		// happens here.
		tv_new_achievement_num.setText(CommonUtils.getO(Map_msg, "per_add_ach_deal_fmt"));//新增业绩成同
		tv_sign_money_num.setText(CommonUtils.getO(Map_msg, "per_add_deal_fmt"));//新增签约金额
		tv_redemption_money_num.setText(CommonUtils.getO(Map_msg, "per_redeem_base_fmt"));//赎回后基数
		tv_keep_money_num.setText(CommonUtils.getO(Map_msg, "changepro_mon_fmt"));//转保金额
		
	}

	@Override
	protected int getContentViewId() {

		return R.layout.activity_add_achievement;
	}

}
