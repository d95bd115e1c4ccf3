/*
 * Searches commission records by person text for one month and item set, and shows them in a list
 * that can be pulled to refresh or to load further pages. init reads the fixed query values from
 * the Intent once. A search or pull gesture sets page and calls getHttp, whose callback posts the
 * response to handler. handler either builds a fresh adapter from the first page or appends later
 * pages to list_info. base_rule_type decides, at every step, which of the two adapters is used,
 * and tapping a row expands or collapses its detail views.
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
import com.velroto.moa.business.commission.adapter.ProductCommissionAdapter;
import com.velroto.moa.business.commission.adapter.RuleProductCommissionAdapter;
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
 * @ClassName: ProductSecondarySearchActivity
 * @Description: 搜索
 */
public class ProductSecondarySearchActivity extends BaseActivity implements View.OnClickListener {

    @BindView(id = R.id.ll_search_layout)
    private LinearLayout ll_search_layout = null;
    // 返回
    @BindView(id = R.id.head_back)
    private ImageView head_back = null;
    // 搜索
    @BindView(id = R.id.head_search)
    private TextView head_search = null;
    // 搜索框
    @BindView(id = R.id.head_input)
    private EditText et_search_primary_word = null;
    // 最外层视图
    @BindView(id = R.id.ll_transferrecord_refreshview)
    private PullToRefreshLayout pulllistview = null;
    @BindView(id = R.id.lv_approval_list)
    private ListView lv_approval_list = null;
    /**
     * Starts at 1; a keyboard search and a pull-to-refresh reset it to 1, while load-more raises
     * it before asking for the next page.
     */
    private int page = 1;
    /**
     * Fixed at 10 rows per request.
     */
    private int page_size = 10;

    private ProductCommissionAdapter adapter = null;
    private RuleProductCommissionAdapter ruleAdapter = null;
    /**
     * All rows loaded so far. A first-page response replaces it and later pages are appended, so
     * it stays null until the first page arrives.
     */
    private List<Map<String, Object>> list_info = null;
    private MyBigListener listener = null;
    private List<String> list = null;

    private Map<String, String> type_map = null;
    private InputMethodManager imm;
    // 搜索信息
    private String search = "";
    private String date_code;

    private String personnel_ids;
    private String comm_item_ids;
    /**
     * When true, personnel_ids is left out of the request.
     */
    private boolean isPerson = false;
    private String dept_id = "";
    /**
     * "0" selects ProductCommissionAdapter; any other value, including a missing extra (null),
     * selects RuleProductCommissionAdapter.
     */
    private String base_rule_type = "";

    // 提示信息
    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info = null;

