/*
 * Shows the details of one order fetched from ioa/getLeaveOrderInfo.do, with no editing. init
 * reads the order id and title from the Intent, hides the agree-date and state icons and the
 * suggestion area, then calls obtinMsg. The reply passes through the Handler to setData, which
 * fills the two person rows, the planned and agreed dates, the state label and the content, and
 * rebuilds four approval lists. The static activity and order_id let updateData and getOrderID
 * reach the last-initialised screen.
 */
package com.velroto.moa.ioa.document.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyCheckAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalHierarchyReceiveAdapter;
import com.velroto.moa.ioa.document.adapter.ApprovalSubmitterAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.push.PushUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离职单信息
 */
@SuppressLint("NewApi")
public class LeaveOfficeDetailActivity extends BaseActivity {

    /**
     * Static so other classes can reach the most recently created instance and its order id. init
     * overwrites both each time the screen is created; onDestroy clears the instance.
     */
    private static LeaveOfficeDetailActivity activity;
    /**
     * Holds the id from the last init after the ".0" strip; obtinMsg sends it and getOrderID
     * returns it.
     */
    private static String order_id;
    @BindView(id = R.id.head_title)
    private TextView head_title = null;
    @BindView(id = R.id.tv_apply_person_name)
    private TextView tv_apply_person_name = null;
    @BindView(id = R.id.tv_apply_replace_person_name)
    private TextView tv_apply_replace_person_name = null;
    @BindView(id = R.id.tv_plan_leave_date)
    private TextView tv_plan_leave_date = null;
    @BindView(id = R.id.tv_agree_leave_date)
    private TextView tv_agree_leave_date = null;
    @BindView(id = R.id.tv_apply_leave_state)
    private TextView tv_apply_leave_state = null;
    @BindView(id = R.id.iv_agree_leave_date)
    private ImageView iv_agree_leave_date = null;
    @BindView(id = R.id.iv_agree_leave_state)
    private ImageView iv_agree_leave_state = null;
    @BindView(id = R.id.tv_document_number)
    private TextView tv_document_number = null;
    @BindView(id = R.id.tv_info)
    private TextView tv_info = null;
    @BindView(id = R.id.tv_suggestion_name)
    private TextView tv_suggestion_name = null;
    @BindView(id = R.id.rl_suggestion_layout)
    private RelativeLayout rl_suggestion_layout = null;

    private ApprovalSubmitterAdapter submitter_adapter = null;

    /**
     * 审批历史
     */
    @BindView(id = R.id.lv_approval_hierarchy_out_history)
    private NoScrollListview lv_approval_hierarchy_history = null;

    /**
     * 审批层级
     */
    @BindView(id = R.id.lv_approval_hierarchy_out_check)
    private NoScrollListview lv_approval_hierarchy_check = null;

    /**
     * 领用物品列表
     */
    @BindView(id = R.id.lv_approval_hierarchy_out_receive)
    private NoScrollListview lv_approval_hierarchy_receive = null;

    @BindView(id = R.id.lv_approval_hierarchy_out_submitter)
    private NoScrollListview lv_approval_hierarchy_out_submitter = null;

    private String apply_type_name = null;
    List<Map<String, Object>> submitter_list = null;
    /**
     * 审批历史适配器
     */
    private ApprovalHierarchyAdapter history_adapter = null;
    /**
     * 审批层级适配器
     */
    private ApprovalHierarchyCheckAdapter check_adapter = null;
    /**
     * 领用物品列表适配器
     */
    private ApprovalHierarchyReceiveAdapter receive_adapter = null;

    /**
     * 申请附件
     */
    List<Map<String, Object>> list_path = null;
    /**
     * 审批历史
     */
    List<Map<String, Object>> list_history = null;
    /**
     * 审批层级
     */
    List<Map<String, Object>> list_check = null;
    /**
     * 领用物品列表
     */
    List<Map<String, Object>> list_receive = null;

    public static LeaveOfficeDetailActivity getActivity() {
        return activity;
    }

    public static String getOrderID() {
        return order_id;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ioa_approval_info_leave;
    }

