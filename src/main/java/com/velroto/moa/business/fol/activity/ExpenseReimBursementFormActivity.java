/*
 * Builds and submits an expense reimbursement form. Startup runs as a chain: getStrikeType asks
 * for the charge-off options, the handler stores them and calls getHttp, and the response to
 * getHttp fills initMap and the screen. Expense details (trip_detailList) and linked loan bills
 * (loanbillList) are each shown as pages in a CustomerHeightViewPager, with a tag strip that
 * tracks the current page. Adding, editing or deleting a detail, or relinking loans, calls
 * getAmount(0), which re-totals tot_amount and runs compareStrikeType. compareStrikeType picks a
 * charge-off code, and getloanRelationListMsg spreads the total over the loans before their pages
 * are rebuilt. Sumbit serializes this shared state into one POST.
 */
package com.velroto.moa.business.fol.activity;

import static com.velroto.moa.util.CommonUtils.getDouble;
import static com.velroto.moa.util.CommonUtils.getO;
import static com.velroto.moa.util.CommonUtils.getScreenWidth;
import static com.velroto.moa.util.CommonUtils.getTextViewHeight;
import static com.velroto.moa.util.CommonUtils.getTextViewLines;
import static com.velroto.moa.util.CommonUtils.m4;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.TRExpenseDetailsTagAdapter;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.CustomerHeightViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 费用报销单
 */
public class ExpenseReimBursementFormActivity extends FolActivity implements View.OnClickListener {

	/* ------------------------------------view ----------------------------------- */
	@BindView(id = R.id.tv_hjczce)
	private TextView	tv_hjje;					// 合计金额
	@BindView(id = R.id.flfm_filler)
	private TextView flfm_filler; 					//创建人

	@BindView(id = R.id.flfm_job)	
	private TextView flfm_job; 						//创建人职位

	@BindView(id = R.id.flfm_dept)
	private TextView flfm_dept; 					//创建部门
	
	@BindView(id = R.id.flpm_ll_details)
	private LinearLayout flpm_ll_details; 			// 详情
	
	@BindView(id = R.id.flpm_rl_onclick)
	private RelativeLayout flpm_rl_onclick;			// 详情展开点击事件
	
	@BindView(id = R.id.flpm_cb_arrow)
	private TextView flpm_cb_arrow; 	    		// 详情图标
	
	@BindView(id = R.id.faer_tbrq)
	private TextView faer_tbrq;	 					//填报日期
	
	@BindView(id = R.id.tv_czfs)
	private TextView	tv_czfs;					// 冲账方式 
	
	@BindView(id = R.id.arrow_czfs)
	private TextView	arrow_czfs;					// 冲账方式
	
	@BindView(id = R.id.rl_czfs)
	private RelativeLayout rl_czfs;						// 冲账控件区域
		
	@BindView(id = R.id.tv_czce)
	private TextView	tv_czce;					// 冲账金额

	@BindView(id = R.id.faer_cb_bx)
	private TextView  faer_cb_bx;		// 报销
	@BindView(id = R.id.faer_cb_cz)
	private TextView  faer_cb_cz;		// 冲账
	
	@BindView(id = R.id.faer_ll_bx)
	private LinearLayout  faer_ll_bx;		// 报销
	@BindView(id = R.id.faer_ll_cz)
	private LinearLayout  faer_ll_cz;		// 冲账
	
	@BindView(id = R.id.faer_gljkd)
	private TextView	faer_gljkd;		// 关联借款单 
	
	@BindView(id = R.id.faer_cz1)
	private LinearLayout faer_cz1;						// 整体布局
	@BindView(id = R.id.faer_cz2)
	private LinearLayout faer_cz2;						// 关联借款单
	/**
	 * Shows one page per linked loan bill, built in InitCZViewPager; the loan list is handed to it
	 * through setTripList alongside the page views.
	 */
	@BindView(id = R.id.faer_cz_viewpager)
	private CustomerHeightViewPager faer_cz_viewpager;
	@BindView(id = R.id.faer_cz_hListView)
	private HorizontalListView faer_cz_hListView;		// 记账单  
	
	@BindView(id = R.id.ll_fymx)
	private LinearLayout ll_fymx;					//费用明细
	@BindView(id = R.id.faer_hListView)
	private HorizontalListView faer_hListView;		// 明细顶部  滑动标签
	@BindView(id = R.id.faer_viewpager)
	private CustomerHeightViewPager faer_viewpager;
	/**
	 * Add-detail button; setFatr_add shows it while there are at most three details and hides it
	 * from the fourth on.
	 */
	@BindView(id = R.id.faer_add)
	private LinearLayout faer_add;
	
	
	private Drawable arrow_open;		// 三角形
	private Drawable arrow_close;		// 三角形
	/**
	 * Read from the intent extra Initial_sort_id, defaulting to 1; when it is 2 the bill ids from
	 * the intent are sent with both requests and setinitView refills the form from initMap.
	 */
	int status = 1; //1 新增；2编辑
	
	/* 关联借款单 变量 */
	private List<Map<String, Object>> loanbillList = new ArrayList<Map<String,Object>>(); 
	
	/*冲账方式 变量*/
	List<Map<String, Object>> strikeList = new ArrayList<Map<String,Object>>();
	/**
	 * Display labels for the charge-off dialog, filled in handler case 300 with every option
	 * except codes 1 and 3; the dialog index points into this list, so findname maps the label
	 * back to its code.
	 */
	List<String> strikeshowList = new ArrayList<String>();
	/**
	 * Index into strikeshowList preselected by the dialog; compareStrikeType resets it to 0 when
	 * the balance exceeds the total.
	 */
	private int strike_pos = 0;	//冲账方式 选中key
	/**
	 * Current charge-off code as a string. compareStrikeType sets it, the dialog selection sets
	 * it, and setinitView sets it from initMap; it drives the allocation in getloanRelationListMsg
	 * and the mark colours on loan pages.
	 */
	private String strike_number = "";
	
