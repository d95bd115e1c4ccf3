/*
 * Runs a keyword search against a paged server list and shows the rows in a pull-to-refresh list.
 * Resume, the search button, the keyboard's search key, pull-down and pull-up all set the shared
 * page field, and resume and search also set search and isRefresh. Each of them then calls
 * obtinMsg with flag 0 to replace the list, 1 to append a page, or 2 when there is no keyword. On
 * success obtinMsg passes the raw return_msg text to handler, using the flag as the message code,
 * and handler updates the list, the adapter and the tip view. Pull gestures pass their own
 * Handler, which obtinMsg signals with code 1 when the request ends, so the pull animation stops
 * on success and on failure.
 */
package com.velroto.moa.search.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.BusinessDocumentAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关键字搜索
 */
public class BusinessDocumentSearchActivity extends BaseActivity implements OnClickListener {

    @BindView(id = R.id.ll_search_layout)
    private LinearLayout ll_search_layout = null;// 搜索内容的布局
    @BindView(id = R.id.head_back)
    private ImageView head_back = null;// 搜索前面的返回什么玩意
    @BindView(id = R.id.head_input)
    private EditText et_search_primary_word = null;// 输入框
    @BindView(id = R.id.head_search)
    private TextView head_search = null;// 搜索按钮文本
    // 上下滑动控件
    @BindView(id = R.id.ll_transferrecord_refreshview)
    private PullToRefreshLayout pulllistview = null;
    @BindView(id = R.id.lv_my_document_list)
    private ListView lv_business_document_list = null;// 列表

    /**
     * Page numbers start at 1. Resume, a new search and pull-down reset it to 1, and each pull-up
     * adds one, even when that pull-up falls back to flag 2.
     */
    private int page = 1;// 查看第一页
    private int page_size = 10;// 每次加载条数

    /**
     * Sent unchanged as query_type on every request, because nothing in this class assigns it
     * again.
     */
    private String drop = "001";
    private BusinessDocumentAdapter adapter = null;// 列表数据适配器
    /**
     * Null until the first flag-0 response with ret_code 000. After that, the same list object
     * backs the adapter, so flag-1 pages are appended to it in place, and onLoadMore asks for more
     * only once it is non-null.
     */
    private List<Map<String, Object>> list_info = null;// 存放获取的列表信息

    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info = null;

    private String search = "";// 搜索内容
    /**
     * Set true by onResume and keyWorldSearch and never set back to false here. While it is false,
     * the pull listener sends flag 2 instead of a real query.
     */
    private boolean isRefresh = false;// 上下滑判断有/没输入搜索内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());

        // This runs on the first show as well as on every return, so the list loads on entry and
        // reloads from page 1 with whatever text is still in the box.
        isRefresh = true;
        page = 1;

        // Concatenation turns the Editable into a String that can be compared with the empty
        // string and sent. An empty box takes the flag-2 path.
        search = et_search_primary_word.getText() + ""; // 搜索内容

