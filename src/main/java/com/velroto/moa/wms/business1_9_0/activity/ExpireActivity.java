/*
 * Lists customers with expiring agreements in pages of ten, in one of two modes chosen by the
 * call_path extra. With call_path 1 a date bar is shown, and the default date range is fetched
 * first (what 5). That range is stored both as picker defaults and as the current filter, and only
 * then is page 1 loaded with it; the date picker can later replace the range and reload. Any other
 * value skips the dates and loads at once. Replies reach one main-thread handler, and setList
 * merges pages and manages a single empty-state footer. Tapping a row opens the detail screen with
 * the row's customer fields, the current range and the mode.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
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

public class ExpireActivity extends BaseActivity {

    @BindView(id = R.id.ae_pullList)
    private PullableListView pullList;
    @BindView(id = R.id.ae_refresh_view)
    private PullToRefreshLayout refresh_view;

    @BindView(id = R.id.ae_ll_layout)
    private LinearLayout ae_ll_layout;
    @BindView(id = R.id.ae_ll_screen)
    private LinearLayout ae_ll_screen;
    @BindView(id = R.id.ae_tv_screen)
    private TextView ae_tv_screen;

    @BindView(id = R.id.head_ohter_btn)
    private ImageView head_ohter_btn;

    private int page = 1;
    /**
     * Rows from the latest reply only, possibly null or empty.
     */
    private List<Map<String, Object>> List = new ArrayList<>();
    /**
     * All rows shown so far, in page order; row clicks index into this list.
     */
    private List<Map<String, Object>> Data = new ArrayList<>();
    private Boolean empty = true;
    private View footView;
    /**
     * Footer count, held at 0 or 1 so the empty-state footer is added at most once and removed
     * only when present.
     */
    private int mFooterViewInfos = 0;

    private CreditorRightDueAdapter adapter = null;

    // 查询开始时间
    private String start_date = "";
    // 查询截至时间
    private String end_date = "";
    // 查询默认开始时间
    private String search_start_date = "";
    // 查询默认截止时间
    private String search_end_date = "";

    /**
     * Read once in onCreate; it sets the title, decides whether the date bar shows and whether
     * dates are sent, and is passed on to the search and detail screens.
     */
    private int call_path = 0;// 1 代表协议到期界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        call_path = getIntent().getIntExtra("call_path", 0);
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_expire;
    }

    private void init() {
        head_ohter_btn.setVisibility(View.VISIBLE);
        head_ohter_btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));

        // In mode 1 the list waits for the default dates, and getDate's reply starts the first
        // list load.
        if (call_path == 1) {
            setTitle("协议到期");
            ae_ll_layout.setVisibility(View.VISIBLE);
            getDate();
        } else {
            ae_ll_layout.setVisibility(View.GONE);
            setTitle("协议查询");
            getHttp(true);
        }

        MyListener listener = new MyListener();
        refresh_view.setOnRefreshListener(listener);

        // Inflated once without a parent so the same view can be added and removed as a footer
        // repeatedly.
        footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);

        pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击底部“暂无”视图时不跳转
                if (position >= Data.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ExpireActivity.this, ExpireDetailsActivity.class);
                // The row's customer_id value is passed under the extra key costomer_id.
                intent.putExtra("costomer_id", CommonUtils.getO(Data.get(position), "customer_id"));
                // The current filter range is passed under the search_* keys, not the picker
                // defaults.
                intent.putExtra("search_start_date", start_date);
                intent.putExtra("search_end_date", end_date);
                intent.putExtra("cus_name", CommonUtils.getO(Data.get(position), "cus_name"));
                intent.putExtra("id_card", CommonUtils.getO(Data.get(position), "id_card"));
                intent.putExtra("mobile_phone", CommonUtils.getO(Data.get(position), "mobile_phone"));
                intent.putExtra("is_com_customer", CommonUtils.getO(Data.get(position), "is_com_customer"));
                intent.putExtra("call_path", call_path);
                // Started without a request code, so nothing that happens on the detail screen
                // reloads this list.
                startActivity(intent);
            }
        });

        head_ohter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ExpireActivity.this, SearchExpireActivity.class);
                intent.putExtra("call_path", call_path);
                startActivity(intent);
            }
        });

        ae_ll_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ExpireActivity.this, BusinessSelectDateActivity.class);
                // The picker gets both the current range and the server defaults, plus isExpire
                // set to 1.
                intent.putExtra("start_date", start_date);
                intent.putExtra("end_date", end_date);
                intent.putExtra("search_start_date", search_start_date);
                intent.putExtra("search_end_date", search_end_date);
                intent.putExtra("isExpire", 1);
                startActivityForResult(intent, 100);
            }
        });
    }

    private void getDate() {
        // Takes no parameters; the reply is reposted as what 5, and its object holds the default
        // range.
        HttpUtil.asyncGetMsg("/wfc/inve/getProtocolDueDateMoa.do", this, null,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with result code 0 and a non-null intent updates the range; the
        // label update and a page-1 reload follow.
        if (requestCode == 100 && resultCode == 0) {
            if (data != null) {
                start_date = data.getStringExtra("start_date");
                end_date = data.getStringExtra("end_date");
                ae_tv_screen.setText(start_date + "至" + end_date);
                page = 1;
                getHttp(true);

            }
        }

    }

    /**
     * True replaces the list and false appends. The reply carries it in arg1, and the handler sets
     * empty from it just before setList. The page size is 10.
     */
    private void getHttp(final boolean b) {
        empty = b;
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("page_size", 10);
        // Dates are sent only in mode 1; in other modes the server gets page, page_size and
        // call_path alone.
        if (call_path == 1) {
            map.put("search_start_date", start_date);
            map.put("search_end_date", end_date);
        }
        map.put("call_path", call_path);
        HttpUtil.asyncGetMsg("/wfc/inve/getCostomerDuelistMoa.do", this, map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // Reuses the callback's message and keeps obj as the reply rows.
                msg.what = 200;
                msg.arg1 = b ? 1 : 0;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * Bound to the main looper because it is created during construction on the main thread; it
     * handles list replies (200) and the default-date reply (5).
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
                case 5:
                    Map<String, Object> obj = (Map<String, Object>) msg.obj;
                    // The defaults are stored twice. The search_* fields keep the server's range
                    // for the picker, while start_date and end_date become the current filter that
                    // later picks may replace.
                    search_start_date = CommonUtils.getO(obj,"search_start_date");
                    search_end_date = CommonUtils.getO(obj,"search_end_date");
                    start_date = CommonUtils.getO(obj,"search_start_date");
                    end_date = CommonUtils.getO(obj,"search_end_date");
                    ae_tv_screen.setText(start_date + "至" + end_date);
                    // Resets paging so the first load after the dates arrive replaces the list.
                    page = 1;
                    getHttp(true);
                    break;
            }
        }
    };

    private void setList() {
        // A replacing load discards earlier pages first.
        if (empty) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }
        // On the first reply or a replacing load, the adapter is created once; a later refresh
        // removes any footer and resets its count before swapping in the data.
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
            // On an appending load, present rows just refresh the adapter, while an empty page
            // adds the footer once. Example: page 2 returns 10 rows and Data grows from 10 to 20;
            // page 3 returns none, so Data stays at 20 and the footer count goes from 0 to 1,
            // which blocks a second add on page 4.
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

    /**
     * Connects the pull gestures to paging: pulling down reloads page 1 and pulling up appends the
     * next page.
     */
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
            // Advances the page and appends in every case; if no adapter exists yet, setList
            // creates it when this reply arrives.
            page = page + 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }
}
