/*
 * Loads one credit package by the wms_inve_credit_pkg_id extra and shows its holder name, pledge
 * type, operation history and any error remark. On confirmation it validates the package with the
 * server and hands its data back to the caller. Both network callbacks only post a Message to the
 * handler, which does all view work: what 0 carries the load response, and what 1 signals that
 * validation succeeded. The result Intent is built from dateMap, so it carries whatever the latest
 * successful load stored there.
 */
package com.velroto.moa.ioa.storage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.adapter.MortgagePackSearchStateAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.NoScrollListview;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditPackageStorageActivity  extends BaseActivity {
    @BindView(id = R.id.tv_package_name)
    private TextView tv_package_name = null;
    @BindView(id = R.id.tv_package_style)
    private TextView tv_package_style = null;
    @BindView(id = R.id.listview_credit_package)
    private NoScrollListview listview_package = null;

    @BindView(id = R.id.tv_ok)
    private TextView tv_ok = null;
    @BindView(id = R.id.ll_error)
    private LinearLayout ll_error = null;
    @BindView(id = R.id.tv_warn_msg)
    private TextView tv_warn_msg = null;//警告

    private MortgagePackSearchStateAdapter adapter = null;
    /**
     * Holds ret_data from the latest successful load; it is returned to the caller as the
     * "message" extra once validation succeeds.
     */
    private Map<String, Object> dateMap = new HashMap<>();

    private String wms_inve_credit_pkg_id = "";

    @Override
    protected int getContentViewId() {
        return R.layout.layout_credit_package_storage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The id is read before getCreditPackage so the load request carries it; the confirm
        // handler reads this field as well.
        wms_inve_credit_pkg_id = intent.getStringExtra("wms_inve_credit_pkg_id");
        getCreditPackage();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // The request sends this package's id together with the comma-joined ids the
                // caller already holds (null when the caller passed none), with oper_type fixed at
                // 2.
                map.put("wms_inve_credit_pkg_id", wms_inve_credit_pkg_id);
                map.put("wms_inve_credit_pkg_ids", getIntent().getStringExtra("wms_inve_credit_pkg_ids"));
                map.put("oper_type",2);
                HttpUtil.asyncGetMsg("/inve/addCreditPackageValidMoa.do", CreditPackageStorageActivity.this, map, new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message message) {
                        // The message handed to onSuccess is reused and relabelled as what 1, so
                        // the handler treats it as confirmation; its payload is not read there.
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }, 0);
            }
        });

    }

    private void getCreditPackage() {
        Map<String, Object> map = new HashMap<>();
        map.put("wms_inve_credit_pkg_id", wms_inve_credit_pkg_id);
        HttpUtil.asyncGetMsg("/inve/getCreditInfoInStoreByQrCodeMoa.do", this, map, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // The raw return_msg text is forwarded as a String; parsing happens in the
                // handler.
                String returnMsg = map.get("return_msg") + "";
                Message message = Message.obtain();
                message.what = 0;
                message.obj = returnMsg;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created on the activity's thread, so handleMessage runs on the main looper and may touch
     * views wherever the HTTP callbacks arrive from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Map<String, Object> map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                    // Nothing on screen changes unless ret_code is "000"; any other code leaves
                    // the previous contents and dateMap as they were.
                    if (CommonUtils.getO(map, "ret_code").equals("000")) {
                        dateMap = (Map<String, Object>) map.get("ret_data");
                        // The operation list is shown only when is_display is "1"; any other
                        // value, including a missing one, hides it.
                        if ("1".equals(CommonUtils.getO(dateMap,"is_display"))) {
                            List<Map<String, Object>> operList = (List<Map<String, Object>>) dateMap.get("operList");
                            listview_package.setVisibility(View.VISIBLE);
                            adapter = new MortgagePackSearchStateAdapter(CreditPackageStorageActivity.this, operList);
                            listview_package.setAdapter(adapter);
                        }else {
                            listview_package.setVisibility(View.GONE);
                        }
                        tv_package_name.setText(CommonUtils.getO(dateMap, "cre_per_name"));
                        tv_package_style.setText(CommonUtils.getO(dateMap, "pledge_type"));
                        String error_remark = CommonUtils.getO(dateMap, "error_remark");
                        // An empty or null remark hides the warning row, so an earlier warning
                        // does not linger.
                        if(!TextUtils.isEmpty(error_remark)){
                            ll_error.setVisibility(View.VISIBLE);
                            tv_warn_msg.setText(error_remark);
                        }else {
                            ll_error.setVisibility(View.GONE);
                        }
                        String cre_pkg_code = CommonUtils.getO(dateMap, "cre_pkg_code");
                        setTitle(cre_pkg_code);
                    }
                    break;
                case 1:
                    Intent intent = new Intent();
                    // PutInStorageActivity reads this extra under request code 200 and appends the
                    // map to its package list.
                    intent.putExtra("message", (Serializable) dateMap);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