        if (("").equals(search)) {
            obtinMsg(2);
        } else {
            obtinMsg(0);
        }
    }

    private void init() {
        et_search_primary_word.setHint("搜索客户姓名/短工号/客户经理");
        pulllistview.setOnRefreshListener(new MyBigListener());

        // 点击手机键盘上搜搜键
        et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only the keyboard's search action is handled. Returning false leaves every
                    // action unconsumed, so the editor's default handling still runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        // 将输入状态关闭
                        View view = BusinessDocumentSearchActivity.this.getWindow().peekDecorView();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        keyWorldSearch();
                        break;
                }
                return false;
            }
        });

        head_search.setOnClickListener(this);
        head_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.head_back:// 搜索前的收拾布局还原操作（返回）
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();

                break;
            case R.id.head_search:// 搜索
                keyWorldSearch();
                break;

        }

    }

    /**
     * 重置搜索内容
     */
    private void keyWorldSearch() {

        // Starts a fresh query. isRefresh lets later pulls query again, search is the text sent to
        // the server, and page goes back to 1 so the flag-0 response replaces the list instead of
        // extending it.
        isRefresh = true;
        String searchInfo = et_search_primary_word.getText() + "";

        CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
        search = searchInfo;
        page = 1;

        if (searchInfo.equals("")) {
            obtinMsg(2);
        } else {
            obtinMsg(0);
        }
    }

    Gson gson = new Gson();

    /**
     * 发请求获取列表信息
     *
     * @param flag 控制加载方式
     */
    private void obtinMsg(final int flag, final Handler... _handler) {
        // Every field is read at call time, so callers must set page and search first. For
        // example, after a fresh search and two pull-ups the body carries page 3 with page_size
        // 10.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("page", page);
        map.put("page_size", page_size);
        map.put("query_type", drop);
        map.put("searchInfo", search);
        map.put("version", CommonUtils.getVersionName());
        System.out.println("map " + map);

        // The request is sent even for flag 2. For that flag, the response only selects the
        // no-keyword view.
        HttpUtil.asyncPostMsg("/inve/phoneGetRedeemByQueryInfoMoa.do", this, map, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                String resultString = "" + result.get("return_msg");

                // Message.obtain hands back a message whose what is 0. The three checks copy the
                // flag into what, and callers only ever pass 0, 1 or 2.
                Message obtain = Message.obtain();

                if (flag == 0) {
                    obtain.what = 0;
                }
                if (flag == 1) {
                    obtain.what = 1;
                }
                if (flag == 2) {
                    obtain.what = 2;
                }

                // The pull gesture's handler receives code 1, which ends its animation. It is sent
                // before the result is posted to handler.
                if (_handler.length > 0) {
                    _handler[0].sendEmptyMessage(1);
                }
                // obj carries the raw return_msg text. If that key is absent, the concatenation
                // yields the four-letter string null.
                obtain.obj = resultString;
                handler.sendMessage(obtain);
            }

            @Override
            public void onError(Map<String, Object> map) {
                super.onError(map);
                // A failed request stops the pull animation too.
                if (_handler.length > 0) {
                    _handler[0].sendEmptyMessage(1);
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // 隐藏手机键盘
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            switch (msg.what) {
                case 0://查询
                    Map<String, Object> resultMap = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    // Only ret_code 000 counts as success. Any other code leaves the current list,
                    // adapter and tip untouched.
                    if ("000".equals(resultMap.get("ret_code"))) {
                        list_info = (List<Map<String, Object>>) resultMap.get("ret_data");
                        System.out.println(list_info);

                        // A new adapter wraps the returned list object, and later flag-1 responses
                        // append to that same object.
                        adapter = new BusinessDocumentAdapter(
                                BusinessDocumentSearchActivity.this, list_info);
                        lv_business_document_list.setAdapter(adapter);

                        CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    }

                    break;
                case 1:// 上拉加载更多

                    Map<String, Object> returnMap = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    if ("000".equals(returnMap.get("ret_code"))) {

                        List<Map<String, Object>> returnList = (List<Map<String, Object>>) returnMap.get("ret_data");

                        // Rows are appended in place to the list the adapter already holds, so
                        // notifyDataSetChanged is enough to show them. This relies on an earlier
                        // flag-0 success having set list_info and adapter.
                        list_info.addAll(returnList);
                        adapter.notifyDataSetChanged();

                        CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    }

                    break;
                case 2:// 无搜索条件


                    // No keyword: the tip is shown and the whole pull layout is hidden, whatever
                    // the response contained.
                    tv_tip_info.setVisibility(View.VISIBLE);
                    pulllistview.setVisibility(View.GONE);
                    break;

            }

        }
    };

    /**
     * 上拉加载，下拉刷新
     */
    @SuppressLint("HandlerLeak")
    public class MyBigListener implements OnRefreshListener {

        /**
         * 下拉刷新
         */
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

            //刷新
            final Handler myHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {

                    // Only code 1, which obtinMsg sends when its request ends, closes the
                    // pull-down animation.
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }

                }
            };

            // Pull-down always restarts at page 1. Once isRefresh is set, it re-runs the last
            // search text as a replacing flag-0 load.
            page = 1;
            if (isRefresh) {
                obtinMsg(0, myHandler);
            } else {
                obtinMsg(2, myHandler);
            }

        }

        /**
         * 上拉加载
         */
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            final Handler myHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                }
            };

            // The page advances before the request. For example, with page_size 10, the second
            // page brings rows 11 to 20, which the flag-1 branch appends.
            page++;
            if (isRefresh && list_info != null) {
                obtinMsg(1, myHandler);
            } else {
                obtinMsg(2, myHandler);
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 返回键收回手机键盘
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View v = this.getWindow().peekDecorView();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            finish();
        }
        // The back key hides the keyboard and finishes the activity. False is returned for every
        // key code.
        return false;
    }

    @Override
    protected int getContentViewId() {
        // This is the same layout id that MyDocumentSearchActivity uses, so both classes bind the
        // same view ids.
        return R.layout.activity_my_document_ssearch;
    }

}
