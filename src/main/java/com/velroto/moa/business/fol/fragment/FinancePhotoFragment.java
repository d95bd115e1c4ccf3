/*
 * Shows a grid of picture maps held in selectList, with an extra cell after the last picture that
 * opens the multi-select image picker. Picker results come back in onActivityResult under request
 * code 0 and are appended to the list. A long press on a picture, when edit is not 1, opens an
 * action dialog whose item removes that picture. refesh swaps in the "pictureList" entry of a
 * given map and sets edit. refesh should be called after onCreateView, because it may need
 * gridView.
 */
package com.velroto.moa.business.fol.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.FinanceGridImageAdapter;
import com.velroto.moa.business.fol.util.FinanceImageSelector;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.widget.HDAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinancePhotoFragment extends Fragment {
    private static final String TAG = "FinancePhotoFragment";
    private View rootView;
    private GridView gridView;
    private FinanceGridImageAdapter adapter;

    /**
     * Both the adapter and getImageList work on this reference. setmsg replaces it, so setData
     * must follow every replacement to point the adapter at the new list.
     */
    private List<Map<String, Object>> selectList = new ArrayList<Map<String, Object>>();
    private Map<String,Object> map=null;

    private boolean flag = false;
    /**
     * Passed to the adapter on every refresh. When it is 1, the long-press delete path is skipped.
     */
    private int edit = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 仅在首次创建时加载布局
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo_finance, container, false);
        }

        // init runs on every onCreateView, even when rootView is reused. Each time it builds a new
        // adapter over the current selectList and registers the listeners again.
        init();

        return rootView;
    }

    private void init() {
        // The long-press dialog picks between these two action arrays by the picture's is_cover
        // value.
        final String[] actionName = {"删除"};
        final String[] actionName2 = {"删除"};
        final String[] actionColor = {"#FF8D01"};

        gridView =  (GridView) rootView.findViewById(R.id.gridview);

        adapter = new FinanceGridImageAdapter(getActivity(), selectList, edit);
        gridView.setAdapter(adapter);
        adapter.setData(selectList, true, edit);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                // A position equal to the list size is the cell
                                                // after the last picture. For example, with 3
                                                // pictures, position 3 opens the picker, and
                                                // positions 0 to 2 do nothing on a tap.
                                                if (position == selectList.size()) {
                                                    //启动多选
                                                    FinanceImageSelector.builder()
                                                            .useCamera(true) // 设置是否使用拍照
                                                            .setSingle(false)  //设置是否单选
                                                            .setViewImage(true) //是否点击放大图片查看
                                                            .setMaxSelectCount(9)
                                                            .start(FinancePhotoFragment.this, 0, 1);

                                                }
                                            }
                                        }
        );
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                if(edit!=1) {
                    // Skips the trailing picker cell, so selectList.get below only sees valid
                    // indexes.
                    if (position != selectList.size()) {
                        final HDAlertDialog dialog = new HDAlertDialog(getContext());
                        Map m = selectList.get(position);
                        Object is_cover = CommonUtils.getO(m, "is_cover");
                        if ("1".equals(is_cover)) {
                            dialog.setAdapterAction(actionName2, actionColor);
                            flag = true;
                        } else {
                            dialog.setAdapterAction(actionName, actionColor);
                            flag = false;
                        }
                        dialog.setClicklistener(new HDAlertDialog.ClickListenerInterface() {
                            @Override
                            public void onItemListViewClick(int type, Map<String, Object> map) {
                                // The captured position is removed whichever dialog item is
                                // tapped, because the type and map arguments are not read.
                                selectList.remove(position);
                                adapter.setData(selectList, true, edit);
                            }
                        });

                    }
                }
                // Returning false leaves the long-press event unconsumed.
                return false;
            }
        });
    }

    public void refesh(int ed,Map<String,Object> mp){
        this.map = mp;
        this.edit = ed;
        setmsg();
    }

    private void setmsg() {
        if(map != null){
            selectList = CommonUtils.getList(map,"pictureList");
            // The list from getList may be null, so an empty list stands in, which keeps
            // getImageList and the adapter non-null.
            if(selectList==null)
                selectList = new ArrayList<>();
            // The adapter is null only before init has run. This branch then needs gridView, which
            // also exists only after onCreateView.
            if(adapter==null) {
                adapter = new FinanceGridImageAdapter(getActivity(), selectList, edit);
                gridView.setAdapter(adapter);
            }else {
                adapter.setData(selectList, true, edit);
            }
        }
    }

    public  List<Map<String,Object>> getImageList(){
        return selectList;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of request 0, the picker launch, are handled. Cancelled or other
        // requests leave the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            ArrayList<Map<String,Object>> successList = (ArrayList<Map<String,Object>>) data.getSerializableExtra("successList");
            // Each picked map is appended after the existing pictures in the order returned. For
            // example, 2 existing plus 3 picked gives 5, with the new ones at indexes 2 to 4.
            for(int i = 0;i<successList.size();i++){
                Map map = successList.get(i);
                selectList.add(map);
            }

            // Refreshes the grid so the new pictures show and the trailing picker cell moves to
            // the new list size.
            adapter.setData(selectList, true, edit);
        }
    }
}
