/*
 * Drives a leave-in-lieu request form for application type 29: it loads the applicant's profile
 * and defaults, lets the user pick start and end times, attach photos, upload them and submit the
 * request. Every network callback and the upload thread report back through one main-thread
 * Handler keyed by message codes, and that Handler is the only place the views are updated from
 * results. Photos live in list_picture, where each entry's "state" moves from 2 (picked) to "0"
 * (uploaded) or "1" (failed). Saving uploads the pending photos first when there are any, then
 * asks whether to submit, and a finished submit shows the server message and closes the screen.
 */
package com.velroto.moa.ioa.apply.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.adapter.HorizontalListViewAdapter;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.apply.SimplifiedAnalyticProcedure;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;
import com.velroto.moa.wms.loan.activity.ImagePagerBigActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调休申请后台写死ID29
 */

public class OffApplyActivity extends BaseActivity {

    /**
     * Profile header views, filled once by setView from the menu response.
     */
    @BindView(id = R.id.apply_staff_name)
    private TextView apply_staff_name;
    @BindView(id = R.id.apply_job_name)
    private TextView apply_job_name;
    @BindView(id = R.id.apply_induction_time)
    private TextView apply_induction_time;
    @BindView(id = R.id.apply_subordinate_sector)
    private TextView apply_subordinate_sector;
    @BindView(id = R.id.rl_apply_off_start_time)
    private RelativeLayout rl_apply_off_start_time;
    @BindView(id = R.id.rl_apply_off_finish_time)
    private RelativeLayout rl_apply_off_finish_time;
    @BindView(id = R.id.ll_add_picture)
    private LinearLayout ll_add_picture;
    @BindView(id = R.id.apply_off_start_time)
    private TextView apply_off_start_time;
    @BindView(id = R.id.apply_off_finish_time)
    private TextView apply_off_finish_time;
    @BindView(id = R.id.apply_off_statistics_time)
    private TextView apply_off_statistics_time;
    @BindView(id = R.id.apply_editor)
    private EditText apply_editor;
    @BindView(id = R.id.listView)
    private HorizontalListView horizontalListView;
    /**
     * Adapter over list_picture; it is re-fed with setData after the list changes.
     */
    private HorizontalListViewAdapter horiaontalAdapter;
    /**
     * Despite the layout id, this header label is the save action that starts the upload or submit
     * flow.
     */
    @BindView(id = R.id.head_image)
    private TextView btn_save;
    @BindView(id = R.id.apply_add_picture)
    private TextView apply_add_picture;
    @BindView(id = R.id.apply_off_limit)
    private TextView apply_off_limit;
    @BindView(id = R.id.apply_off_more)
    private TextView apply_off_more;
    @BindView(id = R.id.scrllview_off_apply)
    private ScrollView apply_scrollview;

    /**
     * Replaced as a whole by the menu response in message 200, then read by setView.
     */
    private Map<String, Object> applyMap = new HashMap<String, Object>();
    /**
     * One map per photo with "url_path" and "state", plus "attachment_address",
     * "attachment_old_name" and "file_name" once an upload has been tried.
     */
    private List<Map<String, Object>> list_picture = new ArrayList<>();
    /**
     * Rebuilt on each submit from only the uploaded photos and sent as JSON.
     */
    private List<Map<String, Object>> sendList = new ArrayList<>();
    /**
     * Reused for each image-viewer launch and cleared first so paths do not pile up.
     */
    private ArrayList<String> return_list = new ArrayList<>();
    /**
     * Set by a delete tap so that the next item click only clears it instead of opening the
     * viewer.
     */
    private boolean flag = false;
    private ArrayList<String> selectPath;
    /**
     * Created lazily by showProgress and set back to null by sendFinish, so each upload batch gets
     * a new dialog.
     */
    private ProgressDialog dialog = null;
    /**
     * Denominator for the progress bar and the success count; set by the save click before any
     * upload starts.
     */
    private int sum_upload = 0;

