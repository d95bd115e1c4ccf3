/*
 * Loads a set of menu entries from the server each time this fragment becomes visible and shows
 * them in a ListView as parent rows with child entries. setUserVisibleHint calls getHttp, whose
 * callback posts the raw return_msg string to handler as message 0. handler parses it, requires
 * ret_code "000", keeps ret_data in list and calls setView, which sorts the entries into
 * list_father and list_son and gives both to a new NewBusinessAdapter. setView writes to
 * lv_new_business, which init assigns in onActivityCreated.
 */
package com.velroto.moa.wms.businessRelevant.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.businessRelevant.adapter.NewBusinessAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务特选界面
 */
public class NewBusinessFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private ListView lv_new_business;

    private void init() {
        // The ListView is found through the host activity's view tree, which is available from
        // onActivityCreated, after onCreateView has inflated this fragment's layout.
        lv_new_business = (ListView) getActivity().findViewById(R.id.lv_new_business);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads on every switch to visible, so each visit rebuilds the list and the adapter.
        if (isVisibleToUser) {
            getHttp();
        }
    }

    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_father = new ArrayList<>();//父级菜单：menu_code长度为4且menu_is_show为“1”的菜单项
    private List<Map<String, Object>> list_son = new ArrayList<>();//子级菜单：menu_code长度不为4的菜单项
    private NewBusinessAdapter adapter = null;

    private void getHttp() {
        Map<String, Object> map = new HashMap<>();
        map.put("one_menu_code", "3");
        map.put("version", CommonUtils.getVersionName());
        HttpUtil.asyncGetMsg("/inve/phoneGetSpecialMenuInfos.do", this.getActivity(), map, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                String values = map.get("return_msg").toString();
                Message msg = new Message();
                msg.obj = values;
                msg.what = 0;
                handler.sendMessage(msg);

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Map<String, Object> map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                    if (CommonUtils.getO(map, "ret_code").equals("000")) {//是否有数据
                        switch (msg.what) {
                            case 0:
                                list = CommonUtils.getList(map, "ret_data");
                                // Both buckets are emptied before each load so that a repeated
                                // fetch does not add the same entries twice. When ret_data is null
                                // or empty, setView is skipped and no new adapter is set.
                                list_father.clear();
                                list_son.clear();
                                if (list != null) {
                                    if (list.size() > 0) {
                                        setView();
                                    }
                                }
                                break;
                        }

                    } else {
                        Toast.makeText(getActivity(), CommonUtils.getO(map, "ret_msg"), 500).show();
                    }
                    break;
            }
        }
    };

    //设置列表页面
    private void setView() {
        for (int i = 0; i < list.size(); i++) {
            // Entries with a four-character menu_code become parents only when menu_is_show is
            // "1", and they get open "0" written into the shared map. All other entries go to
            // list_son whatever their menu_is_show. For example, "0301" shown, "0302" not shown
            // and "030101" give one parent, no row for "0302" and one child.
            if (CommonUtils.getO(list.get(i), "menu_code").length() == 4) {
                if ("1".equals(CommonUtils.getO(list.get(i), "menu_is_show"))) {
                    list.get(i).put("open", "0");
                    list_father.add(list.get(i));
                }
            } else {
                list_son.add(list.get(i));
            }
        }
        adapter = new NewBusinessAdapter(getActivity(), list_father, list_son);
        lv_new_business.setAdapter(adapter);
    }
}