	/* 费用明细变量 */
	private TRExpenseDetailsTagAdapter tagAdapter = null;
	/**
	 * Tag strip adapter for the loan pager, created lazily in setCzAdapter and afterwards only
	 * updated.
	 */
	private TRExpenseDetailsTagAdapter czAdapter = null;
	/**
	 * Expense detail maps; getAmount sums each fill_amount, and getItemView adds the
	 * height1/height2 and showheight1/showheight2 keys that are later serialized with them.
	 */
	private List<Map<String, Object>> trip_detailList = new ArrayList<Map<String,Object>>();
	/**
	 * Index of the detail page in view; the pager listener keeps it current, and the expand, edit
	 * and delete buttons of every page act on this index.
	 */
	private int trip_position = 0;	// 第一个值 ==0 
	/**
	 * Index of the loan page in view, kept current by the loan pager listener and reset to 0 when
	 * a new loan list arrives.
	 */
	private int cz_position = 0;	// 第一个值 ==0 
	
	@Override
	protected int getChildContentViewId() {
		return R.layout.fol_activity_expense_reimbursement;
	}
	
	/**
	 * Sum of all detail fill_amount values, written only by getAmount; compareStrikeType,
	 * getloanRelationListMsg and Sumbit read it.
	 */
	private double  tot_amount = 0;
	/**
	 * 1 for plain reimbursement and 2 for charge-off against loans, as set by the faer_ll_bx and
	 * faer_ll_cz branches of onClick.
	 */
	private int reimburse_type = 1;
	
	/**    提交新增单据
	 */
	 private void Sumbit(int sortId){
		// sortId comes from the bottom submit dialog. Only sortId 1 runs the required-field check;
		// any other value is posted without it. The response is relabelled what=5 so the handler
		// shows the success dialog.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if(sortId == 1){ 
			if(isEmpty()|| !issumbit())
			{setDialogOneButton(null, "有必填项未填写，请返回填写", null, "知道了"); return;}
		}
		params.put("Initial_sort_id", sortId);
		// In edit mode the bill and subsidiary ids from the launching intent identify the record
		// being saved.
		if (status == 2) {
			params.put("fol_fina_bill_id", getIntent().getStringExtra("fol_fina_bill_id"));
			params.put("fol_fina_bill_subsidiary_id", getIntent().getStringExtra("fol_fina_bill_subsidiary_id"));
		}
		
		//报销类型
		params.put("reimburse_type", reimburse_type);
		
		// Loan data is sent only for charge-off type 2 with at least one linked loan; otherwise no
		// loan or charge-off keys are added.
		if (reimburse_type==2 && loanbillList!= null && loanbillList.size() > 0) {
			
			//选中数据
			for (int i = 0; i < loanbillList.size(); i++) {
				Map<String, Object> map_li = loanbillList.get(i);
				// Numbers loans 1-based in list order (three loans get 1, 2, 3) and copies
				// apply_balance_amount into loan_balance_amount. The maps are changed in place, so
				// these keys stay in loanbillList.
				map_li.put("off_order", i+1);
				map_li.put("loan_balance_amount", CommonUtils.getO(map_li, "apply_balance_amount"));
				loanbillList.set(i, map_li);
			}
			
			params.put("loanRelationList", new Gson().toJson(loanbillList));
			
			//冲账方式
			params.put("charge_off_type", CommonUtils.getO(initMap, "charge_off_type"));
			// Code "4" always posts a zero difference, matching the "0.00" that the dialog and
			// compareStrikeType display for it.
			if ("4".equals(CommonUtils.getO(initMap, "charge_off_type"))) {
				params.put("charge_off_diff_amount", "0.00");
			}else {
				params.put("charge_off_diff_amount", CommonUtils.getO(initMap, "charge_off_diff_amount"));
			}
		}
		
		//费用明细
		if (trip_detailList != null && trip_detailList.size()> 0) {
			// The serialized details also carry the layout keys (height1, showheight1 and the
			// rest) that getItemView put into each map.
			params.put("reimburse_list", new Gson().toJson(trip_detailList));
		}
		
		// tot_amount is only as current as the last getAmount call, which runs after every detail
		// change.
		params.put("total_amount", tot_amount);
		
		//附件集合
		params.put("img_List", new Gson().toJson(list_path));
		//收款信息
		params.put("card_default", CommonUtils.getO(initMap, "card_default"));
		// HashMap.putAll lets any key returned by getCard replace an entry of the same name added
		// above.
		if (getCard() != null) {
			params.putAll(getCard());
		}
		HttpUtil.asyncPostMsg("/folm/saveReimburseInfo.do", this, params, new HttpMsgCallbackImpl() {
					public void onSuccess(Message msg) {
						// what=5 routes the response to the success dialog in the handler.
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}, 0);
	}
	 
