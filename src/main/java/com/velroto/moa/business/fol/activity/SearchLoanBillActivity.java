/*
 * Lets the user search loan bills by bill number, filtered by the write-off type and apply-date
 * range passed in the starting Intent, and returns the tapped bill's row to the caller. A search,
 * pull-down refresh or pull-up load calls getHttp, which requests one 10-row page from
 * folm/getLoanRelatedList.do. getHttp tags the reply with the current search generation and a
 * replace flag. The main-thread handler drops replies from older generations, then setList either
 * replaces or extends Data, the list that backs the adapter and item clicks. A footer view marks a
 * load that returned no rows.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.RelatedLoanBillAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLoanBillActivity extends BaseActivity
{

	@BindView(id = R.id.head_input)
	private EditText head_input;
	@BindView(id = R.id.head_search)
	private TextView head_search;

	private RelatedLoanBillAdapter adapter = null;
	private int page = 1;
	/**
	 * Rows of the most recent reply page. The handler replaces this on every accepted reply, just
	 * before setList reads it.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/**
	 * All rows currently shown, in list order, so a click position indexes straight into it. Only
	 * setList changes it.
	 */
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * True when the next reply should replace Data rather than extend it. getHttp sets it, and the
	 * handler resets it from the reply's arg2.
	 */
	private Boolean empty = true;
	/**
	 * Counts searches and refreshes, and a reply carrying an older number is ignored. Load-more
	 * keeps the current value, so its pages are still accepted.
	 */
	private int searchGeneration = 0;
	@BindView(id = R.id.faslb_refresh_view)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.faslb_pullList)
	private PullableListView pullList;
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info;

	private View footView;
	/**
	 * Number of times footView is attached. It is kept at 0 or 1 so the footer is never added
	 * twice.
	 */
	private int mFooterViewInfos = 0;

	/**筛选条件，是否是借款核销*/
	private String screen_code = "";

	/**申请日期开始时间*/
	private String start_date = "";

	/**申请日期结束时间*/
	private String end_date = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		head_input.setHint("搜索单据编号");
		// These three extras are copied into every request. getStringExtra gives null for any
		// extra the caller did not set.
		screen_code = getIntent().getStringExtra("charge_off_type");
		end_date = getIntent().getStringExtra("end_date");
		start_date = getIntent().getStringExtra("start_date");
		init();

	}

	/**
	 * Runs a fresh first-page search only when the trimmed input has text; whitespace-only input
	 * just shows a toast. The keyboard is hidden in both cases.
	 */
	private void isEmpty()
	{
		/** 隐藏软键盘 */
		CommonUtils.hideSoftKeyboard(SearchLoanBillActivity.this, getWindow()
				.getDecorView());
		String info = head_input.getText() + "";
		info = info.trim();
		if (TextUtils.isEmpty(info))
		{
			Toast.makeText(SearchLoanBillActivity.this, "请输入查询条件！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			page = 1;
			getHttp(true);
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 200:
					// Example: two quick searches raise searchGeneration to 2. If the reply to the
					// first search (arg1 1) arrives late, it is skipped and cannot overwrite the
					// newer results.
					if (msg.arg1 != searchGeneration)
						break;
					empty = msg.arg2 == 1;
					List = (List<Map<String, Object>>) msg.obj;
					// The value of empty is taken from the getHttp call that produced this
					// response. An empty first page shows the tip and hides the
					// list. An empty later page still goes to setList.
					if (empty)
					{
						if (List != null && List.size() != 0)
						{
							tv_tip_info.setVisibility(View.GONE);
							refresh_view.setVisibility(View.VISIBLE);

							setList();
						}
						else
						{
							tv_tip_info.setVisibility(View.VISIBLE);
							refresh_view.setVisibility(View.GONE);

						}
					}
					else
						setList();
			}
		}
	};

	private void init()
	{
		MyListener listerner = new MyListener();
		refresh_view.setOnRefreshListener(listerner);
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);

		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// When the footer is attached it sits after the last data row, so positions at or
				// past Data.size() have no bill behind them.
				if (position >= Data.size())
					return;
				Intent intent = new Intent();
				// The tapped row map goes back to the caller under the key map with result code
				// 500.
				intent.putExtra("map", (Serializable) Data.get(position));
				setResult(500, intent);
				finish();

			}
		});

		head_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isEmpty();
			}
		});
		head_input.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{

				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH)
				{

					isEmpty();
				}
				return false;
			}
		});
	}

	/**
	 * flag true starts a new query: the caller has already set page to 1, Data will be replaced,
	 * and the generation advances. flag false fetches the next page for appending. The bill number
	 * is read from the input box at send time, so a load-more uses whatever text is there now.
	 */
	private void getHttp(boolean flag)
	{
		empty = flag;
		if (flag)
			searchGeneration++;
		final int generation = searchGeneration;
		final int replace = flag ? 1 : 0;
		Map<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("pagesize", 10);
		/**单据编号*/
		map.put("bill_code", head_input.getText().toString());
		/**申请日期开始时间*/
		map.put("apply_date_begin", start_date);
		/**申请日期结束时间*/
		map.put("apply_date_end", end_date);
		/**查看是否是借款核销*/
		map.put("charge_off_type", screen_code);
		HttpUtil.asyncGetMsg("folm/getLoanRelatedList.do",
				SearchLoanBillActivity.this, map,
			new HttpMsgCallbackImpl()
			{
				@Override
				public void onSuccess(Message msg)
				{
					// The callback's Message is reused and forwarded to the main-thread handler.
					// It carries the generation in arg1 and the replace flag as 1 or 0 in arg2.
					msg.what = 200;
					msg.arg1 = generation;
					msg.arg2 = replace;
					handler.sendMessage(msg);
				}
			}, 0);
	}

	@Override
	protected void onDestroy()
	{
		/** 隐藏软键盘 */
		CommonUtils.hideSoftKeyboard(SearchLoanBillActivity.this, getWindow()
				.getDecorView());
		super.onDestroy();

	}

	/**
	 * Merges List into Data according to empty, then refreshes the adapter. A replace removes any
	 * footer, and an append that brings no rows adds the footer once. The adapter is created on
	 * the first replace, and the append branch relies on that having happened.
	 */
	private void setList()
	{
		if (empty)
			Data.clear();
		if (List != null && List.size() > 0)
			Data.addAll(List);
		if (empty)
		{

			if (adapter == null)
			{
				adapter = new RelatedLoanBillAdapter(SearchLoanBillActivity.this,
						Data, new ArrayList<Map<String, Object>>());
				pullList.setAdapter(adapter);
			}
			else
			{
				if (mFooterViewInfos > 0)
				{
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				// adapter.getList() is passed back unchanged as the second list; only the data
				// rows change.
				adapter.setData(Data, adapter.getList());

			}
		}
		else
		{
			if (List != null && List.size() > 0)
			{
				adapter.setData(Data, adapter.getList());
			}
			else
			{
				// Example: page 3 comes back empty, so the footer is added and the counter becomes
				// 1. If page 4 is also empty, the footer is left as it is.
				if (mFooterViewInfos <= 0)
				{
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setData(Data, adapter.getList());
			}
		}



	}

	@Override
	protected int getContentViewId()
	{
		return R.layout.fol_activity_search_loan_bill;
	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener
	{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
		{
			// 下拉刷新操作
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 1:
							// 千万别忘了告诉控件刷新完毕了哦！
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							break;
					}
				}
			};
			// A refresh restarts from page 1 with the current input and, unlike the search button,
			// does not check for empty text.
			page = 1;
			getHttp(true);
			// The finish message is posted right after the request is sent, so the pull indicator
			// stops without waiting for the reply.
			handler.sendEmptyMessage(1);

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
		{
			// 加载操作
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 1:
							// 千万别忘了告诉控件加载完毕了哦！
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

							break;
					}
				}
			};

			// page advances before the request, so the first load after a search asks for page 2.
			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);

		}

	}

}
