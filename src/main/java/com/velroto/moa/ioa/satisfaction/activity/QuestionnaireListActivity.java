/*
 * Shows the current questionnaire list from a single unpaged request and limits pull-to-refresh to
 * once every ten seconds. A runnable reposted every second on the UI handler counts elapsed
 * seconds in recLen; a refresh before ten seconds only shows a countdown toast, otherwise it
 * resets the counter and fetches again. Each reply replaces the adapter with the returned rows or
 * shows the empty view. The header button opens the history screen.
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
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionListFirstLevelAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.List;
import java.util.Map;

/**
 * 满意度调查列表
 */
public class QuestionnaireListActivity extends BaseActivity {


    @BindView(id = R.id.listview_question)
    private PullableListView listview_question;
    @BindView(id = R.id.ll_no_data)
    private LinearLayout ll_no_data;
    @BindView(id = R.id.ll_refreshview)
    private PullToRefreshLayout ll_refreshview;
    private SatisfactionListFirstLevelAdapter adapter = null;
    private RefreshViewListener listener = new RefreshViewListener();

    @SuppressWarnings("unchecked")
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 0 is the list reply; the whole adapter is replaced rather than merged, because
            // no page parameter is sent.
            switch (msg.what) {
                case 0:
                    List<Map<String, Object>> List = (List<Map<String, Object>>) msg.obj;
                    if (List.size() > 0) {
                        ll_no_data.setVisibility(View.GONE);
                        ll_refreshview.setVisibility(View.VISIBLE);
                        adapter = new SatisfactionListFirstLevelAdapter(QuestionnaireListActivity.this, List);
                        listview_question.setAdapter(adapter);
                    } else {
                        ll_no_data.setVisibility(View.VISIBLE);
                        ll_refreshview.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        ;
    };
    /**
     * Ticks once per second by reposting itself on handler; onDestroy removes it so the count
     * stops with the activity.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            recLen++;
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Seconds since the screen opened or since the last accepted refresh.
     */
    private int recLen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("满意度调查列表");
        // Counting starts here, so a refresh within the first ten seconds after opening is
        // refused.
        handler.postDelayed(runnable, 1000); // 开始计时
        ll_refreshview.setOnRefreshListener(listener);
        getHttp();


        TextView textView = findViewById(R.id.head_image);
        textView.setText("历史");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionnaireListActivity.this, QuestionnaireHistoryListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends no parameters; the reply is forwarded to handler and handled in case 0.
     */
    private void getHttp() {
        HttpUtil.asyncGetMsg(
                "/wfc/inve/getCustomerQuestionnaireListMoa.do",
                QuestionnaireListActivity.this, null,
                new HttpMsgCallbackImpl() {
                    public void onSuccess(Message msg) {
                        handler.sendMessage(msg);
                    }
                }, 0);
    }

    @SuppressLint("HandlerLeak")
    public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {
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
            // E.g. with recLen 3 the toast asks to wait 7 seconds and no request is sent; at 10 or
            // more the counter restarts at 0 and the list reloads.
            if (recLen < 10) {
                int lenTime = 10 - recLen;
                ToastUtils.getInstance(QuestionnaireListActivity.this).showShortToast("请" + lenTime + "s后再次刷新！");
            } else {
                recLen = 0;
                getHttp();
            }
            // The indicator is finished in both branches, right after the decision rather than
            // after a reply.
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
            // Pull-up fetches nothing; it only closes its indicator.
            loadingHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the one-second chain; without this the runnable keeps reposting itself after the
        // screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_questionnaire_activity;
    }
}
