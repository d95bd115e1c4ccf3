/*
 * Searches one commission item's records by a typed keyword and lists the results page by page
 * from the getPersonnelCommMonMoa endpoint. init reads the month, people, item and department from
 * the launching Intent and wires the back button, the search button and the keyboard search
 * action; nothing is requested until a search runs. keyWorldSearch stores the text in search,
 * resets page to 1 and calls getHttp(true). The callback posts return_msg to the handler with what
 * 0 to replace the list or what 1 to append to it. Pull-down and pull-up reuse the last search
 * text, and all these methods share page, search, list_info and adapter.
 */
package com.velroto.moa.business.commission.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.commission.adapter.OtherItemAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他抽佣二级搜索界面
 */
public class OtherSecondarySearchActivity extends BaseActivity implements View.OnClickListener {

    @BindView(id = R.id.ll_search_layout)
    private LinearLayout ll_search_layout = null;

    @BindView(id = R.id.head_back)
    private ImageView head_back = null;

    @BindView(id = R.id.head_search)
    private TextView head_search = null;

    @BindView(id = R.id.head_input)
    private EditText et_search_primary_word = null;

    @BindView(id = R.id.ll_transferrecord_refreshview)
    private PullToRefreshLayout pulllistview = null;

    @BindView(id = R.id.lv_approval_list)
    private ListView lv_approval_list = null;
    //下拉刷新
    private int page = 1;
    /**
     * Rows per page sent with every request; for example, page 3 with page_size 10 asks for the
     * third block of ten.
     */
    private int page_size = 10;

    private InputMethodManager imm;


    private OtherItemAdapter adapter = null;

    /**
     * Stays null until a replace response succeeds; the append path checks it and drops responses
     * while it is null.
     */
    private List<Map<String, Object>> list_info = null;
    private RefreshViewListener listener = new RefreshViewListener();

    /**
     * Last submitted keyword, sent as personnel_info; refresh and load-more reuse it, and it stays
     * "" until a search has run.
     */
    private String search = "";
    //传过来的值
    private String date_code;//统计月份
    private boolean isPerson = false;
    private String personnel_ids; //人员ids
    private String dept_id = "";
    private String comm_item_ids;//提成id
    //进行搜索还是加载更多
    private boolean empty = false;


    @BindView(id = R.id.tv_tip_info)
    private TextView tv_tip_info = null;

    @Override
    protected int getContentViewId() {
        return R.layout.product_activity_secondary_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        head_back = (ImageView) findViewById(R.id.head_back);
        et_search_primary_word.setHint("搜索客户姓名");

        Intent intent = getIntent();
        isPerson = intent.getBooleanExtra("isPerson", false);
        date_code = intent.getStringExtra("statics_month");
        personnel_ids = intent.getStringExtra("personel_id");
        comm_item_ids = intent.getStringExtra("comm_item_ids");
        dept_id = intent.getStringExtra("dept_id");
        pulllistview.setOnRefreshListener(listener);//上拉加载或者下拉刷新的监听
        head_back.setOnClickListener(this);
        head_search.setOnClickListener(this);

        et_search_primary_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //点击搜索按钮的响应事件,点击搜索后
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘

                    keyWorldSearch();
                }
                // Returning false lets the editor go on with its default handling of the action.
                return false;
            }
        });
    }

    /**
     * 网络请求
     *
     * @param b
     */
    private void getHttp(final Boolean b) {
        //点击搜索后，这个的值变成true，就会拿到一个航从结果
        this.empty = b;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("page_size", page_size);
        params.put("statics_month", date_code);//统计月份
        // personnel_ids is added only in the manager case (isPerson false); in the person case the
        // request has no personnel_ids key.
        if (!isPerson) {
            params.put("personnel_ids", personnel_ids);
        }
        params.put("comm_item_ids", comm_item_ids);
        // Keyword filter; holds the text from the last keyWorldSearch.
        params.put("personnel_info", search);
        if (!TextUtils.isEmpty(dept_id)) {
            params.put("dept_id", dept_id);
        }

        HttpUtil.asyncGetMsg("/wfc/inve/getPersonnelCommMonMoa.do", this, params, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // return_msg is forwarded as a string; a missing value becomes "null" through
                // concatenation.
                String s = data.get("return_msg") + "";
                Message msg = Message.obtain();
                // The branch follows the getHttp call that issued this request.
                if (b) {
                    //搜索出来结果
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                msg.obj = s;
                handler.sendMessage(msg);
            }

        });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 0:
                    Map<String, Object> result = CommonUtils.handleMsg("" + msg.obj, Map.class);
                    if ("000".equals(result.get("ret_code"))) {
                        // Replace path: a new adapter is built over the returned list each time,
                        // so later appends go through this adapter and list.
                        list_info = (List<Map<String, Object>>) result.get("ret_data");
                        adapter = new OtherItemAdapter(getApplicationContext(), list_info);
                        lv_approval_list.setAdapter(adapter);
                        CommonUtils.setTip(list_info, tv_tip_info, pulllistview);
                    }
                    break;
//                网络请求回调方法
                case 1:
                    Map<String, Object> result1 = CommonUtils.handleMsg("" + msg.obj, Map.class);
                    if ("000".equals(result1.get("ret_code"))) {
                        // An append is discarded when no replace has yet created the list and
                        // adapter, for example a load-more before the first search.
                        if (list_info == null || adapter == null) {
                            break;
                        }
                        List<Map<String, Object>> list_info1 = (List<Map<String, Object>>) result1.get("ret_data");
                        // Rows are added only for a non-empty page; the adapter is refreshed
                        // either way.
                        if (list_info1 != null && list_info1.size() > 0) {
                            list_info.addAll(list_info1);
                        }
                        adapter.setData(list_info);
                    }
                    break;


            }


        }

        ;
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_back) {
            finish();


        } else if (id == R.id.head_search) {//头部的搜索图提按钮

            //调用搜索方法
            keyWorldSearch();

        }
    }

    /**
     * 关键字搜索
     */
    private void keyWorldSearch() {
        // Concatenating with "" turns the Editable into a String; an empty box shows a toast and
        // sends nothing.
        search = "" + et_search_primary_word.getText();//搜索文本的输入框
        if (TextUtils.isEmpty(search)) {

            Toast.makeText(OtherSecondarySearchActivity.this, "请输入搜索条件",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        CommonUtils.hideSoftKeyboard(this, getWindow().getDecorView());
        // Reset so a new keyword starts from the first page, and true makes the handler replace
        // the old results.
        page = 1;
        getHttp(true);

    }

    @SuppressLint("HandlerLeak")
    public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The message is posted right after getHttp returns, so the indicator is finished when
            // the main looper handles it, not when the HTTP response arrives.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                    }
                }
            };
            // Refresh repeats the last keyword from page 1; before any search, search is "", so
            // personnel_info is sent empty.
            page = 1;
            getHttp(true);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    }
                }
            };
            // Next page for the same keyword, for example page 1 becomes 2; case 1 in the handler
            // appends it to list_info.
            page++;
            getHttp(false);
            handler.sendEmptyMessage(1);
        }

    }
}
