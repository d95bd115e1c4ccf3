/*
 * Lists a customer's profit cards and lets the user view, edit, add, delete or rephotograph them.
 * The host supplies the customer map through getCustomerMap, which triggers the first list
 * request. All replies and background results reach one Handler, which switches on what: 0
 * replaces the list, 1 reloads it, 1001 saves an uploaded image against a card and 1002 reports an
 * upload failure. Delete and update lead to 1 and a reload, and every activity launched with
 * request code 1 reloads on return. The photo path runs permission check, image picker (request
 * code 0), background upload, then 1001.
 */
package com.velroto.moa.business.customermanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.activity.LookCardActivity;
import com.velroto.moa.business.customermanager.activity.NewAddProfitActivity;
import com.velroto.moa.business.customermanager.adapter.ProfitCardAdapter;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.thirdLib.MyViewPager;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;
import com.velroto.moa.util.permissions.requestresult.IRequestPermissionsResult;
import com.velroto.moa.util.permissions.requestresult.RequestPermissionsResultSetApp;
import com.velroto.moa.util.widget.NoScrollListview;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfitCardFragment extends Fragment {

    private NoScrollListview listView;
    private RelativeLayout rl_add_profitcard;
    /**
     * Null until getCustomerMap supplies it; the list request, the add button and deleteBankCard
     * all read customer fields from it.
     */
    private Map<String, Object> customerMap = null;
    /**
     * The adapter is built with this initial empty list; each load replaces both this field and
     * the adapter's data, so click positions index the same rows the adapter shows.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private ProfitCardAdapter adapter = null;
    private RelativeLayout rl_other;
    /**
     * Local path of the picked image; file_path below holds the server path returned by the
     * upload.
     */
    private String bank_path = "";
    private String file_path = "";
    private View rootView;

    /**
     * Row the user last acted on; deleteBankCard and updateBankCard read it after asynchronous
     * steps, so it must still hold the row chosen by the click that started them.
     */
    private Map<String, Object> cardIdMap = null;

    /**
     * Static, so every instance shares the same permission helpers.
     */
    public static IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    public static IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();


    private TextView tv_count_tip;
    // 新增该人员的银行卡
    private TextView tv_add;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The ViewPager is looked up in the host's decor view, so the host layout must contain
        // R.id.viewpager for the touch listener below to work.
        rootView = activity.getWindow().getDecorView();
        viewpager = (MyViewPager) rootView.findViewById(R.id.viewpager);
    }

    MyViewPager viewpager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profitcard, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rl_add_profitcard = (RelativeLayout) getActivity().findViewById(R.id.rl_add_profitcard);
        listView = (NoScrollListview) getActivity().findViewById(R.id.listview_profit_card);
        rl_other = (RelativeLayout) getActivity().findViewById(R.id.rl_other);
        tv_add = (TextView) getActivity().findViewById(R.id.tv_add);
        tv_count_tip = (TextView) getActivity().findViewById(R.id.tv_count_tip);


        adapter = new ProfitCardAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        // Paging is disabled while a finger moves over the list and re-enabled on any other
        // action; returning true consumes every event, so the list's own onTouchEvent never runs.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    viewpager.setNoScroll(false);
                } else {
                    viewpager.setNoScroll(true);
                }
                return true;
            }
        });

        adapter.setCusClickListener(new ProfitCardAdapter.addClidkListener() {
            @Override
            public void lookcardClick(int i) {
                cardIdMap = list.get(i);
                Intent intent = new Intent();
                intent.setClass(getActivity(), LookCardActivity.class);
                intent.putExtra("path", CommonUtils.getO(cardIdMap, "bank_card_file_path"));
                intent.putExtra("mwf_inve_customer_card_id", CommonUtils.getO(cardIdMap, "mwf_inve_customer_card_id"));
                // Request code 1 makes onActivityResult reload the list when this screen closes.
                startActivityForResult(intent, 1);
            }

            @Override
            public void deleteClick(final int i) {
                cardIdMap = list.get(i);
                CommonUtils.showDialogTwoButtonNotipnew(getActivity(), "是否删除收益卡?", "删除", "取消", new PopUpWindowCallBack() {
                    @Override
                    public void select(int index) {
                        // Only index 0 deletes; any other choice leaves the card untouched.
                        if (index == 0) {
                            deleteBankCard();
                        }
                    }
                });
            }

            @Override
            public void takePictureClick(final int i) {
                cardIdMap = list.get(i);
                // Without camera permission this branch only asks for it; the picker opens only
                // from the else branch.
                if (!requestPermissions.checkPermissionAllGranted(getActivity(), PermissionsUtils.BaseCameraPermissions)) {
                    requestPermissions.requestPermissions(getActivity(), PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);

                } else {
                    // Single-image picker with camera; onActivityResult handles request code 0 as
                    // its result and uploads the first returned path.
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false)  //设置是否单选
                            .setViewImage(true)
                            .setMaxSelectCount(1) // 图片的最大选择数量
                            .start(ProfitCardFragment.this, 0, 2); // 打开相册
                }

            }

            /**
             * @param i
             * 修改上一次保存的银行卡信息
             */
            @Override
            public void editCardClick(final int i) {
                Intent intent = new Intent(getActivity(), NewAddProfitActivity.class);
                // Both casts require the maps to be Serializable; isFrom "1" separates this launch
                // from the add button's, which sends no isFrom.
                intent.putExtra("customerMap", (Serializable) customerMap);
                intent.putExtra("cardIdMap", (Serializable) list.get(i));
                intent.putExtra("isFrom", "1");
                startActivityForResult(intent, 1);
            }
        });

        rl_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.closeMenu();
                }
            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding needs the customer's id_card; without it only a toast is shown and no
                // screen opens.
                if (TextUtils.isEmpty(CommonUtils.getO(customerMap, "id_card"))) {
                    Toast.makeText(getActivity(), "请填写受让人证件号码！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), NewAddProfitActivity.class);
                    intent.putExtra("customerMap", (Serializable) customerMap);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each row gets isOpen "0" before display, so a fresh load starts every row
                    // with that flag.
                    list = (List<Map<String, Object>>) msg.obj;
                    for (Map<String, Object> map : list) {
                        map.put("isOpen", "0");
                    }
                    adapter.setData(list);
                    break;
                case 1:
                    // Sent after a successful update or delete, so the list is fetched again.
                    getHttp();
                    break;
                case 1001:
                    // Posted by the upload thread once the server has stored the image, so
                    // file_path is already set.
                    updateBankCard();
                    break;
                case 1002:
                    // The upload thread can finish after the fragment has detached, when
                    // getActivity returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void getHttp() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Cards are queried by the customer's name and id_card taken from customerMap.
        param.put("cus_name", CommonUtils.getO(customerMap, "customer_name"));
        param.put("id_card", CommonUtils.getO(customerMap, "id_card"));
        HttpUtil.asyncGetMsg("/wfc/inve/getCustomerCardListMoa.do", getActivity(), param, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the image picker; null data means nothing came back and is ignored, and
        // only the first returned path is uploaded.
        if (requestCode == 0) {
            if (data != null) {
                //获取选择器返回的数据
                selectPath = data.getStringArrayListExtra("select_result");
                bank_path = selectPath.get(0);
                upload();
            }
        } else if (requestCode == 1) {
            getHttp();
        }
    }

    private ArrayList<String> selectPath;

    private void upload() {
        // uploadFile is called synchronously, so it runs on its own thread and reports back only
        // through the handler, whose thread is where views are touched.
        new Thread() {
            @Override
            public void run() {
                String result = "";
                try {
                    result = HttpUtil.uploadFile("/inve/uploadFileToFolder.do", new File(bank_path), "image/jpeg");
                    System.out.println(result + "==========图片路径");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, Object> map = CommonUtils.handleMsg(result, Map.class);
                String code = CommonUtils.getO(map, "ret_code");
                // Only ret_code "000" counts as success; file_path is written before message 1001
                // is sent, so updateBankCard reads the new server path.
                if (code.equals("000")) {
                    file_path = CommonUtils.getO(map, "ret_data");
                    handler.sendEmptyMessage(1001);
                } else {
                    handler.sendEmptyMessage(1002);
                }
            }
        }.start();
    }


    /**
     * Stores the customer and loads its cards; call it after onActivityCreated, since the reply
     * handler calls adapter.setData on the adapter created there.
     */
    public void getCustomerMap(Map<String, Object> customerMap) {
        this.customerMap = customerMap;
        getHttp();
    }

    private void updateBankCard() {
        Map<String, Object> param = new HashMap<>();
        param.put("bank_card_file_path", file_path);
        // Attaches the uploaded path to the card chosen in takePictureClick.
        param.put("mwf_inve_customer_card_id", CommonUtils.getO(cardIdMap, "mwf_inve_customer_card_id"));
        HttpUtil.asyncGetMsg("/wfc/inve/editCustomerCardInfoMoa.do", getActivity(), param, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private void deleteBankCard() {
        Map<String, Object> param = new HashMap<>();
        param.put("mwf_inve_customer_card_id", CommonUtils.getO(cardIdMap, "mwf_inve_customer_card_id"));
        String is_bind = CommonUtils.getO(cardIdMap, "is_bind");
        // A missing or empty is_bind is sent as "0".
        if (TextUtils.isEmpty(is_bind)) {
            param.put("is_bind", "0");
        } else {
            param.put("is_bind", is_bind);
        }

        param.put("costomer_id", CommonUtils.getO(customerMap, "costomer_id"));
        HttpUtil.asyncGetMsg("/wfc/inve/delCustomerCardByIdMoa.do", getActivity(), param, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 可见时关闭已经展开的item
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.closeMenu();
            }
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to the shared helper together with the activity and the
        // request code.
        requestPermissionsResult.doRequestPermissionsResult(getActivity(), permissions, grantResults, requestCode);
    }
}
