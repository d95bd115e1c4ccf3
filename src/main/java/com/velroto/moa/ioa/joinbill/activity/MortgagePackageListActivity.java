/*
 * Holds the list of scanned credit packages for a hand-over bill, adds new ones by QR scan, and
 * submits the whole list together with a city code from the device location. Adding runs
 * CaptureActivity (request 100), then getHttpPackage, then handler case 0, then
 * MortgagePackageDetailsActivity (request 1); its returned map goes to the front of mpList.
 * sign_num is filled by a location lookup at start, after a location permission grant, or by
 * tapping the title, and submission is refused while it is empty. finish hands the list back to
 * the caller in "MPList" unless a submit succeeded. The adapter shares mpList and the handler.
 */
package com.velroto.moa.ioa.joinbill.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.joinbill.adapter.DelectMortgagePackageAdapter;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.mapLocation.GeocodeAddressCallBack;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类 表 述：抵押包列表 <br>
 */

public class MortgagePackageListActivity extends BaseActivity {

    @BindView(id = R.id.head_ohter_btn)
    private ImageView head_ohter_btn;
    @BindView(id = R.id.janl_ll_nolist)
    private LinearLayout janl_ll_nolist;
    @BindView(id = R.id.janl_listview)
    private NoScrollListView janl_listview;
    @BindView(id = R.id.janl_number)
    private TextView janl_number;
    @BindView(id = R.id.janl_subimt)
    private Button janl_subimt;
    @BindView(id = R.id.head_title)
    private TextView head_title;

    /**
     * Stays null until the list is non-empty at start or the first package is added; setList
     * creates it lazily.
     */
    private DelectMortgagePackageAdapter adapter = null;

    /**
     * Replaced in init by the caller's "MPList" extra, which may be null, so later code
     * null-checks it.
     */
    private List<Map<String, Object>> mpList = new ArrayList<>();
    /**
     * Set only after a successful submit, so that finish does not hand the submitted list back as
     * a draft.
     */
    private boolean isBill = false;
    /**
     * City code from the last successful location lookup; null or empty blocks submission and lets
     * a title tap retry.
     */
    private String sign_num = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://扫描抵押包
                    // msg.obj is the server's answer to the scanned QR content; only its package
                    // id is forwarded to the details screen.
                    Map<String, Object> m = (Map<String, Object>) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(MortgagePackageListActivity.this, MortgagePackageDetailsActivity.class);
                    intent.putExtra("wms_inve_credit_pkg_id", CommonUtils.getO(m, "wms_inve_credit_pkg_id"));
                    if (mpList != null && mpList.size() > 0) {
                        // Ids of packages already listed are passed only when the list is
                        // non-empty, so the first package opens without this extra.
                        intent.putExtra("wms_inve_credit_pkg_ids", getStringId(mpList, "wms_inve_credit_pkg_id"));
                    }
                    // Request code 1 pairs with the resultCode 1 check in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                case 1://删除

