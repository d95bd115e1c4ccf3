/*
 * Shows daily or monthly business statistics for a selected date: three totals and a three-bar
 * chart with proportional heights. On start it first requests the server's current date; the
 * handler stores it as both the upper bound and the selected date, then requests the statistics
 * for that date. The statistics response fills the totals, keeps day and month figures in two
 * arrays, and draws the chart for the active tab. Picking another date, pulling to refresh or
 * switching between day and month re-requests data or redraws from the stored arrays. Both network
 * callbacks route through one handler keyed by message code.
 */
package com.velroto.moa.business.statistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ServicesStatisticsActivity extends BaseActivity {
    // 下拉刷新
    @BindView(id = R.id.bass_swipeRefreshLayout) private SwipeRefreshLayout mSwipe;
    // 当前日期/选择日期
    @BindView(id = R.id.bass_date_screen) private TextView bass_date_screen;
    // 日/月
    @BindView(id = R.id.bass_day) private TextView bass_day;
    @BindView(id = R.id.bass_month) private TextView bass_month;
    // POS交易
    @BindView(id = R.id.bass_pos) private TextView bass_pos;
    @BindView(id = R.id.bass_re_pos_details) private RelativeLayout bass_re_pos_details;
    // 赎回
    @BindView(id = R.id.bass_redeem) private TextView bass_redeem;
    // 存量
    @BindView(id = R.id.bass_stock) private TextView bass_stock;
    // 图表
    @BindView(id = R.id.bass_tv_xz) private TextView bass_tv_xz;
    @BindView(id = R.id.bass_tv_shzq) private TextView bass_tv_shzq;
    @BindView(id = R.id.bass_tv_sh) private TextView bass_tv_sh;
    @BindView(id = R.id.bass_view_xz) private TextView bass_view_xz;
    @BindView(id = R.id.bass_view_shzq) private TextView bass_view_shzq;
    @BindView(id = R.id.bass_view_sh) private TextView bass_view_sh;
    // 详细统计
    @BindView(id = R.id.bass_month_signbill) private TextView bass_month_signbill;
    @BindView(id = R.id.bass_look_details) private TextView bass_look_details;

    // 当前日期
    private String cur_date;
    // 可选的开始日期
    private String cur_start_date;
    // 选择日期
    private String select_date;
    // 月份数据
    private String[] month_gather;
    // 当日数据
    private String[] day_gather;
    // 默认日
    private int date_tab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("业务统计");
        // init() must run after super.onCreate, because the bound views it uses are only available
        // once the base activity has set the content view.
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.bus_activity_services_statistics;
    }

    /**
     * 设置下拉刷新
     */
    private void setSwipe() {
        mSwipe.setColorSchemeResources(R.color.newtask_namebg_men, R.color.progress_blue, R.color.btn_hover, R.color.main_text_blue, R.color.btn_enable);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the statistics for the date already selected; it does
                // not re-request the current date.
                getHttp();
            }
        });
    }

    /**
     * Called when the statistics response arrives, so the spinner stops only if a refresh was
     * actually in progress.
     */
    public void SwipeIsFinish() {
        if(mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Only the date request is sent here; the statistics request follows from the handler once
        // the date is known, because it needs select_date.
        getDateHttp();// 请求当前日期
        setSwipe();
        bass_date_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtils.filter() returns true the click is ignored and no picker is
                // opened.
                if(CommonUtils.filter())
                    return;
                Intent intent = new Intent();
                intent.setClass(ServicesStatisticsActivity.this, SelectSingleDateActivity.class);
                // The picker is limited to the range from cur_start_date to cur_date, opens on the
                // current selection and resets to today; request code 100 is the one
                // onActivityResult checks.
                intent.putExtra("start_date", cur_start_date);
                intent.putExtra("end_date", cur_date);
                intent.putExtra("init_date", select_date);
                intent.putExtra("reset_date", cur_date);
                startActivityForResult(intent, 100);
            }
        });
        bass_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws only when the tab really changes; the stored arrays are reused, so no
                // request is made.
                if(date_tab != 2) {
                    date_tab = 2;
                    setTab(date_tab);
                    setChart();
                }
            }
        });
        bass_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(date_tab != 1) {
                    date_tab = 1;
                    setTab(date_tab);
                    setChart();
                }
            }
        });
        // POS交易
        bass_re_pos_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ServicesStatisticsActivity.this, PosTradeActivity.class);
                // The POS detail screen receives the currently selected date, not necessarily
                // today.
                intent.putExtra("search_date", select_date);
                startActivity(intent);
            }
        });
        // 详细统计
        bass_look_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据尚未加载
                if(day_gather == null)
                    return;
                Intent intent = new Intent();
                intent.setClass(ServicesStatisticsActivity.this, SignRedeemStatisticsActivity.class);
                intent.putExtra("stat_date", select_date);
                intent.putExtra("tab", 0);
                // The three day figures are joined with "-" in bar order (new,
                // transfer-and-retransfer, retransfer); SignRedeemStatisticsActivity splits them
                // back by index to label its three pages.
                intent.putExtra("tips_number", day_gather[0] + "-" + day_gather[1] + "-" + day_gather[2]);
                startActivity(intent);
            }
        });
    }

    // 非零的高度至少为1
    private float getHeight(float f) {
        // Raises a positive bar height below one pixel to 1 so a small nonzero value stays
        // visible; 0 and values of 1 or more pass through. For example, 0.4 becomes 1 and 0 stays
        // 0.
        if(f > 0.0f && f < 1.0f)
            return 1.0f;
        else
            return f;
    }

    private void getDateHttp() {
        // Message code 10 tells the handler this is the current-date response.
        HttpUtil.asyncGetMsg("/wfc/inve/getCurrentDateMoa.do", this, null, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 10;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private void getHttp() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("stat_date", select_date);
        HttpUtil.asyncGetMsg("/wfc/inve/transaRedeemStatMoa.do", this, param, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // Message code 200 tells the handler this is the statistics response.
                msg.what = 200;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private void setView(Map<String, Object> m) {
        bass_pos.setText(CommonUtils.getO(m, "cash_sum_fmt"));
        bass_redeem.setText(CommonUtils.getO(m, "redeem_sum_fmt"));
        bass_stock.setText(CommonUtils.getO(m, "stock_sum_fmt"));
        // Both maps are read by the keys "1", "2" and "3", which feed the three bars in order:
        // new, transfer-and-retransfer, retransfer.
        Map mm = (Map) m.get("stat_month_map");
        Map md = (Map) m.get("stat_day_map");
        month_gather = new String[mm.size()];
        month_gather[0] = CommonUtils.getO(mm, "1");
        month_gather[1] = CommonUtils.getO(mm, "2");
        month_gather[2] = CommonUtils.getO(mm, "3");
        day_gather = new String[md.size()];
        day_gather[0] = CommonUtils.getO(md, "1");
        day_gather[1] = CommonUtils.getO(md, "2");
        day_gather[2] = CommonUtils.getO(md, "3");
        // Draws immediately with whichever tab is active, so a date change or refresh keeps the
        // user's day or month choice.
        setChart();
    }

    // 设置图表样式
    private void setChart() {
        // 数据尚未加载
        if(day_gather == null || month_gather == null)
            return;
        ViewGroup.LayoutParams param_sh = null;
        ViewGroup.LayoutParams param_shzq = null;
        ViewGroup.LayoutParams param_xz = null;
        int maxHeight = 0;
        float[] f = new float[3];
        // date_tab 1 uses the day figures; any other value uses the month figures.
        if(date_tab == 1) {
            bass_tv_xz.setText(day_gather[0]);
            bass_tv_shzq.setText(day_gather[1]);
            bass_tv_sh.setText(day_gather[2]);
            // Thousands separators are removed before parsing, for example "1,234.50" becomes
            // 1234.5.
            f[0] = Float.parseFloat(day_gather[0].replace(",", ""));
            f[1] = Float.parseFloat(day_gather[1].replace(",", ""));
            f[2] = Float.parseFloat(day_gather[2].replace(",", ""));
        } else {
            bass_tv_xz.setText(month_gather[0]);
            bass_tv_shzq.setText(month_gather[1]);
            bass_tv_sh.setText(month_gather[2]);
            f[0] = Float.parseFloat(month_gather[0].replace(",", ""));
            f[1] = Float.parseFloat(month_gather[1].replace(",", ""));
            f[2] = Float.parseFloat(month_gather[2].replace(",", ""));
        }
        int max = getMax(f);
        // When the largest value is not positive, maxHeight stays 0. Then every division yields 0
        // or NaN, and casting NaN to int gives 0, so all bars collapse to zero height.
        if(f[max] > 0.0f) {
            maxHeight = DisplayUtils.dp2px(this, 200);
        }
        // 新增
        param_xz = bass_view_xz.getLayoutParams();
        // 出让再受让
        param_shzq = bass_view_shzq.getLayoutParams();
        // 再出让
        param_sh = bass_view_sh.getLayoutParams();
        // The largest bar gets the full 200dp and the others scale against it. With f = {50, 25,
        // 0.1} and maxHeight 600px, the bars are 600, 300 and 1.2, and getHeight leaves 1.2, which
        // is cast to 1.
        switch (max) {
        case 0:
            param_xz.height = maxHeight;
            param_shzq.height = (int) getHeight(f[1] * maxHeight / f[0]);
            param_sh.height = (int) getHeight(f[2] * maxHeight / f[0]);
            break;
        case 1:
            param_xz.height = (int) getHeight(f[0] * maxHeight / f[1]);
            param_shzq.height = maxHeight;
            param_sh.height = (int) getHeight(f[2] * maxHeight / f[1]);
            break;
        case 2:
            param_xz.height = (int) getHeight(f[0] * maxHeight / f[2]);
            param_shzq.height = (int) getHeight(f[1] * maxHeight / f[2]);
            param_sh.height = maxHeight;
            break;

        default:
            break;
        }
        // 新增
        bass_view_xz.setLayoutParams(param_xz);
        // 出让再受让
        bass_view_shzq.setLayoutParams(param_shzq);
        // 再出让
        bass_view_sh.setLayoutParams(param_sh);
    }

    // 获得最大值的下标
    public static int getMax(float[] array) {
        // Strict comparison keeps the first index on ties, so {2, 5, 5} returns 1.
        int max = 0;
        float maxValue = array[0];
        for(int i = 1; i < array.length; i++) {
            if(maxValue < array[i]) {
                maxValue = array[i];
                max = i;
            }
        }
        return max;
    }

    private void setTab(int date_tab) {
        // In day mode the day button gets the filled blue style and the month button the outlined
        // style; month mode swaps them and changes the section heading.
        if(date_tab == 1) {
            bass_month_signbill.setText("当日业务统计");
            // 月
            bass_month.setTextColor(getResources().getColor(R.color.font_blue));
            bass_month.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_blueside_left_sc));
            // 日
            bass_day.setTextColor(getResources().getColor(R.color.font_white));
            bass_day.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_right_sc));
        } else {
            bass_month_signbill.setText("当月业务统计");
            // 月
            bass_month.setTextColor(getResources().getColor(R.color.font_white));
            bass_month.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_semicircle));
            // 日
            bass_day.setTextColor(getResources().getColor(R.color.font_blue));
            bass_day.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_blueside_semicircle));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the picker's request code 100 with result code 0 and a non-null intent
        // carrying the chosen date under "init_date".
        if(requestCode == 100 && resultCode == 0 && data != null) {
            select_date = data.getStringExtra("init_date");
            bass_date_screen.setText(select_date);
            // A new date always triggers a fresh statistics request; the stored arrays are
            // replaced when it returns.
            getHttp();
        }
    }

    /**
     * Created on the UI thread during construction, so its messages are handled there and views
     * can be updated directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 10:
                // The server's date becomes both the upper bound for the picker and the initial
                // selection; then the statistics request is chained.
                Map mm = (Map) msg.obj;
                cur_date = CommonUtils.getO(mm, "cur_date");
                select_date = CommonUtils.getO(mm, "cur_date");
                bass_date_screen.setText(cur_date);
                cur_start_date = CommonUtils.getO(mm, "cur_start_date");
                getHttp();
                break;
            case 200:
                SwipeIsFinish();
                // The spinner stops before the views are filled, so a failure in setView still
                // leaves the refresh indicator off.
                Map<String, Object> m = (Map<String, Object>) msg.obj;
                setView(m);
                break;
            default:
                break;
            }
        };
    };

}
