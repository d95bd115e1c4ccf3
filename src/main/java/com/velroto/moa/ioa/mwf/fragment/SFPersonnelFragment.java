/*
 * Shows a paged, filterable staff list with pull-to-refresh and load-more. getHttp requests
 * ioa/findPersonnelList.do with page, a size of 10, region_number and dept_id; its callback tags
 * the reply what = 200 and puts the replace-or-append mode in arg1. handler stores the page in
 * List and calls setList, which merges it into Data and updates the adapter and footer. Refresh
 * and setParameter restart at page 1 and replace Data; load-more advances page and appends.
 */
package com.velroto.moa.ioa.mwf.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mwf.adapter.StaffManagementAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SFPersonnelFragment extends Fragment {

    private PullToRefreshLayout refresh_view;
    private PullableListView pullList;
    /**
     * Inflated from body_zanwu and attached below the list when a load-more page comes back empty.
     */
    private View footView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                // The mode comes from the reply itself, so a reply is merged the way its own
                // request asked even after a later getHttp changed the field.
                empty = msg.arg1 == 1;
                List = (List<Map<String, Object>>) msg.obj;
                setList();
            }
        }
    };
    private StaffManagementAdapter adapter = null;
    private int page = 1;
    /**
     * Rows of the latest reply only; Data holds everything shown.
     */
    private List<Map<String, Object>> List = new ArrayList<>();
    private List<Map<String, Object>> Data = new ArrayList<>();
    /**
     * Mode of the response being handled (from msg.arg1): true replaces Data, false appends.
     */
    private Boolean empty = true;
    /**
     * 1 while footView is attached, 0 otherwise, so it is never added or removed twice.
     */
    private int mFooterViewInfos = 0;
    private String region_number = "";
    private String dept_id = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ioa_fragment_person, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.ifp_refresh_view);
        pullList = (PullableListView) getActivity().findViewById(R.id.ifp_pullList);
        getHttp(true);
        MyListener myListener = new MyListener();
        refresh_view.setOnRefreshListener(myListener);
        // Assigned after getHttp yet available to setList, because the reply reaches setList only
        // through handler's queue, after init returns.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);
    }

    //接收筛选的地区和部门并重新加载列表
    public void setParameter(String region_number, String dept_id) {
        this.region_number = region_number;
        this.dept_id = dept_id;
        // New filters start again from the first page.
        page = 1;
        getHttp(true);
    }

    //获取列表信息
    public void getHttp(final boolean empty) {
        // The mode travels with the request and is applied when its own response is handled.
        this.empty = empty;
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("size", 10);
        map.put("region_number", region_number);
        map.put("dept_id", dept_id);
        HttpUtil.asyncGetMsg("ioa/findPersonnelList.do", getActivity(), map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message message) {
                        message.what = 200;
                        // Uses the parameter captured for this request, not the field.
                        message.arg1 = empty ? 1 : 0;
                        handler.sendMessage(message);
                    }
                }, 0);
    }

    //给列表添加数据、写适配器
    private void setList() {
        // Replace mode drops all earlier rows before this page is added.
        if (empty) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }
        // The first reply always creates the adapter, even in append mode.
        if (empty || adapter == null) {
            if (adapter == null) {
                adapter = new StaffManagementAdapter(getActivity(), Data);
                pullList.setAdapter(adapter);
            } else {
                // The footer is removed only on a replace, so after an empty load-more it stays
                // until a refresh or new filter.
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
                // An empty load-more undoes its page increment, e.g. page 3 returns nothing, page
                // goes back to 2, and the next load-more asks for page 3 again; max keeps it at
                // least 1.
                page = Math.max(1, page - 1);
                if (mFooterViewInfos <= 0) {
                    pullList.addFooterView(footView);
                    mFooterViewInfos++;
                }
                adapter.setData(Data);
            }
        }
    }

    //刷新监听类
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // Local handler shadows the field; it only finishes the refresh animation.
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
            // Sent right after the request, so the spinner stops before the reply arrives, not
            // when it is merged.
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
            // Advanced before the request so getHttp sends the next page.
            page = page + 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }

}
