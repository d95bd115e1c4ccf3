/*
 * Searches customers with agreements coming due and pages them into a pull-to-refresh list,
 * forwarding the call_path extra it was opened with. isEmpty and a pull down start a fresh search
 * from page 1, and a pull up asks for the next page. Each reply carries its replace-or-append flag
 * in arg1, which handler reads back before setList merges the rows into Data. Tapping a row opens
 * ExpireDetailsActivity with that row's customer fields and the same call_path, using a plain
 * start with no result handling.
 */
package com.velroto.moa.wms.business1_9_0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.business1_9_0.adapter.CreditorRightDueAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchExpireActivity extends BaseActivity {
	/******************** 控件 ********************/
	@BindView(id = R.id.head_input)
	private EditText head_input;
	@BindView(id = R.id.head_search)
	private TextView head_search;
	@BindView(id = R.id.ll_transferrecord_refreshview)
	private PullToRefreshLayout refresh_view;
	@BindView(id = R.id.lv_approval_list)
	private PullableListView pullList;
	@BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info;

	/******************** 数据参数 ********************/
	private int page = 1;
	private View footView;
	/**
	 * List is the latest reply page; Data accumulates the shown rows and is what item positions
	 * index.
	 */
	private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
	/**
	 * True means a response replaces Data. False means a further page is appended. Each reply
	 * carries its request's value in arg1.
	 */
	private Boolean empty = true;
	/**
	 * Stays 0 or 1 to record whether footView is attached.
	 */
	private int mFooterViewInfos = 0;
	/**
	 * Read once in onCreate and sent unchanged with every list request and with each detail
	 * launch.
	 */
	private int call_path = 0;
	private CreditorRightDueAdapter adapter = null;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_secondary_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		call_path = getIntent().getIntExtra("call_path", 0);
		init();
	}

	private void init() {
		// 设置搜索框内提示
		head_input.setHint("搜索他项资产受让人或证件号后四位");
		MyListener listener = new MyListener();
		refresh_view.setOnRefreshListener(listener);
		footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
		// 添加行点击事件监听器
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// The footer row sits at position Data.size(), so it and any later position are
				// ignored.
				if (position >= Data.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(SearchExpireActivity.this, ExpireDetailsActivity.class);
				// The row's customer_id value is passed under the extra name costomer_id, which
				// ExpireDetailsActivity reads.
				intent.putExtra("costomer_id", CommonUtils.getO(Data.get(position), "customer_id"));
				intent.putExtra("cus_name", CommonUtils.getO(Data.get(position), "cus_name"));
				intent.putExtra("id_card", CommonUtils.getO(Data.get(position), "id_card"));
				intent.putExtra("mobile_phone", CommonUtils.getO(Data.get(position), "mobile_phone"));
				intent.putExtra("is_com_customer", CommonUtils.getO(Data.get(position), "is_com_customer"));
				intent.putExtra("call_path", call_path);
				startActivity(intent);
			}
		});

		// 搜索框手动搜索
		head_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isEmpty();
			}
		});

		// 搜索框键盘搜索
		head_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent keyevent) {
				// Handles IME_ACTION_DONE (6) and IME_ACTION_SEARCH (3); returning false keeps
				// default editor handling.
				if (actionId == 6 || actionId == 3) {
					isEmpty();
				}
				return false;
			}
		});
	}

	/** 查询条件是否为空 **/
	private void isEmpty() {
		// 关闭键盘
		CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		// Spaces-only input trims to empty and triggers the toast instead of a request.
		String search_info = head_input.getText() + "";
		search_info = search_info.trim();
		if (!TextUtils.isEmpty(search_info)) {
			page = 1;
			getHttp(true);
		} else {
			Toast.makeText(this, "请输入查询条件！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
		super.onDestroy();
	}

	/**
	 * The final emptys is what the reply carries back; the field may be overwritten by a newer
	 * request before the reply lands.
	 */
	private void getHttp(final boolean emptys) {
		empty = emptys;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("page_size", 10);
		map.put("search_info", head_input.getText().toString());
		// The server receives call_path, as ExpireDetailsActivity's agreement request also does.
		map.put("call_path", call_path);
		HttpUtil.asyncGetMsg("/wfc/inve/getCostomerDuelistMoa.do", this, map, new HttpMsgCallbackImpl() {
			@Override
			public void onSuccess(Message msg) {
				msg.what = 200;
				msg.arg1 = emptys ? 1 : 0;
				handler.sendMessage(msg);
			}
		}, 0);
	}

	/**
	 * Example: with 10 rows shown, a load-more page of 10 gives 20; an empty load-more page
	 * attaches the footer once and leaves 20.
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
				adapter = new CreditorRightDueAdapter(SearchExpireActivity.this, Data);
				pullList.setAdapter(adapter);
			} else {
				// A fresh result detaches the footer so paging can resume on the new list.
				if (mFooterViewInfos > 0) {
					pullList.removeFooterView(footView);
					mFooterViewInfos = 0;
				}
				adapter.setData(Data);
			}
		} else {
			// The append branch runs only after an adapter exists, since onLoadMore bails out
			// while it is null.
			if (List != null && List.size() > 0) {
				adapter.setData(Data);
			} else {
				// 添加没有更多数据了视图
				if (mFooterViewInfos <= 0) {
					pullList.addFooterView(footView);
					mFooterViewInfos++;
				}
				adapter.setData(Data);
			}
		}
	}

	// 实例化Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				empty = msg.arg1 == 1;
				List = (List<Map<String, Object>>) msg.obj;
				if (empty) {
					// An empty first page shows the tip and hides the list; Data is not touched.
					if (List == null || List.size() == 0) {
						tv_tip_info.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					} else {
						tv_tip_info.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
						setList();
					}
				} else {
					setList();
				}
			}
		}
	};

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			page = 1;
			getHttp(true);
			// The finish signal is posted at once, so the spinner stops independently of when the
			// reply arrives.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			if (adapter == null) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				return;
			}
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件加载完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// Advances before the request, e.g. page 2 becomes 3, even if the reply turns out
			// empty.
			page = page + 1;
			getHttp(false);
			handler.sendEmptyMessage(1);
		}

	}
}
