/*
 * Shows a drop-down filter popup with three linked single-choice grids whose option lists live in
 * a shared map under the keys "5", "4" and "3"; each option is a map whose "check" entry is "1"
 * when chosen and "0" when not. setPopupWindowFinanceList loads the lists from the caller's map,
 * snapshots them, and binds grid adapters that report taps back through the handler. A tap on an
 * unchecked option makes it the only choice in its list, and a tap on a checked one clears it. The
 * "4" grid shows only while the "5" option "费用报销单" is chosen, and the "3" grid only while the "4"
 * option "冲账" is chosen; hiding a grid clears its choices. Confirm hands the live lists to the
 * callback, while any other close writes the snapshots back into the map.
 */
package com.velroto.moa.business.fol.CustomerPopWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.BillTypeScreenAdapter;
import com.velroto.moa.business.fol.adapter.ChargeOffTypeScreenAdapter;
import com.velroto.moa.business.fol.adapter.ReimburseTypeScreenAdapter;
import com.velroto.moa.thirdLib.NoScrollGridView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopWindowCallBackMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerPopWindow {
    /**
     * Replaced by a newly built window each time setPopupWindowFinanceList runs, so the window
     * passed to the constructor is never shown.
     */
    private PopupWindow pop;
    private Context context;
    private LinearLayout ll_bill_type, ll_reimburse_type, ll_charge_off_type;
    private NoScrollGridView gv_bill_type, gv_reimburse_type, gv_charge_off_type;
    private TextView tv_sure, tv_reset;
    /**
     * Popup height in pixels, fixed once in the constructor and reused for every window built
     * afterwards.
     */
    private int popHeight = 0;
    private static final int actionBarHeight = 45;
    private static final int screeningHeight = 45;
    private static final int screenSecondHeight = 45;
    /**
     * Each working list below is edited in place by taps and reset; its "_copy" partner is the
     * snapshot taken in setData and restored when the popup closes without confirm.
     */
    private List<Map<String, Object>> bill_type_list = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> bill_type_list_copy = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> reimburse_type_list = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> reimburse_type_list_copy = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> charge_off_type_list = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> charge_off_type_list_copy = new ArrayList<Map<String, Object>>();
    private BillTypeScreenAdapter bt_adapter = null;
    private ReimburseTypeScreenAdapter rt_adapter = null;
    private ChargeOffTypeScreenAdapter cot_adapter = null;
    /**
     * The caller's map itself, not a copy, so every put into it here is visible to the caller.
     */
    private Map<String, Object> map_screen = new HashMap<String, Object>();
    /**
     * Adapters post what 0 with a map holding the tapped "position" and the list "key"; all other
     * what values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Map<String, Object> obj = (Map<String, Object>) msg.obj;
                    // Position arrives as text and is parsed here, so it must hold a decimal
                    // integer within the list's range.
                    int position = Integer.valueOf(CommonUtils.getO(obj, "position"));
                    // Key "5" is the bill-type grid, "4" the reimburse-type grid and "3" the
                    // charge-off grid, matching the keys the adapters were built with in setData.
                    if ("5".equals(CommonUtils.getO(obj, "key"))) {
                        //单据类型
                        if ("0".equals(bill_type_list.get(position).get("check"))) {
                            //业务类型列表里面只能存在1个选择的选项
                            for (int i = 0; i < bill_type_list.size(); i++) {
                                // Selecting an option unchecks every other one, e.g. checks
                                // ["0","1","0"] with a tap at 0 become ["1","0","0"].
                                if (i == position) {
                                    bill_type_list.get(i).put("check", "1");
                                } else {
                                    bill_type_list.get(i).put("check", "0");
                                }
                            }
                        } else {
                            // Tapping the chosen option clears it, leaving nothing chosen, so both
                            // dependent grids are hidden and emptied.
                            bill_type_list.get(position).put("check", "0");
                            ll_reimburse_type.setVisibility(View.GONE);
                            ll_charge_off_type.setVisibility(View.GONE);

                            for (int i = 0; i < reimburse_type_list.size(); i++) {
                                reimburse_type_list.get(i).put("check", "0");
                            }
                            for (int i = 0; i < charge_off_type_list.size(); i++) {
                                charge_off_type_list.get(i).put("check", "0");
                            }
                        }
                        //联动
                        if ("费用报销单".equals(CommonUtils.getO(bill_type_list.get(position), "value_meaning"))) {
                            // Check is read after the toggle above, so "0" here means this tap
                            // just cleared "费用报销单" and "1" means it was just chosen.
                            if ("0".equals(CommonUtils.getO(bill_type_list.get(position), "check"))) {
                                //不显示报销类型
                                ll_reimburse_type.setVisibility(View.GONE);
                                ll_charge_off_type.setVisibility(View.GONE);
                                //清除报销类型的选择
                                for (int i = 0; i < reimburse_type_list.size(); i++) {
                                    reimburse_type_list.get(i).put("check", "0");
                                }
                                for (int i = 0; i < charge_off_type_list.size(); i++) {
                                    charge_off_type_list.get(i).put("check", "0");
                                }
                            } else {
                                //显示报销类型
                                ll_reimburse_type.setVisibility(View.VISIBLE);
                                // Choosing the bill type opens only the reimburse grid; the
                                // charge-off grid waits for a "冲账" choice in that grid.
                                ll_charge_off_type.setVisibility(View.GONE);
                            }
                        } else {
                            //不显示报销类型
                            ll_reimburse_type.setVisibility(View.GONE);
                            ll_charge_off_type.setVisibility(View.GONE);
                            //清除报销类型的选择
                            for (int i = 0; i < reimburse_type_list.size(); i++) {
                                reimburse_type_list.get(i).put("check", "0");
                            }
                            for (int i = 0; i < charge_off_type_list.size(); i++) {
                                charge_off_type_list.get(i).put("check", "0");
                            }
                        }
                        // All three adapters are refreshed because a bill-type tap can also change
                        // the other two lists.
                        bt_adapter.setdata(bill_type_list);
                        rt_adapter.setdata(reimburse_type_list);
                        cot_adapter.setdata(charge_off_type_list);
                    } else if ("4".equals(CommonUtils.getO(obj, "key"))) {
                        //报销类型
                        if ("0".equals(reimburse_type_list.get(position).get("check"))) {
                            //业务类型列表里面只能存在1个选择的选项
                            for (int i = 0; i < reimburse_type_list.size(); i++) {
                                if (i == position) {
                                    reimburse_type_list.get(i).put("check", "1");
                                } else {
                                    reimburse_type_list.get(i).put("check", "0");
                                }
                            }
                        } else {
                            // Clearing a reimburse type removes the basis for a charge-off choice,
                            // so that grid is hidden and emptied.
                            reimburse_type_list.get(position).put("check", "0");
                            ll_charge_off_type.setVisibility(View.GONE);
                            for (int i = 0; i < charge_off_type_list.size(); i++) {
                                charge_off_type_list.get(i).put("check", "0");
                            }
                        }
                        //联动
                        if ("冲账".equals(CommonUtils.getO(reimburse_type_list.get(position), "value_meaning"))) {
                            // Same post-toggle reading as for the bill type: "1" means "冲账" was
                            // just chosen, and its grid opens.
                            if ("0".equals(CommonUtils.getO(reimburse_type_list.get(position), "check"))) {
                                ll_charge_off_type.setVisibility(View.GONE);
                                for (int i = 0; i < charge_off_type_list.size(); i++) {
                                    charge_off_type_list.get(i).put("check", "0");
                                }
                            } else {
                                ll_charge_off_type.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A tap on any reimburse type other than "冲账" hides the charge-off
                            // grid and clears it.
                            ll_charge_off_type.setVisibility(View.GONE);
                            for (int i = 0; i < charge_off_type_list.size(); i++) {
                                charge_off_type_list.get(i).put("check", "0");
                            }
                        }
                        rt_adapter.setdata(reimburse_type_list);
                        cot_adapter.setdata(charge_off_type_list);
                    } else if ("3".equals(CommonUtils.getO(obj, "key"))) {
                        //冲账类型
                        if ("0".equals(charge_off_type_list.get(position).get("check"))) {
                            //业务类型列表里面只能存在1个选择的选项
                            for (int i = 0; i < charge_off_type_list.size(); i++) {
                                if (i == position) {
                                    charge_off_type_list.get(i).put("check", "1");
                                } else {
                                    charge_off_type_list.get(i).put("check", "0");
                                }
                            }
                        } else {
                            // Charge-off type has no dependent grid, so only the toggle is
                            // applied.
                            charge_off_type_list.get(position).put("check", "0");
                        }
                        cot_adapter.setdata(charge_off_type_list);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The pop argument is stored here but overwritten by setPopupWindowFinanceList.
     */
    public CustomerPopWindow(Context context, PopupWindow pop, boolean isHaveScreening) {
        this.context = context;
        this.pop = pop;
        // With isHaveScreening the offset is 45 + 45 = 90, otherwise 0; CommonUtils.getPopHeight
        // turns it into the height used by every window.
        popHeight = CommonUtils.getPopHeight(context, isHaveScreening ? (actionBarHeight + screeningHeight) : 0);
    }


    /**
     * Builds and shows the filter popup below positionView each call; callBack receives the map
     * only when the confirm button is tapped.
     */
    public void setPopupWindowFinanceList(final Map<String, Object> map_screen, View positionView, final PopWindowCallBackMap callBack) {
        this.map_screen = map_screen;
        final View view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_window_finance_list, null);
        LinearLayout ll_finance_screen = (LinearLayout) view.findViewById(R.id.ll_finance_screen);
        // Views must be bound before setData, which sets their visibility and adapters.
        init(view);

        setData();

        // The popup matches the anchor view's width, so the anchor should already be laid out when
        // this runs.
        int width = positionView.getWidth();
        pop = new PopupWindow();
        // 设置PopupWindow的宽度
        pop.setWidth(width);
        // 设置PopupWindow的高度
        pop.setHeight(popHeight);
        // 设置PopupWindow的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        pop.setOutsideTouchable(true);
        // 设置PopupWindow是否能响应点击事件
        pop.setFocusable(true);
        // 设置PopupWindow的View
        pop.setContentView(view);
        // 显示PopupWindow
        pop.showAsDropDown(positionView, 0, 0);

        // Any close other than confirm puts back the snapshots taken when the popup opened.
        final boolean[] confirmed = {false};
        // Confirmed is a one-element array because the anonymous listeners can only capture
        // effectively final locals, yet the confirm handler must flip the flag after it is made.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!confirmed[0]) {
                    // These puts reach the caller's map, so reopening the popup starts from the
                    // state it had when last opened.
                    CustomerPopWindow.this.map_screen.put("5", bill_type_list_copy);
                    CustomerPopWindow.this.map_screen.put("4", reimburse_type_list_copy);
                    CustomerPopWindow.this.map_screen.put("3", charge_off_type_list_copy);
                }
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live lists, edited by taps since opening, become the map's values before the
                // callback reads the map.
                CustomerPopWindow.this.map_screen.put("5", bill_type_list);
                CustomerPopWindow.this.map_screen.put("4", reimburse_type_list);
                CustomerPopWindow.this.map_screen.put("3", charge_off_type_list);
                callBack.select(CustomerPopWindow.this.map_screen);
                // The flag is set before dismiss so the dismiss listener sees it and leaves the
                // confirmed lists in place.
                confirmed[0] = true;
                pop.dismiss();
            }
        });
        tv_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reset clears choices in the popup only; the map stays as it was until confirm,
                // and closing without confirm still restores the snapshots.
                resetData();
            }
        });
        ll_finance_screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping this area counts as a cancel; the dismiss listener then puts the same
                // snapshots again, since confirmed is still false.
                CustomerPopWindow.this.map_screen.put("5", bill_type_list_copy);
                CustomerPopWindow.this.map_screen.put("4", reimburse_type_list_copy);
                CustomerPopWindow.this.map_screen.put("3", charge_off_type_list_copy);
                pop.dismiss();
            }
        });
    }

    /**
     * Looks up the grids, their wrapping sections and the two buttons in the freshly inflated
     * popup layout.
     */
    private void init(View view) {
        ll_bill_type = (LinearLayout) view.findViewById(R.id.ll_bill_type);
        gv_bill_type = (NoScrollGridView) view.findViewById(R.id.gv_bill_type);
        ll_reimburse_type = (LinearLayout) view.findViewById(R.id.ll_reimburse_type);
        gv_reimburse_type = (NoScrollGridView) view.findViewById(R.id.gv_reimburse_type);
        ll_charge_off_type = (LinearLayout) view.findViewById(R.id.ll_charge_off_type);
        gv_charge_off_type = (NoScrollGridView) view.findViewById(R.id.gv_charge_off_type);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
    }

    /**
     * Loads each list from the map, fills in missing choice states, sets grid visibility from
     * existing choices and takes the restore snapshots.
     */
    private void setData() {
        ll_reimburse_type.setVisibility(View.GONE);
        ll_charge_off_type.setVisibility(View.GONE);
        // HashMap key order is unspecified, but this loop only ever sets sections VISIBLE after
        // hiding them first, so the order of keys does not change the result.
        for (String key : map_screen.keySet()) {
            if ("5".equals(key)) {
                //单据类型
                bill_type_list = CommonUtils.getList(map_screen, key);
                for (int i = 0; i < bill_type_list.size(); i++) {
                    // A blank "check" becomes "0", so the handler's "0" comparisons treat it as
                    // unchecked.
                    if ("".equals(CommonUtils.getO(bill_type_list.get(i), "check"))) {
                        bill_type_list.get(i).put("check", "0");
                    }
                    if ("1".equals(CommonUtils.getO(bill_type_list.get(i), "check"))
                            && "费用报销单".equals(CommonUtils.getO(bill_type_list.get(i), "value_meaning"))) {
                        // Only a chosen "费用报销单" bill type opens the reimburse grid from this list.
                        ll_reimburse_type.setVisibility(View.VISIBLE);
                    }
                }
                // The snapshot is taken after blanks become "0", so a later restore keeps that
                // normalised state.
                bill_type_list_copy = CommonUtils.deepCopy(bill_type_list);
                // Each adapter gets the shared handler and its map key, which it sends back as
                // "key" on taps.
                bt_adapter = new BillTypeScreenAdapter(context, bill_type_list, handler, key);
                gv_bill_type.setAdapter(bt_adapter);

            } else if ("4".equals(key)) {
                //报销类型
                reimburse_type_list = CommonUtils.getList(map_screen, key);
                for (int i = 0; i < reimburse_type_list.size(); i++) {
                    if ("".equals(CommonUtils.getO(reimburse_type_list.get(i), "check"))) {
                        reimburse_type_list.get(i).put("check", "0");
                    }
                    if ("1".equals(CommonUtils.getO(reimburse_type_list.get(i), "check"))) {
                        // Any chosen reimburse type opens its own grid, and a chosen "冲账" also
                        // opens the charge-off grid.
                        ll_reimburse_type.setVisibility(View.VISIBLE);
                        if ("冲账".equals(CommonUtils.getO(reimburse_type_list.get(i), "value_meaning"))) {
                            ll_charge_off_type.setVisibility(View.VISIBLE);
                        }
                    }
                }
                reimburse_type_list_copy = CommonUtils.deepCopy(reimburse_type_list);
                rt_adapter = new ReimburseTypeScreenAdapter(context, reimburse_type_list, handler, key);
                gv_reimburse_type.setAdapter(rt_adapter);
            } else if ("3".equals(key)) {
                //冲账类型
                charge_off_type_list = CommonUtils.getList(map_screen, key);
                for (int i = 0; i < charge_off_type_list.size(); i++) {
                    if ("".equals(CommonUtils.getO(charge_off_type_list.get(i), "check"))) {
                        charge_off_type_list.get(i).put("check", "0");
                    }
                    if ("1".equals(CommonUtils.getO(charge_off_type_list.get(i), "check"))) {
                        // Any chosen charge-off type keeps its grid open.
                        ll_charge_off_type.setVisibility(View.VISIBLE);
                    }
                }
                charge_off_type_list_copy = CommonUtils.deepCopy(charge_off_type_list);
                cot_adapter = new ChargeOffTypeScreenAdapter(context, charge_off_type_list, handler, key);
                gv_charge_off_type.setAdapter(cot_adapter);
            }
        }
    }

    //重置
    private void resetData() {
        // Hides both dependent grids, since clearing every bill type leaves nothing to show them
        // for.
        ll_reimburse_type.setVisibility(View.GONE);
        ll_charge_off_type.setVisibility(View.GONE);
        // Each list is fetched again from map_screen, so reset edits whatever list the map holds
        // for that key.
        for (String key : map_screen.keySet()) {
            if ("5".equals(key)) {
                //单据类型
                bill_type_list = CommonUtils.getList(map_screen, key);
                for (int i = 0; i < bill_type_list.size(); i++) {
                    bill_type_list.get(i).put("check", "0");
                }
                // New adapters are built over the refetched lists so the grids show every option
                // unchecked.
                bt_adapter = new BillTypeScreenAdapter(context, bill_type_list, handler, key);
                gv_bill_type.setAdapter(bt_adapter);
            } else if ("4".equals(key)) {
                //报销类型
                reimburse_type_list = CommonUtils.getList(map_screen, key);
                for (int i = 0; i < reimburse_type_list.size(); i++) {
                    reimburse_type_list.get(i).put("check", "0");
                }
                rt_adapter = new ReimburseTypeScreenAdapter(context, reimburse_type_list, handler, key);
                gv_reimburse_type.setAdapter(rt_adapter);
            } else if ("3".equals(key)) {
                //冲账类型
                charge_off_type_list = CommonUtils.getList(map_screen, key);
                for (int i = 0; i < charge_off_type_list.size(); i++) {
                    charge_off_type_list.get(i).put("check", "0");
                }
                cot_adapter = new ChargeOffTypeScreenAdapter(context, charge_off_type_list, handler, key);
                gv_charge_off_type.setAdapter(cot_adapter);
            }
        }
    }
}
