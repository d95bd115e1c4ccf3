/*
 * Lists redeem remark records for one statistics date, page by page, with pull down to refresh and
 * pull up to load more. It follows the same flow as its sibling redeem fragment: getHttp sends the
 * request, the handler receives the page, and setList merges it into Data. The differences are
 * stat_type 2, its own layout and view ids, and how the refresh-or-append mode rides on the reply
 * message.
 */
package com.velroto.moa.business.statistics.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.RedeemRemarkAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")

public class RedeemRemarkFragment extends Fragment {

    private String stat_date;
    private View footView;
    private PullToRefreshLayout refresh_view;
    private PullableListView pullList;
    private int page = 1;// 初始页码
    /**
     * Last page from the server; it is overwritten per response and can be null.
     */
    private List<Map<String, Object>> List = new ArrayList<>();
    /**
     * All rows shown since the last refresh; the adapter displays this very list.
     */
    private List<Map<String, Object>> Data = new ArrayList<>();
    /**
     * Mode of the pending request: true replaces the rows, false appends them.
     */
    private Boolean empty = true; // 上拉or下拉   上拉  false
    /**
     * Tracks whether the footer is currently attached (0 or 1), keeping add and remove balanced.
     */
    private int mFooterViewInfos = 0;
    private RedeemRemarkAdapter adapter = null;

    public RedeemRemarkFragment(String stat_date) {
        this.stat_date = stat_date;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_fragment_redeem_remark, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Calling getHttp first is harmless here, because setList runs only when the handler processes
     * the reply, after pullList has been found.
     */
    private void init() {
        getHttp(true);
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.bfrr_pull_layout);
        pullList = (PullableListView) getActivity().findViewById(R.id.bfrr_listview);

        MyListener listener = new MyListener();
        refresh_view.setOnRefreshListener(listener);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);
    }

    /**
     * Sends page, a page size of 10, the date and stat_type 2; page must already hold the wanted
     * page number.
     */
    private void getHttp(final boolean bo) {
        empty = bo;
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("page_size", 10);
        map.put("stat_date", stat_date);
        map.put("stat_type", 2);
        HttpUtil.asyncGetMsg("/wfc/inve/transaRedeemDetailMoa.do", getActivity(), map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // The mode is carried in what: 200 for a refresh and 201 for a load more, so the
                // handler can tell each reply's mode apart.
                msg.what = bo ? 200 : 201;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200 || msg.what == 201) {
                // Restores the mode from the reply itself rather than trusting empty, which a
                // newer request may have changed.
                empty = msg.what == 200;
                List = (java.util.List<Map<String, Object>>) msg.obj;
                setList();

            }
        }
    };

    private void setList() {
        // A refresh clears Data first so the first page is not shown twice.
        if (empty) Data.clear();//上拉不清空，下拉清空
        if (List != null && List.size() > 0) {
            Data.addAll(List);//添加一列表数据
        }
        // If no adapter exists yet it is built here, whatever the mode, and bound to the list.
        if (empty || adapter == null) {
            if (adapter == null) {
                adapter = new RedeemRemarkAdapter(getActivity(), Data);
                pullList.setAdapter(adapter);
            } else {
                // After a refresh, a footer left from an earlier empty load more is taken off.
                if (mFooterViewInfos > 0) {
                    pullList.removeFooterView(footView);
                    mFooterViewInfos = 0;
                }
                adapter.setData(Data);
            }
        } else {
            if (List != null && List.size() > 0) {
                adapter.setData(Data);
            } else {
                // An empty load-more reply attaches the footer once, guarded by the counter.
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
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {//下拉刷新
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // Resets paging so the refresh fetches the first page again.
            page = 1;
            getHttp(true);
            // The refresh indicator is closed at once rather than after the data comes back.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {//上拉刷新
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // Moves to the next page before requesting it; for example, from page 1 this asks for
            // page 2.
            page++;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }
}
