/*
 * Shows a two-page payment confirmation screen, with a form fragment and a photo fragment in a
 * ViewPager that the user switches by two header tabs or by swiping. On create it reads the bill
 * ids, confirm_type and is_complete from the intent, then loads trip info from the server. The
 * response comes back through the handler, is stored in mp_map with confirm_type added, and both
 * fragments are refreshed from it. When is_complete is "0" a commit button is shown. It needs
 * confirm_date and confirm_amount in the form's map, asks for confirmation, then posts the form
 * values, the ids and the image list as JSON. A successful post shows a dialog whose button sets
 * result 100 and closes the screen.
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
import com.velroto.moa.business.fol.fragment.CollectionPaymentTravelFragment;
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

/**
 * @描述: 付款确认
 */
@SuppressLint("NewApi") 
public class CollectionPaymentTravelActivity extends BaseFragmentActivity{
	private String crp_unique_identifier="";
	private String crp_id="";
	@BindView(id = R.id.tv_mpm_head_back)
	private ImageView tv_mpm_head_back;
	@BindView(id = R.id.tv_mpm_head_commit)
	private TextView tv_mpm_head_commit;
	@BindView(id = R.id.tv_mpm_head_basic)
	private TextView tv_mpm_head_basic;
	@BindView(id = R.id.tv_mpm_head_img)
	private TextView tv_mpm_head_img;
	@BindView(id = R.id.mp_vPager)
	private ViewPager mp_vPager;
	private List<Fragment> fragments;
	private CollectionPaymentTravelFragment fcpb_fragment=new CollectionPaymentTravelFragment();
	private FinancePhotoFragment photo_fragment=new FinancePhotoFragment();
	/**
	 * Holds the latest initTripInfo response with confirm_type added. Because it is static, it
	 * outlives this activity instance and is overwritten by each load.
	 */
	public static Map<String, Object> mp_map;
	//"0"时显示提交按钮
	private String is_complete="";
	private String confirm_type="";
	private String fol_fina_bill_id="";
	private String fol_fina_bill_subsidiary_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    inItView();
		getMsg();
	}

	private void inItView() {
		// Concatenating with "" turns a missing extra into the text "null" rather than null, so
		// the equals checks never throw. A missing is_complete is then treated as not "0".
		is_complete=""+getIntent().getStringExtra("is_complete");
		fol_fina_bill_id=""+getIntent().getStringExtra("fol_fina_bill_id");
		fol_fina_bill_subsidiary_id=""+getIntent().getStringExtra("fol_fina_bill_subsidiary_id");
		confirm_type=""+getIntent().getStringExtra("confirm_type");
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
		
		// The list order fixes page 0 as the form and page 1 as the photos, matching the
		// MyOnClickListener indices and the onPageSelected cases.
		mp_vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
		mp_vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Applies the same tab styling as MyOnClickListener, so swiping and tapping leave
				// the header tabs in the same state.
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

				default:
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
		
		// There are only two pages, so a limit of 2 keeps both pages retained while the other one
		// is shown.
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
				if(CommonUtils.filter()) return;
				// Both confirm_date and confirm_amount from the form fragment must be non-empty;
				// otherwise a toast asks the user to fill in the required fields.
				if(!"".equals(CommonUtils.getO(fcpb_fragment.getmap(), "confirm_date"))
						&&!"".equals(CommonUtils.getO(fcpb_fragment.getmap(), "confirm_amount")))
				{
					BaseActivity.showDialogTwoButtonNotipMP(CollectionPaymentTravelActivity.this, "是否确认提交审核？", "确认", "取消", new PopUpWindowCallBack() {
		    
					@Override
					public void select(int which) {
						// Only choice 0 calls sendMsg; any other choice posts nothing.
						if (which == 0) 
						{
							sendMsg();
						}
			    
					}
		    	});
				}else{
					Toast.makeText(CollectionPaymentTravelActivity.this, "有必填项未填写，请返回填写", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj is assumed to be the response map; the cast is unchecked.
				mp_map=(Map<String, Object>)msg.obj;
				mp_map.put("confirm_type", confirm_type);
				fcpb_fragment.refesh(is_complete);
				// The photo fragment gets mode 0 when the bill is still editable (is_complete "0")
				// and mode 1 otherwise.
				if("0".equals(is_complete))
				photo_fragment.refesh(0,mp_map);
				else
				photo_fragment.refesh(1,mp_map);
				break;
			case 1:
					setDialogOneButton(null,"提交成功",new PopUpWindowCallBack() {
		    		
					@Override
					public void select(int which) {
						// Result code 100 tells the caller the submission succeeded before the
						// screen closes.
						CollectionPaymentTravelActivity.this.setResult(100);
						CollectionPaymentTravelActivity.super.finish();
		    	    }
		    	},"知道了");
				break;
			default:
				break;
			}
		};
	};	
	/**
	 * 初始化界面
	 */
	private void getMsg() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The load asks for Initial_sort_id "5" for an editable bill and "6" otherwise.
		if("0".equals(is_complete)){
			params.put("Initial_sort_id", "5");
		}else{
			params.put("Initial_sort_id", "6");
		}
		params.put("fol_fina_bill_id", fol_fina_bill_id);
		params.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		HttpUtil.asyncGetMsg("/folm/initTripInfo.do", CollectionPaymentTravelActivity.this, params,
				new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}, 0);
	}
	private void sendMsg() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("confirm_type", confirm_type);
		params.put("fol_fina_bill_id", fol_fina_bill_id);
		params.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		// putAll comes after the ids, so a form key with the same name replaces confirm_type or an
		// id. pictureList is written last and wins over any form key of that name.
		params.putAll(fcpb_fragment.getmap());
		params.put("pictureList",new Gson().toJson(photo_fragment.getImageList()));
		HttpUtil.asyncPostMsg("/folm/savePayConfirm.do",
				CollectionPaymentTravelActivity.this, params, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}, 0);
	}
	
	/**
	 * Tab click handler. Its index is fixed when it is built (0 = form, 1 = photos); it restyles
	 * both tabs and then moves the pager to that page.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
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

			default:
				break;
			}
			mp_vPager.setCurrentItem(index);
		}
	}
	

	@Override
	protected int getContentViewId() {
		return R.layout.activity_collection_payment;
	}
}
