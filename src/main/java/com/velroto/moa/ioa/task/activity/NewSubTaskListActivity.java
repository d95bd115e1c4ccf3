/*
 * Shows a paged list of tasks, or of one task's sub-tasks when the launching intent carries a
 * non-zero task_id, with a keyword search, an all/unfinished filter, pull-to-refresh and
 * load-more. Each load goes through initListView, which posts the query to ioa/taskListSearch.do.
 * product_listener forwards the reply to handler, which either fills rows through setList or falls
 * back to loadMessage. On the top-level list the shown rows are written as JSON to a per-user
 * cache file when state is saved or the screen is destroyed, and readString reads that file back
 * after a failed first load. allNum and localNum remember how many rows were shown when a row was
 * opened, so onResume can reload that many in one request.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.task.adapter.TaskListAdapter;
import com.velroto.moa.thirdLib.pulltorefresh.PullToRefreshLayout;
import com.velroto.moa.thirdLib.pulltorefresh.PullableListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//包含子任务搜索界面
public class NewSubTaskListActivity extends BaseActivity {
    /**
     * 0 means the top-level list; any other value is the parent task whose sub-tasks are listed,
     * and it also hides the search bar.
     */
    private int task_id;//是否为进入子任务列表
    private InputMethodManager imm;
    private RelativeLayout searchLayout;
    private ImageView IV_SearchButton;
    private TextView searchEditText;
    List<String> states;
    private TextView state;
    private PullToRefreshLayout layout;
    private PullableListView listView;
    private TextView messageView;
    /**
     * Set by initListView: true when the current request replaces the rows, false when it appends
     * a page; setList and loadMessage both branch on it.
     */
    private Boolean empty;
    /**
     * 1-based page number sent as "page"; pagerSize is sent as "size".
     */
    private int pager = 1;
    private int pagerSize = 10;
    private TaskListAdapter adapter;
    /**
     * Rows the adapter shows; list below holds only the rows of the latest reply or cache read.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private RefreshViewListener listener = new RefreshViewListener();

    /**
     * Taken from the launching intent and passed unchanged to each opened row's screen.
     */
    private int which_tab = 0;
    /**
     * User info, read again on each inItView call.
     */
    private Map<String, Object> map = new HashMap<>();
    private int allNum = 0;//listview中的所有数
    /**
     * -1 means no row has been opened since the last restore.
     */
    private int localNum = -1;//当前的定位


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The markers are restored only when the saved count is non-zero, so state saved before
        // any row was opened leaves both at their defaults.
        if (null != savedInstanceState && 0 != savedInstanceState.getInt("allNum")) {
            allNum = savedInstanceState.getInt("allNum");
            localNum = savedInstanceState.getInt("localNum");
        }
        task_id = getIntent().getIntExtra("task_id", 0);
        which_tab = getIntent().getIntExtra("which_tab", which_tab);
        // isJump 1 opens the chat screen for task_id at once; task_id is then zeroed and the
        // intent replaced by an empty one so onResume, which reads the same extras, does not open
        // it a second time.
        if (getIntent().getIntExtra("isJump", 0) == 1) {
            Intent intent = new Intent(NewSubTaskListActivity.this, ChatContentActivity.class);
            intent.putExtra("task_id", task_id + "");
            startActivity(intent);
            task_id = 0;
            setIntent(new Intent());
        }
        if (task_id == 0) {
            setTitle("任务列表");
        } else {
            setTitle("子任务列表");
        }

        inItView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again because onNewIntent may have swapped the intent while the activity
        // was in the background.
        int isJump = getIntent().getIntExtra("isJump", 0);
        task_id = getIntent().getIntExtra("task_id", 0);
        if (isJump == 1) {
            Intent intent = new Intent(NewSubTaskListActivity.this, ChatContentActivity.class);
            intent.putExtra("task_id", task_id + "");
            startActivity(intent);
            task_id = 0;
            setIntent(new Intent());
        }
        // A sub-task list reruns the full view setup, which itself requests page 1.
        if (0 != task_id) {
            inItView();
        }
        // After returning from an opened row, page 1 is requested with a size equal to the rows
        // shown then, e.g. 23, so the whole list comes back in one request; setList then puts
        // paging back to 10 per page.
        if (0 != allNum && -1 != localNum) {
            pager = 1;
            pagerSize = allNum;
            initListView(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent is what lets onResume see the isJump and task_id extras of a
        // later launch.
        setIntent(intent);
    }

    /**
     * Binds views and listeners and always ends by requesting page 1, so calling it again also
     * reloads the list.
     */
    private void inItView() {
        map = CommonUtils.getUserInfoFromDB();
        imm = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));

        searchLayout = (RelativeLayout) findViewById(R.id.ioa_activity_task_list_re_layout);
        IV_SearchButton = (ImageView) findViewById(R.id.IV_SearchButton);
        if (task_id != 0) {
            searchLayout.setVisibility(View.GONE);
            setTitle("子任务列表");
        }
        // The search button and the keyboard's Next or Done action both hide the keyboard and
        // restart at page 1 with the current text.
        IV_SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                pager = 1;
                initListView(true);
            }
        });
        searchEditText = (TextView) findViewById(R.id.ioa_activity_task_list_ET_Search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {            // 搜索点击事件
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    pager = 1;
                    initListView(true);

                }
                // Returning false lets the keyboard's own handling of the action continue.
                return false;
            }
        });
        //状态
        states = new ArrayList<String>();
        // The first entry's text is also what initListView tests: any other text on the state
        // label sends type "2".
        states.add("全部");
        states.add("未完成");
        state = (TextView) findViewById(R.id.ioa_activity_task_list_TV_DefaultSort);
        state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPopupWindow(states, searchLayout, state, new PopUpWindowCallBack() {

                    @Override
                    public void select(int position) {
                        state.setText(states.get(position));
                        pager = 1;
                        initListView(true);
                    }
                }, null);
            }
        });


        // The refresh layout calls listener for pull-down and pull-up.
        layout = (PullToRefreshLayout) findViewById(R.id.ioa_activity_task_list_refresh_view);
        layout.setOnRefreshListener(listener);
        listView = (PullableListView) findViewById(R.id.ioa_activity_task_list_content_view);
        messageView = (TextView) findViewById(R.id.ioa_activity_task_list_message_text);

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        initListView(true);
    }

    /**
     * Fallback when the request fails or returns a non-"000" code. A failed load-more adds no rows
     * and steps the pager back; otherwise the top-level list reads the
     * "<username>_task_list" cache; a sub-task list re-shows the rows it already had.
     */
    private void loadMessage() {
        //加载数据，判断是否加载预存数据
        if (!empty) {
            pager -= 1;
            return;
        }
        if (task_id == 0) {
            // This is the same cache name that onSaveInstanceState and onDestroy write to.
            String name = CommonUtils.getUserInfoFromDB().get("username") + "_task_list";
            String cacheFile = FileCacheUtil.findFileInCache(name);
            if (cacheFile != null && !(cacheFile.equals(""))) {//如果存在本地
                readString(cacheFile);
            }
        } else {
            setList();
        }

    }

    /**
     * true starts again at page 1 and replaces the rows; false appends the current page. The page
     * size sent is pagerSize, which is 10 except when reloading after a return from an opened row.
     */
    private void initListView(Boolean empty) {
        // The mode is stored before the request so the reply, which arrives later through handler,
        // is applied the same way.
        this.empty = empty;
        if (this.empty) {
            pager = 1;
        }
        // A local map for the query, separate from the user-info field of the same name.
        Map<String, Object> map = new HashMap<>();
        if (state.getText().toString().equals("全部")) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        map.put("search", searchEditText.getText().toString());
        map.put("page", pager);
        map.put("size", pagerSize);
        map.put("task_id", task_id);
        HttpUtil.asyncGetMsg("ioa/taskListSearch.do", NewSubTaskListActivity.this, map,
                new product_listener());
    }

    @SuppressLint("HandlerLeak")// 接口请求
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    Map<String, Object> map = new HashMap<String, Object>();
                    String return_msg = msg.obj.toString();
                    map = (Map<String, Object>) CommonUtils.handleMsg(return_msg, Map.class);
                    // The rows sit one level down: ret_data holds a map whose own ret_data is the
                    // row list.
                    if (CommonUtils.getO(map, "ret_code").equals("000")) {
                        Map<String, Object> mapInner = (Map<String, Object>) map.get("ret_data");
                        list = CommonUtils.getList(mapInner, "ret_data");
                        setList();
                    } else {
                        // A code other than "000" takes the same fallback path as a request error.
                        handler.sendEmptyMessage(1002);
                    }
                    break;

                case 1002:
                    loadMessage();
                    break;
                case 1003:
                    // The cached text is the JSON array Gson wrote from data, so it parses
                    // straight back into rows.
                    list = (List<Map<String, Object>>) CommonUtils.handleMsg(msg.obj.toString(), List.class);
                    setList();
                    break;
            }
        }
    };

    /**
     * The empty-list message is shown only when the new page has no rows and, on an append, the
     * list view shows none either.
     */
    private void setList() {


        //判断是否有数据进行转圈或是提示
        if (((list != null && list.size() > 0) || (!empty && listView.getCount() != 0))) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }
        // A replacing load drops the old rows before the new ones are added; an append keeps them.
        if (empty) {
            data.clear();
        }
        if (list.size() > 0) {
            data.addAll(list);
        }

        if (empty) {
            // The adapter is created on the first replacing load; appends rely on it already
            // existing.
            if (adapter == null) {
                adapter = new TaskListAdapter(this, data, false);
                listView.setAdapter(adapter);
            } else {
                adapter.setDataList(data, false);
            }
            // After a return from an opened row, the next page is set from the saved count; for
            // example, 23 rows give pager (23 + 9)/10 = 3 and 20 rows give 2. The markers are then cleared so later
            // loads scroll normally.
            if (-1 != localNum) {
                pager = (allNum + 9) / 10;
                localNum = -1;
                allNum = 0;
                pagerSize = 10;
            } else {
                // A fresh load jumps back to the top; the restore branch above skips this.
                listView.setSelection(0);
            }
        } else {
            // When an appended page brings no rows, the adapter is refreshed with true instead of
            // false.
            if (null != list && list.size() > 0) {
                adapter.setDataList(data, false);
            } else {
                adapter.setDataList(data, true);
            }
        }

        // The listener is set again on every call; it reads the data field when a row is clicked.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(NewSubTaskListActivity.this,
                        ChildChatContentActivity.class);
                intent.putExtra("task_id", data.get(position).get("task_id").toString());
                intent.putExtra("which_tab", which_tab);
                if (task_id != 0) {
                    intent.putExtra("is_child_list", "1");
                }
                // The row count and clicked position are kept so onResume can reload that many
                // rows when the user comes back.
                allNum = listView.getCount();
                localNum = position;
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the cache file on a new thread and joins its lines with CRLF between them, e.g. lines
     * "a" and "b" become "a\r\nb". After an IOException, whatever was read so far, possibly
     * nothing, is still posted as message 1003.
     */
    private void readString(final String path) {
        new Thread() {
            @Override
            public void run() {
                StringBuffer ret = new StringBuffer("");
                File file = new File(path);
                try {
                    InputStream input = new FileInputStream(file);
                    InputStreamReader inputReader = new InputStreamReader(input);
                    BufferedReader bufferReader = new BufferedReader(inputReader);
                    String eachLine;
                    int i = 0;
                    while ((eachLine = bufferReader.readLine()) != null) {
                        if (i != 0) {
                            ret.append("\r\n" + eachLine);
                        } else {
                            ret.append(eachLine);
                        }
                        i++;
                    }
                    bufferReader.close();
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 1003;
                msg.obj = ret.toString();
                handler.sendMessage(msg);
                super.run();
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 100 reloads from page 1, whatever the result code.
        if (requestCode == 100) {
            pager = 1;
            initListView(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The markers go into the bundle so a recreated activity can restore the list; the rows go
        // to the per-user cache, but only for the top-level list and only when a username is
        // known.
        outState.putInt("allNum", allNum);
        outState.putInt("localNum", localNum);
        super.onSaveInstanceState(outState);
        Map<String, Object> map = CommonUtils.getUserInfoFromDB();

        if (task_id == 0) {
            if (!CommonUtils.getO(map, "username").equals("")) {
                FileCacheUtil.saveFile(new Gson().toJson(data), map.get("username").toString() + "_task_list");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String, Object> map = CommonUtils.getUserInfoFromDB();

        // Writes the same cache as onSaveInstanceState, so the last rows shown are kept after a
        // normal close.
        if (task_id == 0) {
            if (!CommonUtils.getO(map, "username").equals("")) {
                FileCacheUtil.saveFile(new Gson().toJson(data), map.get("username").toString() + "_task_list");
            }
        }
    }

    /**
     * Each callback posts a finish message to a local handler right after starting the request, so
     * the indicator closes without waiting for the reply; the rows arrive later through the
     * activity's handler.
     */
    public class RefreshViewListener implements PullToRefreshLayout.OnRefreshListener {
        @SuppressLint("HandlerLeak")
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            //下拉刷新
            pager = 1;
            initListView(true);
            handler.sendEmptyMessage(1);


        }

        @SuppressLint("HandlerLeak")
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 上拉加载操作
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            // The page is advanced before the request; if the request fails, loadMessage steps it
            // back.
            pager += 1;
            initListView(false);

            handler.sendEmptyMessage(1);
        }


    }

    /**
     * Only hands the reply text or the failure to handler as a message; all parsing happens there.
     */
    class product_listener extends HttpCallbackImpl {


        public void onSuccess(Map<String, Object> data) {
            String response = data.get("return_msg").toString();
            Message msg = new Message();
            msg.obj = response;
            msg.what = 1001;
            handler.sendMessage(msg);

        }

        public void onError(Map<String, Object> error) {
            handler.sendEmptyMessage(1002);
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.old_ioa_activity_task_list;
    }

}
