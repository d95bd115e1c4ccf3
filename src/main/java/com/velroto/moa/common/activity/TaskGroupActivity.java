/*
 * Lists the user's task groups and opens the editor to add one. The list is fetched in init and
 * again on every onResume. The response goes through product_listener to the handler, which stores
 * groupList in list and calls setListViewData to choose between the list and the empty layout. A
 * static mactivity reference lets other code call updateLinearLayout while this screen exists.
 */
package com.velroto.moa.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ios.taskgroup.adapter.TaskGroupListAdapter;
import com.velroto.moa.thirdLib.SlidingView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskGroupActivity extends BaseActivity {

    @BindView(id = R.id.head_title)
    private TextView head_title = null;
    @BindView(id = R.id.ioa_activity_task_group_listview)
    private SlidingView listView = null;
    @BindView(id = R.id.head_image)
    private TextView head_image = null;
    @BindView(id = R.id.ll_group_list)
    private LinearLayout ll_group_list;
    @BindView(id = R.id.ll_nogroup_list)
    private LinearLayout ll_nogroup_list;

    private TaskGroupListAdapter adapter;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so
     * destroying an older screen doesn't clear a newer one.
     */
    public static TaskGroupActivity mactivity;

    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, Object> map = new HashMap<String, Object>();
            // Message 0 carries the raw response; only ret_code "000" updates the list, and other
            // codes are ignored.
            if (msg.what == 0) {
                map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);

                if (CommonUtils.getO(map, "ret_code").equals("000")) {
                    Map<String, Object> map2 = (Map<String, Object>) map.get("ret_data");
                    list = (List<Map<String, Object>>) map2.get("groupList");
                    setListViewData();

                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mactivity = this;
        init();
    }

    public void init() {
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("任务分组管理");
        head_image = (TextView) findViewById(R.id.head_image);
        // 增加分组
        head_image.setText("+");
        head_image.setGravity(Gravity.CENTER);
        head_image.setTextSize(25);
        head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TaskGroupActivity.this,
                        EditTaskGroupActivity.class);
                // 添加分组的标识
                intent.putExtra("groupId", 0);
                startActivity(intent);
            }
        });
        // 找控件
        listView = (SlidingView) findViewById(R.id.ioa_activity_task_group_listview);
        ll_group_list = (LinearLayout) findViewById(R.id.ll_group_list);
        ll_nogroup_list = (LinearLayout) findViewById(R.id.ll_nogroup_list);
        getHttp();

    }

    private void setListViewData() {
        // The empty layout shows when list is null, or when it is empty and the list view has no
        // rows. Example: if a refresh returns an empty list while rows are still shown, the else
        // branch runs and the adapter gets the empty list.
        if (list == null || (!(list.size() > 0) && listView.getCount() == 0)) {
            ll_group_list.setVisibility(View.GONE);
            ll_nogroup_list.setVisibility(View.VISIBLE);
        } else {
            ll_nogroup_list.setVisibility(View.GONE);
            ll_group_list.setVisibility(View.VISIBLE);
            // The adapter is created once; later fetches only swap its data.
            if (adapter == null) {
                adapter = new TaskGroupListAdapter(this, list);
                listView.setAdapter(adapter);
            } else {
                adapter.setDataList(list);
            }
        }

    }

    private void getHttp() {
        HttpUtil.asyncGetMsg("ioa/selectGroupInfoList.do", this, new HashMap<String, Object>(), new product_listener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHttp();
    }

    /**
     * Lets other code force the empty layout; it does nothing when no instance is alive.
     */
    public static void updateLinearLayout() {
        if (mactivity == null) {
            return;
        }
        mactivity.ll_group_list.setVisibility(View.GONE);
        mactivity.ll_nogroup_list.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (mactivity == this) {
            mactivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.task_group_activity;
    }

    class product_listener extends HttpCallbackImpl {
        @Override
        public void onSuccess(Map<String, Object> map) {
            // The raw "return_msg" is passed to the handler as text, where the parsing and view
            // changes happen.
            String result = map.get("return_msg").toString();
            //发送消息
            Message msg = new Message();
            msg.obj = result;
            msg.what = 0;
            handler.sendMessage(msg);
        }


    }
}
