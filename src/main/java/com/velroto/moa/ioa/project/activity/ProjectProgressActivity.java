/*
 * Shows a paged project list filtered by a product and a project state, both picked from popup
 * menus. Loading runs as a chain on the main-thread handler: the product options arrive first,
 * that reply requests the state options, and that reply requests the first page, so the list is
 * never fetched before both option lists exist. Filter picks and pull-to-refresh restart at page 1
 * and replace the rows, while load-more asks for the next page and appends it. The page number,
 * the refresh flag and the two selected indexes are fields shared by the listeners, getHttp and
 * setList.
 */
package com.velroto.moa.ioa.project.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.ProjectProgressAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进展，阻滞，延期项目
 *
 */
public class ProjectProgressActivity extends BaseActivity {

    @BindView(id = R.id.iapp_pullList)//列表
    private PullableListView pullList;
    @BindView(id = R.id.iapp_refresh_view)//拉刷新
    private PullToRefreshLayout refresh_view;
    private View footView;//没有更多数据的布局
    @BindView(id = R.id.iapp_ll_layout)//弹出窗口的父布局
    private LinearLayout iapp_ll_layout;
    @BindView(id = R.id.iapp_ll_screen1)//筛选1
    private LinearLayout iapp_ll_screen1;
    @BindView(id = R.id.iapp_tv_screen1)//筛选1显示信息
    private TextView iapp_tv_screen1;
    @BindView(id = R.id.iapp_ll_screen2)//筛选2
    private LinearLayout iapp_ll_screen2;
    @BindView(id = R.id.iapp_tv_screen2)//筛选2显示信息
    private TextView iapp_tv_screen2;//筛选2

    /**
     * Numbering starts at 1. It is reset to 1 on every filter change and every refresh, and by
     * getHttp whenever it gives up because the option lists are not loaded yet.
     */
    private int page = 1;//当前页,第一页
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();//网络获取的一页列表
    private List<Map<String, Object>> Data = new ArrayList<Map<String, Object>>();//列表显示数据
    /**
     * getHttp sets this when a request is sent and setList reads it when a reply arrives, so each
     * reply is applied with whatever value the latest getHttp call stored.
     */
    private Boolean empty = true;//true为刷新(清空已有数据),false为加载更多

    /**
     * Counts how many times footView has been added so it is added at most once; setList keeps it
     * at 0 or 1.
     */
    private int mFooterViewInfos = 0;//添加了几个footview
    private ProjectProgressAdapter adapter = null;//适配器