    /**
     * Runs on the main thread, so the upload thread and HTTP callbacks post here rather than
     * touching views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Menu response: store the defaults and fill every form field.
                case 200:
                    applyMap = (Map<String, Object>) msg.obj;
                    setView();
                    break;
                // Progress from the upload thread; obj is the 1-based count of the photo just
                // uploaded.
                case 1001:
                    showProgress((Integer) msg.obj);
                    break;
                case 404:
                    ToastUtils.getInstance(OffApplyActivity.this).showLongToast(msg.obj + "");
                    break;
                // Submit result: show ret_msg and close the activity once the user acknowledges.
                case 800:
                    setDialogOneButton("提示", CommonUtils.getO((Map) msg.obj, "ret_msg"), new PopUpWindowCallBack() {
                        @Override
                        public void select(int tag) {
                            finish();
                        }
                    }, "知道了");
                    break;
                // Recalculated duration and limits after the times change.
                case 510:
                    Map<String, Object> class_map = (Map<String, Object>) msg.obj;
                    apply_off_statistics_time.setText(CommonUtils.getO(class_map, "count_time"));
                    apply_off_limit.setText(getApplylimit(CommonUtils.getO(class_map, "holi_day"), 0));
                    apply_off_more.setText(getApplylimit(CommonUtils.getO(class_map, "holi_count"), 1));
                    break;
                // Sent by the upload thread after its loop, whatever the outcome of each photo.
                case 1002:
                    sendFinish();
                    break;
                case 500:
                    // The duration can only be computed once both ends are set, so nothing is sent
                    // while either is blank.
                    if (!TextUtils.isEmpty(apply_off_start_time.getText()) && !TextUtils.isEmpty(apply_off_finish_time.getText())) {
                        Map<String, Object> class_off_map1 = new HashMap<>();
                        class_off_map1.put("start_time", apply_off_start_time.getText());
                        class_off_map1.put("end_time", apply_off_finish_time.getText());
                        class_off_map1.put("apply_type_id", 29);
                        HttpUtil.asyncGetMsg("ioa/getCountTime.do", OffApplyActivity.this, class_off_map1, new HttpCallbackImpl() {
                            public void onSuccess(Map<String, Object> map) {
                                Message level_msg1 = new Message();
                                level_msg1 = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(map, "return_msg"), 510);
                                handler.sendMessage(level_msg1);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wires the photo strip, date pickers, save button and photo picker; onCreate runs it after
     * starting the menu request.
     */
    private void initView() {
        horiaontalAdapter = new HorizontalListViewAdapter(this, list_picture);
        horizontalListView.setAdapter(horiaontalAdapter);
        ViewGroup.LayoutParams layoutParams = horizontalListView.getLayoutParams();
        // The strip takes a quarter of the screen height, e.g. 480 px on a 1920 px tall screen.
        layoutParams.height = CommonUtils.getScreenHeight(this) / 4;
        horizontalListView.setLayoutParams(layoutParams);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A positive count means there are photos to send, so they are uploaded before the
                // submit prompt; otherwise the user confirms and sendAll runs directly.
                sum_upload = CommonUtils.getAllsize(list_picture);
                if (sum_upload > 0) {
                    showProgress(0);
                    sendFile();
                } else {
                    setDialogTwoButton("提示", "是否要提交单据", new PopUpWindowCallBack() {
                        @Override
                        public void select(int tag) {
                            sendAll();
                        }
                    }, "确定");
                }
            }
        });
        //起始时间
        rl_apply_off_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets the handler so it can post to it; case 500 is where a time
                // change triggers the duration request.
                new DateTimePickDialogUtil(OffApplyActivity.this, false,
                        apply_off_start_time.getText().toString()).dateTimePicKDialog(
                        apply_off_start_time, handler
                );
            }
        });
        //结束时间
        rl_apply_off_finish_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateTimePickDialogUtil(OffApplyActivity.this, false,
                        apply_off_finish_time.getText().toString()).dateTimePicKDialog(
                        apply_off_finish_time, handler
                );
            }
        });
        // Blocks the ScrollView from taking over the gesture while a finger is on the strip, so
        // horizontal swipes reach the list.
        horizontalListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    apply_scrollview.requestDisallowInterceptTouchEvent(false);
                } else {
                    apply_scrollview.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event to the list for its own scrolling and clicks.
                return false;
            }
        });
        //查看大图
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click right after a delete only resets the flag, so that click does not open
                // the viewer.
                if (flag) {
                    flag = false;
                } else {
                    return_list.clear();
                    // The viewer gets every path plus the tapped index so it can page through all
                    // photos starting from that one.
                    for (int i = 0; i < list_picture.size(); i++) {
                        return_list.add(list_picture.get(i).get("url_path").toString());
                    }
                    Intent intent = new Intent();
                    intent.setClass(OffApplyActivity.this, ImagePagerBigActivity.class);
                    intent.putStringArrayListExtra("path", return_list);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });
        //长按事件
        horizontalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long press toggles the item's delete label between visible and hidden.
                TextView view1 = (TextView) view.findViewById(R.id.item_image_delete);
                if (view1.getVisibility() == View.VISIBLE) {
                    view1.setVisibility(View.GONE);
                } else {
                    view1.setVisibility(View.VISIBLE);
                }
                // The listener holds the index from the long press, and the removal uses that
                // index.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flag = true;
                        list_picture.remove(position);
                        horiaontalAdapter.notifyDataSetChanged();
                        if (list_picture.size() == 0) {
                            // With no photos left the whole attachment area is hidden again.
                            ll_add_picture.setVisibility(View.GONE);
                        }
                    }
                });
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
        //添加图片
        apply_add_picture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageSelector.builder()
                        .useCamera(true)//设置是否使用拍照
                        .setSingle(false)//设置是否单选
                        .setViewImage(true)//是否点击放大图片查看
                        .setMaxSelectCount(5)//图片的最大选择数量
                        .start(OffApplyActivity.this, 0, 2);
            }
        });
        // Posted instead of called directly so it runs after the current main-thread work has
        // finished, leaving the form scrolled to the top.
        handler.post(new Runnable() {
            @Override
            public void run() {
                apply_scrollview.fullScroll(ScrollView.FOCUS_UP);//滚动scrollview到顶部
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_off;
    }

    /**
     * The menu request is only started here; its result arrives later through message 200, after
     * initView has wired the views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("调休申请");
        btn_save.setText("保存");
        getHttp();
        initView();
    }

    /**
     * Requests the form defaults for type 29; the callback turns return_msg into a code-200
     * message.
     */
    private void getHttp() {
        Map<String, Object> class_map1 = new HashMap<>();
        class_map1.put("apply_type_id", 29);
        HttpUtil.asyncGetMsg("ioa/getApplyMenu.do", this, class_map1, new HttpCallbackImpl() {
            public void onSuccess(Map<String, Object> map) {
                Message level_msg1 = new Message();
                level_msg1 = SimplifiedAnalyticProcedure.getResultMsgMap(CommonUtils.getO(map, "return_msg"), 200);
                handler.sendMessage(level_msg1);
            }
        });
    }

    /**
     * Copies the profile and defaults from applyMap into the views; the limits come from the first
     * entry of apply_type_list, so that list must have at least one element.
     */
    private void setView() {
        apply_staff_name.setText(CommonUtils.getO(applyMap, "personnel_name") + " " + CommonUtils.getO(applyMap, "personnel_shortcode"));
        apply_subordinate_sector.setText(CommonUtils.getO(applyMap, "personnel_deptname"));
        apply_job_name.setText(CommonUtils.getO(applyMap, "personnel_postname"));
        apply_induction_time.setText(CommonUtils.getO(applyMap, "personnel_trialStartTime"));
        apply_off_start_time.setText(CommonUtils.getO(applyMap, "start_time"));
        apply_off_finish_time.setText(CommonUtils.getO(applyMap, "end_time"));
        apply_off_statistics_time.setText(CommonUtils.getO(applyMap, "count_time"));
        List<Map<String, Object>> list = (List<Map<String, Object>>) applyMap.get("apply_type_list");
        Map<String, Object> class_map1 = list.get(0);
        apply_off_limit.setText(getApplylimit(CommonUtils.getO(class_map1, "holi_day"), 0));
        apply_off_more.setText(getApplylimit(CommonUtils.getO(class_map1, "holi_count"), 1));
    }

    /**
     * Expects sum_upload to be positive. Example: position 2 with sum_upload 5 gives 2/5 = 0.4, so
     * the bar is at 40 and the label reads "2/5".
     */
    private void showProgress(int position) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setMessage("正在上传图片");
        }
        float i = position / (float) sum_upload;
        dialog.setProgress((int) (i * 100));
        dialog.setProgressNumberFormat(position + "/" + sum_upload);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Uploads on a worker thread because HttpUtil.uploadFile is called synchronously here; results
     * are written back into each photo map and UI work goes through the handler.
     */
    private void sendFile() {
        new Thread() {
            public void run() {
                int position = 0;
                for (int i = 0; i < list_picture.size(); i++) {
                    // Photos already in state "0" are skipped, so a second "continue upload" round
                    // only retries pending and failed ones.
                    if (!CommonUtils.getO(list_picture.get(i), "state").equals("0")) {
                        Map<String, Object> picture_map = list_picture.get(i);
                        String url_path = CommonUtils.getO(picture_map, "url_path");
                        File url_path1 = new File(url_path);
                        String file = "";
                        // 上传
                        position += 1;
                        try {
                            file = HttpUtil.uploadFile("ioa/uploadImage.do", url_path1, "image/jpeg");
                            System.out.println(file + "==========图片路径");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Map<String, Object> picture_map1 = new HashMap<>();
                        picture_map1 = CommonUtils.handleMsg(file, Map.class);
                        // Only ret_code "000" marks success; the returned address and original
                        // name are what sendAll later submits.
                        if (CommonUtils.getO(picture_map1, "ret_code").equals("000")) {
                            Map<String, Object> ret_data = (Map<String, Object>) picture_map1.get("ret_data");
                            picture_map.put("attachment_address", CommonUtils.getO(ret_data, "attachment_address"));
                            picture_map.put("attachment_old_name", CommonUtils.getO(ret_data, "attachment_old_name"));
                            picture_map.put("state", "0");
                            picture_map.put("file_name", url_path1.getName());
                            Message msg = new Message();
                            msg.obj = position;
                            msg.what = 1001;
                            handler.sendMessage(msg);
                            System.out.println(picture_map1);
                        } else {
                            // Failed photos stay in the list with state "1", which sendFinish
                            // counts and the next upload round retries.
                            picture_map.put("state", "1");
                            picture_map.put("file_name", url_path1.getName());
                        }
                    }
                }
                handler.sendEmptyMessage(1002);
            }
        }.start();
    }

    /**
     * Closes the progress dialog and asks the user whether to submit. Example: sum_upload 5 with 2
     * entries in state "1" reads "成功上传3张图片（失败2张）".
     */
    private void sendFinish() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        final int allStatesize = CommonUtils.getAllStatesize(list_picture, "1");
        setDialogTwoButton("提示", "成功上传" + (sum_upload - allStatesize) + "张图片（失败" + allStatesize + "张）请确认是否提交单据？", new PopUpWindowCallBack() {
            @Override
            public void select(int tag) {
                // "Continue uploading" only refreshes the strip; the user taps save again to retry
                // the remaining photos.
                horiaontalAdapter.setData(list_picture);
            }
        }, new PopUpWindowCallBack() {
            @Override
            public void select(int tag) {
                // Submitting goes ahead with only the photos that uploaded; failed ones are left
                // out of img_List.
                horiaontalAdapter.setData(list_picture);//更新图片列表
                sendAll();
            }
        }, "继续上传", "提交单据");
    }

    /**
     * Validates the form and posts the request; the response arrives as message 800, which shows
     * the result and finishes the activity.
     */
    private void sendAll() {
        // When CommonUtils.filter() returns true, the call is dropped and nothing is validated or
        // sent.
        if (CommonUtils.filter()) return;
        // Worked out before the empty checks, but only used after both times are known to be
        // filled.
        int timecount = DateTimePickDialogUtil.compareTime(apply_off_finish_time.getText() + "", apply_off_start_time.getText() + "");
        if (TextUtils.isEmpty(apply_off_start_time.getText())) {
            Toast.makeText(this, "调休开始时间不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(apply_off_finish_time.getText())) {
            Toast.makeText(this, "调休结束始时间不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(apply_editor.getText())) {
            Toast.makeText(this, "申请详情不能为空", Toast.LENGTH_LONG).show();
        } else if (timecount <= 0) {
            Toast.makeText(this, "调休开始时间不能晚于结束时间", Toast.LENGTH_LONG).show();
        } else {
            sendList.clear();
            for (int i = 0; i < list_picture.size(); i++) {
                Map<String, Object> picture_map = list_picture.get(i);
                // Only entries in state "0" have server attachment data; failed or never uploaded
                // photos are skipped.
                if (CommonUtils.getO(picture_map, "state").equals("0")) {
                    Map<String, Object> send_map = new HashMap<>();
                    send_map.put("attachment_address", CommonUtils.getO(picture_map, "attachment_address"));
                    send_map.put("attachment_old_name", CommonUtils.getO(picture_map, "attachment_old_name"));
                    sendList.add(send_map);
                }
            }
            Map<String, Object> class_map1 = new HashMap<String, Object>();
            class_map1.put("apply_type_id", 29);
            class_map1.put("start_time", apply_off_start_time.getText());
            class_map1.put("end_time", apply_off_finish_time.getText());
            class_map1.put("count_time", apply_off_statistics_time.getText());
            class_map1.put("content", apply_editor.getText());
            // The attachment list goes as one JSON array string, each element holding just the
            // address and original name.
            class_map1.put("img_List", new Gson().toJson(sendList));
            HttpUtil.asyncPostMsg("ioa/saveAttendanceApplyInfo.do", this, class_map1, new HttpCallbackImpl() {
                @Override
                public void onSuccess(Map<String, Object> map1) {
                    Message level_msg = new Message();
                    Map<String, Object> isclass = CommonUtils.handleMsg(CommonUtils.getO(map1, "return_msg"), Map.class);
                    level_msg.what = 800;
                    level_msg.obj = isclass;
                    handler.sendMessage(level_msg);
                }
            });
        }
    }

    /**
     * Appends the chosen paths in state 2 and shows the strip; results other than RESULT_OK with
     * data for request code 0 are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && requestCode == 0) {
            selectPath = data.getStringArrayListExtra(
                    "select_result");
            if (selectPath != null) {
                for (int i = 0; i < selectPath.size(); i++) {
                    Map<String, Object> level_map = new HashMap<>();
                    level_map.put("state", 2);
                    level_map.put("url_path", selectPath.get(i));
                    list_picture.add(level_map);
                }
            }
            // Can only be empty when the picker returned no paths and no photos were already in
            // the list.
            if (list_picture.size() == 0) {
                ll_add_picture.setVisibility(View.GONE);
            } else {
                ll_add_picture.setVisibility(View.VISIBLE);
                horiaontalAdapter.setData(list_picture);
                // Posted so the scroll happens after the strip is shown, bringing the new photos
                // into view.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apply_scrollview.fullScroll(ScrollView.FOCUS_DOWN);//滚动scrollview到底部
                    }
                });
            }
        }
    }
}