	private boolean issumbit(){
		// Returns false when there are no details, or when the type is charge-off and no loan is
		// linked; otherwise true.
		if (trip_detailList == null || trip_detailList.size() ==0) {
			return false;
		}
		//借款单有值 或者 不是借款单
		if (reimburse_type ==2 && (loanbillList == null || loanbillList.size() ==0)) { 
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; each branch updates the fields it owns and then
		// breaks.
		switch (v.getId()) {
		case R.id.flpm_rl_onclick:
			// Toggles the header details section and swaps the arrow drawable to match its new
			// visibility.
			if (flpm_ll_details.getVisibility() == View.GONE) {
				flpm_cb_arrow.setBackground(arrow_open);
				flpm_ll_details.setVisibility(View.VISIBLE);
			} else {
				flpm_cb_arrow.setBackground(arrow_close);
				flpm_ll_details.setVisibility(View.GONE);
			}
			break;
			
		case R.id.faer_gljkd:  //关联借款单
			
			Intent intent_gljkd = new Intent();
			intent_gljkd.setClass(this, RelatedLoanBillActivity.class);
			// Passes the current selection to the picker; its answer arrives in onActivityResult
			// with request 200 and result 500.
			intent_gljkd.putExtra("selectList", (Serializable)loanbillList);
			startActivityForResult(intent_gljkd,200);
			break;
		case R.id.faer_ll_cz: //冲账
			// Choosing charge-off only reveals faer_cz1; faer_cz2 stays hidden until loans are
			// linked.
			reimburse_type = 2;
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_selection_box);
			faer_cz1.setVisibility(View.VISIBLE);
			break;
		case R.id.faer_ll_bx: //报销
			reimburse_type = 1;
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_selection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cz1.setVisibility(View.GONE);
			faer_cz2.setVisibility(View.GONE);
			
			//清除信息
			cz_views= null; 
			// Switching back to reimbursement discards linked loans, the loan page views and the
			// loan adapter, so a later switch to charge-off starts empty.
			loanbillList = new ArrayList<Map<String,Object>>();
			czViewPagerAdapter = null;
			faer_cz_viewpager.setTripList(null);
			faer_cz_viewpager.clearChildrenViews();
			break;
			
		case R.id.faer_add:  //费用类型 新增
			Intent intent = new Intent();
			intent.setClass(this, ERExpenseDetailsActivity.class);
			// Request 501 marks a new detail; onActivityResult appends it.
			startActivityForResult(intent,501);
			break;
		case R.id.rl_czfs:  //冲账方式 选择
			showSelectDialog(strikeshowList, strike_pos, new PopUpWindowCallBack() { 
				@Override
				public void select(int num) {
					strike_pos = num;
					// The label picked is mapped back to its value_code through strikeList and
					// stored in initMap for Sumbit.
					strike_number = findname("value_meaning", strikeshowList.get(num), "value_code");
					initMap.put("charge_off_type", strike_number);
					
					tv_czfs.setText(strikeshowList.get(num));
					// Code "4" shows a zero difference; any other code shows the absolute
					// difference compareStrikeType left in initMap.
					if ("4".equals(strike_number)) {
						tv_czce.setText("0.00");
					}
					else {
						tv_czce.setText(m4(getO(initMap, "charge_off_diff_amount")));
					}
					// Dropping the loan views forces setItemView to rebuild every loan page from
					// the allocation just recomputed for the new code.
					cz_views= null; 
					getloanRelationListMsg();
					setItemView();
				}
			});
			break;
		case R.id.head_image: //  提交单据
			final ArrayList<String> tj_dl1 = new ArrayList<String>();
			tj_dl1.add("提交");
			tj_dl1.add("暂存");
			// The option number returned by the bottom dialog becomes Sumbit's sortId.
			setBottomDialogFolSumbit(new PopUpWindowCallBack() {
				@Override
				public void select(int num) {
					Sumbit(num);
				}
			});
			break;
		}
	}
	
	/**
	 * 有关联借款单时重新计算冲账方式，否则隐藏借款单区域
	 */
	private void getamount( ) { 
		// Reached from getAmount(0); recomputes the charge-off only when loans are linked and
		// hides the loan section otherwise.
		if (loanbillList.size()>0) {
			compareStrikeType();
		}else {
			faer_cz2.setVisibility(View.GONE);
		}
	}
	/**
	 * 计算费用明细合计金额
	 * @param type  0:同时重新计算冲账信息
	 */
	private String getAmount(int type){
		// Sums fill_amount over every detail, so 120.5 and 79.5 give 200.0, and an empty list
		// gives 0. The sum is stored in tot_amount and returned formatted by m4. Type 0 also
		// refreshes the charge-off state through getamount.
		double amo = 0;
		for (int i = 0; i < trip_detailList.size(); i++) {
			amo += getDouble(getO(trip_detailList.get(i), "fill_amount"));
		}
		
		tot_amount = amo;
		if (type == 0) {
			getamount();
		}
		return m4(amo+"");
	}

	/**
	 * @Title: compareStrikeType 
	 * @Description: 比较冲账类型
	 */
	private void compareStrikeType( ){
		
		//选中总数与借款单中的可用金额
		double al_celance = 0;
		// Adds up apply_balance_amount over all linked loans.
		for (int i = 0; i <loanbillList.size(); i++) {
			al_celance += getDouble(getO(loanbillList.get(i), "apply_balance_amount"));
		}
		// Difference rounded to cents, for example balances 500 and 300 against a total of 650
		// give ce = 150.0.
		ce = Math.round((al_celance - tot_amount) * 100) / 100.0;
		
		//借款 ce 大于 0
		if (ce > 0) {
			// A positive difference keeps code "4" if the user chose it and otherwise sets "2";
			// only in this case does the dialog stay enabled.
			if (!"4".equals(strike_number)) { 
				strike_number = "2";
			}
			strike_pos =0;	
			tv_czce.setText("4".equals(strike_number) ? "0.00" : m4(ce+""));
			arrow_czfs.setVisibility(View.VISIBLE);
			rl_czfs.setEnabled(true); 
		}else if(ce == 0) {
			// An exact match sets code "3", shows zero and disables the dialog.
			strike_number = "3";
			tv_czce.setText("0.00");
			arrow_czfs.setVisibility(View.GONE);
			rl_czfs.setEnabled(false); 
		}else {
			// Totals above the balance set code "1" and show the excess, e.g. a ce of -40 shows
			// 40. Codes 1 and 3 are left out of the dialog, so they come only from here or from
			// saved data.
			strike_number = "1";
			tv_czce.setText(m4((Math.abs(ce))+""));
			arrow_czfs.setVisibility(View.GONE);
			rl_czfs.setEnabled(false); 
		}
		
		// Saves the code and the absolute difference for Sumbit and for the dialog's non-"4"
		// branch.
		initMap.put("charge_off_type", strike_number);
		initMap.put("charge_off_diff_amount", Math.abs(ce));
		// The label is looked up from the code and is empty when strikeList has no such code.
		tv_czfs.setText( findname("value_code", strike_number, "value_meaning"));
		// The allocation must run before setItemView, because each loan page displays
		// loan_charge_off_details.
		getloanRelationListMsg();
		setItemView();
	}
	
