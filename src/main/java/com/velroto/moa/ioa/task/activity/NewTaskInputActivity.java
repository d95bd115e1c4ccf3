/*
 * Builds a new task from a form and posts it to the server. On creation it requests the task-type
 * dictionary and the task init data, and only after the init data arrives does it request the two
 * period dictionaries. Network callbacks, upload threads and the recording timer never touch views
 * directly; they post Message objects that handler or handlers run on the main thread. The body is
 * an EditText holding image and voice spans, and taps on it find the span under the caret to open
 * a preview. isVoiceIng, set while recording, blocks body taps, delete, adding pictures and
 * publishing.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.ioa.task.vo.SerializableMap;
import com.velroto.moa.thirdLib.RichEditor.InsertPictureMethod;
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
import com.velroto.moa.util.widget.DateTimePickDialogUtil;
import com.velroto.moa.util.widget.MyScrollView;
import com.velroto.moa.wms.loan.activity.ImagePagerBigActivity;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewTaskInputActivity extends BaseActivity
		implements MyScrollView.OnScrollListener, View.OnClickListener {

	@BindView(id = R.id.moa_activity_new_task_top_layout)
	private LinearLayout topLayout;

	@BindView(id = R.id.moa_activity_new_task_top_add_layout)
	private RelativeLayout addLayout;

	@BindView(id = R.id.head_image)
	private TextView head_image;

	/**
	 * 1 from a record-start tap until a stop tap, otherwise 0.
	 */
	int isVoiceIng = 0;
	// 结束时长
	int EndSize = 0;

	// 计数器，每隔1秒加1
	private int recLen = 0;
	@BindView(id = R.id.add_voice)
	private TextView add_voice;
	@BindView(id = R.id.add_voice_ing)
	private LinearLayout add_voice_ing;
	@BindView(id = R.id.add_voice_ing_tv)
	private TextView add_voice_ing_tv;
	/**
	 * The top_* views are looked up in inItTopView, not bound, and mirror the bottom toolbar so
	 * both show the same recording state.
	 */
	private TextView top_add_voice;
	private LinearLayout top_add_voice_ing;
	private TextView top_add_voice_ing_tv;

	private TextView top_add_picture;
	// 通过接口返回的反馈周期列表
	List<Map<String, Object>> FeedbackTime = new ArrayList<Map<String, Object>>();

	/**
	 * Labels appended by setFRLIST in the same order as FeedbackTime, so an index in this list is
	 * also an index into FeedbackTime.
	 */
	List<String> FeedbackTime_list = new ArrayList<String>();

	// 通过接口返回的提醒周期列表
	List<Map<String, Object>> ReminderTime = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to ReminderTime by index, filled the same way.
	 */
	List<String> ReminderTime_list = new ArrayList<String>();

	@BindView(id = R.id.moa_activity_new_task_assign_person_text)
	private TextView choice_Assign;
	@BindView(id = R.id.moa_activity_new_task_publishers_text)
	private TextView choice_Release_Person;
	@BindView(id = R.id.choice_Feedback_Period)
	private TextView choice_Feedback_Period;
	@BindView(id = R.id.choice_Deadline)
	private TextView choice_Deadline;
	@BindView(id = R.id.moa_activity_new_task_reminder_time_text)
	private TextView choice_Reminder_Time;

	@BindView(id = R.id.ET_title)
	private EditText ET_title;
	@BindView(id = R.id.editor)
	private EditText mEditor;

	@BindView(id = R.id.add_sc)
	private MyScrollView Add_SC;

	@BindView(id = R.id.Choice_Release_Person)
	private RelativeLayout Choice_Release_Person;
	@BindView(id = R.id.Choice_Assign)
	private RelativeLayout Choice_Assign;
	@BindView(id = R.id.Choice_Feedback_Period)
	private RelativeLayout Choice_Feedback_Period;
	@BindView(id = R.id.Choice_Deadline)
	private RelativeLayout Choice_Deadline;
	@BindView(id = R.id.Choice_ReminderTime)
	private RelativeLayout Choice_ReminderTime;

	@BindView(id = R.id.task_type)
	private RelativeLayout task_type;

	@BindView(id = R.id.task_type_text)
	private TextView task_type_text;
	RecordVoiceHelper reVoice = new RecordVoiceHelper(this);

	private Timer timer;

	/**
	 * Publisher used by sendHttpClient; set from the init data (case 3003) or from the chooser
	 * result (request 1000).
	 */
	SerializableMap releasepersonMap = new SerializableMap();
	/**
	 * Chosen feedback persons; passed back to the chooser as the current selection and sent
	 * through conversionList.
	 */
	List<Map<String, Object>> feedbackList = new ArrayList<>();

	Map<String, Object> initializationList = new HashMap<>();

	/**
	 * Set only by the record-start listeners and cleared by the stop listeners, so a repeated
	 * start tap returns early.
	 */
	boolean is_recodring = false;
	/**
	 * The placeholder span from setSpannableing at record start; case 4004 either passes it to
	 * setSpannableText or removes it from the text.
	 */
	ImageSpan sBuilder = null;

	/**
	 * Stays 1 until a type is picked in the task-type dialog.
	 */
	private int task_type_id = 1;

	/**
	 * typeList holds the task-type dictionary entries and type_list their display labels, at the
	 * same indexes.
	 */
	List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
	private List<String> type_list = null;

	/**
	 * Caret position taken when recording starts; case 4004 inserts the clip relative to it.
	 */
	int nowLocation = 0;

	/**
	 * One entry per uploaded picture, pairing the server name ("url") with the local path;
	 * getReturnList looks local paths up by server name.
	 */
	private ArrayList<Map<String, Object>> list_map = new ArrayList<>();

	/**
	 * 点击文本框设置光标时处理图片的方法，
	 */
	private View.OnClickListener textListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps on the body are ignored while recording.
			if(isVoiceIng == 1) {
				return;
			}
			// The keyboard is hidden first and shown again at the end only when the tap did not
			// land on a media span.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditor.getWindowToken(),
					0); // 隐藏键盘
			// 获取字符串对象
			Spanned spanned = mEditor.getText();
			// 获得所有的图片
			ImageSpan[] spans = spanned.getSpans(0, spanned.length(),
					ImageSpan.class);
			// After the tap the caret sits inside the tapped span, so its position picks the span.
			int nowLocation = mEditor.getSelectionStart();
			if (spans.length > 0) {
				// Rebuilds return_list so the image preview gets the local path of every image
				// span.
				getReturnList(spanned,spans);
				// Counts image spans up to and including the tapped one, so j-1 is its zero-based
				// index among the images.
				int j = 0;
				for (ImageSpan span2 : spans) {
					int start = spanned.getSpanStart(span2);
					int end = spanned.getSpanEnd(span2);
					String test = mEditor.getText().toString()
							.substring(start, end);
					final int widthMax = 10;
					// Span texts of 10 characters or fewer are skipped; longer ones carry an
					// 8-character marker at indexes 3 to 10.
					if (test.length() > widthMax) {
						String is_img = test.substring(3,11);
						if("imgUri=/".equals(is_img)) {
							++j;
						}
						// The span's range is [start, end), so a caret at end belongs to the next
						// span.
						if (nowLocation >= start && nowLocation < end) {
							if("voiceUri".equals(is_img)) {
								Intent intent = new Intent();
								intent.setClass(NewTaskInputActivity.this,
										NewTaskActivity.class);
								intent.putExtra("path", mEditor.getText()
										.toString().substring(start, end));
								startActivity(intent);
							}else if("imgUri=/".equals(is_img)) {
								Intent intent = new Intent();
								intent.setClass(NewTaskInputActivity.this, ImagePagerBigActivity.class);
								intent.putStringArrayListExtra("path", return_list);
								intent.putExtra("position", j-1);
								startActivity(intent);

							}
							// Returning here leaves the keyboard hidden while the preview opens.
							return;
						}
					}

				}
			}
			imm.showSoftInput(mEditor, 0);
		}
	};

	/**
	 * Requests the task-type dictionary. The reply goes to handler as what 1002, which reads the
	 * first entry's datas and enables the task-type row.
	 */
	private void gettasktypelist() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dict_code", "DATA00027");
		HttpUtil.asyncGetMsg("ioa/getDictData.do", this, map,
				new HttpCallbackImpl() {

			@Override
			public void onSuccess(Map<String, Object> resultMap) {
				String dataInit = resultMap.get("return_msg")
						.toString();
				Message msg = new Message();
				msg.obj = dataInit;
				msg.what = 1002;
				handler.sendMessage(msg);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) { // handle message
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					recLen++;
					add_voice_ing_tv.setText(SetToTimer.secToTime(recLen));
					top_add_voice_ing_tv.setText(SetToTimer.secToTime(recLen));
					break;
			}
		}
	};

	ArrayList<String> selectPath1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			super.handleMessage(msg);
			switch (msg.what) {

				case 100:
					Map<Object, Object> files = (Map<Object, Object>) msg.obj;
					// A picture whose upload gave no server name is left out and the user told.
					if (CommonUtils.isEmpty((String) files.get("uri"))) {
						showToast_Bottom("图片上传失败");
						break;
					}

					Log.i("上传成功后更新Editor：", files.get("path").toString());
					// 插入图片
					InsertPictureMethod.setSpannable(mEditor,
							files.get("path").toString(),
							files.get("uri").toString());
					Map<String, Object> map = new HashMap<>();
					map.put("url", files.get("uri").toString());
					map.put("path", files.get("path").toString());
					// Recorded after a successful insert, so only pictures that uploaded can be
					// previewed.
					list_map.add(map);
					System.out.println(mEditor.getText().toString());
					break;
				case 200:// 发布结果
					Map<Object, Object> ret_map = CommonUtils.handleMsg(
							(String) msg.obj, Map.class);

					Log.i("初始化数据：", msg.obj.toString());

					// ret_code "000" means success; setResult(100) reports that to the caller
					// before closing. On any other code the publish button is enabled again so the
					// user can retry.
					if (ret_map.get("ret_code").equals("000")) {
						showToast_Bottom("发布成功");
						setResult(100);
						finish();

					} else {
						showToast_Bottom((String) ret_map.get("ret_msg"));
						head_image.setEnabled(true);
					}
					break;
				case 2002:

					Map<Object, Object> ret2 = CommonUtils.handleMsg(
							(String) msg.obj, Map.class);

					Log.i("数据字典表：", msg.obj.toString());

					if (ret2.get("ret_code").equals("000")) {
						List<Map<String, Object>> ret_data = (List<Map<String, Object>>) ret2
								.get("ret_data");
						// Entries are matched by dict_code, and other entries are ignored. If one
						// dictionary is missing, its list stays empty and sendHttpClient keeps
						// refusing the form.
						for (int i = 0; i < ret_data.size(); i++) {
							if (ret_data.get(i).get("dict_code")
									.equals("DATA00025")) {
								FeedbackTime = (List<Map<String, Object>>) ret_data
										.get(i).get("datas");
							} else if (ret_data.get(i).get("dict_code")
									.equals("DATA00026")) {
								ReminderTime = (List<Map<String, Object>>) ret_data
										.get(i).get("datas");
							}

						}
						// Enabling the pickers only after setFRLIST means they never open on empty
						// label lists.
						setFRLIST();
						Choice_Feedback_Period.setEnabled(true);
						Choice_ReminderTime.setEnabled(true);
					} else {
						showToast_Bottom((String) ret2.get("ret_msg"));
					}
					break;
				case 3003:// 获取初始化数据并全部显示
					Map<Object, Object> ret_map1 = CommonUtils.handleMsg(
							(String) msg.obj, Map.class);

					Log.i("初始化数据：", msg.obj.toString());

					if (ret_map1.get("ret_code").equals("000")) {
						initializationList = (Map<String, Object>) ret_map1
								.get("ret_data");
						// The init data becomes the default publisher, with the same keys that the
						// publisher chooser returns.
						releasepersonMap.setMap(initializationList);
						choice_Release_Person.setText((String) initializationList.get(
								"personnel_name"));
						// The period dictionaries are requested only after the init data succeeds.
						getList();

					} else {
						showToast_Bottom((String) ret_map1.get("ret_msg"));
					}
					break;

				case 1002: {
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1 = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
					if (CommonUtils.getO(map1, "ret_code").equals("000")) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) map1
								.get("ret_data");

						// Only the first returned dictionary is read, and an empty ret_data list
						// throws here.
						Map<String, Object> map4 = list.get(0);
						typeList = CommonUtils.getList(map4, "datas");
						type_list = new ArrayList<String>();
						type_list = CommonUtils.translateList(typeList);
						task_type.setEnabled(true);
					} else {
						showToast_Bottom((String)map1.get("ret_msg"));

					}
					break;
				}
				// DictcallBack.onError sends this, so a failed publish re-enables the publish
				// button.
				case 3:
					head_image.setEnabled(true);
					break;
				case 4004: //语音录音结束写入文字
					// Inserts the finished clip using the caret position and the span saved when
					// recording started, then restores the record buttons. Without a clip or a server
					// name the upload failed: the recording span is taken out and the user is told.
					Map<Object, Object> files_voice = (Map<Object, Object>) msg.obj;
					if (files_voice == null || CommonUtils.isEmpty((String) files_voice.get("voiceUri"))) {
						mEditor.getText().removeSpan(sBuilder);
						showToast_Bottom("录音上传失败");
					} else {
						// Duration is read from the recorded file, not taken from recLen, which
						// the stop tap has already reset.
						EndSize = reVoice.getVoiceDuration((File)files_voice.get("file"));
						InsertPictureMethod.setSpannableText(getResources(),
								mEditor,EndSize,CommonUtils.getScreenWidth(NewTaskInputActivity.this),
								(String) files_voice.get("voiceUri"),nowLocation,sBuilder);
					}
					// The record buttons are restored whether the upload succeeded or failed.
					add_voice.setVisibility(View.VISIBLE);
					add_voice.setEnabled(true);
					top_add_voice.setVisibility(View.VISIBLE);
					top_add_voice.setEnabled(true);
					add_voice_ing.setVisibility(View.GONE);
					add_voice_ing.setEnabled(true);
					top_add_voice_ing.setVisibility(View.GONE);
					top_add_voice_ing.setEnabled(true);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The deadline default is set before any network work. The type request and the init
		// request then run in parallel and reply through handler.
		super.onCreate(savedInstanceState);
		setTitle("新建任务");
		head_image.setText("发布");
		choice_Deadline.setText(getSimpleDate());
		initView();
		gettasktypelist();
		initialization();
	}

	/**
	 * Appends each label in dictionary order, which keeps every label at the same index as its
	 * entry. These lists are filled only here, once per successful what 2002.
	 */
	private void setFRLIST() {
		for (int i = 0; i < FeedbackTime.size(); i++) {
			FeedbackTime_list.add((String) FeedbackTime.get(i)
					.get("value_meaning"));
		}
		for (int i = 0; i < ReminderTime.size(); i++) {
			ReminderTime_list.add((String) ReminderTime.get(i).get(
					"value_meaning"));
		}
	}

	/**
	 * Both period dictionaries are fetched in one request, and the reply arrives as what 2002.
	 */
	private void getList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dict_code", "DATA00025,DATA00026");
		HttpUtil.asyncGetMsg("ioa/getDictData.do",
				this, map, new DictcallBack(2002));
	}

	/**
	 * Sends an empty parameter map; the reply arrives as what 3003.
	 */
	private void initialization() {
		Map<String, Object> map = new HashMap<String, Object>();
		HttpUtil.asyncGetMsg("ioa/initTask.do",
				this, map, new DictcallBack(3003));
	}

	/**
	 * 获取当前时间 获取20:00
	 *
	 * @return yyyy-MM-dd HH:mm
	 */
	@SuppressLint("SimpleDateFormat")
	private String getSimpleDate() {
		// Example: at hour 19 this returns today's date plus "20:00"; at hour 20 or later it
		// returns tomorrow's. The date comes from the default calendar and time zone.
		SimpleDateFormat sdf_HH = new SimpleDateFormat("HH");
		Date current_Date = new Date(System.currentTimeMillis());
		int current_HH = Integer.parseInt(sdf_HH.format(current_Date));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		Date now = new Date(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		if (current_HH < 20) {
			String time = sdf.format(now);
			return time + "20:00";
		}
		String nextDay = sdf.format(cal.getTime());
		return nextDay + "20:00";
	}

	private void initView() {
		// Scroll events drive onScroll, which shows the floating toolbar.
		Add_SC.setOnScrollListener(this);
		inItTopView();
		mEditor.setOnClickListener(textListener);

		head_image.setOnClickListener(this);
		task_type.setOnClickListener(this);
		Choice_Release_Person.setOnClickListener(this);
		Choice_Assign.setOnClickListener(this);
		Choice_Deadline.setOnClickListener(this);
		Choice_Feedback_Period.setOnClickListener(this);
		Choice_ReminderTime.setOnClickListener(this);

		// Kept disabled until the period dictionaries arrive in case 2002, and the task type until
		// its list arrives in case 1002.
		Choice_Feedback_Period.setEnabled(false);
		Choice_ReminderTime.setEnabled(false);
		task_type.setEnabled(false);

		ET_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				int count = ET_title.getLineCount();
				// 标题最多两行，超出时删除刚输入的字符
				if (count > 2) {
					String str = editable.toString();
					//获取光标在此的位置
					int curPos = ET_title.getSelectionStart();
					if (curPos == ET_title.getSelectionEnd() && curPos < str.length() && curPos >= 1) {
						str = str.substring(0, curPos - 1) + str.substring(curPos);
					} else {
						str = str.substring(0, editable.length() - 1);
					}
					ET_title.setText(str);
					ET_title.setSelection(ET_title.getText().length());
				}
			}
		});


		mEditor.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("录音中点击软键盘删除按键------------------------>");
				// While recording, the delete key-down is consumed so the text cannot change
				// around the pending span. Returning false lets the editor handle the key
				// normally.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isVoiceIng == 1) {
						showToast_Bottom("录音中...");
						return true;
					} else {
						return false;
					}

				}
				return false;
			}
		});

		//添加图片
		findViewById(R.id.add_picture).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the selector with request code 200 (camera allowed, up to 9
						// images); the result comes back in onActivityResult.
						if (isVoiceIng == 0) {
							ImageSelector.builder().useCamera(true).setSingle(false)
									.setViewImage(true).setMaxSelectCount(9).start(NewTaskInputActivity.this,
									200, 2);
						} else {
							showToast_Bottom("录音中不能添加图片");
						}

					}
				});

		//启动录音 add_voice
		add_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without audio permission it only asks for it, so the user has to tap again after
				// granting.
				if (!requestPermissions.checkPermissionAllGranted(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
					requestPermissions.requestPermissions(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
					return;
				}
				// Set before the is_recodring check, so a repeated tap during recording changes
				// nothing else.
				isVoiceIng = 1;
				if (is_recodring) {
					return;
				}
				is_recodring = true;
				add_voice.setEnabled(false);
				top_add_voice.setEnabled(false);
				// The caret is taken before the placeholder span is inserted.
				nowLocation = mEditor.getSelectionStart();
				sBuilder = InsertPictureMethod.setSpannableing(getResources(),
						mEditor,CommonUtils.getScreenWidth(NewTaskInputActivity.this));
				add_voice.setVisibility(View.GONE);
				top_add_voice.setVisibility(View.GONE);
				add_voice_ing.setVisibility(View.VISIBLE);
				top_add_voice_ing.setVisibility(View.VISIBLE);
				reVoice.startRecording();
				// 开始计时
				setTimer();
			}
		});

		//录音中点击结束录音并上传
		add_voice_ing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!requestPermissions.checkPermissionAllGranted(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
					requestPermissions.requestPermissions(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
					return;
				}
				add_voice_ing.setEnabled(false);
				top_add_voice_ing.setEnabled(false);

				// recLen grows only on timer ticks, the first one second after start. A stop tap
				// before that is refused and the stop buttons are enabled again.
				if (recLen < 1) {
					showToast_Bottom("录音时间不能小于1秒");
					add_voice_ing.setEnabled(true);
					top_add_voice_ing.setEnabled(true);
					return;
				}
				isVoiceIng = 0;
				is_recodring = false;
				// 结束计时
				if (timer != null) {
					timer.cancel();
					timer = null;
					recLen = 0;
					add_voice_ing_tv.setText("00:00");
				}
				// Finishing and uploading run off the main thread and report back through handler
				// as what 4004, with no clip if anything throws.
				new Thread() {
					@Override
					public void run() {
						try {
							// finishRecord and uploadFile run here because uploading is network
							// work.
							File files_voice = reVoice.finishRecord();
							Map<Object, Object> map_file = FileCacheUtil.uploadFile("moa/uploadFile.do", files_voice, "audio/amr");
							Map<String, Object> map = new HashMap<>();
							map.put("file", files_voice);
							map.put("voiceUri", map_file.get("server_file_name"));
							Message msg = new Message();
							msg.what = 4004;
							msg.obj = map;
							handler.sendMessage(msg);
						} catch (Exception e) {
							Log.e("录音结束异常打印当前信息", "add:"+e + "===" + mEditor.getText().toString());
							handler.sendEmptyMessage(4004);

						}
					}
				}.start();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Delegates unchanged to the base class.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 200 is the image selector's request. The editor takes focus before the uploads
		// start.
		if (requestCode == 200 && data != null) {
			// 图片上传

			mEditor.setFocusable(true);
			mEditor.setFocusableInTouchMode(true);
			mEditor.requestFocus();
			mEditor.requestFocusFromTouch();
			selectPath1 = data.getStringArrayListExtra("select_result");

			// Uploads run one after another, each posting its own what-100 message, so pictures
			// are inserted in the order they were selected.
			new Thread() {
				public void run() {
					for (String string : selectPath1) {
						Map<Object, Object> map_file = FileCacheUtil
								.uploadFile("moa/uploadFile.do", new File(
										string), null);
						Log.i("上传图片成功返回路径：", String.valueOf(map_file
								.get("server_file_name")));
						Map<Object, Object> map = new HashMap<Object, Object>();
						map.put("path", string);
						map.put("uri",
								map_file.get("server_file_name"));
						Message msg = new Message();
						msg.obj = map;
						msg.what = 100;
						handler.sendMessage(msg);
					}
					super.run();
				}
			}.start();
		}
		// Code 1000 is the publisher chooser; the returned map replaces the default from the init
		// data.
		if (requestCode == 1000 && data != null) {
			releasepersonMap = (SerializableMap) data
					.getSerializableExtra("releasepersonMap");
			choice_Release_Person.setText(releasepersonMap.getMap()
					.get("personnel_name").toString());
		}
		if (requestCode == 2000 && data != null) {
			feedbackList = ((SerializableList) data
					.getSerializableExtra("selectedList")).getList();
			StringBuffer nameBuffer = new StringBuffer();
			// Joins the chosen names with commas; two persons named A and B show as "A,B".
			for (int i = 0; i < feedbackList.size(); i++) {
				if (i != 0) {
					nameBuffer.append(",");
				}
				nameBuffer.append(feedbackList.get(i).get("personnel_name"));

			}
			choice_Assign.setText(nameBuffer.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.task_type:
				// The dialog preselects the current label's index, which is -1 when the label is
				// not in type_list.
				showSelectDialog(type_list, type_list.indexOf(task_type_text.getText().toString()),new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						task_type_id = Integer.parseInt(typeList.get(position).get("value_code").toString());
						task_type_text.setText(type_list.get(position));
						// For any type other than "任务", the period pickers are locked to "不限" and
						// "不提醒". sendHttpClient then needs both labels to be present in the
						// dictionaries.
						if (!"任务".equals(type_list.get(position))) {
							Choice_Feedback_Period.setEnabled(false);
							Choice_ReminderTime.setEnabled(false);
							choice_Feedback_Period.setText("不限");
							choice_Reminder_Time.setText("不提醒");
						} else {
							Choice_Feedback_Period.setEnabled(true);
							Choice_ReminderTime.setEnabled(true);
						}
					}
				});
				break;

			case R.id.head_image:
				// Disabled at once so a second tap cannot publish twice. It is enabled again on a
				// refusal, a failed ret_code or a request error.
				head_image.setEnabled(false);
				System.out.println(mEditor.getText().toString());

				if (isVoiceIng == 0) {
					sendHttpClient();
				} else {
					showToast_Bottom("录音中...");
					head_image.setEnabled(true);
				}

				break;
			case R.id.Choice_Release_Person:
				Intent intent2 = new Intent(NewTaskInputActivity.this,
						ChoicePersonActivity.class);
				// The chooser's result comes back with request code 1000.
				intent2.putExtra("type", 100);
				intent2.putExtra("type_id", 2);
				intent2.putExtra("title_name", "选择发布人");
				startActivityForResult(intent2, 1000);
				break;
			case R.id.Choice_Assign:
				Intent intent = new Intent(NewTaskInputActivity.this,
						ChoiceFeedbackPersonActivity.class);
				intent.putExtra("type_id", 3);
				intent.putExtra("type", 200);
				intent.putExtra("title_name", "选择反馈人");
				Bundle bundle = new Bundle();
				SerializableList serializableList = new SerializableList();
				// The current selection is handed to the chooser, so its result replaces
				// feedbackList rather than adding to it.
				serializableList.setList(feedbackList);
				bundle.putSerializable("list", serializableList);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2000);
				break;
			case R.id.Choice_Feedback_Period:
				showSelectDialog(FeedbackTime_list, FeedbackTime_list.indexOf(choice_Feedback_Period.getText()
						.toString()), new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						choice_Feedback_Period.setText(FeedbackTime_list.get(position));
					}
				});
				break;
			case R.id.Choice_Deadline:
				DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
						this, false, choice_Deadline.getText().toString());
				// The picker writes straight into choice_Deadline, and sendHttpClient sends that
				// text unchanged.
				dateTimePicKDialog2.dateTimePicKDialog(choice_Deadline, null);
				break;
			case R.id.Choice_ReminderTime:
				showSelectDialog(ReminderTime_list, ReminderTime_list.indexOf(choice_Reminder_Time.getText().toString()),new PopUpWindowCallBack() {
					@Override
					public void select(int position) {
						choice_Reminder_Time.setText(ReminderTime_list.get(position));
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * 上传数据
	 */
	private void sendHttpClient() {
		// Title, at least one feedback person and editor content are all required, and both periods
		// must be in their dictionaries, which arrive after the default publisher.
		if (TextUtils.isEmpty(ET_title.getText()) || feedbackList.size() == 0
				|| mEditor.getText().toString().equals("")
				|| FeedbackTime_list.indexOf(choice_Feedback_Period.getText().toString()) < 0
				|| ReminderTime_list.indexOf(choice_Reminder_Time.getText().toString()) < 0) {
			showToast_Bottom("请将新建任务信息填写完整");
			head_image.setEnabled(true);
		} else {
			// The checks above make sure both period labels have an index in their lists, so the
			// lookups below cannot get -1.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("task_title", ET_title.getText());
			// The cast requires personnel_id to be held as an Integer; any other number type
			// throws ClassCastException.
			map.put("publish_user_id", ((Integer) releasepersonMap.getMap().get(
					"personnel_id")).intValue());
			map.put("publish_user_code", releasepersonMap.getMap().get(
					"personnel_shortcode"));
			map.put("publish_user_name", releasepersonMap.getMap().get(
					"personnel_name"));
			map.put("feedback", new Gson().toJson(conversionList(feedbackList)));
			map.put("info",
					new Gson().toJson(InsertPictureMethod.geturi(mEditor
							.getText().toString())));
			map.put("finish_time", choice_Deadline.getText());
			// The label's index in FeedbackTime_list picks the parallel dictionary entry, so its
			// value_code is sent rather than the label. For example, the label at index 2 sends
			// FeedbackTime.get(2)'s value_code.
			map.put(
					"feedback_cycle",
					FeedbackTime.get(
									FeedbackTime_list.indexOf(choice_Feedback_Period
											.getText().toString()))
							.get("value_code").toString());
			map.put(
					"remind_time",
					ReminderTime.get(
									ReminderTime_list.indexOf(choice_Reminder_Time
											.getText().toString()))
							.get("value_code").toString());
			map.put("task_pid", 0);
			map.put("task_type_id", task_type_id);
			map.put("task_type_name", task_type_text.getText().toString());

			// The reply arrives as what 200 on success or what 3 on error.
			HttpUtil.asyncPostMsg("ioa/createTask.do",this, map,
					new DictcallBack(200));
		}
	}

	/**
	 * Forwards a reply's return_msg to handler under the code it was built with. Every error goes
	 * to what 3 whatever that code is.
	 */
	class DictcallBack extends HttpCallbackImpl {

		int WHAT = 0;

		public DictcallBack(int i) {
			WHAT = i;
		}

		@Override
		public void onSuccess(Map<String, Object> resultMap) {

			Message msg = new Message();
			msg.what = WHAT;
			msg.obj = resultMap.get("return_msg");
			handler.sendMessage(msg);
		}

		@Override
		public void onError(Map<String, Object> resultMap) {
			Message msg = new Message();
			// what 3 only re-enables the publish button, so a failed init or dictionary request
			// leaves its pickers disabled.
			msg.what = 3;
			handler.sendMessage(msg);
			super.onError(resultMap);

		}
	}

	/**
	 * Renames each person's personnel_id, personnel_shortcode and personnel_name to the
	 * feedback_user_* keys the publish request sends, keeping list order.
	 */
	private List<Map<String, Object>> conversionList(
			List<Map<String, Object>> list) {
		List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("feedback_user_id", list.get(i).get("personnel_id"));
			map.put("feedback_user_code", list.get(i).get("personnel_shortcode"));
			map.put("feedback_user_name", list.get(i).get("personnel_name"));
			lists.add(map);
		}
		return lists;
	}

	private ArrayList<String> return_list = new ArrayList<String>();

	/**
	 * 收集编辑框中所有图片对应的本地路径
	 */
	protected void getReturnList(Spanned spanned, ImageSpan[] spans) {
		return_list.clear();

		for (ImageSpan span2 : spans) {
			int start = spanned.getSpanStart(span2);
			int end = spanned.getSpanEnd(span2);
			// 获得整个文本信息
			String test = mEditor.getText().toString().substring(start, end);
			final int widthMax = 10;
			if (test.length() > widthMax) {
				String img_end = test.substring(3,11);
				if("imgUri=/".equals(img_end)) {
					// Example: for a 20-character span text, substring(10) keeps characters 10 to
					// 19, and dropping the last 3 leaves 10 to 16. That part starts at the "/"
					// that ends the marker and is matched against the stored server names.
					String filename = test.substring(10);
					filename = filename.substring(0,filename.length() - 3);
					for (int i = 0; i < list_map.size(); i++) {
						if (list_map.get(i).get("url").equals(filename)) {
							return_list.add(list_map.get(i).get("path").toString());
							break;
						}
					}
				}
			}

		}
	}

	private void setTimer() {
		// A daemon timer: the first tick comes after 1000 ms, then one every 1000 ms. Ticks are
		// posted to handlers because TimerTask runs off the main thread.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handlers.sendMessage(msg);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	@Override
	public void onScroll(int scrollY) {
		// Example: with topLayout 600 px and addLayout 100 px high, the floating toolbar shows
		// from scrollY 500 on.
		if (scrollY >= topLayout.getHeight() - addLayout.getHeight()) {
			addLayout.setVisibility(View.VISIBLE);
		} else {
			addLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the outcome to the base class's permission helper.
		requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.moa_activity_new_task;
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and, if the screen closes mid-recording, ends the recorder.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (isVoiceIng == 1) {
			reVoice.finishRecord();
		}
		super.onDestroy();
	}

	private void inItTopView() {
		// Looked up manually and bound to listeners that repeat the bottom toolbar's. Both record
		// paths share isVoiceIng, is_recodring, sBuilder and the timer.
		top_add_voice = (TextView) findViewById(R.id.moa_activity_new_task_top_add_voice);
		top_add_voice_ing = (LinearLayout) findViewById(R.id.moa_activity_new_task_top_add_voice_ing);
		top_add_voice_ing_tv = (TextView) findViewById(R.id.moa_activity_new_task_top_add_voice_ing_tv);
		top_add_picture = (TextView) findViewById(R.id.moa_activity_new_task_top_add_picture);

		//添加图片
		top_add_picture.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (isVoiceIng == 0) {
							// This picture button checks camera permissions before opening the
							// selector, and returns after asking for them.
							if (!requestPermissions.checkPermissionAllGranted(NewTaskInputActivity.this, PermissionsUtils.BaseCameraPermissions)) {
								requestPermissions.requestPermissions(NewTaskInputActivity.this, PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
								return;
							}
							ImageSelector.builder().useCamera(true).setSingle(false)
									.setViewImage(true).setMaxSelectCount(9).start(NewTaskInputActivity.this,
									200, 2);
						} else {
							showToast_Bottom("录音中不能添加图片");
						}

					}
				});

		//启动录音 top_add_voice
		top_add_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!requestPermissions.checkPermissionAllGranted(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
					requestPermissions.requestPermissions(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
					return;
				}
				isVoiceIng = 1;
				if (is_recodring) {
					return;
				}
				is_recodring = true;
				add_voice.setEnabled(false);
				top_add_voice.setEnabled(false);
				nowLocation = mEditor.getSelectionStart();
				System.out.println("===============================nowLocation:"+nowLocation);
				sBuilder = InsertPictureMethod.setSpannableing(getResources(),
						mEditor,CommonUtils.getScreenWidth(NewTaskInputActivity.this));
				add_voice.setVisibility(View.GONE);
				top_add_voice.setVisibility(View.GONE);
				add_voice_ing.setVisibility(View.VISIBLE);
				top_add_voice_ing.setVisibility(View.VISIBLE);
				reVoice.startRecording();
				// 开始计时
				setTimer();
			}
		});

		//录音中点击结束录音并上传
		top_add_voice_ing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!requestPermissions.checkPermissionAllGranted(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission)) {
					requestPermissions.requestPermissions(NewTaskInputActivity.this, PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
					return;
				}
				// Flags are cleared before the thread starts, so taps on the body and publishing
				// work again while the upload runs.
				isVoiceIng = 0;
				is_recodring = false;
				add_voice_ing.setEnabled(false);
				top_add_voice_ing.setEnabled(false);

				// 结束计时
				if (timer != null) {
					timer.cancel();
					timer = null;
					recLen = 0;
					add_voice_ing_tv.setText("00:00");
					// Both recording labels are reset, so the next recording starts from "00:00"
					// on each toolbar.
					top_add_voice_ing_tv.setText("00:00");
				}
				new Thread() {
					@Override
					public void run() {
						try {
							// Same finish-and-upload path as the bottom stop button, reporting
							// through what 4004.
							File files_voice = reVoice.finishRecord();
							Map<Object, Object> map_file = FileCacheUtil.uploadFile("moa/uploadFile.do", files_voice, "audio/amr");
							Map<String, Object> map = new HashMap<>();
							map.put("file", files_voice);
							map.put("voiceUri", map_file.get("server_file_name"));
							Message msg = new Message();
							msg.what = 4004;
							msg.obj = map;
							handler.sendMessage(msg);
						} catch (Exception e) {
							Log.e("录音结束异常打印当前信息", "top:"+e + "===" + mEditor.getText().toString());
							handler.sendEmptyMessage(4004);

						}
					}
				}.start();
			}
		});
	}
}
