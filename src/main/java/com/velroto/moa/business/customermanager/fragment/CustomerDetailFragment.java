/*
 * Displays one customer's profile and emergency contact. onAttach takes the customer id from the
 * host activity. onActivityCreated binds the views, then starts two asynchronous requests. Their
 * success callbacks post messages with what 1 (customer info) or 2 (emergency contact) to a
 * Handler, which stores the map and refreshes the text views. Returning from the edit screen with
 * request code 0 repeats both requests. Other code can read the latest customer map through
 * getCustomerMap, and a FragmentSendMessage passed in is told with code 0 whenever customer info
 * arrives.
 */
package com.velroto.moa.business.customermanager.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.activity.CustomerInformationActivity;
import com.velroto.moa.business.customermanager.activity.NewAndEditCustomerActivity;
import com.velroto.moa.business.customermanager.callback.FragmentCallbackImpl;
import com.velroto.moa.business.customermanager.callback.FragmentSendMessage;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Lint is silenced because of the one-argument constructor; when the system recreates the fragment
 * it uses the no-argument one, so fs is null then.
 */
@SuppressLint("ValidFragment")
public class CustomerDetailFragment extends Fragment {
    // 客户名称
    private TextView customer_name = null;
    // 客户星级
    private TextView star_level = null;
    // 客户级别
    private TextView customer_level = null;
    // 客户状态
    private TextView customer_state = null;
    // 客户来源
    private TextView customer_sources = null;
    // 证件号码
    private TextView id_card_number = null;
    // 证件样式
    private TextView id_style = null;
    // 地址
    private TextView tv_address = null;
    // 备注
    private TextView remark = null;
    // 紧急联系人姓名
    private TextView contact_name = null;
    // 紧急联系人电话
    private TextView contact_number = null;
    // 紧急联系人与受让人关系
    private TextView contact_relation = null;


    // 跳转到修改客户界面的布局
    private RelativeLayout rl_edit_customer;
    // 存放客户基本信息的map
    private Map<String, Object> customerMap = new HashMap<>();
    // 存放紧急联系人信息的map
    private Map<String, Object> contactRelationMap = new HashMap<>();

    /**
     * Listener told when customer info loads; only the one-argument constructor sets it.
     */
    private FragmentSendMessage fs = null;

    /**
     * Empty until onAttach fills it from the host; every request and the edit screen receive it
     * under the key costomer_id.
     */
    private String costomer_id = "";


    public CustomerDetailFragment() {
    }

    public CustomerDetailFragment(FragmentSendMessage fs) {
        this.fs = fs;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_detail, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be CustomerInformationActivity, otherwise it throws
        // ClassCastException; onAttach runs before onActivityCreated, so the id is set before any
        // request is sent.
        costomer_id = ((CustomerInformationActivity)context).getCustomerID();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before the requests start, because the handler writes to them as
        // soon as a reply arrives.
        findViewById();
        getHttp();
        getContactRelation();
        rl_edit_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewAndEditCustomerActivity.class);
                intent.putExtra("costomer_id", costomer_id);
                // Request code 0 is what onActivityResult matches to reload; the result code is
                // not checked, so leaving the edit screen in any way triggers a reload.
                startActivityForResult(intent, 0);

            }
        });
    }

    /**
     * Looks up views through the activity rather than the fragment's own root, which works because
     * the fragment's layout is already attached when onActivityCreated runs; the ids must be
     * unique within the whole activity.
     */
    private void findViewById() {
        customer_name = (TextView) getActivity().findViewById(R.id.customer_name);
        star_level = (TextView) getActivity().findViewById(R.id.star_level);
        customer_state = (TextView) getActivity().findViewById(R.id.customer_state);
        customer_level = (TextView) getActivity().findViewById(R.id.customer_level);
        customer_sources = (TextView) getActivity().findViewById(R.id.customer_sources);

        contact_name = (TextView) getActivity().findViewById(R.id.contact_name);
        contact_number = (TextView) getActivity().findViewById(R.id.contact_number);
        contact_relation = (TextView) getActivity().findViewById(R.id.contact_relation);

        id_style = (TextView) getActivity().findViewById(R.id.id_style);
        id_card_number = (TextView) getActivity().findViewById(R.id.id_card_number);
        tv_address = (TextView) getActivity().findViewById(R.id.tv_address);
        remark = (TextView) getActivity().findViewById(R.id.remark);

        rl_edit_customer = (RelativeLayout) getActivity().findViewById(R.id.rl_edit_customer);
    }


    private void setContactRelationView() {
        contact_name.setText(CommonUtils.getO(contactRelationMap, "urgent_contact_name"));
        contact_number.setText(CommonUtils.getO(contactRelationMap, "urgent_contact_relation_hidden"));
        contact_relation.setText(CommonUtils.getO(contactRelationMap, "urgent_contact_relation_name"));
    }

    private void setView() {
        customer_name.setText(CommonUtils.getO(customerMap, "customer_name"));
        star_level.setText(" x " + CommonUtils.getO(contactRelationMap, "star_level"));
        customer_level.setText(CommonUtils.getO(customerMap, "customer_level_str"));
        customer_state.setText(CommonUtils.getO(customerMap, "customer_state_str"));
        customer_sources.setText(CommonUtils.getO(customerMap, "customer_sources_str"));

        id_style.setText(CommonUtils.getO(customerMap, "certificate_type_str"));
        id_card_number.setText(CommonUtils.getO(customerMap, "id_card_number"));
        tv_address.setText(CommonUtils.getO(customerMap, "domicile_place"));
        remark.setText(CommonUtils.getO(customerMap, "remark"));

    }

    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the fragment;
     * HTTP replies pass through it before touching views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Unchecked cast of the reply body; the host is notified before the views are
                    // filled.
                    customerMap = (Map<String, Object>) msg.obj;
                    // Tells the host that customer data is ready; skipped when fs is null.
                    if (fs != null) {
                        fs.sendcode(0);
                    }
                    setView();
                    break;
                case 2:
                    // The star-level text is read from contactRelationMap, so setView runs again
                    // here to refresh it along with the contact fields.
                    contactRelationMap = (Map<String, Object>) msg.obj;
                    setView();
                    setContactRelationView();
                    break;
            }
        }
    };


    private void getHttp(){
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("costomer_id", costomer_id);
        HttpUtil.asyncGetMsg("crm/getCustomerInfo.do",getActivity(),param,new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                // Reuses the message from HttpUtil and only retags what, so obj reaches the
                // handler unchanged; the two requests may answer in either order.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    private void getContactRelation() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("costomer_id", costomer_id);
        HttpUtil.asyncGetMsg("/wfc/inve/getCustomerUrgentContactMoa.do", getActivity(), params, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's request code reloads; both requests run again, each replacing its
        // map when its reply arrives.
        if (requestCode == 0) {
            getHttp();
            getContactRelation();
        }
    }

    /**
     * Returns synchronously whatever map is current: the initial empty HashMap before the first
     * reply, afterwards the last received body.
     */
    public void getCustomerMap(FragmentCallbackImpl fci) {
        fci.onReturn(customerMap);
    }
}
