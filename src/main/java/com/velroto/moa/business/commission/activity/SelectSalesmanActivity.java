/*
 * Lets the user search salespeople page by page, add them to a selection handed in by the caller,
 * and return that selection with result code 200. init reads the existing selection from the
 * "list" extra, shows it in a horizontal strip, and wires the listeners. Searches and pull
 * gestures go through isEmpty, which checks search_info and calls getHttp. Each response passes
 * through feedbackHandler into setList, which rebuilds or extends Data and manages a footer shown
 * when no more rows come. Item taps pass Data and SelectedList to FeedbackController together with
 * groupHandler, whose 800 message rebuilds the strip.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 类名称：SelectSalesmanActivity
 * 类描述：选择业务员
 */
public class SelectSalesmanActivity extends BaseActivity {

	private ChoiceCommonPersonAdapter adapter;
	@BindView(id = R.id.fasp_refresh_view)
	private PullToRefreshLayout refresh_view;

	@BindView(id = R.id.fasp_pullList)
	private PullableListView pullList;

	@BindView(id = R.id.TV_Search)
	private EditText TV_Search;

	@BindView(id = R.id.IV_SearchButton)
	private ImageView IV_SearchButton;
	@BindView(id = R.id.moa_activity_choice_release_cancle)
	private TextView moa_activity_choice_release_cancle;


	private View footView;
	private InputMethodManager imm;

	// 已选择的人
	private SelectedListAdapter SelectedAdapter;
	/**
	 * Replaced in init by the caller's list, which is then shared with SelectedAdapter and
	 * FeedbackController and returned on confirm.
	 */
	private List<Map<String, Object>> SelectedList = new ArrayList<Map<String, Object>>();
	
	@BindView(id = R.id.feedback_person)
	private RelativeLayout Selected_feedback_person;

	@BindView(id = R.id.ll_tip_info)
	private LinearLayout ll_tip_info;
	
	@BindView(id = R.id.feedback_recycler_view)
	RecyclerView recyclerView;

	@BindView(id = R.id.feedback_determine)
	private TextView determine;

	/**
	 * This handler reads the field empty, which holds the mode of the latest request. An empty
	 * first page shows the tip and hides the list; otherwise the rows go to setList.
	 */
	private Handler feedbackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				List = (List<Map<String, Object>>) msg.obj;
				if (empty) {
					// An empty first page skips setList, so Data keeps the rows of the previous
					// search behind the hidden list.
					if(List == null || List.size() == 0){
						ll_tip_info.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					}else{
						ll_tip_info.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
						setList();
					}
				}else{
					setList();
				}
			}
		}
	};

	/**
	 * Rebuilds the selected-person strip when it gets message 800.
	 */
	private Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 800) {
				createRecycler();
			}
		}
	};

	private String search_info = "";
	private int page = 1;
	/**
	 * List holds only the latest page, while Data collects every page shown in the adapter.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择业务员");
		init();
	}


	private void createRecycler() {
		// One horizontal span gives a single sideways-scrolling row, which replaces the vertical
		// manager set in init.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
				StaggeredGridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		SelectedAdapter = new SelectedListAdapter(SelectSalesmanActivity.this, SelectedList, determine);
		recyclerView.setAdapter(SelectedAdapter);
		// The confirm label shows the count, e.g. 3 selected people give "确定" followed by "（3）" on
		// a second line.
		determine.setText("确定\n（" + SelectedList.size() + "）");
	}
	
	/**
	 * The mode is stored in the field because feedbackHandler and setList read it later, when the
	 * response arrives.
	 */
	private void getHttp(boolean empty) {
		this.empty = empty;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("search_info", search_info);
		param.put("page", page);
		param.put("page_size", 10);
		
		HttpUtil.asyncGetMsg("/wfc/inve/getPersonnelListMoa.do", SelectSalesmanActivity.this, param,
				new HttpMsgCallbackImpl() {

					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						feedbackHandler.sendMessage(msg);
					};

				}, 0);
	}

	/**
	 * Passing clear as true takes new text from the editor, while pull gestures pass false to
	 * reuse the last search. Blank text, such as "  " trimmed to "", shows a toast and sends no
	 * request.
	 */
	private void isEmpty(boolean empty, boolean clear) {
        CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		if (clear) {
			search_info = TV_Search.getText() + "";
		}
		search_info = search_info.trim();
		if (!TextUtils.isEmpty(search_info)) {
			getHttp(empty);
		} else {
			Toast.makeText(SelectSalesmanActivity.this, "请输入查询条件！", Toast.LENGTH_SHORT).show();
		}
	}

	private void setOnclick() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 监听回车或者搜索
		TV_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					page = 1;
					isEmpty(true, true);

				}
				return false;
			}
		});

		IV_SearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				page = 1;
				isEmpty(true, true);
			}
		});

		// Tapping this view also reruns the search from page 1 with the editor text.
		moa_activity_choice_release_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				page = 1;
				isEmpty(true, true);
			}
		});
		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The selection goes back wrapped in a SerializableList under "selectedList" with
				// result code 200.
				SerializableList SerializableList = new SerializableList();
				SerializableList.setList(SelectedList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedList", SerializableList);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(200, intent);
				finish();
			}
		});

		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows report id -1, so a tap on the footer view is ignored.
				if (id > -1) {
					Selected_feedback_person.setVisibility(View.VISIBLE);
					FeedbackController.ChangeSelecedList(SelectedList, Data, position, SelectedAdapter, determine,
							recyclerView, groupHandler);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
        CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		super.onDestroy();
	}

	private void init() {
		MyListener listener = new MyListener();
		refresh_view.setOnRefreshListener(listener);
		
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);

		// 接收传过来的已选人员数据
		SerializableList selectedList = (SerializableList) getIntent().getSerializableExtra("list");
		// The caller must supply a SerializableList under "list"; its list becomes the working
		// selection.
		SelectedList = selectedList.getList();

		// The strip is built at start only when people are already selected.
		if (SelectedList.size() <= 0) {
			Selected_feedback_person.setVisibility(View.GONE);
		} else {
			Selected_feedback_person.setVisibility(View.VISIBLE);
			createRecycler();
		}

		setOnclick();
	}

	/**
	 * A first page clears Data, then adds its rows. It creates the adapter once or, on a repeat
	 * search, removes any footer. A later page without rows adds the footer once.
	 */
	private void setList() {
		if (empty) {
			Data.clear();
		}
		if (List != null && List.size() > 0) {
			Data.addAll(List);
		}

		if (empty) {
			if (adapter == null) {
				adapter = new ChoiceCommonPersonAdapter(this, Data,false);
				pullList.setAdapter(adapter);
			} else {
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setDataList(Data,false);
			}
		} else {
			if (List != null && List.size() > 0) {
				adapter.setDataList(Data,false);
			} else {
				if (mFooterViewInfos <= 0) {
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setDataList(Data,false);
			}
		}
	}
	
	private Boolean empty = true;
	/**
	 * Counts the added footer views; setList keeps it at 0 or 1 so the footer is never added
	 * twice.
	 */
	private int mFooterViewInfos = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_select_salesman;
	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@SuppressLint("HandlerLeak")
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}

			};
			// 下拉刷新加载数据
			page = 1;
			// A refresh reuses the stored search text instead of reading the editor.
			isEmpty(true, false);
			// Posted at once, so the refresh indicator closes before the response arrives.
			handler.sendEmptyMessage(1);
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}

			};
			// Raised before the call, so after page 1 the next load asks for page 2.
			page++;
			isEmpty(false, false);
			handler.sendEmptyMessage(1);
		}
	}
	
}
