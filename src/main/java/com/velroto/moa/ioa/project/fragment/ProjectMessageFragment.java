/*
 * Fetches one project's details and fills a read-only detail screen, including a list of its
 * stages. A request is made whenever the fragment becomes visible with an activity attached. One
 * is also made from onActivityCreated if it was already visible earlier, which covers both orders
 * of those callbacks. The project id is read from the hosting activity's intent on every request.
 * Replies arrive on the handler as message 0, which stores the response and calls setMsg to write
 * every view.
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
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.ProjectMessageAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpMsgCallback;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目消息
 */
public class ProjectMessageFragment extends Fragment {
    private TextView tv_icon, tv_mission_name, tv_person_in_charge, tv_complete_situation, tv_stage, tv_project_state, tv_plan_start_date, tv_true_start_date,
            tv_demand_num, tv_test_num, tv_deviation_sum, tv_project_describe, tv_remark, tv_demand, tv_development, tv_test;
    private NoScrollListview nolv_process;

    /**
     * Stage rows from the latest response, handed to a new adapter each time.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Latest project detail response. It is empty until the first reply arrives.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Overwritten from the intent extra on every request, so a value set through getProjectId
     * never reaches the request.
     */
    private String project_id = "";
    private ProjectMessageAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_message, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        if (getUserVisibleHint()) {// 首页在加入Activity之前就已可见，此时再请求
            getHttp();
        }
    }

    /**
     * Only binds views. Nothing is shown until a reply reaches setMsg.
     */
    private void init() {
        tv_icon = (TextView) getActivity().findViewById(R.id.tv_icon);
        tv_mission_name = (TextView) getActivity().findViewById(R.id.tv_mission_name);
        tv_person_in_charge = (TextView) getActivity().findViewById(R.id.tv_person_in_charge);
        tv_complete_situation = (TextView) getActivity().findViewById(R.id.tv_complete_situation);
        tv_stage = (TextView) getActivity().findViewById(R.id.tv_stage);
        tv_project_state = (TextView) getActivity().findViewById(R.id.tv_project_state);
        tv_plan_start_date = (TextView) getActivity().findViewById(R.id.tv_plan_start_date);
        tv_true_start_date = (TextView) getActivity().findViewById(R.id.tv_true_start_date);
        tv_demand_num = (TextView) getActivity().findViewById(R.id.tv_demand_num);
        tv_test_num = (TextView) getActivity().findViewById(R.id.tv_test_num);
        tv_deviation_sum = (TextView) getActivity().findViewById(R.id.tv_deviation_sum);
        tv_project_describe = (TextView) getActivity().findViewById(R.id.tv_project_describe);
        tv_remark = (TextView) getActivity().findViewById(R.id.tv_remark);
        tv_demand = (TextView) getActivity().findViewById(R.id.tv_demand);
        tv_development = (TextView) getActivity().findViewById(R.id.tv_development);
        tv_test = (TextView) getActivity().findViewById(R.id.tv_test);
        nolv_process = (NoScrollListview) getActivity().findViewById(R.id.nolv_process);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Replaces the field map that setMsg reads. The local map in getHttp is a
                // different object. A reply that lands after the screen has gone is dropped.
                case 0:
                    if (!isAdded()) {
                        break;
                    }
                    map = (Map<String, Object>) msg.obj;
                    setMsg();
                    break;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity check skips calls made before the fragment is attached, because getHttp
        // reads the intent through getActivity. In that case onActivityCreated makes the call
        // instead.
        if (isVisibleToUser == true && getActivity() != null) {
            Log.i("wsy", "可见请求接口");
            getHttp();
        }
    }

    /**
     * 获取项目信息
     */
    private void getHttp() {
        // getStringExtra returns null when the extra is missing, and that null is then sent as
        // project_id.
        project_id = getActivity().getIntent().getStringExtra("project_id");

        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        // Success is forwarded as message 0 so the views are filled on the handler's thread.
        HttpUtil.asyncGetMsg("/pms/getProjectinfo.do", getActivity(), map, new HttpMsgCallback() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Map<String, Object> m) {
                Message msg = new Message();
                msg.what = 404;
                msg.obj = m;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * 显示项目信息
     */
    @SuppressLint("SetTextI18n")
    private void setMsg() {
        // Every text comes from the stored response through CommonUtils.getO. The views are
        // written in place, so a later reply simply overwrites them.
        tv_icon.setText(CommonUtils.getO(map, "product_code"));
        tv_mission_name.setText(CommonUtils.getO(map, "project_name"));
        if ("1".equals(CommonUtils.getO(map, "is_out"))) {// 是否逾期 1=是
            tv_mission_name.setTextColor(getResources().getColor(R.color.font_red));
        } else {
            tv_mission_name.setTextColor(getResources().getColor(R.color.font_black));
        }
        tv_person_in_charge.setText(CommonUtils.getO(map, "project_managePersonnelName"));
        tv_complete_situation.setText(CommonUtils.getO(map, "project_execution"));
        tv_stage.setText(CommonUtils.getO(map, "project_stage"));
        tv_project_state.setText(CommonUtils.getO(map, "project_state"));
        // Shows start, the character 至, end, then the workload after a space. For example, start
        // A, end B and workload W give "A至B W".
        tv_plan_start_date.setText(CommonUtils.getO(map, "project_planStartDate") + "至" + CommonUtils.getO(map, "project_planEndDate") + " " + CommonUtils.getO(map, "task_planWorkload"));
        tv_true_start_date.setText(CommonUtils.getO(map, "project_realityStartDate") + "至" + CommonUtils.getO(map, "project_realityEndDate") + " " + CommonUtils.getO(map, "task_realityWorkload"));
        tv_demand_num.setText(CommonUtils.getO(map, "useCase_xq"));
        tv_test_num.setText(CommonUtils.getO(map, "useCase_cs"));
        tv_deviation_sum.setText(CommonUtils.getO(map, "project_offset"));
        // An empty offset leaves the color unchanged. Otherwise a leading minus turns it red,
        // except for the exact text "--", which is black. So "-3" is red, while "--" and "5" are
        // black.
        if (!"".equals(CommonUtils.getO(map, "project_offset"))) {
            // 判断是否为负数
            if ("-".equals(CommonUtils.getO(map, "project_offset").substring(0, 1))) {
                if(!"--".equals(CommonUtils.getO(map, "project_offset"))){
                    tv_deviation_sum.setTextColor(getActivity().getResources().getColor(R.color.font_red));
                } else {
                    tv_deviation_sum.setTextColor(getActivity().getResources().getColor(R.color.font_black));
                }
            } else {
                tv_deviation_sum.setTextColor(getActivity().getResources().getColor(R.color.font_black));
            }
        }
        tv_project_describe.setText(CommonUtils.getO(map, "project_remarks"));
        tv_remark.setText(CommonUtils.getO(map, "project_comments"));
        tv_demand.setText(CommonUtils.getO(map, "personnel_xq"));
        tv_development.setText(CommonUtils.getO(map, "personnel_kf"));
        tv_test.setText(CommonUtils.getO(map, "personnel_cs"));
        // A new adapter is created on each call instead of updating the old one.
        list = CommonUtils.getList(map, "stage_list");
        adapter = new ProjectMessageAdapter(getActivity(), list);
        nolv_process.setAdapter(adapter);
    }

    /**
     * Its value is replaced in getHttp by the intent extra before any request uses it.
     */
    public void getProjectId(String project_id) {
        this.project_id = project_id;
    }
}
