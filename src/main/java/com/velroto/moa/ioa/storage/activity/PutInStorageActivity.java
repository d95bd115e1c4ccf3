/*
 * Builds a list of credit packages to file into one cabinet and submits them in a single request.
 * The flow runs scan, lookup, detail, append: the header button opens CaptureActivity (request
 * 100), the scanned text is looked up on the server, and a package reply opens
 * CreditPackageStorageActivity (request 200), whose returned map is appended to credit_list. A
 * cabinet reply instead switches the target cabinet. credit_list is shared by the adapter, the
 * delete callback, the back prompt and the submit call, and each change to it is followed by
 * setData and a refresh of the count label. Network callbacks only post to the handler, which does
 * the view work.
 */
package com.velroto.moa.ioa.storage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.ioa.storage.adapter.PutInStorageAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;
import com.velroto.moa.util.permissions.requestresult.IRequestPermissionsResult;
import com.velroto.moa.util.permissions.requestresult.RequestPermissionsResultSetApp;
import com.velroto.moa.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PutInStorageActivity extends BaseActivity {
    @BindView(id = R.id.head_ohter_btn)
    private ImageView head_ohter_btn;
    @BindView(id = R.id.tv_package_count)
    private TextView tv_package_count = null;
    @BindView(id = R.id.tv_putinstorage)
    private TextView tv_putinstorage = null;
    @BindView(id = R.id.listview_package)
    private ListView listview_package = null;
    @BindView(id = R.id.ll_no_information)
    private LinearLayout ll_no_information = null;
    /**
     * Target cabinet; it starts from the intent and may be replaced by a scanned cabinet code.
     */
    private String wms_inve_credit_cabinet_id;
    private String cabinet_name;

    @Override
    public void back(View v) {
        // Leaving with packages in the list asks for confirmation; only choice 0 finishes, so the
        // other choice keeps the screen and its list.
        if(credit_list != null && credit_list.size() > 0){
            showDialogTwoButtonNotipnew(this, "是否退出操作?", "是", "否", new PopUpWindowCallBack() {
                @Override
                public void select(int position) {
                    if (position == 0) {
                        finish();
                    }
                }
            });
        }else{
            finish();
        }
    }

    private Map<String, Object> dateMap = null;
    /**
     * The list the adapter is built from; rows are added under request 200 and removed by the
     * delete callback, each change followed by setData.
     */
    List<Map<String, Object>> credit_list = new ArrayList<>();
    IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
    private PutInStorageAdapter adapter = null;
    @Override
    protected int getContentViewId() {
        return R.layout.layout_put_in_storage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        wms_inve_credit_cabinet_id = intent.getStringExtra("wms_inve_credit_cabinet_id");
        cabinet_name = intent.getStringExtra("cabinet_name");
        setTitle(cabinet_name); //档案柜名称
        initView();
    }

    private void initView() {
        head_ohter_btn.setVisibility(View.VISIBLE);
        head_ohter_btn.setImageResource(R.drawable.icon_sao);
        // Starts in the empty state, with the count hidden and the placeholder shown, matching the
        // empty credit_list.
        tv_package_count.setVisibility(View.GONE);
        ll_no_information.setVisibility(View.VISIBLE);
        head_ohter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the tap only asks for it, using
                // PermissionsUtils.codeAudio as the request code; the scanner opens only when
                // permission is already granted.
                if (!requestPermissions.checkPermissionAllGranted(PutInStorageActivity.this, PermissionsUtils.BaseCameraPermissions)) {//检查相机权限
                    requestPermissions.requestPermissions(PutInStorageActivity.this, PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeAudio);
                }else{
                    goScan();
                }
            }
        });
        tv_putinstorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonUtils.filter()) return;
                // Submitting needs at least one package; this check also keeps getStringId from
                // being called on an empty list.
                if (credit_list == null || credit_list.size() == 0) {
                    Toast.makeText(PutInStorageActivity.this, "无抵押包数据！", Toast.LENGTH_SHORT).show();
                } else {
                    putInStorage();
                }
            }
        });
        adapter = new PutInStorageAdapter(this, credit_list);
        listview_package.setAdapter(adapter);
        adapter.setCusClickListener(new PutInStorageAdapter.deleteClickListener() {
            @Override
            public void deleteClick(int position) {
                // The position is used directly as an index into credit_list; after removal the
                // count label and placeholder swap according to the new size.
                if (credit_list != null) {
                    credit_list.remove(position);
                    adapter.setData(credit_list);
                    if (credit_list.size() > 0) {
                        tv_package_count.setVisibility(View.VISIBLE);
                        ll_no_information.setVisibility(View.GONE);
                        tv_package_count.setText("抵押包数量：" + credit_list.size());
                    }else{
                        tv_package_count.setVisibility(View.GONE);
                        ll_no_information.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void goScan(){
        Intent intent = new Intent();
        intent.setClass(PutInStorageActivity.this, CaptureActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public String getStringId(List<Map<String, Object>> list, String key) {
        String string = "";
        for (int i = 0; i < list.size(); i++) {
            string += CommonUtils.getO(list.get(i), key) + ",";
        }
        string = string.substring(0, string.length() - 1);
        return string;
    }

    private void putInStorage() {
        Map<String, Object> map = new HashMap<>();
        map.put("wms_inve_credit_cabinet_id", wms_inve_credit_cabinet_id);
        // Packages are sent as one comma-joined id string, so the whole list is filed in a single
        // request.
        map.put("wms_inve_credit_pkg_ids", getStringId(credit_list, "wms_inve_credit_pkg_id"));
        HttpUtil.asyncPostMsg("/inve/saveCreditPackageInStoreMoa.do", this, map, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                String returnMsg = map.get("return_msg") + "";
                Message message = Message.obtain();
                message.what = 1;
                message.obj = returnMsg;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without data, are ignored for both request codes.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                /**
                 * 处理扫描结果
                 */
                String result = data.getStringExtra("codedContent");
                getHttpPackage(result);
            } else if (requestCode == 200) {
                // The map is the package data CreditPackageStorageActivity returns after its
                // server validation; appending it is the only way the list grows.
                Map<String, Object> map = (Map<String, Object>) data.getSerializableExtra("message");
                if (credit_list == null) {
                    credit_list = new ArrayList<>();
                }
                credit_list.add(map);
                if (adapter == null) {
                    adapter = new PutInStorageAdapter(this, credit_list);
                    listview_package.setAdapter(adapter);
                } else {
                    adapter.setData(credit_list);
                }
                // A successful append leaves at least one row, so the count is shown and the
                // placeholder hidden without a size check.
                tv_package_count.setVisibility(View.VISIBLE);
                ll_no_information.setVisibility(View.GONE);
                tv_package_count.setText("抵押包数量：" + credit_list.size());
            }
        }
    }

    private void getHttpPackage(String qrCodeInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("qr_code_info", qrCodeInfo);
        // in_page_type is fixed at "3"; the to_page_type in the reply picks the branch in the
        // handler.
        map.put("in_page_type", "3");
        HttpUtil.asyncGetMsg("/inve/getPageTypeCreditPackageMoa.do", this, map, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                String returnMsg = map.get("return_msg") + "";
                Message message = Message.obtain();
                message.what = 0;
                message.obj = returnMsg;
                handler.sendMessage(message);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Map<String, Object> map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                    // Only replies with ret_code "000" are acted on: to_page_type "4" opens the
                    // package detail, "5" switches the cabinet, and any other value only updates
                    // dateMap.
                    if (CommonUtils.getO(map, "ret_code").equals("000")) {
                        dateMap = (Map<String, Object>) map.get("ret_data");
                        String to_page_type = CommonUtils.getO(dateMap, "to_page_type");
                        if ("4".equals(to_page_type)) {
                            Intent intent = new Intent();
                            intent.setClass(PutInStorageActivity.this, CreditPackageStorageActivity.class);
                            intent.putExtra("wms_inve_credit_pkg_id", CommonUtils.getO(dateMap, "wms_inve_credit_pkg_id"));
                            // Ids already in the list are passed along so the detail screen's
                            // validation request can include them; the extra is left out when the
                            // list is empty.
                            if (credit_list != null && credit_list.size() > 0) {
                                intent.putExtra("wms_inve_credit_pkg_ids", getStringId(credit_list, "wms_inve_credit_pkg_id"));
                            }
                            startActivityForResult(intent, 200);
                        } else if ("5".equals(to_page_type)) {
                            // The toast appears only when the cabinet name actually changes, while
                            // the id is taken from the reply and the title is reset either way.
                            if (!cabinet_name.equals(CommonUtils.getO(dateMap,"cabinet_name"))) {
                                cabinet_name = CommonUtils.getO(dateMap,"cabinet_name");
                                Toast.makeText(PutInStorageActivity.this,"已更换档案柜位置为【"+cabinet_name+"】!", Toast.LENGTH_SHORT).show();
                            }
                            wms_inve_credit_cabinet_id = CommonUtils.getO(dateMap, "wms_inve_credit_cabinet_id");
                            setTitle(cabinet_name);
                        }
                    }
                    break;
                case 1:
                    Map<String, Object> map1 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                    // On "000" the server's ret_msg is shown and the screen closes; any other code
                    // keeps the list on screen so the user can submit again.
                    if (CommonUtils.getO(map1, "ret_code").equals("000")) {
                        ToastUtils.getInstance(PutInStorageActivity.this).showLongToast(CommonUtils.getO(map1, "ret_msg"));
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission outcomes are handed to the shared result handler; this activity adds no
        // scan-on-grant step of its own.
        requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
    }
}
