/*
 * Shows one receipt or payment confirmation bill as two swipeable pages, a form page and a photo
 * page, under a two-tab header, and lets the user submit it for review. onCreate reads the intent
 * extras first, then builds the pager, then starts the load request, because getMsg builds its
 * query from those extras. Both network callbacks post to one handler: what 0 stores the loaded
 * data in mp_map and refreshes both fragments, and what 1 shows the success dialog and closes with
 * result 100. The commit button only appears when is_complete is "0".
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
import com.velroto.moa.business.fol.fragment.FinanceCollectionPaymentBillFragment;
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
 * 收款/付款确认单
 * */
@SuppressLint("NewApi")
public class CollectionPaymentBillActivity extends BaseFragmentActivity
{
	@BindView(id = R.id.mp_vPager)
	private ViewPager mp_vPager;
	/**
	 * Static, so whatever the last load stored stays here across instances until the next load
	 * replaces it; the handler adds confirm_type to it before either fragment is refreshed.
	 */
	public static Map<String, Object> mp_map;
	private List<Fragment> fragments;
	@BindView(id = R.id.tv_mpm_head_back)
	private ImageView tv_mpm_head_back;
	@BindView(id = R.id.tv_mpm_head_basic)
	private TextView tv_mpm_head_basic;
	@BindView(id = R.id.tv_mpm_head_img)
	private TextView tv_mpm_head_img;
	@BindView(id = R.id.tv_mpm_head_commit)
	private TextView tv_mpm_head_commit;
	private String crp_unique_identifier = "";
	private String crp_id = "";
	/**
	 * These two instances are the pager's pages at index 0 and 1, and the same objects are read
	 * later by the commit button and sendMsg.
	 */
	private FinanceCollectionPaymentBillFragment fcpb_fragment = new FinanceCollectionPaymentBillFragment();
	private FinancePhotoFragment photo_fragment = new FinancePhotoFragment();
	/**
	 * 为"0"时显示提交按钮,否则隐藏
	 * */
	private String is_complete = "";
	/**
	 * 认领单类型
	 * */
	private String confirm_type = "";
	/**
	 * 财务部
	 * 收款认领单id
	 * */
	private String fol_fina_bill_id = "";
	/**
	 * 财务部
	 * 收款认领单明细id
	 * */
	private String fol_fina_bill_subsidiary_id = "";

	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_collection_payment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inItView();
		getMsg();
	}

	/**
	 * 初始化控件
	 * */
	private void inItView()
	{
		// Appending "" turns a missing extra into the text "null", so none of these fields is ever
		// null; a missing is_complete therefore hides the commit button and loads with sort id
		// "6".
		is_complete = getIntent().getStringExtra("is_complete") + "";
		fol_fina_bill_id = getIntent().getStringExtra("fol_fina_bill_id") + "";
		fol_fina_bill_subsidiary_id = getIntent().getStringExtra("fol_fina_bill_subsidiary_id") + "";
		confirm_type = getIntent().getStringExtra("confirm_type") + "";
		if ("0".equals(is_complete))
		{
			tv_mpm_head_commit.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_mpm_head_commit.setVisibility(View.GONE);
		}
		tv_mpm_head_basic.setOnClickListener(new MyOnClickListener(0));
		tv_mpm_head_img.setOnClickListener(new MyOnClickListener(1));

		fragments = new ArrayList<Fragment>();
		fragments.add(fcpb_fragment);
		fragments.add(photo_fragment);
		// List order sets page indices: 0 is the form and 1 is the photos, matching the tab
		// indices given to MyOnClickListener.
		mp_vPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));

		mp_vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				switch (position)
				{
					case 0:
						// Selected tab gets blue text on a white background, and the other gets
						// white text on blue; page 1 reverses this.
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
		});
		// With only two pages, a limit of 2 keeps both fragments loaded once created, so swiping
		// does not rebuild either one.
		mp_vPager.setOffscreenPageLimit(2);
		tv_mpm_head_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CollectionPaymentBillActivity.this.finish();
			}
		});
		tv_mpm_head_commit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Returns early when CommonUtils.filter() reports a repeated tap, so a double tap
				// does not open two dialogs or send twice.
				if (CommonUtils.filter())//双击操作
				{
					return;
				}
				// confirm_date and confirm_amount are required; if either reads back as an empty
				// string from the form's map, a toast is shown and nothing is sent.
				if ("".equals(CommonUtils.getO(fcpb_fragment.getmap(), "confirm_date")) || "".equals(CommonUtils.getO(fcpb_fragment.getmap(), "confirm_amount")))
				{
					Toast.makeText(CollectionPaymentBillActivity.this, "有必填项未填写，请返回填写", Toast.LENGTH_SHORT).show();
					return;
				}
				BaseActivity.showDialogTwoButtonNotipMP(CollectionPaymentBillActivity.this, "是否确认提交审核？", "确认", "取消", new PopUpWindowCallBack()
				{

					@Override
					public void select(int select)
					{
						// Only choice 0 starts the submission; any other choice just closes the
						// dialog.
						if (select == 0)
						{
							sendMsg();
						}
					}
				});

			}
		});
	}

	/**
	 * 自定义点击事件
	 * */
	private class MyOnClickListener implements View.OnClickListener
	{
		/**
		 * Holds both the tab to restyle and the pager page to jump to.
		 */
		private int index = 0;

		public MyOnClickListener(int index)
		{
			this.index = index;
		}

		@Override
		public void onClick(View v)
		{
			switch (index)
			{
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
			// Switching pages here also fires onPageSelected, which applies the same styling
			// again.
			mp_vPager.setCurrentItem(index);
		}
	}

	/**
	 * 查看收款/付款认领信息
	 * */
	private void getMsg()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// Editable bills (is_complete "0") ask the server with sort id "5"; all others use "6".
		if ("0".equals(is_complete))
		{
			map.put("Initial_sort_id", "5");
		}
		else
		{
			map.put("Initial_sort_id", "6");
		}
		//收款认领单id
		map.put("fol_fina_bill_id", fol_fina_bill_id);
		//收款认领单明细id
		map.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		HttpUtil.asyncGetMsg("/folm/initLoanInfo.do", this, map, new HttpMsgCallbackImpl()
		{

			@Override
			public void onSuccess(Message msg)
			{
				// Tags the reply so the handler can tell a load (0) from a submission (1).
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// The response object is expected to be a mutable map, since confirm_type is
					// put into it right away.
					mp_map = (Map<String, Object>) msg.obj;
					//设置认领单类型
					mp_map.put("confirm_type", confirm_type);
					fcpb_fragment.refesh(is_complete);
					if ("0".equals(is_complete))
					{
						// Mode 0 is passed to the photo page for an editable bill and mode 1
						// otherwise, following the same is_complete test as the commit button.
						photo_fragment.refesh(0, mp_map);
					}
					else
					{
						photo_fragment.refesh(1, mp_map);
					}
					break;
				case 1:
					setDialogOneButton(null, "提交成功", new PopUpWindowCallBack()
					{
						
						@Override
						public void select(int select)
						{
							// The caller receives result code 100 only after the user dismisses
							// the success dialog.
							setResult(100);
							CollectionPaymentBillActivity.super.finish();
						}
					}, "知道了");
					break;
				default:
					break;
			}

		}
	};

	/**
	 * 提交收款认领单
	 */
	private void sendMsg()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		//设置认领单类型
		map.put("confirm_type", confirm_type);
		//收款认领单id
		map.put("fol_fina_bill_id", fol_fina_bill_id);
		//收款认领单明细id
		map.put("fol_fina_bill_subsidiary_id", fol_fina_bill_subsidiary_id);
		// Added after the ids and type, so any form field with the same key replaces the value put
		// above.
		map.putAll(fcpb_fragment.getmap());
		Gson gson = new Gson();
		// 转换成json
		map.put("pictureList", gson.toJson(photo_fragment.getImageList()));
		HttpUtil.asyncPostMsg("/folm/savePayConfirm.do", this, map, new HttpMsgCallbackImpl()
		{

			@Override
			public void onSuccess(Message msg)
			{
				// Marks the reply as a submission so the handler shows the success dialog.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 0);
	}
}