	/**
	 * @Title: getloanRelationListMsg 
	 * @Description:  获取关联借款单 详细状态信息
	 */
	private void getloanRelationListMsg(){
		// ye starts at the total and is used up loan by loan in list order.
		double ye = 0;
		ye += tot_amount;
		for (int i = 0; i < loanbillList.size(); i++) {
			Map<String, Object> li_map = loanbillList.get(i);
			double ljye = getDouble(getO(loanbillList.get(i), "apply_balance_amount")); //可用金额
			double bcce = 0; //本次冲账金额
			double xyce = 0; //新余额
			double ljce = 0; //余额记录
			int state = 1;
			String state_details = "已全冲";
			// For codes "3" and "1" each loan keeps the defaults: state 1, charged 0,
			// off_diff_amount_details equal to its own balance. Under "1" the last loan's new
			// balance is the excess abs(ce).
			if ("3".equals(strike_number) || "1".equals(strike_number)) { //如果是全冲状态
				if ("1".equals(strike_number)  && i == loanbillList.size() - 1) {
					xyce = Math.abs(ce);
					bcce = 0;
				}
			}
			else { //冲账，多冲
				// For other codes a loan reached after ye hits zero gets state 3 and charges
				// nothing, so its new balance equals its full available amount.
				if (ye ==0) {
					bcce = 0;
					ljce = 0;
					state = 3;
				}else {
					// Trace with total 650 and loans of 500 and 300: the first charges 500 (state
					// 1) and leaves ye 150; the second charges 150 (state 2) and leaves a
					// remaining balance of 150.
					if (ye >= ljye) {
						bcce = ljye;
						state = 1; //全
					}
					else{
						bcce = ye;
						state = 2; //部分
					}
				} 
				// Subtracting here means the next loan only sees what this loan did not absorb.
				ye =ye- bcce;
				xyce = Math.abs(ljye-bcce);
				
				// Code "2" records a zero balance_amount_record; any other code in this branch
				// records the remaining xyce.
				if ("2".equals(strike_number) ) {
					state_details = "冲账"+m4(bcce+"")+"元；需还借款"+m4(xyce+"")+"元";
					ljye = bcce;
					ljce = 0;
				}
				else {
					state_details = "冲账"+m4(bcce+"")+"元；剩余金额"+m4(xyce+"")+"元";
					ljye = bcce;
					ljce = xyce;
				}
				
				// A loan left with nothing outstanding shows the fully charged text instead of the
				// amounts.
				if (xyce == 0) {
					state_details = "已全冲";
				}
			}
			// off_diff_amount_details holds the amount charged, and charge_off_diff_amount_details
			// holds what remains; setinitView later compares these against fresh balances.
			li_map.put("off_diff_amount_details", ljye);
			li_map.put("balance_amount_record", ljce);
			li_map.put("loan_charge_off_state", state);
			li_map.put("loan_charge_off_details", state_details);
			li_map.put("charge_off_diff_amount_details", xyce);
			loanbillList.set(i, li_map);
		}
	}
	
	private String findname (String key ,String value , String name ){
		// Scans strikeList for the first entry whose key field equals value and returns that
		// entry's name field, or an empty string if none matches; value must not be null because
		// equals is called on it.
		String st = "";
		for (int i = 0; i < strikeList.size(); i++) {
			String type = getO(strikeList.get(i), key);
			if (value.equals(type)) {
				st = getO(strikeList.get(i), name);
				break;
			}
		} 
		return st;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("费用报销单");
		// Must be set before init, because getHttp reads status when the chained request fires.
		status = getIntent().getIntExtra("Initial_sort_id", 1); 
		init(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the header button label to the submit text each time the screen resumes.
		head_image.setText("提交");
	}
	
	private void init(){
		arrow_open = getResources().getDrawable(R.drawable.arrow_open);
		arrow_close = getResources().getDrawable(R.drawable.arrow_close);
		flpm_rl_onclick.setOnClickListener(this);
		faer_gljkd.setOnClickListener(this);
		
		faer_ll_cz.setOnClickListener(this);
		faer_ll_bx.setOnClickListener(this);
		
		faer_add.setOnClickListener(this);
		rl_czfs.setOnClickListener(this);
		
		head_image.setOnClickListener(this);
		// Fetching charge-off options first means strikeList is loaded before getHttp's response
		// reaches setinitView and findname.
		getStrikeType();
	}
	
	/**
	 * @Title: getStrikeType
     * @Description: 冲账方式 
	 */
	private void getStrikeType() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The handler reads the options from the response map under the key "3".
		params.put("data_code", 3);
		HttpUtil.asyncGetMsg("/folm/getSysDataInfoList.do", this, params,
				new HttpMsgCallbackImpl() {
					public void onSuccess(Message msg) {
						msg.what = 300;
						handler.sendMessage(msg);

					}
				}, 0);
	}
	
