/*
 * Shows a task's details and lets the user reassign it to one person (intent type 1) or give it to
 * several collaborators (type 2). On start it fetches the task with an async GET, and if that
 * fails it rebuilds the screen from a cached JSON file. One Handler moves every result onto the UI
 * thread, keyed by message codes: 101/102/103 for loading, 100 for the submit reply, 1 for the
 * once-a-second playback tick, and 1001/1002 for voice-file loading. Voice and image attachments
 * come from the task's "info" list. Voice playback shares the MediaPlayer, Timer, recLen, EndSize
 * and pause fields across the click, seek, lifecycle and tick code.
 */
package com.velroto.moa.ioa.task.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.task.adapter.TaskDetailsAdapter;
import com.velroto.moa.ioa.task.vo.SerializableList;
import com.velroto.moa.ioa.task.vo.SerializableMap;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.SetToTimer;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.http.HttpCallback;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.MTextView;
import com.velroto.moa.wms.loan.activity.LoanImagePagerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TransferTaskActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Replaced in getVoice, released and set to null in onPause, and recreated in onResume, so
	 * other code must check for null before using it.
	 */
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * True only after the play button paused playback; it tells the play button to resume rather
	 * than restart.
	 */
	private boolean pause = false;
	private String voicePath = "";// 用于记录voice路径
	/**
	 * Total length in milliseconds, as reported by MediaPlayer.getDuration in PrepareListener; the
	 * tick and seek math divide it by 1000 to get whole seconds.
	 */
	private int EndSize = 0;// 音频时长
	/**
	 * Seconds already played, counted up by each timer tick rather than read from the player.
	 */
	private int recLen = 0; // 记录播放时间
	private Timer timer;
	private View headView;
	private ListView listView;
	private EditText title;
	private MTextView assignPersonText;
	private TextView publishersText, choiceDeadLine, feedbackPeriod,
			reminderTime, creater, task_type_text, createrType;
	private RelativeLayout assignPersonLayout, createrLayout;
	private int type;
	/**
	 * dataString holds the last raw reply passed to setMessage.
	 */
	private String task_id, dataString = "";
	/**
	 * Set when the data came from the cache, so a failing cached reply does not ask for the cache
	 * again and loop.
	 */
	private boolean fromCache = false;
	private LinearLayout layout;
	/**
	 * Created as a field on the activity's thread, so messages posted from timer or worker threads
	 * are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:

				Map<String, Object> map = new HashMap<String, Object>();
				map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
				// On "000", type 1 goes to the task list, while type 2 hands ret_data back to the
				// caller with RESULT_OK and closes.
				if (CommonUtils.getO(map, "ret_code").equals("000")) {
						Map<String,Object>  Rmap=(Map<String, Object>) map.get("ret_data");
					if (type == 1) {
						showToast_Bottom("转移任务成功");

						Intent intent = new Intent(TransferTaskActivity.this,
								NewTaskListActivity.class);
						startActivity(intent);
					} else if (type == 2) {
						SerializableMap se = new SerializableMap();
						se.setMap(Rmap);
						Bundle bun = new Bundle();
						// The caller receives the server's ret_data wrapped in a SerializableMap
						// under "select_result".
						bun.putSerializable("select_result", se);
						Intent inte = new Intent();
						inte.putExtras(bun);
						setResult(Activity.RESULT_OK, inte);
						showToast_Bottom("协同任务成功");
						finish();
					}
				} else {
					showToast_Bottom(CommonUtils.getO(map, "ret_msg")
							.toString());
				}
				break;
			case 1:
				// Example: EndSize 10000 gives 10 whole seconds; at recLen 3 the ratio is 0.3 and
				// the seek bar shows 30. Past the end, the controls reset and the timer stops.
				recLen++;
				// If EndSize is under 1000 the limit is 0, so the first tick takes the reset
				// branch.
				if (recLen <= EndSize / 1000) {
					voicePlayingTime.setText(SetToTimer.secToTime(recLen));
					float a = (float) recLen / (EndSize / 1000);
					System.out.println("a=" + a);
					voiceSeekBar.setProgress((int) (a * 100.0));
				} else {
					voicePlayButton.setImageResource(R.drawable.player_play);
					voiceSeekBar.setProgress(0);
					voicePlayingTime.setText("00:00");
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
						recLen = 0;
					}
				}
				break;
			case 101:
				String result = msg.obj.toString();
				setMessage(result);
				break;
			case 102:
				// Taken when the network call failed or the reply was not "000"; the cache file is
				// keyed by the task id, and nothing happens if it is absent.
				String file = FileCacheUtil
						.findFileInCache("taskDetails_" + task_id);
				if (file != null && !file.equals("")) {
					readString(file);
				}
				break;
			case 103:
				Gson gson = new Gson();
				// The cache file holds the reply as a JSON string literal, so Gson unwraps it back
				// into the raw reply text.
				dataString = gson.fromJson(msg.obj.toString(), String.class);
				fromCache = true;
				setMessage(dataString);
				break;
			case 1001:
				voicePath = msg.obj.toString();
				playVoice();
				break;
			case 1002:
				showToast_Bottom("加载声音失败");
				break;
			default:
				break;
			}
		}
	};
	private TextView voicePlayingTime;
	private SeekBar voiceSeekBar;
	private TextView voiceCancel;
	private TextView voiceAllTime;
	private ImageView voicePlayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A type other than 1 or 2 leaves the title and labels unset, and submit sends no user
		// list.
		type = getIntent().getIntExtra("type", 0);
		task_id = getIntent().getStringExtra("task_id");

		if (type == 1) {
			setTitle("转移任务");
		} else if (type == 2) {
			setTitle("协同任务");
		}
		// The header must be inflated before inItView, because most fields are looked up inside it
		// rather than in the activity layout.
		headView = LayoutInflater.from(this).inflate(
				R.layout.moa_activity_task_details_head, null);
		inItView();
	}

	@SuppressLint("WrongViewCast")
	private void inItView() {
		listView = (ListView) findViewById(R.id.moa_activity_task_details_list);
		task_type_text = (TextView) headView
				.findViewById(R.id.task_type_text);
		title = (EditText) headView
				.findViewById(R.id.moa_activity_task_details_head_ET_title);
		publishersText = (TextView) headView
				.findViewById(R.id.moa_activity_task_details_head_publishers_text);
		assignPersonText = (MTextView) headView
				.findViewById(R.id.moa_activity_task_details_head_assign_person_text);
		assignPersonText.setTextColor(getResources()
				.getColor(R.color.font_gray));
		assignPersonLayout = (RelativeLayout) headView
				.findViewById(R.id.moa_activity_task_detauls_head_assign_person_layout);
		assignPersonLayout.setVisibility(View.GONE);

		createrType = (TextView) headView
				.findViewById(R.id.moa_activity_new_task_creater_type);
		creater = (TextView) headView
				.findViewById(R.id.moa_activity_task_details_head_creater_text);
		creater.setText("");
		createrLayout = (RelativeLayout) headView
				.findViewById(R.id.moa_activity_new_task_creater_layout);
		createrLayout.setOnClickListener(this);
		TextView head_image = (TextView) findViewById(R.id.head_image);
		if (type == 1) {
			createrType.setText("转移");
			head_image.setText("转移");
		} else if (type == 2) {
			createrType.setText("协同");
			head_image.setText("协同");
		}
		head_image.setOnClickListener(this);
		choiceDeadLine = (TextView) headView
				.findViewById(R.id.moa_activity_task_details_head_choice_Deadline);
		feedbackPeriod = (TextView) headView
				.findViewById(R.id.moa_activity_task_details_head_choice_Feedback_Period);
		reminderTime = (TextView) headView
				.findViewById(R.id.moa_activity_task_details_head_reminder_time_text);

		layout = (LinearLayout) findViewById(R.id.moa_activity_task_details_voice_layout);
		voicePlayButton = (ImageView) findViewById(R.id.moa_activity_task_details_voice_play);
		voicePlayingTime = (TextView) findViewById(R.id.moa_activity_task_details_voice_time_ing);
		voiceAllTime = (TextView) findViewById(R.id.moa_activity_task_details_voice_time_end);
		voiceSeekBar = (SeekBar) findViewById(R.id.moa_activity_task_details_seekBar1);
		voiceCancel = (TextView) findViewById(R.id.moa_activity_task_details_voice_cancel);
		layout.setVisibility(View.GONE);
		title.setEnabled(false);
		getMessage();
		voiceInit();
	}

	/**
	 * Async GET of the task. A success hands "return_msg" to setMessage through code 101, and any
	 * error goes to the cache path (102).
	 */
	private void getMessage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("task_id", task_id);
		HttpUtil.asyncGetMsg("ioa/getTaskInfo.do", this, map,
				new HttpCallback() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						String result = map.get("return_msg").toString();
						Message message = new Message();
						message.obj = result;
						message.what = 101;
						handler.sendMessage(message);
					}

					@Override
					public void onError(Map<String, Object> map) {
						handler.sendEmptyMessage(102);
					}
				});
	}

	private void setMessage(String result) {
		dataString = result;
		Map<String, Object> map = new HashMap<String, Object>();
		map = CommonUtils.handleMsg(result, Map.class);
		// "000" marks a successful reply. Any other code from the server falls back to the cached copy.
		if (CommonUtils.getO(map, "ret_code").equals("000")) {
			Map<String, Object> Rmap = (Map<String, Object>) map.get("ret_data");
			// task_type_id is kept for the submit request, and fbPeople is kept so the type-1
			// check can reject choosing the publisher.
			task_type_id = CommonUtils.getO(Rmap, "task_type_id");
			title.setText(CommonUtils.getO(Rmap, "task_title"));
			fbPeople= CommonUtils.getO(Rmap, "publish_user_name");
			publishersText
					.setText(fbPeople);
			task_type_text.setText(CommonUtils.getO(Rmap, "task_type_name"));
			assignPersonText.setMText(CommonUtils.getO(Rmap,
					"feedback_user_info"));
			choiceDeadLine.setText(CommonUtils.getO(Rmap, "finish_time"));
			feedbackPeriod.setText(CommonUtils.getO(Rmap,
					"feedback_cycle_value"));
			reminderTime
					.setText(CommonUtils.getO(Rmap, "remind_time_value"));
			// The attachment rows are built only when an "info" list is present.
			List<Map<String, Object>> list = CommonUtils.getList(Rmap, "info");
			if (list != null) {
				setTask(list);
			}
		} else if (!fromCache) {
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * 设置下面任务
	 */
	private void setTask(final List<Map<String, Object>> list) {
		for (Map<String, Object> st : list) {
			if (Integer.valueOf(st.get("info_type").toString()) == 3) {
				String url = st.get("task_info").toString();
				if (FileCacheUtil
						.findFileInCache(CommonUtils.getImageName(url)) != null) {
					url = "file://"
							+ FileCacheUtil.findFileInCache(CommonUtils
									.getImageName(url));
				}
				paths.add(url);
			}
		}

		// ListView positions are shifted by this header, so item position p maps to list index
		// p-1, and the footer sits at list.size()+1.
		listView.addHeaderView(headView);
		View view = LayoutInflater.from(this).inflate(
				R.layout.refresh_head_null, null);
		listView.addFooterView(view);
		TaskDetailsAdapter adapter = new TaskDetailsAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 头部和底部不对应任务条目
				if (position < 1 || position > list.size()) {
					return;
				}
				// Type 2 items are voice clips and type 3 items are images; other types do nothing
				// when tapped.
				if (Integer
						.valueOf(list.get(position - 1).get("info_type")
								.toString()) == 2) {
					getVoice(list, position);
				} else if (Integer.valueOf(list.get(position - 1)
						.get("info_type").toString()) == 3) {
					// The URL is rebuilt exactly as in the loop above, so indexOf finds the same
					// string in paths.
					String url = list.get(position - 1).get("task_info")
							.toString();
					if (FileCacheUtil.findFileInCache(CommonUtils
							.getImageName(url)) != null) {
						url = "file://"
								+ FileCacheUtil.findFileInCache(CommonUtils
										.getImageName(url));
					}
					int index = paths.indexOf(url);
					imageBrower(paths, index);
				}
			}
		});
	}

	/**
	 * Opens the pager with a single image at index 0.
	 */
	protected void imageBrower(String url) {
		Intent intent = new Intent(this, LoanImagePagerActivity.class);
		ArrayList<String> userList = new ArrayList<String>();
		userList.add(url);
		intent.putExtra("image_urls", userList);
		intent.putExtra("image_index", 0);// 图片下标，即第几张
		startActivity(intent);
	}

	/**
	 * Frees the player and stops the tick timer so no ticks reach a destroyed activity.
	 */
	protected void onDestroy() {
		if (mp != null) {
			mp.release();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		super.onDestroy();
	}

	/**
	 * Releases the player and stops the timer whenever state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mp != null) {
			mp.release();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	// 获取语音路径
	private void getVoice(List<Map<String, Object>> list, int position) {
		// Resets the panel, discards the old player for a fresh one and clears the tick count
		// before the new clip loads.
		layout.setVisibility(View.GONE);
		voicePlayingTime.setText("00:00");
		voiceSeekBar.setProgress(0);
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		mp = new MediaPlayer();
		if (timer != null) {
			timer.cancel();
			timer = null;
			recLen = 0;
		}
		final String url = list.get(position - 1).get("task_info").toString();
		// The download or cache lookup runs off the UI thread; the result returns as 1001 (path)
		// or 1002 (failure).
		new Thread() {
			@Override
			public void run() {
				File file = FileCacheUtil.loadFile(url,
						CommonUtils.getImageName(url));
				if (file != null) {
					Message message = new Message();
					message.what = 1001;
					message.obj = file.getPath();
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();
	}

	// 播放语音
	private void playVoice() {
		// Called from the 1001 message once voicePath is set; it shows the panel and starts from 0
		// with a new tick timer.
		layout.setVisibility(View.VISIBLE);
		voicePlayButton.setImageResource(R.drawable.player_suspend);
		play(0);
		setTimer();
	}

	private void voiceInit() {
		VoiceListener v = new VoiceListener();
		voicePlayButton.setOnClickListener(v);
		voiceCancel.setOnClickListener(v);
		voiceSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Turns the seek percentage into seconds, then restarts playback there.
						// Example: progress 50 with EndSize 12000 gives 50*12/100 = 6, so
						// play(6000).
						recLen = seekBar.getProgress() * (EndSize / 1000)
								/ 100;
						// The tick timer is started only when none is running, so two timers never
						// count at once.
						if (timer == null) {
							voicePlayButton
									.setImageResource(R.drawable.player_suspend);
							setTimer();
						}
						System.out.println("seekbar-recLen=" + recLen);
						play(recLen * 1000);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}
				});
	}

	/**
	 * Handles the cancel and play/pause buttons of the voice panel.
	 */
	class VoiceListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Cancel hides the panel; the timer is stopped only when the player was playing.
			if (id == R.id.moa_activity_task_details_voice_cancel) {
				layout.setVisibility(View.GONE);
				voicePlayButton.setImageResource(R.drawable.player_play);
				voicePlayingTime.setText("00:00");
				voiceSeekBar.setProgress(0);
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					if (timer != null) {
						timer.cancel();
						timer = null;
						recLen = 0;
					}
				}
			} else if (id == R.id.moa_activity_task_details_voice_play) {
				// The play button has three states: resume after a pause, pause while playing, or
				// otherwise replay the stored file from the start.
				if (pause && mp != null) {
					voicePlayButton.setImageResource(R.drawable.player_suspend);
					mp.start();
					setTimer();
					pause = false;
				} else if (mp.isPlaying()) {
					voicePlayButton.setImageResource(R.drawable.player_play);
					mp.pause();
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
						handler.removeMessages(1, null);
						// One second is subtracted because the first tick after resuming adds one
						// back. Example: paused at 7400 ms gives 6, and the tick shows 7.
						recLen = mp.getCurrentPosition() / 1000 - 1;
						System.out.println("mp.getposition="
								+ mp.getCurrentPosition() / 1000);
						System.out.println("reclen="
								+ mp.getCurrentPosition() / 1000);
					}
					pause = true;
				} else {
					voicePlayButton.setImageResource(R.drawable.player_suspend);
					File file = new File(voicePath);
					if (file.exists()) {
						play(0);
						setTimer();
					} else {
						showToast_Bottom("路径不存在");
					}
				}
			}
		}
	}

	/**
	 * 设置定时器
	 */
	private void setTimer() {
		// A daemon timer that posts code 1 after one second and then every second; the handler
		// advances the clock from these ticks.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the player that onPause released.
		if (mp == null) {
			mp = new MediaPlayer();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops playback completely: the panel resets, the player is released
		// and the count clears.
		layout.setVisibility(View.GONE);
		voicePlayButton.setImageResource(R.drawable.player_play);
		voicePlayingTime.setText("00:00");
		voiceSeekBar.setProgress(0);
		if (mp != null) {
			mp.release();
			mp = null;
			if (timer != null) {
				timer.cancel();
				timer = null;
				recLen = 0;
			}
		}
		super.onPause();
	}

	/**
	 * @param position
	 *            加载音频，从该位置(毫秒)开始播放
	 */
	private void play(int position) {
		// Loads the clip synchronously; any failure is only printed, so nothing starts playing.
		try {
			pause = false;
			// 重置多媒体
			mp.reset();
			mp.setDataSource(voicePath);
			mp.prepare();
			mp.setOnPreparedListener(new PrepareListener(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts playback once prepared and seeks to the requested millisecond offset if it is above
	 * zero.
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		// 当多媒体预加载完成的时候
		public void onPrepared(MediaPlayer mp) {
			// 多媒体开始播放
			int duration = mp.getDuration();// 获取歌曲的总时长
			// Stores the duration in EndSize for the tick and seek math, and shows it in whole
			// seconds.
			EndSize = duration;
			voiceAllTime.setText(SetToTimer.secToTime(duration / 1000));
			mp.start();
			if (position > 0) {
				// 从指定位置播放
				mp.seekTo(position);
			}
		}
	}

	/**
	 * @param str
	 *            文件路径 读取文件
	 */
	private void readString(final String str) {
		new Thread() {
			public void run() {
				// Reads the cache file on a worker thread, joining lines with "\r\n" and adding
				// none at the end. On an IOException, whatever was read so far (possibly empty) is
				// still posted as 103.
				StringBuffer sb = new StringBuffer("");
				File file = new File(str);
				try {
					FileInputStream fis = new FileInputStream(file);
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);
					String st = "";
					int i = 0;
					while ((st = br.readLine()) != null) {
						if (i != 0) {
							sb.append("\r\n" + st);
						} else {
							sb.append(st);
						}
						i++;
					}
					br.close();
					fis.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 103;
				message.obj = sb.toString();
				handler.sendMessage(message);
				super.run();
			}
		}.start();

	}

	/**
	 * Publisher name from the last loaded reply, compared against the chosen person for type 1.
	 */
	String fbPeople = null;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Builds the changeTaskFeedback request. The users go as a JSON array of
		// feedback_user_id/name/code maps under "feedback_usres". The flag below turns false when
		// validation fails, and then nothing is sent.
		if (id == R.id.head_image) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("task_id", task_id);
			map.put("type", type);
			// task_type_id is sent only when present, and it must be numeric text for
			// Integer.valueOf.
			if (task_type_id != null && !task_type_id.equals("")) {
				map.put("task_type_id", Integer.valueOf(task_type_id));
			}
			map.put("task_type_name", task_type_text.getText().toString());
			boolean netWorkGood = true;
			if (type == 1) {
				if (releasepersonMap.getMap() != null
						&& releasepersonMap.getMap().size() > 0) {
					// The check compares names only, so a different person with the same name as
					// the publisher is also rejected.
					if(releasepersonMap.getMap().get("personnel_name").equals(fbPeople)){
						showToast_Bottom("发布人和转移人不能相同");
						netWorkGood = false;
					}else{
						List<Map<String, Object>> uslist = new ArrayList<Map<String, Object>>();
							Map<String, Object> usmap = new HashMap<String, Object>();
							usmap.put("feedback_user_id", releasepersonMap.getMap().get("personnel_id"));
							usmap.put("feedback_user_name",releasepersonMap
									.getMap().get("personnel_name"));
							usmap.put("feedback_user_code", releasepersonMap.getMap().get("personnel_shortcode"));
							uslist.add(usmap);
						Gson gson = new Gson();
						map.put("feedback_usres", gson.toJson(uslist));
					}
				} else {
					showToast_Bottom("请选择转移人");
					netWorkGood = false;
				}
			} else if (type == 2) {
				// Every chosen collaborator becomes one entry in the user array.
				if (feedbackList != null && feedbackList.size() > 0) {
					List<Map<String, Object>> uslist = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> ma : feedbackList) {
						Map<String, Object> usmap = new HashMap<String, Object>();
						usmap.put("feedback_user_id", ma.get("personnel_id"));
						usmap.put("feedback_user_name", ma.get("personnel_name"));
						usmap.put("feedback_user_code", ma.get("personnel_shortcode"));
						uslist.add(usmap);
					}
					Gson gson = new Gson();
					map.put("feedback_usres", gson.toJson(uslist));
				} else {
					showToast_Bottom("请选择协同人");
					netWorkGood = false;
				}
			}

			if (netWorkGood == true) {
				// Only success is handled here; the reply goes to the handler as code 100.
				HttpUtil.asyncPostMsg("ioa/changeTaskFeedback.do", this, map,
						new HttpCallbackImpl() {
							@Override
							public void onSuccess(Map<String, Object> map) {
								String result = map.get("return_msg").toString();
								Message message = new Message();
								message.obj = result;
								message.what = 100;
								handler.sendMessage(message);
							}
						});
			}
		} else if (id == R.id.moa_activity_new_task_creater_layout) {
			Intent intent = new Intent();
			// Type 1 picks a single person (request 1000); type 2 opens a multi-picker preloaded
			// with the current selection (request 2000).
			if (type == 1) {
				intent.setClass(this, ChoicePersonActivity.class);
				intent.putExtra("type", 100);
				intent.putExtra("type_id", 4);
				intent.putExtra("title_name", "选择转移人");
				startActivityForResult(intent, 1000);
			} else if (type == 2) {
				intent.setClass(this, ChoiceFeedbackPersonActivity.class);
				intent.putExtra("type", 200);
				intent.putExtra("type_id", 5);
				intent.putExtra("title_name", "选择协同人");

				Bundle bun = new Bundle();
				SerializableList sea = new SerializableList();
				sea.setList(feedbackList);
				bun.putSerializable("list", sea);
				intent.putExtras(bun);
				startActivityForResult(intent, 2000);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requests with returned data are read; resultCode is not checked. The picked names
		// are joined with commas for display.
		if (requestCode == 1000 && data != null) {

			releasepersonMap = (SerializableMap) data
					.getSerializableExtra("releasepersonMap");
			creater.setText(releasepersonMap.getMap().get("personnel_name")
					.toString());
		} else if (requestCode == 2000 && data != null) {
			SerializableList selectedList = (SerializableList) data
					.getSerializableExtra("selectedList");
			feedbackList = selectedList.getList();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < feedbackList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(feedbackList.get(i).get("personnel_name"));
			}
			creater.setText(sb.toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 转移人用
	private SerializableMap releasepersonMap = new SerializableMap();
	/**
	 * Replaced wholesale by the collaborator picker's result, and also sent back into that picker
	 * as its starting selection.
	 */
	private List<Map<String, Object>> feedbackList = new ArrayList<Map<String, Object>>();
	String task_type_id="";

	/**
	 * 图片查看
	 * 
	 */

	private ArrayList<String> paths = new ArrayList<String>();

	protected void imageBrower(ArrayList<String> al, int index) {
		Intent intent = new Intent(this, LoanImagePagerActivity.class);
		intent.putExtra("image_urls", al);
		intent.putExtra("image_index", index);// 图片下标，即第几张
		startActivity(intent);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.moa_activity_task_details;
	}
}
