/*
 * Lets the user pick people for a task screen, either one person (type 100) or several (type 200).
 * The choices come from a default person, a frequent-contacts list, a department list and a paged
 * server search. onCreate reads the intent extras, inflates a header and a footer for
 * release_PullableListView, and requests the initial lists from ioa/getTaskUserList.do. Every
 * network reply is posted to the handler, which fills the adapters through initialization or, for
 * searches, updateSearchUI. Single picks return one person map with result code 100; multi-select
 * gathers SelectedList in a horizontal RecyclerView and returns it with result code 200 on
 * confirm.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.task.Controller.FeedbackController;
import com.velroto.moa.ioa.task.adapter.ChoiceCommonPersonAdapter;
import com.velroto.moa.ioa.task.adapter.SelectedListAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.ioa.task.vo.SerializableMap;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 选择发布人/反馈人界面
 *
 * 进入该界面必传参数：
 *   type(选择人的类型) 为 100：单选    200: 多选
 *   type_id (选择人对应的页面)
 *   title_name(界面的名称)  例：选择反馈人、选择发布人
 */
public class ChoicePersonActivity extends BaseActivity implements View.OnClickListener {
    @BindView(id = R.id.moa_activity_choice_release_cancle)
    private TextView cancleButton;
    @BindView(id = R.id.ET_Search)
    private EditText ET_Search;
    @BindView(id = R.id.IV_SearchButton)
    private ImageView IV_SearchButton;
    @BindView(id = R.id.release_refresh_view)
    PullToRefreshLayout release_refresh_view;
    @BindView(id = R.id.release_PullableListView)
    PullableListView release_PullableListView;
    /**
     * Holds every list except the search rows; it is attached as a header of
     * release_PullableListView, so positions in that list are shifted by one.
     */
    private View headView;
    /**
     * Footer whose null_state_tv (state_tv) marks a later search page that came back empty.
     */
    private View foodView;
    /**
     * Adapters for oftenList, deptList and searchList; initialization creates them only when the
     * first list reply arrives, so until then they are null and head_image checks each before use.
     */
    private ChoiceCommonPersonAdapter Commomadapter;
    private ChoiceCommonPersonAdapter DepartmentAdapter;
    private ChoiceCommonPersonAdapter SearchAdapter;

    //默认
    private View include_default;
    private TextView Default_publisher_name;
    private TextView Default_publisher_position;
    private TextView moren;
    private TextView moren_drawable;
    //选择框
    private TextView Selection_box;
    //最近联系人
    private NoScrollListView listview_Common;
    //所属部门
    private TextView Subordinate_department;
    private TextView Subordinate_department_drawable;
    private NoScrollListView listview_Other;
    //目前状态
    private TextView state_tv;
    private TextView search_result;
    private TextView no_search_result;

    private InputMethodManager imm;

    @BindView(id = R.id.determine)
    private TextView determine;

