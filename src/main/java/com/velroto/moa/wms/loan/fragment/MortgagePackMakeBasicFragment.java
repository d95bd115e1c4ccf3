/*
 * A fragment shows the basic details of a mortgage pack, taken from the activity's shared map, and
 * gathers the editable fields back. refesh() reads MortgagePackMakeActivity.mp_map and calls
 * setmsg(), which fills the views and builds the house list adapter. If the map carries protocols,
 * setmsg() also opens the protocol dialog, which answers through handler with message 541; that
 * merges the linked house addresses into the list. getmap() returns the chosen protocol id, the
 * pledge amount and the date range. refesh() must run after onCreateView, because setmsg writes to
 * the views, and before any 541 message, because the handler reads map, address_list and
 * mph_adapter.
 */
package com.velroto.moa.wms.loan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.BusinessSelectDateActivity;
import com.velroto.moa.ioa.mortgagePackSearch.dialog.MortgagePackMakeProtocolDialog;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.widget.NoScrollListview;
import com.velroto.moa.wms.loan.activity.MortgagePackMakeActivity;
import com.velroto.moa.wms.loan.adapter.MortgagePackHouseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合同基础信息
 */
public class MortgagePackMakeBasicFragment extends Fragment {

    private TextView tv_cre_per_name, tv_loca_num, tv_protocol_id_year_num, tv_product_top_type_name,
            tv_product_sub_type_name, tv_other_start_date, tv_other_end_date;
    private TextView xing1, xing2;
    private EditText et_cre_pledge_mon;
    private NoScrollListview nslv_houselist;
    /**
     * Holds the activity's mp_map as set by refesh; the handler also reads it later to get the
     * base protocol number.
     */
    private Map<String, Object> map = null;
    /**
     * Houses from the map's "houseList"; the handler merges every linked selection against this
     * original list.
     */
    private List<Map<String, Object>> address_list = null;
    private MortgagePackHouseAdapter mph_adapter = null;
    private RelativeLayout rl_htbh, rl_other_date, rl_up;
    private LinearLayout ll_more_big, ll_more_small, ll_sum, ll_down;

