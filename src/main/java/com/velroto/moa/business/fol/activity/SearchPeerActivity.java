/*
 * Lets the user search colleagues by name or staff number, pick several from the results, and
 * return the picked set to the caller. Searches, pull-down refreshes and pull-up loads go through
 * isEmpty. isEmpty checks the query and calls getHttp for one 10-row page of
 * /folm/getPersonnelList.do. Replies reach feedbackHandler on the main thread, where setList
 * replaces or extends Data, the list behind the results adapter. Tapping a result hands
 * SelectedList, Data and the views to FeedbackController.ChangeSelecedList. groupHandler redraws
 * the horizontal strip of picked people on message 800, and the confirm button returns
 * SelectedList.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.Controller.FeedbackController;
import com.velroto.moa.ioa.task.adapter.ChoiceCommonPersonAdapter;
import com.velroto.moa.ioa.task.adapter.SelectedListAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 功能：选择同行人搜索功能
 */
public class SearchPeerActivity extends BaseActivity
{
	@BindView(id = R.id.head_input)
	private EditText head_input;
	@BindView(id = R.id.head_search)
	private TextView head_search;

	private ChoiceCommonPersonAdapter adapter;
	private SelectedListAdapter SelectedAdapter;
	private int page = 1;
	/**
	 * Rows of the latest reply page. feedbackHandler assigns it and setList reads it right after.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	/**
	 * Accumulated result rows in display order, so click positions index into it.
	 */
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * People picked so far. They are shown in the recycler strip, counted on the confirm button
	 * and returned as the result.
	 */
	private List<Map<String, Object>> SelectedList = new ArrayList<Map<String, Object>>();
	/**
	 * Set by getHttp: true means the next reply replaces Data, false means it is appended.
	 */
	private Boolean empty = true;
	@BindView(id = R.id.faslb_refresh_view)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.faslb_pullList)
	private PullableListView pullList;
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info;

	private View footView;
	/**
	 * How many times footView is attached; it stays at 0 or 1.
	 */
	private int mFooterViewInfos = 0;


	/**已选择的人物*/
	@BindView(id = R.id.feedback_person)
	private RelativeLayout Selected_feedback_person;

	/**真正显示已经选择的*/
	@BindView(id = R.id.feedback_recycler_view)
	RecyclerView recyclerView;

	/** 键盘管理器 */
	private InputMethodManager imm;
	/** 搜索条件 */
	private String search_info = "";

	/**底部的确定和选择人数*/
	@BindView(id = R.id.feedback_determine)
	private TextView determine;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		head_input.setHint("搜索同行人姓名/工号");
		init();

	}

	private void init()
	{
		MyListener listerner = new MyListener();
		refresh_view.setOnRefreshListener(listerner);
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		// The strip starts with a vertical linear layout, and createRecycler later swaps in a
		// horizontal one.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// A footer row reports id -1 through the list's header/footer wrapping adapter, so
				// tapping the no-more-data footer does nothing.
				if (id > -1)
				{
					Selected_feedback_person.setVisibility(View.VISIBLE);
					// SelectedAdapter stays null until createRecycler has run once.
					FeedbackController.ChangeSelecedList(SelectedList, Data, position,
							SelectedAdapter, determine, recyclerView, groupHandler);
				}
			}
		});

		head_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				{
					// Both the button and keyboard search restart at page 1 and take the query
					// from the input box.
					page = 1;
					isEmpty(true, true);
				}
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
					page = 1;
					isEmpty(true, true);
				}
				return false;
			}
		});
		determine.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// SelectedList is wrapped in SerializableList so it can go into the Bundle under
				// selectedList, and the caller gets result code 200.
				SerializableList items = new SerializableList();
				items.setList(SelectedList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList", items);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(200, intent);
				finish();

			}
		});

	}

	/**
	 * clean chooses replace (true) or append (false) for getHttp. iOnEditorAction true takes a new
	 * query from the input box, while false keeps search_info. Example: the user searches a name,
	 * then edits the box without submitting. A following load-more still pages through the
	 * original name's results.
	 */
	private void isEmpty(boolean clean, boolean iOnEditorAction)
	{
		/** 隐藏软键盘 */
		CommonUtils.hideSoftKeyboard(SearchPeerActivity.this, getWindow()
				.getDecorView());
		if (iOnEditorAction)
			search_info = head_input.getText() + "";
		search_info = search_info.trim();
		if (TextUtils.isEmpty(search_info))
		{
			Toast.makeText(SearchPeerActivity.this, "请输入查询条件！", Toast.LENGTH_SHORT)
					.show();
		}
		else
			getHttp(clean);
	}

	private void getHttp(boolean flag)
	{
		// feedbackHandler and setList read this value later, when the reply arrives.
		empty = flag;
		Map<String, Object> map = new HashMap<>();
		map.put("oper_type", 1);
		map.put("page", page);
		map.put("pagesize", 10);
		map.put("search_info", search_info);

		//进行用户接口访问
		HttpUtil.asyncGetMsg("/folm/getPersonnelList.do",
				SearchPeerActivity.this, map,
			new HttpMsgCallbackImpl()
			{
				@Override
				public void onSuccess(Message msg)
				{
					// Marks the forwarded reply so that feedbackHandler's 200 case handles it on
					// the main thread.
					msg.what = 200;
					feedbackHandler.sendMessage(msg);
				}
			}, 0);

	}

	private Handler feedbackHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 200:
					List = (List<Map<String, Object>>) msg.obj;
					// A new query with no rows shows the tip in place of the list. An empty later
					// page still reaches setList, which adds the footer.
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
	private Handler groupHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 800:
					//刷新界面上已选的列表
					createRecycler();
					break;
			}

		}
	};

	//显示已选人员列表
	private void createRecycler()
	{
		// Span count 1 with orientation 0, which is StaggeredGridLayoutManager.HORIZONTAL, lays
		// the picked people out in a single row.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
				1, 0);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		// A new adapter is built on each call, so the strip reflects the current SelectedList.
		SelectedAdapter = new SelectedListAdapter(SearchPeerActivity.this,
				SelectedList, determine);
		recyclerView.setAdapter(SelectedAdapter);
		// Example: with three people picked, the button reads 确定, a line break and （3）.
		determine.setText("确定" + "\n（" + SelectedList.size() + "）");

	}

	@Override
	protected void onDestroy()
	{
		/** 隐藏软键盘 */
		CommonUtils.hideSoftKeyboard(SearchPeerActivity.this, getWindow()
				.getDecorView());

		super.onDestroy();

	}

	/**
	 * Uses the same merge as for results: a replace clears Data and drops the footer. An append
	 * adds rows or, on an empty page, adds the footer once. The append branch relies on an earlier
	 * replace having created the adapter.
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
				adapter = new ChoiceCommonPersonAdapter(SearchPeerActivity.this,
						Data, false);

				pullList.setAdapter(adapter);
			}
			else
			{
				if (mFooterViewInfos > 0)
				{
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setDataList(Data, false);

			}
		}
		else
		{
			if (List != null && List.size() > 0)
			{
				adapter.setDataList(Data, false);
			}
			else
			{
				if (mFooterViewInfos <= 0)
				{
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setDataList(Data, false);
			}
		}

	}

	@Override
	protected int getContentViewId()
	{
		return R.layout.fol_activity_search_peer;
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
			// Refresh restarts at page 1 with the last submitted query, not the current box text.
			page = 1;
			isEmpty(true, false);
			// The finish message is posted right after the request starts, so the indicator stops
			// without waiting for the reply.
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
			// page advances before the query check, so the first load-more asks for page 2.
			page++;
			isEmpty(false, false);
			handler.sendEmptyMessage(1);

		}

	}

}
