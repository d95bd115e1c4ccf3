/*
 * A fragment shows the mortgage pack's photos in a grid and lets the user add photos, delete them
 * and mark one as the cover. selectList is the state shared by the adapter, the click handlers and
 * getImageList(). refesh() points it at the "pictureList" of the activity's mp_map, and images
 * from the picker are appended to it. Grid position selectList.size() is the add cell: a tap there
 * opens ImageSelector, whose result returns in onActivityResult with request code 0. A long press
 * on a photo opens a dialog that toggles the cover or deletes the photo.
 */
package com.velroto.moa.wms.loan.fragment;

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
import com.velroto.moa.common.photo.adapter.GridImageAdapter;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.widget.HDAlertDialog;
import com.velroto.moa.wms.loan.activity.MortgagePackMakeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 *    照片选择
 */
public class PhotoFragment extends Fragment {
    private static final String TAG = "PhotoFragment";

    private View rootView;
    private GridView gridView;

    private GridImageAdapter adapter;

    /**
     * Starts as an empty list, so the grid shows only the add cell until refesh runs.
     */
    private List<Map<String, Object>> selectList = new ArrayList<>();
    private Map<String, Object> map = null;
    /**
     * Whether the long-pressed photo was the cover when its dialog was built; the dialog's click
     * handler reads it.
     */
    private boolean flag = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept and reused, but init runs on every call and binds a new adapter to
        // the current selectList.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        }
        init();

        return rootView;
    }

    private void init() {
        // The first set is for a photo that is not the cover, the second for the cover; in both,
        // index 0 toggles the cover and index 1 deletes.
        final String[] actionName = {"设定为封面", "删除"};
        final String[] actionName2 = {"取消封面", "删除"};
        final String[] actionColor = {"#2D3236", "#FF8D01"};
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        adapter = new GridImageAdapter(getActivity(), selectList);
        gridView.setAdapter(adapter);
        // true makes every cell bound later load its image, so it must stay true for photos shown
        // by scrolling. The adapter always adds the camera cell at index selectList.size().
        adapter.setData(selectList, true);//添加拍照按钮
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the add cell reacts to a tap; the limit of 9 applies to one pick, and its
                // results are appended to the photos already there.
                if (position == selectList.size()) {//添加拍照内容
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false)  //设置是否单选
                            .setViewImage(true) //是否点击放大图片查看
                            .setMaxSelectCount(9) // 图片的最大选择数量
                            .start(PhotoFragment.this, 0, 1);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The add cell gets no long-press menu.
                if (position != selectList.size()) {
                    final HDAlertDialog hdAlertDialog = new HDAlertDialog(getContext());
                    if ("1".equals(CommonUtils.getO(selectList.get(position), "is_cover"))) {
                        hdAlertDialog.setAdapterAction(actionName2, actionColor);
                        flag = true;
                    } else {
                        hdAlertDialog.setAdapterAction(actionName, actionColor);
                        flag = false;
                    }
                    hdAlertDialog.setClicklistener(new HDAlertDialog.ClickListenerInterface() {
                        @Override
                        public void onItemListViewClick(int index, Map<String, Object> map) {
                            if (index == 0) {
                                // Setting a new cover first clears the first photo marked "1":
                                // with the cover at 2 and a press on 5, photo 2 becomes "0" and
                                // photo 5 becomes "1".
                                if (!flag) {
                                    for (int i = 0; i < selectList.size(); i++) {
                                        if (CommonUtils.getO(selectList.get(i), "is_cover").equals("1")) {
                                            selectList.get(i).put("is_cover", "0");
                                            break;
                                        }
                                    }
                                    selectList.get(position).put("is_cover", "1");
                                } else {
                                    selectList.get(position).put("is_cover", "0");
                                }
                                adapter.setData(selectList, true);
                            } else {
                                // Later photos move down one index; position is the one captured
                                // when the dialog opened.
                                selectList.remove(position);
                                adapter.setData(selectList, true);
                            }
                        }
                    });
                }
                // The long press is not consumed, but the item click listener ignores photo cells
                // anyway.
                return false;
            }
        });
    }

    /**
     * Must run after onCreateView, because setmsg needs gridView and the adapter.
     */
    public void refesh() {
        map = MortgagePackMakeActivity.mp_map;
        setmsg();
    }

    private void setmsg() {
        if (map != null) {
            // selectList becomes the map's own "pictureList", so later edits here change the
            // activity's map too. Without that key it is a new empty list.
            selectList = CommonUtils.getList(map, "pictureList");
            if (adapter == null) {
                adapter = new GridImageAdapter(getActivity(), selectList);
                gridView.setAdapter(adapter);
            } else {
                adapter.setData(selectList, true);//添加拍照按钮
            }
        }
    }

    /**
     * Returns the live list, so the caller sees cover flags and every later add or delete.
     */
    public List<Map<String, Object>> getImageList() {
        return selectList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // The picked images are added after the existing ones, before the camera cell, and
            // setData(..., true) loads their images.
            ArrayList<Map<String, Object>> resultList = (ArrayList<Map<String, Object>>) data.getSerializableExtra("successList");
            // Each picked image map from "successList" is appended in the order returned.
            for (int i = 0; i < resultList.size(); i++) {
                Map<String, Object> map = resultList.get(i);
                selectList.add(map);
            }
            adapter.setData(selectList, true);
        }
    }
}