    private List<Map<String, Object>> screenList1 = new ArrayList<Map<String, Object>>();//查询条件1的原始数据
    private List<String> screenShowList1 = new ArrayList<String>();//查询条件1集合
    private List<Map<String, Object>> screenList2 = new ArrayList<Map<String, Object>>();//查询条件2的原始数据
    private List<String> screenShowList2 = new ArrayList<String>();//查询条件2集合
    /**
     * Read from the intent extra "type" (0 if absent), sent as callUrl with every list request and
     * passed to the adapter; ProjectStatisticsActivity passes 2.
     */
    private int type = 0;//从哪个页面跳转过来的
    /**
     * This and project_state hold positions in screenList1 and screenList2, not server values;
     * getHttp looks up the real IDs from those positions.
     */
    private int product_id;//产品ID(查询条件1)
    private int project_state;//筛选2(查询条件2)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        setTitle(getIntent().getStringExtra("head_title"));
        init();
    }

    //初始化
    private void init() {
        iapp_ll_layout.setVisibility(View.VISIBLE);
        iapp_ll_screen2.setVisibility(View.VISIBLE);
        // Starts the load chain; the list itself is requested only after the state options arrive,
        // in handler case 2.
        getProductScreen();
        MyListener listener = new MyListener();
        refresh_view.setOnRefreshListener(listener);
        // Inflated once and reused, so the add and remove calls in setList always refer to the
        // same view.
        footView = LayoutInflater.from(this).inflate(R.layout.body_zanwu, null);
        iapp_ll_screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopupWindow(screenShowList1, iapp_ll_layout, iapp_tv_screen1, new PopUpWindowCallBack() {
                    @Override
                    public void select(int index) {
                        // The popup reports a position in screenShowList1, which lines up with
                        // screenList1 because the handler fills both lists in the same loop.
                        product_id = index;
                        page = 1;
                        getHttp(true);
                    }
                }, iapp_tv_screen1.getText().toString());
            }
        });
        iapp_ll_screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopupWindow(screenShowList2, iapp_ll_layout, iapp_tv_screen2, new PopUpWindowCallBack() {
                    @Override
                    public void select(int index) {
                        project_state = index;
                        page = 1;
                        getHttp(true);
                    }
                }, iapp_tv_screen2.getText().toString());
            }
        });
    }

    //获取条件1(产品)
    private void getProductScreen() {
        HttpUtil.asyncGetMsg("pms/getProduct.do", this, null, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    //获取条件2(项目状态)
    private void getStateScreen() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dict_parameter", 1);
        HttpUtil.asyncGetMsg("/pms/getDistDate.do", this, params, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    //获取列表
    private void getHttp(boolean empty_in) {
        // Guards the get calls below. Until both option lists load, their sizes are 0, so index 0
        // fails this check; for example, a pull-to-refresh before the chain finishes returns here
        // and leaves page at 1. A load-more that lands here also undoes its page increment.
        if (screenList1.size() <= product_id || screenList2.size() <= project_state) {
            page = 1;
            return;
        }
        empty = empty_in;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);//第几页
        params.put("page_size", 10);//每页条数
        // Sends the server-side product_id and dict_code of the chosen entries, not the positions
        // themselves.
        params.put("product_id", CommonUtils.getO(screenList1.get(product_id), "product_id"));//产品ID
        params.put("callUrl", type);
        params.put("project_state", CommonUtils.getO(screenList2.get(project_state), "dict_code"));//项目状态
        HttpUtil.asyncGetMsg("/pms/getProjectManage.do", this, params, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 200;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * Created on the main thread when the field is initialized, so handleMessage runs there. The
     * HTTP callbacks only tag the reply with what (1 for products, 2 for states, 200 for a list
     * page) and forward it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    screenList1 = (List<Map<String, Object>>) msg.obj;
                    // screenShowList1 is only appended to, and this branch runs once because
                    // getProductScreen is only called from init. If several entries are marked
                    // default, the last one wins. If none is, position 0 is used and the label
                    // stays unset.
                    for (int i = 0; i < screenList1.size(); i++) {
                        screenShowList1.add(CommonUtils.getO(screenList1.get(i), "product_name"));
                        if ("1".equals(CommonUtils.getO(screenList1.get(i), "default"))) {
                            product_id = i;
                            iapp_tv_screen1.setText(CommonUtils.getO(screenList1.get(i), "product_name"));
                        }
                    }
                    getStateScreen();
                    break;
                case 2:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // The state reply is a map, and the options sit under dict_list.
                    screenList2 = (List<Map<String, Object>>) map.get("dict_list");
                    for (int i = 0; i < screenList2.size(); i++) {
                        screenShowList2.add(CommonUtils.getO(screenList2.get(i), "dict_name"));
                        if ("1".equals(CommonUtils.getO(screenList2.get(i), "is_default"))) {
                            project_state = i;
                            iapp_tv_screen2.setText(CommonUtils.getO(screenList2.get(i), "dict_name"));
                        }
                    }
                    // Ends the chain by loading page 1 with both default selections applied.
                    getHttp(true);
                    break;
                case 200:
                    List = (List<Map<String, Object>>) msg.obj;
                    setList();
                    break;
                default:
                    break;
            }
        }
    };

    //获取到列表之后
    private void setList() {
        // On refresh the shown rows are dropped before the new page is added; on load-more the
        // page is appended to them.
        if (empty) {
            Data.clear();
        }
        if (List != null && List.size() > 0) {
            Data.addAll(List);
        }
        // The first reply creates the adapter over Data. Later refreshes remove the no-more
        // footer, because the list may have more pages again.
        if (empty || adapter == null) {
            if (adapter == null) {
                adapter = new ProjectProgressAdapter(ProjectProgressActivity.this, Data, type);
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
                // Load-more returned no rows, so the no-more footer is shown once. For example, if
                // pages 1 and 2 give 10 rows each and page 3 gives 0, Data keeps 20 rows and one
                // footer is added; a further empty page adds none.
                if (mFooterViewInfos <= 0) {
                    pullList.addFooterView(footView);
                    mFooterViewInfos += 1;
                }
                adapter.setData(Data);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.ioa_activity_project_progress;
    }

    //刷新等
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {

        //刷新
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The finish signal is posted right after the request is sent, so the spinner is
            // dismissed on the next loop pass rather than when the reply arrives.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case 1:
                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            break;

                        default:
                            break;
                    }
                }
            };
            page = 1;
            getHttp(true);
            handler.sendEmptyMessage(1);
        }

        //加载更多
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                        case 1:
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            break;

                        default:
                            break;
                    }
                }
            };
            // Advances before requesting; getHttp sets it back to 1 if the option lists are not
            // loaded.
            page += 1;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }
    }
}
