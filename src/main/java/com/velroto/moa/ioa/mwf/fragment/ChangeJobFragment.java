/*
 * Shows a person's job-change records in a list. The page supplies the personnel id through
 * getPersonnelId; onActivityCreated then finds the ListView and requests
 * ioa/personnelChangeInfo.do with that id. The success callback tags the reply what = 0 and posts
 * it to handler, which wraps msg.obj in a new ChangeJobAdapter. The same ListView is returned to
 * ScrollableHelper as the scrollable view.
 */
package com.velroto.moa.ioa.mwf.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.homefragment.fragment.ScrollAbleFragment;
import com.velroto.moa.ioa.mwf.adapter.ChangeJobAdapter;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeJobFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {

    private ListView lv_change_job;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Sent as an empty string if getPersonnelId was never called.
     */
    private String personnel_id = "";
    private ChangeJobAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_change_job, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public View getScrollableView() {
        // Null until onActivityCreated has run init.
        return lv_change_job;
    }

    private void init() {
        // Looked up in the activity's view hierarchy, not the fragment's own view, so the id must
        // resolve there.
        lv_change_job = (ListView) getActivity().findViewById(R.id.lv_change_job);
        getHttp();
    }

    //接受页面穿过来的人员id
    public void getPersonnelId(String id) {
        // The page calls this before the fragment is added; the request goes out from
        // onActivityCreated, once lv_change_job exists for the reply.
        personnel_id = id;
    }

    //获取列表信息
    private void getHttp() {
        Map<String, Object> map = new HashMap<>();
        map.put("personnel_id", personnel_id);

        HttpUtil.asyncGetMsg("ioa/personnelChangeInfo.do", null, map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message message) {
                        // The handler's switch only acts on 0; any other what value is ignored.
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }, 0);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each reply replaces the list and gets a fresh adapter rather than updating
                    // the old one.
                    list = (List<Map<String, Object>>) msg.obj;
                    adapter = new ChangeJobAdapter(getActivity(), list);
                    lv_change_job.setAdapter(adapter);
                    break;

            }
        }
    };
}
