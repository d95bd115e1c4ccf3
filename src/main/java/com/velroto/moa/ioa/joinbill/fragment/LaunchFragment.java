/*
 * Shows a paged, pull-to-refresh list of records from /inve/getCreditDeliverInfoListMoa.do with
 * deliver_type 2, filtered through a status popup with two entries. The first load, a pull-down
 * refresh, a filter change and upDate() all reset page to 1 and send a replacing request, while
 * load-more advances page and sends an appending one. Each reply goes through handler, which drops
 * it if a newer replacing request has been sent since. setList then merges the reply into Data and
 * updates the adapter.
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
 * 类描述：发起合单
 */
public class LaunchFragment extends Fragment {
    private PullToRefreshLayout jfl_refresh_view;
    private PullableListView jfl_pullList;
    private JoinBillAdapter adapter;
    private TextView jfl_tv_screen;
    /**
     * Page number sent with each request, counting from 1 and reset to 1 on every replacing load.
     */
    private int page = 1;
    /**
     * deliver_status value sent to the server: 1 for the popup's first entry and 2 for its second,
     * which matches the label init shows first.
     */
    private int status = 1;
    /**
     * Rows from the most recently accepted reply, while Data collects all the rows the adapter
     * shows.
     */
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();
    private Boolean empty = true; // 下拉刷新 报true
    /**
     * Only replacing requests increment this, so it changes once per refresh, not once per
     * request.
     */
    private int requestSeq = 0;
    private List<String> statusList = new ArrayList<>();
    private View footView;
    /**
     * 1 while footView is attached to the list and 0 otherwise, so the footer is added at most
     * once and removed only when it is present.
     */
    private int mFooterViewInfos = 0;
    private LinearLayout jfl_ll_screen;
    private LinearLayout jfl_ll_layout;
    private PopupWindow pop = null;
    CustomPopupwindow cp;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Drops stale replies. For example, a refresh tags seq 1 and a load-more also tags
                // seq 1, then a filter change raises it to 2. The load-more reply arriving with
                // arg2 1 is dropped, so rows for the old filter are not appended to the new list.
                if (msg.arg2 != requestSeq) {
                    return;
                }
                empty = msg.arg1 == 1;
                List = (List<Map<String, Object>>) msg.obj;
                setList();
            }
        }

        ;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.joinbill_fragment_launch, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init looks up views with getActivity().findViewById, so it must run after onCreateView's
        // layout is in the activity's view hierarchy.
        init();
    }

    /**
     * Public hook that reloads from page 1 with the current status filter and replaces the list.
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

        jfl_tv_screen.setText("未完成");

        cp = new CustomPopupwindow(getActivity(), pop, true);

        getHttp(true);
        jfl_ll_screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cp.setPopupWindow(statusList, jfl_ll_layout, jfl_tv_screen, new PopUpWindowCallBack() {
                    @Override
                    public void select(int i) {
                        // Popup index 0 becomes status 1 and index 1 becomes status 2. Changing
                        // the filter restarts paging and replaces the list.
                        status = i + 1;
                        page = 1;
                        getHttp(true);
                    }
                }, jfl_tv_screen.getText().toString());
            }
        });
    }

    private void initView() {
        jfl_tv_screen = (TextView) getActivity().findViewById(R.id.jfl_tv_screen);
        jfl_ll_layout = (LinearLayout) getActivity().findViewById(R.id.jfl_ll_layout);
        jfl_ll_screen = (LinearLayout) getActivity().findViewById(R.id.jfl_ll_screen);
        jfl_refresh_view = (PullToRefreshLayout) getActivity().findViewById(R.id.jfl_refresh_view);
        jfl_pullList = (PullableListView) getActivity().findViewById(R.id.jfl_pullList);

        aListener listener = new aListener();
        jfl_refresh_view.setOnRefreshListener(listener);
        // Inflated without a parent. setList attaches it as the list footer only when a load-more
        // returns no rows.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.body_zanwu, null);
    }

    /**
     * Passing true makes this response replace the list; false appends it. The flag travels with
     * the response, and responses issued before the latest replacing load are dropped.
     */
    private void getHttp(Boolean empty) {
        // The handler overwrites this from arg1 when a reply is accepted, so this value holds only
        // until then.
        this.empty = empty;
        final boolean replace = empty;
        // A replacing call takes a new sequence number. An appending call reuses the current one,
        // so its reply is kept unless another replacing call is sent before it arrives.
        final int seq = replace ? ++requestSeq : requestSeq;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("page_size", 10);
        params.put("deliver_status", status);
        params.put("deliver_type", 2);
        /** 发送请求 **/

        HttpUtil.asyncGetMsg("/inve/getCreditDeliverInfoListMoa.do", getActivity(), params, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 1;
                // The mode and sequence travel inside the message, so the reply is handled as the
                // request that produced it and not as the latest getHttp call.
                msg.arg1 = replace ? 1 : 0;
                msg.arg2 = seq;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private void setList() {
        // A replacing reply clears the old rows before merging, and an appending reply adds its
        // rows after the existing ones.
        if (empty) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }

        // When no adapter exists yet, even an appending reply takes the creation branch.
        if (empty || adapter == null) {
            if (adapter == null || jfl_pullList.getAdapter() == null) {
                adapter = new JoinBillAdapter(getActivity(), Data);
                jfl_pullList.setAdapter(adapter);
            } else {
                // A replacing load removes the footer that an earlier empty load-more left
                // attached.
                if (mFooterViewInfos > 0) {
                    jfl_pullList.removeFooterView(footView);
                    mFooterViewInfos = 0;
                }
                adapter.setData(Data);
            }
        } else {
            // The append path runs only once the adapter exists.
            if (List != null && List.size() > 0) {
                adapter.setData(Data);
            } else {
                // A load-more that returned no rows leaves Data unchanged and attaches the footer
                // once.
                if (mFooterViewInfos <= 0) {
                    jfl_pullList.addFooterView(footView);
                    mFooterViewInfos++;
                }
                adapter.setData(Data);
            }
        }
    }

    public class aListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {


            // This local Handler hides the fragment's handler field. It only ends the pull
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
            // The finish message is queued right after the request is sent, so the indicator
            // closes without waiting for the reply.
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
            // page is advanced before the request and is not moved back if the reply is empty or
            // dropped.
            page = page + 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }
}
