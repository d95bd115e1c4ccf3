/*
 * Runs a task's chat screen: a header card with the task's first entries and deadline, a scrolling
 * message list, and a bottom bar for text, picture and hold-to-record voice messages. init stores
 * the task id and asks ChatContentService for the page, and setMsg, given the page map, fills the
 * header, the static message list and the adapter. Outgoing messages are appended at once through
 * the static updateView with id "0", and the list index read before appending travels with the
 * upload and send calls, so uploadFileResult and sendMsgResult can flag that same row. Incoming
 * messages enter through updateView mode 1, including those drained from the PushUtil cache in
 * onResume. The statics belong to whichever chat page is in front: onPause snapshots them into the
 * own_ fields and onResume points them back, while a proximity sensor moves voice playback between
 * speaker and earpiece.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.R;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.task.adapter.ChatMsgAdapter;
import com.velroto.moa.ioa.task.service.ChatContentService;
import com.velroto.moa.ioa.task.vo.SerializableMap;
import com.velroto.moa.thirdLib.PullDownSV.PullDownElasticImp;
import com.velroto.moa.thirdLib.PullDownSV.PullDownScrollView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.TaskMessageInfo;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.push.PushUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 任务聊天窗口
 */
public class ChatContentActivity extends BaseActivity implements View.OnClickListener, SensorEventListener,
        PullDownScrollView.RefreshListener {
    /** 展示头部 */
    private View head_view = null;
    /** 管理器 */
    AudioManager audioManager = null;
    /** 管理器 */
    SensorManager _sensorManager = null;
    /** 距离传感器 */
    Sensor mProximiny = null;
    /** 管理器 */
    private PowerManager localPowerManager = null;
    /** 锁管理器 */
    private PowerManager.WakeLock localWakeLock = null;
    /** 聊天消息数据集合 */
    private static List<Map<String, Object>> chat_list;
    /** 按钮消息数据集合 */
    private static List<Map<String, Object>> button_list;
    /** 聊天顶部显示数据集合 */
    private List<Map<String, Object>> head_list = null;
    /** 显示聊天消息的ListView */
    private static ListView lv_chat_content;
    /** 判断该Activity页面视图是否还存活 */
    private boolean isLive = true;
    /** 线性布局 */
    @BindView(id = R.id.chat_content_layout)
    private LinearLayout chat_content_layout = null;
    /** 相对布局 */
    @BindView(id = R.id.rl_layout)
    private RelativeLayout rl_layout = null;
    /** 标题 */
    @BindView(id = R.id.tv_task_name)
    private TextView tv_task_name = null;
    /** 右侧按钮 */
    @BindView(id = R.id.right_more)
    private ImageButton right_more = null;
    /** 语音输入 */
    @BindView(id = R.id.tv_voice_button)
    private TextView tv_voice_button = null;
    /** 语音切换 */
    @BindView(id = R.id.iv_keyboard_pic)
    private ImageView iv_keyboard_pic = null;
    /** 键盘切换 */
    @BindView(id = R.id.iv_voice_pic)
    private ImageView iv_voice_pic = null;
    /** 输入框 */
    @BindView(id = R.id.et_send_msg)
    private EditText et_send_msg = null;
    /** 输入布局 */
    @BindView(id = R.id.ll_et)
    private LinearLayout ll_et = null;
    /** 输入分割线 */
    @BindView(id = R.id.view_edit_line)
    private View view_edit_line = null;
    /** 添加图片按钮 */
    @BindView(id = R.id.iv_add_pic)
    private ImageView iv_add_pic = null;
    /** 发送文字按钮 */
    @BindView(id = R.id.tv_send_button)
    private TextView tv_send_button = null;
    /** 底部分割线 */
    @BindView(id = R.id.view_line)
    private View view_line = null;
    /** 底部区域 */
    @BindView(id = R.id.rl_bottom)
    private LinearLayout rl_bottom = null;
    /** 任务详情跳转区域 */
    private RelativeLayout rl_head_body_layout = null;
    /** 显示的是 交办人和反馈人姓名 */
    private TextView tv_issuer_name = null;
    /** 显示的是 第一条聊天内容和反馈人的姓名 */
    private TextView tv_whotowho = null;
    /** 显示的是第一条消息内容的标题 */
    private TextView tv_task_title = null;
    /** 显示的是第一条消息如果是图片消息就显示图片的 图片缩略图 */
    private ImageView iv_pic_img = null;
    /** 显示的是第一条消息如果是语音消息就显示语音的播放 按钮 */
    private ImageView iv_voice_img = null;
    /** 显示的是第一条消息如果是文字消息就显示文字 */
    private TextView tv_task_explain = null;
    /** 显示的是 结束时间 */
    private TextView tv_end_task_time = null;
    /** 显示的是 创建人 */
    private TextView tv_create_task_person = null;
    /** 显示的是 创建时间 */
    private TextView tv_create_task_time = null;
    /** 语音按钮状态 */
    private int voiceButtonFlag = 0;
    /** 录音工具 */
    private RecordVoiceHelper voiceHelper = null;
    /** 最小距离 */
    private final float MIN_CANCEL_DISTANCE = 200;
    /** 现在位置Y */
    float mTouchY;
    /** 开始位置Y */
    float mTouchY1;
    /** 结束位置Y */
    float mTouchY2;
    /** 距离传感器数值 */
    float f_proximiny;
    /** 录音文件 */
    private File voiceFile = null;
    /** 录音状态 */
    private int send_voice_flag;
    /** 发送文件服务 */
    public ChatContentService ccService;
    /** 当前用户ID */
    public String user_id;
    /** 当前用户NAME */
    private String user_name;
    /** 控制发送按钮动画 */
    private Animation alpha;
    /** 当前窗口 */
    private static ChatContentActivity activity;
    /** 任务ID */
    private static String task_id;
    /** 最后一条消息ID */
    private static int last_message_id;
    /** 当前系统SDK版本 */
    private int sysVersion = Build.VERSION.SDK_INT;
    /** 聊天列表适配器 */
    private static ChatMsgAdapter adapter;
    /** 反馈ID */
    private String mFeedback_user_id;
    /** 交办人ID */
    private String mAccept_feedback_id;
    /** 对话框 */
    private Dialog mDialog;
    /** 声音动画 */
    private AnimationDrawable mSoundWaveAnimation;

    /** 图片集合 */
    public static ArrayList<String> imagePath;
    /** 任务结束时间 */
    public static String end_time;
    /** 由哪个选项卡进入 */
    private int which_tab = 0;
    /** 下拉刷新 */
    private PullDownScrollView mPullDownScrollView;
    /**
     * This page's own values of the statics, kept in onPause. A chat page opened over this one
     * overwrites the statics and clears them when it closes; onResume points them back here.
     */
    private String own_task_id;
    /**
     * Each own_ field mirrors the static of the same name; they are written only when a page
     * pauses without finishing while it still owns the statics, and read only when onResume finds
     * another page holding them.
     */
    private List<Map<String, Object>> own_chat_list;
    private List<Map<String, Object>> own_button_list;
    private ChatMsgAdapter own_adapter;
    private ArrayList<String> own_imagePath;
    private String own_end_time;
    private int own_last_message_id;

    /**
     * 获取当前窗口
     * @return activity
     */
    public static ChatContentActivity getActivity() {
        // Returns the page held in the static reference, which is null until a chat page has run
        // init; onDestroy does not clear it, so getActivityStatus tells whether the page it names
        // is still alive.
        return activity;
    }

    /**
     * 获取当前页面任务ID
     * @return task_id
     */
    public static String getTaskID() {
        // Returns the static task id, which follows the page in front: init, the restore in
        // onResume and onResume's notification jump all overwrite it.
        return task_id;
    }

    /**
     * 保存
     * @see BaseActivity#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current task id and the message list as JSON; init reads both back when the
        // page is recreated from this bundle.
        outState.putString("task_id", task_id);
        outState.putString("chat_list", new Gson().toJson(chat_list));
        super.onSaveInstanceState(outState);
    }

    /**
     * 写入当前数据后交给父类恢复
     * @see BaseActivity#onRestoreInstanceState(Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Before handing the bundle to the base class, the current static values are written into
        // it, replacing the values that were saved.
        savedInstanceState.putString("task_id", task_id);
        savedInstanceState.putString("chat_list", new Gson().toJson(chat_list));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 初始化
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init looks views up with findViewById, so it runs only after the base class's onCreate
        // has finished.
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * 初始化页面数据及控件
     * @param savedInstanceState 保存的状态
     */
    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // 获取任务ID
        task_id = intent.getStringExtra("task_id");
        // 由哪个选项卡点击进来
        which_tab = intent.getIntExtra("which_tab", 0);
        // Fade-in from 0.8 to 1.0 alpha over 500 ms, started by the text watcher when the send
        // button first turns visible.
        alpha = new AlphaAnimation(0.8f, 1.0f);
        alpha.setDuration(500);
        // Writes the intent's task id into the TaskInfo preferences, before any id restored from a
        // saved bundle replaces the static.
        setTaskID();

        // 从任务详情中的子任务列表列表进来,隐藏发送按钮
        if (intent.getStringExtra("is_child_list") != null && "1".equals(intent.getStringExtra("is_child_list"))) {
            hideBottomView();
        }
        // 由创建页面进入,隐藏底部输入栏
        if ("is_create".equals(intent.getStringExtra("is_create"))) {
            hideBottomView();
        }
        // 恢复保存的任务ID和聊天记录
        if (savedInstanceState != null && savedInstanceState.getString("task_id") != null) {
            // A recreated page takes its task id and message list from the bundle instead of from
            // the intent.
            task_id = savedInstanceState.getString("task_id");
            // List.class gives Gson no element type, so the list comes back as generic maps and
            // whole numbers become doubles, e.g. 12 reads back as 12.0.
            chat_list = new Gson().fromJson(savedInstanceState.getString("chat_list"), List.class);
        }
        // The static reference points at the most recently created instance, or the one onResume
        // brought back to the front. getActivity and the static updateView use its list and adapter.
        activity = this;
        // A list of its own for this page's pictures, so setMsg does not empty the one an earlier
        // chat page still uses.
        imagePath = new ArrayList<String>();
        // 初始化推送任务消息
        PushUtil.clearRelation(task_id, 0);
        PushUtil.clearCacheList();
        // 初始化所需的管理器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Null on a device without a proximity sensor; onResume registers this sensor and
        // onSensorChanged reads its maximum range.
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Lock created with level 32 and tag MyPower; onSensorChanged acquires it on API 20 and
        // below when playback moves to the earpiece, and onPause releases it.
        localWakeLock = localPowerManager.newWakeLock(32, "MyPower");
        // The service is bound to the task id as it stands after any restore from the bundle; the
        // notification jump in onResume replaces it with one for the new task.
        ccService = new ChatContentService(this, task_id);
        voiceHelper = new RecordVoiceHelper(this);
        // 下拉UI
        mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
        // 刷新监听
        mPullDownScrollView.setRefreshListener(this);
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
        // ****** 初始化头部 start ******
        head_view = LayoutInflater.from(this).inflate(R.layout.body_task_info, null);
        // The header card's views must be found before setMsg writes to them and before
        // setListener attaches to rl_head_body_layout.
        initHeadViews();
        // ****** 初始化头部 end ******
        lv_chat_content = (ListView) findViewById(R.id.lv_chat_content);
        // With the header added, the list's count is always one more than chat_list's size, which
        // is what the position arithmetic in the send methods relies on.
        lv_chat_content.addHeaderView(head_view);
        // 获取页面消息
        ccService.obtinPageMsg(which_tab);
    }

    /**
     * Looks the card's views up in head_view, not in the activity layout, because the card is only
     * attached to the list afterwards.
     */
    private void initHeadViews() {
        rl_head_body_layout = (RelativeLayout) head_view.findViewById(R.id.rl_head_body_layout);
        tv_issuer_name = (TextView) head_view.findViewById(R.id.tv_issuer_name);
        tv_whotowho = (TextView) head_view.findViewById(R.id.tv_whotowho);
        tv_task_title = (TextView) head_view.findViewById(R.id.tv_task_title);
        iv_pic_img = (ImageView) head_view.findViewById(R.id.iv_pic_img);
        iv_voice_img = (ImageView) head_view.findViewById(R.id.iv_voice_img);
        tv_task_explain = (TextView) head_view.findViewById(R.id.tv_task_explain);
        tv_end_task_time = (TextView) head_view.findViewById(R.id.tv_end_task_time);
        tv_create_task_person = (TextView) head_view.findViewById(R.id.tv_create_task_person);
        tv_create_task_time = (TextView) head_view.findViewById(R.id.tv_create_task_time);
    }

    /**
     * 设置所有监听器
     */
    private void setListener() {
        // Called at the end of setMsg, so the controls respond only after the page data, user id
        // and adapter are in place.
        tv_voice_button.setOnTouchListener(voiceButtonListener);
        right_more.setOnClickListener(this);
        iv_keyboard_pic.setOnClickListener(this);
        iv_voice_pic.setOnClickListener(this);
        iv_add_pic.setOnClickListener(this);
        tv_send_button.setOnClickListener(this);
        rl_head_body_layout.setOnClickListener(this);
        et_send_msg.addTextChangedListener(watcher);
    }

    /**
     * 设置数据
     * @param mMap
     */
    public void setMsg(Map<String, Object> mMap) {
        // 任务状态非待办(未签收) 和 进行中的 任务禁止输入
        if (!"1".equals("" + mMap.get("task_status")) && !"2".equals("" + mMap.get("task_status"))) {
            // Any status other than 1 or 2, including a missing one read as "null", hides the
            // input bar for good.
            hideBottomView();
        }
        // 存在任务记录则显示
        chat_list = (List<Map<String, Object>>) mMap.get("message");
        // The last loaded message's id becomes the threshold that updateView mode 1 uses to drop
        // duplicates; an empty list leaves the previous value unchanged.
        if (chat_list.size() > 0) {
            last_message_id = Integer.parseInt("" + chat_list.get(chat_list.size() - 1).get("task_message_id"));
        }
        // Must follow the chat_list assignment, because the background scan reads the list it is
        // handed.
        setImagePathList(chat_list);
        // 获取第一条聊天内容
        head_list = (List<Map<String, Object>>) mMap.get("info");
        button_list = (List<Map<String, Object>>) mMap.get("buttons");
        // 获取交办人ID
        mAccept_feedback_id = "" + mMap.get("accept_feedback_id");
        // 获取反馈人ID
        mFeedback_user_id = "" + mMap.get("feedback_user_id");
        // 当前用户id
        user_id = "" + mMap.get("user_id");
        // 用户name
        user_name = "" + mMap.get("personnel_name");
        tv_task_name.setText("" + mMap.get("task_title"));
        // 任务标题
        tv_task_title.setText("" + mMap.get("task_title"));
        // 交办人至反馈人
        tv_whotowho.setText("" + mMap.get("task_appoint"));
        // Scans the header entries by info_type: 3 shows the first picture only, 2 reveals the
        // voice icon, and 1 fills the description with the first text that is not empty.
        int size = head_list.size();
        int image = -1;
        boolean first_text = false;
        for (int i = 0; i < size; i++) {
            Map<String, Object> temMap = head_list.get(i);
            // 第一条消息类型
            if ("3".equals("" + temMap.get("info_type")) && image == -1) {
                iv_pic_img.setVisibility(View.VISIBLE);
                String url = "" + temMap.get("task_info");
                MyImageLoaderManager.getInstance(this).loadDisplayImage(url, iv_pic_img);
                // Recording the index stops later picture entries from replacing the thumbnail.
                image = i;
            }

            if ("2".equals("" + temMap.get("info_type"))) {
                iv_voice_img.setVisibility(View.VISIBLE);
            }
            if ("1".equals("" + temMap.get("info_type"))) {
                // Once a text has been shown, later text entries are ignored.
                if (first_text) {
                    continue;
                }
                String url = "" + temMap.get("task_info");
                if (temMap.get("task_info") != null && !("").equals(url)) {
                    // 初始化展示聊天内容
                    adapter = new ChatMsgAdapter(this, chat_list, cutOutString(mAccept_feedback_id),
                            cutOutString(mFeedback_user_id), audioManager);
                    // The adapter built in this branch is replaced by the one built after the
                    // loop, so only the description text survives from here.
                    tv_task_explain.setText(url);
                    first_text = true;
                } else {
                    // An empty or missing text entry is skipped.
                    continue;
                }
            }
        }
        // 文字和图片都存在时隐藏语音图标
        if (first_text && image != -1) {
            // Example: entries [text, picture, voice] end with text and thumbnail shown and the
            // voice icon hidden, while [voice, text] keeps the voice icon.
            iv_voice_img.setVisibility(View.GONE);
        }
        // 截止时间
        end_time = "" + mMap.get("finish_time");
        // parse reads only the leading date, so a value followed by a time still parses and is
        // shown as the date alone; a value that does not start with a date, including "null",
        // leaves the date part of the label empty.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String end_date = "";
        try {
            Date date = sdf.parse(end_time);
            end_date = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv_end_task_time.setText("截止日期:" + end_date);
        // 显示元素创建人信息
        tv_create_task_person.setText("创建人 : " + mMap.get("create_user_name"));
        tv_create_task_time.setText("" + mMap.get("create_datetime"));
        // 反馈人名称
        tv_issuer_name.setText("" + mMap.get("accept_feedback_name"));
        // 初始化展示聊天内容
        adapter = new ChatMsgAdapter(this, chat_list, cutOutString(mAccept_feedback_id),
                cutOutString(mFeedback_user_id), audioManager);
        // setSelection on getCount() - 1 then scrolls to the last row; the header occupies row 0.
        lv_chat_content.setAdapter(adapter);
        // 滚动到最后一条
        lv_chat_content.setSelection(lv_chat_content.getCount() - 1);
        setListener();
    }

    /**
     * Creates or empties the static list on the caller's thread, then fills it on a worker thread,
     * so it may still be filling when setMsg returns.
     */
    private void setImagePathList(final List<Map<String, Object>> chat_list) {
        if (null == imagePath) {
            imagePath = new ArrayList<String>();
        } else {
            imagePath.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread and appends the server image URLs to the static imagePath.
                // The list is emptied before each load, so only the loaded task's images stay.
                int size = chat_list.size();
                for (int i = 0; i < size; i++) {
                    Map<String, Object> map = chat_list.get(i);
                    if ("3".equals("" + map.get("message_info_type"))) {
                        imagePath.add("" + map.get("message_info"));
                    }
                }
            }
        }).start();
    }

    private void addImagePath(List<String> path) {
        int size = path.size();
        for (int i = 0; i < size; i++) {
            String str = "file://" + path.get(i);
            imagePath.add(str);
        }
    }

    /**
     * 更新UI
     * @param map 传进来的数据
     * @param mode 发送数据，接收数据标识
     */
    public static void updateView(Map<String, Object> map, int mode) {
        // 0点击发送之后回调，1接收数据回调
        if (mode == 0) {
            // Mode 0 appends locally built or returned messages with no id check and scrolls to
            // the end.
            chat_list.add(map);
            adapter.notifyDataSetChanged();
            lv_chat_content.setSelection(lv_chat_content.getCount() - 1);
        } else {
            // Incoming messages need a non-zero task_message_id, which leaves out local
            // placeholders. When the list is not empty, any id at or below last_message_id is
            // dropped as already shown. last_message_id is set in setMsg, from the last loaded
            // message, and raised for each accepted incoming message.
            if (map != null && null != map.get("task_message_id") && !"0".equals("" + map.get("task_message_id"))
                    && chat_list != null) {
                // Example: with last_message_id 40, an incoming 40 or 39 returns here, while 41 is
                // cached, appended and becomes the new threshold; on an empty list every non-zero
                // id passes.
                if (chat_list.size() > 0 && Integer.parseInt("" + map.get("task_message_id")) <= last_message_id) {
                    return;
                }
                // 如果是语音改变状态
                if ("2".equals("" + map.get("message_info_type"))) {
                    // Incoming voice messages start unread, the same is_read value that
                    // addCacheAndImagePath stores for voice.
                    map.put("is_read", "0");
                }
                // 接收的消息储存到本地数据库做缓存
                addCacheAndImagePath(map);
                chat_list.add(map);
                last_message_id = Integer.parseInt("" + map.get("task_message_id"));
                // Unlike mode 0, incoming messages do not scroll the list, so the reader's
                // position stays where it was.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /*
     * 本地储存聊天信息做缓存
     */
    private static void addCacheAndImagePath(Map<String, Object> chatMap) {
        // Copies the message map into a TaskMessageInfo row; each numeric field goes through
        // parseInt on its string form, so these keys must hold whole numbers.
        TaskMessageInfo task = new TaskMessageInfo();
        // 任务ID
        task.setTask_id(Integer.parseInt("" + chatMap.get("task_id")));
        // 消息信息，聊天内容
        task.setMessage_info("" + chatMap.get("message_info"));
        // 语音存放的是语音时长
        task.setMessage_date("" + chatMap.get("message_date"));
        // 消息的创建者
        task.setCreate_id(Integer.parseInt("" + chatMap.get("create_id")));
        // 消息ID
        task.setTask_message_id(Integer.parseInt("" + chatMap.get("task_message_id")));
        // 消息创建时间
        task.setCreate_datetime("" + chatMap.get("create_datetime"));
        // 消息类型
        task.setMessage_type(Integer.parseInt("" + chatMap.get("message_type")));
        // 消息内容类型(1文字,2语音,3图片)
        task.setMessage_info_type(Integer.parseInt("" + chatMap.get("message_info_type")));
        // 消息创建者
        task.setCreate_user_name("" + chatMap.get("create_user_name"));
        // 文件是否已读 "1":已读，"0":未读
        // 语音消息存为未读
        if ("2".equals("" + chatMap.get("message_info_type"))) {
            // Voice rows are stored unread and every other type as read.
            task.setIs_read("0");
        } else {
            task.setIs_read("1");
        }
        try {
            // Reflection errors from the save are printed and otherwise ignored; updateView still
            // appends the message afterwards.
            DataBaseUtil.save(task);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // 图片消息加入图片预览集合
        if ("3".equals("" + chatMap.get("message_info_type"))) {
            imagePath.add("" + chatMap.get("message_info"));
        }
    }

    /**
     * 结束
     * @see BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A chat page that came back to the front owns the statics and the stored task id now,
        // so only their owner clears them.
        if (activity == this) {
            // 关闭时候清空本地储存的数据
            clearPreference();
            // 清空推送缓存
            PushUtil.clearCacheList();
            PushUtil.clearRelation(task_id, 0);
        }
        // Marks the page dead so upload and send callbacks that arrive later return early.
        isLive = false;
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
     * 清空本地储存的任务信息
     */
    private void clearPreference() {
        // Clears the whole TaskInfo file, not only the task_id entry that setTaskID writes.
        SharedPreferences sp = getSharedPreferences("TaskInfo", Activity.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * 返回当前页面是否存活
     * @return isLive
     */
    public boolean getActivityStatus() {
        // False once onDestroy has run or onPause has seen the page finishing.
        return isLive;
    }

    /**
     * 按钮事件
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        // The ids handled here are the views setListener gives this page as click listener; any
        // other view does nothing.
        switch (view.getId()) {
            // 点击切换键盘
            case R.id.iv_keyboard_pic:
                changeTextInput();
                break;
            // 点击切换语音
            case R.id.iv_voice_pic:
                changeVoiceInput();
                break;
            // 点击按钮选项
            case R.id.right_more:
                showButtonView();
                break;
            // 点击添加图片
            case R.id.iv_add_pic:
                sendPicMsg();
                break;
            // 点击发送文字
            case R.id.tv_send_button:
                sendTextMsg();
                break;
            // 点击进入任务详情
            case R.id.rl_head_body_layout:
                Intent intent = new Intent();
                intent.setClass(this, TaskDetailsActivity.class);
                // Uses the static task id, which is this page's own while it is in front.
                intent.putExtra("task_id", task_id);
                // 将任务ID传到详情页面
                startActivity(intent);
                break;
        }
    }

    /**
     *  发送图片
     */
    private void sendPicMsg() {
        // Without the camera permissions, the request is made and the picker is not opened on this
        // tap.
        if (!requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseCameraPermissions)) {
            requestPermissions.requestPermissions(this, PermissionsUtils.BaseCameraPermissions,
                    PermissionsUtils.codeCamera);
            return;
        }
        // Opens the multi-select picker with camera, preview and at most 9 pictures; request code
        // 200 sends the result to the first case of onActivityResult.
        ImageSelector.builder().useCamera(true).setSingle(false).setViewImage(true).setMaxSelectCount(9).start(this,
                200, 2);// 多选
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 is the picker started in sendPicMsg; 888 and 999 each deliver one message
        // map, which is appended through updateView mode 0.
        String message = "";
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    // 返回多张图的path
                    ArrayList<String> imageList = data.getStringArrayListExtra("select_result");
                    // Paths are added to the preview list before the chat rows are built, so both
                    // keep the picker's order.
                    if (imageList.size() > 0) {
                        addImagePath(imageList);
                        showAddPic(imageList);
                    }
                }
                break;
            case 888:
                if (resultCode == RESULT_OK) {
                    SerializableMap serializableMap = (SerializableMap) data.getSerializableExtra("select_result");
                    updateView(serializableMap.getMap(), 0);
                }
                break;
            case 999:
                if (resultCode == RESULT_OK) {
                    SerializableMap serializableMap = (SerializableMap) data.getSerializableExtra("select_result");
                    message = "" + serializableMap.getMap().get("message");
                    // message holds a JSON array of string maps and only its first element is
                    // shown; an empty array throws at get(0).
                    List<Map<String, String>> list = new Gson().fromJson(message,
                            new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                    updateView((Map) list.get(0), 0);
                }
                break;
        }
    }

    /**
     * 设置当前任务ID
     */
    private void setTaskID() {
        // Stores the static task id under task_id in TaskInfo; commit writes synchronously, so the
        // value is saved when the call returns.
        SharedPreferences sp = getSharedPreferences("TaskInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("task_id", task_id);
        editor.commit();
    }

    /**
     * 集合图片展示在聊天窗口
     * @param image_path
     */
    private void showAddPic(ArrayList<String> image_path) {
        // Each picked path yields a display row and a matching upload entry; the upload's position
        // is read before updateView appends the row, so it equals that row's index in chat_list.
        List<Map<String, Object>> upload_list = new ArrayList<Map<String, Object>>();
        int size = image_path.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> upload_map = new HashMap<String, Object>();
            upload_map.put("file", new File(image_path.get(i)));
            // Example: header plus 3 messages gives count 4, so the first picture's position is 3
            // and, once it is appended, the second's is 4.
            upload_map.put("position", lv_chat_content.getCount() - 1);
            upload_map.put("message_info_type", "3");
            upload_map.put("message_date", "");
            setPublicMapMsg(map);
            // 本地图片路径
            map.put("local_image_path", image_path.get(i));
            // 用来在缓存图片信息
            map.put("message_type", "1");
            map.put("message_info_type", "3");
            map.put("message_info", "");
            map.put("message_date", "");
            // 先存入聊天列表
            updateView(map, 0);
            // 上传到服务器用的图片
            upload_list.add(upload_map);
        }
        // 发送数据
        ccService.uploadFile(upload_list, "image/jpeg");
    }

    /**
     * 发送语音消息
     */
    private void sendVoiceMsg(File file) {
        // A null file sends nothing and adds no row.
        if (file == null) {
            return;
        }
        // 新消息在列表中的位置
        int list__count = lv_chat_content.getCount() - 1;
        // The position was read before the row is appended, the same index rule as in showAddPic.
        Map<String, Object> cache_list = new HashMap<String, Object>();
        setPublicMapMsg(cache_list);
        // 用来在缓存语音信息
        cache_list.put("local_voice_paht", file.getPath());
        cache_list.put("message_type", "1");
        cache_list.put("message_info_type", "2");
        cache_list.put("message_info", "");
        // For voice, message_date holds the duration; uploadFileResult reads it back from this row
        // to pass to sendMsg.
        cache_list.put("message_date", RecordVoiceHelper.getVoiceDuration(file));
        // 先存入显示的list
        updateView(cache_list, 0);
        // 上传所需要用的参数
        List<Map<String, Object>> upload_list = new ArrayList<Map<String, Object>>();
        Map<String, Object> upload_map = new HashMap<String, Object>();
        upload_map.put("file", new File(file.getPath()));
        // 消息在列表中的位置
        upload_map.put("position", list__count);
        upload_map.put("message_info_type", "2");
        upload_map.put("message_date", RecordVoiceHelper.getVoiceDuration(file));
        // 上传到服务器用的语音
        upload_list.add(upload_map);
        ccService.uploadFile(upload_list, "audio/amr");
    }

    /**
     * 发送文字消息
     */
    private void sendTextMsg() {
        // Read before the row is appended; sendMsg carries this index so sendMsgResult can flag
        // the same row.
        int list_count = lv_chat_content.getCount() - 1;
        String content_str = et_send_msg.getText().toString();
        // Whitespace-only text, e.g. three spaces, shows the warning and clears the box without
        // sending; any other text is sent as typed, untrimmed.
        if (content_str.trim().length() == 0) {
            one_button_dialog();
            et_send_msg.setText("");
            return;
        } else {
            Map<String, Object> download_map = new HashMap<String, Object>();
            setPublicMapMsg(download_map);
            // 用来在缓存文字信息
            download_map.put("message_type", "1");
            download_map.put("message_info_type", "1");
            download_map.put("message_info", content_str);
            download_map.put("message_date", "");
            // 刷新聊天列表
            updateView(download_map, 0);
            // Clearing the box fires the text watcher, which swaps the send button back for the
            // picture button.
            et_send_msg.setText(null);
            // 发送消息
            ccService.sendMsg("1", content_str, null, list_count);
        }
    }

    /**
     * 文件上传接口回调
     */
    public void uploadFileResult(Map<String, String> map) {
        // 当前页面被销毁该回调接口依然存在
        if (!getActivityStatus()) {
            return;
        }
        // The position is the chat_list index recorded when the row was appended; rows must not be
        // removed or reordered in between, or the result lands on a different row.
        int position = Integer.parseInt("" + map.get("position"));
        // 从当前列表中拿出对应位置的元素组装发送给后台
        Map<String, Object> temFile = chat_list.get(position);
        // 如果文件上传成功
        if (map.get("server_file_name") != null) {
            // 发送参数(消息内容类型,服务器文件名,时长,位置)
            ccService.sendMsg("" + temFile.get("message_info_type"), "" + map.get("server_file_name"),
                    "" + temFile.get("message_date"), position);
        } else {
            // Without a server file name no message is sent; send_flag 0 is stored on the row and
            // the list redrawn.
            temFile.put("send_flag", 0);
            // 移到正确位置进行更新
            chat_list.set(position, temFile);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 消息发送接口回调
     */
    public void sendMsgResult(Map<String, Object> map) {
        // 当前页面被销毁该回调接口依然存在
        if (!getActivityStatus()) {
            return;
        }
        // The result's send_flag decides the row's flag: 1 stores 1 and any other number stores 0,
        // while a non-numeric value throws in parseInt.
        int position = Integer.parseInt("" + map.get("position"));
        // 消息发送成功
        if (Integer.parseInt("" + map.get("send_flag")) == 1) {
            // 从当前列表中拿出元素设置发送成功
            Map<String, Object> temMap = chat_list.get(position);
            temMap.put("send_flag", 1);
            chat_list.set(position, temMap);
            adapter.notifyDataSetChanged();
        } else {
            Map<String, Object> temMap = chat_list.get(position);
            temMap.put("send_flag", 0);
            // 移到正确位置进行更新
            chat_list.set(position, temMap);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 组装公共属性
     * @param cache_list
     */
    private void setPublicMapMsg(Map<String, Object> cache_list) {
        // 日期格式:"yyyy-MM-dd" + "HH:mm:ss"
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Every local message gets the device time and task_message_id "0"; the zero keeps such
        // rows out of updateView mode 1 and out of the last_message_id threshold.
        String create_datetime = sdf.format(new Date());
        cache_list.put("create_datetime", create_datetime);
        cache_list.put("task_message_id", "0");
        cache_list.put("create_id", user_id);
        cache_list.put("create_user_name", user_name);
    }

    /**
     * 顶部任务栏选项按钮操作
     */
    private void showButtonView() {
        // With no buttons the options popup is not shown at all.
        if (button_list != null && button_list.size() != 0) {
            List<String> name_list = new ArrayList<String>();
            int size = button_list.size();
            for (int i = 0; i < size; i++) {
                name_list.add("" + button_list.get(i).get("button_name"));
            }
            // The popup index p maps back into button_list, whose names were listed in the same
            // order.
            setPopupWindowAtRight(name_list, rl_layout, new PopUpWindowCallBack() {
                @Override
                public void select(int p) {
                    // Reads the static list at tap time, so a list changed by updateButtonList or
                    // onResume after the popup opened is the one used.
                    ccService.buttonOption(button_list.get(p), which_tab);
                }
            });
        } else {
            return;
        }
    }

    /**
     * 更新按钮
     * @param button_list
     */
    public static void updateButtonList(List<Map<String, Object>> button_list) {
        // Replaces the static list that showButtonView reads; it reaches own_button_list only at
        // the owning page's next onPause.
        ChatContentActivity.button_list = button_list;
    }

    /**
     * 切换为键盘输入
     */
    private void changeTextInput() {
        // 隐藏键盘切换并显示语音切换，填充键盘
        iv_keyboard_pic.setVisibility(View.GONE);
        tv_voice_button.setVisibility(View.GONE);
        iv_voice_pic.setVisibility(View.VISIBLE);
        view_edit_line.setVisibility(View.VISIBLE);
        et_send_msg.setVisibility(View.VISIBLE);
        ll_et.setVisibility(View.VISIBLE);
        // 将输入框聚焦
        et_send_msg.setFocusable(true);
        et_send_msg.setFocusableInTouchMode(true);
        et_send_msg.requestFocus();
        // 输入框有内容时显示发送按钮
        if (!"".equals(et_send_msg.getText().toString()) && et_send_msg.getText().toString().length() != 0) {
            // Text left in the box from before the switch brings back the send button, since the
            // watcher does not fire on a visibility change.
            iv_add_pic.setVisibility(View.GONE);
            tv_send_button.setVisibility(View.VISIBLE);
        }
        InputMethodManager m = (InputMethodManager) et_send_msg.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 弹出键盘
        m.showSoftInput(et_send_msg, 0);
        lv_chat_content.setSelection(lv_chat_content.getCount() - 1);
    }

    /**
     * 切换为语音输入
     */
    private void changeVoiceInput() {
        // Without the audio permission the request is made and the bar stays in text mode for this
        // tap.
        if (!requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseAudioPermission)) {
            requestPermissions.requestPermissions(this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
            return;
        }
        CommonUtils.hideSoftKeyboard(this, chat_content_layout);
        // 隐藏语音切换和输入框
        iv_voice_pic.setVisibility(View.GONE);
        view_edit_line.setVisibility(View.GONE);
        et_send_msg.setVisibility(View.GONE);
        ll_et.setVisibility(View.GONE);
        // 显示键盘切换和语音按钮
        iv_keyboard_pic.setVisibility(View.VISIBLE);
        tv_voice_button.setVisibility(View.VISIBLE);
        // Voice mode shows the picture button and hides send, whatever text remains in the hidden
        // box.
        iv_add_pic.setVisibility(View.VISIBLE);
        tv_send_button.setVisibility(View.GONE);
    }

    /**
     * 输入框内容监听，切换添加图片与发送按钮
     */
    private TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable arg0) {
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Only spaces are removed before the length check, so text made of tabs or line breaks
            // shows the send button, though sendTextMsg's trim then rejects it.
            if (("" + arg0).replaceAll(" ", "").length() > 0) {
                iv_add_pic.setVisibility(View.GONE);
                // The fade runs only when the button turns visible, not on every keystroke.
                if (tv_send_button.getVisibility() != View.VISIBLE) {
                    tv_send_button.startAnimation(alpha);// 开始动画
                    tv_send_button.setVisibility(View.VISIBLE);
                }
            } else {
                iv_add_pic.setVisibility(View.VISIBLE);
                tv_send_button.setVisibility(View.GONE);
            }
        }
    };

    // MARK --- 长按语音输入
    /**
     * 语音输入监听
     */
    private View.OnTouchListener voiceButtonListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 拿到音频焦点,让其他播放的音频暂停
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    // The press point; ACTION_MOVE measures how far the finger has moved up from
                    // here.
                    mTouchY1 = event.getY();
                    createSoundWaveDialog();
                    send_voice_flag = 1;
                    // send_voice_flag 1 means lifting the finger sends the recording.
                    voiceHelper.startRecording();
                    // 设置按钮提示及背景
                    tv_voice_button.setText("松开 结束");
                    tv_voice_button.setBackgroundResource(R.drawable.corners_gray);
                    // voiceButtonFlag 0 arms the slide-up cancel check for this press.
                    voiceButtonFlag = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchY = event.getY();
                    // Y grows downward, so start minus current is upward travel: pressed at 500
                    // and moved to 250 gives 250, above 200, so the cancel prompt shows once and
                    // send_voice_flag drops to 0; sliding back down does not restore it.
                    if ((mTouchY1 - mTouchY) > MIN_CANCEL_DISTANCE && voiceButtonFlag == 0) {
                        createCancelDialog();
                        // 设置提示
                        tv_voice_button.setText("松开手指, 取消发送");
                        voiceButtonFlag = 1;
                        send_voice_flag = 0;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchY2 = event.getY();
                    // The shared dialog closes whether the press ends in sending or in cancelling.
                    cancelDialog();
                    // 设置按钮状态,提示
                    tv_voice_button.setText("按住 说话");
                    tv_voice_button.setBackgroundResource(R.drawable.corners_white);
                    if (send_voice_flag == 1) {
                        voiceFile = voiceHelper.finishRecord();
                        // 发送语音
                        sendVoiceMsg(voiceFile);
                    } else {
                        // 取消录音
                        voiceHelper.cancelRecord();
                    }
                    // 初始化状态
                    send_voice_flag = 0;
                    // voiceButtonFlag 1 keeps a stray MOVE after release from reopening the cancel
                    // prompt until the next press re-arms it.
                    voiceButtonFlag = 1;
                    audioManager.abandonAudioFocus(null);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture, such as a touch taken over by a parent view, discards
                    // the recording.
                    cancelDialog();
                    voiceHelper.cancelRecord();
                    audioManager.abandonAudioFocus(null);
                    voiceButtonFlag = 0;
                    send_voice_flag = 0;
                    break;
            }
            // Consuming every event keeps the rest of the press, its MOVE and UP events, coming to
            // this listener.
            return true;
        }
    };

    /**
     * 创建录音对话框
     */
    @SuppressLint("ResourceType")
    private void createSoundWaveDialog() {
        // Builds the recording dialog with an animated sound wave; any dialog already shown is
        // dismissed first, so only one is on screen.
        View voiceView = LayoutInflater.from(ChatContentActivity.this).inflate(R.layout.dialog_voice, null);
        ImageView iv_sound_wave = (ImageView) voiceView.findViewById(R.id.iv_sound_wave);
        iv_sound_wave.setImageResource(R.anim.sound_wave);
        mSoundWaveAnimation = (AnimationDrawable) iv_sound_wave.getDrawable();
        // All three dialogs share mDialog. This dialog and the black screen dialog rebuild it with
        // their own style; the cancel dialog only swaps its content.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(ChatContentActivity.this, R.style.selectorDialog);
        mDialog.setContentView(voiceView);
        mDialog.show();
        mSoundWaveAnimation.start();
        Display d = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        // Example: a 1080 by 1920 display gives a 648 by 672 dialog.
        p.width = (int) (d.getWidth() * 0.6);
        p.height = (int) (d.getHeight() * 0.35);
        mDialog.getWindow().setAttributes(p);
    }

    /**
     * 创建取消录音对话框
     */
    private void createCancelDialog() {
        View cancelView = LayoutInflater.from(ChatContentActivity.this).inflate(R.layout.dialog_cancel_voice, null);
        // After ACTION_DOWN mDialog is the recording dialog, so its content is swapped in place
        // and the same window stays up.
        if (mDialog == null) {
            mDialog = new Dialog(ChatContentActivity.this, R.style.selectorDialog);
        }
        mDialog.setContentView(cancelView);
        mDialog.show();
        Display d = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.6);
        p.height = (int) (d.getHeight() * 0.35);
        mDialog.getWindow().setAttributes(p);
    }

    /**
     * 创建黑屏对话框
     */
    private void createBlackScreenDialog() {
        // Full-screen dialog that covers the display while playback uses the earpiece on API 21
        // and above; onSensorChanged dismisses it once the reading is far again.
        View cancelView = LayoutInflater.from(ChatContentActivity.this).inflate(R.layout.dialog_black_screen, null);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(ChatContentActivity.this, R.style.blackScreenDialog);
        mDialog.setContentView(cancelView);
        mDialog.show();
        Display d = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        p.width = d.getWidth() * 1;
        p.height = d.getHeight() * 1;
        mDialog.getWindow().setAttributes(p);
    }

    /**
     * 取消对话框
     */
    private void cancelDialog() {
        // Dismisses but keeps the reference, so createCancelDialog can reuse the same dialog; only
        // onPause sets it to null.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Hides the divider and the whole input bar; this class never shows them again.
     */
    private void hideBottomView() {
        view_line.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.GONE);
    }

    // MARK --- SensorEventListener
    public void onAccuracyChanged(Sensor paramSensor, int paramInt) {
    }

    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance reading: at or above the sensor's maximum range counts as far,
        // anything lower as near.
        f_proximiny = event.values[0];
        // 靠近休眠，远离唤醒
        if (f_proximiny >= mProximiny.getMaximumRange()) {
            // 切换为外放
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // On API 21 and above the far case closes the black screen dialog; older versions
            // release the wake lock, made non-counted so one release drops every acquire, and the
            // exception for an unheld lock is ignored.
            if (sysVersion > 20) {
                cancelDialog();
            } else {
                localWakeLock.setReferenceCounted(false);
                try {
                    localWakeLock.release();
                } catch (Exception e) {
                }
            }

        } else {
            // 如果有耳机，最好不要接听模式
            if (audioManager.isWiredHeadsetOn()) {
                // With a wired headset plugged in, a near reading changes nothing.
                return;
            }
            // 正在播放时切换为接听模式
            if (adapter != null) {
                // Only playback that is running moves: it is paused, switched to in-communication
                // mode and restarted, so it continues through the earpiece.
                if (adapter.getMediaPlayerStatus()) {
                    // ****** 切换为接听模式 start ******
                    adapter.mp.pause();
                    // 切换为听筒
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    adapter.mp.start();
                    if (sysVersion > 20) {
                        createBlackScreenDialog();
                    } else {
                        localWakeLock.acquire();
                    }
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys step the music stream one level from its current value and show the system
        // volume UI; back goes to the base class, and every other key is consumed and ignored.
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current - 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + 1, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * An id written from a double, such as "12.0", becomes "12", and "12" is returned unchanged;
     * replace removes every ".0" in the string.
     */
    private String cutOutString(String str) {
        if (str.contains(".0")) {
            return str.replace(".0", "");
        } else {
            return str;
        }
    }

    // MARK ---点任意区域收起键盘，只需要在dispatchTouchEvent重写代码
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden when the touch lands outside the focused text box,
        // and the press is then dispatched as usual either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // 注意当前焦点再编辑框
            if (isShouldHideInput(v, ev)) {
                // 关闭键盘
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null && v != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 非按下事件交给窗口分发
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent ev) {
        // Returns false only for a touch inside the focused EditText; no focus, or a focused view
        // that is not an EditText, returns true, though the caller hides nothing without a focused
        // view.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {
                0, 0
            };
            // 获取当前输入焦点位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // Only left, top and bottom are tested; e.g. a box at left 40, top 1000, height 100
            // keeps the keyboard for a touch at (300, 1050) and hides it for (300, 900).
            int bottom = top + v.getHeight();
            // 不在输入框的范围内关闭键盘
            if (ev.getX() > left && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    // MARK --- onNewIntent == 同一通知更新
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent lets onResume, which follows, read the new intent's isJump and task_id.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    // MARK --- onResume == 每次页面显示
    @Override
    protected void onResume() {
        super.onResume();
        // Another chat page took over the statics while this one was hidden: point them back here.
        if (activity != this) {
            activity = this;
            task_id = own_task_id;
            // TaskInfo is rewritten because the newer page cleared it when it closed.
            setTaskID();
            chat_list = own_chat_list;
            button_list = own_button_list;
            adapter = own_adapter;
            imagePath = own_imagePath;
            end_time = own_end_time;
            last_message_id = own_last_message_id;
            // The list view is looked up again because a newer page replaced the static with its
            // own ListView.
            lv_chat_content = (ListView) findViewById(R.id.lv_chat_content);
        }
        // 来自任务首页推送跳过来
        if (getIntent().getIntExtra("isJump", 0) == 1) {
            // 点击进来需要清空上一次SP以及集合记录并重置状态
            clearPreference();
            // 接收点击通知跳转带过来的id
            task_id = getIntent().getStringExtra("task_id");
            // A notification jump reloads this page for the task it names: the preferences are
            // reset and rewritten, push state is cleared, and a new service fetches the page.
            setTaskID();
            // 重置缓存
            PushUtil.clearRelation(task_id, 0);
            PushUtil.clearCacheList();
            ccService = new ChatContentService(this, task_id);
            ccService.obtinPageMsg(which_tab);
            // 只处理一次跳转
            setIntent(new Intent());
        }
        // 其它页面推送过来
        List<Map<String, Object>> mUpList = PushUtil.cache_list;
        // 看推送列表是否有缓存信息，有的话接收并清空列表
        if (mUpList.size() > 0) {
            // Each cached push goes through updateView mode 1, so ids already shown are skipped
            // and new ones are cached and appended.
            int cache_size = mUpList.size();
            for (int i = 0; i < cache_size; i++) {
                Map<String, Object> temMap = mUpList.get(i);
                updateView(temMap, 1);
            }
            // 更新按钮
            if (PushUtil.button_cache_list.size() > 0) {
                // Cached buttons replace the list's contents in place, and only when the message
                // cache was not empty.
                button_list.clear();
                button_list.addAll(PushUtil.button_cache_list);
            }
            // 清空缓存
            PushUtil.clearCacheList();
            PushUtil.clearRelation(task_id, 0);
        }
        // Registered on every resume and unregistered in onPause, so distance readings arrive only
        // while the page is in front.
        _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // MARK --- onPause --- finish -- 关闭页面
    @Override
    protected void onPause() {
        super.onPause();
        // 释放唤醒锁
        try {
            // Releasing a lock that is not held throws, and that exception is ignored here.
            localWakeLock.release();
        } catch (Exception e) {
        }
        // Resets the voice button label in case the page was left in the middle of a press.
        tv_voice_button.setText("按住 说话");
        // 通知后台消息已读
        ccService.sendMessageIsRead(0, task_id);
        // 注销传感器监听
        _sensorManager.unregisterListener(this);
        // Back to normal mode with playback stopped, so audio moved to the earpiece does not carry
        // over.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (adapter != null) {
            adapter.stopVoiceAndAnimation();
        }
        // 页面停止立即关闭对话框
        if (mDialog != null) {
            // Nulled so the next recording starts with a newly built dialog.
            mDialog.dismiss();
            mDialog = null;
        }
        // 当前页面关闭
        if (isFinishing()) {
            // A finishing page clears the shared statics right away, ahead of onDestroy.
            isLive = false;
            chat_list = null;
            button_list = null;
            imagePath = null;
            adapter = null;
            voiceButtonListener = null;
            watcher = null;
        } else if (activity == this) {
            // A page that is only hidden saves a snapshot of the statics, and only while it owns
            // them, so a newer page's values are never saved here.
            own_task_id = task_id;
            own_chat_list = chat_list;
            own_button_list = button_list;
            own_adapter = adapter;
            own_imagePath = imagePath;
            own_end_time = end_time;
            own_last_message_id = last_message_id;
        }
    }

    // 点击返回按钮
    public void back(View view) {
        // finish runs onPause with isFinishing true, which clears the statics.
        finish();
    }

    /**
     * 创建提示对话框---点击提示对话框中的空白位置不能关闭提示框
     */
    private void one_button_dialog() {
        // Shown when a blank message is sent; setCancelable(false) leaves the button as the only
        // way to close it.
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_one_button, null);
        TextView msg_txt = (TextView) view.findViewById(R.id.dialog_one_message);
        Button dialog_button = (Button) view.findViewById(R.id.dialog_one_button_sure);
        msg_txt.setText("不允许发送空白消息");
        dialog_button.setText("知道了");
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });
        builder.setView(view);
        // 设置对话框不能被取消
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the static page, which is this one while it is in front, and the results to the
        // base class's handler.
        requestPermissionsResult.doRequestPermissionsResult(activity, permissions, grantResults, requestCode);
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh(PullDownScrollView view) {
        // Pull-to-refresh only closes the spinner after 2 seconds with a fixed label; no messages
        // are fetched here.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullDownScrollView.finishRefresh("上次刷新时间:12:23");
            }
        }, 2000);
    }

    @Override
    protected int getContentViewId() {
        // The layout holding refresh_root and lv_chat_content, which init looks up.
        return R.layout.activity_chat_content;
    }
}
