/*
 * Searches finance bills by applicant name or staff number and lists the results page by page.
 * Each search, refresh, load-more or reload sends the current page and filters to the path passed
 * in the "http" extra; the reply comes back to the single main-thread handler, where setMsg clears
 * or extends the shown rows. The "in" extra picks the request filters and which of the two list
 * adapters is built, and it also picks the pages that row actions open. Rows send their actions
 * (withdraw, approve, edit, void, history, process) to the same handler through msg codes 101 to
 * 106. Pulling to refresh or load does nothing until a search has stored the input.
 */
package com.velroto.moa.business.fol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.FinanceBillListAdapter;
import com.velroto.moa.business.fol.adapter.FinanceListAdapter;
import com.velroto.moa.business.fol.dialog.FinanceAboutProcessDialog;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceSearchListAcitivity extends BaseActivity
{
	@BindView(id = R.id.prl_search)
	private PullToRefreshLayout prl_search;

	@BindView(id = R.id.pblv_search)
	private PullableListView pblv_search;

	@BindView(id = R.id.tv_search_no_data)
	private TextView tv_search_no_data;

	@BindView(id = R.id.head_search)
	private TextView tv_search;

	@BindView(id = R.id.head_input)
	private EditText ed_input;

	/**
	 * Built again on each pull-down. Its only job is to tell the pull layout that the refresh has
	 * finished.
	 */
	Handler refresHandler = null;

	Handler loadHandler = null;

	// 是否清空已有数据
	private boolean empty;

	/**
	 * The 1-based page number sent as "page". Every new search, refresh or reload sets it back to
	 * 1, and only load-more raises it.
	 */
	private int page = 1;

	// 输入的搜索条件
	private String input = "";

	// 单据类型
	private String bill_type = "";

	// 报销类型
	private String reimburse_type = "";

	// 报销方式
	private String charge_off_type = "";

	// 开始日期
	private String apply_date_start = "";

	// 结束日期
	private String apply_date_end = "";

	// 单据状态
	private String bill_state = "";

	/**
	 * Copied from the search box when the search button is pressed. It is the only filter the user
	 * can enter on this screen, and it goes into every request when in is "0", "1" or "2".
	 */
	private String apply_user_name = "";

	// 加载的路径
	private String http = "";

	/**
	 * The + "" turns a missing extra into the string "null" instead of null. That matches none of
	 * "0", "1" or "2", so getMsg then sends only page and pagesize, and setMsg builds no adapter.
	 */
	private String in = "";

	/**
	 * Holds only the latest page from the server and is replaced by each case 0 message.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Holds every row loaded so far. The adapter is built with this same list, so clearing it and
	 * notifying in case 200 empties the view at once, before the reload arrives.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	/**
	 * Built only when in is "0" or "1".
	 */
	private FinanceListAdapter adapter = null;

	/**
	 * Built only when in is "2".
	 */
	private FinanceBillListAdapter fb_adapter = null;
	// 选择的每一个item对象
	private Map<String, Object> map_send = new HashMap<String, Object>();

	/**
	 * Handles the HTTP callbacks and also the row actions, because each adapter gets this handler
	 * in its constructor. msg.obj carries either a response list or the map of the chosen row.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// The response list replaces list; setMsg then reads the empty value captured when
				// the request was sent, to decide whether earlier pages are dropped.
				case 0:
					list = (List<Map<String, Object>>) msg.obj;
					setMsg(msg.arg1 == 1);
					break;
				// The flow history list requested by getHistory, shown in a dialog.
				case 2:	
					List<Map<String, Object>> flowList = (List<Map<String, Object>>) msg.obj;
					new FinanceAboutProcessDialog(FinanceSearchListAcitivity.this, flowList).showDialog();
					break;
				// Sent after a withdraw or void succeeds. It resets paging and clears the rows,
				// then asks again for page 1 with the current filters.
				case 200:	
					empty = true;
					page = 1;
					data.clear();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
					if (fb_adapter != null)
					{
						fb_adapter.notifyDataSetChanged();
					}
					getMsg();
					break;
				
				//撤回弹框唯一标识
				case 101:
					// The row is stored in map_send so that getWithdraw can read its ids after the
					// user confirms. Only index 0, the first button, sends the request.
					map_send = (Map<String, Object>) msg.obj;
					BaseActivity.showDialogTwoButtonNotipMP(FinanceSearchListAcitivity.this, "是否确认撤回此申请单？", "确定", "取消", new PopUpWindowCallBack()
					{
						@Override
						public void select(int index)
						{

							if (index == 0)
							{
								getWithdraw();
							}
						}
					});
					break;
				// Opens the approval page with in "3" and request code 666. If that page returns
				// result code 666, onActivityResult reloads page 1.
				case 102:
					map_send = (Map<String, Object>) msg.obj;

					Intent intent = new Intent();
					intent.setClass(FinanceSearchListAcitivity.this, FinanceApprovalLoanBillAcitivity.class);
					intent.putExtra("in", "3");
					intent.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
					intent.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
					intent.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send, "fol_apply_bill_relation_id"));
					startActivityForResult(intent, 666);
					break;
				// 按单据类型打开对应的编辑页
				case 103:
					map_send = (Map<String, Object>) msg.obj;
					// A bill_type of "1" or "2" picks its own form. Any other value, including a
					// missing one, opens the travel form. The request code is 9, and a reload
					// happens only when result code 9 comes back for it.
					String type = CommonUtils.getO(map_send, "bill_type");
					Intent intent1 = new Intent();
					if ("1".equals(type))
					{
						intent1.setClass(FinanceSearchListAcitivity.this, LoanBillActivity.class);
					}
					else if ("2".equals(type))
					{
						intent1.setClass(FinanceSearchListAcitivity.this, ExpenseReimBursementFormActivity.class);
					}
					else
					{
						intent1.setClass(FinanceSearchListAcitivity.this, TravelReimBursementFormActivity.class);
					}
					intent1.putExtra("Initial_sort_id", 2);
					intent1.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
					intent1.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
					startActivityForResult(intent1, 9);
					break;

				// 作废
				case 104:
					map_send = (Map<String, Object>) msg.obj;
					// Uses the same confirm flow as withdraw, but the first button calls
					// getCancel.
					BaseActivity.showDialogTwoButtonNotipMP(FinanceSearchListAcitivity.this, "是否确认作废此申请单？", "确定", "取消", new PopUpWindowCallBack()
					{
						@Override
						public void select(int index)
						{
							if (index == 0)
							{
								getCancel();
							}
						}
					});
					break;

				// 单据流程历史
				case 105:
					map_send = (Map<String, Object>) msg.obj;
					// The reply comes back as case 2.
					getHistory(map_send);
					break;
				// 处理并报交单据唯一标识
				case 106:
					// Routes first by bill_type and then by in. For in "0" it opens an approval
					// page with in "1"; for "1", a collection/payment page with is_complete "0";
					// for "2", a collection/payment page with is_complete "1" when bill_state is
					// "4", and otherwise an approval page with in "2". A bill_type other than "1"
					// to "3" does nothing.
					map_send = (Map<String, Object>) msg.obj;
					Intent intent3 = new Intent();
					if ("1".equals(CommonUtils.getO(map_send, "bill_type")))
					{
						// This check is a separate if, while the "1" and "2" checks are chained.
						// Since in holds a single value, at most one of the three branches runs.
						if ("0".equals(in))
						{
							intent3.setClass(FinanceSearchListAcitivity.this, FinanceApprovalLoanBillAcitivity.class);
							intent3.putExtra("in", "1");
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
							intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send, "fol_apply_bill_relation_id"));
							startActivityForResult(intent3, 666);
						}
						if ("1".equals(in))
						{
							intent3.setClass(FinanceSearchListAcitivity.this, CollectionPaymentBillActivity.class);
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
							intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
							intent3.putExtra("is_complete", "0");
							startActivityForResult(intent3, 666);
						}
						else if ("2".equals(in))
						{
							if("4".equals(CommonUtils.getO(map_send, "bill_state"))){								
								intent3.setClass(FinanceSearchListAcitivity.this, CollectionPaymentBillActivity.class);
								intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
								intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
								intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
								intent3.putExtra("is_complete", "1");
								startActivityForResult(intent3, 666);
							} else {								
							// Started with startActivity, so coming back from this page never
							// reaches the reload in onActivityResult.
							intent3.setClass(FinanceSearchListAcitivity.this, FinanceApprovalLoanBillAcitivity.class);
								intent3.putExtra("in", "2");
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
								intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send, "fol_apply_bill_relation_id"));
							startActivity(intent3);
							}
						}
					}
					else if ("2".equals(CommonUtils.getO(map_send, "bill_type")))
					{
						if ("0".equals(in))
						{
							intent3.setClass(FinanceSearchListAcitivity.this, FinanceApprovalExpenseAcitivity.class);
							intent3.putExtra("in", "1");
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
							intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send, "fol_apply_bill_relation_id"));
							startActivityForResult(intent3, 666);
						}
						if ("1".equals(in))
						{
							intent3.setClass(FinanceSearchListAcitivity.this, CollectionPaymentExpenseActivity.class);
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
							intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
							intent3.putExtra("is_complete", "0");
							startActivityForResult(intent3, 666);
						}
						else if ("2".equals(in))
						{
							if("4".equals(CommonUtils.getO(map_send, "bill_state"))){								
								intent3.setClass(FinanceSearchListAcitivity.this, CollectionPaymentExpenseActivity.class);
								intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
								intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
								intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
								intent3.putExtra("is_complete", "1");
								startActivityForResult(intent3, 666);
	    					} else {								
							// Unlike the loan branch, this one does not pass
							// fol_apply_bill_relation_id.
							intent3.setClass(FinanceSearchListAcitivity.this, FinanceApprovalExpenseAcitivity.class);
								intent3.putExtra("in", "2");
								intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
								intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
							startActivity(intent3);
							}
						}
					}
					else if ("3".equals(CommonUtils.getO(map_send, "bill_type")))
					{
						if ("0".equals(in))
						{
							intent3.setClass(FinanceSearchListAcitivity.this, FinanceApprovalTravelAcitivity.class);
							intent3.putExtra("in", "1");
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
							intent3.putExtra("fol_apply_bill_relation_id", CommonUtils.getO(map_send, "fol_apply_bill_relation_id"));
							startActivityForResult(intent3, 666);
						}
						if ("1".equals(in))
						{
							intent3.setClass(FinanceSearchListAcitivity.this, CollectionPaymentTravelActivity.class);
							intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
							intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
							intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
							intent3.putExtra("is_complete", "0");
							startActivityForResult(intent3, 666);
						}
						else if ("2".equals(in))
						{
							if("4".equals(CommonUtils.getO(map_send, "bill_state"))){								
								intent3.setClass(FinanceSearchListAcitivity.this, CollectionPaymentTravelActivity.class);
								intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
								intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
								intent3.putExtra("confirm_type", CommonUtils.getO(map_send, "confirm_type"));
								intent3.putExtra("is_complete", "1");
								startActivityForResult(intent3, 666);
							} else {								
								intent3.setClass(FinanceSearchListAcitivity.this, FinanceApprovalTravelAcitivity.class);
								intent3.putExtra("in", "2");
								intent3.putExtra("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
								intent3.putExtra("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
								startActivity(intent3);
							}
						}
					}
					break;
			}
		};
	};

	@Override
	protected int getContentViewId()
	{
		return R.layout.activity_mortgage_pack_search;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inItView();
	}

	// 初始化控件
	private void inItView()
	{
		// The search endpoint, the dates and the bill state all come from the launching intent.
		http = getIntent().getStringExtra("http");

		in = getIntent().getStringExtra("in") + "";

		// Nothing on this screen changes these three fields, so they are always sent as empty
		// strings.
		bill_type = "";

		reimburse_type = "";

		charge_off_type = "";

		// These are null if the extras are missing, and they go into the request map as they are.
		apply_date_start = getIntent().getStringExtra("apply_date_start");

		apply_date_end = getIntent().getStringExtra("apply_date_end");

		bill_state = getIntent().getStringExtra("bill_state");

		ed_input.setHint("搜索经办人姓名/工号");

		prl_search.setOnRefreshListener(new MyBigListener());

		tv_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The trimmed text must not be empty. Empty input only shows a toast and sends no
				// request.
				input = ed_input.getText().toString().trim();
				if (TextUtils.isEmpty(input))
				{
					Toast.makeText(FinanceSearchListAcitivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
				}
				else
				{
					CommonUtils.hideSoftKeyboard(FinanceSearchListAcitivity.this, getWindow().getDecorView());
					apply_user_name = input;
					page = 1;
					empty = true;
					getMsg();
				}
			}
		});
	}

	// bill_type 单据类型 reimburse_type 报销类型 charge_off_type 报销方式
	// apply_date_start 申请日期 apply_date_end 申请日期 apply_user_name 申请人
	private void getMsg()
	{
		// Captures the value now because a later refresh or load-more can change empty before this
		// reply arrives. This keeps the choice between clearing and appending tied to this
		// request.
		final boolean reqEmpty = empty;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("pagesize", 10);

		// For in "0" or "1" the request carries the reimburse and charge-off filters; for "2" it
		// carries bill_state instead. Any other value sends only page and pagesize.
		if ("0".equals(in) || "1".equals(in))
		{
			map.put("bill_type", bill_type);
			map.put("reimburse_type", reimburse_type);
			map.put("charge_off_type", charge_off_type);
			map.put("apply_date_start", apply_date_start);
			map.put("apply_date_end", apply_date_end);
			map.put("apply_user_name", apply_user_name);
		}
		else if ("2".equals(in))
		{
			map.put("bill_type", bill_type);
			map.put("bill_state", bill_state);
			map.put("apply_date_start", apply_date_start);
			map.put("apply_date_end", apply_date_end);
			map.put("apply_user_name", apply_user_name);
		}
		HttpUtil.asyncGetMsg(http, FinanceSearchListAcitivity.this, map, new HttpMsgCallbackImpl()
		{
			@Override
			public void onSuccess(android.os.Message msg)
			{
				// The callback's message is reused: what 0 sends it to the result case, and arg1
				// holds the captured flag as 1 or 0.
				msg.what = 0;
				msg.arg1 = reqEmpty ? 1 : 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	
	// 获取流程单据历史
	private void getHistory(Map<String, Object> map)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// History is requested by the bill id alone.
		params.put("fol_fina_bill_id", CommonUtils.getO(map, "fol_fina_bill_id"));
		HttpUtil.asyncGetMsg("/folm/getFlowList.do", FinanceSearchListAcitivity.this, params, new HttpMsgCallbackImpl()
		{
			@Override
			public void onSuccess(android.os.Message msg)
			{
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	
	
	// 申请撤回
	private void getWithdraw()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the ids of the row confirmed in case 101. On success, case 200 reloads the list.
		map.put("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
		map.put("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
		HttpUtil.asyncPostMsg("/folm/saveBillRevoke.do", FinanceSearchListAcitivity.this, map, new HttpMsgCallbackImpl()
		{
			@Override
			public void onSuccess(android.os.Message msg)
			{
				msg.what = 200;
				handler.sendMessage(msg);
			}
		}, 0);
	}
	// 作废操作
	private void getCancel()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the ids of the row confirmed in case 104, and on success reloads the same way.
		map.put("fol_fina_bill_id", CommonUtils.getO(map_send, "fol_fina_bill_id"));
		map.put("fol_fina_bill_subsidiary_id", CommonUtils.getO(map_send, "fol_fina_bill_subsidiary_id"));
		HttpUtil.asyncPostMsg("/folm/saveBillVoid.do", FinanceSearchListAcitivity.this, map, new HttpMsgCallbackImpl()
		{
			@Override
			public void onSuccess(android.os.Message msg)
			{
				
				msg.what = 200;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	/**
	 * flag is the value empty had when the request was sent. When it is true, earlier pages are cleared
	 * and the adapter is rebuilt; when it is false, the new page is appended to data and pushed
	 * into the existing adapter.
	 */
	private void setMsg(Boolean flag)
	{
		// Example: a search returns 10 rows, so data holds 10. Load-more for page 2 returns 4 with
		// flag false, so data holds 14. A refresh then clears data and refills it with the 10 rows
		// of page 1.
		if (flag)
		{
			data.clear();
		}
		if (list.size() > 0)
		{
			data.addAll(list);
		}

		// The no-data label shows when no rows have been loaded at all. A load-more that returns
		// nothing keeps the earlier rows, so the label stays hidden.
		if (data == null || data.size() == 0)
		{
			tv_search_no_data.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_search_no_data.setVisibility(View.GONE);
		}

		if (flag)
		{

			// Only one of the two adapters is ever created, picked by in; once it exists, later
			// first-page loads reuse it.
			if (adapter != null || fb_adapter != null)
			{
				if ("0".equals(in) || "1".equals(in))
				{
					adapter.setData(data);
				}
				else if ("2".equals(in))
				{
					fb_adapter.setData(data);
				}
			}
			else
			{
				if ("0".equals(in) || "1".equals(in))
				{
					adapter = new FinanceListAdapter(FinanceSearchListAcitivity.this, data, in, handler);
					pblv_search.setAdapter(adapter);
				}
				else if ("2".equals(in))
				{
					fb_adapter = new FinanceBillListAdapter(FinanceSearchListAcitivity.this, data, in, handler);
					pblv_search.setAdapter(fb_adapter);
				}
			}
		}
		else
		{
			// Both branches push data the same way, so even an empty page calls setData on the
			// current adapter.
			if (list != null && list.size() > 0)
			{
				if ("0".equals(in) || "1".equals(in))
				{
					adapter.setData(data);
				}
				else if ("2".equals(in))
				{
					fb_adapter.setData(data);
				}
			}
			else
			{
				if ("0".equals(in) || "1".equals(in))
				{
					adapter.setData(data);
				}
				else if ("2".equals(in))
				{
					fb_adapter.setData(data);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 is passed on to the caller and this screen closes. The 666 check after it is
		// separate.
		if (resultCode == 100)
		{
			setResult(100);
			finish();
		}
		if (resultCode == 666)
		{
			page = 1;
			empty = true;
			getMsg();
		}
		
		// The nested if has no braces, so the reload runs only when both the request code and the
		// result code are 9.
		if (requestCode == 9)
			if (resultCode == 9)
			{
				page = 1;
				empty = true;
				getMsg();
			}
	}

	// 上拉下拉监听
	@SuppressLint("HandlerLeak")
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
		{
			// Message 1 makes the layout end its refresh animation.
			refresHandler = new Handler()
			{
				@Override
				public void handleMessage(android.os.Message msg)
				{
					switch (msg.what)
					{
						case 1:
							// 千万别忘了告诉控件刷新完毕了哦！
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							break;
						default:
							break;
					}
				}
			};
			// A refresh needs a stored search input. In either case, the finish signal below goes
			// out right after the request is queued, not when the response arrives.
			if (TextUtils.isEmpty(input))
			{
				Toast.makeText(FinanceSearchListAcitivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
			else
			{
				page = 1;
				empty = true;
				getMsg();
			}

			// 这里我们只发了一个1
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
		{
			loadHandler = new Handler()
			{
				@Override
				public void handleMessage(android.os.Message msg)
				{
					switch (msg.what)
					{
						case 1:
							// 千万别忘了告诉控件加载完毕了哦！
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							break;
						default:
							break;
					}
				}
			};
			if (TextUtils.isEmpty(input))
			{
				Toast.makeText(FinanceSearchListAcitivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Example: after a search loads page 1, load-more asks for page 2 with empty
				// false, so the reply is appended. Each further pull asks for the next page.
				page = page + 1;
				empty = false;
				getMsg();
			}
			// Ends the load-more animation at once, before the page arrives.
			loadHandler.sendEmptyMessage(1);
		}
	}
}
