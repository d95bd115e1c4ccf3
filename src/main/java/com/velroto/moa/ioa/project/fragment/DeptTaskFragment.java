/*
 * Lists department tasks with pull-to-refresh and load-more paging. init binds the views from the
 * activity once it is created and first shows the list passed to the constructor. A refresh resets
 * page to 1 and reloads, and a load-more advances page and appends. Each request asks for 10 rows,
 * and its reply goes through handler into setList. setList merges the batch into Data and attaches
 * a footer view once a load-more returns nothing. The refresh control is told it finished as soon
 * as the request is sent, not when the reply arrives.
 */
package com.velroto.moa.ioa.project.fragment;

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
import com.velroto.moa.ioa.project.adapter.TaskDeptAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DeptTaskFragment extends Fragment {

    /**
     * 1-based page number sent with the next request.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter, accumulated across pages.
     */
    private List<Map<String, Object>> Data = new ArrayList<>();
    /**
     * Latest batch: the constructor's list first, then each reply's taskdeptlist, which may be
     * null.
     */
    private List<Map<String, Object>> List = new ArrayList<>();
    private PullToRefreshLayout refresh_view;
    private PullableListView pullList;
    /**
     * Starts true so the first setList, called from init, shows only the constructor's list.
     */
    private Boolean empty = true;
    /**
     * 1 while footView is attached and 0 otherwise, so the footer is added at most once.
     */
    private int mFooterViewInfos = 0;
    private View footView;
    private TaskDeptAdapter adapter = null;

    public DeptTaskFragment() {
    }

    public DeptTaskFragment(List<Map<String, Object>> TaskList) {
        DeptTaskFragment.this.List = TaskList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ioa_fragment_task_dept, container, false);
    }

    private void init() {
        // Views are looked up in the activity's hierarchy, not in this fragment's inflated view.
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.iftd_refresh_view);
        pullList = (PullableListView) getActivity().findViewById(R.id.iftd_pullList);
        MyListener myListener = new MyListener();
        refresh_view.setOnRefreshListener(myListener);
        // Inflated once and reused each time the footer is added or removed.
        footView  = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);
        setList();
    }

    private void getHttp(boolean emp) {
        // true replaces Data with this request's page, false appends it. The reply carries the
        // flag in arg1, and the handler copies it here before setList.
        empty = emp;
        // Captured as final so the callback reports this request's mode even if a later call
        // changes empty first.
        final boolean reload = emp;
        final Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("page_size", 10);
        map.put("content", 3);
        map.put("url", 2);
        HttpUtil.asyncGetMsg("/pms/getTask.do", getActivity(), map, new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message message) {
                        message.what = 200;
                        message.arg1 = reload ? 1 : 0;
                        handler.sendMessage(message);
                    }
                }, 0
        );
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 200) {
                Map<String, Object> TaskMap = (Map<String, Object>) message.obj;
                List = (List<Map<String, Object>>) TaskMap.get("taskdeptlist");
                empty = message.arg1 == 1;
                setList();
            }
        }
    };

    /**
     * A refresh replaces Data with the batch, and a load-more appends it. For example, page 1
     * gives 10 rows and page 2 gives 4, so Data holds 14. Page 3 gives none, so the footer is
     * added and Data stays at 14. The next refresh removes the footer.
     */
    private void setList() {
        if (empty) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }
        if (empty || adapter == null) {// 下拉刷新
            // The adapter is created here if missing, so the else branch always has one.
            if (adapter == null) {
                adapter = new TaskDeptAdapter(getActivity(), Data);
                pullList.setAdapter(adapter);
            } else {
                if (mFooterViewInfos > 0) {
                    pullList.removeFooterView(footView);
                    mFooterViewInfos = 0;
                }
                adapter.setData(Data);
            }

        } else {
            if (List != null && List.size() > 0) {
                adapter.setData(Data);
            } else { //没有数据了添加个footview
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
            final Handler handler = new Handler() {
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
            // The message is sent right after the request is queued, so the spinner stops before
            // the reply arrives. The list updates later through the fragment's own handler.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            final Handler handler = new Handler() {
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
            // Advanced before the request so that the request asks for the next page.
            page += 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }

}
