/*
 * Shows satisfaction results for one department and date range as a top-three list, plus a pager
 * holding a list fragment and a chart fragment. Three asynchronous requests report back through
 * one Handler, keyed by msg.what: 1 for the server's current date, 2 for the department list and 0
 * for the satisfaction data. When the Intent carries fromOriginal "0", the range and department
 * come from its extras, the picker icons are hidden and only the data request runs. Otherwise the
 * requests are chained: date, then departments, then data. Changing department, sort order or date
 * range always ends in getHttp, which reads the shared fields startDate, endDate, dept_id and
 * order_by_num.
 */
package com.velroto.moa.ioa.satisfaction.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.ioa.mwf.activity.StaffManagementActivity;
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionTopAdapter;
import com.velroto.moa.ioa.satisfaction.fragment.CombinedChartFragment;
import com.velroto.moa.ioa.satisfaction.fragment.ViceListFragment;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseFragmentActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各团队满意度情况（副总）
 */


public class SatisfactionViceManagerActivity extends BaseFragmentActivity {
    @BindView(id = R.id.ll_no_data)         private LinearLayout ll_no_data;
    @BindView(id = R.id.ll_content)         private LinearLayout ll_content;

    @BindView(id = R.id.tv_tip)             private TextView     tv_tip;
    @BindView(id = R.id.tv_satisfaction)    private TextView     tv_satisfaction;

    @BindView(id = R.id.ae_ll_layout)       private LinearLayout ae_ll_layout;
    @BindView(id = R.id.listview_top)       private NoScrollListview listview_top;
    @BindView(id = R.id.ll_sort)            private LinearLayout ll_sort;
    @BindView(id = R.id.ll_dept)            private LinearLayout ll_dept;
    @BindView(id = R.id.tv_dept)            private TextView     tv_dept;
    @BindView(id = R.id.tv_dept_icon)       private TextView     tv_dept_icon;
    @BindView(id = R.id.ll_date)            private LinearLayout ll_date;
    @BindView(id = R.id.tv_date_icon)       private TextView     tv_date_icon;
    @BindView(id = R.id.tv_date)            private TextView     tv_date;
    @BindView(id = R.id.tv_list)            private TextView     tv_list;
    @BindView(id = R.id.tv_chart)           private TextView     tv_chart;
    @BindView(id = R.id.viewpager_data)     private ViewPager    viewpager_data;
    /**
     * Top-three rows from the latest data reply; stays null until a reply with is_join other than
     * "0" arrives.
     */
    private  List<Map<String, Object>>                           list;
    private  List<Map<String, Object>> deptList                  = new ArrayList<>();
    /**
     * Department names and ids, built from deptList in the same order, so a popup position indexes
     * all three lists alike.
     */
    private  List<String>              deptchoiceList            = new ArrayList<>();
    private  List<String>              deptchoiceListString      = new ArrayList<>();
    private  String                    dept_id                   = "";
    private  String                    startDate                 = "";
    private  String                    endDate                   = "";
    private  String                    dept_name                 = "";
    /**
     * Server-derived range saved in case 1 and passed to the date picker as search bounds; in the
     * fromOriginal "0" path they stay empty.
     */
    private  String                    startDateOriginal         = "";
    private  String                    endDateOriginal           = "";
    @SuppressLint("HandlerLeak")
    private Handler                   handler                  = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Map<String, Object> datamap = (Map<String, Object>) msg.obj;
                    // A department that did not join shows the no-data panel and skips everything
                    // below, so both fragments keep whatever data they last received.
                    if("0".equals(CommonUtils.getO(datamap, "is_join"))){
                        ll_no_data.setVisibility(View.VISIBLE);
                        ll_content.setVisibility(View.GONE);
                        tv_tip.setText("没有参与满意度调查!");
                    }else {
                        list = CommonUtils.getList(datamap, "topThreeList");
                        // A missing or empty top-three list is handled the same way, with a
                        // different tip text.
                        if (list == null || list.size() == 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            ll_content.setVisibility(View.GONE);
                            tv_tip.setText("查询时间范围内没有数据!");
                        } else {
                            ll_no_data.setVisibility(View.GONE);
                            ll_content.setVisibility(View.VISIBLE);
                            // order_by_num is position+1 in the sort list, so "1" and "2" are the
                            // two average-score orders and "3" and "4" the two survey-rate orders,
                            // which get the second heading.
                            if("1".equals(order_by_num) || "2".equals(order_by_num)){
                                tv_satisfaction.setText("公司团队满意度得分TOP3");
                            }else{
                                tv_satisfaction.setText("公司团队满意度调查率TOP3");
                            }
                            // The adapter is built on the first successful reply and only
                            // refreshed afterwards, so the list view keeps one adapter instance.
                            if (adapter == null) {
                                adapter = new SatisfactionTopAdapter(SatisfactionViceManagerActivity.this, list, "1",order_by_num);
                                listview_top.setAdapter(adapter);
                            } else {
                                adapter.setData(list, "1",order_by_num);
                            }
                            // 列表数据
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("start_date", startDate);
                            map.put("end_date",endDate);
                            map.put("fromOriginal",1);
                            map.put("dept_id",dept_id);
                            list_fragment.setList(CommonUtils.getList(datamap, "dept_survey_list"), CommonUtils.getList
                                    (datamap, "customerSatisfactionList"), map);
                            // 图表数据
                            chart_fragment.setList(CommonUtils.getList(datamap, "customerSatisfactionList"), 1);
                        }
                    }
                    break;
                case 1:
                    Map<String, Object> datamap1 = (Map<String, Object>) msg.obj;
                    // The end date is the server's cur_date and the start date is derived from it
                    // by CommonUtils.getBeginMonthStr; both are copied to the *Original fields
                    // before any picker can change them.
                    endDate = CommonUtils.getO(datamap1, "cur_date");
                    startDate = CommonUtils.getBeginMonthStr(endDate);
                    startDateOriginal = startDate;
                    endDateOriginal = endDate;