    /**
     * Gets each response on the main thread: what 0 is a first page that replaces list and
     * adapter, and what 1 is a later page that extends the current data.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: { // 无分页
                    list_info = (List<Map<String, Object>>) msg.obj;
                    if ("0".equals(base_rule_type)) {
                        adapter = new ProductCommissionAdapter(getApplicationContext(), list_info);
                        lv_approval_list.setAdapter(adapter);
                    } else {
                        ruleAdapter = new RuleProductCommissionAdapter(getApplicationContext(), list_info, comm_item_ids);
                        lv_approval_list.setAdapter(ruleAdapter);
                    }
                    CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    break;
                }
                case 1:
                    // A later page that arrives before any first page has no list to extend, so it
                    // is dropped.
                    if (list_info == null) {
                        break;
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                    // setData gets false when the page brought rows and true when it brought none,
                    // so the adapter can tell the last page was reached.
                    if (list != null && list.size() > 0) {
                        list_info.addAll(list);
                        if ("0".equals(base_rule_type)) {
                            adapter.setData(list_info, false);
                        } else {
                            ruleAdapter.setData(list_info, false, comm_item_ids);
                        }
                    } else {
                        if ("0".equals(base_rule_type)) {
                            adapter.setData(list_info, true);
                        } else {
                            ruleAdapter.setData(list_info, true, comm_item_ids);
                        }
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        head_back = (ImageView) findViewById(R.id.head_back);
        et_search_primary_word.setHint("搜索他项资产受让人");
        Intent intent = getIntent();
        isPerson = intent.getBooleanExtra("isPerson", false);
        date_code = intent.getStringExtra("statics_month");
        personnel_ids = intent.getStringExtra("personel_id");
        comm_item_ids = intent.getStringExtra("comm_item_ids");
        base_rule_type = intent.getStringExtra("base_rule_type");
        dept_id = intent.getStringExtra("dept_id");
        listener = new MyBigListener();
        pulllistview.setOnRefreshListener(listener);
        head_back.setOnClickListener(this);
        head_search.setOnClickListener(this);
        et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    keyWorldSearch();
                }
                // Returning false leaves the editor's default action handling in place after the
                // search starts.
                return false;
            }
        });
        lv_approval_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the adapter position to a child of the visible rows, e.g. position 12 with
                // first visible 10 gives child 2.
                View convertView = parent.getChildAt(position - parent.getFirstVisiblePosition());
                View customerManagerLine = convertView.findViewById(R.id.customer_manager_line);
                TextView tv_detail_button = (TextView) convertView.findViewById(R.id.tv_detail_button);
                LinearLayout ll_product_information = (LinearLayout) convertView
                        .findViewById(R.id.ll_product_information);
                View practical_line = convertView.findViewById(R.id.practical_line);
                // Toggles the row: hidden details are shown with the blue marker, and shown
                // details are hidden with the gray one.
                if (ll_product_information.getVisibility() == View.GONE) {
                    tv_detail_button.setBackgroundResource(R.drawable.bill_point_blue);
                    ll_product_information.setVisibility(View.VISIBLE);
                    practical_line.setVisibility(View.VISIBLE);
                    customerManagerLine.setVisibility(View.VISIBLE);
                } else {
                    tv_detail_button.setBackgroundResource(R.drawable.bill_point_gray);
                    ll_product_information.setVisibility(View.GONE);
                    practical_line.setVisibility(View.GONE);
                    customerManagerLine.setVisibility(View.GONE);
                }
                // Only the adapter matching base_rule_type was created, so the refresh must use
                // the same branch as the handler.
                if ("0".equals(base_rule_type)) {
                    adapter.notifyDataSetChanged();
                } else {
                    ruleAdapter.notifyDataSetChanged();
                }
            };
        });
    }

    /**
     * getHttp stores its argument here as the mode of the most recent request.
     */
    private Boolean empty = true;

    /**
     * The callback reads the parameter, not the field, so each response is routed by the mode it
     * was requested with, even if a newer request has started.
     */
    private void getHttp(boolean empty) {
        this.empty = empty;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("page", page);
        param.put("page_size", page_size);
        param.put("statics_month", date_code);
        // The personnel filter is sent only for the non-person view.
        if (!isPerson) {
            param.put("personnel_ids", personnel_ids);
        }
        param.put("comm_item_ids", comm_item_ids);
        // Before any search, a pull-to-refresh sends the initial empty string.
        param.put("personnel_info", search);
        // A null or empty dept_id is not sent at all.
        if (!TextUtils.isEmpty(dept_id)) {
            param.put("dept_id", dept_id);
        }
        // Only onSuccess is overridden here; it sets what to 0 for a first page or 1 for a later
        // one and passes the message to handler.
        HttpUtil.asyncGetMsg("/wfc/inve/getPersonnelCommMonMoa.do", ProductSecondarySearchActivity.this, param,
                new HttpMsgCallbackImpl() {

                    @Override
                    public void onSuccess(Message msg) {
                        if (empty) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                        }
                        handler.sendMessage(msg);
                    };

                }, 0);
    }

    /**
     * A refresh asks for page 1 again and replaces the list; a load-more asks for the next page
     * and appends to it.
     */
    public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {

        @SuppressLint("HandlerLeak")
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            Handler handler_ = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }

            };
            page = 1;
            getHttp(true);
            // The finish message is posted right after the request starts, so the indicator closes
            // without waiting for the response.
            handler_.sendEmptyMessage(1);
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            Handler handler_ = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }

            };
            // Raised before the request, e.g. after page 1 has loaded, a load-more asks for page
            // 2.
            page++;
            getHttp(false);
            handler_.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back: // 返回
                finish();
                break;
            case R.id.head_search: // 输入框右侧的搜索
                keyWorldSearch();
                break;
        }
    }

    private void keyWorldSearch() {
        // Not trimmed, so text made only of spaces counts as a valid search.
        search = et_search_primary_word.getText() + "";
        if (TextUtils.isEmpty(search)) {
            Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
            // A new search always starts again from page 1 and replaces the shown rows.
            page = 1;
            getHttp(true);
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.product_activity_secondary_search;
    }

}
