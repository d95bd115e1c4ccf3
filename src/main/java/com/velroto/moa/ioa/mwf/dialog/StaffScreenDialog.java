/*
 * Lets the user pick a region from a grid and drill down a department tree, then hands the chosen
 * department to the caller's Handler. ls holds every department as a map. levelList is the path
 * from a level-1 department to the current one, shown in idss_nsl1, and secondlevelList holds the
 * children of levelList[position], shown in idss_nsl2. Tapping a child appends it to the path,
 * tapping a path entry trims everything after it, and cancel rebuilds the path from scratch. Every
 * change to the path is followed by setSecondlevelList so the child list matches.
 */
package com.velroto.moa.ioa.mwf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mwf.adapter.DeptFatherAdapter;
import com.velroto.moa.ioa.mwf.adapter.DeptSonAdapter;
import com.velroto.moa.ioa.mwf.adapter.RegionAdapter;
import com.velroto.moa.thirdLib.NoScrollGridView;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaffScreenDialog extends Dialog {

    private Context mContext;
    private Button idss_sure;
    private Button idss_cancel;
    private NoScrollGridView idss_gv;
    private NoScrollListView idss_nsl1;
    private ListView idss_nsl2;
    /**
     * Index in levelList of the department whose children are listed; each handler keeps it equal
     * to the last index of levelList.
     */
    private int position;
    private Handler handler = null;

    /**
     * All departments, each read through its dept_level_num, dept_id and dept_pid keys.
     */
    private List<Map<String, Object>> ls = new ArrayList<>();
    private List<Map<String, Object>> regionList = new ArrayList<>();
    private List<Map<String, Object>> levelList = new ArrayList<>();
    private List<Map<String, Object>> secondlevelList = new ArrayList<>();

    private RegionAdapter regionAdapter = null;
    private DeptFatherAdapter deptFatherAdapter = null;
    private DeptSonAdapter deptSonAdapter = null;

    /**
     * Only stores the references; views and adapters are built later in onCreate via init.
     */
    public StaffScreenDialog(@NonNull Context context, Handler handler, List<Map<String, Object>> ls, List<Map<String, Object>> regionList) {
        super(context, R.style.dd);
        this.mContext = context;
        this.handler = handler;
        this.ls = ls;
        this.regionList = regionList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.ioa_dialog_sm_screen);
        idss_gv = (NoScrollGridView) findViewById(R.id.idss_gv);
        idss_nsl1 = (NoScrollListView) findViewById(R.id.idss_nsl1);
        idss_nsl2 = (ListView) findViewById(R.id.idss_nsl2);
        idss_sure = (Button) findViewById(R.id.idss_sure);
        idss_cancel = (Button) findViewById(R.id.idss_cancel);
        setView();
    }

    private void setView() {
        regionAdapter = new RegionAdapter(mContext, regionList);
        idss_gv.setAdapter(regionAdapter);
        initlevel();
        setSecondlevelList();
        idss_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last path entry is always levelList[position], the deepest department chosen
                // so far.
                Map<String, Object> map = levelList.get(levelList.size() - 1);
                regionAdapter.getRegion(map);      //将选中的地区传给activity
                Message message = new Message();
                message.obj = map;
                // The receiving Handler tells this result apart by what = 8; message.obj carries
                // the department map.
                message.what = 8;
                handler.sendMessage(message);
                StaffScreenDialog.this.dismiss();
            }
        });
        idss_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the grid adapter's region_position to -1 and redraws it, undoing the region
                // choice.
                regionAdapter.region_position = -1;
                regionAdapter.notifyDataSetChanged();
                // initlevel only appends, so the old path has to go first; otherwise the root
                // would be added after the previous entries.
                if (levelList.size() > 0) {
                    levelList.clear();
                }
                initlevel();
                setSecondlevelList();
            }
        });
        //点击父级项
        idss_nsl1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Passes the last index, so entries after pos are dropped and the tapped one
                // becomes the tail, e.g. with size 4, tapping 1 keeps indices 0 and 1.
                removeleveList(levelList.size() - 1, pos);    //移除levelList的多余数据
                position = pos;
                setSecondlevelList();
            }
        });

        idss_nsl2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tapped child becomes the new tail and current department, so its own
                // children are listed next.
                levelList.add(secondlevelList.get(pos));
                deptFatherAdapter.setData(levelList);
                position = levelList.size() - 1;
                setSecondlevelList();
            }
        });
    }

    /**
     * Appends the first department in ls whose dept_level_num is "1" and stops, so later level-1
     * entries never enter the path. The path adapter is created on the first call and refreshed on
     * later ones from cancel.
     */
    private void initlevel() {
        for (int i = 0; i < ls.size(); i++) {
            String level = CommonUtils.getO(ls.get(i), "dept_level_num");
            if ("1".equals(level)) {
                levelList.add(ls.get(i));
                position = levelList.size() - 1;
                if (deptFatherAdapter == null) {
                    deptFatherAdapter = new DeptFatherAdapter(mContext, levelList);
                    idss_nsl1.setAdapter(deptFatherAdapter);
                } else {
                    deptFatherAdapter.setData(levelList);
                }
                return;
            }
        }
    }

    /**
     * level is the last index of levelList; removes indices level down to pos+1, walking from the
     * end so each remaining index stays valid. Does nothing when pos is already the last entry.
     */
    private void removeleveList(int level, int pos) {
        if (pos < level) {
            for (int i = level; i > pos; i--) {
                levelList.remove(i);
            }
            deptFatherAdapter.setData(levelList);
        }
    }

    /**
     * Rebuilds the child list of levelList[position], first pushing the cleared list to the
     * adapter so stale children vanish even when no child matches.
     */
    private void setSecondlevelList() {
        if (secondlevelList.size() > 0) {
            secondlevelList.clear();
            if (deptSonAdapter != null) {
                deptSonAdapter.setData(secondlevelList);
            }
        }
        String level = CommonUtils.getO(levelList.get(position),"dept_level_num");
        // Level "5" departments get no child list; the list stays empty.
        if ("5".equals(level)) {
            deptSonAdapter.setData(secondlevelList);
            return;
        }
        String pid = CommonUtils.getO(levelList.get(position),"dept_id");
        // Collects every department whose dept_pid equals the current dept_id, in ls order; the
        // adapter is created on the first match and refreshed after each later one.
        for (int i = 0; i < ls.size(); i++) {
            if (pid.equals(CommonUtils.getO(ls.get(i),"dept_pid"))) {
                secondlevelList.add(ls.get(i));
                if (deptSonAdapter != null) {
                    deptSonAdapter.setData(secondlevelList);
                } else {
                    deptSonAdapter = new DeptSonAdapter(mContext, secondlevelList);
                    idss_nsl2.setAdapter(deptSonAdapter);
                }
            }
        }
    }
}