                    tv_date.setText(startDate + "至" + endDate);
                    // Chained here so the department request, and through it the data request,
                    // only runs once the date range is set.
                    getDeptHttp();
                    break;
                case 2:
                    deptList = (List<Map<String, Object>>) msg.obj;
                    if(deptList != null && deptList.size()>0){
                        // Only the first entry is checked; if it is the all-departments row it is
                        // dropped, so it cannot be chosen or become the default.
                        if("所有部门".equals(CommonUtils.getO(deptList.get(0),"dept_name"))){
                            deptList.remove(0);
                        }
                        if(deptList.size()!=0){
                            tv_dept.setText(CommonUtils.getO(deptList.get(0),"dept_name"));
                            // After the first department's name is shown, dept_id is looked up by
                            // finding the label's current text among the names, so the default id
                            // follows whatever the label shows after translateList_Param.
                            deptchoiceList = CommonUtils.translateList_Param(deptList, tv_dept, "dept_name", "dept_is_init");
                            deptchoiceListString = CommonUtils.translateList_Param(deptList,null,"dept_id",null);
                            dept_id = CommonUtils.getO(deptList.get(deptchoiceList.indexOf(tv_dept.getText())),"dept_id");
                        }
                        // With zero or one department left the selector is hidden; e.g. a reply of
                        // the all-departments row plus one team ends up with one entry and no
                        // selector.
                        if(deptList.size()<=1){
                            ll_dept.setVisibility(View.GONE);
                        }else{
                            ll_dept.setVisibility(View.VISIBLE);
                            // Replaces the listener set in onCreate; it reads the same fields, so
                            // both behave alike once the lists are filled.
                            ll_dept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setPopupWindowId(deptchoiceList, deptchoiceListString, ae_ll_layout, tv_dept, new PopUpWindowCallBack() {
                                        @Override
                                        public void select(int position) {
                                            // position indexes deptList directly, which holds
                                            // because the choice lists were built from deptList in
                                            // the same order.
                                            dept_id = CommonUtils.getO(deptList.get(position), "dept_id");
                                            getHttp();
                                        }
                                    },dept_id );
                                }
                            });
                        }
                        // The data request runs whether or not a department was found; with an
                        // empty list dept_id stays at its previous value.
                        getHttp();
                    }else{
                        ll_dept.setVisibility(View.GONE);
                        getHttp();
                    }
                    break;
            }
        }
    };
    /**
     * Created lazily by the first non-empty data reply in case 0.
     */
    private SatisfactionTopAdapter         adapter                  = null;
    /**
     * The four sort labels, whose index plus one is the order_by_num code sent to the server;
     * order_by_numStr is the label currently selected.
     */
    private List<String>                   orderbyNumStrListString  = new ArrayList<>();
    private String                         order_by_numStr;
    private String                         order_by_num;
    static FragmentManager                 fm;
    private ViceListFragment list_fragment;
    private CombinedChartFragment chart_fragment;
    private static List<Fragment>          fragments;
    /**
     * Uses the pager adapter declared in StaffManagementActivity, fed with the two fragments in
     * list, chart order.
     */
    private StaffManagementActivity.myPagerAdapter myPagerAdapter       = null;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_satisfaction_vicemanager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("各团队满意度情况");
        init();
        Intent intent = getIntent();
        // In this mode the date and department are fixed by the caller: the icons are hidden, the
        // texts are drawn black and no date or department click listeners are registered.
        if("0".equals(intent.getStringExtra("fromOriginal"))){
            startDate = intent.getStringExtra("start_date");
            endDate = intent.getStringExtra("end_date");
            dept_name = intent.getStringExtra("dept_name");
            dept_id = intent.getStringExtra("dept_id");
            tv_date_icon.setVisibility(View.GONE);
            tv_dept_icon.setVisibility(View.GONE);
            tv_date.setText(startDate + "至" + endDate);
            tv_dept.setText(dept_name);
            tv_date.setTextColor(ContextCompat.getColor(SatisfactionViceManagerActivity.this, R.color.font_black));
            tv_dept.setTextColor(ContextCompat.getColor(SatisfactionViceManagerActivity.this, R.color.font_black));
            getHttp();
        }else{
            // Starts the date, departments, data chain; the department listener below works on
            // empty lists until case 2 fills them.
            getDateHttp();
            ll_dept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPopupWindowId(deptchoiceList, deptchoiceListString, ae_ll_layout, tv_dept, new PopUpWindowCallBack() {
                        @Override
                        public void select(int position) {
                            dept_id = CommonUtils.getO(deptList.get(position), "dept_id");
                            getHttp();
                        }
                    },dept_id );
                }
            });
            // Opens the date picker with the current range, the server-derived range as search
            // bounds and extra flags; its reply is handled in onActivityResult under request code
            // 100.
            ll_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(SatisfactionViceManagerActivity.this, BusinessSelectDateActivity.class);
                    intent.putExtra("start_date", startDate);
                    intent.putExtra("end_date", endDate);
                    intent.putExtra("maxDate","1");
                    intent.putExtra("search_start_date", startDateOriginal);
                    intent.putExtra("search_end_date", endDateOriginal);
                    intent.putExtra("isExpire",1);
                    startActivityForResult(intent, 100);
                }
            });
        }
        // Sorting is offered in both modes and always re-queries with the current date and
        // department.
        ll_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPopupWindow(orderbyNumStrListString, ae_ll_layout, tv_dept,order_by_numStr, new PopUpWindowCallBack() {
                    @Override
                    public void select(int position) {
                        order_by_numStr =orderbyNumStrListString.get(position);
                        // Example: choosing the third label, the first survey-rate order, sets
                        // order_by_num to "3".
                        order_by_num = (position+1)+"";
                        getHttp();
                    }
                });
            }
        });
    }

    /**
     * Must run before any request, because case 0 writes to both fragments and getHttp sends
     * order_by_num.
     */
    private void init() {
        fm = getSupportFragmentManager();

        tv_list.setOnClickListener(new MyOnClickListener(0));
        tv_chart.setOnClickListener(new MyOnClickListener(1));
        list_fragment      = new ViceListFragment();
        chart_fragment     = new CombinedChartFragment();
        fragments          = new ArrayList<>();
        fragments.add(list_fragment);
        fragments.add(chart_fragment);
        // Page 0 is the list fragment and page 1 the chart fragment, matching the indexes given to
        // the two MyOnClickListener instances.
        myPagerAdapter = new StaffManagementActivity.myPagerAdapter(fm, fragments);viewpager_data.setAdapter(myPagerAdapter);
        viewpager_data.setCurrentItem(0);

        orderbyNumStrListString.add("平均分倒序");
        orderbyNumStrListString.add("平均分正序");
        orderbyNumStrListString.add("调查率倒序");
        orderbyNumStrListString.add("调查率正序");
        // 默认按平均分倒序
        order_by_numStr = orderbyNumStrListString.get(0);
        // Matches the first label so the heading and the default query agree before the user
        // sorts.
        order_by_num = "1";
    }

    /**
     * Sends the four shared query fields; unlike the other two requests it leaves msg.what
     * unchanged, so its reply reaches case 0 only when the message arrives with what 0.
     */
    private void getHttp() {
        Map<String,Object> map = new HashMap<>();
        map.put("start_date",startDate);
        map.put("end_date",endDate);
        map.put("dept_id",dept_id);
        map.put("order_by_num",order_by_num);
        HttpUtil.asyncGetMsg("/wfc/inve/getCustomerSatisfactionViceManagerMoa.do",SatisfactionViceManagerActivity.this,map,new HttpMsgCallbackImpl(){
            @Override
            public void onSuccess(Message msg) {
                // Forwarded to the Handler so the reply is processed on the main thread.
                handler.sendMessage(msg);
            }
        },0);
    }

    private void getDateHttp() {
        HttpUtil.asyncGetMsg("/wfc/inve/getCurrentDateMoa.do",SatisfactionViceManagerActivity.this,null,new HttpMsgCallbackImpl(){
            @Override
            public void onSuccess(Message msg) {
                // Retagged to 1 so the Handler treats the reply as the current-date response.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        },0);
    }

    private void getDeptHttp() {
        Map<String,Object> map1 = new HashMap<>();
        map1.put("menu_code","020403");
        HttpUtil.asyncGetMsg("/inve/phoneGetSpecialDeptInfos.do",SatisfactionViceManagerActivity.this,map1,new HttpMsgCallbackImpl(){
            @Override
            public void onSuccess(Message msg) {
                // Retagged to 2 so the Handler treats the reply as the department list.
                msg.what = 2;
                handler.sendMessage(msg);
            }
        },0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent under request code 100 replaces the
        // range and triggers a new query.
        if(data!=null&& requestCode==100){
            startDate = data.getStringExtra("start_date");
            endDate = data.getStringExtra("end_date");
            tv_date.setText(startDate + "至" + endDate );
            getHttp();
        }
    }
    /**
     * Pager adapter that serves fragments from the given list by position and reports the list
     * size as the page count.
     */
    public static class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A null or empty list yields null here; otherwise position must be within the list
            // size or get throws.
            return (fragmentList == null || fragmentList.size() == 0) ? null
                    : fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
    /**
     * Tab handler bound to one page index: 0 styles the list tab as selected, 1 the chart tab.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    tv_list.setTextColor(ContextCompat.getColor(SatisfactionViceManagerActivity.this,R.color.font_white));
                    tv_list.setBackground(ContextCompat.getDrawable(SatisfactionViceManagerActivity.this,R.drawable.bg_blue_semicircle));
                    tv_chart.setTextColor(ContextCompat.getColor(SatisfactionViceManagerActivity.this,R.color.font_blue));
                    tv_chart.setBackground(ContextCompat.getDrawable(SatisfactionViceManagerActivity.this,R.drawable.bg_white_blueside_semicircle));
                    break;
                case 1:
                    tv_list.setTextColor(ContextCompat.getColor(SatisfactionViceManagerActivity.this,R.color.font_blue));
                    tv_list.setBackground(ContextCompat.getDrawable(SatisfactionViceManagerActivity.this,R.drawable.bg_white_blueside_left_sc));
                    tv_chart.setTextColor(ContextCompat.getColor(SatisfactionViceManagerActivity.this,R.color.font_white));
                    tv_chart.setBackground(ContextCompat.getDrawable(SatisfactionViceManagerActivity.this,R.drawable.bg_blue_right_sc));
                    break;
            }
            // The pager is switched after restyling, so the tab look and the shown page change
            // together on a tap.
            viewpager_data.setCurrentItem(index);
        }
    }
}
