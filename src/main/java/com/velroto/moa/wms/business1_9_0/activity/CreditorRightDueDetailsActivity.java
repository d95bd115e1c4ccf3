/*
 * Shows the expiring agreements of one customer passed in by the list screen and lets the user
 * pick some and submit them to a chosen region. Loading is chained through one main-thread
 * handler. The agreement reply (what 200) fills the adapter and then requests the region list, and
 * the region reply (what 100) fills the region names and only then enables the header button. The
 * header button toggles the adapter's selection mode. The confirm button sends the picked
 * agreements with the chosen region, and its reply (what 1) shows a dialog whose first option sets
 * result 10 and closes the screen.
 */
package com.velroto.moa.wms.business1_9_0.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.business1_9_0.adapter.CreditorRightDueDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditorRightDueDetailsActivity extends BaseActivity {

    @BindView(id = R.id.acdd_listView)
    private ListView aed_listView;
    @BindView(id = R.id.acdd_btn_sure)
    private TextView acdd_btn_sure;
    @BindView(id = R.id.icd_id_last_number)
    private TextView icd_id_last_number;
    @BindView(id = R.id.icd_tel_last_number)
    private TextView icd_tel_last_number;
    @BindView(id = R.id.icd_customer_name)
    private TextView icd_customer_name;
    @BindView(id = R.id.icd_arrow_right)
    private TextView icd_arrow_right;
    @BindView(id = R.id.head_image)
    private TextView head_image;

    /**
     * Agreement rows from the latest list reply; the adapter is built on this list.
     */
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();

    private CreditorRightDueDetailsAdapter adapter = null;

    /**
     * Customer id taken from the launching intent and sent with both the list request and the
     * submission.
     */
    private String costomer_id = "";
    /**
     * Raw region rows from the region reply; regionList holds their names at the same indexes, so
     * the index picked in the dialog addresses the matching row here.
     */
    private List<Map<String, Object>> RegionList = new ArrayList<Map<String, Object>>();

    private ArrayList<String> regionList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("他项资产到期");
        head_image.setText("选择");
        // The button stays disabled until the region reply arrives. That reply comes only after
        // the agreement reply has created the adapter, so the toggle below never runs with a null
        // adapter.
        head_image.setEnabled(false);
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_creditor_due_details;
    }

    private void init() {
        costomer_id = getIntent().getStringExtra("costomer_id");
        getHttp();

        setView();

        head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label serves as the mode flag. While it shows the select label,
                // a click turns selection on, shows the confirm button and switches the label; any
                // other label turns selection off.
                if("选择".equals(head_image.getText().toString())){
                    adapter.setShowSelect(true);
                    acdd_btn_sure.setVisibility(View.VISIBLE);
                    head_image.setText("取消");
                }else {
                    adapter.setShowSelect(false);
                    acdd_btn_sure.setVisibility(View.GONE);
                    head_image.setText("选择");

                }
            }
        });

        acdd_btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the adapter's picked rows in the field so the dialog callback below can
                // read them once a region is chosen; a null result shows no dialog.
                sendList = adapter.getprotList();
                if(sendList != null){
                    // The dialog lists the region names; select receives the chosen index, which
                    // is looked up in RegionList to get region_number.
                    showSelectDialog(regionList, 0, new PopUpWindowCallBack() {
                        @Override
                        public void select(int i) {
                            Map<String,Object> send = new HashMap<String, Object>();
                            send.put("region_number",RegionList.get(i).get("region_number"));
                            send.put("costomer_id",costomer_id);
                            // The picked rows are sent together as one JSON string under protList.
                            send.put("protList", new Gson().toJson(sendList));
                            HttpUtil.asyncPostMsg("/wfc/credit/changeCreditMoa.do",
                                    CreditorRightDueDetailsActivity.this, send, new HttpMsgCallbackImpl() {
                                        @Override
                                        public void onSuccess(Message msg) {
                                            // Reuses the reply message with what 1 so the handler
                                            // shows the result dialog with its line_up_number.
                                            msg.what = 1;
                                            handler.sendMessage(msg);
                                        }
                                    }, 0);
                        }
                    });
                }
            }
        });
    }


    private void setView(){
        icd_arrow_right.setVisibility(View.GONE);
        // The list screen passes these values as extras, and they are shown as given inside the
        // label.
        icd_id_last_number.setText("尾号（" + getIntent().getStringExtra("id_card") + "）");
        icd_tel_last_number.setText("尾号（" + getIntent().getStringExtra("mobile_phone") + "）");
        // Comparing from the literal lets a missing extra fall through to the plain name.
        if ("1".equals(getIntent().getStringExtra("is_com_customer"))) {
            icd_customer_name.setText(getIntent().getStringExtra("cus_name") + "（公司客户）");
        } else {
            icd_customer_name.setText(getIntent().getStringExtra("cus_name"));
        }
    }

    private void setList() {
        if (adapter == null) {
            adapter = new CreditorRightDueDetailsAdapter(this, List);
            aed_listView.setAdapter(adapter);
        } else {
            adapter.setData(List);
        }
    }

    private void getHttp() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("costomer_id", costomer_id);
        HttpUtil.asyncGetMsg("/wfc/credit/expireCreditProtocolListMoa.do", this, map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }

    /**
     * Written by the confirm click and read later by the region dialog callback.
     */
    List<Map<String,Object>> sendList = new ArrayList<Map<String, Object>>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    RegionList = (List<Map<String, Object>>) msg.obj;
                    // Names are appended in reply order, which keeps them aligned with RegionList;
                    // the region request is made once for each agreement reply.
                    for (int i = 0 ; i < RegionList.size(); i++){
                        regionList.add(CommonUtils.getO(RegionList.get(i),"region_name"));
                    }
                    head_image.setEnabled(true);
                    break;
                case 200:
                    List = (List<Map<String, Object>>) msg.obj;
                    setList();
                    getRegion();
                    break;
                case 1:
                    Map<String, Object> obj = (Map<String, Object>) msg.obj;
                    SucessDialog(CreditorRightDueDetailsActivity.this,CommonUtils.getO(obj,"line_up_number"), new PopUpWindowCallBack() {
                        @Override
                        public void select(int i) {
                            // Option 0 returns result 10, which makes the list screen reload from
                            // page 1.
                            if(i == 0){
                                setResult(10);
                                finish();
                            }
                        }
                    });
                    break;
            }
        }
    };

    private void getRegion() {
        // The region request takes no parameters, and its reply is reposted as what 100.
        HttpUtil.asyncGetMsg("/inve/getCreditDeliverReceptRegionListMoa.do", this, null,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }
}
