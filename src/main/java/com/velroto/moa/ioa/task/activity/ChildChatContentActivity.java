/*
 * Shows one task's chat: a header with the task's details, a message list, and an input bar for
 * text, pictures and hold-to-record voice. setMsg fills the static list state (chat_list,
 * button_list, adapter, imagePath) and the header, and attaches the input listeners. ccService
 * does the network work and reports back through uploadFileResult and sendMsgResult, which find
 * the row by its chat_list index. Outgoing messages appear at once with id "0" before they are
 * uploaded or sent; pushed ones come in through the static updateView, which drops stale ids and
 * saves them to the database. onPause and onResume keep this page's copy of the statics when
 * another chat page is stacked on top, and a proximity sensor moves voice playback to the earpiece
 * and turns the screen off.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.task.adapter.ChildChatMsgAdapter;
import com.velroto.moa.ioa.task.service.ChildChatContentService;
import com.velroto.moa.ioa.task.vo.SerializableMap;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.TaskMessageInfo;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.permissions.PermissionsUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChildChatContentActivity extends BaseActivity implements
        View.OnClickListener, SensorEventListener {
    /**
     * Set in init(), and in onResume() when the page comes back to the front, and returned by
     * getActivity(). It is not cleared when the screen closes.
     */
    private static ChildChatContentActivity activity = null;
    /**
     * Used to switch between normal and in-call audio mode in onSensorChanged and to step music
     * volume in onKeyDown.
     */
    AudioManager audioManager = null;
    SensorManager _sensorManager = null;
    float f_proximiny;
    /**
     * Default proximity sensor; onSensorChanged compares its readings with this sensor's maximum
     * range.
     */
    Sensor mProximiny = null;
    private PowerManager localPowerManager = null;
    /**
     * Proximity screen-off wake lock, acquired only while the adapter reports voice playback, and
     * released when the sensor reads far and again in onPause.
     */
    private PowerManager.WakeLock localWakeLock = null;

    /**
     * Set false in onDestroy and in a finishing onPause; the service callbacks check it through
     * getActivityStatus and return early once it is false.
     */
    private boolean isLive = true;// Activity是否存在
    /**
     * Static, so the static updateView can add to it; the index of an entry here is the position
     * the service callbacks use to find it.
     */
    private static List<Map<String, Object>> chat_list = null;// 消息列表
    /**
     * Entries for the "more" popup; each needs a "button_name", and the chosen entry goes whole to
     * ccService.buttonOption.
     */
    private static List<Map<String, Object>> button_list;// 顶部按钮数据列表
    private static ChildChatMsgAdapter adapter = null;

    /**
     * Static and read by getTaskID; init sets it from the intent, then from saved state if there
     * is one.
     */
    private static String task_id;
    /**
     * Read with its current static value as the default, so an intent without "which_tab" keeps
     * the tab from the last page opened.
     */
    private static int which_tab;
    /**
     * Pixels of upward drag from the press point after which a recording is marked for cancel.
     */
    private final float MIN_CANCEL_DISTANCE = 200;// 取消录音距离
    /**
     * mTouchY1 is the y of the press and mTouchY the latest y; only their difference is tested.
     */
    float mTouchY;
    float mTouchY1;
    float mTouchY2;

    private String mAccept_feedback_id;// 发起人ID
    private String mFeedback_user_id;// 接收人ID
    public String user_id;// 用户ID
    private String user_name;// 用户名称

    /**
     * Static so updateView can scroll it; onResume looks it up again when it restores this page's
     * statics.
     */
    @BindView(id = R.id.lv_chat_content)
    private static ListView lv_chat_content;// ListView
    private View head_view = null;// ListView头部视图
    @BindView(id = R.id.chat_content_layout)
    private LinearLayout chat_content_layout = null;
    @BindView(id = R.id.rl_layout)
    private RelativeLayout rl_layout = null;
    @BindView(id = R.id.tv_task_name)
    private TextView tv_task_name = null;// 标题
    @BindView(id = R.id.right_more)
    private ImageButton right_more = null;// 右边更多

    @BindView(id = R.id.tv_voice_button)
    private TextView tv_voice_button = null;// 语音按钮
    @BindView(id = R.id.iv_keyboard_pic)
    private ImageView iv_keyboard_pic = null;// 切换键盘
    @BindView(id = R.id.iv_voice_pic)
    private ImageView iv_voice_pic = null;// 切换语音
    @BindView(id = R.id.et_send_msg)
    private EditText et_send_msg = null;// 编辑框
    @BindView(id = R.id.view_edit_line)
    private View view_edit_line = null;
    @BindView(id = R.id.iv_add_pic)
    private ImageView iv_add_pic = null;// 添加按钮
    @BindView(id = R.id.tv_send_button)
    private TextView tv_send_button = null;// 发送按钮
    @BindView(id = R.id.view_line)
    private View view_line = null;
    @BindView(id = R.id.rl_bottom)
    private LinearLayout rl_bottom = null;// 底部布局

    private RelativeLayout rl_head_body_layout = null;// 主体布局
    private TextView tv_issuer_name = null;// 发起人
    private TextView tv_whotowho = null;
    private TextView tv_task_title = null;// 主题
    private ImageView iv_pic_img = null;// 图片
    private ImageView iv_voice_img = null;// 语音
    private TextView tv_task_explain = null;// 正文
    private TextView tv_end_task_time = null;// 截止时间
    private TextView tv_create_task_person = null;// 创建人
    private TextView tv_create_task_time = null;// 创建时间
    /**
     * 0 from press until the cancel prompt shows, then 1, so the prompt is created only once per
     * press; release also sets it to 1.
     */
    private int voiceButtonFlag = 0;// 表示语音按钮按下状态

    private List<Map<String, Object>> head_list = null;// 头信息数据列表

    /**
     * 1 while releasing the voice button should send the recording; an upward drag or a cancel
     * event sets it back to 0.
     */
    private int send_voice_flag = 0;// 判断发送语音
    private AnimationDrawable mSoundWaveAnimation;// 声音动画
    private RecordVoiceHelper voiceHelper = null;// 语音录制帮助类
    /**
     * One dialog reused by the sound-wave and cancel prompts; onPause dismisses it and drops it so
     * the next press builds a new one.
     */
    private Dialog mDialog;
    /**
     * This page's own values of the statics, kept in onPause. A child chat opened over this one
     * overwrites the statics and clears them when it closes; onResume points them back here.
     */
    private String own_task_id;
    private List<Map<String, Object>> own_chat_list;
    private List<Map<String, Object>> own_button_list;
    private ChildChatMsgAdapter own_adapter;
    private ArrayList<String> own_imagePath;

    public static ChildChatContentActivity getActivity() {
        return activity;
    }

    public static String getTaskID() {
        return task_id;
    }

    /**
     * Stores task_id and the message list as JSON; init reads both back when the page is created
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("task_id", task_id);
        outState.putString("chat_list", new Gson().toJson(chat_list));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("task_id", task_id);
        savedInstanceState.putString("chat_list", new Gson().toJson(chat_list));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * Order matters: the shared statics are set before ccService is built with task_id, and the
     * header view is added to the list before the page request is made. Input listeners are not
     * attached here; only setMsg calls setListener.
     */
    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        task_id = intent.getStringExtra("task_id");
        // The extra is "1" for a child list; any other value, or none, keeps the input bar.
        which_tab = intent.getIntExtra("which_tab", which_tab);
        if (intent.getStringExtra("is_child_list") != null
                && "1".equals(intent.getStringExtra("is_child_list"))) {
            hideBottomView();
        }

        // Saved state wins over the intent for task_id. Gson rebuilds chat_list as plain lists and
        // maps, so numbers in it come back as doubles.
        if (savedInstanceState != null
                && savedInstanceState.getString("task_id") != null) {
            task_id = savedInstanceState.getString("task_id");
            chat_list = new Gson().fromJson(
                    savedInstanceState.getString("chat_list"), List.class);
        }
        activity = this;
        // A list of its own for this page's pictures, so setMsg does not add to the one an earlier
        // child chat still uses.
        imagePath = new ArrayList<>();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        localPowerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // PROXIMITY_SCREEN_OFF lets the screen go dark while the phone is held to the ear during
        // voice playback.
        localWakeLock = this.localPowerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");

        ccService = new ChildChatContentService(this, task_id);

        voiceHelper = new RecordVoiceHelper(this);
        head_view = LayoutInflater.from(this).inflate(
                R.layout.body_task_info, null);
        initHeadView();
        // The header is item 0 of the list, so getCount() is one more than chat_list.size(). The
        // send methods rely on this when they take getCount() - 1 as the next index.
        lv_chat_content.addHeaderView(head_view);
        ccService.obtinPageMsg(which_tab);
    }

    /**
     * Looks up the header's views once; setMsg fills them in, and a tap on rl_head_body_layout
     * opens the task details.
     */
    private void initHeadView() {
        this.rl_head_body_layout = (RelativeLayout) head_view
                .findViewById(R.id.rl_head_body_layout);
        this.tv_issuer_name = (TextView) head_view
                .findViewById(R.id.tv_issuer_name);
        this.tv_whotowho = (TextView) head_view.findViewById(R.id.tv_whotowho);
        this.tv_task_title = (TextView) head_view
                .findViewById(R.id.tv_task_title);
        this.iv_pic_img = (ImageView) head_view.findViewById(R.id.iv_pic_img);
        this.iv_voice_img = (ImageView) head_view
                .findViewById(R.id.iv_voice_img);
        this.tv_task_explain = (TextView) head_view
                .findViewById(R.id.tv_task_explain);
        this.tv_end_task_time = (TextView) head_view
                .findViewById(R.id.tv_end_task_time);
        this.tv_create_task_person = (TextView) head_view
                .findViewById(R.id.tv_create_task_person);
        this.tv_create_task_time = (TextView) head_view
                .findViewById(R.id.tv_create_task_time);
    }

    /**
     * Attached only from setMsg, so until the first page data arrives the input bar does not react
     * to input.
     */
    private void setListener() {
        this.tv_voice_button.setOnTouchListener(voiceButtonListener);
        this.right_more.setOnClickListener(this);
        this.iv_keyboard_pic.setOnClickListener(this);
        this.iv_voice_pic.setOnClickListener(this);
        this.iv_add_pic.setOnClickListener(this);
        this.tv_send_button.setOnClickListener(this);
        this.rl_head_body_layout.setOnClickListener(this);
        this.et_send_msg.addTextChangedListener(watcher);
    }

    /**
     * Takes the page data as one map: "message" for the chat rows, "info" for the header parts and
     * "buttons" for the popup, plus ids, names and dates. Any missing key reads as the text "null"
     * because of the + "" joins. The rest of the page reads the fields set here.
     */
    public void setMsg(Map<String, Object> msg) {
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // A task that is neither waiting nor in progress takes no input; a child list already hid
        // the input bar in init().
        if (!"1".equals(msg.get("task_status") + "") && !"2".equals(msg.get("task_status") + "")) {
            hideBottomView();
        }
        chat_list = (List<Map<String, Object>>) msg.get("message");
        // Picture paths are collected on a background thread, so imagePath may still be filling
        // when setMsg returns.
        setImagePathList(chat_list);
        head_list = (List<Map<String, Object>>) msg.get("info");
        button_list = (List<Map<String, Object>>) msg.get("buttons");
        // The sender and receiver ids are passed through cutOutString before they reach the
        // adapter; for example "12.0" becomes "12".
        mAccept_feedback_id = msg.get("accept_feedback_id") + "";
        mFeedback_user_id = msg.get("feedback_user_id") + "";
        user_id = msg.get("user_id") + "";
        user_name = msg.get("personnel_name") + "";
        tv_task_name.setText(msg.get("task_title") + "");
        tv_task_title.setText(msg.get("task_title") + "");
        tv_whotowho.setText(msg.get("task_appoint") + "");
        // pic_index keeps the index of the first picture part so that later pictures are not
        // loaded; has_text does the same for the first non-empty text part.
        int pic_index = -1;
        boolean has_text = false;
        // 遍历数据获取信息类型
        int index = 0;
        for (int len = head_list.size(); index < len; index++) {
            Map<String, Object> map = head_list.get(index);
            // 判断是否是图片
            if ("3".equals(map.get("info_type") + "") && pic_index == -1) {// 是图片
                iv_pic_img.setVisibility(View.VISIBLE);
                String task_info = map.get("task_info") + "";

                MyImageLoaderManager.getInstance(this).loadDisplayImage(
                        task_info, iv_pic_img);
                pic_index = index;
            }

            // 是否是语音
            if ("2".equals(map.get("info_type") + "")) {
                iv_voice_img.setVisibility(View.VISIBLE);
            }

            // 是否是文字
            if ("1".equals(map.get("info_type") + "") && !has_text) {
                String task_info = map.get("task_info") + "";
                // An empty or missing text part is skipped and the loop goes on to later parts,
                // which may still supply the text.
                if (map.get("task_info") == null || "".equals(task_info))
                    continue;
                tv_task_explain.setText(task_info);
                has_text = true;
            }
        }

        if (has_text && pic_index != -1) { // 既有文字也有图片 隐藏语音
            iv_voice_img.setVisibility(View.GONE);
        }

        String finish_time = msg.get("finish_time") + "";
        // 格式化时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // parse reads the date from the start of the text and ignores anything after it, so a
        // value that has a time after the date keeps only the date part. Text that does not parse,
        // including "null" for a missing key, leaves the date empty.
        try {
            finish_time = format.format(format.parse(finish_time));
        } catch (ParseException e) {
            e.printStackTrace();
            finish_time = "";
        }

        tv_end_task_time.setText("截止日期:" + finish_time);
        tv_create_task_person.setText("创建人 : " + msg.get("create_user_name"));
        tv_create_task_time.setText(msg.get("create_datetime") + "");
        tv_issuer_name.setText(msg.get("accept_feedback_name") + "");
        // A new adapter each call, bound to the static list; updateView and the callbacks change
        // that list in place and notify this adapter.
        adapter = new ChildChatMsgAdapter(this, chat_list,
                cutOutString(mAccept_feedback_id),
                cutOutString(mFeedback_user_id));
        lv_chat_content.setAdapter(adapter);
        // getCount includes the header, so count - 1 is the last message row, or the header when
        // there are no messages.
        lv_chat_content.setSelection(lv_chat_content.getCount() - 1);
        setListener();
    }

    /**
     * Built in init with the task id; it loads the page, uploads files, sends messages and runs
     * the popup actions.
     */
    public ChildChatContentService ccService;

    /**
     * 设置图片数据
     *
     * @param chat_list
     */
    private void setImagePathList(final List<Map<String, Object>> chat_list) {
        if (imagePath == null) {
            imagePath = new ArrayList<>();
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int index = 0;
                for (int len = chat_list.size(); index < len; index++) {
                    Map<String, Object> map = chat_list.get(index);
                    String message_info_type = map.get("message_info_type") + "";
                    if ("3".equals(message_info_type)) {
                        imagePath.add(map.get("message_info") + "");
                    }
                }
            }
        });
        thread.start();
    }

    private void addImagePath(List<String> list) {
        int index = 0;
        for (int len = list.size(); index < len; index++) {
            String path = "file://" + list.get(index);
            imagePath.add(path);
        }
    }

    /**
     * 更新聊天信息
     *
     * @param chat_map    发送信息bean
     * @param which_value 0为手动发送 1为推送过来的信息
     */
    public static void updateView(Map<String, Object> chat_map, int which_value) {
        if (which_value == 0) {
            chat_list.add(chat_map);// 添加显示
            adapter.notifyDataSetChanged();
            lv_chat_content.setSelection(lv_chat_content.getCount() - 1);
        } else {
            int count = chat_list.size();
            // task_message_id of the last entry, or "0" for an empty list.
            String task_message_id = count == 0 ? "0" : chat_list.get(count - 1).get(
                    "task_message_id")
                    + "";
            // Push messages whose task_message_id is not greater than that of the last entry are
            // dropped. For example, if the last entry is 105, a pushed 105 or 104 is ignored.
            // Locally sent entries carry "0", and an empty list compares against "0" too, so then
            // any positive id passes. Both ids must be integer text.
            if (Integer.parseInt(chat_map.get("task_message_id") + "") <= Integer
                    .parseInt(task_message_id))
                return;

            if ("2".equals(chat_map.get("message_info_type") + "")) {// 语音
                // A pushed voice message starts unread, matching the is_read that
                // addCacheAndImagePath stores.
                chat_map.put("is_read", "0");
            }
            // The database copy is saved before the row is added, so a push with fields that are
            // not integer text throws here and never reaches the list.
            addCacheAndImagePath(chat_map);
            chat_list.add(chat_map);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the pushed map into a TaskMessageInfo and saves it. task_id, create_id,
     * task_message_id, message_type and message_info_type must be integer text or Integer.parseInt
     * throws. Voice rows are stored unread ("0") and all other rows read ("1"); image rows also
     * add their server path to imagePath.
     */
    private static void addCacheAndImagePath(Map<String, Object> map) {
        TaskMessageInfo messageInfo = new TaskMessageInfo();
        messageInfo.setTask_id(Integer.parseInt(map.get("task_id") + ""));
        messageInfo.setMessage_info(map.get("message_info") + "");
        messageInfo.setMessage_date(map.get("message_date") + "");
        messageInfo.setCreate_id(Integer.parseInt(map.get("create_id") + ""));
        messageInfo.setTask_message_id(Integer.parseInt(map
                .get("task_message_id") + ""));
        messageInfo.setCreate_datetime(map.get("create_datetime") + "");
        messageInfo.setMessage_type(Integer.parseInt(map.get("message_type")
                + ""));
        messageInfo.setMessage_info_type(Integer.parseInt(map
                .get("message_info_type") + ""));
        messageInfo.setCreate_user_name(map.get("create_user_name") + "");
        // 判断是否是语音消息
        if ("2".equals(map.get("message_info_type") + "")) {
            messageInfo.setIs_read("0");
        } else {
            messageInfo.setIs_read("1");
        }
        try {
            DataBaseUtil.save(messageInfo);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // 判断是否是图片消息
        if ("3".equals(map.get("message_info_type") + "")) {
            imagePath.add(map.get("message_info") + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLive = false;
        // Clears the shared statics when this instance goes away, unless a child chat that came
        // back to the front owns them now. onPause does the same when finishing.
        if (activity == this) {
            chat_list = null;
            button_list = null;
            imagePath = null;
            adapter = null;
        }
        voiceButtonListener = null;
        watcher = null;
    }

    /**
     * False once the page is destroyed or is finishing in onPause.
     */
    public boolean getActivityStatus() {
        return isLive;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_more:
                this.showButtonView();// 更多按钮
                break;
            case R.id.tv_send_button: // 发送
                sendTextMsg();
                break;

            case R.id.iv_add_pic: // 添加图片
                sendPicMsg();
                break;
            case R.id.iv_keyboard_pic: // 键盘
                changeTextInput();
                break;
            case R.id.iv_voice_pic: // 语音
                this.changeVoiceInput();
                break;

            // Tapping the task header opens TaskDetailsActivity for the same task.
            case R.id.rl_head_body_layout:
                Intent intent = new Intent();
                intent.setClass(this, TaskDetailsActivity.class);
                intent.putExtra("task_id", task_id);
                startActivity(intent);
                break;
        }
    }

    /**
     * With camera permission granted, opens the picker with request code 200, camera allowed and
     * up to 9 pictures. Otherwise it only asks for permission, and the user must tap again after
     * granting it.
     */
    private void sendPicMsg() {
        if (requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseCameraPermissions))
            ImageSelector.builder().useCamera(true).setSingle(false).setViewImage(true).setMaxSelectCount(9).start(this, 200,2);
        else {
            requestPermissions.requestPermissions(this,
                    PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Code 200 is the picker opened by sendPicMsg; its "select_result" holds the chosen file
        // paths.
        if(requestCode == 200){
            if (resultCode == RESULT_OK) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                if(list.size() > 0){
                    addImagePath(list);
                    showAddPic(list);
                }
            }
        }else if(requestCode == 888){
            if(resultCode == RESULT_OK){

                SerializableMap serializableMap = (SerializableMap) data.getSerializableExtra("select_result");
                serializableMap.getMap();
            }
        }
    }

    /**
     * 显示并上传选中的图片
     *
     * @param picPaths 图片路径
     */
    private void showAddPic(ArrayList<String> picPaths) {
        List<Map<String, Object>> send_list = new ArrayList<Map<String, Object>>();
        Map<String, Object> m;
        Map<String, Object> file_map;
        int index = 0;
        for (int len = picPaths.size(); index < len; index++) {
            m = new HashMap<String, Object>();
            file_map = new HashMap<String, Object>();

            file_map.put("file", new File(picPaths.get(index)));
            // Read before updateView adds this row. For example, with the header and 4 rows
            // getCount is 5, so position 4 is the index the new row gets. Each later picture in
            // the loop gets the next index.
            file_map.put("position", lv_chat_content.getCount() - 1);
            file_map.put("message_info_type", "3");
            file_map.put("message_date", "");

            setPublicMapMsg(m);
            m.put("local_image_path", picPaths.get(index));
            m.put("message_type", "1");
            m.put("message_info_type", "3");
            m.put("message_info", "");
            m.put("message_date", "");

            // 将数据添加到ListView适配器中
            updateView(m, 0);
            send_list.add(file_map);
        }
        ccService.uploadFile(send_list, "image/jpeg");

    }

    /**
     * 语音消息
     *
     * @param voice_file
     */
    private void sendVoiceMsg(File voice_file) {
        if (voice_file == null)
            return;
        // Taken before updateView adds the row; for the same reason as in showAddPic it equals the
        // new row's chat_list index.
        int position = lv_chat_content.getCount() - 1;

        // 添加voiceMsg
        Map<String, Object> map = new HashMap<String, Object>();
        setPublicMapMsg(map);
        map.put("local_voice_paht", voice_file.getPath());
        map.put("message_type", "1");
        map.put("message_info_type", "2");
        map.put("message_info", "");
        map.put("message_date", RecordVoiceHelper.getVoiceDuration(voice_file));
        updateView(map, 0);

        // 添加上传的文件
        List<Map<String, Object>> send_list = new ArrayList<Map<String, Object>>();
        Map<String, Object> file_map = new HashMap<String, Object>();
        file_map.put("file", new File(voice_file.getPath()));
        file_map.put("position", position);
        file_map.put("message_info_type", "2");
        file_map.put("message_date",
                RecordVoiceHelper.getVoiceDuration(voice_file));
        send_list.add(file_map);

        ccService.uploadFile(send_list, "audio/amr");
    }

    /**
     * 文本消息
     */
    private void sendTextMsg() {
        int position = lv_chat_content.getCount() - 1;
        String msg = et_send_msg.getText().toString();
        Map<String, Object> map = new HashMap<String, Object>();
        setPublicMapMsg(map);
        map.put("message_type", "1");
        map.put("message_info_type", "1");
        map.put("message_info", msg);
        map.put("message_date", "");

        updateView(map, 0);
        et_send_msg.setText(null);
        ccService.sendMsg("1", msg, null, position);
    }



    /**
     * 上传文件后回传回来的数据
     *
     * @param map
     */
    public void uploadFileResult(Map<String, String> map) {
        if (!getActivityStatus()) {
            return;
        }
        int position = Integer.parseInt("" + map.get("position"));
        Map<String, Object> chat_map = chat_list.get(position);
        if (map.get("server_file_name") != null) {// 上传成功
            ccService.sendMsg(chat_map.get("message_info_type") + "",
                    map.get("server_file_name") + "",
                    chat_map.get("message_date") + "", position);
        } else {// 上传失败
            chat_map.put("send_flag", 0);
            chat_list.set(position, chat_map);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 发送消息后回调
     *
     * @param chat_map
     */
    public void sendMsgResult(Map<String, Object> chat_map) {
        if (!getActivityStatus()) {
            return;
        }
        int position = Integer.parseInt(chat_map.get("position") + "");
        if (Integer.parseInt(chat_map.get("send_flag") + "") == 1) {// 发送成功
            chat_map = chat_list.get(position);
            chat_map.put("send_flag", 1);
            chat_list.set(position, chat_map);
            adapter.notifyDataSetChanged();
        } else {// 发送失败
            chat_map = chat_list.get(position);
            chat_map.put("send_flag", 0);
            chat_list.set(position, chat_map);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fields shared by every local row. task_message_id "0" marks an unsent row, and the push
     * check in updateView lets any positive id pass after it. create_id and create_user_name come
     * from setMsg.
     */
    private void setPublicMapMsg(Map<String, Object> map) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        map.put("create_datetime", format.format(new Date()));
        map.put("task_message_id", "0");
        map.put("create_id", user_id);
        map.put("create_user_name", user_name);
    }

    /**
     * 更多按钮内容
     */
    private void showButtonView() {
        // No buttons yet, or none for this task, shows a short "no network" toast instead of an
        // empty popup.
        if (button_list == null || button_list.size() == 0) {
            Toast.makeText(this, "暂无网络", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> list = new ArrayList<>();
        int index = 0;
        for (int len = button_list.size(); index < len; index++) {
            list.add(button_list.get(index).get("button_name") + "");
        }

        setPopupWindowAtRight(list, rl_layout, new PopUpWindowCallBack() {

            @Override
            public void select(int position) {
                // The index from the popup is the same as the index in button_list, because list
                // was built in that order.
                ccService.buttonOption(button_list.get(position), which_tab);
            }
        });
    }

    /**
     * 更新按钮
     *
     * @param button_list
     */
    public static void updateButtonList(List<Map<String, Object>> button_list) {
        // Replaces the list the next showButtonView will read; it does not change a popup that is
        // already open.
        ChildChatContentActivity.button_list = button_list;
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Spaces are removed before the test, so "  " counts as empty and keeps the
            // add-picture button, while " a" shows send.
            String text = s + "";
            text = text.replaceAll(" ", "");
            if (text.length() > 0) {
                iv_add_pic.setVisibility(View.GONE);
                tv_send_button.setVisibility(View.VISIBLE);
            } else {
                iv_add_pic.setVisibility(View.VISIBLE);
                tv_send_button.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 语音声音
     */
    @SuppressLint("ResourceType")
    private void createSoundWaveDialog() {

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_voice, null);
        // 把自定义的view加载到这个对话框中
        ImageView iv_sound_wave = (ImageView) v.findViewById(R.id.iv_sound_wave);
        iv_sound_wave.setImageResource(R.anim.sound_wave);
        mSoundWaveAnimation = (AnimationDrawable) iv_sound_wave.getDrawable();
        if (mDialog == null)
            mDialog = new Dialog(this, R.style.selectorDialog);
        mDialog.setContentView(v);
        mDialog.show();
        mSoundWaveAnimation.start();

        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.6); //宽度设置为屏幕的0.6
        p.height = (int) (d.getHeight() * 0.35); //高度设置为屏幕的0.35
        mDialog.getWindow().setAttributes(p);
    }

    // 上滑取消语音
    private void createCancelDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_voice, null);
        if (mDialog == null)
            mDialog = new Dialog(this, R.style.selectorDialog);
        mDialog.setContentView(view);
        mDialog.show();
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.6); //宽度设置为屏幕的0.6
        p.height = (int) (d.getHeight() * 0.35); //高度设置为屏幕的0.35
        mDialog.getWindow().setAttributes(p);
    }

    private void cancelDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Shows the text box and opens the keyboard. It shows the send button if text is left over
     * from before; otherwise the buttons keep their current state.
     */
    private void changeTextInput() {
        this.iv_keyboard_pic.setVisibility(View.GONE);
        this.tv_voice_button.setVisibility(View.GONE);
        this.iv_voice_pic.setVisibility(View.VISIBLE);
        this.view_edit_line.setVisibility(View.VISIBLE);
        this.et_send_msg.setVisibility(View.VISIBLE);
        this.et_send_msg.setFocusable(true);
        this.et_send_msg.setFocusableInTouchMode(true);
        et_send_msg.requestFocus();
        if (this.et_send_msg.getText().toString().length() != 0) {
            this.iv_add_pic.setVisibility(View.GONE);
            this.tv_send_button.setVisibility(View.VISIBLE);
        }

        InputMethodManager imm = (InputMethodManager) et_send_msg.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_send_msg, 0);
        lv_chat_content.setSelection(lv_chat_content.getCount() - 1);
    }

    /**
     * Without microphone permission it only asks for it and the text input stays; the user must
     * tap again after granting.
     */
    private void changeVoiceInput() {
        if (requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseAudioPermission)) {
            CommonUtils.hideSoftKeyboard(this, chat_content_layout);
            this.iv_voice_pic.setVisibility(View.GONE);
            this.view_edit_line.setVisibility(View.GONE);
            this.et_send_msg.setVisibility(View.GONE);
            this.iv_keyboard_pic.setVisibility(View.VISIBLE);
            this.tv_voice_button.setVisibility(View.VISIBLE);
            this.iv_add_pic.setVisibility(View.VISIBLE);
            this.tv_send_button.setVisibility(View.GONE);
        } else {
            requestPermissions.requestPermissions(this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
        }

    }

    private void hideBottomView() {
        this.view_line.setVisibility(View.GONE);
        this.rl_bottom.setVisibility(View.GONE);
    }

    /**
     * Drives one recording per press: press starts it, an upward drag past MIN_CANCEL_DISTANCE
     * marks it for cancel, and release sends or discards it. For example, a press at y 900 and a
     * move to 650 is a 250 pixel drag, so the cancel prompt shows and release discards.
     */
    private View.OnTouchListener voiceButtonListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    mTouchY1 = event.getY();

                    createSoundWaveDialog();
                    send_voice_flag = 1;
                    voiceHelper.startRecording();
                    tv_voice_button.setText("松开 结束");
                    tv_voice_button.setBackgroundResource(R.drawable.corners_gray);
                    voiceButtonFlag = 0;
                    break;

                case MotionEvent.ACTION_UP:
                    mTouchY2 = event.getY();

                    cancelDialog();
                    tv_voice_button.setText("按住 说话");
                    tv_voice_button
                            .setBackgroundResource(R.drawable.corners_white);

                    // send_voice_flag is still 1 only if no upward drag cancelled this press.
                    if (send_voice_flag == 1) {
                        voiceFile = voiceHelper.finishRecord();
                        sendVoiceMsg(voiceFile);
                    } else {
                        voiceHelper.cancelRecord();
                    }
                    send_voice_flag = 0;
                    voiceButtonFlag = 1;
                // ACTION_UP has no break and runs on into the move check. voiceButtonFlag is
                // already 1 there, so the cancel prompt is not shown again.
                case MotionEvent.ACTION_MOVE:

                    mTouchY = event.getY();
                    if (mTouchY1 - mTouchY > MIN_CANCEL_DISTANCE) {
                        if (voiceButtonFlag == 0) {

                            createCancelDialog();
                            tv_voice_button.setText("松开手指, 取消发送");

                            voiceButtonFlag = 1;
                            send_voice_flag = 0;

                        }
                    }

                    break;
                // A cancelled gesture drops the recording and resets both flags.
                case MotionEvent.ACTION_CANCEL:
                    cancelDialog();
                    voiceHelper.cancelRecord();
                    voiceButtonFlag = 0;
                    send_voice_flag = 0;
                    break;
            }
            return true;
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Many proximity sensors report only near or far, and here a reading equal to the maximum
        // range means nothing is near.
        f_proximiny = event.values[0];
        if (f_proximiny == mProximiny.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // With reference counting off, one release frees the lock however many times it was
            // acquired; release throws when the lock is not held, which the empty catch absorbs.
            localWakeLock.setReferenceCounted(false);
            try {
                localWakeLock.release(); // 释放电源锁，如果屏幕己经锁屏则会黑屏
            } catch (Exception localException) {

            }
        } else {
            // With a wired headset the audio mode stays as it is, since the sound already goes to
            // the headset.
            if (audioManager.isWiredHeadsetOn()) {
                return;
            }
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            ChildChatContentActivity.this
                    .setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            // The screen is turned off only while the adapter is playing voice; being near the
            // sensor alone keeps it on.
            if (adapter != null && adapter.getMediaPlayerStatus()) {
                localWakeLock.acquire(); // 屏幕黑屏
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys step the music stream by one. Back goes to the default handling, and every
        // other key returns true without it, so other keys are consumed here.
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        current + 1, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        current - 1, AudioManager.FLAG_SHOW_UI);
                break;
            default:// 其他按键
                break;
        }
        return true;
    }

    /**
     * Takes out every ".0" in the text, so an id shown as "12.0" reads "12"; text without ".0"
     * comes back as it is.
     */
    private String cutOutString(String str) {
        if (str.contains(".0"))
            return str.replace(".0", "");
        else
            return str;

    }

    // 点击输入框以外区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is checked for hiding the keyboard. All other events go to the window
        // and then to onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前正在操作的EditView
            View view = getCurrentFocus();
            if (isShouldHideInput(view, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /** 判断是否需要隐藏键盘 */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取EditView的当前位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            if (event.getX() > left && event.getY() > top
                    && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditView的事件
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another child chat took over the statics while this one was hidden: point them back here.
        if (activity != this) {
            activity = this;
            task_id = own_task_id;
            chat_list = own_chat_list;
            button_list = own_button_list;
            adapter = own_adapter;
            imagePath = own_imagePath;
            lv_chat_content = (ListView) findViewById(R.id.lv_chat_content);
        }
        // The sensor listener is on only while the page is in front; onPause removes it.
        _sensorManager.registerListener(this, mProximiny,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            localWakeLock.release(); // 释放电源锁，如果屏幕己经锁屏则会黑屏
        } catch (Exception localException) {
        }
        // Resets the button label in case the page was left while the voice button was held.
        tv_voice_button.setText("按住 说话");
        _sensorManager.unregisterListener(this);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (adapter != null) {// 停止语音播放和动画
            adapter.stopVoiceAndAnimation();
        }

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        // A finishing page clears the shared statics. One that is only paused keeps its copies,
        // but only while it still owns the statics.
        if (isFinishing()) {
            isLive = false;
            chat_list = null;
            button_list = null;
            imagePath = null;
            adapter = null;
            voiceButtonListener = null;
            watcher = null;
        } else if (activity == this) {
            own_task_id = task_id;
            own_chat_list = chat_list;
            own_button_list = button_list;
            own_adapter = adapter;
            own_imagePath = imagePath;
        }
    }

    @Override
    public void back(View view) {
        finish();
    }

    public  static  ArrayList<String> imagePath;
    /**
     * The last file returned by finishRecord on release.
     */
    private File voiceFile = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result with the request code, codeCamera or codeAudio, that sendPicMsg or
        // changeVoiceInput used when asking.
        requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chat_content;
    }
}
