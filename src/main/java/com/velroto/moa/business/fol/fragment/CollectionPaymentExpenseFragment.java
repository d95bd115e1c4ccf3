/*
 * Shows a mostly read-only confirmation form for an expense bill of payment, collection or
 * charge-off type, and hands the confirmation date back to its host. The host calls refesh with
 * the strike options and a completion flag. refesh pulls the bill map from
 * CollectionPaymentExpenseActivity.mp_map and fills, in order, the header and confirm fields, the
 * expense-detail pager, the charge-off pager, the attachment list and the bank card fields. Views
 * bound in onCreateView must exist before refesh runs. Each of the two ViewPagers of prebuilt
 * pages is paired with a horizontal tag strip, kept in step by page listeners, and getmap reads
 * the chosen date, amount and type back out.
 */
package com.velroto.moa.business.fol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.activity.CollectionPaymentExpenseActivity;
import com.velroto.moa.business.fol.adapter.EnclosureAdapter;
import com.velroto.moa.business.fol.adapter.TRExpenseDetailsTagAdapter;
import com.velroto.moa.business.fol.util.FomatEditText;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.CustomerHeightViewPager;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the bill map and two row lists, trip_detailList and loanbillList. Pages and their tag
 * strips both index into these lists, and trip_position and cz_position record each pager's
 * current page.
 */
public class CollectionPaymentExpenseFragment extends Fragment{
	
	private RelativeLayout rl_rq;
	private TextView  time;
	private TextView je;
	private TextView star1;
	private TextView star2;
	private TextView tv_time;//确认日期
	private TextView  arr_hkrq;
	private EditText  et_money;//金额 
	private TextView  tv_data;//申请日期
	private TextView  tv_name;
	private TextView  tv_dept;//部门
	private TextView  tv_duties;//职位 
	
	private TextView tv_tip;
	private ScrollView sc_expense;
	
	/** 费用明细*/
	private LinearLayout ll_fymx;
	private HorizontalListView faer_hListView;
	private CustomerHeightViewPager faer_viewpager;
	private TextView tv_hjje;//合计金额
	
	/** 冲账 */
	private TextView faer_cb_cz;
	private LinearLayout faer_cz2;
	private TextView tv_czfs;
	private TextView tv_czce;
	private CustomerHeightViewPager faer_cz_viewpager;
	private HorizontalListView faer_cz_hListView;
	
	/** 银行卡*/
	private EditText flpm_ylh;
	private EditText flpm_sszh;
	private EditText flpm_skyh;
	private EditText flpm_city;
	private EditText flpm_province;
	private FomatEditText flpm_skzh;
	private EditText flpm_skr;
	private RelativeLayout flpm_rl_onclick;
	private LinearLayout flpm_ll_details;
	private TextView flpm_cb_arrow;
	private TextView flpm_cb_card;
	private TextView flpm_cb_newcard;
	
	private TextView flpm_arrow_province;
	private TextView flpm_arrow_city;
	private TextView flpm_arrow_ylh; 
	
	/** 附件*/
	private TextView  flua_scfj;
	private NoScrollListView flua_list;
	
	/**
	 * Bill data assigned from CollectionPaymentExpenseActivity.mp_map in refesh; every section
	 * below reads its values from it by key.
	 */
	private Map<String, Object> map = null;
	/**
	 * start_date, end_date and init_date are handed to the date picker as its bounds and starting
	 * value; refesh sets them to fifty years back, fifty years ahead and today.
	 */
	private String start_date = "";
	private String end_date = "";
	/**
	 * "0" marks a pending confirmation whose date can still be picked; any other value shows the
	 * stored confirmation read-only (see setView).
	 */
	private String is_complete = "";
	private String init_date;
	
	int status = 1;
	/**
	 * Charge-off type options as value_code/value_meaning rows; findname searches them to turn a
	 * code into its display name.
	 */
	List<Map<String,Object>> strikeList = new ArrayList<Map<String,Object>>();
	List<String> strikeshowList = new ArrayList<String>();
	
	private int strike_pos = 0;
	/**
	 * Charge-off type code read from charge_off_type; getczItemView colours the loan marks by
	 * their state only when this is "4".
	 */
	private String strike_number = "";
	
	private TRExpenseDetailsTagAdapter tagAdapter = null;
	
	/**
	 * Expense detail rows. getItemView adds height1, height2 and showheight flags to each row, and
	 * the pager and tag strip both index into this list by trip_position.
	 */
	private List<Map<String, Object>> trip_detailList = new ArrayList<Map<String,Object>>();
	private int trip_position = 0;
	/**
	 * Unformatted sum of fill_amount written by getAmount.
	 */
	private double tot_amount = 0.00;
	/**
	 * Parsed from the bill in setinitView; the value "2" switches the form to the charge-off
	 * layout.
	 */
	private int reimburse_type = 1;
	
	private MyViewPagerAdapter myViewPagerAdapter = null;
	private TRExpenseDetailsTagAdapter  czAdapter = null;
	private CZViewPagerAdapter czViewPagerAdapter = null;
	
	
	/**
	 * Loan bills linked to a charge-off; getczItemView adds the same height and flag keys to each
	 * row as the expense detail pages use.
	 */
	private List<Map<String, Object>> loanbillList =  new ArrayList<Map<String,Object>>();
	private int cz_position = 0;
	
