/*
 * Loads the server menu for code "02" each time the fragment becomes visible and shows it as a
 * two-level list. getHttp sends the request, and its callback passes the raw reply string through
 * the handler. The handler parses the reply and empties the parent and child lists. If any rows
 * came back, setView splits them and sets a new MenuListAdapter.
 */
package com.velroto.moa.common.fragment;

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
import com.velroto.moa.common.adapter.MenuListAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpInterface.MOAInterface;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 办公菜单界面：服务器返回的"02"菜单，父级菜单可展开子级菜单
 */
public class WorkFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view is looked up here, after the inflated layout from onCreateView is
        // attached.
        lv_work = (ListView) getView().findViewById(R.id.lv_work);
    }

    private ListView lv_work;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible a new request is sent, so the menu reloads on every
        // visit.
        if (isVisibleToUser) {
            getHttp();
        }
    }

    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Map<String, Object>> list_father = new ArrayList<>();//父级菜单：menu_code长度为4且is_show为“1”的菜单项
    private List<Map<String, Object>> list_son = new ArrayList<>();//子级菜单：menu_code长度不为4的菜单项

    private void getHttp() {
        Map<String, Object> map = new HashMap<>();
        map.put("menu_code", "02");
        HttpUtil.asyncGetMsg(MOAInterface.MOA_OUT_MOA_GetMenu, this.getActivity(), map, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                Message msg = new Message();
                // Only the return_msg text is handed over; parsing happens in the handler.
                msg.obj = map.get("return_msg").toString();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Built without a Looper, so it runs on the thread that creates the fragment, where setView
     * updates the list view.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Map<String, Object> map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                if (CommonUtils.getO(map, "ret_code").equals("000")) {
                    list = CommonUtils.getList(map, "ret_data");
                    // Both lists are emptied before setView refills them, so repeated loads don't
                    // pile up duplicate entries.
                    list_father.clear();
                    list_son.clear();
                    if (list.size() > 0) {
                        setView();
                    }
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), CommonUtils.getO(map, "ret_msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    //设置列表页面
    private void setView() {
        for (int i = 0; i < list.size(); i++) {
            // For example, "0201" (four characters) with is_show "1" becomes a parent marked
            // closed by open "0". A four-character code with any other is_show is left out, and
            // "020101" goes to the children whatever its is_show.
            if (CommonUtils.getO(list.get(i), "menu_code").length() == 4) {
                if ("1".equals(CommonUtils.getO(list.get(i), "is_show"))) {
                    list.get(i).put("open", "0");
                    list_father.add(list.get(i));
                }
            } else {
                list_son.add(list.get(i));
            }
        }
        // A new adapter is built from both lists on each load.
        lv_work.setAdapter(new MenuListAdapter(getActivity(), list_father, list_son));
    }
}
