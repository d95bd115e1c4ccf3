/*
 * Shows a paged, filterable task list for one project and reloads it each time the fragment
 * becomes visible. Becoming visible starts a chain on the main-thread handler: the first filter
 * dictionary is fetched, its reply fetches the second, and that reply loads the first task page,
 * so both filters hold their defaults before any task request. The two filter popups and the
 * pull-to-refresh listener all lead to getHttp. Its replies come back as message 200, and setList
 * merges them into the shared Data list.
 */
package com.velroto.moa.ioa.project.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.TaskAdministerAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.CustomPopupwindow;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务列表
 */
public class MissionListFragment extends Fragment {
    private PullToRefreshLayout refresh_view;
    private PullableListView pullList;
    private LinearLayout ml_ll_screen, ml_ll_screen1, ml_ll_layout;
    private TextView ml_tv_screen, ml_tv_screen1;
    private CustomPopupwindow cp;
    /**
     * Page number sent with each task request. It is reset to 1 on every reload and raised by one
     * for each load-more.
     */
    private int page = 1;
    /**
     * Rows from the latest task response only. It is null when the reply has no tasklist entry,
     * and setList handles that.
     */
    private List<Map<String, Object>> List = new ArrayList<>();
    /**
     * All rows currently shown. The adapter is given this same list, so setList clears or extends
     * it and then hands it back.
     */
    private List<Map<String, Object>> Data = new ArrayList<>();
    /**
     * True when the next setList must replace Data instead of appending to it.
     */
    private Boolean empty = true;
    private View footView;
    /**
     * Tracks whether footView is attached, so the no-more-data footer is added at most once and
     * removed only when present.
     */
    private int mFooterViewInfos = 0;

    /**
     * Pages from pull gestures. Refresh reloads page 1; load-more asks for the next page and
     * appends it.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {


        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The finish signal is posted as soon as the request is queued, so the pull indicator
            // closes without waiting for the task reply.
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
            // The page advances before the request, so the first load-more after a refresh sends
            // page 2.
            page = page + 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }

    private TaskAdministerAdapter adapter = null;

    /**
     * Raw rows of the first filter dictionary. searchShowList1 holds their dict_name values at the
     * same indexes, which is how a popup position maps back to a row.
     */
    private List<Map<String, Object>> searchList1 = new ArrayList<>();
    private List<String> searchShowList1 = new ArrayList<>();
    /**
     * Selected first-filter code, sent as state. It stays 0 until a default or a choice sets it.
     */
    private int project_state = 0;
    private List<Map<String, Object>> searchList2 = new ArrayList<>();
    private List<String> searchShowList2 = new ArrayList<>();
    /**
     * Selected second-filter code, sent as stage.
     */
    private String project_state1 = "";
    private PopupWindow pop = null;
    /**
     * Sent as project_id with every task request and set from outside through getProjectId.
     */
    private String project_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Looks views up through the activity, not the fragment's own view, then wires the two filter
     * popups and the pull listener.
     */
    private void init() {
        refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.ml_refresh_view);
        pullList = (PullableListView) getActivity().findViewById(R.id.ml_pullList);
        ml_ll_screen = (LinearLayout) getActivity().findViewById(R.id.ml_ll_screen);
        ml_tv_screen = (TextView) getActivity().findViewById(R.id.ml_tv_screen);
        ml_ll_screen1 = (LinearLayout) getActivity().findViewById(R.id.ml_ll_screen1);
        ml_tv_screen1 = (TextView) getActivity().findViewById(R.id.ml_tv_screen1);
        ml_ll_layout = (LinearLayout) getActivity().findViewById(R.id.ml_ll_layout);
        cp = new CustomPopupwindow(getContext(), pop, 2);

        MyListener l = new MyListener();
        refresh_view.setOnRefreshListener(l);
        // Footer shown under the list when a load-more returns no rows. It is inflated once and
        // reused.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);

