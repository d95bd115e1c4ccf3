/*
 * Loads an existing task by the task_id in the launching intent, fills a form with its title,
 * type, deadline, publisher and rich content, and lets the user assign it onward as a new task
 * whose task_pid is that id. onCreate wires the listeners and requests the task details. Their
 * reply, on `handler` as 3003, fills the form, asks for the feedback and reminder dictionaries
 * (2002) and replays the content into the editor from a worker thread. Pictures and voice
 * recordings are uploaded on worker threads and come back to the main thread as 100 and 4004
 * before they are inserted. The submit button validates the form, posts it, and on a 200 reply
 * returns the created task to the caller and finishes.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velroto.moa.R;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.ioa.task.vo.SerializableMap;
import com.velroto.moa.thirdLib.RichEditor.InsertPictureMethod;
import com.velroto.moa.thirdLib.RichEditor.InsertRichEditorMethod;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.SetToTimer;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.file.RecordVoiceHelper;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.widget.CustomProgressDialog;
import com.velroto.moa.util.widget.DateTimePickDialogUtil;
import com.velroto.moa.util.widget.MyScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the scroll listener that shows or hides the floating toolbar, and as the click listener
 * for the form rows and the submit button.
 */
public class AssignTaskInputActivity extends BaseActivity implements MyScrollView.OnScrollListener,View.OnClickListener {

    /*初始化布局*/
    @BindView(id = R.id.ET_title)
    private EditText ET_title;
    /**
     * Submit button. It is disabled while a submit is in flight and enabled again on every path
     * that does not finish the activity.
     */
    @BindView(id = R.id.head_image)
    private TextView head_image;
    @BindView(id = R.id.Choice_Deadline)
    private RelativeLayout Choice_Deadline;
    @BindView(id = R.id.choice_Deadline)
    private TextView choice_Deadline;
    @BindView(id =R.id.Choice_Feedback_Period)
    private RelativeLayout Choice_Feedback_Period;
    @BindView(id =R.id.choice_Feedback_Period)
    private TextView choice_Feedback_Period;
    @BindView(id =R.id.Choice_ReminderTime)
    private RelativeLayout Choice_ReminderTime;
    @BindView(id =R.id.moa_activity_new_task_reminder_time_text)
    private TextView choice_Reminder_Time;
    @BindView(id = R.id.Choice_Release_Person)
    private RelativeLayout Choice_Release_Person;
    @BindView(id = R.id.moa_activity_new_task_publishers_view)
    private TextView moa_activity_new_task_publishers_view;
    @BindView(id = R.id.moa_activity_new_task_publishers_text)
    private TextView choice_Release_Person;
    @BindView(id = R.id.Choice_Assign)
    private RelativeLayout Choice_Assign;
    @BindView(id = R.id.moa_activity_new_task_assign_person_text)
    private TextView choice_Assign;
    @BindView(id = R.id.editor)
    private EditText mEditor;
    @BindView(id = R.id.moa_activity_new_task_top_layout)
    private LinearLayout topLayout;
    @BindView(id = R.id.moa_activity_new_task_top_add_layout)
    private RelativeLayout addLayout;
    @BindView(id = R.id.add_sc)
    private MyScrollView Add_SC;
    @BindView(id = R.id.add_voice)
    private TextView add_voice;
    @BindView(id = R.id.add_voice_ing)
    private LinearLayout add_voice_ing;
    @BindView(id = R.id.add_voice_ing_tv)
    private TextView add_voice_ing_tv;
    @BindView(id = R.id.task_type)
    RelativeLayout task_type;
    @BindView(id = R.id.task_type_text)
    private TextView task_type_text;

