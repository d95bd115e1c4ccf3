/*
 * Shows a payment or collection confirmation bill inside a host activity. onCreateView only binds
 * views, onActivityCreated attaches the click and text listeners, and the host fills everything by
 * calling refesh with a completion flag. refesh reads the shared
 * CollectionPaymentBillActivity.mp_map, fills the confirmation header and the originator and
 * related-bill details, and picks a bank card from collection_information_list. It then posts
 * handler message 5, which sorts attachments into image lists and binds the list adapter. Tapping
 * an attachment opens images in a pager or opens a file, downloading it first when no local copy
 * exists; the open step always goes through handler message 1.
 */
package com.velroto.moa.business.fol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.business.fol.activity.CollectionPaymentBillActivity;
import com.velroto.moa.business.fol.activity.EnclosureActivity;
import com.velroto.moa.business.fol.adapter.EnclosureAdapter;
import com.velroto.moa.business.fol.util.FomatEditText;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceCollectionPaymentBillFragment extends Fragment {

	/**
	 * time and je are labels whose text switches between payment and collection by confirm_type.
	 * tv_time shows the confirmation date. star1, star2 and arr_hkrq are the required and arrow
	 * markers, visible only while the date is editable.
	 */
	private TextView time, je, tv_tip, star1, star2, arr_hkrq,tv_time;
	private EditText et_money;
	private RelativeLayout rl_rq;
	
	//制单信息
	private TextView tv_data,tv_name,tv_dept,tv_duties,tv_borrow_type,tv_borrow_reason,tv_money;
	private RelativeLayout flpm_rl_onclick;
	private LinearLayout flpm_ll_details,ll_relation;
	private TextView flpm_cb_arrow;
	/**
	 * Stays null until refesh assigns the host's shared map. The related-bill click listener and
	 * getmap both read it, so they depend on refesh having run.
	 */
	private Map<String,Object> map = null;
	private Map<String,Object> re_map = new HashMap<String, Object>();
	/**
	 * "0" puts the header in the editable state in setmsg; any other value shows it read-only.
	 */
	private String is_complete = "";
	//相关单据信息
	private RelativeLayout figb_rl_all;
	private LinearLayout falb_add;
	private RelativeLayout falb_rl_goods_bill_details;
	private TextView figb_bill_code, figb_tips1,figb_tips2,figb_details;
	private TextView  falb_cb_arrow;
	private LinearLayout fllm_ll_details;
	private TextView fllm_tv_details;
	private CheckBox fllm_cb_details;
	private TextView figb_btn_enclosure;

	//操作确认书
	private TextView flua_scfj;
    private NoScrollListView flua_list;								//NoScrollListView ：不滚动的ListView
	private EditText flpm_ylh,flpm_sszh, flpm_skyh, flpm_city, flpm_province;
    private FomatEditText flpm_skzh;									//FomatEditText：格式文本框
	private EditText flpm_skr;
	private TextView flpm_cb_card, flpm_cb_newcard, flpm_arrow_province, flpm_arrow_city, flpm_arrow_ylh;			//切换银行卡
	
	/**
	 * Bounds and initial value passed to the date picker; init_date is replaced by the date the
	 * picker returns.
	 */
	private String start_date,end_date,init_date;
	
	/**
	 * Replaced in refesh by the map's collection_information_list, which may be null; switchCard
	 * handles null and empty.
	 */
	public List<Map<String,Object>> cardList=new ArrayList<Map<String,Object>>();

	/**
	 * Raw attachment addresses of image attachments, used only to find the tapped image's index.
	 */
	private ArrayList<String> imgList = null;
	/**
	 * Full image URLs built from the same addresses in the same order, so index i here matches
	 * index i in imgList; this list goes to the pager. Both lists are rebuilt in handler case 5
	 * and stay null when there are no attachments.
	 */
	private ArrayList<String> imglist = null;
	/**
	 * Replaced in refesh by the map's img_List; handler case 5 substitutes an empty list when it
	 * is null.
	 */
	public List<Map<String,Object>> list_path = new ArrayList<Map<String,Object>>();
	/**
	 * Created once in setAdapter; later refreshes only hand it the new list through setData.
	 */
	private EnclosureAdapter adapter = null;												//Enclosure：附件
	/**
	 * Only looks up views; no data is shown until the host calls refesh.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collection_payment_bill,
				container, false);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		rl_rq = (RelativeLayout) view.findViewById(R.id.rl_rq);
		//以下为确认信息顶部信息
		time = (TextView) view.findViewById(R.id.time);// 日期
		star1 = (TextView) view.findViewById(R.id.star1);// *
		tv_time = (TextView) view.findViewById(R.id.tv_time);// 日期
		arr_hkrq = (TextView) view.findViewById(R.id.arr_hkrq);// ->

		je = (TextView) view.findViewById(R.id.je);// 金额
		star2 = (TextView) view.findViewById(R.id.star2);
		et_money = (EditText) view.findViewById(R.id.et_money);



		//以下为制单信息
		tv_data = (TextView) view.findViewById(R.id.tv_data);// 日期
		tv_name = (TextView) view.findViewById(R.id.tv_name);// 姓名
		tv_dept = (TextView) view.findViewById(R.id.tv_dept);	// 部门
		tv_duties = (TextView) view.findViewById(R.id.tv_duties);	// 职务
		tv_borrow_type = (TextView) view.findViewById(R.id.tv_borrow_type);	// 借款类型
		tv_borrow_reason = (TextView) view.findViewById(R.id.tv_borrow_reason);	// 借款原因
		tv_money = (TextView) view.findViewById(R.id.tv_money);	// 借款金额
		flpm_rl_onclick = (RelativeLayout) view.findViewById(R.id.flpm_rl_onclick);//制单信息布局
		flpm_ll_details = (LinearLayout) view.findViewById(R.id.flpm_ll_details);//制单信息的详情布局
		flpm_cb_arrow = (TextView) view.findViewById(R.id.flpm_cb_arrow);
		ll_relation = (LinearLayout) view.findViewById(R.id.ll_relation);

		//以下为相关单据信息
		figb_rl_all = (RelativeLayout) view.findViewById(R.id.figb_rl_all);
		
		falb_add = (LinearLayout) view.findViewById(R.id.falb_add);
		falb_rl_goods_bill_details = (RelativeLayout) view.findViewById(R.id.falb_rl_goods_bill_details);//相关单据信息布局
		figb_bill_code = (TextView) view.findViewById(R.id.figb_bill_code);
		figb_tips1 = (TextView) view.findViewById(R.id.figb_tips1);
		figb_tips2 = (TextView) view.findViewById(R.id.figb_tips2);
		figb_details = (TextView) view.findViewById(R.id.figb_details);
		falb_cb_arrow = (TextView) view.findViewById(R.id.falb_cb_arrow);//相关单据信息的箭头符
		fllm_ll_details = (LinearLayout) view.findViewById(R.id.fllm_ll_details);//相关单据信息详情
		fllm_tv_details = (TextView) view.findViewById(R.id.fllm_tv_details);//展开或者收起
		fllm_cb_details = (CheckBox) view.findViewById(R.id.fllm_cb_details);//箭头符
		figb_btn_enclosure = (TextView) view.findViewById(R.id.figb_btn_enclosure);//相关单据的附件

		//以下为操作确认书

		flua_scfj = (TextView) view.findViewById(R.id.flua_scfj);
		flua_list = (NoScrollListView) view.findViewById(R.id.flua_list);
		flpm_ylh = (EditText) view.findViewById(R.id.flpm_ylh);
		flpm_sszh = (EditText) view.findViewById(R.id.flpm_sszh);
		flpm_skyh = (EditText) view.findViewById(R.id.flpm_skyh);
		flpm_city = (EditText) view.findViewById(R.id.flpm_city);
		flpm_province = (EditText) view.findViewById(R.id.flpm_province);
		flpm_skzh = (FomatEditText) view.findViewById(R.id.flpm_skzh);
		flpm_skr = (EditText) view.findViewById(R.id.flpm_skr);
		flpm_cb_card = (TextView) view.findViewById(R.id.flpm_cb_card);
		flpm_cb_newcard = (TextView) view.findViewById(R.id.flpm_cb_newcard);
		flpm_arrow_province = (TextView) view
				.findViewById(R.id.flpm_arrow_province);
		flpm_arrow_city = (TextView) view.findViewById(R.id.flpm_arrow_city);
		flpm_arrow_ylh = (TextView) view.findViewById(R.id.flpm_arrow_ylh);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rl_rq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early when CommonUtils.filter() reports true, so the picker is not
				// opened for that click.
				if(CommonUtils.filter()){
					return ;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectSingleDateActivity.class);
				intent.putExtra("start_date", start_date);
				intent.putExtra("end_date", end_date);
				intent.putExtra("init_date", init_date);
				// Request code 100 is what onActivityResult matches to read the picked date.
				startActivityForResult(intent, 100);
			}
		});

		// Setting the text from inside onTextChanged fires this watcher again on the new text, so
		// each correction is re-checked.
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				//“.”后小数只能是两位数字
				if (s.toString().contains(".")) {
					// Counts the digits after the first dot and keeps at most two, for example
					// "12.345": 6-1-2 = 3 > 2, so the text is cut at index 5 to "12.34" and the
					// cursor moves to the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0,
										s.toString().indexOf(".") + 3);
						et_money.setText(s);
						et_money.setSelection(s.length());
					}
				}
				//第一个只能是0或者数字
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_money.setText("");
				}
				//以0开头时只能跟小数点
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1
						&& s.charAt(1) != '.') {
					et_money.setText(s.subSequence(0, 1));
					et_money.setSelection(1);
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//点击时制单信息展开
		flpm_rl_onclick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the originator details and swaps the arrow drawable to match the new
				// state.
				if (flpm_ll_details.getVisibility() == View.VISIBLE) {

					flpm_cb_arrow
							.setBackgroundResource(R.drawable.arrow_close);
					flpm_ll_details.setVisibility(View.GONE);

				} else {
					flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_open);
					flpm_ll_details.setVisibility(View.VISIBLE);
				}
			}
		});

		//点击时相关单据,按照接口给的数据判断是否展开
		ll_relation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击时相关单据信息展开
				if(!"".equals(CommonUtils.getO(map, "related_bill_code"))){
					if(falb_rl_goods_bill_details.getVisibility()==View.VISIBLE){
						falb_cb_arrow.setBackgroundResource(R.drawable.arrow_close);
						falb_rl_goods_bill_details.setVisibility(View.GONE);
					}else{
						falb_cb_arrow.setBackgroundResource(R.drawable.arrow_open);
						falb_rl_goods_bill_details.setVisibility(View.VISIBLE);
					}
				}

			}
		});
	}

	/**
	 * The order matters: map must be set before setmsg reads it, cardList before switchCard, and
	 * list_path before setEnclosure. The picker dates are today, fifty years back and fifty years
	 * ahead.
	 */
	public void refesh(String is_comlete){
		map = CollectionPaymentBillActivity.mp_map;
		this.is_complete=is_comlete;
		init_date=getdate(1);
		start_date=getdate(2);
		end_date=getdate(3);
		setmsg();
		// Unchecked casts; a stored value that is not a List would throw ClassCastException here.
		cardList = (List<Map<String, Object>>) (map.get("collection_information_list"));
		list_path = (List<Map<String, Object>>) (map.get("img_List"));
		setCusInfo();
		switchCard();
		setEnclosure();
	}

	//消息回传
	public Map<String, Object> getmap(){
		Map<String,Object> mmap=new HashMap<String, Object>();
		mmap.put("confirm_date", tv_time.getText().toString());
		mmap.put("confirm_amount",CommonUtils.getO(map, "confirm_amount"));
		return mmap;
	}

	/**
	 * confirm_type "1" sets payment labels and "2" sets collection labels. In the editable state
	 * "2" also shows the tip, and any other value leaves the labels as the layout set them. The
	 * read-only branch greys the labels, shows the server's confirm_date and hides the required
	 * markers and arrow.
	 */
	private void setmsg() {
		if("0".equals(is_complete)){
			if("1".equals(CommonUtils.getO(map, "confirm_type"))){
				tv_tip.setVisibility(View.GONE);//只有收款日期的这个跟正价日期的不一样，需要写备注
				time.setText("付款日期");
				je.setText("付款金额");
			}else if("2".equals(CommonUtils.getO(map, "confirm_type"))){
				tv_tip.setVisibility(View.VISIBLE);
				time.setText("收款日期");
				je.setText("收款金额");
			}
			rl_rq.setEnabled(true);
			// The amount stays disabled here as well, so only the date can change in the editable
			// state.
			et_money.setEnabled(false);
			et_money.setText(CommonUtils.m4(CommonUtils.getO(map, "confirm_amount")));
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			arr_hkrq.setVisibility(View.VISIBLE);
		}else{
			if("1".equals(CommonUtils.getO(map, "confirm_type"))){
				time.setText("付款日期");
				je.setText("付款金额");
			}else if("2".equals(CommonUtils.getO(map, "confirm_type"))){
				time.setText("收款日期");
				je.setText("收款金额");
			}
			time.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
			je.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
			tv_tip.setVisibility(View.GONE);
			tv_time.setText(CommonUtils.getO(map, "confirm_date"));
			et_money.setText(CommonUtils.m4(CommonUtils.getO(map, "confirm_amount")));
			rl_rq.setEnabled(false);
			et_money.setEnabled(false);
			star1.setVisibility(View.GONE);
			star2.setVisibility(View.GONE);
			arr_hkrq.setVisibility(View.GONE);
		}

		tv_data.setText(CommonUtils.getO(map, "apply_date"));
		tv_name.setText(CommonUtils.getO(map, "apply_user_name"));
		// Department is shown as parent department, a dash, then department.
		tv_dept.setText(CommonUtils.getO(map, "apply_user_pdeptname") + "-" + CommonUtils.getO(map, "apply_user_deptname"));
		tv_duties.setText(CommonUtils.getO(map, "apply_user_postname"));
		tv_borrow_type.setText(CommonUtils.getO(map, "bill_type_name"));
		tv_borrow_reason.setText(CommonUtils.getO(map, "bill_cause"));
		tv_money.setText(CommonUtils.m4(CommonUtils.getO(map, "loan_amount")));
		
		//相关箭头是否显示
		if("".equals(CommonUtils.getO(map, "related_bill_code"))){
			falb_cb_arrow.setVisibility(View.GONE);
		}else{
			falb_cb_arrow.setVisibility(View.VISIBLE);
		}
		
		// setItemView sets the same four related-bill texts, binds the attachment button and
		// decides whether the expand control shows.
		setItemView(map);
		
		figb_bill_code.setText(CommonUtils.getO(map, "related_bill_code"));
		figb_tips1.setText(CommonUtils.getO(map, "related_bill_type"));
		figb_tips2.setText(CommonUtils.getO(map, "goods_price"));
		figb_details.setText(CommonUtils.getO(map, "related_bill_detail"));

	}

	/**
	 * Builds a zero-padded year-month-day string. Calendar months start at 0, hence the +1; for
	 * example month index 2 and day 7 give "-03-07". n=1 uses the current year, 2 subtracts 50 and
	 * 3 adds 50; any other n returns "".
	 */
	public static String getdate(int n) {
		Calendar calendar = Calendar.getInstance();
		String time = null;
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		if (month < 10) {
			time = "-0" + month;
		} else {
			time = "-" + month;
		}
		if (day < 10) {
			time = time + "-0" + day;
			
		} else {
			time = time + "-" + day;
			
		}

		switch (n) {
			case 1:
				return "" + year + time;
			case 2:
				year = year - 50;
				time = "" + year + time;
				return time;
			case 3:
				year = year + 50;
				time = "" + year + time;
				return time;
		}
		return "";
	}

	private void setItemView(final Map<String, Object> mapgoods) {

		
		figb_rl_all.setBackgroundResource(R.drawable.bg_gary5);
		figb_bill_code.setText(CommonUtils.getO(mapgoods, "related_bill_code"));
		figb_tips1.setText(CommonUtils.getO(mapgoods, "related_bill_type"));
		figb_tips2.setText(CommonUtils.getO(mapgoods, "goods_price"));
		figb_details.setText(CommonUtils.getO(mapgoods, "related_bill_detail"));
		
		figb_btn_enclosure.setVisibility(View.VISIBLE);
		// Measures the detail text against the screen width minus 40dp; more than two lines shows
		// the expand or collapse control.
		int width =CommonUtils.getScreenWidth(getActivity())-dip2px(40);
		int lines = CommonUtils.getTextViewLines(figb_details, width);
		if (lines > 2) {
			fllm_ll_details.setVisibility(View.VISIBLE);
		} else {
			fllm_ll_details.setVisibility(View.GONE);
		}

		figb_btn_enclosure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EnclosureActivity.class);
				Gson gson = new Gson();
				Type type = new TypeToken<List<Map<String, Object>>>() {
				}.getType();
				// An empty img_path is replaced by "[]" in the map itself so Gson parses it to an
				// empty list. The replacement stays in the shared map.
				if("".equals(CommonUtils.getO(mapgoods, "img_path"))){
					mapgoods.put("img_path", "[]");//存放附件的附件地址
				}
				intent.putExtra("img_path", (Serializable)gson.fromJson(CommonUtils.getO(mapgoods, "img_path"), type));		//利用gson将img_path变成集合的形式
				startActivity(intent);
			}
		});

		fllm_ll_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches between the expanded state (10000 max lines, in effect unlimited) and
				// the two-line collapsed state, keyed on the label text; the starting label comes
				// from the layout.
				if ("展开".equals(fllm_tv_details.getText())) {
					fllm_tv_details.setText("收起");
					fllm_cb_details.setChecked(false);
					figb_details.setMaxLines(10000);
				} else {
					fllm_tv_details.setText("展开");
					fllm_cb_details.setChecked(true);
					figb_details.setMaxLines(2);
				}

			}
		});

	}
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For example, 40dp at density 2.0 gives
	 * 80.5, truncated to 80.
	 */
	public int dip2px(float dpValue){
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with non-null data is used. The returned init_date becomes both the
		// shown date and the picker's next initial date.
		if (requestCode == 100) {// 时间选择器
			if (resultCode == 0) {
				if (data != null) {
					init_date = data.getStringExtra("init_date");
					tv_time.setText(init_date);
				}
			}
		}
	}

	//设置操作确认书上的点击事件
	private void setCusInfo() {
		// Hides the upload control, since attachments are shown here and not added. Item clicks
		// treat png, jpg and jpeg types as images and anything else as a file.
		flua_scfj.setVisibility(View.GONE);
		flua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Finds the tapped image's index by matching its address in imgList, then opens
				// the pager on imglist at that index. If the address is not found, nothing opens.
				String attachment_type = CommonUtils.getO(list_path.get(position), "attachment_type");
				if (attachment_type.endsWith("png") || attachment_type.endsWith("jpg") || attachment_type.endsWith("jpeg")) {
					for (int i = 0; i < imgList.size(); i++) {
						String imagePaths = imgList.get(i);
						if (CommonUtils.getO(list_path.get(position), "attachment_address")
								.equals(imagePaths)) {
							Intent intent = new Intent(
									getActivity(),
									ImagePagerActivity.class);
							intent.putExtra("image_urls", imglist);
							intent.putExtra("image_index", i);
							startActivity(intent);
							break;
						}
					}
				} else {
					// Non-image attachments are opened by their original file name, from a local
					// copy or after download.
					String fileName = CommonUtils.getO(list_path.get(position), "attachment_old_name");
					previewFile(fileName, position);
					return;
				}
			}
		});
		flpm_skzh.bankCardNumAddSpace(flpm_skzh);
	}

	//卡的生效和失效以及显示卡信息操作确认书上的银行卡信息
	public void switchCard() {
		// Province, city and bank-number arrows are hidden and every card field below is disabled,
		// so card details are display-only.
		flpm_arrow_province.setVisibility(View.INVISIBLE);
		flpm_arrow_city.setVisibility(View.INVISIBLE);
		flpm_arrow_ylh.setVisibility(View.INVISIBLE);
		Map<String, Object> cardMap = null;
		String card_default = CommonUtils.getO(map, "card_default");
		// No card leaves the fields empty, and a single card is shown as the configured card.
		// Otherwise card_default "2" selects the second entry as the new card, and anything else
		// selects the first.
		if (cardList == null || cardList.isEmpty()) {
			setCardType(1);
		} else if (cardList.size()==1) {
			cardMap = cardList.get(0);
			setCardType(1);
		} else if ("2".equals(card_default)) {
			cardMap = cardList.get(1);
			setCardType(2);
		} else {
			cardMap = cardList.get(0);
			setCardType(1);
		}
		
		// cardMap stays null when cardList is null or empty, and each field is then filled from a
		// null map.
		setEnableText(flpm_ylh, false, CommonUtils.getO(cardMap, "bank_num"));
		setEnableText(flpm_sszh, false, CommonUtils.getO(cardMap, "receivables_bank_branch"));
		setEnableText(flpm_skyh, false, CommonUtils.getO(cardMap, "receivables_bank"));
		String provinceCode = CommonUtils.getO(cardMap, "receivables_bank_pro_name");
		setEnableText(flpm_province, false, provinceCode);
		setEnableText(flpm_city, false, CommonUtils.getO(cardMap, "receivables_bank_city_name"));
		String card = CommonUtils.getO(cardMap, "receivables_bank_number");
		// The regex appends a space after each group of four characters, for example "1234567890"
		// becomes "1234 5678 90".
		card = card.replaceAll("(.{4})", "$1 ");//每4位后加一个空格
		setEnableText(flpm_skzh, false, card);
		setEnableText(flpm_skr, false, CommonUtils.getO(cardMap, "receivables_name"));
	}

	public void setEnclosure() {
		// Posting message 5 defers building the image lists and adapter to the handler's looper,
		// after refesh returns.
		handler.sendEmptyMessage(5);
	}
	
	private void setAdapter() {
		if (adapter == null) {
			adapter = new EnclosureAdapter(getActivity(), list_path, null);
			flua_list.setAdapter(adapter);
			// A transparent selector removes the pressed highlight from list rows.
			flua_list.setSelector(new ColorDrawable(0));
		} else {
			adapter.setData(list_path);
		}
	}

	private void setEnableText(EditText editText, boolean setEanble, String text) {
		editText.setEnabled(setEanble);
		editText.setText(text);
	}

	//1为配置卡，2为新增卡
	private void setCardType(int i) {
		if (1 == i) {
			flpm_cb_card.setBackgroundResource(R.drawable.releaser_selection_box);
			flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_unselection_box);
		} else {
			flpm_cb_card.setBackgroundResource(R.drawable.releaser_unselection_box);
			flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_selection_box);
		}
	}

	//1：打开文件，5：整理附件图片并刷新列表
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String f = msg.obj + "";
					CommonUtils.getIntentForOpenFile(getActivity(), new File(f));
					break;
				case 5:
					// Both image lists are recreated on each pass, so a second setEnclosure does
					// not duplicate entries.
					if (list_path != null && list_path.size() > 0) {
						imgList = new ArrayList<>();
						imglist = new ArrayList<>();
						int size = list_path.size();
						for (int i = 0; i < size; i++) {
							Map<String, Object> map = list_path.get(i);
							String attachment_type = CommonUtils
									.getO(map, "attachment_type");
							if (attachment_type.endsWith("png")
									|| attachment_type.endsWith("jpg")
									|| attachment_type.endsWith("jpeg")) {
								imgList.add(CommonUtils
										.getO(list_path.get(i),
												"attachment_address"));
								imglist.add(HttpUtil
										.getFOLImageUrlWithPath(
												CommonUtils.getO(
														list_path.get(i),
														"attachment_address"),
												"1"));
							}

						}
					} else {
						list_path = new ArrayList<>();
					}
					setAdapter();
					break;
			}

		}
	};

	/**
	 * CommonUtils.getFile returns a local path or null; a path is opened through message 1, and
	 * null triggers a download.
	 */
	private void previewFile(final String fileName, final int position) {
		String f = CommonUtils.getFile(fileName);
		if (f != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = f;
			handler.sendMessage(msg);
		} else {
			getFileByNet(fileName, position);
		}
	}
//下载文件保存在本地
	private void getFileByNet(final String fileName, int position) {
		HttpUtil.downloadFile(HttpUtil.getFOLImageUrlWithPath(
				CommonUtils.getO(list_path.get(position), "attachment_address"),
				"1"), getActivity(), new HttpStreamCallbackImpl() {
			@Override
			public void onSuccess(InputStream inputStream) {
				String result = CommonUtils.saveFile(inputStream, fileName);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}
}
