/*
 * Runs a keyword search against a paged document list fetched with GET requests and shows typed
 * MyDocumentVo rows in a pull-to-refresh list. Nothing loads until the user searches with the
 * button or the keyboard's search key. keyWorldSearch then sets the shared search, page and
 * isRefresh fields and calls obtinMsg with flag 0 to replace the list, or flag 2 when the keyword
 * is empty. Pull-up uses flag 1 to append. On success obtinMsg passes the raw return_msg text to
 * handler, which converts ret_data into MyDocumentVo objects with Gson, removes duplicates from
 * appended pages and updates the adapter. Pull gestures pass their own Handler, which obtinMsg
 * signals with code 1 on success or failure to end the animation.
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
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.MyDocumentAdapter;
import com.velroto.moa.ioa.document.vo.MyDocumentVo;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关键字搜索
 */
public class MyDocumentSearchActivity extends BaseActivity implements OnClickListener {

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
    private ListView lv_my_document_list = null;// 列表

    /**
     * Fetched once in init and then reused by the editor listener and by handler to hide the
     * keyboard.
     */
    private InputMethodManager imm;

    private int page = 1;// 查看第一页
    private int page_size = 10;// 每次加载条数

    private MyDocumentAdapter adapter = null;// 列表数据适配器
    private List<String> list = null;

    private Map<String, String> type_map = null;
    /**
     * Null until the first flag-0 response with ret_code 000. Pull-up falls back to flag 2 while
     * it is still null.
     */
    private List<MyDocumentVo> list_info = null;// 存放获取的列表信息

    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info = null;

    private String search = "";// 搜索内容
    /**
     * Only keyWorldSearch sets this. Before the first search, pull-down and pull-up both send flag
     * 2 and so show the tip instead of a list.
     */
    private boolean isRefresh = false;// 上下滑判断有/没输入搜索内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // This must run before any keyboard hiding, because the editor listener and handler both
        // use imm.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        et_search_primary_word.setHint("搜索单据类型/员工姓名/工号");
        pulllistview.setOnRefreshListener(new MyBigListener());

        // 点击手机键盘上搜搜键
        et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // 将输入状态关闭
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                        keyWorldSearch();
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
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
        // isRefresh lets later pulls query again, and page goes back to 1 so the response replaces
        // the list. An empty box sends flag 2 instead of flag 0.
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
        // context is the activity only when no pull handler is given. Pull-triggered requests pass
        // null to HttpUtil.
        MyDocumentSearchActivity context = null;

        if (_handler.length == 0) {
            context = this;
        }

        // Parameters are read at call time. For example, after a search and two pull-ups the
        // request carries page 3, size 10 and the last searched text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("size", page_size);
        map.put("search", search);

        // The request is sent even for flag 2. For that flag, the response only selects the
        // no-keyword view.
        HttpUtil.asyncGetMsg("ioa/getOrderList.do", context, map, new HttpCallbackImpl() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                String resultString = "" + result.get("return_msg");

                Message obtain = Message.obtain();

                // Message.obtain starts with what set to 0. The checks copy the flag into what,
                // and callers only ever pass 0, 1 or 2.
                if (flag == 0) {
                    obtain.what = 0;
                }
                if (flag == 1) {
                    obtain.what = 1;
                }
                if (flag == 2) {
                    obtain.what = 2;
                }

                // Ends the pull animation through code 1 before the result is posted to handler.
                if (_handler.length > 0) {
                    _handler[0].sendEmptyMessage(1);
                }

                obtain.obj = resultString;
                handler.sendMessage(obtain);
            }

            @Override
            public void onError(Map<String, Object> map) {
                super.onError(map);
                // A failed request ends the pull animation too.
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
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            switch (msg.what) {
                case 0:// 查询

                    Map<String, String> resultMap = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    if ("000".equals(resultMap.get("ret_code"))) {
                        // ret_data is written back to JSON and read again with a TypeToken. This
                        // turns the generic structure that handleMsg produced into a typed List of
                        // MyDocumentVo.
                        String ret_data = gson.toJson(resultMap.get("ret_data"));
                        list_info = gson.fromJson(ret_data, new TypeToken<List<MyDocumentVo>> () {
                        }.getType());

                        // A new adapter is built on each search. The list object it wraps is the
                        // one that later pull-ups extend.
                        adapter = new MyDocumentAdapter(MyDocumentSearchActivity.this, list_info);
                        lv_my_document_list.setAdapter(adapter);

                        CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    }

                    break;
                case 1:// 上拉加载更多
                    Map<String, String> returnMap = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    if ("000".equals(returnMap.get("ret_code"))) {
                        String returnString = gson.toJson(returnMap.get("ret_data"));
                        List<MyDocumentVo> returnList = gson.fromJson(
                                returnString, new TypeToken<List<MyDocumentVo>> () {
                                }.getType());
                        // A null or empty page adds nothing and calls setDataList with true. A
                        // page with rows calls it with false.
                        if (null != returnList && returnList.size() > 0) {//有更多数据
                            list_info.addAll(returnList);

                            //去掉重复的
                            List<MyDocumentVo> uniqueList = new ArrayList<MyDocumentVo> ();
                            // Keeps the first of each group of equal entries, in order, judging
                            // equality with MyDocumentVo equals through Collections.frequency. For
                            // example, A,B plus a page B,C gives A,B,B,C and then A,B,C. Each
                            // check scans uniqueList, so the cost grows quadratically with the
                            // list.
                            for (MyDocumentVo vo : list_info) {
                                if (Collections.frequency(uniqueList, vo) < 1) {
                                    uniqueList.add(vo);
                                }
                            }
                            // list_info is refilled in place rather than replaced, so it remains
                            // the same object the adapter was built with.
                            list_info.clear();
                            list_info.addAll(uniqueList);

                            adapter.setDataList(list_info, false);
                        } else {
                            adapter.setDataList(list_info, true);
                        }
                        CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    }
                    break;
                case 2://无搜索条件
                    // No keyword: the tip is shown and the pull layout is hidden, regardless of
                    // the response body.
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
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };

            // Pull-down restarts at page 1. Once isRefresh is set, it re-runs the last search text
            // as a replacing load.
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

                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };

            // The page advances even when this call falls back to flag 2.
            page++;
            if (isRefresh && list_info != null) {
                obtinMsg(1, myHandler);
            } else {
                obtinMsg(2, myHandler);
            }

        }

    }

    @Override
    protected int getContentViewId() {
        // This layout is shared with BusinessDocumentSearchActivity, so the view ids bound above
        // exist in both classes.
        return R.layout.activity_my_document_ssearch;
    }

}
