/*
 * Searches the customer list on the server by a typed keyword and shows the results in a
 * pull-to-refresh list that loads ten records per page. A search, a pull-down refresh or a return
 * from the customer detail screen resets page to 1 and calls getHttp(true), while a pull-up
 * increments page and calls getHttp(false). The response is posted to handler, which stores the
 * rows in list and the replace-or-append flag in empty. setList then merges list into data, the
 * list the adapter shows, and switches the empty tip and the no-more-data footer on or off.
 */
package com.velroto.moa.business.customermanager.activity;

import android.annotation.SuppressLint;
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
import com.velroto.moa.business.customermanager.adapter.CustomerManagerAdapter;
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
 * @ClassName: CustomerManagerSearchActivity
 * @Description: 客户管理搜索界面
 */
public class CustomerManagerSearchActivity extends BaseActivity{
    @BindView(id = R.id.ll_customer_manager)
    private PullToRefreshLayout refresh_view;
    @BindView(id = R.id.listview_customer_manager)
    private PullableListView pullList;
    @BindView(id = R.id.head_input)
    private EditText head_input;
    @BindView(id = R.id.head_search)
    private TextView tv_search;
    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info = null;

    /**
     * Footer row inflated once in init; it is attached when a load-more returns no rows and
     * detached on the next full reload, with mFooterViewInfos recording whether it is attached.
     */
    private View footView;
    private int page = 1;
    /**
     * Rows of the latest response only, replaced by each handler message.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * All rows shown so far; the adapter and the item click listener both read this list, so a
     * list position maps to an index here.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private Boolean empty = true; // 下拉刷新为true
    private int mFooterViewInfos = 0; // 是否存在页脚组件，用于判断是否加载或删除“没有数据组件”
    private CustomerManagerAdapter adapter = null;
    /**
     * Trimmed keyword of the last search; later refreshes and page loads resend it, so they keep
     * the same filter until a new search.
     */
    private String input = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // arg1 carries the flag getHttp set for this request: 1 replaces data, 0
                    // appends to it.
                    empty = msg.arg1 == 1;
                    // obj holds the rows delivered with the success message; setList checks it for
                    // null and empty before using it.
                    list = (List<Map<String, Object>>) msg.obj;
                    setList();
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        head_input.setHint("搜索他项资产受让人");

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速重复点击时间
                if(CommonUtils.filter()){
                    return;
                }

                keyWorldSearch();
            }
        });

        head_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false marks the
                // action as not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {// 隐藏软键盘
                        CommonUtils.hideSoftKeyboard(CustomerManagerSearchActivity.this, view);
                    }

                    keyWorldSearch();
                }

                return false;
            }
        });
    }

    /**
     * @Title: keyWorldSearch
     * @Description: 定义关键字搜索动作
     */
    private void keyWorldSearch(){
        input = head_input.getText().toString().trim();
        // A blank entry only shows a toast and starts no request, so page and data stay as they
        // were.
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(CustomerManagerSearchActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
        } else {
            // 隐藏输键盘
            CommonUtils.hideSoftKeyboard(CustomerManagerSearchActivity.this,getWindow().getDecorView());
            // A new keyword always starts again from the first page and replaces the shown rows.
            page = 1;
            // 获取服务器数据
            getHttp(true);
        }
    }

    /**
     * @Title: init
     * @Description: 初始化
     */
    private void init() {
        MyListener listener = new MyListener();
        refresh_view.setOnRefreshListener(listener);
        footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);

        pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past data.size(), such as the footer row appended after the data
                // rows, open nothing.
                if (position < data.size()) {
                    Map<String, Object> map = data.get(position);
                    Intent intent = new Intent(CustomerManagerSearchActivity.this, CustomerInformationActivity.class);
                    intent.putExtra("costomer_id", CommonUtils.getO(map, "costomer_id"));
                    // Request code 0 makes onActivityResult reload the first page when the detail
                    // screen closes.
                    startActivityForResult(intent, 0);
                }
            }


        });
    }

    /**
     * @Title: getHttp
     * @Description: 获取服务器信息需要参数page
     */

    private void getHttp(final boolean empty) {
        // Carried with the response so setList knows whether to replace or append.
        this.empty = empty;
        Map<String, Object> map = new HashMap<String, Object>();
        // Example: after a search and two pull-ups the request sends page=3, size=10 and the
        // current keyword.
        map.put("page", page);
        map.put("size", 10);
        map.put("search", input);

        HttpUtil.asyncGetMsg("crm/getCustomerList.do", this, map, new HttpMsgCallbackImpl() {

            @Override
            public void onSuccess(Message msg) {
                // The response message is reused and tagged with what=200 so handler runs setList
                // on the thread that created it, the UI thread.
                msg.what = 200;
                msg.arg1 = empty ? 1 : 0;
                handler.sendMessage(msg);
            }
        },0);
    }

    /**
     * @Title: setList
     * @Description: 得到数据集后设置界面list
     */
    private void setList() {
        // For a full reload the old rows are dropped before the new page is added; for a load-more
        // the new rows are appended, e.g. 10 shown plus 4 returned gives 14.
        if (empty) {
            data.clear();
        }
        if (list != null && list.size() > 0) {
            data.addAll(list);
        }
        // The tip replaces the list area only when nothing at all is shown, not when a load-more
        // just returns no rows.
        if (data != null && data.size() > 0) {
            tv_tip_info.setVisibility(View.GONE);
            refresh_view.setVisibility(View.VISIBLE);
        } else {
            tv_tip_info.setVisibility(View.VISIBLE);
            refresh_view.setVisibility(View.GONE);
        }

        if (empty) {

            // The adapter is created on the first full reload; onLoadMore stops any pull-up before
            // that, so the append branch below always has an adapter.
            if (adapter == null) {
                adapter = new CustomerManagerAdapter(this, data);
                pullList.setAdapter(adapter);
            } else {

                // A full reload may bring further pages again, so the no-more-data footer is
                // detached.
                if (mFooterViewInfos > 0) {
                    pullList.removeFooterView(footView);
                    mFooterViewInfos = 0;
                }

                adapter.setData(data);
            }
        } else {
            if (list != null && list.size() > 0) {
                adapter.setData(data);
            } else {
                // 当没有更多数据时加载没有记录的组件
                if (mFooterViewInfos <= 0) {
                    pullList.addFooterView(footView);
                    mFooterViewInfos++;
                }
                adapter.setData(data);
            }
        }
    }

    /**
     * @Title: onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back hides the soft keyboard, when a decor view exists, and then finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 隐藏软键盘
            View view = this.getWindow().peekDecorView();

            if (view != null) {
                CommonUtils.hideSoftKeyboard(this, view);
            }

            finish();
        }
        return false;
    }


    /**
     * @Title: onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the detail screen opened by an item click reloads page 1 whatever the
        // result code.
        if (requestCode == 0) {
            page = 1;
            getHttp(true);
        }
    }

    /**
     * @ClassName: MyListener
     * @Description: 自定义刷新接口
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            @SuppressWarnings("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };

            page = 1;
            getHttp(true);
            // The finish message is posted right after the request starts, so the refresh
            // indicator closes independently of the server response, which arrives later through
            // the activity's handler.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 上拉加载操作

            @SuppressWarnings("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };

            // Before any full load there is nothing to append to, so the indicator is closed and
            // page is left unchanged.
            if (adapter == null) {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                return;
            }
            // Each pull-up asks for the next page of ten rows and appends it.
            page = page + 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_customer_manager_search;
    }
}
