/*
 * Lists packages ten per page, filtered by parameter_Sort, with pull-to-refresh and load-more.
 * Each trigger (onCreate, onResume, the filter popup, refresh and load-more) sets pager and empty,
 * then calls getMsg. getMsg snapshots empty and a sequence number into the request, and handler
 * drops replies whose sequence is no longer current. Surviving replies go to setMsg, which
 * replaces or extends data. At startup both onCreate and onResume send a replacing request, so the
 * reply to the first one is dropped.
 */
package com.velroto.moa.wms.loan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.adapter.MortgagePackListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抵押包制作列表界面
 */
@SuppressLint("NewApi")
public class MortgagePackListActivity extends BaseActivity {

    // 筛选查询
    @BindView(id = R.id.ll_search_layout)
    private LinearLayout ll_search_layout;

    @BindView(id = R.id.head_image)
    private TextView head_image;

    // 筛选
    @BindView(id = R.id.ll_screen_layout)
    private LinearLayout ll_screen_layout;

    @BindView(id = R.id.tv_screen)
    private TextView tv_screen;

    @BindView(id = R.id.prl_mortgage_pack)
    private PullToRefreshLayout prl_mortgage_pack;

    @BindView(id = R.id.pl_mortgage_pack)
    private PullableListView pl_mortgage_pack;

    @BindView(id = R.id.tv_mp_no_data)
    private TextView tv_mp_no_data;

    /**
     * Both handlers are recreated on every refresh or load-more and only close the pull gesture.
     */
    Handler refresHandler = null;
    Handler loadHandler = null;

    /**
     * True means the next response replaces the shown rows, and false means it appends them.
     * getMsg captures the value when the request is sent and the reply carries it in arg1. A reply
     * sent before the latest replacing request is dropped.
     */
    private boolean empty;
    /**
     * Incremented only for replacing requests; appending requests reuse the current value. A
     * load-more reply is therefore kept unless a replacing request was sent after it.
     */
    private int requestSeq = 0;
    private int pager = 1;
    /**
     * Sent as crpmaking_result. The popup maps index 0 ("全部") to "" and index n to "n", so picking
     * "已完成" sends "2"; the initial "1" matches the "待处理" label.
     */
    private String parameter_Sort = "1";

    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> data = new ArrayList<>();
    private MortgagePackListAdapter adapter = null;
    private ArrayList<String> popList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply must carry the current sequence. For example, if a refresh sends seq 3 and a
            // filter change then sends seq 4, the seq 3 reply has arg2 3, which differs from 4, so
            // it is dropped.
            if (msg.what == 0 && msg.arg2 == requestSeq) {
                Map<String, Object> map = new HashMap<>();
                map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                if (CommonUtils.getO(map, "ret_code").equals("000")) {
                    // list holds only the latest page; data accumulates the rows shown.
                    list = CommonUtils.getList(map, "ret_data");
                    setMsg(msg.arg1 == 1);
                } else {
                    showToast_Bottom(CommonUtils.getO(map, "ret_msg"));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inItView();
        empty = true;
        getMsg();
    }

    private void inItView() {
        setTitle("抵押包制作");
        head_image.setBackgroundResource(R.drawable.search_down);
        tv_screen.setText("待处理");
        popList.add("全部");
        popList.add("待处理");
        popList.add("已完成");

        prl_mortgage_pack.setOnRefreshListener(new MyBigListener());
        head_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("parameter_Sort", parameter_Sort);
                intent.putExtra("http", "/ifcm/getMortgageClaimPackageListInfo.do");
                intent.putExtra("type", "1");
                intent.setClass(MortgagePackListActivity.this, MortgagePackSearchActivity.class);
                startActivity(intent);
            }
        });
        ll_screen_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPopupWindow(popList, ll_search_layout, tv_screen, new PopUpWindowCallBack() {

                    @Override
                    public void select(int select) {
                        // The shown rows are cleared before the new filter's reply arrives.
                        data.clear();
                        pager = 1;
                        empty = true;
                        if (select == 0) {
                            parameter_Sort = "";
                        } else {
                            parameter_Sort = select + "";
                        }
                        getMsg();
                    }
                }, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen scrolls to the top and reloads the first page with the
        // current filter.
        pl_mortgage_pack.setSelection(0);
        pager = 1;
        empty = true;
        getMsg();
    }

    /**
     * The parameter hides the field of the same name and holds the value captured when the request
     * was sent. For example, a load-more reply of 10 rows on top of 10 shown rows leaves 20 in
     * data.
     */
    private void setMsg(Boolean empty) {
        if (empty) {
            data.clear();
        }
        if (list.size() > 0) {
            data.addAll(list);
        }
        if (data == null || data.size() == 0) {
            tv_mp_no_data.setVisibility(View.VISIBLE);
        } else {
            tv_mp_no_data.setVisibility(View.GONE);
        }
        // The adapter is created on the first reply that gets here; later replies pass data to
        // setDataList.
        if (empty || adapter == null) {
            if (adapter == null) {
                adapter = new MortgagePackListAdapter(this, data);
                pl_mortgage_pack.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setDataList(data);
            }
        } else {
            if (list.size() > 0 || list != null) {
                adapter.setDataList(data);
            } else {
                adapter.setDataList(data);
            }
        }
    }

    private void getMsg() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("crpmaking_result", parameter_Sort);
        param.put("search_content", "");
        param.put("page", pager);
        param.put("pagesize", 10);
        // The snapshot keeps a later change to empty from changing how this reply is applied.
        final boolean requestEmpty = empty;
        final int seq = requestEmpty ? ++requestSeq : requestSeq;
        HttpUtil.asyncGetMsg("/ifcm/getMortgageClaimPackageListInfo.do", this, param,
                new HttpCallbackImpl() {

                    @Override
                    public void onSuccess(Map<String, Object> it) {
                        String return_msg = (String) it.get("return_msg");
                        Message msg = new Message();
                        msg.obj = return_msg;
                        msg.what = 0;
                        // arg1 carries the replace or append choice and arg2 the sequence, both
                        // checked in handler.
                        msg.arg1 = requestEmpty ? 1 : 0;
                        msg.arg2 = seq;
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_mortgage_pack_list;
    }

    public class MyBigListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            refresHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            pager = 1;
            empty = true;
            getMsg();
            // The refresh indicator is closed by a message queued right after the request is sent,
            // without waiting for the reply.
            refresHandler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            loadHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // The next page is requested in append mode, so its rows are added below the ones
            // already shown.
            pager++;
            empty = false;
            getMsg();
            loadHandler.sendEmptyMessage(1);
        }
    }
}
