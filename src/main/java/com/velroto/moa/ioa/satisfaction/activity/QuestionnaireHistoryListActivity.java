/*
 * Shows questionnaire history for a date range, 100 rows per page. On create it first asks the
 * server for the current date; that reply sets the range from a fixed start date to the server
 * date and triggers the first list request, and both kinds of reply land on the same handler, told
 * apart by message what. List pages are merged into Data by setList, replacing or appending
 * according to the empty flag that getHttp stores. The header button opens the search screen with
 * the current range, and the range row opens a date picker whose result reloads page 1.
 */
package com.velroto.moa.ioa.satisfaction.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionListFirstLevelAdapter;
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
 * 历史记录
 */
public class QuestionnaireHistoryListActivity extends BaseActivity {

    @BindView(id = R.id.listview_question)
    private PullableListView listview_question;
    @BindView(id = R.id.ll_no_data)
    private LinearLayout ll_no_data;
    @BindView(id = R.id.ll_refreshview)
    private PullToRefreshLayout ll_refreshview;
    @BindView(id = R.id.head_image)
    private TextView head_image;
    @BindView(id = R.id.ll_choose_time)
    private LinearLayout ll_choose_time;
    @BindView(id = R.id.tv_choose_time)
    private TextView tv_choose_time;

    private SatisfactionListFirstLevelAdapter adapter = null;
    private String start_date = "";
    private String end_date = "";
    /**
     * Kept apart from end_date so the picker's upper bound stays at the server date after the user
     * narrows the range.
     */
    private String endDateOriginal = ""; //服务器的最新时间
    /**
     * Page sent with list requests: reset to 1 on refresh and on a new date range, incremented on
     * pull-up.
     */
    private int page = 1;
    /**
     * List holds the most recent page; Data is the accumulated rows bound to the adapter.
     */
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 0 is a list page; case 1 is the current-date reply, whose what was rewritten by
            // getDateHttp.
            switch (msg.what) {
                case 0:
                    List = (List<Map<String, Object>>) msg.obj;
                    setList();
                    break;
                case 1:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // The server date becomes both the shown end of the range and the picker's
                    // limit, then the first list request replaces any rows.
                    end_date = CommonUtils.getO(map, "cur_date");
                    start_date = "2021-03-06";
                    endDateOriginal = end_date;
                    tv_choose_time.setText(start_date + "至" + end_date);
                    getHttp(true);
                    break;
            }
        }

        ;
    };
    /**
     * Written by getHttp before each request and read by setList when the reply arrives.
     */
    private Boolean empty = true;

    /**
     * The adapter is rebuilt over all of Data on every reply, so an appended page redraws the
     * whole list.
     */
    private void setList() {
        if (empty) {
            Data.clear();
        }
        // A null or empty page leaves Data as it is after the optional clear.
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }

        // E.g. a refresh returning 0 rows with empty true clears Data and shows the no-data view,
        // while a pull-up returning 0 rows keeps the existing rows visible.
        if (Data.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            ll_refreshview.setVisibility(View.VISIBLE);
            adapter = new SatisfactionListFirstLevelAdapter(this, Data);
            listview_question.setAdapter(adapter);

        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            ll_refreshview.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("满意度调查记录");
        head_image.setBackgroundResource(R.drawable.search_down);
        // The list request is only sent from the date branch of handler, since the range is empty
        // until the server date arrives.
        getDateHttp();
        ll_refreshview.setOnRefreshListener(new MyListener());
        head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(QuestionnaireHistoryListActivity.this, QuestionHistorySearchActivity.class);
                // The search screen receives the currently chosen range, not the server range.
                intent.putExtra("start_date", start_date);
                intent.putExtra("end_date", end_date);
                startActivity(intent);
            }
        });
        ll_choose_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(QuestionnaireHistoryListActivity.this, BusinessSelectDateActivity.class);
                intent.putExtra("start_date", start_date);
                intent.putExtra("end_date", end_date);
                // The search_* extras bound the picker to the fixed start and the server's date,
                // while start_date and end_date preselect the current choice.
                intent.putExtra("search_start_date", "2021-03-06");
                intent.putExtra("search_end_date", endDateOriginal);
                intent.putExtra("isExpire", 1);
                intent.putExtra("maxDate", "1");
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Stores the replace/append flag, then requests the current page with page size 100 and the
     * chosen range; the reply goes to handler case 0.
     */
    private void getHttp(boolean empty) {
        this.empty = empty;
        Map<String, Object> m1 = new HashMap<String, Object>();
        m1.put("page", page);
        m1.put("page_size", 100);
        m1.put("start_date", start_date);
        m1.put("end_date", end_date);
        HttpUtil.asyncGetMsg(
                "/wfc/inve/getCustomerQuestionnaireHistoryListMoa.do",
                QuestionnaireHistoryListActivity.this, m1,
                new HttpMsgCallbackImpl() {
                    public void onSuccess(android.os.Message msg) {
                        handler.sendMessage(msg);
                    }

                    ;
                }, 0);
    }

    /**
     * Sends no parameters; the callback rewrites what to 1 before forwarding, so handler routes
     * the reply to the date branch rather than the list branch.
     */
    private void getDateHttp() {
        HttpUtil.asyncGetMsg(
                "/wfc/inve/getCurrentDateMoa.do",
                QuestionnaireHistoryListActivity.this, null,
                new HttpMsgCallbackImpl() {
                    public void onSuccess(android.os.Message msg) {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                    ;
                }, 0);
    }


    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            Handler refresHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // Refresh starts over at page 1 and replaces Data; its indicator is finished at once,
            // before the reply arrives.
            page = 1;
            getHttp(true);
            refresHandler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            Handler loadingHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // Pull-up moves to the next page and appends; e.g. when page 1 holds 100 rows, the
            // rows of page 2 are added after them.
            page++;
            getHttp(false);
            loadingHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        switch (arg0) {
            case 100:
                // Request code 100 matches the picker started above; a null result intent leaves
                // the range and the list unchanged.
                if (arg2 != null) {
                    start_date = arg2.getStringExtra("start_date");
                    end_date = arg2.getStringExtra("end_date");
                    tv_choose_time.setText(start_date + "至" + end_date);
                    page = 1;
                    getHttp(true);
                }
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_questionnaire_history_activity;
    }
}
