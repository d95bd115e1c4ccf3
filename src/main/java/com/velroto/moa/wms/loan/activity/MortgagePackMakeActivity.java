/*
 * Builds or edits a mortgage package across two pages, basic information and related pictures,
 * held in a ViewPager under two header tabs. On create it asks the server for the package's
 * initial data and stores the returned ret_data in the static mp_map before telling both fragments
 * to refresh. Commit checks key fields, then posts the basic-information map plus the picture list
 * as JSON. On a successful save it opens MortgagePackCompleteActivity and closes without asking.
 * Both network replies reach the UI thread through one Handler, keyed by what 0 (load) and 1
 * (save). Any other finish() first asks the user to confirm.
 */
package com.velroto.moa.wms.loan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.fragment.MortgagePackMakeBasicFragment;
import com.velroto.moa.wms.loan.fragment.PhotoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 制作抵押包
 * 
 * @ClassName MortgagePackMakeActivity
 */
@SuppressLint("NewApi")
public class MortgagePackMakeActivity extends BaseFragmentActivity {

	// 页头
	@BindView(id = R.id.tv_mpm_head_back)
	private ImageView tv_mpm_head_back;
	/**
	 * Tab that selects page 0, the basic-information fragment.
	 */
	@BindView(id = R.id.tv_mpm_head_basic)
	private TextView tv_mpm_head_basic;
	/**
	 * Tab that selects page 1, the picture fragment.
	 */
	@BindView(id = R.id.tv_mpm_head_img)
	private TextView tv_mpm_head_img;
	/**
	 * Commit button; it is disabled while a save is in flight and re-enabled on error or on a
	 * non-"000" reply.
	 */
	@BindView(id = R.id.tv_mpm_head_commit)
	private ImageView tv_mpm_head_commit;

	@BindView(id = R.id.mp_vPager)
	private ViewPager mp_vPager;

	// crp_unique_identifier
	private String crp_unique_identifier = "";
	// Initial_sort_id
	private String Initial_sort_id = "";

	private List<Fragment> fragments;

	// 基本信息
	private MortgagePackMakeBasicFragment mpb_fragment = new MortgagePackMakeBasicFragment();
	// 相关图片
	private PhotoFragment photo_fragment = new PhotoFragment();
	// 基本信息的map  
	public static Map<String, Object> mp_map;
	//非空时默认显示图片页
	public static String isback = "";
	//crp_id
	private String crp_id = "";

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mortgage_pack_make;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inItView();
		
