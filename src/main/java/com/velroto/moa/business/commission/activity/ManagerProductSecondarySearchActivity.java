/*
 * Searches one team's commission data by a typed keyword and shows it in a pull-to-refresh list
 * whose rows expand on tap to reveal details. The launching Intent fixes the month, personnel,
 * commission items, optional department and rule type. A search or pull-down resets the page and
 * calls getHttp with true, and a pull-up advances the page and calls it with false. The async
 * callback tags the reply 0 or 1 and hands it to handler, which on the main thread either builds a
 * new adapter or appends to the existing one. Every branch chooses between the two adapters with
 * the same base_rule_type test, so later calls reach the adapter that case 0 built.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.ManagerProductCommissionAdapter;
import com.velroto.moa.business.commission.adapter.RuleManagerProductCommissionAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerProductSecondarySearchActivity extends BaseActivity implements View.OnClickListener {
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
    private int page = 1;
    private int page_size = 10;
    private ManagerProductCommissionAdapter adapter = null;
    private RuleManagerProductCommissionAdapter ruleAdapter = null;
    /**
     * Null until the first reply arrives; onLoadMore relies on this to skip paging before anything
     * has been shown.
     */
    private List<Map<String, Object>> list_info = null;
    private MyBigListener listener = null; // 下拉刷新
    private List<String> list = null;
    private Map<String, String> type_map = null;
    private InputMethodManager imm;
    private String search = "";
    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info = null;
    private String date_code;
    /**
     * init replaces this with the Intent extra, which may be null; only the exact string "0"
     * selects ManagerProductCommissionAdapter, so null or any other value selects the rule
     * adapter.
     */
    private String base_rule_type = "";
    private String comm_item_ids;
    private String personnel_ids;
    private String dept_id = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    list_info = (List<Map<String, Object>>) msg.obj;
                    if ("0".equals(base_rule_type)) {
                        adapter = new ManagerProductCommissionAdapter(getApplicationContext(), list_info);
                        lv_approval_list.setAdapter(adapter);
                    } else {
                        ruleAdapter = new RuleManagerProductCommissionAdapter(getApplicationContext(), list_info);
                        lv_approval_list.setAdapter(ruleAdapter);
                    }

                    CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    break;
                case 1:
                    // Case 1 uses the adapter without a null check, so it depends on case 0 having
                    // built the adapter for the current rule type; the list_info check in
                    // onLoadMore keeps pull-ups from requesting before then.
                    List<Map<String, Object>> info = (List<Map<String, Object>>) msg.obj;

                    // A non-empty page is added to the same list object and passed with false; an
                    // empty or null page leaves the rows untouched and passes true.
                    if (info != null && info.size() > 0) {
                        list_info.addAll(info);
                        if ("0".equals(base_rule_type)) {
                            adapter.setData(list_info, false);
                        } else {
                            ruleAdapter.setData(list_info, false);
                        }
                    } else {
                        if ("0".equals(base_rule_type)) {
                            adapter.setData(list_info, true);
                        } else {
                            ruleAdapter.setData(list_info, true);
                        }
                    }
                    break;
                case 2:
                    tv_tip_info.setVisibility(View.VISIBLE);
                    pulllistview.setVisibility(View.GONE);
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
        head_back = (ImageView) findViewById(R.id.head_back);
        et_search_primary_word.setHint("请输入他项资产受让人");
        //初始化
        Intent intent = getIntent();
        date_code = intent.getStringExtra("statics_month");
        // Read from the extra named personel_id, spelled with one l, so the launching code must
        // use that exact key.
        personnel_ids = intent.getStringExtra("personel_id");
        comm_item_ids = intent.getStringExtra("comm_item_ids");
        dept_id = intent.getStringExtra("dept_id");
        base_rule_type = intent.getStringExtra("base_rule_type");
        listener = new MyBigListener();
        pulllistview.setOnRefreshListener(listener);

        head_back.setOnClickListener(this);
        head_search.setOnClickListener(this);
        et_search_primary_word
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // 判断是否是“Search”键
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            keyWorldSearch();
                        }
                        return false;
                    }
                });
        // Expanding works on the row views on screen rather than on adapter data. ListView
        // children cover only the visible rows, so the child index is position minus the first
        // visible position; for example, tapping position 12 while row 9 is at the top gives child
        // 3.
        lv_approval_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //获得当前的View
                View mView = parent.getChildAt(position
                        - parent.getFirstVisiblePosition());
                View view_line = mView.findViewById(R.id.customer_manager_line);
                TextView tv_detail_button = (TextView) mView
                        .findViewById(R.id.tv_detail_button);
                LinearLayout ll_product_information = (LinearLayout) mView.findViewById(R.id.ll_product_information);
                View practical_line = mView.findViewById(R.id.practical_line);
                // The detail block, its two divider lines and the button's blue or gray dot toggle
                // together, depending on whether the detail block is hidden now.
                if (ll_product_information.getVisibility() == View.GONE) {
                    tv_detail_button
                            .setBackgroundResource(R.drawable.bill_point_blue);
                    ll_product_information.setVisibility(View.VISIBLE);
                    practical_line.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                } else {
                    tv_detail_button
                            .setBackgroundResource(R.drawable.bill_point_gray);
                    ll_product_information.setVisibility(View.GONE);
                    practical_line.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                }

                // The refresh goes to whichever adapter matches base_rule_type, the same choice
                // handler made when it built the adapter.
                if ("0".equals(base_rule_type)) {
                    adapter.notifyDataSetChanged();
                } else {
                    ruleAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getHttp(final boolean empty) {
        this.empty = empty;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("page_size", page_size);
        params.put("statics_month", date_code);
        // The Intent values are sent as given, even when null; only dept_id is left out when it is
        // null or empty.
        params.put("personnel_id", personnel_ids);
        params.put("comm_item_ids", comm_item_ids);
        params.put("personnel_info", search);
        if (!TextUtils.isEmpty(dept_id)) {
            params.put("dept_id", dept_id);
        }
        // Every rule type uses this one endpoint; the rule type affects only how the reply is
        // displayed.
        HttpUtil.asyncGetMsg("/inve/getTeamCommMonByData.do", ManagerProductSecondarySearchActivity.this, params, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // The tag comes from the empty argument captured for this request, not from the
                // empty field, so each reply keeps the mode of its own call.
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
        // Concatenating with "" turns the Editable into a String; whitespace-only input counts as
        // non-empty and is submitted.
        search = et_search_primary_word.getText() + "";
        if (TextUtils.isEmpty(search)) {
            Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
        } else {
            CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
            // Going back to page 1 with true makes handler case 0 replace the whole list and
            // adapter with the search result.
            page = 1;
            getHttp(true);
        }
    }

    /**
     * 刷新的listener
     */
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
            // The finish message is posted as soon as the request is queued, so the indicator
            // stops before the reply; the list is replaced later in handler case 0.
            page = 1;
            getHttp(true);
            hand.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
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
            // With no first page yet, the pull-up is finished at once and page stays the same, so
            // no append request is made before case 0 has set list_info.
            if (list_info == null) {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                return;
            }
            // The page advances before the request; for example, after a search at page 1, one
            // pull-up asks for page 2 with page_size 10.
            page++;
            getHttp(false);
            hand.sendEmptyMessage(1);
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.product_activity_secondary_search;
    }
}
