/*
 * Shows a paged list of commission records for one commission item, fetched from the
 * getPersonnelCommMonMoa endpoint. The month, people, item and optional department come from the
 * launching Intent. init reads these extras and fills the header either for a person (the month is
 * shown) or for a manager (name and number are shown), then requests page 1. Each request's
 * callback posts the raw return_msg to the handler with what 0, which replaces the list, or what
 * 1, which appends to it. The listener, getHttp and the handler all share page, list_bean and
 * adapter.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.OtherItemAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他抽佣的二级界面
 */
public class OtherCommissionDetailActivity extends BaseActivity {

    @BindView(id = R.id.head_title)
    private TextView head_title = null;

    @BindView(id = R.id.bus_product_pullListView)
    private ListView listView = null;

    @BindView(id = R.id.bus_commission_pulltofresh_layout)
    private PullToRefreshLayout layout = null;

    @BindView(id = R.id.tv_no_data)
    private TextView tv_no_data = null;

    /**
     * Registered on the pull-to-refresh layout in init; its callbacks change page before calling
     * getHttp.
     */
    private RefreshViewListener listener = new RefreshViewListener();

    /**
     * Page number sent with each request; it starts at 1, is reset to 1 by pull-down and is
     * incremented by load-more. For example, two load-mores after opening send page 2 and then
     * page 3, each with page_size 10.
     */
    private int page = 1;
    private int page_size = 10;
    private OtherItemAdapter adapter = null;

    /**
     * True means the response replaces the list (what 0), false means it is appended (what 1). The
     * callback uses the value passed to the getHttp call that sent the request.
     */
    private boolean empty = false;

    //传过来的值
    private String date_code;//统计月份
    private String personnel_ids = ""; //人员ids
    private String comm_item_ids; //提成ids
    private String dept_id;


    private TextView tv_commission_date = null;
    private TextView tv_name = null;
    private TextView tv_number = null;
    private LinearLayout ll_manager_content = null;
    private boolean isPerson = false;
    /**
     * Starts as an empty list, so an append response that arrives before any replace response
     * still has a list to add to.
     */
    private List<Map<String, Object>> list_bean = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.bus_commission_product_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

    }

    private void init() {
        tv_commission_date = (TextView) findViewById(R.id.tv_commission_date);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        ll_manager_content = (LinearLayout) findViewById(R.id.ll_manager_content);

        Intent intent = getIntent();
        // When true, the month line is shown and the manager block is hidden; when false, the
        // reverse.
        isPerson = intent.getBooleanExtra("isPerson", false);
        if (isPerson) {
            ll_manager_content.setVisibility(View.GONE);
            tv_commission_date.setVisibility(View.VISIBLE);
            String dateStr = intent.getStringExtra("date");
            tv_commission_date.setText(dateStr);

        } else {
            ll_manager_content.setVisibility(View.VISIBLE);
            tv_commission_date.setVisibility(View.GONE);
            String manager_name = intent.getStringExtra("manager_name");
            String manager_number = intent.getStringExtra("manager_number");
            tv_name.setText(manager_name);
            tv_number.setText(manager_number);
        }

        String title = intent.getStringExtra("comm_item_name");
        head_title.setText(title);

        // Extra keys must match the sender's spelling, including personel_id; a missing extra
        // leaves the field null, and the null is still put into the request map.
        personnel_ids = intent.getStringExtra("personel_id");
        comm_item_ids = intent.getStringExtra("comm_item_ids");
        date_code = intent.getStringExtra("statics_month");
        dept_id = intent.getStringExtra("dept_id");

        layout.setOnRefreshListener(listener);

        // First load: page is still 1, and true makes the handler replace the list.
        getHttp(true);
    }

    @Override
    public void back(View v) {
        finish();
    }

    private void getHttp(Boolean b) {

        this.empty = b;
        // Captured as a final local so the anonymous callback reads this call's flag rather than
        // the field's value when the response arrives.
        final boolean replace = b;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("statics_month", date_code);
        params.put("page", page);
        params.put("page_size", page_size);
        //查询的个人或人员ID
        params.put("personnel_ids", personnel_ids);
        //提成item的ids
        params.put("comm_item_ids", comm_item_ids);
        // dept_id is sent only when it is non-empty; null or "" leaves the key out of the request.
        if (!TextUtils.isEmpty(dept_id)) {
            params.put("dept_id", dept_id);
        }

        HttpUtil.asyncGetMsg("/wfc/inve/getPersonnelCommMonMoa.do", this, params, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // Only return_msg is forwarded; string concatenation turns a missing value into
                // "null" instead of throwing here.
                String s = data.get("return_msg") + "";
                Message msg = Message.obtain();
                if (replace) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                msg.obj = s;
                handler.sendMessage(msg);
            }

        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 0:

                    Map<String, Object> result = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    if ("000".equals(result.get("ret_code"))) {
                        // Replace path: the returned list becomes list_bean, so later appends add
                        // onto this data. A null ret_data becomes an empty list, so appends and
                        // setTip always get a non-null list.
                        list_bean = (List<Map<String, Object>>) result.get("ret_data");
                        if (list_bean == null) {
                            list_bean = new ArrayList<>();
                        }

                        // A new adapter is built on every replace, so it always wraps the current
                        // list_bean.
                        adapter = new OtherItemAdapter(getApplicationContext(), list_bean);
                        listView.setAdapter(adapter);
                        CommonUtils.setTip(list_bean, tv_no_data, layout);
                    }
                    break;
                case 1:
                    Map<String, Object> result1 = CommonUtils.handleMsg(msg.obj + "", Map.class);
                    if ("000".equals(result1.get("ret_code"))) {
                        List<Map<String, Object>> list_bean_more = (List<Map<String, Object>>) result1.get("ret_data");
                        // If an append arrives before any replace has set an adapter, an adapter
                        // is first created over the existing list_bean.
                        if (adapter == null) {
                            adapter = new OtherItemAdapter(getApplicationContext(), list_bean);
                            listView.setAdapter(adapter);
                        }
                        // Rows are added only when the page returned data; an empty or null page
                        // leaves the list unchanged but still refreshes the adapter and tip.
                        if (list_bean_more != null && list_bean_more.size() > 0) {
                            list_bean.addAll(list_bean_more);
                            adapter.setData(list_bean);
                        } else {
                            adapter.setData(list_bean);
                        }

                        CommonUtils.setTip(list_bean, tv_no_data, layout);
                    }
                    break;

            }
        }
    };

    @SuppressLint("HandlerLeak")
    public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The message is posted right after getHttp returns, so the indicator is finished when
            // the main looper handles it, not when the HTTP response arrives.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // Reset before getHttp so the request asks for the first page again.
            page = 1;
            getHttp(true);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // Incremented before getHttp so the request carries the next page number, for example
            // 1 becomes 2.
            page++;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }

    }

}