    @BindView(id = R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(id = R.id.Selected_feedback_person)
    private RelativeLayout Selected_feedback_person;
    /**
     * Built lazily by createRecycler, either in onCreate when the caller passes a non-empty list
     * or on the first multi-select pick.
     */
    private SelectedListAdapter SelectedAdapter;

    //是否是模糊搜索
    private boolean isSearch = false;
    /**
     * 1-based search page; each new search resets it to 1 and onLoadMore advances it.
     */
    private int page = 1;
    @BindView(id = R.id.shanglaView)
    private View shanglaView;
    @BindView(id = R.id.head_image)
    private TextView head_image;

    //默认发布人
    private Map<String, Object> def_publishMap = new HashMap<String, Object>();
    //常用联系人
    private List<Map<String, Object>> oftenList = new ArrayList<Map<String, Object>>();
    //部门联系人
    private List<Map<String, Object>> deptList = new ArrayList<Map<String, Object>>();
    //模糊搜索
    private List<Map<String, Object>> searchList = new ArrayList<Map<String, Object>>();
    //模糊搜索 用来显示的集合
    private List<Map<String, Object>> searchData = new ArrayList<Map<String, Object>>();

    //已选人员集合
    private List<Map<String, Object>> SelectedList = new ArrayList<Map<String, Object>>();
    //单选(100)/多选(200)标识
    private int choicer = 0;
    /**
     * Read from "type_id" and sent as "type" in every list request; 2 is the only value that keeps
     * the default-person row and reads "def_publish" from the reply.
     */
    private int TYPE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TYPE = getIntent().getIntExtra("type_id", 0);
        // Header and footer must exist before initView, which looks up its views inside them.
        headView = LayoutInflater.from(this).inflate(R.layout.moa_layout_release_header, null);
        foodView = LayoutInflater.from(this).inflate(R.layout.refresh_head_null, null);
        initView();
        choicer = getIntent().getIntExtra("type", 0);
        setTitle(getIntent().getStringExtra("title_name"));
        cancleButton.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Single choice hides the selected-people strip; the default row stays only when TYPE is
        // 2.
        if (choicer == 100) {
            // Only the publisher title relabels head_image.
            if (getIntent().getStringExtra("title_name").equals("选择发布人")) {
                head_image.setText("修改默认人");
            }
            Selected_feedback_person.setVisibility(View.GONE);
            if (TYPE != 2) {
                moren.setVisibility(View.GONE);
                moren_drawable.setVisibility(View.GONE);
                include_default.setVisibility(View.GONE);
            }
        } else if (choicer == 200) {
            moren.setVisibility(View.GONE);
            moren_drawable.setVisibility(View.GONE);
            include_default.setVisibility(View.GONE);
            recyclerView.setHasFixedSize(true);
            // The caller's "list" extra holds people already picked, and SelectedList becomes
            // whatever getList returns, so later picks are added to it.
            SerializableList smap = (SerializableList) this.getIntent().getSerializableExtra("list");
            SelectedList = smap.getList();
            // With a non-empty list the strip and recycler are built at once, so two preselected
            // people show the label "确定\n（2）".
            if (SelectedList.size() > 0) {
                Selected_feedback_person.setVisibility(View.VISIBLE);
                createRecycler();
            } else {
                Selected_feedback_person.setVisibility(View.GONE);
            }
        } else {
            showToast_Bottom("连接失败，请重试");
            finish();
        }
        // Initial request without search; its reply goes to the handler's non-search branch, which
        // calls initialization.
        getHttp(false);
        setOnclick();


    }

    /**
     * Must run after initView because most of the views wired here live in headView; imm is
     * assigned here and used by the search and cancel paths.
     */
    private void setOnclick() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        include_default.setOnClickListener(this);
//        默认发布人/默认反馈人

