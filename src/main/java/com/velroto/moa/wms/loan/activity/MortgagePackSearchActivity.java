/*
 * Searches mortgage packs and shows the results in a pull-to-refresh list, 10 rows per page. The
 * endpoint comes from the http extra. When type is "1", each request also carries the search text
 * and a result filter, and the search reruns on every resume if the box holds text. A new search
 * or a pull-down refresh replaces the list, and load-more appends the next page. Each request is
 * tagged with requestSeq so that replies belonging to an older search are dropped.
 */
package com.velroto.moa.wms.loan.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.adapter.MortgagePackListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 制作抵押包搜索
 * 
 * @ClassName MortgagePackSearchActivity
 */
@SuppressLint("NewApi")
public class MortgagePackSearchActivity extends BaseActivity {

	// 页头
	@BindView(id = R.id.head_input)
	private EditText ed_input;
	@BindView(id = R.id.head_search)
	private TextView tv_search;

	@BindView(id = R.id.pblv_search)
	private PullableListView pblv_search;
	@BindView(id = R.id.prl_search)
	private PullToRefreshLayout prl_search;

	@BindView(id = R.id.tv_search_no_data)
	private TextView tv_search_no_data;

	Handler refresHandler = null;
	Handler loadHandler = null;
	/**
	 * Page number for the next request, starting at 1.
	 */
	private int pager = 1;
	// 搜索内容
	private String input = "";
	//进入此页面的标识
	private String type = "";
	//type为1时传的结果筛选参数
	private String parameter_Sort = "";
	//搜索内容的请求地址
	private String http = "";
	
	/**
	 * true when the next reply should replace the shown rows, false when it should be appended.
	 */
	private boolean empty;
	/**
	 * Increases only for replacing requests. Load-more reuses the current value, so its reply is
	 * still accepted unless a newer search started.
	 */
	private int requestSeq = 0;

	/**
	 * Rows from the latest reply only; data accumulates every page shown and backs the adapter.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private MortgagePackListAdapter adapter = null;

	private ArrayList<String> popList =  new ArrayList<String>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_mortgage_pack_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inItView();
	}

	/**
	 * 初始化
	 */
	private void inItView() {
		
		ed_input.setHint("搜索客户姓名/房产地址");

		http = getIntent().getStringExtra("http");
		
		type = getIntent().getStringExtra("type");
		
		// The filter parameter is read only for type "1", which is also the only case where getMsg
		// sends it.
		if("1".equals(type)){
			parameter_Sort = getIntent().getStringExtra("parameter_Sort");
		}
		
		prl_search.setOnRefreshListener(new MyBigListener());
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				input = ed_input.getText().toString().trim();

				if (TextUtils.isEmpty(input)) {
					Toast.makeText(MortgagePackSearchActivity.this,
							"请输入搜索条件", Toast.LENGTH_SHORT).show();
				} else {
					
					CommonUtils.hideSoftKeyboard(
							MortgagePackSearchActivity.this, MortgagePackSearchActivity.this
									.getWindow().getDecorView());
					
					// A button search always restarts at page 1 and replaces the results.
					pager = 1;
					empty = true;
					getMsg();
				}
			}
		});
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// For type "1" the search reruns on each resume when the box is non-empty, scrolling back
		// to the top first.
		if("1".equals(type)){

			input = ed_input.getText().toString().trim();
			
			if (!TextUtils.isEmpty(input)) {
				
				CommonUtils.hideSoftKeyboard(
						MortgagePackSearchActivity.this, MortgagePackSearchActivity.this
								.getWindow().getDecorView());
				
				pblv_search.setSelection(0);
				pager = 1;
				empty = true;
				getMsg();
			}
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getMsg() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("page", pager);
		param.put("pagesize", 10);
		
		if("1".equals(type)){
			param.put("crpmaking_result", parameter_Sort);
			// The search text is sent only for type "1"; other types request the same paged list
			// whatever is typed.
			param.put("search_content", input);
		}

		// Both values are captured when the request is sent, because empty and requestSeq may
		// change before the reply arrives.
		final boolean requestEmpty = empty;
		// For example, two quick searches get seq 1 and 2. If the reply for 1 arrives last, the
		// handler sees 1 != 2 and ignores it.
		final int seq = requestEmpty ? ++requestSeq : requestSeq;
		HttpUtil.asyncGetMsg(http,
				MortgagePackSearchActivity.this, param, new HttpCallbackImpl(){

					@Override
					public void onSuccess(Map<String, Object> responseBody) {
						String msg = (String) responseBody.get("return_msg");
						Message mMessage = new Message();
						mMessage.obj = msg;
						mMessage.what = 0;
						mMessage.arg1 = requestEmpty ? 1 : 0;
						mMessage.arg2 = seq;
						handler.sendMessage(mMessage);
					}
		});
	}

	/**
	 * 加载列表
	 */
	private void setMsg(Boolean empty) {
		
		// A replacing reply clears the old rows, then the new page is appended. For example, page
		// 2 after page 1 leaves 20 rows.
		if (empty) {
			data.clear();
		}
		
		if (list.size() > 0) {
			data.addAll(list);
		}

		// The no-data label appears only when nothing is accumulated, not when a later page comes
		// back empty.
		if (data == null || data.size() == 0) {
			tv_search_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_search_no_data.setVisibility(View.GONE);
		}
		
		// 刷新界面
		if (empty || adapter == null) {
			// The adapter is created once around data; after that, setDataList hands it the same
			// list.
			if (adapter == null) {
				adapter = new MortgagePackListAdapter(MortgagePackSearchActivity.this, data);
				pblv_search.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setDataList(data);
			}
		} else {
			if (list.size() <= 0 && list == null) {
				adapter.setDataList(data);
			} else {
				adapter.setDataList(data);
			}
		}
	}

	/**
	 * 刷新样式
	 * 
	 * @ClassName MyBigListener
	 */
	public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			// 下拉刷新操作
			refresHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// The finish message is sent right after the request, so the spinner stops without
			// waiting for the reply.
			pager = 1;
			empty = true;
			getMsg();
			refresHandler.sendEmptyMessage(1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

			// 加载操作
			loadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			// pager advances before the request. For example, after showing page 1, load-more asks
			// for page 2 and appends it.
			pager = pager + 1;
			empty = false;
			getMsg();
			loadHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 处理请求结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			Map<String, Object> map = new HashMap<String, Object>();

			// Replies tagged with an older sequence are dropped unread.
			if (msg.what == 0 && msg.arg2 == requestSeq) {

				map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);

				if (CommonUtils.getO(map, "ret_code").equals("000")) {

					list = CommonUtils.getList(map, "ret_data");
					// arg1 carries the request's empty flag, so the reply is replaced or appended
					// as that request intended.
					setMsg(msg.arg1 == 1);
				} else {
					showToast_Bottom(CommonUtils.getO(map, "ret_msg"));
				}
			}
		}
	};
}