	/**
	 * Only message 111 is acted on: it scrolls the form to its bottom. Sending it from the card
	 * toggle defers the scroll to a later turn of the main looper instead of running it inside the
	 * click handler.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				sc_expense.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			}
		}
	};

	/**
	 * Page views are built up front and kept here, so the adapter re-adds the same instances and
	 * each page keeps its expanded or collapsed text.
	 */
	private List<View> views;

	private List<View> cz_views;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_collection_payment_expense, container,false);
		sc_expense = (ScrollView) view.findViewById(R.id.sc_expense);
		tv_tip= (TextView) view.findViewById(R.id.tv_tip);
		rl_rq= (RelativeLayout) view.findViewById(R.id.rl_rq);
		time= (TextView) view.findViewById(R.id.time);
		star1= (TextView) view.findViewById(R.id.star1);
		tv_time= (TextView) view.findViewById(R.id.tv_time);
		arr_hkrq = (TextView) view.findViewById(R.id.arr_hkrq);
		je= (TextView) view.findViewById(R.id.je);
		star2= (TextView) view.findViewById(R.id.star2);
		et_money= (EditText) view.findViewById(R.id.et_money);
		tv_data= (TextView) view.findViewById(R.id.tv_data);
		tv_name= (TextView) view.findViewById(R.id.tv_name);
		tv_dept= (TextView) view.findViewById(R.id.tv_dept);
		tv_duties= (TextView) view.findViewById(R.id.tv_duties);
		
		/** 费用明细*/
		ll_fymx = (LinearLayout) view.findViewById(R.id.ll_fymx);
		faer_hListView = (HorizontalListView) view.findViewById(R.id.faer_hListView);
		faer_viewpager = (CustomerHeightViewPager) view.findViewById(R.id.faer_viewpager);
		tv_hjje = (TextView) view.findViewById(R.id.tv_hjczce);
		
		flpm_rl_onclick = (RelativeLayout) view.findViewById(R.id.flpm_rl_onclick);
		flpm_ll_details = (LinearLayout) view.findViewById(R.id.flpm_ll_details);
		flpm_cb_arrow = (TextView) view.findViewById(R.id.flpm_cb_arrow);
		
		/** 冲账 */
		faer_cb_bx = (TextView) view.findViewById(R.id.faer_cb_bx);
		faer_cb_cz = (TextView) view.findViewById(R.id.faer_cb_cz);
		faer_cz2 = (LinearLayout) view.findViewById(R.id.faer_cz2);
		tv_czfs = (TextView) view.findViewById(R.id.tv_czfs);
		tv_czce = (TextView) view.findViewById(R.id.tv_czce);
		faer_cz_viewpager = (CustomerHeightViewPager) view.findViewById(R.id.faer_cz_viewpager);
		faer_cz_hListView= (HorizontalListView) view.findViewById(R.id.faer_cz_hListView);
		
		/** 附件*/
		flua_scfj = (TextView) view.findViewById(R.id.flua_scfj);
		flua_list= (NoScrollListView) view.findViewById(R.id.flua_list);
		
		/** 银行卡*/
		flpm_ylh= (EditText) view.findViewById(R.id.flpm_ylh);
		flpm_sszh= (EditText) view.findViewById(R.id.flpm_sszh);
		flpm_skyh= (EditText) view.findViewById(R.id.flpm_skyh);
		flpm_city= (EditText) view.findViewById(R.id.flpm_city);
		flpm_province= (EditText) view.findViewById(R.id.flpm_province);
		flpm_skzh= (FomatEditText) view.findViewById(R.id.flpm_skzh);
		flpm_skr= (EditText) view.findViewById(R.id.flpm_skr);
		flpm_cb_card = (TextView) view.findViewById(R.id.flpm_cb_card);
		flpm_cb_newcard = (TextView) view.findViewById(R.id.flpm_cb_newcard);
		
		flpm_arrow_province = (TextView) view.findViewById(R.id.flpm_arrow_province);
		flpm_arrow_city = (TextView) view.findViewById(R.id.flpm_arrow_city);
		flpm_arrow_ylh = (TextView) view.findViewById(R.id.flpm_arrow_ylh);
		
		return view;
	}

	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Opens the date picker with request code 100, which onActivityResult matches to update
		// the confirm date.
		rl_rq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CommonUtils.filter()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectSingleDateActivity.class);
				intent.putExtra("start_date", start_date);
				intent.putExtra("end_date", end_date);
				intent.putExtra("init_date", init_date);
				startActivityForResult(intent, 100);
			}
		});
		
		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Keeps at most two decimals: "12.345" has its dot at index 2 and 6-1-2=3 digits
				 // after it, so it is cut to index 5, giving "12.34". The setText call re-enters
				 // this watcher, but the shortened text passes every check, so the re-entry stops
				 // there.
				 if(s.toString().contains(".")) {     
			            if(s.length() - 1 - s.toString().indexOf(".") > 2) {  
			            	s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);  
			            	et_money.setText(s);  
			            	et_money.setSelection(s.length());  
			            }  
			     }  
				 
			        // A lone "." clears the field.
			        if(s.toString().trim().substring(0).equals(".")) {
			                    s= "0" + s;  
			                    et_money.setText("");  
			                    
			        }  
			                
			        // A leading zero must be followed by a dot: "05" collapses to "0" with the
			        // cursor after it, while "0.5" is left alone.
			        if(s.toString().startsWith("0") && s.toString().trim().length() > 1){  
			                   if( !s.toString().substring(1, 2).equals(".")) {  
			                                   et_money.setText(s.subSequence(0, 1));  
			                                   et_money.setSelection(1);  
			                   }  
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
		
		
		// Toggles the bank card details and swaps the arrow to match, then queues message 111 so
		// the form scrolls to the bottom in either direction.
		flpm_rl_onclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flpm_ll_details.getVisibility() == View.VISIBLE) {
					flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_close);
					flpm_ll_details.setVisibility(View.GONE);
					handler.sendEmptyMessage(111);
				} else {
					flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_open);
					flpm_ll_details.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(111);
				}
			}
		});
		
	}




	/**
	 * Reloads every section from the shared bill map. setView and setinitView read only the map;
	 * cardList and list_path must be assigned before switchCard and the attachment click handler
	 * read them.
	 */
	public void refesh(List<Map<String, Object>> strikeList,List<String> strikeshowList,String is_complete) {
		this.map = CollectionPaymentExpenseActivity.mp_map;
		this.strikeList = strikeList;
		this.strikeshowList = strikeshowList;
		this.is_complete = is_complete;
		init_date = getdate(1);
		start_date = getdate(2);
		end_date =  getdate(3);
		
		setView();
		setinitView();
		
		// Unchecked casts: if the value stored under one of these keys is not a List, the
		// assignment throws a ClassCastException.
		cardList = (List<Map<String, Object>>) map.get("collection_information_list");
		
		list_path = (List<Map<String, Object>>) map.get("img_List");
		setCusInfo();
		
		switchCard();
		setEnclosure();
	}
	
	/**
	 * Builds a new map on each call. confirm_date is whatever tv_time shows, either the picked
	 * date or the stored one, while the amount and type are copied from the bill map, the type
	 * under the key check.
	 */
	public Map<String, Object> getmap(){
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("confirm_date", tv_time.getText().toString());
		map2.put("confirm_amount", CommonUtils.getO(map,"confirm_amount"));
		map2.put("check", CommonUtils.getO(map,"confirm_type"));
		return map2;
	}
	
	
	/**
	 * is_complete "0" is the pending state: the date row becomes clickable and the required
	 * markers and arrow show. Any other value shows the stored date in gray and locks the row.
	 * confirm_type chooses the labels: 1 is payment, 2 is collection (the only type that shows
	 * tv_tip while pending), 3 and 4 are charge-off, and other values keep the layout's labels.
	 * The amount field is disabled in both branches.
	 */
	private void setView() {
		if ("0".equals(is_complete)) {
			if ("1".equals(CommonUtils.getO(map, "confirm_type"))) {
				tv_tip.setVisibility(View.GONE);
				time.setText("付款日期");
				je.setText("付款金额");
			} else if ("2".equals(CommonUtils.getO(map, "confirm_type"))) {
				tv_tip.setVisibility(View.VISIBLE);
				time.setText("收款日期");
				je.setText("收款金额");
			} else if ("3".equals(CommonUtils.getO(map, "confirm_type"))) {
				tv_tip.setVisibility(View.GONE);
				time.setText("冲账日期");
				je.setText("冲账金额");
			}else if("4".equals(CommonUtils.getO(map,"confirm_type"))){
				tv_tip.setVisibility(View.GONE);
				time.setText("冲账日期");
				je.setText("冲账金额");
			}
			
			rl_rq.setEnabled(true);
			et_money.setEnabled(false);
			et_money.setText(CommonUtils.m4(CommonUtils.getO(map, "confirm_amount")));
			
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			arr_hkrq.setVisibility(View.VISIBLE);
		} else {
			if ("1".equals(CommonUtils.getO(map, "confirm_type"))) {
				time.setText("付款日期");
				je.setText("付款金额");
			} else if ("2".equals(CommonUtils.getO(map, "confirm_type"))) {
				time.setText("收款日期");
				je.setText("收款金额");
			} else if("3".equals(CommonUtils.getO(map, "confirm_type"))) {
				time.setText("冲账日期");
				je.setText("冲账金额");
			}else if("4".equals(CommonUtils.getO(map, "confirm_type"))){
				tv_tip.setVisibility(View.GONE);
				time.setText("冲账日期");
				je.setText("冲账金额");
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
		// Department is shown as parent and child joined by a hyphen, so parent A and child B give
		// "A-B".
		tv_dept.setText(CommonUtils.getO(map, "apply_user_pdeptname") + "-"
				+ CommonUtils.getO(map, "apply_user_deptname"));
		tv_duties.setText(CommonUtils.getO(map, "apply_user_postname"));
	}
	
	
	/**
	 * @param result
	 *            1 今天, 2 五十年前的今天, 3 五十年后的今天
	 * @return yyyy-MM-dd 格式的日期, 其他值返回空串
	 */
	public static String getdate (int result) {
		String date = "";
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; month 3 and day 7 are padded to "03" and
		// "07" so every result has the form yyyy-MM-dd.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
        String m = month < 10 ? "0" + month : "" + month;
        String d = day < 10 ? "0" + day : "" + day;
		switch (result) {
		case 1:
			date = year + "-" + m + "-" + d;
			break;
		case 2:
			date = (year - 50) + "-" + m + "-" + d;
			break;
		case 3:
			date = (year + 50) + "-" + m + "-" + d;
			break;
		default:
			break;
		}
		return date;

	}
	
	
	

	/** 费用明细 */
	
	private TextView faer_cb_bx;//报销
	/**
	 * Sums fill_amount over all detail rows and stores the raw total in tot_amount. An empty
	 * fill_amount counts as 0; any other non-numeric string makes Double.valueOf throw.
	 */
	private String getAmount(){
		double amount = 0.00;
		for (int i = 0; i < trip_detailList.size(); i++) {
			String fill_amount = CommonUtils.getO(trip_detailList.get(i),"fill_amount");
			if (!"".equals(fill_amount)) {
				amount += Double.valueOf(fill_amount);
			}
		}
		// The raw sum is kept for arithmetic; only the returned string goes through
		// CommonUtils.m4.
		tot_amount = amount;
		return CommonUtils.m4(amount+"");
	}
	
	/**
	 * Scans strikeList and returns the mean field of the first row whose code field equals value.
	 * It returns "" when no row matches, so an unknown code shows as blank text.
	 */
	private String findname(String code,String value,String mean){
		for (int i = 0; i < strikeList.size(); i++) {
			if(value.equals(CommonUtils.getO(strikeList.get(i),code))){
				return CommonUtils.getO(strikeList.get(i),mean);
			}
		}
		return "";
	}
	
	// 费用明细单页
	private View getItemView(Map<String, Object> map_Data, final int position) {

		this.getActivity().getLayoutInflater();
		// Inflated without a parent; MyViewPagerAdapter adds it to the pager when the page is
		// instantiated.
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fol_view_expense_details_er, null);

		final TextView fved_pay_reasons = (TextView) view.findViewById(R.id.fved_pay_reasons);//支付事由
		final TextView fved_bill_number = (TextView) view.findViewById(R.id.fved_bill_number);//单据张数
		final TextView fved_amount = (TextView) view.findViewById(R.id.fved_amount);//金额
		final TextView fved_duty_dept = (TextView) view.findViewById(R.id.fved_duty_dept);//责任部门
		
		final TextView fved_tv1_details = (TextView) view.findViewById(R.id.fved_tv1_details);//支付事由
		final TextView fved_tv2_details = (TextView) view.findViewById(R.id.fved_tv2_details);//责任部门
		
		final LinearLayout fved_ll1_details = (LinearLayout) view.findViewById(R.id.fved_ll1_details);//支付事由
		final LinearLayout fved_ll2_details = (LinearLayout) view.findViewById(R.id.fved_ll2_details);//责任部门
		
		final CheckBox fved_cb1_details = (CheckBox) view.findViewById(R.id.fved_cb1_details);
		final CheckBox fved_cb2_details = (CheckBox) view.findViewById(R.id.fved_cb2_details);
		
		RelativeLayout rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
		
		// Line counts are measured against the screen width less 40dp, converted with dip2px.
		int dif = CommonUtils.getScreenWidth(getActivity()) - dip2px(40);

		fved_pay_reasons.setText(CommonUtils.getO(map_Data, "reasons_cost"));
		setVisible(fved_amount, CommonUtils.getO(map_Data, "fill_amount"));
		if("".equals(CommonUtils.getO(map_Data, "dept_name_alls"))){
			fved_duty_dept.setText(CommonUtils.getO(map_Data, "dept_names"));//责任部门
		}else{
			fved_duty_dept.setText(CommonUtils.getO(map_Data, "dept_name_alls"));//责任部门
		}
		fved_bill_number.setText(CommonUtils.getO(map_Data, "number_sheets"));
		
		int height1=0;
		int height1_text;
		int lines = CommonUtils.getTextViewLines(fved_pay_reasons, dif);
		int lines2 = CommonUtils.getTextViewLines(fved_duty_dept, dif);
		
		// 超过两行时记录折叠部分的高度
		if (lines>2) {
			fved_ll1_details.setVisibility(View.VISIBLE);
			// Height of the folded lines beyond the first two: for 5 lines measuring 150px, 150/5
			// = 30px per line, so height1 = (5-2)*30 = 90.
			height1_text = (lines - 2) * (CommonUtils.getTextViewHeight(fved_pay_reasons, dif) / lines);
			height1 = height1_text;
			map_Data.put("height1", height1);
		} else {
			fved_ll1_details.setVisibility(View.GONE);
			map_Data.put("height1", 0);
		}
		// Every page starts collapsed; the flag flips when its toggle is pressed.
		map_Data.put("showheight1", false);
		
		int height2=0;
		int height2_text;
		
		if (CommonUtils.getTextViewLines(fved_duty_dept, dif)>2) {
			fved_ll2_details.setVisibility(View.VISIBLE);
			// Here the division comes first: 100px over 3 lines gives 33px per line, so height2 =
			// 33*(3-2) = 33.
			height2_text = CommonUtils.getTextViewHeight(fved_duty_dept, dif) / lines2 * (lines2 - 2);
			height2 = height2_text;
			map_Data.put("height2", height2);
		} else {
			fved_ll2_details.setVisibility(View.GONE);
			map_Data.put("height2", 0);
		}
		map_Data.put("showheight2", false);
		
		// Writes the row with its new keys back at its own index in the shared list.
		trip_detailList.set(position, map_Data);
		
		// The label text holds the state: when it reads 展开 the reasons expand to 10000 max lines
		// and the label becomes 收起, and the reverse collapses them to 2. The checkbox is checked
		// only while collapsed. The updated list is then handed to faer_viewpager again.
		fved_ll1_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the index this page was built for, captured when getItemView ran.
				Map<String, Object> map_data = trip_detailList.get(position);
				if ("展开".equals(fved_tv1_details.getText())) {
					fved_tv1_details.setText("收起");
					fved_cb1_details.setChecked(false);
					fved_pay_reasons.setMaxLines(10000);
					map_data.put("showheight1", true);
				}else{
					fved_tv1_details.setText("展开");
					fved_cb1_details.setChecked(true);
					fved_pay_reasons.setMaxLines(2);
					map_data.put("showheight1", false);
				}
				trip_detailList.set(position, map_data);
				faer_viewpager.setTripList(trip_detailList);
			}
		});
		
		fved_ll2_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map_data = trip_detailList.get(position);
				if ("展开".equals(fved_tv2_details.getText())) {
					fved_tv2_details.setText("收起");
					fved_cb2_details.setChecked(false);
					fved_duty_dept.setMaxLines(10000);
					map_data.put("showheight2", true);
				}else{
					fved_tv2_details.setText("展开");
					fved_cb2_details.setChecked(true);
					fved_duty_dept.setMaxLines(2);
					map_data.put("showheight2", false);
				}
				trip_detailList.set(position, map_data);
				faer_viewpager.setTripList(trip_detailList);
			}
		});
	
		// The bottom row of the page layout stays hidden in this form.
		rl_bottom.setVisibility(View.GONE);
		return view;

	}
	
	/**
	 * Creates the tag strip adapter once and attaches it; later calls only pass the new current
	 * index and row count through setData.
	 */
	private void setTagAdapter() {
		if (tagAdapter == null) {
			tagAdapter = new TRExpenseDetailsTagAdapter(getActivity(),trip_position, trip_detailList.size());
			faer_hListView.setAdapter(tagAdapter);
		} else {
			tagAdapter.setData(trip_position, trip_detailList.size());
		}
	}
	
	/**
	 * Amounts are formatted with m4, except that empty text shows as "0.00" instead of passing ""
	 * to m4.
	 */
	private void setVisible(TextView textView,String num){
		if("".equals(num)){
			textView.setText("0.00");
		}else{
			textView.setText(CommonUtils.m4(num));
		}
	}
	
	private void setinitView(){
		// Unchecked cast. When the list is null or empty, the section keeps its layout visibility
		// and an empty list is put in its place, so getAmount and the page listener still see a
		// valid list.
		trip_detailList = (List<Map<String, Object>>) map.get("reimburse_detailList");
		if (trip_detailList != null && trip_detailList.size() > 0) {
			ll_fymx.setVisibility(View.VISIBLE);
			InitViewPager();
			setTagAdapter();
			tv_hjje.setText("￥" + getAmount());
		} else {
			trip_detailList = new ArrayList<Map<String, Object>>();
		}
		
		// reimburse_type must be an integer string, otherwise Integer.valueOf throws
		// NumberFormatException.
		reimburse_type = Integer.valueOf(CommonUtils.getO(map, "reimburse_type"));
		if("2".equals(CommonUtils.getO(map, "reimburse_type"))){
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_selection_box);
			
			// In the charge-off layout the loan bill pager is built only when linked loan bills
			// exist; with none, the whole block is hidden.
			loanbillList = CommonUtils.getList(map, "loanRelationList");
			if(loanbillList.size() == 0){
				faer_cz2.setVisibility(View.GONE);
			}else{
				faer_cz2.setVisibility(View.VISIBLE);
				setItemView();
				strike_number = CommonUtils.getO(map, "charge_off_type");
				tv_czce.setText(CommonUtils.m4(CommonUtils.getO(map, "charge_off_diff_amount")));
				// The charge-off way is shown by name, found by its code in strikeList, or blank
				// when the code is not listed.
				tv_czfs.setText(findname("value_code",strike_number,"value_meaning"));
			}
		}else{
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_selection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cz2.setVisibility(View.GONE);
		}
	}
	
	// 数据填充
    public void InitViewPager() {
        // Each call replaces views with a new list of page views.
        views = new ArrayList<View>();
        
        // Each row gets its page built up front and registered with faer_viewpager under its
        // index. The shared list is passed to the pager on every pass.
        for(int i = 0; i < trip_detailList.size(); i++){
        	Map<String, Object> map_Data = trip_detailList.get(i);
        	View view = getItemView(map_Data, i);
        	views.add(view);
        	faer_viewpager.setObjectForPosition(view, i);
        	faer_viewpager.setTripList(trip_detailList);
        }
        // A new adapter is created on each call, and the pager returns to the last selected page.
        myViewPagerAdapter = new MyViewPagerAdapter(views);
        faer_viewpager.setAdapter(myViewPagerAdapter);
        faer_viewpager.setCurrentItem(trip_position);
        
    	// Each swipe stores the new page index, asks the pager to reset its height for that page,
    	// and moves the tag strip to match.
    	faer_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				trip_position = position;
				faer_viewpager.resetHeight(trip_position);
				
				setTagAdapter();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }
    
    /**
     * Serves the prebuilt page views by index instead of creating them. A page that scrolls out
     * and back is the same instance, so its expanded text survives.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * 界面列表
         */
        private List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        public void setData(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view must have no parent here; destroyItem removes it from the pager before it
            // can be added again.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object object) {
            viewPager.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }
    }
    
    
    /**
     * 冲账
     */
    
    private void setItemView(){
    	// Builds the loan bill pages first, then the tag strip at the current cz_position.
    	InitCZViewPager();
    	setCzAdapter(cz_position);
    }
    
    // 数据填充
    public void InitCZViewPager() {
        // Same pattern as InitViewPager over loanbillList; each call replaces cz_views and the
        // adapter.
        cz_views = new ArrayList<View>();
        
        for(int i = 0; i < loanbillList.size(); i++){
        	Map<String, Object> map_Data =loanbillList.get(i);
        	View view = getczItemView(map_Data, i);
        	cz_views.add(view);
        	faer_cz_viewpager.setObjectForPosition(view, i);
        	faer_cz_viewpager.setTripList(loanbillList);
        	
        }
        czViewPagerAdapter = new CZViewPagerAdapter(cz_views);
        faer_cz_viewpager.setAdapter(czViewPagerAdapter);
        faer_cz_viewpager.setCurrentItem(cz_position);
        
        // Each swipe stores cz_position, resets the pager height for that page and moves the
        // charge-off tag strip.
        faer_cz_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				cz_position = position;
				faer_cz_viewpager.resetHeight(cz_position);
				
				setCzAdapter(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }
    
    
    /**
     * Creates the charge-off tag adapter on first use; later calls update its index and the loan
     * bill count.
     */
    private void setCzAdapter(int position2) {
        if (czAdapter == null) {
            czAdapter = new TRExpenseDetailsTagAdapter(getActivity(), position2, loanbillList.size());
            faer_cz_hListView.setAdapter(czAdapter);
        } else {
        	czAdapter.setData(position2, loanbillList.size());
        }
    }
    
    /**
     * Builds one loan bill page showing the bill code, loan and available amounts, and the cause
     * text, with a fold toggle when the cause runs past two lines. A page has only one foldable
     * block, so height2 is always 0 and showheight2 always false.
     */
    private View getczItemView(Map<String, Object> map_Data, final int position) {

        this.getActivity().getLayoutInflater();
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fol_item_goods_bill, null);

        final RelativeLayout figb_rl_all = (RelativeLayout) view.findViewById(R.id.figb_rl_all);
        final TextView figb_bill_code = (TextView) view.findViewById(R.id.figb_bill_code);
        final TextView figb_tips1 = (TextView) view.findViewById(R.id.figb_tips1);
        final TextView figb_tips2 = (TextView) view.findViewById(R.id.figb_tips2);
        final TextView figb_details = (TextView) view.findViewById(R.id.figb_details);
        final LinearLayout fllm_ll_details =(LinearLayout) view.findViewById(R.id.fllm_ll_details);
        final TextView fllm_tv_details = (TextView) view.findViewById(R.id.fllm_tv_details);
        final CheckBox fllm_cb_details = (CheckBox) view.findViewById(R.id.fllm_cb_details);
        final TextView figb_btn_delect = (TextView) view.findViewById(R.id.figb_btn_delect);
        final TextView figb_tv_marks = (TextView) view.findViewById(R.id.figb_tv_marks);
        
        int dif = CommonUtils.getScreenWidth(getActivity()) - dip2px(40);

        figb_rl_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gary5));
        figb_bill_code.setText(CommonUtils.getO(map_Data, "apply_bill_code"));
        figb_tips1.setText("借款金额 " + CommonUtils.m4(CommonUtils.getO(map_Data, "apply_total_amount")) + "元");
        figb_tips2.setText("可用金额 " + CommonUtils.m4(CommonUtils.getO(map_Data, "apply_balance_amount")) + "元");
        figb_tips2.setTextColor(getResources().getColor(R.color.font_light_orange));
        figb_details.setText(CommonUtils.getO(map_Data, "apply_bill_cause"));
        
        int height1=0;
        int height1_text;
        int lines = CommonUtils.getTextViewLines(figb_details, dif);
        
        if (lines>2) {
			fllm_ll_details.setVisibility(View.VISIBLE);
			// Same measure as for the expense pages: 4 lines over 120px give 30px per line, so
			// height1 = 30*(4-2) = 60.
			height1_text = CommonUtils.getTextViewHeight(figb_details, dif) / lines * (lines - 2);
			height1 = height1_text;
			map_Data.put("height1", height1);
		} else {
			fllm_ll_details.setVisibility(View.GONE);
			map_Data.put("height1", 0);
		}
        
        map_Data.put("showheight1", false);
        map_Data.put("height2", 0);
		map_Data.put("showheight2", false);
		
		loanbillList.set(position, map_Data);
		
		
	
		figb_tv_marks.setVisibility(View.VISIBLE);
		figb_tv_marks.setText(CommonUtils.getO(map_Data, "loan_charge_off_details"));
		
		// With strike_number "4" the marks are coloured by loan_charge_off_state: 1 green, 2 blue,
		// 3 light orange, any other state keeps the layout colour. For other strike numbers the
		// marks are always green.
		if("4".equals(strike_number)){
			String color = CommonUtils.getO(map_Data, "loan_charge_off_state");
			if("1".equals(color)){
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_green));
			}else if("2".equals(color)){
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_blue));
			}else if("3".equals(color)){
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_light_orange));
			}
		}else{
			figb_tv_marks.setTextColor(getResources().getColor(R.color.font_green));
		}
        
        fllm_ll_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts on the row at cz_position, the page currently selected in
				// faer_cz_viewpager, then hands the updated list back to that pager.
				Map<String, Object> map_data = loanbillList.get(cz_position);
				if ("展开".equals(fllm_tv_details.getText())) {
					fllm_tv_details.setText("收起");
					fllm_cb_details.setChecked(false);
					figb_details.setMaxLines(10000);
					map_data.put("showheight1", true);
				}else{
					fllm_tv_details.setText("展开");
					fllm_cb_details.setChecked(true);
					figb_details.setMaxLines(2);
					map_data.put("showheight1", false);
				}
				loanbillList.set(cz_position, map_data);
				faer_cz_viewpager.setTripList(loanbillList);
			}
		});
        
        
        // The delete button is hidden because the linked bills are shown read-only here.
        figb_btn_delect.setVisibility(View.GONE);
        return view;

    }
	
	  /**
	   * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
	   * plus 0.5 gives 5.
	   */
	  public int dip2px(float dpValue) {
	        final float scale = getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
	
	
	


	/**
	 * Same prebuilt-view adapter as MyViewPagerAdapter, serving the charge-off pages in cz_views.
	 */
	public class CZViewPagerAdapter extends PagerAdapter {
	        /**
	         * 界面列表
	         */
	        private List<View> cz_views;

	        public CZViewPagerAdapter(List<View> cz_views) {
	            this.cz_views = cz_views;
	        }

	        public void setData(List<View> cz_views) {
	            this.cz_views = cz_views;
	            notifyDataSetChanged();
	        }

	        @Override
	        public int getCount() {
	            return cz_views.size();
	        }

	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	            View view = cz_views.get(position);
	            container.addView(view);
	            return view;
	        }

	        @Override
	        public void destroyItem(ViewGroup viewPager, int position, Object object) {
	            viewPager.removeView((View) object);
	        }

	        @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	            return arg0 == arg1;
	        }
	    }

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only request 100 with result code 0 and non-null data. The picked date replaces
		// init_date, so the next time the picker opens it starts from that date.
		if(requestCode==100 && resultCode == 0 &&data!= null){
			init_date = data.getStringExtra("init_date");
			tv_time.setText(init_date);
		}
	}
	
	
	/**
	 * Receiving-bank cards taken from collection_information_list in refesh; switchCard handles a
	 * null list the same way as an empty one.
	 */
	public List<Map<String, Object>> cardList = new ArrayList<Map<String,Object>>();
	
	/**
	 * Hides the upload control and wires attachment clicks, which read list_path at click time.
	 */
	private void setCusInfo(){
		flua_scfj.setVisibility(View.GONE);
		flua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Image attachments open in a gallery of every image attachment, with non-image
				// ones skipped. For example, with attachments [pdf, a.jpg, b.png], clicking b.png
				// at list position 2 opens the gallery at image index 1.
				String type = CommonUtils.getO(list_path.get(position), "attachment_type");
				if(type.endsWith("png")||type.endsWith("jpg")||type.endsWith("jpeg")){
					imgList = new ArrayList<String>();
					imglist = new ArrayList<String>();
					for (Map<String, Object> item : list_path) {
						String t = CommonUtils.getO(item, "attachment_type");
						if (t.endsWith("png") || t.endsWith("jpg") || t.endsWith("jpeg")) {
							String address = CommonUtils.getO(item, "attachment_address");
							imgList.add(address);
							imglist.add(HttpUtil.getFOLImageUrlWithPath(address, "1"));
						}
					}
					// The clicked attachment is found among the images by its address; if the same
					// address appears twice, the first occurrence wins.
					for(int i = 0;i<imgList.size();i++){
						String result = imgList.get(i);
						if(CommonUtils.getO(list_path.get(position), "attachment_address").equals(result)){
							Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
							intent.putExtra("image_urls",imglist);
							intent.putExtra("image_index", i);
							startActivity(intent);
							break;
						}
					}
				}else {
					// Any other type is previewed as a file under its attachment_old_name, using
					// the clicked position to find the download address.
					String result = CommonUtils.getO(list_path.get(position), "attachment_old_name");
					previewFile(result,position);
				}
			}
		});
		flpm_skzh.bankCardNumAddSpace(flpm_skzh);
	}
	
	
	public void switchCard(){
		// The arrows are hidden because every card field below is set read-only.
		flpm_arrow_province.setVisibility(View.INVISIBLE);
		flpm_arrow_city.setVisibility(View.INVISIBLE);
		flpm_arrow_ylh.setVisibility(View.INVISIBLE);
		
		Map<String, Object> map2;
		String default_card = CommonUtils.getO(map, "card_default");
		// No card leaves the fields empty. A single card is always shown as the first; otherwise
		// card_default "2" selects the second entry, and anything else selects the first.
		if(cardList == null || cardList.isEmpty()){
			map2 = null;
			setCardType(1);
		}else if(cardList.size() ==  1){
			map2 = cardList.get(0);
			setCardType(1);
		}else if("2".equals(default_card)){
			map2 = cardList.get(1);
			setCardType(2);
		}else{
			map2 = cardList.get(0);
			setCardType(1);
		}
		
		setEnableText(flpm_ylh, false, CommonUtils.getO(map2,"bank_num"));
		setEnableText(flpm_sszh, false, CommonUtils.getO(map2,"receivables_bank_branch"));
		setEnableText(flpm_skyh, false, CommonUtils.getO(map2,"receivables_bank"));
		String province = CommonUtils.getO(map2,"receivables_bank_pro_name");
		setEnableText(flpm_province, false, province);
		setEnableText(flpm_city, false, CommonUtils.getO(map2,"receivables_bank_city_name"));
		String str = CommonUtils.getO(map2,"receivables_bank_number");
		// Groups the account number in fours for display: "1234567890" becomes "1234 5678 90". A
		// length that is a multiple of 4 leaves a trailing space, so "12345678" becomes "1234 5678
		// ".
		str = str.replaceAll("(.{4})", "$1 ");
		setEnableText(flpm_skzh, false, str);
		setEnableText(flpm_skr, false, CommonUtils.getO(map2,"receivables_name"));
	}
	
	// /////////////////////////////////////////////////////
	// 附件
	// ////////////////////////////////////////////////////
	public List<Map<String, Object>> list_path = new ArrayList<Map<String, Object>>();
	// 附件图片
	private ArrayList<String> imgList  = null;
	/**
	 * Full image URLs built from the addresses in imgList, in the same order, and passed to
	 * ImagePagerActivity.
	 */
	private ArrayList<String> imglist  = null;
	// 适配器
	private EnclosureAdapter adapter = null;
	
	public void setEnclosure() {
		handler.sendEmptyMessage(5);
	}

	private void setAdapter() {
		if (adapter == null) {
			adapter = new EnclosureAdapter(getActivity(), list_path, null);
			flua_list.setAdapter(adapter);
			// 去掉Listview按下的背景色
			flua_list.setSelector(new ColorDrawable(0));
		} else {
			adapter.setData(list_path);
		}
	}
	
	/**
	 * Sets the enabled state before the text. switchCard passes false for every card field, so the
	 * fields only display data.
	 */
	private void setEnableText(EditText editText,boolean flag,String text){
		editText.setEnabled(flag);
		editText.setText(text);
	}
	
	
	/**
	 * 第一张等于1 
	 * @param type
	 */
	private void setCardType(int type){
		// Any type other than 1 selects flpm_cb_newcard.
		if(type==1){
			flpm_cb_card.setBackgroundResource(R.drawable.releaser_selection_box);
			flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_unselection_box);
		}else{
			flpm_cb_card.setBackgroundResource(R.drawable.releaser_unselection_box);
			flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_selection_box);
		}
	}
	
	// /////////////////////////////////////////////////////
	// 预览
	// ////////////////////////////////////////////////////
		private void previewFile(final String fileName, final int position) {
			// Looks up a local copy by file name first. A non-null path is posted to handler as
			// message 1 with the path in obj; otherwise the file is downloaded.
			String path = CommonUtils.getFile(fileName);
			if (path != null) {
				// 文件已经存在使用本地数据
				Message toAddCache = Message.obtain();
				toAddCache.what = 1;
				toAddCache.obj = path;
				handler.sendMessage(toAddCache);

			} else {
				// 文件不存在去下载
				getFileByNet(fileName, position);
			}
		}
		
		private void getFileByNet(final String fileName, int position) {
			// The download address comes from the attachment_address of the list_path entry at
			// position, built the same way as the gallery URLs.
			HttpUtil.downloadFile(HttpUtil.getFOLImageUrlWithPath(CommonUtils.getO(
					list_path.get(position), "attachment_address"), "1"), getActivity(),
					new HttpStreamCallbackImpl() {

						@Override
						public void onSuccess(InputStream result) {
							// Saves the stream under fileName and posts the same message 1 as a
							// local hit, so both routes end with a path in obj; only success is
							// handled here.
							String path = CommonUtils.saveFile(result, fileName);
							Message toAddCache = Message.obtain();
							toAddCache.what = 1;
							toAddCache.obj = path;
							handler.sendMessage(toAddCache);
						}
					});
		}
	
	
}