        IV_SearchButton.setOnClickListener(this);
        //搜索按钮
        cancleButton.setOnClickListener(this);
        //取消按钮
        head_image.setOnClickListener(this);
        //头部图标
        Selection_box.setOnClickListener(this);
        //全局选择框
        determine.setOnClickListener(this);
        //确定按钮
        RefreshViewListener refreshViewListener = new RefreshViewListener();
        release_refresh_view.setOnRefreshListener(refreshViewListener);
        //搜索框监听
        ET_Search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1 == true) {
                    cancleButton.setVisibility(View.VISIBLE);
                } else {
                    cancleButton.setVisibility(View.GONE);
                }
            }
        });

        ET_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's next or done key works like the search button: restart at page 1,
                // hide the department section, show the result header, then request. Returning
                // false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    //请求发送
                    page = 1;
                    Subordinate_department.setVisibility(View.GONE);
                    Subordinate_department_drawable.setVisibility(View.GONE);
                    listview_Other.setVisibility(View.GONE);
                    search_result.setVisibility(View.VISIBLE);
                    release_refresh_view.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 2); //隐藏键盘
                    getHttp(true);
                }
                return false;
            }
        });
        // In single choice, the tapped frequent contact is returned under "releasepersonMap" with
        // result 100, and is also posted as the new default when Selection_box is visible. In
        // multi-select, the update is delegated to FeedbackController together with SelectedList,
        // the adapter, the button, the recycler and the handler.
        listview_Common.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (choicer == 100) {
                    if (Selection_box.getVisibility() == View.VISIBLE) {
                        postHttp(oftenList.get(arg2).get("personnel_id"));
                    }
                    SerializableMap sMap = new SerializableMap();
                    sMap.setMap(oftenList.get(arg2));
                    //将map数据添加到封装的myMap中
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("releasepersonMap", sMap);
                    //用Intent传递Bundle对象
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(100, intent);
                    finish();
                } else {
                    Selected_feedback_person.setVisibility(View.VISIBLE);
                    FeedbackController.ChangeSelecedList(SelectedList, oftenList, arg2, SelectedAdapter, determine, recyclerView, handler);
                }
            }
        });
        // Same as the frequent-contacts click, except that multi-select uses this class's own
        // ChangeSelecedList.
        listview_Other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (choicer == 100) {
                    if (Selection_box.getVisibility() == View.VISIBLE) {
                        postHttp(deptList.get(arg2).get("personnel_id"));
                    }
                    SerializableMap sMap = new SerializableMap();
                    sMap.setMap(deptList.get(arg2));
                    //将map数据添加到封装的myMap中
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("releasepersonMap", sMap);
                    //用Intent传递Bundle对象
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(100, intent);
                    finish();
                } else {
                    Selected_feedback_person.setVisibility(View.VISIBLE);
                    ChangeSelecedList(deptList, arg2);
                }
            }
        });
    }

    /**
     * Replaces the vertical LinearLayoutManager set in onCreate with a one-row horizontal
     * StaggeredGridLayoutManager, so selected people scroll sideways. Each call builds a fresh
     * SelectedListAdapter over SelectedList and rewrites the count on the confirm button.
     */
    private void createRecycler() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        SelectedAdapter = new SelectedListAdapter(ChoicePersonActivity.this, SelectedList, determine);
        recyclerView.setAdapter(SelectedAdapter);
        determine.setText("确定\n（" + SelectedList.size() + "）");
    }

    /**
     * Every view here is looked up in headView except state_tv, which belongs to the footer.
     */
    private void initView() {
        Default_publisher_name = (TextView) headView.findViewById(R.id.Default_publisher_name);
        Default_publisher_position = (TextView) headView.findViewById(R.id.Default_publisher_position);
        moren = (TextView) headView.findViewById(R.id.moren);
        include_default = headView.findViewById(R.id.include_default);
        Selection_box = (TextView) headView.findViewById(R.id.Selection_box);
        listview_Common = (NoScrollListView) headView.findViewById(R.id.listview_Common);
        Subordinate_department = (TextView) headView.findViewById(R.id.Subordinate_department);
        listview_Other = (NoScrollListView) headView.findViewById(R.id.listview_Other);
        search_result = (TextView) headView.findViewById(R.id.search_result);
        no_search_result = (TextView) headView.findViewById(R.id.no_search_result);
        moren_drawable = (TextView) headView.findViewById(R.id.moren_drawable);
        Subordinate_department_drawable = (TextView) headView.findViewById(R.id.Subordinate_department_drawable);
        state_tv = (TextView) foodView.findViewById(R.id.null_state_tv);

    }


    /**
     * ListView的上拉加载与下啦刷新
     */
    public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
//            -------------------下拉刷新------------------------------------

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                }
            };

            handler.sendEmptyMessage(1);

        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

//            -------------------上拉加载方法------------------------------------

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    }
                }
            };
            // page is advanced only when the last received page had entries. loadmoreFinish(PullToRefreshLayout.SUCCEED) is
            // posted at once, before the next page arrives.
            if (searchList != null && searchList.size() > 0) {
                page++;
                getHttp(true);
            }
            handler.sendEmptyMessage(1);


        }

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
//            默认发布人/默认反馈人
            case R.id.include_default:
                // In the default row, the default is re-posted when Selection_box is visible;
                // either way def_publishMap is returned at once with result 100.
                if (Selection_box.getVisibility() == View.VISIBLE)
                    postHttp(def_publishMap.get("personnel_id"));
                SerializableMap sMap = new SerializableMap();
                sMap.setMap(def_publishMap);
                //将map数据添加到封装的myMap中
                Bundle bundle = new Bundle();
                bundle.putSerializable("releasepersonMap", sMap);
                //用Intent传递Bundle对象
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(100, intent);
                finish();
                break;
