/*
 * Shows a paged list of customer rows from the expiring-credit customer endpoint, ten rows per
 * request, merged into one adapter. Every load goes through getHttp, whose callback posts the rows
 * to the main-thread handler along with a replace-or-append flag. setList then rebuilds Data and
 * adds or removes a single empty-state footer. First start, pull-to-refresh and a return from the
 * detail screen with result 10 all reload page 1, while pulling up fetches the next page. Tapping
 * a row opens the detail screen with that customer's fields.
 */
package com.velroto.moa.wms.business1_9_0.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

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

public class CreditorRightDueActivity extends BaseActivity {

    @BindView(id = R.id.acd_pullList)
    private PullableListView pullList;
    @BindView(id = R.id.acd_refresh_view)
    private PullToRefreshLayout refresh_view;
    @BindView(id = R.id.head_ohter_btn)
    private ImageView head_ohter_btn;

    /**
     * Next page to request; it is set back to 1 before each replacing load and raised by one
     * before an appending load.
     */
    private int page = 1;
    /**
     * Rows from the latest reply only, cast from the message object; it may be null or empty, and
     * setList checks both before merging.
     */
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
    /**
     * All rows shown so far, in page order; the adapter is built on this list and row clicks index
     * into it.
     */
    private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
    /**
     * Each reply carries its request's mode in arg1; the handler copies it here just before
     * setList. True replaces Data; false appends to it.
     */
    private Boolean empty = true;
    private View footView;
    /**
     * Counts the empty-state footer on the list and stays at 0 or 1, so the footer is never added
     * twice or removed when absent.
     */
    private int mFooterViewInfos = 0;

    /**
     * Stays null until the first reply reaches setList, then is reused for every later reply.
     */
    private CreditorRightDueAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("他项资产到期");
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_creditor_due;
    }

    private void init() {
        head_ohter_btn.setVisibility(View.VISIBLE);
        head_ohter_btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
        // The first load is started before the listeners and footer are set up, but its reply is
        // handled through the handler's queue, so it runs only after init has returned.
        getHttp(true);

        MyListener listener = new MyListener();
        refresh_view.setOnRefreshListener(listener);

        // Inflated once with no parent so the same view can be added and removed as a footer any
        // number of times.
        footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);

        pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击底部“暂无”视图时不跳转
                if (position >= Data.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(CreditorRightDueActivity.this, CreditorRightDueDetailsActivity.class);
                // The detail screen reads these extras back by key, so the costomer_id spelling
                // must match on both sides.
                intent.putExtra("costomer_id", CommonUtils.getO(Data.get(position), "costomer_id"));
                intent.putExtra("cus_name", CommonUtils.getO(Data.get(position), "cus_name"));
                intent.putExtra("id_card", CommonUtils.getO(Data.get(position), "id_card"));
                intent.putExtra("mobile_phone", CommonUtils.getO(Data.get(position), "mobile_phone"));
                intent.putExtra("is_com_customer", CommonUtils.getO(Data.get(position), "is_com_customer"));
                // Request code 1 is shared with the search screen; onActivityResult reloads only
                // when the result code is 10.
                startActivityForResult(intent,1);
            }
        });

        head_ohter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CreditorRightDueActivity.this, SearchCRDueActivity.class);
                startActivityForResult(intent,1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets result 10 after a successful submission; any other result,
        // including a back press, leaves the list as it is.
        if(requestCode == 1 && resultCode == 10){
            page = 1;
            getHttp(true);
        }

    }

    private void getHttp(final boolean b) {
        empty = b;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("page_size", 10);
        HttpUtil.asyncGetMsg("/wfc/credit/expireCreditCustomerListMoa.do", this, map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        // Builds a new message for the activity's handler that holds only the
                        // reply object, so the list is updated on the main thread.
                        handler.sendMessage(handler.obtainMessage(200, b ? 1 : 0, 0, msg.obj));
                    }
                }, 0);
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper; only what
     * 200 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    empty = msg.arg1 == 1;
                    List = (List<Map<String, Object>>) msg.obj;
                    setList();
                    break;
            }
        }
    };

    private void setList() {
        // A replacing load drops earlier pages before the new rows are merged.
        if (empty) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }
        // The first reply and every replacing load go here; for example, a pull-to-refresh after
        // the footer was shown removes it and resets the count before swapping in the data.
        if (empty || adapter == null) {
            if (adapter == null) {
                adapter = new CreditorRightDueAdapter(this, Data);
                pullList.setAdapter(adapter);
            } else {
                if (mFooterViewInfos > 0) {
                    pullList.removeFooterView(footView);
                    mFooterViewInfos = 0;
                }
                adapter.setData(Data);
            }
        } else {
            // An appending load that brought rows just refreshes the adapter, while one that
            // brought none adds the footer once. Example: pages 3 and 4 both come back empty, so
            // the footer is added after page 3, and the count of 1 stops a second add after page
            // 4.
            if (List != null && List.size() > 0) {
                adapter.setData(Data);
            } else {
                if (mFooterViewInfos <= 0) {
                    pullList.addFooterView(footView);
                    mFooterViewInfos++;
                }
                adapter.setData(Data);
            }
        }
    }

    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            @SuppressLint("HandlerLeak")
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
            handler.sendEmptyMessage(1);

        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            @SuppressLint("HandlerLeak")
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
            // Until a reply has created the adapter, pulling up loads page 1 as a replace instead
            // of advancing the page.
            if (adapter == null) {
                page = 1;
                getHttp(true);
            } else {
                page = page + 1;
                getHttp(false);
            }
            handler.sendEmptyMessage(1);
        }
    }
}