        ml_ll_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the first-filter popup with the current label. Picking entry pos sets
                // project_state from the dictionary row at that index and reloads from page 1.
                cp.setPopupWindow(searchShowList1, ml_ll_layout, ml_tv_screen, new PopUpWindowCallBack() {
                    @Override
                    public void select(int pos) {
                        // A non-numeric dict_code makes Integer.valueOf throw here.
                        project_state = Integer.valueOf(CommonUtils.getO(searchList1.get(pos), "dict_code"));
                        page = 1;
                        getHttp(true);
                    }
                }, ml_tv_screen.getText().toString());
            }
        });

        ml_ll_screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cp.setPopupWindow(searchShowList2, ml_ll_layout, ml_tv_screen1, new PopUpWindowCallBack() {
                    @Override
                    public void select(int pos) {
                        // The second filter keeps its code as a string, so nothing is parsed here.
                        project_state1 = CommonUtils.getO(searchList2.get(pos), "dict_code");
                        page = 1;
                        getHttp(true);
                    }
                }, ml_tv_screen1.getText().toString());
            }
        });
    }

    /**
     * Handles replies on the main thread. Message 200 carries a task page, and 2 and 3 carry the
     * two filter dictionaries. Messages 2 and 3 each start the next request, which fixes the order
     * of the startup chain.
     */
    @SuppressLint("HandlerLeak")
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
                case 2:
                    map = (Map<String, Object>) msg.obj;
                    searchList1 = (List<Map<String, Object>>) map.get("dict_list");
                    searchShowList1.clear();
                    for (int i = 0; i < searchList1.size(); i++) {
                        searchShowList1.add(CommonUtils.getO(searchList1.get(i), "dict_name"));
                        // If several rows are marked default, the last one wins. If none are,
                        // project_state and the label keep their previous values.
                        if ("1".equals(CommonUtils.getO(searchList1.get(i), "is_default"))) {
                            project_state = Integer.valueOf(CommonUtils.getO(searchList1.get(i), "dict_code"));
                            ml_tv_screen.setText(CommonUtils.getO(searchList1.get(i), "dict_name"));
                        }
                    }
                    // The second dictionary is requested only after the first is applied, so the
                    // task request that follows sees both defaults.
                    getScreen2();
                    break;
                case 3:
                    map = (Map<String, Object>) msg.obj;
                    searchList2 = (List<Map<String, Object>>) map.get("dict_list");
                    searchShowList2.clear();
                    for (int i = 0; i < searchList2.size(); i++) {
                        searchShowList2.add(CommonUtils.getO(searchList2.get(i), "dict_name"));
                        if ("1".equals(CommonUtils.getO(searchList2.get(i), "is_default"))) {
                            project_state1 = CommonUtils.getO(searchList2.get(i), "dict_code");
                            ml_tv_screen1.setText(CommonUtils.getO(searchList2.get(i), "dict_name"));
                        }
                    }
                    // Last step of the startup chain: loads task page 1 with both filters set.
                    getHttp(true);
                    break;
            }
        }
    };

    /**
     * Each time the fragment turns visible, the filters and the task list are fetched again from
     * page 1.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser == true) {
            Log.i("wsy", "可见请求接口");
            page = 1;
            getScreen1();
        }
    }

    /**
     * 第一筛选
     */
    private void getScreen1() {
        Map<String, Object> map = new HashMap<>();
        // dict_parameter selects which dictionary the endpoint returns. The reply is retagged as 2
        // so the handler applies it to the first filter.
        map.put("dict_parameter", 2);
        HttpUtil.asyncGetMsg("/pms/getDistDate.do", getActivity(), map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * 第二筛选
     */
    private void getScreen2() {
        Map<String, Object> map = new HashMap<>();
        map.put("dict_parameter", 3);
        HttpUtil.asyncGetMsg("/pms/getDistDate.do", getActivity(), map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * 获取任务列表
     */
    private void getHttp(boolean flag) {
        // Each response carries its own mode in arg1, and case 200 copies it here before setList.
        empty = flag;
        // Copied into a final local so the callback can tag its reply with the mode this request
        // was made in.
        final boolean reload = flag;
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("page", page);
        map.put("page_size", 10);
        map.put("state", project_state);
        map.put("stage",project_state1);
        map.put("url",1);
        map.put("content",2);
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
        // Merges the latest page into Data. For example, a refresh returning 10 rows clears Data
        // and adds 10. A later load-more with 10 rows makes 20. A load-more with none leaves 20
        // and attaches the footer once.
        if (empty == true) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }

        // The adapter is built on first use even for an append, because none exists yet.
        if (empty == true || adapter == null) {
            if (adapter == null) {
                adapter = new TaskAdministerAdapter(getActivity(), Data, 1);
                pullList.setAdapter(adapter);
            } else {
                // A reload removes the no-more-data footer so the fresh list can page again.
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

    /**
     * Stores the project id that later task requests send. It takes effect on the next getHttp.
     */
    public void getProjectId(String project_id) {
        this.project_id = project_id;
    }
}