    /**
     * Pixel heights measured after layout by sethigh; sum_down_high = sum_high - down_high is the
     * room left for rl_up.
     */
    private int up_high = 0, down_high = 0, sum_high = 0, sum_down_high = 0;
    /**
     * Starts empty, so a tap on rl_htbh shows the toast until setmsg has filled it.
     */
    private List<Map<String, Object>> protocol_list = new ArrayList<>();
    /**
     * Id of the protocol picked in the dialog; it stays empty until a 541 message arrives and
     * getmap returns it as "protocol_ids".
     */
    private String ifc_cre_loan_protocol_info_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mortgage_pack_make_basic, container, false);
        tv_cre_per_name = (TextView) view.findViewById(R.id.tv_cre_per_name);
        tv_loca_num = (TextView) view.findViewById(R.id.tv_loca_num);
        rl_htbh = (RelativeLayout) view.findViewById(R.id.rl_htbh);
        tv_protocol_id_year_num = (TextView) view.findViewById(R.id.tv_protocol_id_year_num);
        tv_product_top_type_name = (TextView) view.findViewById(R.id.tv_product_top_type_name);
        tv_product_sub_type_name = (TextView) view.findViewById(R.id.tv_product_sub_type_name);
        nslv_houselist = (NoScrollListview) view.findViewById(R.id.nslv_houselist);
        xing1 = (TextView) view.findViewById(R.id.xing1);
        et_cre_pledge_mon = (EditText) view.findViewById(R.id.et_cre_pledge_mon);
        xing2 = (TextView) view.findViewById(R.id.xing2);
        rl_other_date = (RelativeLayout) view.findViewById(R.id.rl_other_date);
        tv_other_start_date = (TextView) view.findViewById(R.id.tv_other_start_date);
        tv_other_end_date = (TextView) view.findViewById(R.id.tv_other_end_date);
        ll_more_big = (LinearLayout) view.findViewById(R.id.ll_more_big);
        ll_more_small = (LinearLayout) view.findViewById(R.id.ll_more_small);
        ll_sum = (LinearLayout) view.findViewById(R.id.ll_sum);
        rl_up = (RelativeLayout) view.findViewById(R.id.rl_up);
        ll_down = (LinearLayout) view.findViewById(R.id.ll_down);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reopens the protocol dialog with the same list and handler, so a new choice comes back
        // as message 541.
        rl_htbh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protocol_list.size() > 0) {
                    MortgagePackMakeProtocolDialog contactDialog = new MortgagePackMakeProtocolDialog(getActivity(), protocol_list, handler);
                    contactDialog.showDialog();
                } else {
                    ToastUtils.getInstance(getContext()).showShortToast("未找到可关联合同");
                }
            }
        });

        rl_other_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current dates to the picker; the chosen dates return in
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BusinessSelectDateActivity.class);
                intent.putExtra("start_date", tv_other_start_date.getText() + "");
                intent.putExtra("end_date", tv_other_end_date.getText() + "");
                startActivityForResult(intent, 101);
            }
        });
        // Undoes the height clamp from sethigh by letting rl_up wrap its content again, then hides
        // the expand bar.
        ll_more_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_up.getLayoutParams(); //取控件rl_up当前的布局参数
                linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;// 控件的高设成自适应
                rl_up.setLayoutParams(linearParams); //使设置好的布局参数应用到控件rl_up
                ll_more_big.setVisibility(View.GONE);
            }
        });
        et_cre_pledge_mon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps at most six digits after the point: "1.1234567" has 7, so it is cut to
                // "1.123456"; setText fires this listener again with text that now passes.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 6) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 7);
                        et_cre_pledge_mon.setText(s);
                        et_cre_pledge_mon.setSelection(s.length());
                    }
                }
                // A lone "." empties the field; the "0" prefix only changes the local s, so after
                // this s is "0." and the checks below leave it alone.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_cre_pledge_mon.setText("");
                }
                // A leading zero may only be followed by a point: "05" is reset to "0" with the
                // cursor at 1, while "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_cre_pledge_mon.setText(s.subSequence(0, 1));
                        et_cre_pledge_mon.setSelection(1);
                        return;
                    }
                } else if (!s.toString().contains(".")
                        && s.toString().trim().length() > 4) {
                    if (!s.toString().substring(4, 5).equals(".")) {
                        et_cre_pledge_mon.setText(s.subSequence(0, 4));
                        et_cre_pledge_mon.setSelection(4);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs visibility changes; no data is loaded here.
        if (isVisibleToUser) {
            System.out.println("MortgagePackMakeBasicFragment,可见");
        } else {
            System.out.println("MortgagePackMakeBasicFragment,不可见");
        }
    }

    /**
     * Reads the activity's static map on every call, so each refresh shows its current contents.
     */
    public void refesh() {
        map = MortgagePackMakeActivity.mp_map;
        setmsg();
    }

    public Map<String, Object> getmap() {
        // Built fresh from the current view text, trimmed, so empty fields give empty strings.
        Map<String, Object> mapframemsg = new HashMap<>();
        mapframemsg.put("protocol_ids", ifc_cre_loan_protocol_info_id);
        mapframemsg.put("cre_pledge_mon", et_cre_pledge_mon.getText().toString().trim());
        mapframemsg.put("other_start_date", tv_other_start_date.getText().toString().trim());
        mapframemsg.put("other_end_date", tv_other_end_date.getText().toString().trim());
        return mapframemsg;
    }

    /**
     * Receives the dialog's choice: message 541 whose obj is the chosen protocol's map.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 541) {
                Map<String, Object> pro_map = (Map<String, Object>) msg.obj;
                ifc_cre_loan_protocol_info_id = CommonUtils.getO(pro_map, "info_id");
                Log.i("wsy", ifc_cre_loan_protocol_info_id);
                // The shown number is the pack's own number, plus "、" and the chosen "nums" when
                // that is not empty; "A" with nums "B" gives "A、B".
                String pro = CommonUtils.getO(map, "protocol_id_year_num");
                if (!"".equals(CommonUtils.getO(pro_map, "nums"))) {
                    pro = pro + "、" + CommonUtils.getO(pro_map, "nums");
                }
                tv_protocol_id_year_num.setText(pro);
                List<Map<String, Object>> address_list2 = new ArrayList<>();// 存放关联房产地址
                List<Map<String, Object>> address_list3 = new ArrayList<>();// 存放所有地址
                List<Map<String, Object>> address_list4 = new ArrayList<>();// 存放关联除重

                // The map's houses come first and the linked houses after them, so on equal
                // addresses the original entry is the one kept.
                address_list2 = (List<Map<String, Object>>) pro_map.get("hou_list");
                address_list3.addAll(address_list);
                address_list3.addAll(address_list2);
                // Seeds the result with the first address, if either list has one.
                if (address_list3.size() > 0) {
                    address_list4.add(address_list3.get(0));
                }
                // Keeps the first entry for each "house_address": [X, Y, X] gives [X, Y]. Entry 0
                // was seeded above, so at j = 0 it finds itself and is skipped.
                for (int j = 0; j < address_list3.size(); j++) {
                    int judge = 0;
                    for (int k = 0; k < address_list4.size(); k++) {
                        if (address_list3.get(j).get("house_address").equals(address_list4.get(k).get("house_address"))) {
                            judge = 1;
                        }
                    }
                    if (judge == 0) {
                        address_list4.add(address_list3.get(j));
                    }
                }
                // Only the adapter gets the merged list; address_list is unchanged, so a new
                // choice replaces the previous merge rather than adding to it.
                mph_adapter.setDataList(address_list4);
            }
        }

        ;
    };

    private void setmsg() {
        tv_cre_per_name.setText(CommonUtils.getO(map, "cre_per_name"));
        tv_loca_num.setText(CommonUtils.getO(map, "loca_num"));
        tv_protocol_id_year_num.setText(CommonUtils.getO(map, "protocol_id_year_num"));
        tv_product_top_type_name.setText(CommonUtils.getO(map, "product_top_type_name"));
        tv_product_sub_type_name.setText(CommonUtils.getO(map, "product_sub_type_name"));

        // A new adapter on each call, which also drops any merged addresses shown before.
        address_list = CommonUtils.getList(map, "houseList");
        mph_adapter = new MortgagePackHouseAdapter(getActivity(), address_list);
        nslv_houselist.setAdapter(mph_adapter);

        et_cre_pledge_mon.setText(CommonUtils.getO(map, "cre_pledge_mon"));
        tv_other_start_date.setText(CommonUtils.getO(map, "other_start_date"));
        tv_other_end_date.setText(CommonUtils.getO(map, "other_end_date"));
        // An empty isback leaves the amount and the date row editable; any other value locks both.
        if ("".equals(MortgagePackMakeActivity.isback)) {
            et_cre_pledge_mon.setEnabled(true);
            rl_other_date.setEnabled(true);
        } else {
            et_cre_pledge_mon.setEnabled(false);
            rl_other_date.setEnabled(false);
        }
        // Each protocol is reset to "check" = "0" before the dialog opens by itself; these are the
        // same map objects held in the activity's map, so the reset changes them there too.
        if (!"".equals(CommonUtils.getO(map, "protocol_list"))) {
            protocol_list = (List<Map<String, Object>>) (map.get("protocol_list"));
            if (protocol_list.size() > 0) {
                for (int i = 0; i < protocol_list.size(); i++) {
                    protocol_list.get(i).put("check", "0");
                }
                MortgagePackMakeProtocolDialog contactDialog = new MortgagePackMakeProtocolDialog(getActivity(), protocol_list, handler);
                contactDialog.showDialog();
            }
        }

        // The heights can only be read after the next layout pass.
        sethigh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data replaces both dates; neither requestCode nor resultCode is checked.
        if (data != null) {
            String startDate = data.getStringExtra("start_date");
            String endDate = data.getStringExtra("end_date");
            tv_other_start_date.setText(startDate);
            tv_other_end_date.setText(endDate);
        }
    }

    /**
     * Registers a global layout listener that removes itself first, so it reports the view's width
     * and height once, after the next layout.
     */
    public static void getViewWidth(final View view, final OnViewListener onViewListener) {
        // 获取视图树
        ViewTreeObserver vto2 = view.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 移除视图树监听器
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (onViewListener != null) {
                    onViewListener.onView(view.getWidth(), view.getHeight());
                }
            }
        });
    }

    /**
     * The ll_sum callback relies on up_high and down_high already being set by the two listeners
     * registered before it.
     */
    private void sethigh() {
        getViewWidth(rl_up, new OnViewListener() {
            @Override
            public void onView(int width, int height) {
                up_high = height;
            }
        });
        getViewWidth(ll_down, new OnViewListener() {
            @Override
            public void onView(int width, int height) {
                down_high = height;
            }
        });
        getViewWidth(ll_sum, new OnViewListener() {
            @Override
            public void onView(int width, int height) {
                sum_high = height;
                // Example: sum 1000 and down 300 give 700; if rl_up measured 900, it is clamped to
                // 700 and ll_more_big appears so the user can expand it.
                sum_down_high = sum_high - down_high;

                if (sum_down_high < up_high) {// 整体内容高度小于上半部分高度时，让上半部分为sum_down_high的高度
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_up.getLayoutParams(); //取控件rl_up当前的布局参数
                    linearParams.height = sum_down_high;// 控件的高强制设成sum_down_high
                    rl_up.setLayoutParams(linearParams); //使设置好的布局参数应用到控件rl_up
                    ll_more_big.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Callback for getViewWidth, given the measured size in pixels.
     */
    public interface OnViewListener {
        public void onView(int width, int height);
    }
}
