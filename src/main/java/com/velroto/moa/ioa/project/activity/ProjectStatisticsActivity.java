/*
 * Fetches a project summary once and shows the in-progress and delayed counts plus a list of
 * projects. The single reply goes to the main-thread handler, which stores the map and its list
 * and then fills the views in setView. The details button opens ProjectProgressActivity with the
 * same title and type 2.
 */
package com.velroto.moa.ioa.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.ProjectStatisticsAdapter;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectStatisticsActivity extends BaseActivity {

    @BindView(id = R.id.iaps_progress_amount)
    private TextView iaps_progress_amount;//项目进展中
    @BindView(id = R.id.iaps_delay_amount)
    private TextView iaps_delay_amount;//延期项目
    @BindView(id = R.id.iaps_btn_details)
    private Button iaps_btn_details;//查看进展数量中项目的详情按钮
    @BindView(id = R.id.iaps_lv)
    private NoScrollListView iaps_lv;//项目列表
    private ProjectStatisticsAdapter adapter = null;//适配器
    /**
     * Replaced by the reply map; setView reads goon_num and defer_num from it.
     */
    private Map<String, Object> returnMap = new HashMap<String, Object>();//返回一条数据
    /**
     * Taken from the reply's "list" entry and handed to the adapter as is.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();//返回一页数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("head_title"));
        init();
    }

    private void init() {
        HttpUtil.asyncGetMsg("pms/projectcensus.do", this, null, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 200;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // The reply body is one map that holds both counts and, under "list", the
                    // project rows.
                    returnMap = (Map<String, Object>) msg.obj;
                    list = (List<Map<String, Object>>) returnMap.get("list");
                    setView();
                    break;
                default:
                    break;
            }
        }
    };

    //获取到数据之后
    private void setView() {
        iaps_progress_amount.setText(CommonUtils.getO(returnMap, "goon_num"));//项目进展中
        iaps_delay_amount.setText(CommonUtils.getO(returnMap, "defer_num"));//延期项目
        // A new adapter is built for each reply; since onCreate makes one request, this happens
        // once.
        adapter = new ProjectStatisticsAdapter(ProjectStatisticsActivity.this, list);
        iaps_lv.setAdapter(adapter);
        iaps_btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProjectStatisticsActivity.this, ProjectProgressActivity.class);
                intent.putExtra("head_title", getIntent().getStringExtra("head_title"));
                // ProjectProgressActivity sends this value as callUrl with each list request and
                // passes it to its adapter.
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.ioa_activity_project_statistics;
    }
}
