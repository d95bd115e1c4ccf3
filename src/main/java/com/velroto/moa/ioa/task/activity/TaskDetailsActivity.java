/*
 * Shows one task's details, fetched from "ioa/getTaskInfo.do", and plays its voice attachments.
 * The fetch result or error is posted to the handler, where code 101 feeds the raw reply to
 * setMessage and code 102 falls back to a cached copy, read by readString and sent back as code
 * 103. setMessage fills the header view and setTask builds the list, whose clicks open the image
 * pager or download and play a voice clip. Playback state (mp, timer, recLen, EndSize, pause) is
 * shared by the handler ticks, the seek bar and the play and cancel buttons. onDestroy and
 * onSaveInstanceState write dataString to the cache that code 102 reads.
 */
package com.velroto.moa.ioa.task.activity;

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
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.ioa.task.adapter.TaskDetailsAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.SetToTimer;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.http.HttpCallback;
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

/**
 * 任务详情
 *
 */
public class TaskDetailsActivity extends BaseActivity {

	// 控件
	private ListView listView;
	private EditText title;
	private MTextView assignPersonText;// 指定反馈人
	private TextView choiceDeadLine, feedbackPeriod, reminderTime, publishersText, creater, task_type_text;

	/**
	 * Inflated in onCreate before inItView looks up its widgets; setTask adds it as the list
	 * header, which shifts every list position by one.
	 */
	private View headView;

	private LinearLayout layout;
	private ImageView voicePlayButton;
	private TextView voicePlayingTime, voiceAllTime, voiceCancel;
	private SeekBar voiceSeekBar;
	/**
	 * Posts a what=1 tick each second while playing; it is set to null whenever it is stopped, so
	 * the null checks tell whether the progress display is running.
	 */
	private Timer timer;
	/**
	 * True only after the play button paused a playing clip, so the next press resumes the same
	 * player instead of reloading the file.
	 */
	private boolean pause = false;
	private MediaPlayer mp = new MediaPlayer();

	private String voicePath = "";// 录音路径

	/**
	 * Set from getDuration in onPrepared and used as whole seconds through EndSize / 1000.
	 */
	private int EndSize = 0;// 录音时长（毫秒）
	/**
	 * Counted by handler ticks, not read from the player.
	 */
	private int recLen = 0;// 当前播放的秒数

	/**
	 * Raw reply that last passed the "000" check, or the decoded cached copy; this is what gets
	 * cached.
	 */
	private String dataString = "";

	/**
	 * Set before a cached reply is parsed, so a cached reply that also fails does not request the
	 * cache again and loop between 102 and 103.
	 */
	private boolean fromCache = false;

	private String task_id;// 任务id

