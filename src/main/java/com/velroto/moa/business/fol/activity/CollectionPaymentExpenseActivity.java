/*
 * Drives a two-page payment-confirmation screen: a form page and a photo page in a ViewPager, with
 * header tabs that switch between them. Loading is chained: onCreate asks the server for strike
 * types, the handler filters them, then fetches the bill detail and refreshes both fragments with
 * it. All three network callbacks tag the Message with a code (300, 0 or 1) and forward it to one
 * Handler. Submitting checks the form and photo fragments, asks for confirmation, then posts their
 * combined data.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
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
import com.velroto.moa.business.fol.fragment.CollectionPaymentExpenseFragment;
import com.velroto.moa.business.fol.fragment.FinancePhotoFragment;
import com.velroto.moa.ioa.task.adapter.MyPagerAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CollectionPaymentExpenseActivity extends BaseFragmentActivity {


	/**
	 * Static, so it is shared by every instance of this activity; the handler's case 0 replaces it
	 * with each loaded detail response.
	 */
	public static Map<String, Object> mp_map;


	@BindView(id = R.id.tv_mpm_head_back)
	private ImageView tv_mpm_head_back;
	@BindView(id = R.id.tv_mpm_head_commit)
	private TextView tv_mpm_head_commit;
	@BindView(id = R.id.tv_mpm_head_basic)
	private TextView tv_mpm_head_basic;
	@BindView(id = R.id.tv_mpm_head_img)
	private TextView tv_mpm_head_img;
	@BindView(id = R.id.mp_vPager)
	private ViewPager mp_vPager;					//viewPage
	private CollectionPaymentExpenseFragment fcpb_fragment = new CollectionPaymentExpenseFragment();
	private FinancePhotoFragment photo_fragment = new FinancePhotoFragment();
	private List<Fragment> fragments;

    private String is_complete="";
    private String confirm_type="";
    private String fol_fina_bill_id="";
    private String fol_fina_bill_subsidiary_id="";
    /**
     * Filled from the strike-type response; the handler replaces the whole list, and only its
     * filtered meanings go to strikeshowList.
     */
    List<Map<String, Object>> strikeList = new ArrayList<Map<String, Object>>();
    List<String> strikeshowList = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before getStrikeType because the commit listener and the pager must exist before
		// any network result reaches the handler.
		inItView();
		getStrikeType();
	}


	/** 初始化控件 */
	private void inItView() {
		 //获取页面传递的参数
		is_complete = getIntent().getStringExtra("is_complete") + "";
		// Appending "" turns a missing extra into the text "null", never a null reference.
		fol_fina_bill_id = getIntent().getStringExtra("fol_fina_bill_id") + "";
		fol_fina_bill_subsidiary_id = getIntent().getStringExtra("fol_fina_bill_subsidiary_id") + "";
		confirm_type = getIntent().getStringExtra("confirm_type") + "";

		// Only is_complete "0" shows the commit button; a missing extra gives "null", which hides
		// it.
		if("0".equals(is_complete)){
			tv_mpm_head_commit.setVisibility(View.VISIBLE);
		}else{
			tv_mpm_head_commit.setVisibility(View.GONE);
		}

		tv_mpm_head_basic.setOnClickListener(new MyOnClickListener(0));
		tv_mpm_head_img.setOnClickListener(new MyOnClickListener(1));

		fragments = new ArrayList<Fragment>();
		fragments.add(fcpb_fragment);
		fragments.add(photo_fragment);
		mp_vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
		mp_vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					tv_mpm_head_basic.setTextColor(getResources().getColor(R.color.font_blue));
					tv_mpm_head_basic.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_white);
					tv_mpm_head_img.setTextColor(getResources().getColor(R.color.font_white));
					tv_mpm_head_img.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_blue);
					break;
				case 1:
					tv_mpm_head_basic.setTextColor(getResources().getColor(R.color.font_white));
					tv_mpm_head_basic.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_blue);
					tv_mpm_head_img.setTextColor(getResources().getColor(R.color.font_blue));
					tv_mpm_head_img.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_white);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Keeps both pages created while the other is shown, so the commit handler can still read
		// each fragment's data.
		mp_vPager.setOffscreenPageLimit(2);
		tv_mpm_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_mpm_head_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns without doing anything whenever CommonUtils.filter() reports true.
				if (CommonUtils.filter()) {
					return;

				}
				// Confirm date and amount are required; the check compares them against "".
				if("".equals(CommonUtils.getO(fcpb_fragment.getmap(),"confirm_date"))||"".equals(CommonUtils.getO(fcpb_fragment.getmap(),"confirm_amount"))){
					Toast.makeText(CollectionPaymentExpenseActivity.this,"有必填项未填写，请返回填写",Toast.LENGTH_SHORT).show();
				}else{
					// When the form's "check" value is "2", at least one photo is also required;
					// otherwise photos are optional.
					if("2".equals(CommonUtils.getO(fcpb_fragment.getmap(),"check"))&&photo_fragment.getImageList().size()==0){
						Toast.makeText(CollectionPaymentExpenseActivity.this,"有必填项未填写，请返回填写",Toast.LENGTH_SHORT).show();
					}else{
						BaseActivity.showDialogTwoButtonNotipMP(CollectionPaymentExpenseActivity.this, "是否确认提交审核？", "确认",
								"取消", new PopUpWindowCallBack() {

									@Override
									public void select(int type) {
										// Only the dialog choice 0 submits; any other choice does
										// nothing.
										if (type == 0) {sendMsg();
										}
									}
								});
					}

				}
			}
		});

	}


	private void getStrikeType(){
		Map<String, Object> mpmap = new HashMap<>();
		// Asks for data code 3; the handler reads the matching list under the key "3".
		mpmap.put("data_code",3);
		HttpUtil.asyncGetMsg( "/folm/getSysDataInfoList.do", this,mpmap, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 300;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	private void getMsg(){
		Map<String, Object> mpmap = new HashMap<>();
		// is_complete "0" sends sort id "5"; any other value, including "null", sends "6".
		if("0".equals(is_complete)){
			mpmap.put("Initial_sort_id", "5");
		}else{
			mpmap.put("Initial_sort_id", "6");
		}
		mpmap.put("fol_fina_bill_id", fol_fina_bill_id);
		mpmap.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		HttpUtil.asyncGetMsg( "/folm/initReimburseInfo.do", this,mpmap, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	private void sendMsg(){
		Map<String, Object> mpmap = new HashMap<>();
		mpmap.put("confirm_type",confirm_type);
		mpmap.put("fol_fina_bill_id",fol_fina_bill_id);
		mpmap.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		// Added after the bill ids, so a form entry with the same key (for example confirm_type)
		// overwrites the value set above.
		mpmap.putAll(fcpb_fragment.getmap());
		// The photo list goes to the server as one JSON string, not as separate fields.
		mpmap.put("pictureList", new Gson().toJson(photo_fragment.getImageList()));
		HttpUtil.asyncPostMsg( "/folm/savePayConfirm.do", this,mpmap, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	/** 0: 详情加载完成, 1: 提交成功, 300: 冲销类型加载完成 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created on the activity's thread, so fragment and view updates here run on that thread
		// rather than in the HTTP callbacks.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The response map is stored and then changed in place to carry confirm_type.
				mp_map = (Map<String, Object>) msg.obj;
				mp_map.put("confirm_type",confirm_type);
				// The strike lists are ready here because getMsg is only called after case 300 has
				// filled them.
				fcpb_fragment.refesh(strikeList,strikeshowList,is_complete);
				// Photo page mode follows is_complete: 0 when it is "0", otherwise 1.
				if("0".equals(is_complete)) {
					photo_fragment.refesh(0, mp_map);
				}else {
					photo_fragment.refesh(1, mp_map);
				}
				break;
			case 1:
				setDialogOneButton(null, "提交成功", new PopUpWindowCallBack() {
					@Override
					public void select(int type) {
						// Result code 100 is set before closing, so the caller receives it.
						setResult(100);
						CollectionPaymentExpenseActivity.super.finish();
					}
				}, "知道了");
				break;
			case 300:
				Map<String, Object> listMap = (Map<String, Object>) msg.obj;
				strikeList = (List<Map<String, Object>>) listMap.get("3");
				for(int i = 0;i<strikeList.size();i++){
					String value_code = CommonUtils.getO(strikeList.get(i),"value_code");
					// Entries with value_code "1" or "3" are left out of the shown names but stay
					// in strikeList. For example, codes 1, 2, 3, 4 give two shown names (codes 2
					// and 4).
					if(!"1".equals(value_code)&&!"3".equals(value_code)) {
						strikeshowList.add(CommonUtils.getO(strikeList.get(i), "value_meaning"));
					}
				}
				// The detail load is started only after the strike types arrive, which keeps the
				// two requests in order.
				getMsg();
				break;
			}
		}
	};
	
	/**
	 * Tab clicks apply the same styling as onPageSelected, then setCurrentItem moves the pager to
	 * the matching page.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				tv_mpm_head_basic.setTextColor(getResources().getColor(R.color.font_blue));
				tv_mpm_head_basic.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_white);
				tv_mpm_head_img.setTextColor(getResources().getColor(R.color.font_white));
				tv_mpm_head_img.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_blue);
				break;
			case 1:
				tv_mpm_head_basic.setTextColor(getResources().getColor(R.color.font_white));
				tv_mpm_head_basic.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_basic_blue);
				tv_mpm_head_img.setTextColor(getResources().getColor(R.color.font_blue));
				tv_mpm_head_img.setBackgroundResource(R.drawable.mortgaga_pack_make_bg_img_white);
				break;
			}

			// Moving to a different page also fires onPageSelected, which applies the same styling
			// again.
			mp_vPager.setCurrentItem(index);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_collection_payment;
	}
}
