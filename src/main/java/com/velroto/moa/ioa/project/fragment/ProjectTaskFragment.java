/*
 * Shows a pull-to-refresh task list that can start from rows passed in through the constructor.
 * init shows those rows at once through setList, without a request. Later pulls fetch pages from
 * the task endpoint: refresh replaces the rows and load-more appends them. Replies come back as
 * message 200. The handler stores the page and its mode, then setList merges it into Data and
 * manages the no-more-data footer.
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
import com.velroto.moa.ioa.project.adapter.TaskAdministerAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务管理
 */
@SuppressLint("ValidFragment")
public class ProjectTaskFragment extends Fragment {
    private PullToRefreshLayout refresh_view;
    private PullableListView pullList;
    private int page = 1;
    /**
     * Latest page, or the rows passed to the constructor until the first reply replaces them.
     */
    private List<Map<String, Object>> List = new ArrayList<>();
    private List<Map<String, Object>> Data = new ArrayList<>();
    /**
     * Starts true so the first setList in init replaces Data with the constructor rows.
     */
    private Boolean empty = true;
    private View footView;
    /**
     * Tracks whether footView is attached, so the footer is added at most once and removed only
     * when present.
     */
    private int mFooterViewInfos = 0;
    private TaskAdministerAdapter adapter = null;


     /**
      * Seeds List with rows that init shows. When the framework recreates a fragment it uses the
      * no-argument constructor, so rows passed here are not restored then.
      */
     public ProjectTaskFragment(List<Map<String, Object>> List){
        this.List = List;
     }

     /**
      * Leaves List empty, so init shows an empty list until the user pulls.
      */
     public ProjectTaskFragment() {
     }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ioa_fragment_task_project, container, false);
        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        // Runs from onActivityCreated. It calls setList directly so the seeded rows appear without
        // a network call.
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.iftp_refresh_view);
        pullList = (PullableListView) getActivity().findViewById(R.id.iftp_pullList);

        MyListener l = new MyListener();
        refresh_view.setOnRefreshListener(l);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);

        setList();
    }

    /**
     * Refresh resets to page 1 and replaces the rows. Load-more advances the page first, so the
     * first load-more after a refresh asks for page 2.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {


        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            @SuppressLint("HandlerLeak")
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
            // The pull indicator is closed right after the request is queued, without waiting for
            // the reply.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            @SuppressLint("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }

            };
            page = page + 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Only message 200 is handled. The page it carries becomes List before setList merges it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> map = null;
            switch (msg.what) {
                case 200:
                    map = (Map<String, Object>) msg.obj;
                    List = (List<Map<String, Object>>) map.get("tasklist");
                    empty = msg.arg1 == 1;
                    setList();
                    break;
            }
        }
    };

    /**
     * 获取任务列表
     */
    private void getHttp(boolean flag) {
        // true replaces the rows, false appends them. Each response carries its own mode in arg1,
        // and case 200 copies it here before setList.
        empty = flag;
        final boolean reload = flag;
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("page_size", 10);
        // No project id or filters are sent here. content and url are passed as fixed values.
        map.put("content", 2);
        map.put("url", 2);

        HttpUtil.asyncGetMsg("/pms/getTask.do", getActivity(), map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 200;
                msg.arg1 = reload ? 1 : 0;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * 布局
     */
    private void setList() {
        // For example, if the constructor passes 4 rows, init shows 4. A load-more with 10 rows
        // makes 14. One with no rows keeps 14 and adds the footer once. A refresh clears Data back
        // to that page's rows and removes the footer.
        if (empty == true) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }

        if (empty == true || adapter == null) {
            if (adapter == null) {
                // The adapter holds Data itself, and later calls pass the same list back through
                // setData.
                adapter = new TaskAdministerAdapter(getActivity(), Data, 2);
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
            } else {
                // This check keeps repeated empty load-mores from adding the footer twice.
                if (mFooterViewInfos <= 0) {
                    pullList.addFooterView(footView);
                    mFooterViewInfos++;
                }
                adapter.setData(Data);
            }
        }
    }
}