	/**
	 * task_info of every image item (type 3), in list order, so the pager can swipe through all
	 * images.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 播放语音

				// Example: EndSize 5400 gives 5 seconds; at the second tick a = 2 / 5 = 0.4 and
				// the bar shows 40. A clip under one second gives 0 seconds, so the first tick
				// goes to the else branch and no division by zero is reached.
				recLen++;
				if (recLen <= EndSize / 1000) {
					voicePlayingTime.setText(SetToTimer.secToTime(recLen));
					float a = (float) recLen / (EndSize / 1000);
					System.out.println("a=" + a);
					voiceSeekBar.setProgress((int) (a * 100));
				} else {
					// Past the last second: hide the player, reset the display and stop ticking.
					layout.setVisibility(View.GONE);
					voicePlayButton.setImageResource(R.drawable.player_play);
					voiceSeekBar.setProgress(0);
					voicePlayingTime.setText("00:00");
					if (timer != null) {
						timer.cancel();
						timer.purge();
						recLen = 0;
					}
				}

				break;
			case 101:
				setMessage(msg.obj.toString());
				break;
			case 102:
				// The cache lookup returns a path that readString loads on a background thread.
				String string2 = FileCacheUtil.findFileInCache("taskDetails_" + task_id);
				if (string2 != null && !string2.equals("")) {
					readString(string2);
				}
				break;
			case 103:
				// The cache holds dataString encoded by Gson as a JSON string, so decoding to
				// String gives back the raw reply.
				Gson gson = new Gson();
				dataString = gson.fromJson(msg.obj.toString(), String.class);
				fromCache = true;
				setMessage(dataString);
				break;

			case 1001:// 语音装载
				voicePath = msg.obj.toString();
				playVoice();
				break;
			case 1002:// 语音失败
				showToast_Bottom("加载声音失败");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("任务详情");
		headView = LayoutInflater.from(this).inflate(R.layout.moa_activity_task_details_head, null);
		inItView();
	}

	private void inItView() {
		listView = (ListView) findViewById(R.id.moa_activity_task_details_list);
		task_id = getIntent().getStringExtra("task_id");
		title = (EditText) headView.findViewById(R.id.moa_activity_task_details_head_ET_title);
		publishersText = (TextView) headView.findViewById(R.id.moa_activity_task_details_head_publishers_text);
		task_type_text=(TextView)headView.findViewById(R.id.task_type_text);
		assignPersonText = (MTextView) headView.findViewById(R.id.moa_activity_task_details_head_assign_person_text);
		assignPersonText.setTextColor(getResources().getColor(R.color.font_gray));
		creater = (TextView) headView.findViewById(R.id.moa_activity_task_details_head_creater_text);
		
		((TextView)headView.findViewById(R.id.moa_activity_new_task_publishers_view)).setVisibility(View.GONE);

		choiceDeadLine = (TextView) headView.findViewById(R.id.moa_activity_task_details_head_choice_Deadline);
		feedbackPeriod = (TextView) headView.findViewById(R.id.moa_activity_task_details_head_choice_Feedback_Period);
		reminderTime = (TextView) headView.findViewById(R.id.moa_activity_task_details_head_reminder_time_text);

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

	private void getMessage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("task_id", task_id);
		// Both callbacks only post messages, so the views are touched in handleMessage on the
		// handler's thread.
		HttpUtil.asyncGetMsg("ioa/getTaskInfo.do", this, map, new HttpCallback() {

			@Override
			public void onSuccess(Map<String, Object> map) {
				String retData = map.get("return_msg").toString();
				Message msg = new Message();
				msg.obj = retData;
				msg.what = 101;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Map<String, Object> map) {
				handler.sendEmptyMessage(102);
			}
		});

	}

	private void setMessage(String string2) {
		Map<String, Object> hashMap = new HashMap<String, Object>();
		// Parses the reply; ret_data holds the task fields and its "info" list.
		Map<String, Object> map = CommonUtils.handleMsg(string2, Map.class);
		String ret_code = CommonUtils.getO(map, "ret_code");
		// Only "000" counts as success. Any other code from the server falls back to the cached copy.
		if (ret_code.equals("000")) {
			dataString = string2;
			hashMap = (Map<String, Object>) map.get("ret_data");
			title.setText(CommonUtils.getO(hashMap, "task_title"));
			// Name and code are joined with no separator.
			publishersText.setText(CommonUtils.getO(hashMap, "publish_user_name")
					+ CommonUtils.getO(hashMap, "publish_user_code"));

			assignPersonText.setMText(CommonUtils.getO(hashMap, "feedback_user_info"));
			creater.setText(CommonUtils.getO(hashMap, "create_user_name")
					+ CommonUtils.getO(hashMap, "create_user_code"));
			choiceDeadLine.setText(CommonUtils.getO(hashMap, "finish_time"));
			feedbackPeriod.setText(CommonUtils.getO(hashMap, "feedback_cycle_value"));
			reminderTime.setText(CommonUtils.getO(hashMap, "remind_time_value"));
			task_type_text.setText(CommonUtils.getO(hashMap, "task_type_name"));
			// With no "info" list, setTask is skipped and the list gets no header or adapter.
			List<Map<String, Object>> list = CommonUtils.getList(hashMap, "info");
			if (list != null) {
				setTask(list);
			}
		} else if (!fromCache) {
			handler.sendEmptyMessage(102);
		}

	}

	private void setTask(final List<Map<String, Object>> list) {
		for (Map<String, Object> map : list) {
			// Item types used here: 2 is a voice clip and 3 is an image URL.
			int info_type = Integer.valueOf(map.get("info_type").toString());
			if (info_type == 3) {
				String path = map.get("task_info").toString();
				paths.add(path);
			}

		}
		listView.addHeaderView(headView);

		View footView = LayoutInflater.from(TaskDetailsActivity.this).inflate(R.layout.refresh_head_null, null);
		listView.addFooterView(footView);

		listView.setAdapter(new TaskDetailsAdapter(list, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int info_type;
				try {
					// Minus one for the header row. Clicking the header (index -1) or the footer
					// (index list.size()) throws, and the catch below swallows it.
					info_type = Integer.valueOf(list.get(position - 1).get("info_type").toString());

					if (info_type == 2) {
						getVoice(list, position);
					} else if (Integer.valueOf(list.get(position - 1).get("info_type").toString()) == 3) {
						String path = list.get(position - 1).get("task_info").toString();
						// indexOf gives the first match, so duplicate URLs open at their first
						// copy.
						imageBrower(paths, paths.indexOf(path));
					}
				} catch (Exception e) {
					System.out.println(e);
				}

			}

		});
	}

	/**
	 * Passes the whole image list and the start index to the pager.
	 */
	protected void imageBrower(ArrayList<String> urls2, int position) {
		Intent intent = new Intent(TaskDetailsActivity.this, LoanImagePagerActivity.class);
		// 图片的URL地址
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	protected void onPause() {
		// Leaving the screen resets the player view and releases the player.
		layout.setVisibility(View.GONE);
		voicePlayButton.setImageResource(R.drawable.player_play);
		voicePlayingTime.setText("00:00");
		voiceSeekBar.setProgress(0);
		if (mp != null) {
			mp.release();
			if (timer != null) {
				timer.cancel();
				timer = null;
				recLen = 0;
			}
		}
		super.onPause();
	}

	protected void onDestroy() {
		if (mp != null) {
			mp.release();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		// Stores the reply as a JSON string under "taskDetails_" + task_id, the key code 102 looks
		// up.
		Gson gson = new Gson();
		String json = gson.toJson(dataString);
		FileCacheUtil.saveFile(json, "taskDetails_" + task_id);
		super.onDestroy();
	}

	/**
	 * Writes the same cache as onDestroy, so it is saved whenever instance state is saved too.
	 */
	protected void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mp != null) {
			mp.release();
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		Gson gson = new Gson();
		String json = gson.toJson(dataString);
		FileCacheUtil.saveFile(json, "taskDetails_" + task_id);
	};

	/**
	 * 语音
	 */
	private void getVoice(List<Map<String, Object>> list, int parent) {
		// A fresh MediaPlayer and zeroed counters make each clicked clip start from the beginning.
		layout.setVisibility(View.GONE);
		voicePlayingTime.setText("00:00");
		voiceSeekBar.setProgress(0);
		if (mp != null) {
			mp.release();
			mp = null;
		}
		mp = new MediaPlayer();
		pause = false;
		recLen = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
			recLen = 0;
		}
		// parent is the list position, so minus one for the header.
		final String url = list.get(parent - 1).get("task_info").toString();
		// The file is fetched off the main thread; the result comes back as 1001 with its local
		// path, or 1002.
		new Thread() {
			public void run() {
				File file = FileCacheUtil.loadFile(url, CommonUtils.getImageName(url));
				if (file != null) {
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = file.getPath();
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();

	}

	/**
	 * Playback starts at 0, and the first tick comes one second later.
	 */
	private void playVoice() {
		layout.setVisibility(View.VISIBLE);
		voicePlayButton.setImageResource(R.drawable.player_suspend);
		play(0);
		setTimer();
	}

	/**
	 * 语音播放相关
	 */
	private void voiceInit() {
		VoiceListener mListener = new VoiceListener();
		voicePlayButton.setOnClickListener(mListener);
		voiceCancel.setOnClickListener(mListener);
		voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps percent to seconds: progress 50 with EndSize 8000 gives 50 * 8 / 100 = 4,
				// then play(4000). Multiplying first keeps the integer result exact.
				recLen = seekBar.getProgress() * (EndSize / 1000) / 100;
				// After a pause or the end of a clip the timer is null, so dragging restarts
				// ticking.
				if (timer == null) {
					voicePlayButton.setImageResource(R.drawable.player_suspend);
					setTimer();
				}
				System.out.println("seekbar-recLen=" + recLen);
				play(recLen * 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

	}

	private void setTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// Daemon timer, first run after 1 s and then every 1 s; its task runs on the timer thread
		// and only posts a message.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {

			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Reloads the file from the start; the offset goes to PrepareListener, which starts and seeks.
	 * Any failure is only printed.
	 */
	private void play(int position) {
		try {
			mp.reset();

			mp.setDataSource(voicePath);
			mp.prepare();
			mp.setOnPreparedListener(new PrepareListener(position));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PrepareListener(int position) {
			this.position = position;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Duration in ms, e.g. 65000 becomes secToTime(65) for the total label.
			int i = mp.getDuration();
			EndSize = i;
			voiceAllTime.setText(SetToTimer.secToTime(i / 1000));
			mp.start();
			// A zero offset skips the seek.
			if (position > 0) {
				mp.seekTo(position);
			}
		}
	}

	class VoiceListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moa_activity_task_details_voice_play:
				// Resume: restart ticking from the kept recLen.
				if (pause && mp != null) {
					voicePlayButton.setImageResource(R.drawable.player_suspend);
					mp.start();
					setTimer();
					pause = false;
				} else {
					if (mp.isPlaying()) {
						voicePlayButton.setImageResource(R.drawable.player_play);
						mp.pause();
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
							// Drops ticks already queued so the display stops at once.
							handler.removeMessages(1, null);
							// Example: paused at 7400 ms gives recLen 6, and the first tick after
							// resuming raises it to 7.
							recLen = (mp.getCurrentPosition() / 1000 - 1);

							System.out.println("mp.getposition=" + mp.getCurrentPosition() / 1000);
							System.out.println("reclen=" + mp.getCurrentPosition() / 1000);
						}
						pause = true;
					} else {
						// Neither paused nor playing, e.g. after the clip ended: replay from the
						// start if the file is there.
						voicePlayButton.setImageResource(R.drawable.player_suspend);
						if (new File(voicePath).exists()) {
							play(0);
							setTimer();
						} else {
							showToast_Bottom("路径不存在");
						}

					}
				}
				break;

			case R.id.moa_activity_task_details_voice_cancel:
				layout.setVisibility(View.GONE);
				voicePlayButton.setImageResource(R.drawable.player_play);
				voicePlayingTime.setText("00:00");
				voiceSeekBar.setProgress(0);

				// The timer is stopped only in the playing branch; a paused clip already has a
				// null timer.
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.stop();
						if (timer != null) {
							timer.cancel();
							timer = null;
							recLen = 0;
						}
					}
				}
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.moa_activity_task_details;
	}

	/**
	 * Reads the whole file, joining lines with "\r\n" and adding none at the end. It sends 103
	 * even after an IOException, carrying whatever text was read, possibly empty.
	 */
	private void readString(final String path) {
		new Thread() {
			public void run() {
				StringBuffer sb = new StringBuffer("");
				String line = "";
				File file = new File(path);
				FileInputStream stream;
				try {
					stream = new FileInputStream(file);
					InputStreamReader reader;
					reader = new InputStreamReader(stream);
					BufferedReader br = new BufferedReader(reader);
					int i = 0;
					while ((line = br.readLine()) != null) {
						if (i != 0) {
							sb.append("\r\n" + line);
						} else {
							sb.append(line);
						}
						i++;
					}
					br.close();
					stream.close();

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

}
