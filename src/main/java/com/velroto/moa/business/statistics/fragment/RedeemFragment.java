/*
 * Shows a pull-to-refresh, paged list of redeem records for one statistics date. Each pull down or
 * pull up calls getHttp, which requests a page of ten rows. The response comes back on the
 * fragment's handler, which calls setList. setList either replaces or extends the shared Data list
 * that the adapter displays. A footer view marks an empty load-more page and is removed again on
 * the next refresh.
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
import com.velroto.moa.business.statistics.adapter.RedeemAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class RedeemFragment extends Fragment {

    private View footView;
    private String stat_date;
    private PullableListView pullList;
    private PullToRefreshLayout refresh_view;
    private int page = 1;// 初始页码
    /**
     * Holds the last page received; it is replaced on every response and may be null.
     */
    private List<Map<String, Object>> List = new ArrayList<>();
    /**
     * Accumulates every page loaded since the last refresh; it is the same list object the adapter
     * is given.
     */
    private List<Map<String, Object>> Data = new ArrayList<>();
    /**
     * True means the next response replaces Data (refresh); false means it is appended (load
     * more).
     */
    private Boolean empty = true; // 上拉or下拉   上拉  false
    /**
     * Counts the footer as added (0 or 1), so the footer is never added twice or removed when
     * absent.
     */
    private int mFooterViewInfos = 0;
    private RedeemAdapter adapter = null;

    public RedeemFragment(String stat_date) {
        this.stat_date = stat_date;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bus_fragment_redeem, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * The request is sent before the views are looked up. The response is handled later through
     * the handler, so pullList is assigned before setList uses it.
     */
    private void init() {
        getHttp(true);
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.bfr_pull_layout);
        pullList = (PullableListView) getActivity().findViewById(R.id.bfr_listview);

        MyListener listener = new MyListener();
        refresh_view.setOnRefreshListener(listener);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);
    }

    /**
     * stat_type 3 picks this fragment's data set from the shared endpoint; page is read at call
     * time, so callers set it first.
     */
    private void getHttp(final boolean bo) {
        empty = bo;
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("page_size", 10);
        map.put("stat_date", stat_date);
        map.put("stat_type", 3);
        HttpUtil.asyncGetMsg("/wfc/inve/transaRedeemDetailMoa.do", getActivity(), map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 200;
                // The refresh-or-append choice travels in arg1, so each response restores its own
                // mode even if a later request has already changed empty.
                handler.sendMessage(handler.obtainMessage(200, bo ? 1 : 0, 0, msg.obj));
            }
        }, 0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                List = (java.util.List<Map<String, Object>>) msg.obj;
                empty = msg.arg1 == 1;
                setList();

            }
        }
    };

    private void setList() {
        // On a refresh the old rows are dropped before the new page is added, which keeps earlier
        // pages from being shown twice.
        if (empty) Data.clear();//上拉不清空，下拉清空
        if (List != null && List.size() > 0) {
            Data.addAll(List);//添加一列表数据
        }
        // The first response always creates the adapter, even on a load more, because there is
        // nothing yet to append to.
        if (empty || adapter == null) {
            if (adapter == null) {
                adapter = new RedeemAdapter(getActivity(), Data);
                pullList.setAdapter(adapter);
            } else {
                // A refresh removes any footer left by an earlier empty page.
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
                // A load-more page with no rows adds the footer, but only if it is not already
                // present.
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
            // A refresh restarts at page 1, so the next load more asks for page 2.
            page = 1;
            getHttp(true);
            // The spinner is marked finished straight away instead of when the response arrives.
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
            // page is increased before the request, so a load more after page 1 asks for page 2.
            page++;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }
}
