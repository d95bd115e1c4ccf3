/*
 * Shows POS transaction amounts for one date. init reads search_date, writes the heading and calls
 * getHttp, which posts the date through HttpMsgCallbackImpl, whose onSuccess receives a ready
 * Message. That Message is tagged 200 and passed to handler, which reads pos_list and cash_sum_fmt
 * from the map in msg.obj. If there are rows it shows the list and the total; otherwise it shows
 * the no-data view.
 */
package com.velroto.moa.business.statistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.adapter.PosTradeAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pos机交易金额统计
 *
 */

public class PosTradeActivity extends BaseActivity {

    @BindView(id = R.id.bapd_date)
    private TextView bapd_date;//日期
    @BindView(id = R.id.bapd_all_number)
    private TextView bapd_all_number;//合计金额
    @BindView(id = R.id.bapd_ll_nodata)
    private LinearLayout bapd_ll_nodata;//暂无数据
    @BindView(id = R.id.bapd_ls)
    private ListView bapd_ls;

    private PosTradeAdapter adapter = null;
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
    private String search_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("POS机交易金额统计");
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        search_date = getIntent().getStringExtra("search_date");
        // If the extra is missing, string concatenation renders the null date as "null" in the
        // heading.
        bapd_date.setText(search_date + " POS机交易金额");
        getHttp();
    }

    private void getHttp() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("search_date", search_date);
        HttpUtil.asyncGetMsg("/wfc/inve/posStatMoa.do", this, map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // The what value is overwritten with 200 so the handler's check matches; msg.obj
                // is expected to already hold the parsed response map.
                msg.what = 200;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                // msg.obj is cast straight to a map; unlike the other screens no string parsing or
                // ret_code check happens here.
                Map<String, Object> map_re = (Map<String, Object>) msg.obj;
                List = (List<Map<String, Object>>) map_re.get("pos_list");
                if (List != null && List.size() != 0) {
                    bapd_ll_nodata.setVisibility(View.GONE);
                    bapd_all_number.setText(CommonUtils.getO(map_re, "cash_sum_fmt"));
                    // A new adapter is built for each response, not updated in place.
                    adapter = new PosTradeAdapter(PosTradeActivity.this, List);
                    bapd_ls.setAdapter(adapter);
                } else {
                    // With no rows the total text is left as it was, and only the no-data view
                    // changes.
                    bapd_ll_nodata.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected int getContentViewId() {

        return R.layout.bus_activity_pos_details;
    }
}