	/**
	 * @Title: getHttp
     * @Description: 获取报销信息
	 */
	private void getHttp() {
		Map<String, Object> params = new HashMap<String, Object>();
		
		// Response arrives as what=200, which fills initMap and the views.
		params.put("Initial_sort_id", status);
		if (status == 2) {
			params.put("fol_fina_bill_id", getIntent().getStringExtra("fol_fina_bill_id"));
			params.put("fol_fina_bill_subsidiary_id", getIntent().getStringExtra("fol_fina_bill_subsidiary_id"));
		}
		HttpUtil.asyncGetMsg("/folm/initReimburseInfo.do", this, params,
				new HttpMsgCallbackImpl() {
					public void onSuccess(Message msg) {
						msg.what = 200;
						handler.sendMessage(msg);

					}
				}, 0);
	}
	/*
	 *  费用明细的 展示adapter 
	 */
	private View getItemView(final Map<String, Object> map, final int pos) {
		// Builds one detail page and measures its text. It writes the height and show flags into
		// map and stores map back at pos, so pos must be a valid index of trip_detailList.
		getLayoutInflater();
		View view = LayoutInflater.from(this).inflate(R.layout.fol_view_expense_details_er, null);
		final TextView fved_pay_reasons = (TextView) view.findViewById(R.id.fved_pay_reasons);
		TextView fved_bill_number = (TextView) view.findViewById(R.id.fved_bill_number);
		TextView fved_amount = (TextView) view.findViewById(R.id.fved_amount);
		final TextView fved_duty_dept = (TextView) view.findViewById(R.id.fved_duty_dept);
		final TextView fved_tv1_details = (TextView) view.findViewById(R.id.fved_tv1_details);
		final TextView fved_tv2_details = (TextView) view.findViewById(R.id.fved_tv2_details);
		final LinearLayout fved_ll1_details = (LinearLayout) view.findViewById(R.id.fved_ll1_details);
		final LinearLayout fved_ll2_details = (LinearLayout) view.findViewById(R.id.fved_ll2_details);
		final CheckBox fved_cb1_details = (CheckBox) view.findViewById(R.id.fved_cb1_details);
		final CheckBox fved_cb2_details = (CheckBox) view.findViewById(R.id.fved_cb2_details);
		TextView fved_bj = (TextView) view.findViewById(R.id.fved_bj);
		TextView fved_delect = (TextView) view.findViewById(R.id.fved_delect);

		//-------------设置及处理------------
		int maxwidth = getScreenWidth(this) - dip2px(40);
		fved_pay_reasons.setText(getO(map, "reasons_cost"));
		setVisible(fved_amount, getO(map, "fill_amount"));
		// The full department name is preferred; dept_names is the fallback when it is empty.
		if ("".equals(getO(map, "dept_name_alls"))) {
			fved_duty_dept.setText(getO(map, "dept_names"));
		}
		else {
			fved_duty_dept.setText(getO(map, "dept_name_alls"));
		}
		
		
		fved_bill_number.setText(getO(map, "number_sheets"));
		int lines = getTextViewLines(fved_pay_reasons, maxwidth);
		int lines2 = getTextViewLines(fved_duty_dept, maxwidth);
		// More than two lines of text reveals the expand control. height1 is the extra lines times
		// the average line height: 5 lines totalling 250 px give 3 × 50 = 150.
		if (lines > 2) {
			fved_ll1_details.setVisibility(View.VISIBLE);
			int height = (lines - 2) * (getTextViewHeight(fved_pay_reasons, maxwidth) / lines);
			map.put("height1", height);
		}
		else {
			fved_ll1_details.setVisibility(View.GONE);
			map.put("height1", 0);
		}
		// Each rebuild starts the page folded, so the show flags are reset to false.
		map.put("showheight1", false);

		// Same measure for the department text: 250 px over 5 lines gives 250 / 5 × 3 = 150.
		if (getTextViewLines(fved_duty_dept, maxwidth) > 2) {
			fved_ll2_details.setVisibility(View.VISIBLE);
			int height = getTextViewHeight(fved_duty_dept, maxwidth) / lines2 * (lines2 - 2);
			map.put("height2", height);
		}
		else {
			fved_ll2_details.setVisibility(View.GONE);
			map.put("height2", 0);
		}
		map.put("showheight2", false);


		trip_detailList.set(pos, map);
		fved_ll1_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map_die = trip_detailList.get(trip_position);
					// The fold state is read from the label text, and the show flag is saved on
					// the current detail so the pager can be refreshed with the new list.
					if ("展开".equals(fved_tv1_details.getText())) {
						fved_tv1_details.setText("收起");
						fved_cb1_details.setChecked(false);
						fved_pay_reasons.setMaxLines(10000);
						map_die.put("showheight1", true);
					} else {
						fved_tv1_details.setText("展开");
						fved_cb1_details.setChecked(true);
						fved_pay_reasons.setMaxLines(2);
						map_die.put("showheight1", false);
					}
				trip_detailList.set(trip_position, map_die);
				faer_viewpager.setTripList(trip_detailList);
			}
		});

		fved_ll2_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map_die = trip_detailList.get(trip_position);
					if ("展开".equals(fved_tv2_details.getText())) {
						fved_tv2_details.setText("收起");
						fved_cb2_details.setChecked(false);
						fved_duty_dept.setMaxLines(10000);
						map_die.put("showheight2", true);
					}
					else {
						fved_tv2_details.setText("展开");
						fved_cb2_details.setChecked(true);
						fved_duty_dept.setMaxLines(2);
						map_die.put("showheight2", false);
					}
				trip_detailList.set(trip_position, map_die);
				faer_viewpager.setTripList(trip_detailList);
			}
		});

		// Editing sends the current detail with request 502; onActivityResult replaces it in
		// place.
		fved_bj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ExpenseReimBursementFormActivity.this, ERExpenseDetailsActivity.class);
				intent.putExtra("detailsMap", (Serializable) trip_detailList.get(trip_position));
				startActivityForResult(intent, 502);
			}
		});

		fved_delect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The view and the map are removed at the same index so views and trip_detailList
				// stay aligned.
				views.remove(trip_position);
				trip_detailList.remove(trip_position);
				faer_viewpager.clearChildrenViews();
				// With nothing left the section is hidden and the list and adapter are reset.
				// Otherwise the pager steps back one page unless it was on the first, re-registers
				// each view at its new index and gets a fresh adapter.
				if (views.size() == 0) {
					ll_fymx.setVisibility(View.GONE);
					trip_detailList = new ArrayList<Map<String, Object>>();
					myViewPagerAdapter = null;
					faer_viewpager.setTripList(null);
				}
				else{
					if (trip_position != 0) {
						trip_position--;
					}
					for (int i = 0; i < trip_detailList.size(); i++) {
						faer_viewpager.setObjectForPosition(views.get(i), i); 
					}
					faer_viewpager.setTripList(trip_detailList);
					myViewPagerAdapter = new MyViewPagerAdapter(views);
					faer_viewpager.setAdapter(myViewPagerAdapter); 
					faer_viewpager.setCurrentItem(trip_position);
					setTagAdapter();
				}
				// Re-totals and reruns the charge-off allocation for any linked loans, then
				// updates the add button.
				tv_hjje.setText("￥"+getAmount(0));
				setFatr_add();
			}
		});
		return view;
	}
	
	private void setTagAdapter(){
		// Creates the tag strip adapter once and afterwards only pushes the current position and
		// page count.
		if(tagAdapter==null){
			tagAdapter=new TRExpenseDetailsTagAdapter(this, trip_position,trip_detailList.size());
			faer_hListView.setAdapter(tagAdapter);
		} else{
			tagAdapter.setData(trip_position,trip_detailList.size());
		}
	}
	
	private void setVisible(TextView text, String value) {
		// An empty amount shows "0.00"; any other value is formatted by m4.
		if ("".equals(value)) {
			text.setText("0.00");
		}
		else {
			text.setText(m4(value));
		}
	}

	/**
	 * @Description 设置 修改的数据
	 * 
	 */
	private void setinitView(){
		
		
		//费用明细
		trip_detailList  = (List<Map<String, Object>>) initMap.get("reimburse_detailList");
		// The details list is taken straight from initMap and may be null here; setFatr_add treats
		// null as empty.
		setFatr_add();
		
		//冲账信息
		reimburse_type = Integer.valueOf(getO(initMap, "reimburse_type"));
		boolean flags = false;
		List<Map<String, Object>> poloan = new ArrayList<Map<String,Object>>(); 
		// Only saved charge-off bills restore loans and the saved code; any other type hides both
		// loan sections.
		if ("2".equals(getO(initMap, "reimburse_type"))) {
			faer_cz1.setVisibility(View.VISIBLE);
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_selection_box);
			
			//数据内容
			poloan = (List<Map<String, Object>>) initMap.get("loanRelationList"); 
			strike_number = getO(initMap, "charge_off_type");
			
			//借款
			loanbillList = new ArrayList<Map<String,Object>>(); 
			if (poloan != null && poloan.size() > 0) {
				for (int i = 0; i < poloan.size(); i++) {
					Map<String, Object> loan_map = poloan.get(i);
					// Loans whose available balance is now zero are dropped from poloan, and flags
					// records that the saved data changed.
					if (getDouble(getO(loan_map, "apply_balance_amount")) == 0) { //如果可用余额为0 去除
						// Removing at i shifts the next entry into i, so i-- makes the loop look
						// at that index again.
						poloan.remove(i--);
						flags = true;
					}
					else  {
						// Loans that are still usable go into loanbillList through
						// CommonUtils.deepCopy, leaving poloan for the comparison below.
						loanbillList.add(CommonUtils.deepCopy(loan_map));
					}
				} 
			}else {
				faer_cz2.setVisibility(View.GONE);
			}
			
			if (loanbillList!= null && loanbillList.size() > 0) {
				faer_cz2.setVisibility(View.VISIBLE);
			}
		}
		else  {
			faer_cb_bx.setBackgroundResource(R.drawable.releaser_selection_box);
			faer_cb_cz.setBackgroundResource(R.drawable.releaser_unselection_box);
			faer_cz1.setVisibility(View.GONE);
			faer_cz2.setVisibility(View.GONE);
		}
		
		// loanbillList is already filled at this point, so getAmount(0) also recomputes the
		// charge-off and builds the loan pages.
		if (trip_detailList!= null &&trip_detailList.size() > 0) {
			ll_fymx.setVisibility(View.VISIBLE);
			//初始化viewpager
			InitViewPager();
			setTagAdapter();
			tv_hjje.setText("￥"+getAmount(0));
		}
		
		else {
			// A null or empty list is replaced so later adds from onActivityResult have a list to
			// append to.
			trip_detailList = new ArrayList<Map<String,Object>>();
		}
		
		if(poloan!=null && poloan.size()>0){
			// Any dropped zero-balance loan triggers the change notice without checking the rest.
			if (flags) {
				Toast.makeText(this, "检测到关已联的【借款单】中内容发生改变，系统将自动调整该数据，请悉知。", Toast.LENGTH_SHORT).show();
			}
			else { 
				for (int i = 0; i < poloan.size(); i++) {
					double diff_mount = getDouble(getO(poloan.get(i), "off_diff_amount_details")); //未冲账金额
					double diff_amount = getDouble(getO(poloan.get(i), "apply_balance_amount")); //剩余金额 
					// Outside codes "1" and "3", the saved charged amount plus the saved remainder
					// must equal the current balance in cents: 150 + 150 against 300 passes. Under
					// "1" or "3", the saved charged amount must equal the balance exactly.
					if (!"1".equals(strike_number) && !"3".equals(strike_number)) {  //全借  全还
						double te_jie = getDouble(getO(poloan.get(i), "charge_off_diff_amount_details")); //为冲账前金额
						// The first mismatch shows the notice and ends the method.
						if (Math.round((diff_mount+te_jie) * 100) != Math.round(diff_amount * 100)) {
							Toast.makeText(this, "检测到关已联的【借款单】中内容发生改变，系统将自动调整该数据，请悉知。", Toast.LENGTH_SHORT).show();
							return;
						}
					}else  {
						if (diff_mount != diff_amount) {
							Toast.makeText(this, "检测到关已联的【借款单】中内容发生改变，系统将自动调整该数据，请悉知。", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 设置基础数据
	 */
	private void setView(){
		
		faer_tbrq.setText("填报日期："+getO(initMap, "apply_date"));
		flfm_filler.setText(getO(initMap, "apply_user_name")); //创建人
		flfm_job.setText(getO(initMap, "apply_user_postname")); //岗位
		// Shows the department as the parent name and the department name joined by "-".
		flfm_dept.setText(getO(initMap, "apply_user_pdeptname")+"-"+getO(initMap, "apply_user_deptname"));//部门
	} 
	
	/**
	 * @Title: setFatr_add
	 * @Description:  新增按钮 设置
	 */
	private void setFatr_add(){
		// The add button is shown for zero to three details and hidden once there are four or
		// more.
		if (trip_detailList==null || trip_detailList.size()==0) { //为空
			faer_add.setVisibility(View.VISIBLE);
		}else {
			if (trip_detailList.size() > 3) { 
				faer_add.setVisibility(View.GONE);
			}else { 
				faer_add.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 5 with data carries a detail map under detailsMap; request 501 appends it and 502
		// replaces the current one.
		if (resultCode == 5 && data != null) {  //费用明细 添加
			
			if (requestCode == 501) {
				ll_fymx.setVisibility(View.VISIBLE);
				
				Map<String, Object> resultMap = (Map<String, Object>) data.getSerializableExtra("detailsMap");
				trip_detailList.add(resultMap);
				// The first detail builds the whole pager; later ones append a page, register it
				// at its index and move to it.
				if (myViewPagerAdapter == null) {
					InitViewPager();
					setTagAdapter();
				}
				else {
					trip_position = trip_detailList.size() - 1;
					setTagAdapter();
					View view = getItemView(resultMap, trip_position);
					views.add(view);
					faer_viewpager.setObjectForPosition(view, trip_position);
					myViewPagerAdapter.setData(views);
					faer_viewpager.setCurrentItem(trip_position);
				}
				setFatr_add();
			}else if (requestCode == 502) { 
				Map<String, Object> resultMap = (Map<String, Object>) data.getSerializableExtra("detailsMap");
				// The edited map and a newly built view replace the current page, and a fresh
				// adapter is set so the pager redraws it.
				trip_detailList.set(trip_position, resultMap);
				View view = getItemView(resultMap, trip_position);
				views.set(trip_position, view);
				faer_viewpager.setObjectForPosition(view, trip_position);
				myViewPagerAdapter = new MyViewPagerAdapter(views);
				faer_viewpager.setAdapter(myViewPagerAdapter);
				faer_viewpager.setCurrentItem(trip_position);
			}
			// Dropping the loan views and re-totalling makes compareStrikeType rebuild the loan
			// pages against the new total.
			cz_views= null; 
			tv_hjje.setText("￥"+getAmount(0));
		}
		
		//关联借款单
		if (requestCode == 200 && resultCode == 500 && data != null) {
			// The picker's list replaces the loans; cz_position returns to 0 because the old index
			// may be past the end of the new list.
			faer_cz2.setVisibility(View.VISIBLE);
			loanbillList  = (List<Map<String, Object>>) data.getSerializableExtra("loanbillList");
			cz_position = 0;
			cz_views= null; 
			if (loanbillList != null && loanbillList.size() > 0) {
				compareStrikeType();
			}else {
				faer_cz2.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Signed difference between the available loan balance and the total, rounded to cents;
	 * compareStrikeType sets it, and getloanRelationListMsg reads it for code "1".
	 */
	double ce = 0 ;
	/** 冲账记账单
	 * @Title: getczItemView 
	 * @Description: 借款单 页面
	 * @return
	 */
	private View getczItemView(final Map<String, Object> map,final int pos) { 
		// Builds one loan page. Like getItemView, it writes height and show keys into map and
		// stores map back at pos.
		getLayoutInflater();
		View view = LayoutInflater.from(this).inflate(R.layout.fol_item_goods_bill, null);
		RelativeLayout figb_rl_all = (RelativeLayout) view.findViewById(R.id.figb_rl_all);
		TextView figb_bill_code = (TextView) view.findViewById(R.id.figb_bill_code);
		TextView figb_tips1 = (TextView) view.findViewById(R.id.figb_tips1);
		TextView figb_tips2 = (TextView) view.findViewById(R.id.figb_tips2);
		final TextView figb_details = (TextView) view.findViewById(R.id.figb_details);
		LinearLayout fllm_ll_details = (LinearLayout) view.findViewById(R.id.fllm_ll_details);
		final TextView fllm_tv_details = (TextView) view.findViewById(R.id.fllm_tv_details);
		final CheckBox fllm_cb_details = (CheckBox) view.findViewById(R.id.fllm_cb_details);
		TextView figb_btn_delect = (TextView) view.findViewById(R.id.figb_btn_delect);
		
		TextView figb_tv_marks = (TextView) view.findViewById(R.id.figb_tv_marks);
		
		
		//设置及处理
		int maxwidth = getScreenWidth(this) - dip2px(40);
		
		figb_rl_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gary5));
		figb_bill_code.setText(getO(map, "apply_bill_code"));
		figb_tips1.setText("借款金额 "+m4(getO(map, "apply_total_amount"))+"元");
		figb_tips2.setText("可用金额 "+m4(getO(map, "apply_balance_amount"))+"元");
		figb_tips2.setTextColor(getResources().getColor(R.color.font_light_orange));
		
		figb_details.setText(getO(map, "apply_bill_cause"));
		// Only the cause text can fold: height1 uses the same extra-lines calculation as detail
		// pages, and height2 is zero.
		int lines  = getTextViewLines(figb_details, maxwidth);
		if (lines > 2) {
			fllm_ll_details.setVisibility(View.VISIBLE);
			int height = (lines-2) * (getTextViewHeight(figb_details, maxwidth)/lines);
			map.put("height1", height);
		}else {
			fllm_ll_details.setVisibility(View.GONE);
			map.put("height1", 0);
		}
		map.put("showheight1", false);
		map.put("height2", 0);
		map.put("showheight2", false);
		loanbillList.set(pos, map);
		
		// The mark shows the allocation text written by getloanRelationListMsg, so the allocation
		// must run before this page is built.
		figb_tv_marks.setVisibility(View.VISIBLE);
		figb_tv_marks.setText(getO(map, "loan_charge_off_details"));
		// Under code "4" the colour follows loan_charge_off_state: 1 green, 2 blue, 3 orange;
		// every other code shows green.
		if ("4".equals(strike_number)) {//自定义冲账
			String state = getO(map, "loan_charge_off_state");
			if ("1".equals(state)) {//已全冲
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_green));
			}
			else if ("2".equals(state)) {//部分冲账
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_blue));
			}
			else if ("3".equals(state)) {//未冲账
				figb_tv_marks.setTextColor(getResources().getColor(R.color.font_light_orange));
			}
		}
		else { 
			figb_tv_marks.setTextColor(getResources().getColor(R.color.font_green));
		}
		
	
		//事件
		fllm_ll_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same fold toggle as on detail pages, saved on the loan at cz_position.
				Map<String, Object> map_die = loanbillList.get(cz_position);
					if ("展开".equals(fllm_tv_details.getText())) {
						fllm_tv_details.setText("收起");
						fllm_cb_details.setChecked(false);
						figb_details.setMaxLines(10000);
						map_die.put("showheight1", true);
					} else {
						fllm_tv_details.setText("展开");
						fllm_cb_details.setChecked(true);
						figb_details.setMaxLines(2);
						map_die.put("showheight1", false);
					}
				loanbillList.set(cz_position, map_die);
				faer_cz_viewpager.setTripList(loanbillList);
			}
		});
		
		figb_btn_delect.setVisibility(View.VISIBLE);
		figb_btn_delect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {  
				// Removes the current loan and steps back one page unless on the first.
				// getAmount(0) then reruns compareStrikeType, which rebuilds the pages if loans
				// remain; if none remain, getamount hides the section.
				loanbillList.remove(cz_position);
 
				if (cz_position !=0 ) {
					cz_position--;
				}
				cz_views = null;
				czViewPagerAdapter = null;
				faer_cz_viewpager.clearChildrenViews();
				tv_hjje.setText("￥"+getAmount(0));
				setFatr_add();
			}
		});
		
		return view;
	}
	
	/**
	 * Pager adapter over prebuilt detail views; pages are added to and removed from the container
	 * as they are needed.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> views;
		public MyViewPagerAdapter(List<View> views) {
			this.views = views;
		}
		/**
		 * Swaps in a new view list and notifies the pager so the page count is read again.
		 */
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
			// Views come prebuilt, so instantiateItem only attaches the one at this position.
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its own view, so identity comparison is enough.
			return arg0 == arg1;
		}

	}
	private MyViewPagerAdapter myViewPagerAdapter = null;
	private CZViewPagerAdapter czViewPagerAdapter = null;
	/**
	 * views and cz_views hold the pages of this activity instance.
	 */
	private List<View> views;
	private List<View> cz_views;
	/**
	 * Builds one page per detail through getItemView, registers each with the pager, then installs
	 * the adapter on trip_position. The listener keeps trip_position, the pager height and the tag
	 * strip in step with the page in view.
	 */
	public void InitViewPager() {
		views = new ArrayList<View>();
		for (int i = 0; i < trip_detailList.size(); i++) {
			View view = getItemView(trip_detailList.get(i), i);
			views.add(view);
			faer_viewpager.setObjectForPosition(view, i);
			faer_viewpager.setTripList(trip_detailList);
		}
		myViewPagerAdapter = new MyViewPagerAdapter(views);
		faer_viewpager.setAdapter(myViewPagerAdapter);
		faer_viewpager.setCurrentItem(trip_position);
		faer_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page's buttons act on trip_position, so it must be updated before anything
				// else reacts to the page change.
				trip_position = position;
				faer_viewpager.resetHeight(trip_position);
				setTagAdapter();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}
	
	/**
	 * @Title: setItemView
	 * @Description: 设置关联借款单页面
	 * @return void
	 */
	private void setItemView() {
		// 初始化ViewPager
			InitCZViewPager();
			// The tag strip is updated after the pages are rebuilt so its count matches
			// loanbillList.
			setCzAdapter(cz_position);
	}
	
	public void InitCZViewPager() {
		// Same build as InitViewPager but for loans, keeping cz_position, the pager height and the
		// loan tag strip in step.
		cz_views = new ArrayList<View>();
		for (int i = 0; i < loanbillList.size(); i++) {
			View view = getczItemView(loanbillList.get(i), i);
			cz_views.add(view);
			faer_cz_viewpager.setObjectForPosition(view, i);
			faer_cz_viewpager.setTripList(loanbillList);
		}
		czViewPagerAdapter = new CZViewPagerAdapter(cz_views);
		faer_cz_viewpager.setAdapter(czViewPagerAdapter);
		faer_cz_viewpager.setCurrentItem(cz_position); 
		
		faer_cz_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				cz_position = position;
				faer_cz_viewpager.resetHeight(position);
				setCzAdapter(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}
	
	private void setCzAdapter(int pos){
		// Creates the loan tag adapter on first use and afterwards only pushes the position and
		// loan count.
		if(czAdapter==null){
			czAdapter=new TRExpenseDetailsTagAdapter(this, pos,loanbillList.size());
			faer_cz_hListView.setAdapter(czAdapter);
		} else{
			czAdapter.setData(pos,loanbillList.size());
		}
	}
	
	/**
	 * Same adapter as MyViewPagerAdapter, holding the loan page views.
	 */
	public class CZViewPagerAdapter extends PagerAdapter {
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
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// Form data replaces initMap; an empty card_default is set to the number of
				// entries in collection_information_list.
				initMap = (Map<String, Object>) msg.obj; 
				cardList = (List<Map<String, Object>>) initMap.get("collection_information_list");
				if ("".equals(getO(initMap, "card_default"))) {
					initMap.put("card_default", cardList.size());
				}
				setChildView();
				// Edit mode restores details, loans and attachments before the header fields are
				// filled.
				if (status == 2) {
					setinitView();
					list_path = (List<Map<String, Object>>) initMap.get("img_List");
					setEnclosure();
				}
				setView();
				break;
			case 300:
				Map<String, Object> map_300 = (Map<String, Object>) msg.obj; 
				// Codes 1 and 3 stay in strikeList for lookups but are kept off the dialog labels,
				// because compareStrikeType assigns them itself.
				strikeList = (List<Map<String, Object>>) map_300.get("3");
				for (int i = 0; i < strikeList.size(); i++) {
					String value_code = getO(strikeList.get(i), "value_code");
					if ("1".equals(value_code)|| "3".equals(value_code)) {
					}else {
						strikeshowList.add(getO(strikeList.get(i), "value_meaning"));
					}
				}
				// Form data is requested only once the options have been stored.
				getHttp();
				break;
			case 5:
				Map<String, Object> map5 = (Map<String, Object>) msg.obj;
				setDialogOneButton(null, "提交成功", new PopUpWindowCallBack() {
					@Override
					public void select(int num) {
						// Result 9 is set and the screen closes once the success dialog is
						// dismissed.
						setResult(9);
						finish();
					}
				}, "知道了");
				break;
			default:
				break;
			}
		};
	};
	
	private String xhList(String name) {
		// Joins the value of the given key from each detail with commas, so amounts 10 and 20 give
		// "10,20"; a missing key appends "null" and an empty list gives "".
		StringBuffer bf = new StringBuffer();
		String value = name; 
		for (int i = 0; i < trip_detailList.size(); i++) {
			Object new_val = trip_detailList.get(i).get(value);
			if(i != 0) bf.append(",");
			bf.append(new_val);
		}
		return bf.toString();
	}
}
