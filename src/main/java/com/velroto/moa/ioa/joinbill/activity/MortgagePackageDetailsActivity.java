/*
 * Shows one credit package fetched by its id, then sends a selected subset of its contents for
 * validation and returns the package to the caller. On start, getHttp requests the package, and
 * its callback posts message 0 to the handler. The handler stores the response map and its two
 * lists, then calls setView to fill the text views and adapters. The add button builds a
 * comma-separated id list from the selected content entries and posts it. That callback posts
 * message 1, which returns allMap to the caller under "mpMap" with result code 1 and finishes.
 */
package com.velroto.moa.ioa.joinbill.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.adapter.MortgagepackageContextAdapter;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.MortgagePackSearchStateAdapter;
import com.velroto.moa.thirdLib.NoScrollGridView;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类 表 述：抵押包详情 <br>
 */

public class MortgagePackageDetailsActivity extends BaseActivity {

    @BindView(id = R.id.jampd_mortgage_pack_name)
    private TextView jampd_mortgage_pack_name;
    @BindView(id = R.id.jampd_mortgage_pack_type)
    private TextView jampd_mortgage_pack_type;
    @BindView(id = R.id.jampd_ll_error)
    private LinearLayout jampd_ll_error;
    @BindView(id = R.id.jampd_warn_msg)
    private TextView jampd_warn_msg;
    @BindView(id = R.id.jampd_gv_choice)
    private NoScrollGridView jampd_gv_choice;
    @BindView(id = R.id.jampd_tv_add_joinbill)
    private TextView jampd_tv_add_joinbill;
    @BindView(id = R.id.jampd_lv_process)
    private NoScrollListView jampd_lv_process;

    /**
     * Built by setView on each detail response; the boolean passed in depends on is_modify.
     */
    private MortgagepackageContextAdapter mpcAdapter = null;
    private MortgagePackSearchStateAdapter mpsAdapter = null;

    /**
     * Starts empty, so pressing add before the first response sends an empty
     * wms_inve_credit_content_ids string.
     */
    private List<Map<String, Object>> contextList = new ArrayList<>();
    private List<Map<String, Object>> describeList = new ArrayList<>();

    /**
     * Holds the full detail response; message 1 hands this map back to the caller, not the
     * validation reply.
     */
    private Map<String, Object> allMap = new HashMap<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj is cast unchecked to the response map, and the two lists below are
                    // read straight out of it.
                    allMap = (Map<String, Object>) msg.obj;
                    contextList = (List<Map<String, Object>>) allMap.get("packageContentList");
                    describeList = (List<Map<String, Object>>) allMap.get("operList");

                    setView();
                    break;
                case 1:
                    Intent intenta = new Intent();
                    // The list screen reads "mpMap" only when the result code is 1, so the code
                    // here and the key must stay as they are.
                    intenta.putExtra("mpMap", (Serializable) allMap);
                    setResult(1, intenta);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.joinbill_activity_mortgage_package_details;
    }

    private void init() {

        getHttp();

        jampd_tv_add_joinbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // Both ids are passed through from the caller's intent; the plural one is absent
                // when the caller's list was empty.
                map.put("wms_inve_credit_pkg_id", getIntent().getStringExtra("wms_inve_credit_pkg_id"));
                map.put("wms_inve_credit_pkg_ids", getIntent().getStringExtra("wms_inve_credit_pkg_ids"));
                // The operation type is always 1 for this request.
                map.put("oper_type", 1);
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < contextList.size(); i++) {
                    Map<String, Object> map1 = contextList.get(i);
                    // Only entries whose is_selected value equals the string "1" count. For
                    // example, selected content ids 5 and 9 give "5,9"; a comma goes before every
                    // id but the first.
                    if (map1.get("is_selected").equals("1")) {
                        if (stringBuffer.length() > 0) {
                            stringBuffer.append(",");
                        }
                        stringBuffer.append(map1.get("wms_inve_credit_content_id"));
                    }
                }
                map.put("wms_inve_credit_content_ids", stringBuffer.toString());
                HttpUtil.asyncPostMsg("/inve/addCreditPackageValidMoa.do", MortgagePackageDetailsActivity.this, map, new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        // Reusing the callback's Message with what set to 1 routes it to the
                        // return-to-caller branch.
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }, 0);
            }
        });
    }

    //刷新页面
    private void getHttp() {
        Map<String, Object> map = new HashMap<>();
        map.put("wms_inve_credit_pkg_id", getIntent().getStringExtra("wms_inve_credit_pkg_id"));
        HttpUtil.asyncGetMsg("/inve/getCreditInfoAddDeliverByQrCodeMoa.do", this, map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // Setting what to 0 sends the detail response to the branch that stores it and
                // builds the views.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private void setView() {
        setTitle(CommonUtils.getO(allMap, "cre_pkg_code"));
        jampd_mortgage_pack_name.setText(CommonUtils.getO(allMap, "cre_per_name"));
        jampd_mortgage_pack_type.setText(CommonUtils.getO(allMap, "pledge_type"));
        // The error panel is only ever made visible here and never hidden again. With an empty
        // error_remark it keeps its layout default.
        if (!"".equals(CommonUtils.getO(allMap, "error_remark"))) {
            jampd_ll_error.setVisibility(View.VISIBLE);
            jampd_warn_msg.setText(CommonUtils.getO(allMap, "error_remark"));
        }
        // Only an is_modify of "0" passes false to the content adapter; any other value passes
        // true.
        if ("0".equals(CommonUtils.getO(allMap, "is_modify"))) {
            mpcAdapter = new MortgagepackageContextAdapter(this, contextList, false);
        } else {
            mpcAdapter = new MortgagepackageContextAdapter(this, contextList, true);
        }
        jampd_gv_choice.setAdapter(mpcAdapter);
        // The process list gets an adapter only when is_display is "1" and operList is non-empty;
        // otherwise jampd_lv_process stays without one.
        if ("1".equals(CommonUtils.getO(allMap, "is_display"))) {
            if (describeList != null && describeList.size() > 0) {
                mpsAdapter = new MortgagePackSearchStateAdapter(this, describeList);
                jampd_lv_process.setAdapter(mpsAdapter);
            }
        }
    }
}
