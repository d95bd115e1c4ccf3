/*
 * Shows a paged, pull-to-refresh list of finance bills in one of three modes, chosen by the "in"
 * extra, and loads the rows from the server path passed in the "url" extra. On start it requests
 * the filter options, and their reply triggers the first page load. Every server reply is posted
 * as a Message to one main-thread Handler, which stores the filter options, merges list pages into
 * the shared Data list through setList, or shows the flow dialog. The filter pop windows, the date
 * picker and the search screen update the filter fields that getHttp sends, then reload from page
 * 1. Row actions reach the same handler with the row map and either open a detail or edit screen
 * or confirm a withdraw or void request, whose success reloads the list.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.CustomerPopWindow.CustomerFinanceBillScreenPopWindow;
import com.velroto.moa.business.fol.CustomerPopWindow.CustomerPopWindow;
import com.velroto.moa.business.fol.adapter.FinanceBillListAdapter;
import com.velroto.moa.business.fol.adapter.FinanceListAdapter;
import com.velroto.moa.business.fol.dialog.FinanceAboutProcessDialog;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.android.PopWindowCallBackMap;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceListAcitivity extends BaseActivity{
	/** 标题 */
	@BindView(id = R.id.head_title)
	private TextView head_title = null;

	/**
	 * Set to the magnifier icon in onCreate; tapping it opens the search screen with the current
	 * filter values, the url and the mode.
	 */
	@BindView(id = R.id.head_image)
	private TextView head_image;

	/** 列表 **/
	@BindView(id = R.id.pl_finance_list)
	private PullableListView pullList;

	@BindView(id = R.id.rl_pop)
	private RelativeLayout rl_pop = null;
	
	@BindView(id = R.id.ll_fa_screen)
	private LinearLayout ll_fa_screen = null;
	
	@BindView(id = R.id.ll_fa_time)
	private LinearLayout ll_fa_time = null;
	
	@BindView(id = R.id.iv_time_choice)
	private ImageView iv_time_choice = null;
	
	@BindView(id = R.id.tv_fa_start_time)
	private TextView tv_fa_start_time = null;

	@BindView(id = R.id.tv_fa_end_time)
	private TextView tv_fa_end_time = null;
	
	/** 刷新 **/
	@BindView(id = R.id.prl_finance_list)
	private PullToRefreshLayout refresh_view;

	/**
	 * Footer row inflated from body_zanwu in init; setList attaches it when a load-more reply has
	 * no rows and detaches it on the next replacing reply.
	 */
	private View footView;
	/**
	 * One-based page number sent as "page"; every reload resets it to 1 and each load-more raises
	 * it by one.
	 */
	private int page = 1;
	//列表数据
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	//adapter数据
	private List<Map<String, Object>> Data = new ArrayList<Map<String,Object>>();
	//是否新数据
	private Boolean empty = true;
	/**
	 * Counts how often footView is attached and is kept at 0 or 1, so addFooterView is never
	 * called twice for the same view.
	 */
	private int mFooterViewInfos = 0;
	//判断内容
	private String in = "";
	//请求地址
	private String url = "";
	
	//类型
	private String bill_type = "";
	/**
	 * Together with bill_type, these are the filter values getHttp sends; each holds one
	 * value_code, or in mode 2 a comma-joined list of them, and "" means no filter.
	 */
	private String reimburse_type = "";
	private String charge_off_type = "";
	/**
	 * Filled from the date picker result under request code 101 and also forwarded to the search
	 * screen.
	 */
	private String apply_date_start = "";
	private String apply_date_end = "";
	/**
	 * Sent only in mode 2; filled from option group "1".
	 */
	private String bill_state = "";
	
	//筛选项
	private Map<String, Object>  map_screen = new HashMap<String, Object>();
	//筛选项数据
	private List<Map<String, Object>> bill_type_list = new ArrayList<Map<String,Object>>();
	/**
	 * Option lists last parsed by redayMsg or redayBillMsg; only those methods read them.
	 */
	private List<Map<String, Object>> reimburse_type_list = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> charge_off_type_list = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> bill_state_list = new ArrayList<Map<String,Object>>();
	
	// 财务审批/收付款 adapter
	private FinanceListAdapter adapter = null;
	// 财务单据 adapter
	private FinanceBillListAdapter fb_adapter = null;
	
	/**
	 * Row map from the latest row action (codes 101 to 106); getWithdraw and getCancel take the
	 * bill ids from it, so it must be set before their confirm dialog is answered.
	 */
	private Map<String, Object> map_send = new HashMap<String, Object>();
	
	/**
	 * Passed to each filter pop window constructor.
	 */
	private PopupWindow pop = null;
	
	/**
	 * A new pop window is built on every tap of the filter bar: cpw for modes 0 and 1, cfpw for
	 * mode 2.
	 */
	private CustomerPopWindow cpw= null;
	
	private CustomerFinanceBillScreenPopWindow cfpw = null;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_finance_approval;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		in = "" + getIntent().getStringExtra("in");
		// As with in above, the "" prefix turns a missing extra into the text "null" rather than
		// null; in selects the mode ("0", "1" or "2") that decides title, filters, adapter and
		// detail screens, and any other value leaves the title unset.
		url = "" + getIntent().getStringExtra("url");
		
		if ("0".equals(in)) {
			head_title.setText("财务审批");
		} else if ("1".equals(in)) {
			head_title.setText("收付款");
		} else if("2".equals(in)) {
			head_title.setText("财务单据");
		}

		head_image.setBackgroundResource(R.drawable.magnifier);

		// Runs after in is read because getCondition picks its data codes by mode.
		init();

	}

	/**
	 * Main-thread dispatcher: 0 filter options, 1 list page, 2 flow list, 200 after withdraw or
	 * void; codes 101 to 106 carry a row map in msg.obj and are not posted by this class itself,
	 * though the list adapters are given this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Replacing reload from page 1 once a withdraw or void has succeeded.
			case 200:
				//撤回、作废后刷新
				Data.clear();
				page = 1;
				empty = true;
				getHttp(true);
				break;
				
			// The options reply is kept in map_screen for the pop windows and starts the first
			// list load; page keeps its current value, which is 1 on that first load.
			case 0:
				map_screen = (Map<String, Object>) msg.obj;
				
				getHttp(true);
				
				break;
				
			/** 查找成功结果 **/
			case 1:
				list = (List<Map<String, Object>>) msg.obj;
				// arg1 was set in getHttp from the request's own flag, so a load-more reply (0)
				// appends and any reload reply (1) replaces Data.
				empty = msg.arg1 == 1;
				setList();
				break;

			case 2:

				// Flow history fetched by getHistory for code 105, shown in a dialog.
				List<Map<String, Object>> flowList = (List<Map<String, Object>>) msg.obj;

				new FinanceAboutProcessDialog(FinanceListAcitivity.this, flowList).showDialog();

				break;

			// Withdraw asks first; only answer type 0 calls getWithdraw, which posts 200 on
			// success.
			case 101:
				map_send = (Map<String, Object>) msg.obj;
				showDialogTwoButtonNotipMP(FinanceListAcitivity.this, "是否确认撤回此申请单？","确定","取消",new PopUpWindowCallBack() {
					
					@Override
					public void select(int type) {
						if (type == 0) {
							getWithdraw();
						} 
					}
				});
				break;
			// Opens the loan bill screen with in "3"; returning with result code 666 reloads the
			// list in onActivityResult.
			case 102:
				map_send = (Map<String, Object>) msg.obj;
				Intent intent = new Intent();
				intent.setClass(FinanceListAcitivity.this, FinanceApprovalLoanBillAcitivity.class);
				intent.putExtra("in", "3");
				intent.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
				intent.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
				intent.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send,"fol_apply_bill_relation_id"));
				startActivityForResult(intent, 666);
				break;
			// Edit form chosen by bill_type: "1" opens LoanBillActivity, "2"
			// ExpenseReimBursementFormActivity, any other value TravelReimBursementFormActivity.
			// The local bill_type shadows the filter field, which stays unchanged. Request code 9
			// reloads on return only when the result code is also 9.
			case 103:
				map_send = (Map<String, Object>) msg.obj;
				String bill_type = CommonUtils.getO(map_send, "bill_type");
				Intent intent2 = new Intent();
				if ("1".equals(bill_type)) {
					intent2.setClass(FinanceListAcitivity.this, LoanBillActivity.class);
				} else if ("2".equals(bill_type)) {
					intent2.setClass(FinanceListAcitivity.this, ExpenseReimBursementFormActivity.class);
				} else {
					intent2.setClass(FinanceListAcitivity.this, TravelReimBursementFormActivity.class);
				}
				intent2.putExtra("Initial_sort_id", 2);
				
				intent2.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
				intent2.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
				startActivityForResult(intent2, 9);
				break;
			// Void asks first; only answer type 0 calls getCancel.
			case 104:
				map_send = (Map<String, Object>) msg.obj;
				showDialogTwoButtonNotipMP(FinanceListAcitivity.this, "是否确认作废此申请单？","确定","取消",new PopUpWindowCallBack() {
					
					@Override
					public void select(int type) {
						if (type == 0) {
							getCancel();
						} 
					}
				});
				break;
			// Requests the bill's flow list; the reply comes back as code 2.
			case 105:
				map_send = (Map<String, Object>) msg.obj;
				getHistory(map_send);
				break;
			// Detail screen chosen by bill_type ("1", "2" or "3") and mode: mode 0 opens the
			// approval screen with in "1", mode 1 the collection/payment screen with is_complete
			// "0", and mode 2 the collection/payment screen with is_complete "1" when bill_state
			// is "4", else the approval screen with in "2". Example: bill_type "2", mode "2",
			// bill_state "3" opens FinanceApprovalExpenseAcitivity with in "2". Any other
			// bill_type opens nothing.
			case 106:
				map_send = (Map<String, Object>) msg.obj;
				Intent intent3 = new Intent();
				if ("1".equals(CommonUtils.getO(map_send, "bill_type"))) {
					if ("0".equals(in)) {
						intent3.setClass(FinanceListAcitivity.this, FinanceApprovalLoanBillAcitivity.class);
						intent3.putExtra("in", "1");
						intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
						intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
						intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send,"fol_apply_bill_relation_id"));
						startActivityForResult(intent3, 666);
					}
					if ("1".equals(in)) {
						intent3.setClass(FinanceListAcitivity.this, CollectionPaymentBillActivity.class);
						intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
						intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
						intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
						intent3.putExtra("is_complete", "0");
						startActivityForResult(intent3, 666);
					}
					if ("2".equals(in)) {
						if ("4".equals(CommonUtils.getO(map_send, "bill_state"))) {
							intent3.setClass(FinanceListAcitivity.this, CollectionPaymentBillActivity.class);
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
							intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
							intent3.putExtra("is_complete", "1");
							startActivityForResult(intent3, 666);
						} else {
							intent3.setClass(FinanceListAcitivity.this, FinanceApprovalLoanBillAcitivity.class);
							intent3.putExtra("in", "2");
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
							intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send,"fol_apply_bill_relation_id"));
							// Started with startActivity, so returning from this screen triggers
							// no reload.
							startActivity(intent3);	
						}
					}
				} else if ("2".equals(CommonUtils.getO(map_send, "bill_type"))) {
					if ("0".equals(in)) {
						intent3.setClass(FinanceListAcitivity.this, FinanceApprovalExpenseAcitivity.class);
						intent3.putExtra("in", "1");
						intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
						intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
						intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send,"fol_apply_bill_relation_id"));
						startActivityForResult(intent3, 666);
					}
					if ("1".equals(in)) {
						intent3.setClass(FinanceListAcitivity.this, CollectionPaymentExpenseActivity.class);
						intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
						intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
						intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
						intent3.putExtra("is_complete", "0");
						startActivityForResult(intent3, 666);
					}
					if ("2".equals(in)) {
						if ("4".equals(CommonUtils.getO(map_send, "bill_state"))) {
							intent3.setClass(FinanceListAcitivity.this, CollectionPaymentExpenseActivity.class);
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
							intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
							intent3.putExtra("is_complete", "1");
							startActivityForResult(intent3, 666);
						} else {
							intent3.setClass(FinanceListAcitivity.this, FinanceApprovalExpenseAcitivity.class);
							intent3.putExtra("in", "2");
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
							startActivity(intent3);	
						}
					}
				} else if ("3".equals(CommonUtils.getO(map_send, "bill_type"))) {
					if ("0".equals(in)) {
						intent3.setClass(FinanceListAcitivity.this, FinanceApprovalTravelAcitivity.class);
						intent3.putExtra("in", "1");
						intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
						intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
						intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send,"fol_apply_bill_relation_id"));
						startActivityForResult(intent3, 666);
					} 
					if ("1".equals(in)) {
						intent3.setClass(FinanceListAcitivity.this, CollectionPaymentTravelActivity.class);
						intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
						intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
						intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
						intent3.putExtra("is_complete", "0");
						startActivityForResult(intent3, 666);
					} else if ("2".equals(in)) {
						if ("4".equals(CommonUtils.getO(map_send, "bill_state"))) {
							intent3.setClass(FinanceListAcitivity.this, CollectionPaymentTravelActivity.class);
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
							intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
							intent3.putExtra("is_complete", "1");
							startActivityForResult(intent3, 666);
						} else {
							intent3.setClass(FinanceListAcitivity.this, FinanceApprovalTravelAcitivity.class);
							intent3.putExtra("in", "2");
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
							startActivity(intent3);	
						}
					}
				}
				break;
			}
		}

	};
	/**
	 * Requests the filter options, whose reply starts the first load, then wires the refresh
	 * listener, the filter bar, the date icon and the search button.
	 */
	private void init(){


		getCondition();
		
		// 设置监听刷新
		MyListener mListener = new MyListener();
		refresh_view.setOnRefreshListener(mListener);
		// 初始化FooterView
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		
		ll_fa_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Modes 0 and 1 use single-choice groups parsed by redayMsg, mode 2 multi-choice
				// groups parsed by redayBillMsg; both callbacks clear Data, reset page and the
				// replace flag, then reload with the new values.
				if ("0".equals(in) || "1".equals(in)) {
					cpw = new CustomerPopWindow(FinanceListAcitivity.this, pop, true);
					
					cpw.setPopupWindowFinanceList(map_screen, rl_pop, new PopWindowCallBackMap() {
						
						@Override
						public void select(Map<String, Object> map) {
							Data.clear();
							page = 1;
							empty = true;
							redayMsg(map);
							getHttp(true);
						}
					});
				} else if ("2".equals(in)) {
					cfpw = new CustomerFinanceBillScreenPopWindow(FinanceListAcitivity.this, pop, true);
					
					cfpw.setPopupWindowFinanceList(map_screen, rl_pop, new PopWindowCallBackMap() {
						
						@Override
						public void select(Map<String, Object> map) {
							Data.clear();
							page = 1;
							empty = true;
							redayBillMsg(map);
							getHttp(true);
						}
					});
				}
				
			}
		});

		// Hands the dates currently shown to the picker; its result comes back under request code
		// 101.
		iv_time_choice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(FinanceListAcitivity.this, BusinessSelectDateActivity.class);

				intent.putExtra("start_date", ""+tv_fa_start_time.getText());
				intent.putExtra("end_date", ""+tv_fa_end_time.getText());
				intent.putExtra("isExpire", 1);
				intent.putExtra("search_start_date", "");
				intent.putExtra("search_end_date", "");

				startActivityForResult(intent, 101);
			}
		});

		// 查询按钮监听事件
		head_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code is 100, but onActivityResult reloads on result code 100 whatever
				// request started the screen.
				Intent infiIntent = new Intent();
				infiIntent.putExtra("bill_type", bill_type);
				infiIntent.putExtra("reimburse_type", reimburse_type);
				infiIntent.putExtra("charge_off_type", charge_off_type);
				infiIntent.putExtra("apply_date_start", apply_date_start);
				infiIntent.putExtra("apply_date_end", apply_date_end);
				infiIntent.putExtra("bill_state", bill_state);
				infiIntent.putExtra("http", url);
				infiIntent.putExtra("in", in);
				infiIntent.setClass(FinanceListAcitivity.this, FinanceSearchListAcitivity.class);
				startActivityForResult(infiIntent, 100);
			}
		});
		
	}
	/**
	 * 获取条件
	 * */
	private void getCondition(){
		
		// data_code names the option groups wanted; the same codes are the keys redayMsg ("5",
		// "4", "3") and redayBillMsg ("5", "1") look for in the selected map.
		Map<String, Object> map=  new HashMap<String, Object>();
		
		if ("0".equals(in) || "1".equals(in)) {
			map.put("data_code", "5,4,3");
		} else if ("2".equals(in)) {
			map.put("data_code", "1,5");
		}
		
		HttpUtil.asyncGetMsg("/folm/getSysDataInfoList.do", this, map, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				
				// Reuses the callback's Message and only changes what, so its obj becomes
				// map_screen in case 0.
				msg.what = 0;
				
				handler.sendMessage(msg);
				
			}
		}, 0);
	}
	
	/**
	 * 获取数据
	 * */
	private void getHttp(boolean mEmpty)
	{
		// Sent back with the reply in msg.arg1, so setList replaces or appends as this request
		// asked even if another request was sent meanwhile.
		final boolean reqEmpty = mEmpty;
		
		// pagesize is fixed at 10 and apply_user_name is always sent empty. Modes 0 and 1 send the
		// type filters, mode 2 sends bill_state instead of reimburse and charge-off types, and any
		// other mode sends paging only.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("pagesize", 10);
		map.put("apply_user_name", "");
		
		if ("0".equals(in) || "1".equals(in)) {
			map.put("bill_type", bill_type);
			map.put("reimburse_type", reimburse_type);
			map.put("charge_off_type", charge_off_type);
			map.put("apply_date_start", apply_date_start);
			map.put("apply_date_end", apply_date_end);
		} else if ("2".equals(in)) {
			map.put("bill_type", bill_type);
			map.put("bill_state", bill_state);
			map.put("apply_date_start", apply_date_start);
			map.put("apply_date_end", apply_date_end);
		} 
		
		Log.i("wsy", "sendMap:"+map);
		HttpUtil.asyncGetMsg(url, this, map, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {

				msg.what = 1;
				msg.arg1 = reqEmpty ? 1 : 0;

				handler.sendMessage(msg);
			}
		}, 0);


	}
	/**
	 * 撤回
	 * */
	private void getWithdraw(){
		
		// Bill ids come from map_send, set by case 101 before the dialog; success posts 200 to
		// reload.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
		map.put("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
		
		HttpUtil.asyncPostMsg("/folm/saveBillRevoke.do", this, map, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				
				msg.what = 200;
				
				handler.sendMessage(msg);
			}
		}, 0);
	}
	/**
	 * 作废
	 * */
	private void getCancel(){
		
		// Same ids and flow as getWithdraw, but posted to the void endpoint.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fol_fina_bill_id", CommonUtils.getO(map_send,"fol_fina_bill_id"));
		map.put("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send,"fol_fina_bill_subsidiary_id"));
		
		HttpUtil.asyncPostMsg("/folm/saveBillVoid.do", this, map, new HttpMsgCallbackImpl() {
			
			@Override
			public void onSuccess(Message msg) {
				
				msg.what = 200;
				
				handler.sendMessage(msg);
			}
		}, 0);
		
	}

	/**
	 * Merges list into Data: a replacing reply clears Data first, a load-more appends. Example:
	 * page 1 returns 10 rows, page 2 returns 4, so Data holds 14; page 3 returns none, so Data
	 * stays at 14 and footView is added once.
	 */
	private void setList(){
		
		if (empty)
		{
			Data.clear();
		}

		if (list != null && list.size() > 0)
		{
			Data.addAll(list);
		}

		if (empty)
		{
			// The adapter is created on the first replacing reply and reused afterwards; a
			// replacing reply also drops the footer so it does not stay after a refresh.
			if (adapter != null || fb_adapter != null) {// 避免生成多个adapter
				

				if (mFooterViewInfos > 0) {

					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				
				if ("0".equals(in) || "1".equals(in)) {
					adapter.setData(Data);
				} else if ("2".equals(in)) {
					fb_adapter.setData(Data);
				}

			} else {
				
				if ("0".equals(in) || "1".equals(in)) {
					adapter = new FinanceListAdapter(FinanceListAcitivity.this, Data, in, handler);
					pullList.setAdapter(adapter);
				} else if ("2".equals(in)) {
					fb_adapter = new FinanceBillListAdapter(FinanceListAcitivity.this, Data, in, handler);
					pullList.setAdapter(fb_adapter);
				}
				
			}
		}
		else
		{
			// A non-empty load-more only hands Data to the adapter again; an empty one first
			// attaches the footer if it is not attached.
			if (list != null && list.size() > 0) {
				
				if ("0".equals(in) || "1".equals(in)) {
					adapter.setData(Data);
				} else if ("2".equals(in)) {
					fb_adapter.setData(Data);
				}

			} else {
				if (mFooterViewInfos <= 0) {
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				
				if ("0".equals(in) || "1".equals(in)) {
					adapter.setData(Data);
				} else if ("2".equals(in)) {
					fb_adapter.setData(Data);
				}

			}
		}

	}
	/**
	 * 解析单选筛选条件
	 * */
	private void redayMsg(Map<String, Object> map){
		
		// Single choice per group: keeps the value_code of the first option whose check is "1", or
		// "" when none is checked, while an empty option list leaves the previous value. Example:
		// checks 0, 1, 1 with codes "1", "2", "3" give "2". Keys map "5" to bill_type, "4" to
		// reimburse_type, "3" to charge_off_type and "1" to bill_state.
		for (String key: map.keySet()) {
			if ("5".equals(key)) {
				bill_type_list = CommonUtils.getList(map, key);
				for (int i = 0; i < bill_type_list.size(); i++) {
					if("1".equals(CommonUtils.getO(bill_type_list.get(i), "check"))){
						bill_type = CommonUtils.getO(bill_type_list.get(i), "value_code");
						break;
					} else {
						bill_type = "";
					}
				}
			} else if ("4".equals(key)) {
				reimburse_type_list = CommonUtils.getList(map, key);
				for (int i = 0; i < reimburse_type_list.size(); i++) {
					if("1".equals(CommonUtils.getO(reimburse_type_list.get(i), "check"))){
						reimburse_type = CommonUtils.getO(reimburse_type_list.get(i), "value_code");
						break;
					} else {
						reimburse_type = "";
					}
				}
				
			} else if ("3".equals(key)) {
				charge_off_type_list = CommonUtils.getList(map, key);
				for (int i = 0; i < charge_off_type_list.size(); i++) {
					if("1".equals(CommonUtils.getO(charge_off_type_list.get(i), "check"))){
						charge_off_type = CommonUtils.getO(charge_off_type_list.get(i), "value_code");
						break;
					} else {
						charge_off_type = "";
					}
				}
			} else if ("1".equals(key)) {
				bill_state_list = CommonUtils.getList(map, key);
				for (int i = 0; i < bill_state_list.size(); i++) {
					if("1".equals(CommonUtils.getO(bill_state_list.get(i), "check"))){
						bill_state = CommonUtils.getO(bill_state_list.get(i), "value_code");
						break;
					} else {
						bill_state = "";
					}
				}
			}
		}
	}
	/**
	 * 逗号拼接多选筛选条件
	 * */
	private void redayBillMsg(Map<String, Object> map){
		// Joins every checked value_code with commas: checked codes "1" and "3" build ",1,3", and
		// substring(1) drops the leading comma to give "1,3". flg counts unchecked options; when
		// it equals the list size nothing was checked (this includes an empty list), so the field
		// becomes "" and substring is never called on an empty string.
		for (String key: map.keySet()) {
			if ("5".equals(key)) {
				bill_type = "";
				bill_type_list = CommonUtils.getList(map, key);
				int flg = 0;
				for (int i = 0; i < bill_type_list.size(); i++) {
					if("1".equals(CommonUtils.getO(bill_type_list.get(i), "check"))){
						bill_type += "," + CommonUtils.getO(bill_type_list.get(i), "value_code");
					} else {
						flg++;
					}
				}
				if (flg == bill_type_list.size()) {
					bill_type = "";
				} else {
					bill_type = bill_type.substring(1);
				}
				
			} else if ("1".equals(key)) {
				bill_state = "";
				bill_state_list = CommonUtils.getList(map, key);
				int flg = 0;
				for (int i = 0; i < bill_state_list.size(); i++) {
					if("1".equals(CommonUtils.getO(bill_state_list.get(i), "check"))){
						bill_state += "," + CommonUtils.getO(bill_state_list.get(i), "value_code");
					} else {
						flg++;
					}
				}
				if (flg == bill_state_list.size()) {
					bill_state = "";
				} else {
					bill_state = bill_state.substring(1);
				}
			}
		}
	}
	
	/**
	 * Sends only the bill id; the reply is posted as code 2 for the flow dialog.
	 */
	private void getHistory(Map<String, Object> map){

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("fol_fina_bill_id", CommonUtils.getO(map, "fol_fina_bill_id"));
		HttpUtil.asyncGetMsg("/folm/getFlowList.do", FinanceListAcitivity.this, map1, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}, 0);
		
	}
	/**
	 * 页面跳转返回
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Each condition is tested separately, so one return can match more than one and send more
		// than one request. A reload only needs page set to 1, because getHttp(true) makes setList
		// replace Data.
		if (resultCode == 100) {
			page = 1;
			getHttp(true);
		}
		
		if (requestCode == 101) {
			// data is null when the picker finishes without a result intent; otherwise an empty
			// start date hides the date bar, and both dates become the apply_date filters for the
			// next request.
			if (data != null)
			{
				apply_date_start = data.getStringExtra("start_date");
				apply_date_end = data.getStringExtra("end_date");

				if ("".equals(apply_date_start)) {
					ll_fa_time.setVisibility(View.GONE);
				} else {
					ll_fa_time.setVisibility(View.VISIBLE);
				}
				
				
				tv_fa_start_time.setText(apply_date_start);
				tv_fa_end_time.setText(apply_date_end);

				page = 1;
				getHttp(true);
			}
		}
		
		if (resultCode == 666) {
			page = 1;
			getHttp(true);
		}
		
		// Edit forms opened by code 103 reload the list only when they return result code 9.
		if (requestCode == 9 && resultCode == 9) {
			page = 1;
			getHttp(true);
		}
	}
	/**
	 * 刷新
	 * */
	@SuppressLint("HandlerLeak")
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		/**
		 * The finish message is posted right after the request is sent, so the spinner stops
		 * without waiting for onSuccess; the list changes later, when case 1 arrives.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler finishHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					default:
						break;
					}
				}
			};

			page = 1;
			getHttp(true);
			finishHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			Handler finishHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					default:
						break;
					}
				}
			};

			// page advances before getHttp(false), so the reply for the next page is appended to
			// Data.
			page = page + 1;
			getHttp(false);
			finishHandler.sendEmptyMessage(1);
		}

	}

}