                    // This branch only re-reads mpList's size, so it relies on the list object
                    // shared with the adapter having already changed. At zero it clears the count
                    // and shows the empty panel.
                    if (mpList.size() == 0) {
                        janl_number.setText("");
                        janl_ll_nolist.setVisibility(View.VISIBLE);
                    } else {
                        janl_number.setText("抵押包数量：" + mpList.size());
                    }
                    break;
                case 2:
                    ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast("提交成功");
                    // isBill must be set before finish, because finish checks it to decide whether
                    // to attach the list.
                    isBill = true;
                    setResult(200);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header's extra button is turned into the scan icon that starts the QR flow.
        head_ohter_btn.setVisibility(View.VISIBLE);
        head_ohter_btn.setImageResource(R.drawable.icon_sao);
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.joinbill_activity_newbill_list;
    }

    private void init() {
        // Overwrites the field's empty initial list, and it may become null when the caller sent
        // no list.
        mpList = (List<Map<String, Object>>) getIntent().getSerializableExtra("MPList");
        //设置列表
        if (mpList != null && mpList.size() > 0) {
            // Nothing is bound when the list starts empty; the adapter is created later by
            // setList.
            janl_ll_nolist.setVisibility(View.GONE);
            adapter = new DelectMortgagePackageAdapter(this, mpList, handler);
            janl_listview.setAdapter(adapter);
            janl_number.setText("抵押包数量：" + mpList.size());
        }
        head_ohter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this only requests it and returns; the grant result
                // for codeCam opens the scanner instead.
                if (!requestPermissions.checkPermissionAllGranted(MortgagePackageListActivity.this, PermissionsUtils.BaseCamPermissions)) {
                    requestPermissions.requestPermissions(MortgagePackageListActivity.this, PermissionsUtils.BaseCamPermissions, PermissionsUtils.codeCam);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(MortgagePackageListActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        head_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title tap starts a lookup only while no city code is held; once sign_num is
                // set, taps do nothing.
                if (CommonUtils.isEmpty(sign_num)) {
                    setTitle("定位中...");
                    CommonUtils.getLocationCityCode(MortgagePackageListActivity.this, new GeocodeAddressCallBack() {
                        @Override
                        public void onSuccess(Message msg) {
                            AMapLocation location = (AMapLocation) msg.obj;
                            // Stores the city code for submission, and the title shows the city
                            // name in place of the "locating" text.
                            sign_num = location.getCityCode();
                            setTitle(location.getCity());
                            ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast("定位成功!");
                        }

                        @Override
                        public void onError(Map<String, Object> map) {
                            setTitle("重新定位");
                            // Clears the code so submission stays blocked and the next title tap
                            // retries.
                            sign_num = null;
                            ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast(CommonUtils.getO(map, "ret_msg"));
                        }
                    });
                }
            }
        });

        janl_subimt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防连点
                if (CommonUtils.filter()) {
                    return;
                }
                // Submission needs both a non-empty list and a city code; each missing one gets
                // its own toast.
                if (mpList != null && mpList.size() > 0) {
                    if (CommonUtils.isEmpty(sign_num)) {
                        ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast("定位失败,请点击'重新定位'！");
                        return;
                    }
                    showDialogTwoButtonNotipMP(MortgagePackageListActivity.this, "是否提交交接单?", "确定", "取消", new PopUpWindowCallBack() {
                        @Override
                        public void select(int position) {
                            // Only position 0 sends the request; any other choice closes the
                            // dialog with nothing sent.
                            if (position == 0) {
                                Map<String, Object> map = new HashMap<>();
                                // The whole list, including maps returned by the details screen,
                                // is serialized to one JSON string.
                                map.put("credit_pkg_infos", new Gson().toJson(mpList));
                                map.put("rece_num", getIntent().getStringExtra("rece_num"));
                                map.put("rece_depts", getIntent().getStringExtra("rece_depts"));
                                // is_post defaults to 0 when the caller did not supply it, and it
                                // is always sent. post_num and file_path are added only when it is
                                // 1.
                                int isPost = getIntent().getIntExtra("is_post", 0);
                                if (isPost == 1) {
                                    map.put("post_num", getIntent().getStringExtra("post_num"));
                                    map.put("file_path", getIntent().getStringExtra("file_path"));
                                }
                                map.put("is_post", isPost);
                                map.put("sign_num", sign_num);
                                HttpUtil.asyncPostMsg("/inve/saveCreditDeliverMoa.do", MortgagePackageListActivity.this, map, new HttpMsgCallbackImpl() {
                                    @Override
                                    public void onSuccess(Message msg) {
                                        // what 2 routes the reply to the success branch, which
                                        // sets isBill, returns result 200 and finishes.
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }
                                }, 0);
                            }
                        }
                    });
                } else {
                    ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast("无抵押包数据！");
                }
            }
        });

        // Startup lookup: if location permission is missing it is requested and init ends. The
        // codeLocation grant branch of onRequestPermissionsResult then runs the same lookup.
        if (CommonUtils.isEmpty(sign_num)) {
            if (!requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseLocationPermissions)) {
                requestPermissions.requestPermissions(this, PermissionsUtils.BaseLocationPermissions, PermissionsUtils.codeLocation);
                return;
            }
            setTitle("定位中...");
            CommonUtils.getLocationCityCode(this, new GeocodeAddressCallBack() {
                @Override
                public void onSuccess(Message msg) {
                    AMapLocation location = (AMapLocation) msg.obj;
                    sign_num = location.getCityCode();
                    setTitle(location.getCity());
                    ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast("定位成功！");
                }

                @Override
                public void onError(Map<String, Object> map) {
                    // The title becomes "重新定位" and sign_num stays empty, so tapping the title
                    // retries the lookup.
                    setTitle("重新定位");
                    ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast(CommonUtils.getO(map, "ret_msg"));
                }
            });
        }
    }


    @Override
    public void finish() {
        // Returns the current list with RESULT_OK so the caller can reopen this screen with it.
        // Nothing is attached when the list is empty or a submit already succeeded.
        if (mpList != null && mpList.size() > 0 && !isBill) {
            Intent i = new Intent();
            i.putExtra("MPList", (Serializable) mpList);
            setResult(RESULT_OK, i);
        }
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the details screen's success return (request 1, result 1) adds a package;
        // cancelling there leaves the list unchanged.
        if (requestCode == 1 && resultCode == 1) {
            if (janl_ll_nolist.getVisibility() == View.VISIBLE) {
                janl_ll_nolist.setVisibility(View.GONE);
            }
            // New packages go to index 0, so the newest is shown first. A fresh list is needed
            // here because mpList may be null when the caller sent none.
            Map<String, Object> mpMap = (Map<String, Object>) data.getSerializableExtra("mpMap");
            if (mpList == null || mpList.size() == 0) {
                mpList = new ArrayList<>();
                mpList.add(mpMap);
            } else {
                mpList.add(0, mpMap);
            }

            if (mpList.size() == 0) {
                janl_number.setText("");
            } else {
                janl_number.setText("抵押包数量：" + mpList.size());
            }
            // Must run after the list is rebuilt so the adapter sees the new list object.
            setList();
        }

        // Request 100 is the scanner; its "codedContent" string is sent to the server before any
        // package is opened.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                // 获取扫描结果
                String codeString = data.getStringExtra("codedContent");
                getHttpPackage(codeString);
            }
        }
    }

    //对扫码结果进行服务器验证
    private void getHttpPackage(String codeString) {
        Map<String, Object> map = new HashMap<>();
        map.put("qr_code_info", codeString);
        // The page type is always "1" for this scan check.
        map.put("in_page_type", "1");
        HttpUtil.asyncGetMsg("/inve/getPageTypeCreditPackageMoa.do", this, map, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private void setList() {
        if (adapter != null) {// 判断适配器是否为空，如果不为空，通知适配器刷新数据，如果是空则为适配器添加数据
            // setData rebinds the existing adapter because onActivityResult may have replaced
            // mpList with a new list object.
            adapter.setData(mpList);
        } else {
            // The adapter gets the handler so it can post message 1 after a deletion.
            adapter = new DelectMortgagePackageAdapter(MortgagePackageListActivity.this, mpList, handler);
            janl_listview.setAdapter(adapter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch below proceeds only when every requested permission was granted. On denial
        // the scanner is not opened and no lookup starts.
        boolean isAllGranted = super.requestPermissionsResult.doRequestPermissionsResult(MortgagePackageListActivity.this, permissions, grantResults, requestCode);
        if (requestCode == PermissionsUtils.codeCam) {
            if (isAllGranted) {
                Intent intent = new Intent();
                intent.setClass(MortgagePackageListActivity.this, CaptureActivity.class);
                // Repeats the scan-button path that was interrupted by the permission request,
                // using the same request code 100.
                startActivityForResult(intent, 100);
            }
        }
        if (requestCode == PermissionsUtils.codeLocation) {
            if (isAllGranted) {
                // Runs the startup lookup that init skipped while permission was missing; the
                // error path here also clears sign_num.
                if (CommonUtils.isEmpty(sign_num)) {
                    setTitle("定位中...");
                    CommonUtils.getLocationCityCode(this, new GeocodeAddressCallBack() {
                        @Override
                        public void onSuccess(Message msg) {
                            AMapLocation location = (AMapLocation) msg.obj;
                            sign_num = location.getCityCode();
                            setTitle(location.getCity());
                            ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast("定位成功!");
                        }

                        @Override
                        public void onError(Map<String, Object> map) {
                            setTitle("重新定位");
                            sign_num = null;
                            ToastUtils.getInstance(MortgagePackageListActivity.this).showShortToast(CommonUtils.getO(map, "ret_msg"));
                        }
                    });
                }
            }
        }
    }
}
