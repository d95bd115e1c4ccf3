/*
 * Browses the company department tree as a contact list. It shows a horizontal breadcrumb of the
 * departments entered, the child departments in a header above the person list, and the contacts
 * and hotlines of the current department. Every navigation calls getHttp with a department id. The
 * reply is posted to handler, which rebuilds persons_list, toggles the section titles and sets new
 * adapters. The breadcrumb list `list` is shared state: child clicks append to it, breadcrumb
 * clicks cut it back, and setUserVisibleHint seeds it with a root entry and loads id "1" when the
 * page becomes visible.
 */
package com.velroto.moa.ioa.contact.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.contact.adapter.ChildDeptListViewAdapter;
import com.velroto.moa.ioa.contact.adapter.DeptPersonAdapter;
import com.velroto.moa.ioa.contact.adapter.HorizontalListViewAdapter;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.thirdLib.MyViewPager;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.thirdLib.contact.SortModel;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DeptFragment extends Fragment {

    /**
     * Found in the host activity's decor view in onAttach; the breadcrumb touch listener turns its
     * paging off while a finger moves.
     */
    MyViewPager viewpager;
    private View rootView;
    /**
     * Breadcrumb path. Index 0 is a root entry holding only dept_child_name; later entries are
     * child department maps from the server, so only entries after 0 carry a dept_child_id.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Child departments of the department now shown, replaced by each successful reply; the child
     * click listener indexes it by list position.
     */
    private List<Map<String, Object>> child_dept_list = new ArrayList<Map<String, Object>>();
    /**
     * Rows of the person list; cleared and refilled by each successful reply.
     */
    private List<SortModel> persons_list = new ArrayList<SortModel>();

    private HorizontalListView listView_dept;
    private NoScrollListView deptListView;
    private HorizontalListViewAdapter adapter;

    private TextView tv_persons = null;

    private TextView tv_child_dept = null;
    private String dept_id = "1";
    private ListView sortListView;
    private ListView personListView;
    private LayoutInflater mInflater;

    /**
     * Holds the child department list and both section titles; it is added as the person list's
     * header so child departments scroll together with the people.
     */
    private View head_view = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.layout_dept_fragment, null);
        mInflater = LayoutInflater.from(getActivity());
        initView(contentView);
        return contentView;
    }

    @SuppressLint({"HandlerLeak", "ShowToast"})
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                Map<String, Object> map = CommonUtils.handleMsg(msg.obj + "", Map.class);
                // Only ret_code "000" updates the screen; any other reply is dropped without
                // feedback.
                if ("000".equals(map.get("ret_code"))) {
                    Map<String, Object> ret_data = (Map<String, Object>) map.get("ret_data");
                    child_dept_list = (List<Map<String, Object>>) ret_data.get("deptList");
                    List<Map<String, Object>> contactList_ = (List<Map<String, Object>>) ret_data.get("contactList");
                    List<Map<String, Object>> list_hotline = (List<Map<String, Object>>) ret_data.get("hotLineList");
                    // Clearing first keeps the previous department's rows from staying; contacts
                    // (type 1) are added before hotlines (type 0), so hotlines follow the people.
                    persons_list.clear();
                    fillData(contactList_, 1);
                    //添加热线电话
                    fillData(list_hotline, 0);

                    // Each section title is hidden when its section has no rows.
                    if (child_dept_list == null || child_dept_list.size() == 0) {
                        tv_child_dept.setVisibility(View.GONE);
                    } else {
                        tv_child_dept.setVisibility(View.VISIBLE);
                    }
                    if (persons_list == null || persons_list.size() == 0) {
                        tv_persons.setVisibility(View.GONE);
                    } else {
                        tv_persons.setVisibility(View.VISIBLE);
                    }
                    /*************************子部门************************/
                    deptListView.setAdapter(new ChildDeptListViewAdapter(getActivity(), child_dept_list));
                    personListView.setAdapter(new DeptPersonAdapter(getActivity(), persons_list));

                    // The breadcrumb adapter is built once and scrolled to its end so the newest
                    // crumb shows; later replies hand it `list` again, because a breadcrumb click
                    // may have replaced that field with a new list object.
                    if (adapter == null) {
                        adapter = new HorizontalListViewAdapter(getActivity(), list);
                        listView_dept.setAdapter(adapter);
                        listView_dept.setSelection(adapter.getCount());
                    } else {
                        adapter.setData(list);
                    }
                }
            }
        }

        ;
    };

    /**
     * Converts server rows to SortModel rows: type 0 reads hotline fields, type 1 reads contact
     * fields, any other type or a null list adds nothing.
     */
    private void fillData(List<Map<String, Object>> sourceData, int type) {
        if (sourceData != null) {
            switch (type) {
                case 0:
                    for (int i = 0; i < sourceData.size(); i++) {
                        Map<String, Object> item = sourceData.get(i);
                        SortModel sortModel = new SortModel();
                        sortModel.setName(CommonUtils.getO(item, "hotLine_phone"));
                        // Hotlines all use the sort letter "@" and show the phone number as the
                        // name; with hotLine_name "Desk" and hotLine_personName "Duty" the
                        // department text is "Desk(Duty)", without a person name just "Desk".
                        sortModel.setSortLetters("@");
                        String tel_name = CommonUtils.getO(item, "hotLine_personName");
                        if (TextUtils.isEmpty(tel_name)) {
                            sortModel.setDept(CommonUtils.getO(item, "hotLine_name"));
                        } else {
                            sortModel.setDept(CommonUtils.getO(item, "hotLine_name") + "(" + tel_name + ")");
                        }
                        persons_list.add(sortModel);
                    }
                    break;
                case 1:
                    for (int i = 0; i < sourceData.size(); i++) {
                        Map<String, Object> map = sourceData.get(i);
                        SortModel sortModel = new SortModel();
                        sortModel.setName(CommonUtils.getO(map, "personnel_name"));
                        sortModel.setPicture(CommonUtils.getO(map, "img_mini_url"));
                        // Integer.valueOf throws NumberFormatException for text that is not an
                        // integer, which would stop handling of the whole reply.
                        sortModel.setPersonnel_id(Integer.valueOf(CommonUtils.getO(map, "personnel_id")));

                        String sortString = CommonUtils.getO(map, "personnel_start");
                        sortModel.setSortLetters(sortString);
                        sortModel.setContact_shortnumber(CommonUtils.getO(map, "personnel_shortcode"));
                        sortModel.setPersonnel_sex(CommonUtils.getO(map, "personnel_sex"));
                        //  拼接部门
                        if (TextUtils.isEmpty(CommonUtils.getO(map, "parent_dept_name"))) {
                            sortModel.setDept(CommonUtils.getO(map, "dept_name") + "/" + CommonUtils.getO(map, "post_name"));
                        } else {
                            sortModel.setDept(CommonUtils.getO(map, "parent_dept_name") + "/" + CommonUtils.getO(map, "dept_name") + "/" + CommonUtils.getO(map, "post_name"));
                        }
                        //添加联系人到适配器数据源
                        persons_list.add(sortModel);
                    }
                    break;
            }


        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the pager is already found when the touch listener
        // that uses it is installed; it needs a MyViewPager with id vPager in the activity layout.
        rootView = activity.getWindow().getDecorView();
        viewpager = (MyViewPager) rootView.findViewById(R.id.vPager);
    }

    private void initView(View contentView) {

        listView_dept = (HorizontalListView) contentView.findViewById(R.id.listview_dept_fragment);
        personListView = (ListView) contentView.findViewById(R.id.listview_person);
        head_view = LayoutInflater.from(getActivity()).inflate(R.layout.child_dept_headview, null);
        deptListView = (NoScrollListView) head_view.findViewById(R.id.listview_child_dept);
        tv_child_dept = (TextView) head_view.findViewById(R.id.tv_child_dept);
        tv_persons = (TextView) head_view.findViewById(R.id.tv_persons);
        personListView.addHeaderView(head_view);
        // ACTION_MOVE stops the pager from swiping so the drag scrolls the breadcrumb; every other
        // action, including up and cancel, lets the pager swipe again.
        listView_dept.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        viewpager.setNoScroll(true);
                        break;
                    default:
                        viewpager.setNoScroll(false);
                }
                return true;
            }
        });
        listView_dept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking crumb p keeps crumbs 0..p in a new list and loads that department: with
                // [root, A, B, C], a click on 1 leaves [root, A] and requests A's dept_child_id.
                if (position != 0) {
                    List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i <= position; i++) {
                        list2.add(list.get(i));
                    }
                    list = list2;
                    getHttp(list.get(position).get("dept_child_id").toString());
                    listView_dept.setSelection(list.size() - 1);
                } else {
                    // The root crumb resets the path to the single root entry and reloads
                    // department "1", as setUserVisibleHint does.
                    getHttp("1");
                    list.clear();
                    Map<String, Object> map = new HashMap<>();
                    map.put("dept_child_name", "   示例集团");
                    list.add(map);
                }
            }
        });

        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // When CommonUtils.filter() returns true the click is ignored.
                if (CommonUtils.filter()) {
                    return;
                }
                // The position indexes child_dept_list directly because this list has no header
                // rows.
                getHttp(child_dept_list.get(position).get("dept_child_id").toString());
                // The crumb is appended only when the network is connected; the reply is handled
                // later on the handler's thread, so the crumb is in place before the breadcrumb
                // adapter is refreshed.
                if (CommonUtils.isNetWorkConnected()) {
                    list.add(child_dept_list.get(position));
                }
            }
        });

    }


    /**
     * 网络请求
     */
    private void getHttp(String dept_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("dept_id", dept_id);
        // The callback only forwards the raw return_msg string as message 0, leaving parsing and
        // view changes to handler.
        HttpUtil.asyncGetMsg("ioa/telList/getDeptsContact.do", getActivity(), params, new HttpCallbackImpl() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                String return_msg = map.get("return_msg") + "";
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = return_msg;
                handler.sendMessage(msg);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (list.size() == 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("dept_child_name", "   示例集团");
                list.clear();
                list.add(map);
                getHttp("1");
            } else if (list.size() == 1) {
                getHttp("1");
            }
        }
    }
}