//          取消按钮
            case R.id.moa_activity_choice_release_cancle:
                // Clearing focus also fires the focus listener, which hides this button as well.
                ET_Search.clearFocus();
                ET_Search.setText("");
                cancleButton.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(ET_Search.getWindowToken(), 2);
                break;
//          确定按钮
            case R.id.determine:
                // Returns SelectedList under "selectedList" with result 200; in single-choice mode
                // nothing here adds to SelectedList, so it stays empty.
                SerializableList l = new SerializableList();
                l.setList(SelectedList);
                //将map数据添加到封装的myMap中
                Bundle b = new Bundle();
                b.putSerializable("selectedList", l);
                //用Intent传递Bundle对象
                Intent i = new Intent();
                i.putExtras(b);
                setResult(200, i);
                finish();
                break;
//            全局选择框
            case R.id.head_image:
                // Selection_box visibility is the flag that the pick handlers test before calling
                // postHttp. Each adapter built so far is fed its list again with true.
                Selection_box.setVisibility(View.VISIBLE);
                if (Commomadapter != null)
                    Commomadapter.setDataList(oftenList, true);
                if (DepartmentAdapter != null)
                    DepartmentAdapter.setDataList(deptList, true);
                if (SearchAdapter != null)
                    SearchAdapter.setDataList(searchList, true);
                break;
            //搜索按钮
            case R.id.IV_SearchButton:
                //点击发送搜索请求
                page = 1;
                // Same steps as the keyboard action: page 1, department section hidden, result
                // views shown, keyboard hidden, then the search request.
                Subordinate_department.setVisibility(View.GONE);
                Subordinate_department_drawable.setVisibility(View.GONE);
                listview_Other.setVisibility(View.GONE);
                search_result.setVisibility(View.VISIBLE);
                release_refresh_view.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(ET_Search.getWindowToken(), 2);
                getHttp(true);
                break;
        }

    }

    /**
     * 初始化数据
     */
    private void initialization() {
        // Runs when the non-search reply arrives. The header and footer are added before
        // setAdapter, so the search rows follow the header.
        search_result.setVisibility(View.GONE);
        // Name and short code are joined by a tab; the second line is parent department /
        // department / post, each read through CommonUtils.getO.
        Default_publisher_name.setText(def_publishMap.get("personnel_name") + "	" + def_publishMap.get("personnel_shortcode"));
        Default_publisher_position.setText(CommonUtils.getO(def_publishMap, "parent_deptname") + "/" + CommonUtils.getO(def_publishMap, "personnel_deptname") + "/" + CommonUtils.getO(def_publishMap, "personnel_postname"));
        Commomadapter = new ChoiceCommonPersonAdapter(ChoicePersonActivity.this, oftenList, false);
        listview_Common.setAdapter(Commomadapter);
        DepartmentAdapter = new ChoiceCommonPersonAdapter(ChoicePersonActivity.this, deptList, false);
        listview_Other.setAdapter(DepartmentAdapter);
        release_PullableListView.addHeaderView(headView);
        release_PullableListView.addFooterView(foodView);
        //初始化搜索Adapter
        SearchAdapter = new ChoiceCommonPersonAdapter(ChoicePersonActivity.this, searchList, false);
        release_PullableListView.setAdapter(SearchAdapter);

    }


    /**
     * 默认发布人回调
     */
    class modifyPersonCallBack extends HttpCallbackImpl {

        @Override
        public void onSuccess(Map<String, Object> paramMap) {
            // Forwards the raw return_msg to the handler as what 300, where it is parsed on the
            // handler's thread.
            Message msg = new Message();
            msg.obj = paramMap.get("return_msg");
            msg.what = 300;
            handler.sendMessage(msg);
        }

    }

    /**
     * 修改默认发布人
     *
     * @param userId
     */
    private void postHttp(Object userId) {
        // The update request carries only personnel_id.
        Map<String, Object> param = new HashMap<>();
        param.put("personnel_id", userId);
        HttpUtil.asyncPostMsg("ioa/updateDefPublishUser.do", this, param, new modifyPersonCallBack());
    }

    /**
     * Appends the person at position p of datalist unless SelectedList already holds one with an
     * equal personnel_id. Example: with A and B selected, tapping A changes nothing; tapping C
     * appends it, scrolls to index 2 and sets the label to "确定\n（3）". If no adapter exists yet,
     * createRecycler builds one.
     */
    private void ChangeSelecedList(List<Map<String, Object>> datalist, int p) {
        //判断是否选择的是同一个人
        if (SelectedList.size() > 0) {
            boolean IsExistence = false;
            for (int i = 0; i < SelectedList.size(); i++) {
                Object user_id = SelectedList.get(i).get("personnel_id");
                if (datalist.get(p).get("personnel_id").equals(user_id)) {
                    IsExistence = true;
                    break;
                }
            }
            if (!IsExistence) {
                //添加数据到adapter 刷新适配器
                SelectedList.add(datalist.get(p));
                if (SelectedAdapter != null) {
                    SelectedAdapter.setDataList(SelectedList);
                    // Scrolls so the newly appended last entry is visible.
                    recyclerView.scrollToPosition(SelectedList.size() - 1);
                } else {
                    createRecycler();
                }
            }
        } else {
            SelectedList.add(datalist.get(p));
            if (SelectedAdapter != null) {
                SelectedAdapter.setDataList(SelectedList);
            } else {
                createRecycler();
            }

        }
        determine.setText("确定\n（" + SelectedList.size() + "）");
    }

    //handler回调 更新UI
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Reply to a list request; ret_code "000" means success, and any other code shows
                // ret_msg as a toast.
                case 200:

                    Log.i("选择发布人：", msg.obj.toString());
                    Map<String, Object> nMap = new HashMap<String, Object>();
                    nMap = CommonUtils.handleMsg((String) msg.obj, Map.class);
                    if (nMap.get("ret_code").equals("000")) {
                        Map<String, Object> retData = (Map<String, Object>) nMap.get("ret_data");
                        // The branch follows the callback's own IsSearch, passed in arg1.
                        if (msg.arg1 == 1) {
                            shanglaView.setVisibility(View.VISIBLE);
                            searchList = (List<Map<String, Object>>) retData.get("search");
                            updateSearchUI();
                        } else {
                            // The default person is read only for TYPE 2, the one type that shows
                            // the default row.
                            if (TYPE == 2) {
                                def_publishMap = (Map<String, Object>) retData.get("def_publish");
                            }
                            oftenList = (List<Map<String, Object>>) retData.get("often");
                            deptList = (List<Map<String, Object>>) retData.get("dept");
                            initialization();
                        }

                    } else {
                        showToast_Bottom((String) nMap.get("ret_msg"));

                    }
                    break;
                // Reply to the default-person update; on "000" it returns def_publishMap, as held
                // in this activity, with result 100 and finishes.
                case 300:
                    Log.i("修改发布人：", msg.obj.toString());
                    Map<String, Object> Map = new HashMap<String, Object>();
                    Map = CommonUtils.handleMsg((String) msg.obj, Map.class);
                    if (Map.get("ret_code").equals("000")) {
                        SerializableMap sMap = new SerializableMap();
                        sMap.setMap(def_publishMap);
                        //将map数据添加到封装的myMap中
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("releasepersonMap", sMap);
                        //用Intent传递Bundle对象
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(100, intent);
                        finish();
                    } else {
                        showToast_Bottom((String) Map.get("ret_msg"));
                    }
                    break;
                // Nothing in this class posts what 800; the handler is only handed to
                // FeedbackController.ChangeSelecedList.
                case 800:
                    createRecycler();
                    break;
            }
        }

    };


    /**
     * 更改点击后的界面数据
     */
    private void updateSearchUI() {

        // Search results take the place of the department section.
        Subordinate_department.setVisibility(View.GONE);
        Subordinate_department_drawable.setVisibility(View.GONE);
        listview_Other.setVisibility(View.GONE);

        // Page 1 starts a new accumulation, and later pages append to it. Example: page 1 returns
        // 10 and page 2 returns 4, so searchData holds 14; if page 3 returns none, it stays at 14.
        if (page == 1) {
            searchData.clear();
        }
        if (searchList != null && searchList.size() > 0) {
            searchData.addAll(searchList);
        }


        // On the first page searchData equals searchList, so the adapter is given searchList.
        // no_search_result shows when that page is empty or null.
        if (page == 1) {
            state_tv.setVisibility(View.INVISIBLE);
            if (searchList != null && searchList.size() > 0) {
                no_search_result.setVisibility(View.GONE);
            } else {
                no_search_result.setVisibility(View.VISIBLE);
            }

            if (SearchAdapter == null) {
                //初始化搜索Adapter
                SearchAdapter = new ChoiceCommonPersonAdapter(ChoicePersonActivity.this, searchList, false);
                release_PullableListView.setAdapter(SearchAdapter);
            } else {
                SearchAdapter.setDataList(searchList, false);
            }
        } else {
            // Later pages always show the accumulated searchData; an empty page shows the footer's
            // state_tv, and onLoadMore stops advancing page because searchList is empty.
            if (searchList != null && searchList.size() > 0) {
                //上拉添加数据
                SearchAdapter.setDataList(searchData, false);

                state_tv.setVisibility(View.INVISIBLE);
            } else {
                SearchAdapter.setDataList(searchData, false);
                state_tv.setVisibility(View.VISIBLE);
            }

        }

        // The listener is set again on every search reply. arg2 counts the header row, so tapping
        // the first result gives arg2 1 and reads searchData.get(0).
        release_PullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (choicer == 100) {
                    if (Selection_box.getVisibility() == View.VISIBLE) {
                        postHttp(searchData.get(arg2 - 1).get("personnel_id"));
                    }
                    SerializableMap sMap = new SerializableMap();
                    sMap.setMap(searchData.get(arg2 - 1));
                    //将map数据添加到封装的myMap中
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("releasepersonMap", sMap);
                    //用Intent传递Bundle对象
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(100, intent);
                    finish();
                } else {

                    Selected_feedback_person.setVisibility(View.VISIBLE);
                    ChangeSelecedList(searchData, arg2 - 1);


                }
            }
        });
    }


    /////////////////////////////////////////////// 请求  //////////////////////////////////////////////////////////////////////////

    /**
     * 选择发布人回调
     */
    class ChoiceReleasePersonCallBack extends HttpCallbackImpl {
        /**
         * Passed to the handler in arg1 so the reply is routed by the request that made it.
         */
        boolean IsSearch = false;

        /**
         * Each request gets its own callback, so its flag matches the request even if another
         * request started later.
         */
        public ChoiceReleasePersonCallBack(boolean isSearch) {
            IsSearch = isSearch;
        }

        @Override
        public void onSuccess(Map<String, Object> paramMap) {
            Message msg = new Message();
            msg.obj = paramMap.get("return_msg");
            msg.what = 200;
            msg.arg1 = IsSearch ? 1 : 0;
            handler.sendMessage(msg);
        }

    }

    /**
     * 选择发布人请求
     */
    private void getHttp(boolean isSearch) {

        // Records whether the latest request is a search page or the initial lists.
        this.isSearch = isSearch;
        // "type" is sent on every request; search requests add page, size and text.
        Map<String, Object> param = new HashMap<>();
        param.put("type", TYPE);
        if (isSearch == true) {
            // An empty search box sends nothing, so no reply comes and the shown results stay as
            // they were.
            if (!TextUtils.isEmpty(ET_Search.getText()) && ET_Search.getText() != null && !ET_Search.getText().toString().equals("")) {
                param.put("page", page);
                // Pages hold 10 entries each.
                param.put("size", 10);
                param.put("search", ET_Search.getText());
                HttpUtil.asyncGetMsg("ioa/getTaskUserList.do", this, param, new ChoiceReleasePersonCallBack(isSearch));
            }
        } else {
            // The initial request carries only type and returns often, dept and, for TYPE 2,
            // def_publish.
            HttpUtil.asyncGetMsg("ioa/getTaskUserList.do", this, param, new ChoiceReleasePersonCallBack(isSearch));
        }

    }

    @Override
    protected int getContentViewId() {
        // Layout that holds the search box, the refresh view, the selected-people strip and the
        // confirm button bound above.
        return R.layout.moa_activity_choice_release;
    }


}