    /**
     * Built on the UI thread, so replies posted from the network callback are applied there. Only
     * what 0 is handled; any other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String return_msg = msg.obj + "";
                Map<String, Object> return_data = CommonUtils.handleMsg(return_msg, Map.class);
                Object ret_code = return_data.get("ret_code");
                // Any ret_code other than "000" leaves the screen unchanged.
                if ("000".equals(ret_code)) {
                    Map<String, Object> obj = (Map<String, Object>) return_data.get("ret_data");
                    setData(obj);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        // Only the instance that set the static field clears it, so destroying an older screen
        // leaves a newer one reachable.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    private void init() {
        activity = this;

        Intent intent = getIntent();
        order_id = intent.getStringExtra("order_id");
        apply_type_name = intent.getStringExtra("apply_type_name");
        // Receives the raw Intent id; the ".0" strip below comes after this call.
        PushUtil.clearRelation(order_id, 1);
        head_title.setText(apply_type_name);

        // E.g. "88.0" becomes "88". order_id must be present in the Intent, since contains is
        // called on it.
        if (order_id.contains(".0")) {
            order_id = order_id.replace(".0", "");
        }

        // These icons stay hidden for the screen's lifetime; setData never shows them.
        iv_agree_leave_date.setVisibility(View.GONE);
        iv_agree_leave_state.setVisibility(View.GONE);
        tv_suggestion_name.setVisibility(View.GONE);
        rl_suggestion_layout.setVisibility(View.GONE);

        // First request; updateData repeats it for refreshes.
        obtinMsg();
    }

    /**
     * Refreshes whichever instance ran init last. getActivity() is null until one has, and again
     * once that instance is destroyed.
     */
    public static void updateData() {
        // Reads the static field once into a local, so the null check and the call use the same
        // instance.
        LeaveOfficeDetailActivity current = getActivity();
        if (current != null) {
            current.obtinMsg();
        }
    }

    private void obtinMsg() {
        Map<String, Object> commitData = new HashMap<String, Object>();
        commitData.put("order_id", order_id);
        HttpUtil.asyncGetMsg("ioa/getLeaveOrderInfo.do", this, commitData,
                new HttpCallbackImpl() {
                    public void onSuccess(Map<String, Object> re_data) {
                        // A missing return_msg becomes the text "null"; parsing happens later on
                        // the Handler's thread.
                        String return_msg = re_data.get("return_msg") + "";
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = return_msg;
                        handler.sendMessage(msg);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void setData(Map<String, Object> obj) {
        tv_apply_person_name.setText(obj.get("original_apply_personnel_name") + "  " + obj.get("original_apply_personnel_no"));
        // This row shows the apply_personnel pair, while the row above shows the
        // original_apply_personnel pair.
        tv_apply_replace_person_name.setText(obj.get("apply_personnel_name") + "  " + obj.get("apply_personnel_no"));
        tv_document_number.setText(obj.get("order_no") + "");
        tv_plan_leave_date.setText(obj.get("quit_preAppTime") + "");
        // When quit_agreeTime is null or empty, the planned date quit_preAppTime is shown as the
        // agreed date too.
        if (obj.get("quit_agreeTime") == null || obj.get("quit_agreeTime").equals("")) {
            tv_agree_leave_date.setText(((obj.get("quit_preAppTime") + "")).trim());
        } else {
            tv_agree_leave_date.setText(((obj.get("quit_agreeTime") + "")).trim());
        }
        // state defaults to 1. The cast works only if quitOrPart is an Integer; null or any other
        // type, such as Double, throws, is logged and leaves 1.
        int state = 1;
        try {
            state = (int) (obj.get("quitOrPart"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LeaveOfficeDetailActivity", "state" + state);
        }
        // 1 shows "离职"; any other value shows "兼职".
        if (state == 1) {
            tv_apply_leave_state.setText("离职");
        } else {
            tv_apply_leave_state.setText("兼职");
        }
        tv_info.setText(obj.get("content") + "");

        // A non-List value throws on its cast and the exception is swallowed. The lists after it
        // keep their previous values, which are null on the first load.
        try {
            submitter_list = (List<Map<String, Object>>) obj.get("submitter_list");
            list_history = (List<Map<String, Object>>) obj.get("history");
            list_check = (List<Map<String, Object>>) obj.get("check_list");
            list_receive = (List<Map<String, Object>>) obj.get("receive_list");
        } catch (Exception e) {
        }

        // Adapters are replaced on every setData, so a refresh shows the new lists. The history
        // adapter takes all four lists.
        submitter_adapter = new ApprovalSubmitterAdapter(this, submitter_list);
        history_adapter = new ApprovalHierarchyAdapter(this, list_history, list_check, list_receive, submitter_list);
        check_adapter = new ApprovalHierarchyCheckAdapter(this, list_check, list_receive);
        receive_adapter = new ApprovalHierarchyReceiveAdapter(this, list_history, list_receive);
        lv_approval_hierarchy_out_submitter.setAdapter(submitter_adapter);
        lv_approval_hierarchy_history.setAdapter(history_adapter);
        lv_approval_hierarchy_check.setAdapter(check_adapter);
        lv_approval_hierarchy_receive.setAdapter(receive_adapter);
    }

}
