/*
 * Shows paged commission rows for a department and month, filtered by a personnel keyword, in a
 * pull-to-refresh list. The launching intent supplies team name, department ids and month, stored
 * by init for every later request. A search from the button or keyboard, a pull-down or a pull-up
 * all call getHttp with the shared page counter. The asynchronous reply is posted to handler as
 * what 0 to rebuild the list or 1 to append a page, and the adapter here gets team name and month.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.GroupCommissionAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 二次搜索
 */
public class GroupSecondarySearchActivity extends BaseActivity  implements View.OnClickListener {
    

    @BindView(id = R.id.ll_search_layout)
    private LinearLayout ll_search_layout = null;
    @BindView(id = R.id.head_back)
    private ImageView head_back = null;
    @BindView(id = R.id.head_search)
    private TextView head_search = null;
    @BindView(id = R.id.head_input)
    private EditText et_search_primary_word = null;
    @BindView(id = R.id.ll_transferrecord_refreshview)
    private PullToRefreshLayout pulllistview = null;
    @BindView(id = R.id.lv_approval_list)
    private ListView lv_approval_list = null;
    /**
     * Current 1-based page; a new search or pull-down sets it to 1 and each pull-up adds one.
     */
    private int page = 1;
    private int page_size = 10;
    private GroupCommissionAdapter adapter = null;
    /**
     * The rows the adapter shows; a first-page reply replaces it and later pages are added to this
     * same list.
     */
    private List<Map<String, Object>> list_info = null;
    private MyListener listener = null;
    private List<Map<String, Object>> list = null;
    private Map<String, String> type_map = null;
    private Boolean empty = true;
    /**
     * Stays set after a search, so pull gestures reuse the last submitted keyword.
     */
    private String search = "";
    private boolean isRefresh = false;
    private String team_name = "";
    private String dept_ids;
    private String statics_month;
    private InputMethodManager imm;
    @BindView(id = R.id.tv_tip_info)
	private TextView tv_tip_info = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
    
    /**
     * The intent values are stored here because every request and the adapter read them; an absent
     * extra becomes null.
     */
    private void init() {
    	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	et_search_primary_word.setHint("搜索客户经理姓名/工号");
    	Intent intent = getIntent();
    	team_name = intent.getStringExtra("team_name");
    	dept_ids = intent.getStringExtra("dept_ids");
        statics_month = intent.getStringExtra("statics_month");
        
    	listener = new MyListener();
		pulllistview.setOnRefreshListener(listener);
        head_back.setOnClickListener(this);
        head_search.setOnClickListener(this);
        et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Action id 3 is the only one that hides the keyboard and searches; false is
                // returned so the event is not consumed.
                if (actionId == 3) {
                    imm.hideSoftInputFromWindow(
                            GroupSecondarySearchActivity.this.getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    keyWorldSearch();
                }
                return false;
            }
        });
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			
			finish();
			break;
		case R.id.head_search:
			keyWorldSearch();
			break;
		}
	}
    /**
     * @Description 关键字搜索
     */
    private void keyWorldSearch(){
    	// Converts the editor text with + ""; when empty a toast is shown and no request is made.
    	search = et_search_primary_word.getText() + "";
		if (TextUtils.isEmpty(search)) {
			Toast.makeText(GroupSecondarySearchActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
		} else {
			CommonUtils.hideSoftKeyboard(GroupSecondarySearchActivity.this, GroupSecondarySearchActivity.this.getWindow().getDecorView());
			// Each new keyword restarts at page 1 so its results replace the old list.
			page = 1;
			getHttp(true);
		}
    }

    /**
     * @Description 异步请求
     */
    private void getHttp( final boolean empty) {
    	this.empty = empty;

        Map<String, Object> params = new HashMap<String, Object>();
  	   	params.put("page", page);
  	   	params.put("page_size", page_size);
  	   	params.put("dept_ids", dept_ids);
  	   	params.put("statics_month", statics_month);
  	   	params.put("personnel_info", search);

        // In onSuccess the reply's what becomes 0 when the caller asked for a replacement and 1
        // for an append; it is then sent to handler so list changes happen on the main thread.
        HttpUtil.asyncGetMsg("/wms/mobpt/personnelcomm_dept_sta_v197.do",
                this, params, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						if (empty) {
	    					msg.what = 0;
						} else {
							msg.what = 1;
						}
                        handler.sendMessage(msg);
                    }
                }, 0);
    }
    @Override
	protected int getContentViewId() {
		return R.layout.activity_secondary_search;
	}
 
  //消息处理机制
  	@SuppressLint("HandlerLeak")
  	private Handler handler = new Handler(){
  		public void handleMessage(Message msg) {
  			switch(msg.what){
  			case 0:
  				// A fresh reply becomes the full list and gets a new adapter built with team name
  				// and month; setTip then receives the list with the tip view and refresh layout.
  				list_info = (List<Map<String,Object>>) msg.obj;
  				adapter = new GroupCommissionAdapter(
  						GroupSecondarySearchActivity.this.getApplicationContext(),
  						list_info,
  						team_name,
  						statics_month);
  				lv_approval_list.setAdapter(adapter);
  				CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
  				break;
  			case 1:
  				// Pages appended before any first page was shown are ignored, since nothing exists
  				// yet to extend.
  				if (list_info == null || adapter == null) {
  					break;
  				}
  				List<Map<String,Object>> list = (List<Map<String, Object>>) msg.obj;
				// A page with rows is appended, e.g. 10 shown plus 7 new gives 17, with false
				// passed to setData; a null or empty page keeps the rows and passes true.
				if (list != null && list.size() > 0) {
					list_info.addAll(list);
					adapter.setData(list_info,false);
				} else {
					adapter.setData(list_info,true);
				}
  				break;
  			default:
  				break;
  			}
  		}
  	};
    /**
  	 * 下拉刷新 上拉加载
  	 */
  	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
  		@Override
  		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
  			// 下拉刷新操作
  			Handler handler = new Handler() {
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
  			page = 1;
  			getHttp(true);
  			// Completion is signalled as soon as the request is sent, not when its reply arrives.
  			handler.sendEmptyMessage(1);
  		}

  		@Override
  		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
  			// 加载操作
  			Handler handler = new Handler() {

  				@Override
  				public void handleMessage(Message msg) {
  					switch (msg.what) {
  					case 1:
  						// 千万别忘了告诉控件加载完毕了哦！
  						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
  						break;
  					}
  				}
  			};
  			// Requests the following page, e.g. 2 after 1, and marks the reply for appending.
  			page++;
			getHttp(false);
			handler.sendEmptyMessage(1);
  		}
  	}
}
