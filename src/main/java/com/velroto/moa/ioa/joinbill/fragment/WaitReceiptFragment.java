/*
 * Shows a paged, pull-to-refresh list from /inve/getCreditDeliverInfoListMoa.do with deliver_type
 * 1, filtered by a status popup with two entries. Refresh, a filter change, upDate() and the first
 * load reset page to 1 and send a replacing request, and load-more moves to the next page and
 * appends. Replies are applied in the order they arrive, with no sequence check, and each one
 * carries the replace-or-append mode of its own request. handler moves each reply to setList,
 * which merges it into Data and updates the adapter and footer.
 */
package com.velroto.moa.ioa.joinbill.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.adapter.JoinBillAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.android.CustomPopupwindow;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：待接收
 */
public class WaitReceiptFragment extends Fragment {
    private PullToRefreshLayout jfwr_refresh_view;
    private PullableListView jfwr_pullList;
    private JoinBillAdapter adapter;
    private TextView jfwr_tv_screen;
    /**
     * Page number counting from 1, sent as "page" and reset to 1 whenever the list is replaced.
     */
    private int page = 1;
    /**
     * deliver_status sent to the server. The popup's first entry sets 1, matching the initial
     * label, and its second entry sets 2.
     */
    private int status = 1;
    /**
     * Rows from the latest reply, overwritten for every message, while Data keeps the accumulated
     * rows.
     */
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
    private Boolean empty = true; // 下拉刷新 报true
    private List<String> statusList = new ArrayList<>();
    private View footView; // 设置无数据视图
    /**
     * 1 while footView is attached and 0 otherwise, so the footer is never added twice.
     */
    private int mFooterViewInfos = 0;
    private LinearLayout jfwr_ll_screen;
    private LinearLayout jfwr_ll_layout;
    private PopupWindow pop = null;
    CustomPopupwindow cp;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The unchecked cast expects msg.obj to hold the row list.
                List = (List<Map<String, Object>>) msg.obj;
                // empty is taken from the message, so each reply follows the mode of the request
                // that produced it.
                empty = msg.arg1 == 1;
                setList();
            }
        }

        ;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.joinbill_fragment_wait_receipt, container, false);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView finds views through the activity, so it must run only after onCreateView's
        // layout is attached.
        init();
    }

    /**
     * Lets the host force a reload from page 1 with the current filter.
     */
    public void upDate() {
        page = 1;
        getHttp(true);
    }

    private void init() {
        initView();
        statusList.clear();
        statusList.add("未完成");
        statusList.add("已完成");

        jfwr_tv_screen.setText("未完成");

        cp = new CustomPopupwindow(getActivity(), pop, true);

        getHttp(true);
        jfwr_ll_screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cp.setPopupWindow(statusList, jfwr_ll_layout, jfwr_tv_screen, new PopUpWindowCallBack() {
                    @Override
                    public void select(int i) {
                        // A popup index of 0 or 1 becomes status 1 or 2, and the list restarts at
                        // page 1.
                        status = i + 1;
                        page = 1;
                        getHttp(true);
                    }
                }, jfwr_tv_screen.getText().toString());
            }
        });
    }

    private void initView() {
        jfwr_tv_screen = (TextView) getActivity().findViewById(R.id.jfwr_tv_screen);
        jfwr_ll_layout = (LinearLayout) getActivity().findViewById(R.id.jfwr_ll_layout);
        jfwr_ll_screen = (LinearLayout) getActivity().findViewById(R.id.jfwr_ll_screen);
        jfwr_refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.jfwr_refresh_view);
        jfwr_pullList = (PullableListView) getActivity().findViewById(R.id.jfwr_pullList);

        aListener listener = new aListener();
        jfwr_refresh_view.setOnRefreshListener(listener);
        // Footer view inflated without a parent and attached only after a load-more brings back no
        // rows.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);
    }

    /**
     * true means clear Data before adding the response; false means append. Each response is
     * processed with the value passed to the call that requested it.
     */
    private void getHttp(final Boolean empty) {
        // The handler later overwrites this from arg1, so this value holds only until a reply is
        // handled.
        this.empty = empty;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("page_size", 10);
        params.put("deliver_status", status);
        params.put("deliver_type", 1);
        /** 发送请求 **/
        HttpUtil.asyncGetMsg("/inve/getCreditDeliverInfoListMoa.do", getActivity(), params, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 1;
                // empty is captured as final by this callback, so the flag of this call goes with
                // its reply.
                msg.arg1 = empty ? 1 : 0;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * Clears Data first when empty is true, appends any new rows, and then creates the adapter or
     * refreshes the existing one with Data.
     */
    private void setList() {
        if (empty) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }

        if (empty) {
            if (adapter == null || jfwr_pullList.getAdapter() == null) {
                adapter = new JoinBillAdapter(getActivity(), Data);
                jfwr_pullList.setAdapter(adapter);
            } else {
                // Replacing the list removes any footer left by an earlier empty load-more.
                if (mFooterViewInfos > 0) {
                    jfwr_pullList.removeFooterView(footView);
                    mFooterViewInfos = 0;
                }
                adapter.setData(Data);
            }
        } else {
            // Reached only on load-more. It creates the adapter if no replacing load has yet.
            if (adapter == null || jfwr_pullList.getAdapter() == null) {
                adapter = new JoinBillAdapter(getActivity(), Data);
                jfwr_pullList.setAdapter(adapter);
            }
            // If the page had rows, Data already includes them and the adapter is only refreshed.
            if (List != null && List.size() > 0) {
                adapter.setData(Data);
            } else {
                // An empty page attaches the footer once and then refreshes the adapter with the
                // unchanged Data.
                if (mFooterViewInfos <= 0) {
                    jfwr_pullList.addFooterView(footView);
                    mFooterViewInfos++;
                }
                adapter.setData(Data);
            }
        }
    }

    public class aListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {


            // This local Handler hides the field of the same name. It only finishes the pull-down
            // indicator.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            page = 1;
            getHttp(true);
            // The finish message is queued as soon as the request is sent, so the indicator does
            // not wait for the reply.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // page moves to the next page before the request and stays there even if that page
            // comes back empty.
            page = page + 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }
}