    /***********悬浮控件****************/
    private TextView top_add_voice;
    /**
     * The floating toolbar's views are not bound by annotation; inItTopView looks them up, and
     * they mirror the bottom toolbar's recording state.
     */
    private LinearLayout top_add_voice_ing;
    private TextView top_add_voice_ing_tv;
    private TextView top_add_picture;
    /***********控件结束****************/
    int isVoiceIng = 0;//语音工具判定  0未录音按钮可点击 1正在录音
    /**
     * Only the first picture in the task details goes straight to the network; every later picture
     * is looked up in the file cache first.
     */
    int one = 0;//网络请求标志位   为了进入编辑后将控件上的图片和web图片识别
    /**
     * A new timer is made for each recording; it is cancelled when the recording stops or the
     * activity is destroyed.
     */
    private Timer timer;
    /**
     * Released in onDestroy.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Duration read from the last uploaded recording file and passed to
     * InsertPictureMethod.setSpannableText with the span.
     */
    int EndSize=0;
    /**
     * Whole seconds since the recording started, one per timer tick. A stop is reset to 0, and the
     * bottom stop button refuses while this is below 1.
     */
    private int recLen = 0;//跳动秒数
    /**
     * Read from the launching intent. It keys the details request and is sent back as task_pid on
     * submit.
     */
    private String task_id=null;
    /**************************反馈周期和提醒周期***********************************/
    List<Map<String, Object>> FeedbackTime = new ArrayList<>();  //反馈周期列表
    List<String> FeedbackTime_list = new ArrayList<>();    //反馈周期列表名字集合
    List<Map<String, Object>> ReminderTime = new ArrayList<>();//提醒时间列表
    List<String> ReminderTime_list = new ArrayList<>();    //提醒时间列表名字集合
    /*************声音工具**************/
    RecordVoiceHelper reVoice = new RecordVoiceHelper(this);
    int nowLocation = 0;//语音的位置
    /*************发布人，和选中的反馈人***********************/
    SerializableMap releasepersonMap = new SerializableMap();
    /**
     * People picked on the feedback page (request 2000). They are handed back to that page so it
     * can show the current choice, and conversionList renames their fields on submit.
     */
    List<Map<String, Object>> feedbackList = new ArrayList<>();
    /**
     * Placeholder span inserted when a recording starts. On a failed upload it is removed;
     * otherwise it is passed on to become the finished voice span.
     */
    ImageSpan sBuilder=null;
    ArrayList<String> selectPath1;
    /*初始化内容数据*/
    Map<String,Object> initializationList=new HashMap<>();
    List<Map<String, Object>> taskDetailsList=new ArrayList<>();//是编辑里的内容详情

