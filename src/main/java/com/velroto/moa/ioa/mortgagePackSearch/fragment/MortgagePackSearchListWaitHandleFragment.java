/*
 * Shows the paged "pending" list of mortgage packages with a count above it, filled from the
 * package-list endpoint with oper_type "2" and 10 rows per page. Refreshes (first load, pull-down,
 * refesh) reset to page 1 and replace the list. Load-more moves to the next page and appends.
 * getMsg records the mode and a sequence number in each request. The main-thread handler drops
 * replies from before the latest refresh, reads the count, and passes the page to setMsg. setMsg
 * merges the page into data, the list the adapter shows.
 */
package com.velroto.moa.ioa.mortgagePackSearch.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.MortgagePackageWaitHandleAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抵押包查询页面-待处理
 */
public class MortgagePackSearchListWaitHandleFragment extends Fragment {
    private PullToRefreshLayout plrl_wait_handle;// 刷新，加载更多
    private PullableListView pl_wait_handle;// 可刷新ListView

    private TextView tv_wait_handle;//待处理数量
    /**
     * Mode for the next request: true replaces the shown rows, false appends to them. It is read
     * only when getMsg sends, not when a reply arrives.
     */
    private boolean empty;
    /**
     * Increases only when a refresh is sent. Example: a refresh sets it to 3, a load-more is sent
     * tagged 3, and another refresh raises it to 4. The late page-2 reply tagged 3 is then
     * ignored, so it cannot append onto the new first page.
     */
    private int requestSeq = 0;
    Handler refresHandler = null, loadHandler = null;// 异步刷新，加载更多
    /**
     * Page number sent to the server, starting at 1. Two load-mores after a refresh request page
     * 3.
     */
    private int pager = 1;

    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Every row shown so far. The adapter is built around this same list object, so it is cleared
     * and refilled, never replaced.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private MortgagePackageWaitHandleAdapter adapter = null;
    /**
     * 待处理
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Besides what 0, the reply must carry the current requestSeq in arg2. Otherwise it
            // belongs to a request sent before the latest refresh and is dropped.
            if (msg.what == 0 && msg.arg2 == requestSeq) {
                String msgStr = msg.obj.toString();
                Map<String, Object> map = CommonUtils.handleMsg(msgStr, Map.class);
                String flag = CommonUtils.getO(map, "ret_code");
                if (flag.equals("000")) {
                    Map<String, Object> m = (Map<String, Object>) map.get("ret_data");
                    // An empty credit_count is shown as "0" so the counter never appears blank.
                    if("".equals(CommonUtils.getO(m,"credit_count"))){
                        tv_wait_handle.setText("0");
                    }else  {
                        tv_wait_handle.setText(CommonUtils.getO(m,"credit_count"));
                    }
                    // list holds only the page just received. setMsg uses the empty flag that was
                    // current when the request this reply answers was sent.
                    list = CommonUtils.getList(m,"packageList");
                    setMsg(msg.arg1 == 1);
                } else {
                    Toast.makeText(getActivity(), CommonUtils.getO(map, "ret_msg"), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_mortgage_pack_search_wait_handle, viewGroup, false);
        tv_wait_handle = (TextView) view.findViewById(R.id.tv_wait_handle);
        plrl_wait_handle = (PullToRefreshLayout) view.findViewById(R.id.plrl_wait_handle);
        pl_wait_handle = (PullableListView) view.findViewById(R.id.pl_wait_handle);
        MyBigListener myBigListener = new MyBigListener();
        // Both pull-down and pull-up gestures go to one MyBigListener.
        plrl_wait_handle.setOnRefreshListener(myBigListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, run once the activity exists, because getMsg passes getActivity() to the
        // HTTP call.
        refesh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only prints the visibility change; it does not reload the list.
        if (isVisibleToUser) {
            System.out.println("MortgagePackMakeBasicFragment,可见");
        } else {
            System.out.println("MortgagePackMakeBasicFragment,不可见");
        }
    }

    /**
     * 刷新
     */
    public void refesh() {
        pager = 1;
        empty = true;
        getMsg();
    }

    private void getMsg() {
        Map<String,Object> map = new HashMap<>();
        map.put("oper_type","2");
        map.put("page",pager);
        map.put("page_size",10);
        final boolean requestEmpty = empty;
        // Only a replacing request starts a new sequence number; a load-more shares the number of
        // the refresh before it.
        final int seq = requestEmpty ? ++requestSeq : requestSeq;
        HttpUtil.asyncGetMsg("/inve/getCreditPackageListByTypeMoa.do",getActivity(),map,new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                String flag = (String) result.get("return_msg");
                Message msg = new Message();
                msg.obj = flag;
                msg.what = 0;
                // arg1 carries the mode captured when the request was sent, so changes to empty
                // while the request runs cannot change how this reply is applied.
                msg.arg1 = requestEmpty ? 1 : 0;
                msg.arg2 = seq;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置待处理数据
     */

    private void setMsg(Boolean empty) {
        if (empty)
            data.clear();// 清空原有数据
        // An empty page adds nothing, but a replacing reply has still cleared the old rows.
        if (list.size() > 0) {
            data.addAll(list);
        }
        if (empty || adapter == null) {
            // The adapter is built once, around the same data list, on the first handled reply.
            // Later replies pass data through setData.
            if (adapter == null) {
                adapter = new MortgagePackageWaitHandleAdapter(getActivity(), data);
                pl_wait_handle.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setData(data);
            }
        } else {
            // Both branches make the same setData call, so on load-more the adapter always
            // receives the full data list, whatever came back.
            if (list.size() <= 0 && list == null) {
                adapter.setData(data);
            } else {
                adapter.setData(data);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 刷新加载类
     */
    public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // A new handler is made on each pull, holding the layout that fired it.
            refresHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {

                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            pager = 1;
            empty = true;
            getMsg();
            // The finish message is queued at once, so the spinner stops soon after the request is
            // sent, not when the list reply arrives.
            refresHandler.sendEmptyMessage(1);
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            loadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {

                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // Example: after a refresh pager is 1, so the first pull-up asks for page 2 and its
            // rows are appended.
            pager = pager + 1;// 上拉则pager加1
            empty = false;// 因为是上拉所以list不需要清空
            getMsg();
            // Like on refresh, the load-more indicator is closed without waiting for the server.
            loadHandler.sendEmptyMessage(1);
        }
    }
}
