/*
 * Lets a user search commission rows by a typed keyword and page through the results in a
 * pull-to-refresh list. A search, from the soft keyboard's Search key or the header button, or a
 * pull-down resets the page to 1 and calls getHttp with true. A pull-up increments the page and
 * calls getHttp with false. getHttp posts the query asynchronously, and its callback tags the
 * reply 0 for a fresh list or 1 for an appended page before handing it to handler, which builds or
 * feeds one of two adapters. The isPerson flag from the launching Intent decides the endpoint, the
 * request fields, the reply shape and the adapter, so init must read it before any request.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.PersonProductManagerCommissionAdapter;
import com.velroto.moa.business.commission.adapter.ProductManagerCommissionAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerCommissionSecondarySearchActivity extends BaseActivity implements View.OnClickListener {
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
     * Page number sent with each request, starting at 1; every search and pull-down resets it to
     * 1, and each pull-up increments it.
     */
    private int page = 1;
    private int page_size = 10;
    private ProductManagerCommissionAdapter adapter = null;
    private PersonProductManagerCommissionAdapter person_adapter = null;

    /**
     * Rows currently shown: handler case 0 replaces this with the first page's list, and case 1
     * grows that same list in place before handing it back to the adapter.
     */
    private List<Map<String, Object>> list_info = new ArrayList<>();
    private MyBigListener listener = null; // 下拉刷新
    private List<Map<String, Object>> list = null;
    private Map<String, String> type_map = null;
    private InputMethodManager imm;
    /**
     * Last submitted keyword, sent as personnel_info; it stays "" until a search runs, so a
     * pull-down before any search sends an empty keyword.
     */
    private String search = "";
    private String dept_ids = "";//主管部门
    private String statics_month = "";
    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info = null;
    private boolean isPerson = false;
    private String url = "";
    private int personnel_id = 0;//查询个人列表时候，相应的id
    private String money_all = "";//团队总结佣

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // In person mode the reply is a map holding the rows under saleman_data and a
                    // formatted team total under team_comm_mon_fmt, which the person adapter also
                    // receives.
                    if (isPerson) {
                        Map<String, Object> allMap = (Map<String, Object>) msg.obj;
                        list_info = (List<Map<String, Object>>) allMap.get("saleman_data");
                        money_all = (String) allMap.get("team_comm_mon_fmt");
                        person_adapter = new PersonProductManagerCommissionAdapter(getApplicationContext(),
                                list_info, statics_month, isPerson, money_all);
                        lv_approval_list.setAdapter(person_adapter);
                    } else {
                        list_info = (List<Map<String, Object>>) msg.obj;
                        adapter = new ProductManagerCommissionAdapter(getApplicationContext(), list_info, statics_month, isPerson);
                        lv_approval_list.setAdapter(adapter);
                    }
                    // Passes the new rows, the tip view and the list container to
                    // CommonUtils.setTip so the screen reflects this row list.
                    CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    break;
                case 1:
                    // A page tagged 1 that arrives before a first page has built the matching
                    // adapter is dropped, since there is nothing to append to.
                    if (isPerson ? person_adapter == null : adapter == null) break;
                    if (isPerson) {
                        Map<String, Object> m_map = (Map<String, Object>) msg.obj;
                        List<Map<String, Object>> ll = (List<Map<String, Object>>) m_map.get("saleman_data");
                        String money_all = (String) m_map.get("team_comm_mon_fmt");
                        // A non-empty page is appended and passed with false; an empty or null
                        // page leaves the rows as they are and passes true. The non-empty branch
                        // passes the total kept from the first page, while the empty branch passes
                        // this reply's total from the local money_all.
                        if (ll != null && ll.size() > 0) {
                            list_info.addAll(ll);
                            person_adapter.setData(list_info, false, ManagerCommissionSecondarySearchActivity.this.money_all);
                        } else {
                            person_adapter.setData(list_info, true, money_all);
                        }
                    } else {
                        List<Map<String, Object>> info = (List<Map<String, Object>>) msg.obj;
                        if (info != null && info.size() > 0) {
                            list_info.addAll(info);
                            adapter.setData(list_info, false);
                        } else {
                            adapter.setData(list_info, true);
                        }
                    }

                    break;
            }
        }
    };
    private Boolean empty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        et_search_primary_word.setHint("请输入客户经理姓名/工号");
        //初始化
        Intent intent = getIntent();
        // Defaults to false when the extra is absent; dept_ids and personnel_id are read only
        // outside person mode, because only that mode sends them.
        isPerson = intent.getBooleanExtra("isPerson", false);
        if (!isPerson) {
            dept_ids = intent.getStringExtra("dept_ids");
            personnel_id = intent.getIntExtra("personnel_id", 0);
        }
        statics_month = intent.getStringExtra("statics_month");
        listener = new MyBigListener();
        pulllistview.setOnRefreshListener(listener);
        head_back.setOnClickListener(this);
        head_search.setOnClickListener(this);
        et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是“Search”键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keyWorldSearch();
                }
                // Returning false lets the editor go on with its default handling of the action.
                return false;
            }
        });

    }

    /**
     * 二级查询
     *
     * @param empty true 时重新加载列表，false 时追加下一页
     */
    private void getHttp(final boolean empty) {
        this.empty = empty;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("page_size", page_size);
        params.put("statics_month", statics_month);
        params.put("personnel_info", search);
        // Person mode queries by manager with only the common fields; otherwise the saleman
        // endpoint also gets the department ids and the personnel id from the Intent.
        if (isPerson) {//判断是什么用户进来的
            url = "/inve/getTeamCommMonByManager.do";
        } else {
            params.put("dept_ids", dept_ids);
            params.put("personnel_id", personnel_id);
            url = "/inve/getTeamCommMonBySaleman.do";

        }

        HttpUtil.asyncGetMsg(url, ManagerCommissionSecondarySearchActivity.this, params, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // The tag comes from the empty argument captured when getHttp was called, not from
                // the empty field, so each reply keeps the mode of its own request.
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
     * 条件查询方法
     */
    private void keyWorldSearch() {
        // Concatenating with "" turns the Editable into a String; whitespace-only input is not
        // empty and is submitted.
        search = et_search_primary_word.getText() + "";
        if (TextUtils.isEmpty(search)) {
            Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
        } else {
            CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
            // Starting again at page 1 with true makes the reply replace the list instead of
            // appending to it.
            page = 1;
            getHttp(true);
        }
    }

    @SuppressLint("HandlerLeak")
    public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            Handler hand = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case 1:
                            // 千万别忘了告诉控件刷新完毕了哦！
                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            break;
                    }
                }

                ;
            };
            // The finish message is posted right after the request is queued, so the refresh
            // indicator stops before the reply arrives; handler case 0 replaces the list later.
            page = 1;
            getHttp(true);
            hand.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            Handler hand = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case 1:
                            // 千万别忘了告诉控件刷新完毕了哦！
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            break;
                    }
                }

                ;
            };
            // The page advances before the request; for example, after a search at page 1, one
            // pull-up asks for page 2 with page_size 10.
            page++;
            getHttp(false);
            hand.sendEmptyMessage(1);
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_secondary_search;
    }
}