    @SuppressLint("HandlerLeak")
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {//录音每秒跳动事件
                recLen++;
                add_voice_ing_tv.setText(SetToTimer.secToTime(recLen));
                top_add_voice_ing_tv.setText(SetToTimer.secToTime(recLen));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Server replies and background results all come through here, so the editor and views
            // are only touched on the main thread. 100 is an uploaded picture, 200 the submit
            // reply, 2002 the dictionary lists, 3003 the task details and 4004 an uploaded
            // recording.
            switch (msg.what) {
                case 100:
                    // Built by the upload thread in onActivityResult: "path" is the local file and
                    // "uri" the server file name, which may be missing.
                    Map<String,Object> map = (Map) msg.obj;
                    // A picture whose upload gave no server name is left out and the user told.
                    if (CommonUtils.isEmpty((String) map.get("uri"))) {
                        showToast_Bottom("图片上传失败");
                        break;
                    }
                    // Each picture sends its own message as soon as its upload ends, so pictures
                    // go in one at a time in the order they were picked.
                    InsertPictureMethod.setSpannable(mEditor, map.get("path").toString(), map.get("uri").toString());
                    break;
                case 200:
                    // The reply string is converted to a Map; ret_code "000" means success, and
                    // any other code shows ret_msg.
                    Map<String, Object> map_200 = CommonUtils.handleMsg((String) msg.obj, Map.class);
                    Log.i("指派任务返回数据：", msg.obj.toString());
                    if (map_200.get("ret_code").equals("000")) {//推送数据成功，返回详情
                        showToast_Bottom("任务指派成功");
                        // The created task from ret_data is returned to the opening activity under
                        // "select_result" with RESULT_OK, and this page closes.
                        Map<String, Object> Task_ = (Map<String, Object>) map_200.get("ret_data");
                        SerializableMap s = new SerializableMap();// 将Map存入Serializable序列化对象
                        s.setMap(Task_);
                        /****跳转页传值并销毁当前页****/
                        Bundle data = new Bundle();
                        data.putSerializable("select_result",s);
                        Intent it1 = new Intent();
                        it1.putExtras(data);
                        AssignTaskInputActivity.this.setResult(Activity.RESULT_OK, it1);
                        AssignTaskInputActivity.this.finish();
                    }else{//推送数据失败
                        showToast_Bottom((String) map_200.get("ret_msg"));
                        // The submit button was disabled in onClick; enabling it here lets the
                        // user correct the form and retry.
                        head_image.setEnabled(true);
                    }
                    break;
                case 2002:
                    Map<String, Object> maps_2002 = CommonUtils.handleMsg((String) msg.obj, Map.class);
                    Log.i("数据字典表：", msg.obj.toString());
                    if (maps_2002.get("ret_code").equals("000")) {//推送数据成功，返回详情
                        // Only DATA00025 (feedback period) and DATA00026 (reminder period) are
                        // used; other dict_codes are skipped, and if a code appears twice the
                        // later list wins.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) maps_2002.get("ret_data");
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).get("dict_code").equals("DATA00025")) {
                                // 反馈周期
                                FeedbackTime = (List<Map<String, Object>>) list.get(i).get("datas");
                            }else if (list.get(i).get("dict_code").equals("DATA00026")) {
                                // 提醒周期
                                ReminderTime = (List<Map<String, Object>>) list.get(i).get("datas");
                            }
                        }
                        // The label lists are built only after both entry lists have been set, so
                        // their indexes line up.
                        setFRLIST();
                        // This reply arrives after setLayout has already run, so the reminder
                        // row's enabled state is applied again by the same rule: only task type
                        // "1" enables it.
                        Choice_ReminderTime.setEnabled("1".equals(CommonUtils.getO(initializationList,"task_type_id")));
                    }else{//推送数据失败
                        showToast_Bottom((String) maps_2002.get("ret_msg"));
                    }
                    break;
                case 3003:
                    Map<String, Object> maps_3003 = CommonUtils.handleMsg((String) msg.obj, Map.class);
                    Log.i("初始化数据：", msg.obj.toString());
                    if (maps_3003.get("ret_code").equals("000")) {//推送数据成功，返回详情
                        // "info" holds the content pieces that setTaskDetails replays into the
                        // editor.
                        initializationList= (Map<String, Object>)  maps_3003.get("ret_data");
                        taskDetailsList=(List<Map<String, Object>>) initializationList.get("info");
                        // getList only sends the dictionary request; its reply is a later 2002
                        // message, so setLayout and setTaskDetails both run before the
                        // dictionaries exist.
                        getList();
                        setLayout();
                        setTaskDetails();
                    }else{//推送数据失败
                        showToast_Bottom((String) maps_3003.get("ret_msg"));
                    }
                    break;
                // The recording has been uploaded. Its duration is read from the file and inserted
                // with the server file name; without a server name the upload failed, so the
                // recording span is taken out and the user told. Then the bottom and floating
                // toolbars both go back to idle: start buttons shown and enabled, recording bars
                // hidden.
                case 4004://录音回调
                    // Built by a stop-recording thread: "file" is the recorded file and "voiceUri"
                    // the server file name, which may be missing.
                    Map<String,Object>map_3003 = (Map<String,Object>)msg.obj;
                    if (CommonUtils.isEmpty((String) map_3003.get("voiceUri"))) {
                        mEditor.getText().removeSpan(sBuilder);
                        showToast_Bottom("录音上传失败");
                    } else {
                        File file = (File)map_3003.get("file");
                        // The finished span is built at nowLocation, the cursor position saved
                        // when recording started, and replaces the sBuilder placeholder.
                        EndSize = RecordVoiceHelper.getVoiceDuration(file);
                        InsertPictureMethod.setSpannableText(getResources(),mEditor, EndSize, CommonUtils.getScreenWidth(AssignTaskInputActivity.this),(String)map_3003.get("voiceUri"),nowLocation,sBuilder);
                    }
                    add_voice.setVisibility(View.VISIBLE);
                    add_voice.setEnabled(true);
                    top_add_voice.setVisibility(View.VISIBLE);
                    top_add_voice.setEnabled(true);
                    add_voice_ing.setVisibility(View.GONE);
                    add_voice_ing.setEnabled(true);
                    top_add_voice_ing.setVisibility(View.GONE);
                    top_add_voice_ing.setEnabled(true);
                    break;
                case 1://录音时间用的方法
                    recLen++;
                    if (recLen <= EndSize / 1000) {
                        add_voice_ing_tv.setText(SetToTimer.secToTime(recLen));
                        int a = recLen;
                        int b = EndSize / 1000;
                    } else {
                        add_voice_ing_tv.setText("00:00");
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            recLen = 0;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 网络请求回调，按 WHAT 转发给 handler
     *
     */
    class DictcallBack extends HttpCallbackImpl {

        /**
         * Message code the reply is delivered under: 200 submit, 2002 dictionaries, 3003 task
         * details.
         */
        int WHAT=0;
        public DictcallBack(int WHAT) {
            this.WHAT=WHAT;
        }

        @Override
        public void onSuccess(Map<String, Object> ret_data) {
            // Only the "return_msg" entry of the reply goes forward, as obj; the handler case for
            // WHAT parses it.
            Message message = new Message();
            message.what = WHAT;
            message.obj = ret_data.get("return_msg");
            handler.sendMessage(message);
        }
    }


    /**
     * 创建activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners are wired in initView before initialization sends the details request, so the
        // form is interactive as soon as its data arrives.
        super.onCreate(savedInstanceState);
        // Lifts StrictMode checks on the main thread, where setTaskDetails decodes pictures from
        // the file cache into the editor.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setTitle("指派任务");
        head_image.setText("指派");
        Intent intent_m = getIntent();
        task_id = intent_m.getStringExtra("task_id");
        // The publisher row's extra view is hidden on this page, and the publisher name comes from
        // the task details.
        moa_activity_new_task_publishers_view.setVisibility(View.GONE);
        initView();
        initialization();
    }

    /**
     * Adds each entry's value_meaning to its label list in entry order. The lists are appended to,
     * not cleared. sendHttpClient and the period pickers look up labels by index in these lists.
     */
    private void setFRLIST(){
        for (int i = 0; i < FeedbackTime.size(); i++) {
            FeedbackTime_list.add((String)FeedbackTime.get(i).get("value_meaning"));
        }
        for (int i = 0; i < ReminderTime.size(); i++) {
            ReminderTime_list.add((String)ReminderTime.get(i).get("value_meaning"));
        }
    }

    /*编辑*/
    private void setTaskDetails() {
        // The dialog stays up until the worker thread has queued every insertion.
        final Dialog mDialog = new CustomProgressDialog(this, "正在加载中......");
        mDialog.show();
        // The loop runs in a worker thread, so pictures load from the network off the main thread.
        // Each change to the editor is posted to the main thread in the order of taskDetailsList,
        // and the dialog closes after the last one.
        new Thread() {
            @Override
            public void run() {
                for (int i=0;i<taskDetailsList.size();i++){
                    final Map<String, Object> details = taskDetailsList.get(i);
                    // info_type selects the piece: 1 text, 2 voice, 3 picture; anything else shows
                    // a format-error toast and is skipped. The value must parse as an integer.
                    switch (Integer.parseInt(taskDetailsList.get(i).get("info_type").toString())){
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Text goes in at the current cursor, so the pieces build up
                                    // in list order.
                                    int index = mEditor.getSelectionStart();
                                    Editable edit_text = mEditor.getText();
                                    edit_text.insert(index, (String) details.get("task_info"));
                                }
                            });
                            break;
                        case 2:
                            // info_date is parsed as the recording length and passed to the span
                            // builder with the server file name from task_info_relative.
                            final int second= Integer.parseInt((String) details.get("info_date"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InsertRichEditorMethod.setSpannableText(getResources(), mEditor, second, CommonUtils.getScreenWidth(AssignTaskInputActivity.this), (String) details.get("task_info_relative"), mEditor.getSelectionStart());
                                }
                            });
                            break;
                        case 3:
                            // task_info is the address the picture is loaded from when it is not
                            // cached; task_info_relative is its server file name, which the span
                            // keeps.
                            String g = (String) details.get("task_info");
                            final String task_info_relative=(String) details.get("task_info_relative");
                            String path = null;
                            if (one == 0) {//循环进来只第一次不支持识别该图片
                                path = null;
                                one = 1;
                            } else {
                                // The cache is searched by server file name; null means there is
                                // no cached copy, and the picture is loaded from task_info
                                // instead.
                                path = FileCacheUtil.findFileInCache(task_info_relative);
                            }
                            if(path==null){
                                // This loads synchronously in this thread. The picture then goes in
                                // at the current cursor, so it keeps its place in the order of
                                // taskDetailsList.
                                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(g);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InsertRichEditorMethod.setSpannableBitmap(mEditor, bitmap, (String) details.get("task_info_relative"));
                                    }
                                });
                            }else{
                                // Copied to a final local so the posted Runnable can read it.
                                final String cached = path;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InsertPictureMethod.setSpannable(mEditor, cached, task_info_relative);
                                    }
                                });
                            }
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast_Bottom("文件格式有误");
                                }
                            });
                    }
                }
                // Posted after every insertion, so it runs after them in the main thread's queue
                // and the dialog closes once the content is in.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                });
            }
        }.start();
    }


    private void getList() {
        // Both dictionaries are requested at once as a comma-separated dict_code, and the reply is
        // handled as 2002.
        Map<String, Object> mHttpParams = new HashMap<>();
        mHttpParams.put("dict_code", "DATA00025,DATA00026");
        HttpUtil.asyncGetMsg("ioa/getDictData.do", this, mHttpParams, new DictcallBack(2002));
    }

    /**
     * Only task type "1" enables the period rows and shows the stored values. Other types disable
     * the rows and show the fixed labels 不限 and 不提醒, which sendHttpClient will accept only if
     * those labels are in the dictionary label lists.
     */
    private void setLayout() {
        task_type_text.setText(CommonUtils.getO(initializationList,"task_type_name"));
        if ("1".equals(CommonUtils.getO(initializationList,"task_type_id"))) {
            Choice_Feedback_Period.setEnabled(true);
            Choice_ReminderTime.setEnabled(true);
            choice_Feedback_Period.setText(CommonUtils.getO(initializationList,"feedback_cycle_value"));
            choice_Reminder_Time.setText(CommonUtils.getO(initializationList,"remind_time_value"));
        }else{
            Choice_Feedback_Period.setEnabled(false);
            Choice_ReminderTime.setEnabled(false);
            choice_Feedback_Period.setText("不限");
            choice_Reminder_Time.setText("不提醒");
        }
        ET_title.setText(CommonUtils.getO(initializationList,"task_title"));
        choice_Release_Person.setText(CommonUtils.getO(initializationList,"publish_user_name"));
        choice_Deadline.setText(CommonUtils.getO(initializationList,"finish_time"));
    }

    private void initialization() {
        // The task details reply is handled as 3003 on `handler`.
        Map<String, Object> mHttpParams = new HashMap<>();
        mHttpParams.put("task_id", task_id);
        HttpUtil.asyncGetMsg("ioa/getTaskInfo.do", this, mHttpParams, new DictcallBack(3003));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // A click on the editor either opens a voice span or shows the keyboard (textListener);
        // the scroll listener drives the floating toolbar.
        mEditor.setOnClickListener(textListener);
        Add_SC.setOnScrollListener(this);
        inItTopView();

        head_image.setOnClickListener(this);
        Choice_Release_Person.setOnClickListener(this);
        Choice_Assign.setOnClickListener(this);
        Choice_Deadline.setOnClickListener(this);
        Choice_Feedback_Period.setOnClickListener(this);
        Choice_ReminderTime.setOnClickListener(this);
        // The period rows stay disabled until setLayout or the dictionary reply finds task type
        // "1".
        Choice_Feedback_Period.setEnabled(false);
        Choice_ReminderTime.setEnabled(false);
        findViewById(R.id.add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission, this tap only requests it, and the user has to tap
                // again once it is granted. Picked paths come back as request code 200, up to
                // nine.
                if (!requestPermissions.checkPermissionAllGranted(AssignTaskInputActivity.this, PermissionsUtils.BaseCameraPermissions)) {
                    requestPermissions.requestPermissions(AssignTaskInputActivity.this, PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
                } else {
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false)  //设置是否单选
                            .setViewImage(true) //是否点击放大图片查看
                            .setMaxSelectCount(9) // 图片的最大选择数量
                            .start(AssignTaskInputActivity.this, 200, 2); // 打开相册
                }
            }
        });
        add_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!requestPermissions.checkPermissionAllGranted(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
                    requestPermissions.requestPermissions(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
                } else {
                    // While this is 1 the submit button refuses to post. Either stop button sets it
                    // back to 0 when it ends the recording.
                    isVoiceIng = 1;
                    add_voice.setEnabled(false);
                    top_add_voice.setEnabled(false);
                    // Saved before the placeholder goes in, so the finished span is later placed
                    // where the cursor was.
                    nowLocation = mEditor.getSelectionStart();
                    sBuilder = InsertPictureMethod.setSpannableing(getResources(), mEditor, CommonUtils.getScreenWidth(AssignTaskInputActivity.this));
                    add_voice.setVisibility(View.GONE);
                    top_add_voice.setVisibility(View.GONE);
                    add_voice_ing.setVisibility(View.VISIBLE);
                    top_add_voice_ing.setVisibility(View.VISIBLE);
                    reVoice.startRecording();
                    // The tick count starts at 0 only if the last stop reset recLen.
                    setTimer();
                }
            }
        });
        add_voice_ing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!requestPermissions.checkPermissionAllGranted(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
                    requestPermissions.requestPermissions(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
                } else {
                    // Refusing a stop under one second leaves the recording, timer and placeholder
                    // running.
                    if (recLen < 1) {
                        showToast_Bottom("录音时间不能小于1秒");
                        add_voice_ing.setEnabled(true);
                    } else {
                        isVoiceIng = 0;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            recLen = 0;
                            add_voice_ing_tv.setText("00:00");

                        }
                        // Ending the recording and uploading it happen off the main thread; the
                        // result, with a server name that may be null, comes back as 4004.
                        new Thread() {
                            public void run() {
                                File file = reVoice.finishRecord();
                                Map<String, Object> map = FileCacheUtil.uploadFile("moa/uploadFile.do", file, "audio/amr");
                                Map<String,Object> map_ = new HashMap<>();
                                map_.put("file",file);
                                map_.put("voiceUri",map.get("server_file_name"));
                                Message message = new Message();
                                message.what = 4004;
                                message.obj = map_;
                                handler.sendMessage(message); // 发送结果
                            }
                        }.start();
                    }
                }
            }
        });
    }

    /**
     * Looks up the floating toolbar and gives it the same actions as the bottom toolbar, so the
     * recording state is changed on both bars together.
     */
    private void inItTopView(){
        top_add_voice = (TextView)findViewById(R.id.moa_activity_new_task_top_add_voice);
        top_add_voice_ing = (LinearLayout)findViewById(R.id.moa_activity_new_task_top_add_voice_ing);
        top_add_voice_ing_tv = (TextView)findViewById(R.id.moa_activity_new_task_top_add_voice_ing_tv);
        top_add_picture = (TextView) findViewById(R.id.moa_activity_new_task_top_add_picture);
        top_add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setSingle(false)  //设置是否单选
                        .setViewImage(true) //是否点击放大图片查看
                        .setMaxSelectCount(9) // 图片的最大选择数量
                        .start(AssignTaskInputActivity.this, 200, 2); // 打开相册
            }
        });
        top_add_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!requestPermissions.checkPermissionAllGranted(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
                    requestPermissions.requestPermissions(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
                } else {
                    isVoiceIng = 1;
                    add_voice.setEnabled(false);
                    top_add_voice.setEnabled(false);
                    // As on the bottom start button, the cursor is saved before the placeholder
                    // span goes in.
                    nowLocation = mEditor.getSelectionStart();
                    System.out.println("===============================nowLocation:"+nowLocation);
                    sBuilder = InsertPictureMethod.setSpannableing(getResources(), mEditor, CommonUtils.getScreenWidth(AssignTaskInputActivity.this));
                    add_voice.setVisibility(View.GONE);
                    top_add_voice.setVisibility(View.GONE);
                    add_voice_ing.setVisibility(View.VISIBLE);
                    top_add_voice_ing.setVisibility(View.VISIBLE);
                    reVoice.startRecording();
                    setTimer();
                }
            }
        });
        top_add_voice_ing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!requestPermissions.checkPermissionAllGranted(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
                    requestPermissions.requestPermissions(AssignTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
                } else {
                    // Both stop buttons stay disabled until the 4004 message enables them again
                    // after the upload.
                    add_voice_ing.setEnabled(false);
                    top_add_voice_ing.setEnabled(false);
                    isVoiceIng = 0;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        recLen = 0;
                        add_voice_ing_tv.setText("00:00");
                        top_add_voice_ing_tv.setText("00:00");
                    }
                    // Same ending and upload as the bottom stop button, reported to `handler` as
                    // 4004.
                    new Thread() {
                        public void run() {

                            File file = reVoice.finishRecord();
                            Map<String, Object> map = FileCacheUtil.uploadFile("moa/uploadFile.do", file, "audio/amr");
                            Map<String,Object> map_ = new HashMap<>();
                            map_.put("file",file);
                            map_.put("voiceUri",map.get("server_file_name"));
                            Message message = new Message();
                            message.what = 4004;
                            message.obj = map_;
                            handler.sendMessage(message); // 发送结果
                        }
                    }.start();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && data != null) {
            // The editor is focused first so that inserted pictures land at its cursor.
            mEditor.setFocusable(true);
            mEditor.setFocusableInTouchMode(true);
            mEditor.requestFocus();
            mEditor.requestFocusFromTouch();
            selectPath1 = data.getStringArrayListExtra("select_result");//选中的图片路径
            // Pictures are uploaded one after another on this thread, each posting its own 100
            // message, so they are inserted in the order they were selected. A null content type
            // is passed for pictures.
            new Thread() {
                public void run() {
                    for (final String path : selectPath1) {
                        Map<String, Object> map = FileCacheUtil.uploadFile("moa/uploadFile.do", new File(path), null);
                        System.out.println("服务端返回uri=" + (String) map.get("server_file_name"));
                        Map<String,Object> map_ = new HashMap<>();
                        map_.put("path",path);
                        map_.put("uri",map.get("server_file_name"));
                        Message message = new Message();
                        message.obj = map_;
                        message.what = 100;
                        handler.sendMessage(message);
                    }
                    super.run();
                }
            }.start();
        } else if (requestCode == 1000 && data != null) {
            // The result carries the chosen publisher; only its personnel_name is shown.
            releasepersonMap = (SerializableMap) data.getSerializableExtra("releasepersonMap");
            choice_Release_Person.setText(releasepersonMap.getMap().get("personnel_name").toString());
        } else if (requestCode == 2000 && data != null) {
            feedbackList = ((SerializableList) data.getSerializableExtra("selectedList")).getList();
            // Names are joined with commas, e.g. two picks 张三 and 李四 give "张三,李四"; an empty
            // selection gives an empty label.
            StringBuffer sb_name = new StringBuffer();
            for (int i = 0; i < feedbackList.size(); i++) {
                if (i != 0) {
                    sb_name.append(",");
                }
                sb_name.append(feedbackList.get(i).get("personnel_name"));
            }
            choice_Assign.setText(sb_name.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Choice_Assign:
                // The current feedbackList is sent along so the picker opens with the earlier
                // choice; its result returns as request code 2000.
                Intent it = new Intent(this, ChoiceFeedbackPersonActivity.class);
                it.putExtra("type", 200);
                it.putExtra("type_id", 3);
                it.putExtra("title_name", "选择反馈人");
                Bundle dataD = new Bundle();
                SerializableList s_ = new SerializableList();
                s_.setList(feedbackList);
                dataD.putSerializable("list", s_);
                it.putExtras(dataD);
                startActivityForResult(it, 2000);
                break;
                case R.id.Choice_Deadline:
                // The picker starts from the deadline text shown and writes the chosen value back
                // into choice_Deadline.
                new DateTimePickDialogUtil(this, choice_Deadline.getText().toString()).dateTimePicKDialog(choice_Deadline, null);
                break;
                case R.id.Choice_Feedback_Period:
                    // The shown label's index is the preselected position; a label not in the list
                    // gives -1. The chosen label is written back, and submit maps it to its
                    // value_code.
                    showSelectDialog(FeedbackTime_list	, FeedbackTime_list.indexOf(choice_Feedback_Period.getText().toString()), new PopUpWindowCallBack() {
                        @Override
                        public void select(int position) {
                            choice_Feedback_Period.setText(FeedbackTime_list.get(position));
                        }
                    });
                break;

            case R.id.Choice_ReminderTime:
                showSelectDialog(ReminderTime_list	, ReminderTime_list.indexOf(choice_Reminder_Time.getText().toString()), new PopUpWindowCallBack() {
                    @Override
                    public void select(int position) {
                        choice_Reminder_Time.setText(ReminderTime_list.get(position));
                    }
                });
                break;
                case R.id.head_image:
                    // Disabled first so repeated taps cannot post twice; the recording,
                    // validation-failure and server-failure paths enable it again.
                    head_image.setEnabled(false);
                    System.out.println(mEditor.getText().toString());
                    if(isVoiceIng==0) {
                        sendHttpClient();
                    }else{
                        showToast_Bottom("录音中...");
                        head_image.setEnabled(true);
                    }
                    break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // The floating toolbar appears once the scroll passes the top layout's height minus the
        // toolbar's own height, e.g. 800 and 120 show it from scrollY 680.
        if(scrollY>=topLayout.getHeight()-addLayout.getHeight()){
            addLayout.setVisibility(View.VISIBLE);
        }else{
            addLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a title, at least one feedback person, non-empty editor text and both periods in
     * their dictionaries, which arrive after the task details. task_pid carries the task_id this
     * page was opened with, and info is built from the editor text by InsertPictureMethod.geturi.
     */
    private void sendHttpClient() {
        if(TextUtils.isEmpty(ET_title.getText())||feedbackList.size()<=0||mEditor.getText().toString().equals("")
                ||FeedbackTime_list.indexOf(choice_Feedback_Period.getText().toString())<0
                ||ReminderTime_list.indexOf(choice_Reminder_Time.getText().toString())<0){
            showToast_Bottom("请将新建任务信息填写完整");
            head_image.setEnabled(true);
        }else {
            // Publisher fields come from the loaded task details, not from releasepersonMap, and
            // task_type_id is also copied from those details.
            Map<String, Object> mHttpParams = new HashMap<>();
            mHttpParams.put("task_title", ET_title.getText());
            mHttpParams.put("publish_user_id", initializationList.get("publish_user_id"));
            mHttpParams.put("publish_user_code", initializationList.get("publish_user_code"));
            mHttpParams.put("publish_user_name", initializationList.get("publish_user_name"));
            // The feedback people are renamed by conversionList and sent as a JSON array; the
            // editor content is sent as JSON of what geturi extracts from its text.
            mHttpParams.put("feedback", new Gson().toJson(conversionList(feedbackList)));
            mHttpParams.put("info", new Gson().toJson(InsertPictureMethod.geturi(mEditor.getText().toString())));
            mHttpParams.put("finish_time", choice_Deadline.getText());
            // indexOf looks up the entry whose value_meaning matches the shown label and sends its
            // value_code; the check above made sure both labels are in their lists.
            mHttpParams.put("feedback_cycle", FeedbackTime.get(FeedbackTime_list.indexOf(choice_Feedback_Period.getText().toString())).get("value_code").toString());
            mHttpParams.put("remind_time", ReminderTime.get(ReminderTime_list.indexOf(choice_Reminder_Time.getText().toString())).get("value_code").toString());
            mHttpParams.put("task_pid", task_id);
            mHttpParams.put("task_type_id", initializationList.get("task_type_id"));
            mHttpParams.put("task_type_name", task_type_text.getText().toString());
            // The reply is handled as 200, which either returns the new task and finishes or
            // enables submit again.
            HttpUtil.asyncPostMsg("ioa/createTask.do", this, mHttpParams,new DictcallBack(200));
        }
    }

    /**
     * 将反馈人字段转换为本地定义字段
     *
     * @param data
     * @return
     */
    private List<Map<String, Object>> conversionList(List<Map<String, Object>> data) {
        // Builds a new list in the same order, renaming personnel_id, personnel_shortcode and
        // personnel_name to feedback_user_id, feedback_user_code and feedback_user_name. An empty
        // input gives an empty list.
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("feedback_user_id", data.get(i).get("personnel_id"));
            map.put("feedback_user_code", data.get(i).get("personnel_shortcode"));
            map.put("feedback_user_name", data.get(i).get("personnel_name"));
            list.add(map);
        }
        return list;
    }


    /**
     * The keyboard is hidden first. If the cursor sits inside any ImageSpan, the handler returns
     * without showing it; voice spans also open NewTaskActivity with the span's text. Otherwise
     * the keyboard is shown again.
     */
    private View.OnClickListener textListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);//隐藏键盘
            Spanned spanned = mEditor.getText();// 获取内容
            ImageSpan imageSpan[] = spanned.getSpans(0, spanned.length(), ImageSpan.class);//寻找相对位置所在的位置
            int index = mEditor.getSelectionStart(); // 获取光标所在位置
            for (ImageSpan span : imageSpan) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                // The span's end is excluded, so a cursor just after a span counts as outside it.
                if (index >= start && index < end) {
                    String substring = mEditor.getText().toString().substring(start, end);
                    // Compares characters 3 to 10 of the span's text with "voiceUri"; other spans,
                    // such as pictures, only keep the keyboard hidden.
                    if ("voiceUri".equals(substring.substring(3, 11))) {
                        //跳页播放语音，传入语音片段的文本
                        Intent a = new Intent();
                        a.setClass(AssignTaskInputActivity.this,NewTaskActivity.class);
                        a.putExtra("path", mEditor.getText().toString().substring(start,end));
                        startActivity(a);
                    }
                    return;
                }
            }
            imm.showSoftInput(mEditor, 0);
        }
    };

    private void setTimer() {
        // A daemon timer whose first tick comes after one second and then every second, e.g. three
        // ticks after three seconds make recLen 3.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick is sent to `handlers` because this runs on the timer's thread, where
                // views must not be touched.
                Message message = new Message();
                message.what = 1;
                handlers.sendMessage(message); // 发送结果
            }
        }, 1000, 1000);
    }

    @Override
    protected int getContentViewId() {
        // Layout id handed to BaseActivity; the @BindView ids above are looked up in it.
        return R.layout.moa_activity_new_task;
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no ticks reach the handler after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A recording still running is ended so the recorder is not left open; its file is not
        // uploaded.
        if (isVoiceIng == 1) {
            reVoice.finishRecord();
        }
        mp.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome to the base class's permission result helper; a camera or audio tap
        // has to be repeated after a grant.
        requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
    }


}