		getMsg();
	}

	/**
	 * 初始化
	 */
	private void inItView() {
		crp_unique_identifier = getIntent().getStringExtra(
				"crp_unique_identifier");
		// Must be read before the page setup below, which chooses the starting page from it.
		isback = getIntent().getStringExtra("isback");

		tv_mpm_head_basic.setOnClickListener(new MyOnClickListener(0));
		tv_mpm_head_img.setOnClickListener(new MyOnClickListener(1));

		fragments = new ArrayList<Fragment>();

		fragments.add(mpb_fragment);
		fragments.add(photo_fragment);

		mp_vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				fragments));

		mp_vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Restyles the two tabs so that the one for the current page is white-on-blue-text
				// and the other is blue. MyOnClickListener applies the same styling on tab clicks.
				switch (position) {
				case 0:

					tv_mpm_head_basic.setTextColor(getResources().getColor(
							R.color.font_blue));
					tv_mpm_head_basic
							.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_white);

					tv_mpm_head_img.setTextColor(getResources().getColor(
							R.color.font_white));
					tv_mpm_head_img
							.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_blue);
					break;
				case 1:
					tv_mpm_head_basic.setTextColor(getResources().getColor(
							R.color.font_white));
					tv_mpm_head_basic
							.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_blue);

					tv_mpm_head_img.setTextColor(getResources().getColor(
							R.color.font_blue));
					tv_mpm_head_img
							.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_white);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Keeps both pages alive, so fragment input survives switching tabs.
		mp_vPager.setOffscreenPageLimit(2);
		
		// With isback set, the activity opens on the picture page, and getMsg sends
		// Initial_sort_id "2" instead of "1".
		if(!"".equals(isback)){
			tv_mpm_head_basic.setTextColor(getResources().getColor(
					R.color.font_white));
			tv_mpm_head_basic
					.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_blue);

			tv_mpm_head_img.setTextColor(getResources().getColor(
					R.color.font_blue));
			tv_mpm_head_img
					.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_white);
			
			mp_vPager.setCurrentItem(1);
		}

		tv_mpm_head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the overridden finish(), so the back arrow asks for confirmation.
				finish();
			}
		});

		tv_mpm_head_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(CommonUtils.filter()){
					return;
				}

				// Rejects the commit when the pledge amount, start date or end date is an empty
				// string in the basic fragment's map.
				if ("".equals(mpb_fragment.getmap().get("cre_pledge_mon")) ||
						"".equals(mpb_fragment.getmap().get("other_start_date")) ||
						"".equals(mpb_fragment.getmap().get("other_end_date"))) {
					Toast.makeText(MortgagePackMakeActivity.this, "关键信息缺失！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The amount is parsed from its string form, so "0" or "0.00" is also rejected
					// as missing.
					if(0.0==Double.parseDouble(mpb_fragment.getmap().get("cre_pledge_mon")+"")){
						Toast.makeText(MortgagePackMakeActivity.this, "关键信息缺失！",
								Toast.LENGTH_SHORT).show();
					}else{
						sendMsg();
					}
				}

			}
		});
	}
	
	/**
	 * 获取数据
	 */
	private void getMsg() {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("crp_unique_identifier", crp_unique_identifier);
		
		// "1" for a fresh entry, "2" when isback was passed.
		if("".equals(isback)){
			Initial_sort_id = "1";
		}else{
			Initial_sort_id = "2";
		}
		param.put("Initial_sort_id", Initial_sort_id);

		HttpUtil.asyncGetMsg("/ifcm/initMortgageClaimPackageInfo.do",
				MortgagePackMakeActivity.this, param, new HttpCallbackImpl(){

					@Override
					public void onSuccess(Map<String, Object> responseBody) {
						
						String msg = (String) responseBody.get("return_msg");
						Message mMessage = new Message();

						mMessage.obj = msg;
						mMessage.what = 0;

						// Posting to the handler moves the reply onto the UI thread before views
						// or fragments are touched.
						handler.sendMessage(mMessage);
					}
		});
	}
	
	private void sendMsg() {

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("crp_unique_identifier", crp_unique_identifier);

		// crp_id comes from mp_map, so it depends on the load in getMsg having succeeded.
		param.put("crp_id", CommonUtils.getO(mp_map, "crp_id"));

		// putAll runs after the two puts above, so the basic map overrides them if it holds the
		// same keys.
		param.putAll(mpb_fragment.getmap());

		param.put("pictureList", new Gson().toJson(photo_fragment.getImageList()));
		
		// Disabled until the handler or onError re-enables it, which prevents duplicate saves from
		// repeated taps.
		tv_mpm_head_commit.setEnabled(false);
		
		HttpUtil.asyncPostMsg("/ifcm/saveMortgageClaimPackageInfo.do",
				MortgagePackMakeActivity.this, param, new HttpCallbackImpl(){

					@Override
					public void onSuccess(Map<String, Object> responseBody) {

						String msg = (String) responseBody.get("return_msg");
						Message mMessage = new Message();

						mMessage.obj = msg;
						mMessage.what = 1;

						handler.sendMessage(mMessage);
					}
					
					@Override
					public void onError(Map<String, Object> responseBody) {
						super.onError(responseBody);
						tv_mpm_head_commit.setEnabled(true);
					}
		});
	}

	/**
	 * 监听
	 * 
	 * @ClassName MyOnClickListener
	 */
	private class MyOnClickListener implements View.OnClickListener {

		/**
		 * 0 for the basic tab, 1 for the picture tab; it is also the ViewPager page index.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			switch (index) {
			case 0:

				tv_mpm_head_basic.setTextColor(getResources().getColor(
						R.color.font_blue));
				tv_mpm_head_basic
						.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_white);

				tv_mpm_head_img.setTextColor(getResources().getColor(
						R.color.font_white));
				tv_mpm_head_img
						.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_blue);
				break;
			case 1:
				tv_mpm_head_basic.setTextColor(getResources().getColor(
						R.color.font_white));
				tv_mpm_head_basic
						.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_blue);

				tv_mpm_head_img.setTextColor(getResources().getColor(
						R.color.font_blue));
				tv_mpm_head_img
						.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_white);
				break;
			}

			mp_vPager.setCurrentItem(index);
		}
	}

	/**
	 * 处理请求结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			Map<String, Object> map = new HashMap<String, Object>();

			switch (msg.what) {
			case 0:
				// Load reply: on ret_code "000", ret_data replaces mp_map and both fragments
				// refresh from it. Otherwise ret_msg is shown as a toast.
				map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);

				if (CommonUtils.getO(map, "ret_code").equals("000")) {

					mp_map = (Map<String, Object>) map.get("ret_data");
					
					mpb_fragment.refesh();
					photo_fragment.refesh();
					
				} else {
					Toast.makeText(MortgagePackMakeActivity.this,
							CommonUtils.getO(map, "ret_msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);

				// Save reply: ret_data supplies the crp_id, name and amount passed to the
				// completion screen.
				if (CommonUtils.getO(map, "ret_code").equals("000")) {
					
					map = (Map<String, Object>) map.get("ret_data");
					
					Intent i = new Intent();
					i.putExtra("crp_id", CommonUtils.getO(map, "crp_id"));
					i.putExtra("cre_per_name", CommonUtils.getO(map, "cre_per_name"));
					i.putExtra("cre_pledge_mon", CommonUtils.getO(map, "cre_pledge_mon"));
					i.setClass(MortgagePackMakeActivity.this, MortgagePackCompleteActivity.class);
					startActivity(i);
					
					// Result code 666 lets the caller detect that a package was saved.
					setResult(666);
					
					// Calls the superclass finish directly to skip the confirmation dialog in the
					// override below.
					MortgagePackMakeActivity.super.finish();
					
				} else {
					tv_mpm_head_commit.setEnabled(true);
					Toast.makeText(MortgagePackMakeActivity.this,
							CommonUtils.getO(map, "ret_msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	public void finish(){
		
		// Every finish() on this activity, including the back arrow, shows this dialog. Only a
		// result of 1 ("是") actually closes the activity, and 0 leaves it open.
		BaseActivity.showDialogTwoButtonNotipMP(this, "是否放弃当前操作？", "否", "是", new PopUpWindowCallBack() {

			@Override
			public void select(int dialogResult) {
				switch (dialogResult) {
				case 0:

					break;
				case 1:
					MortgagePackMakeActivity.super.finish();
				default:
					break;
				}
			}
		});
	}
}
