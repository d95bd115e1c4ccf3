/*
 * Plays an audio file named by the path extra, with a play/pause button, a cancel button, a seek
 * bar and elapsed and total time labels. The file is looked up in the local cache by a name taken
 * from the path; if it is not there, a background thread downloads it and posts its location to
 * handler as message 100, which starts playback. Each start goes through play, whose
 * PrepareListener records the duration and starts the player, and setTimer, whose one-second ticks
 * (message 1) advance recLen and move the seek bar. pause, timer and recLen are shared by the
 * click handler, the seek bar listener and the tick handler.
 */
package com.velroto.moa.ioa.task.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.SetToTimer;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.file.FileCacheUtil;
import com.velroto.moa.util.permissions.PermissionsUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class NewTaskActivity extends BaseActivity implements View.OnClickListener {

    @BindView(id = R.id.voice_play)
    private ImageView Voice_play;
    @BindView(id = R.id.seekBar1)
    private SeekBar seekBar;
    @BindView(id = R.id.voice_cancel)
    private TextView Voice_cancel;
    @BindView(id = R.id.voice_time_end)
    private TextView Voice_time_end;
    @BindView(id = R.id.voice_time_ing)
    private TextView Voice_time_ing;
    private Timer timer;
    /**
     * True only after the play button paused a running clip; the next press then resumes instead
     * of restarting.
     */
    private boolean pause = false;
    /**
     * A single player is reused; play resets it before each load.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Local file path; stays null until the download finishes when no cached copy exists.
     */
    private String path = "";
    /**
     * Duration in milliseconds, set in onPrepared.
     */
    private int EndSize = 0;
    private int recLen = 0;//已播放的秒数

    String file_name;
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recLen++;
                    // Ticks count seconds while recLen stays within the duration in whole seconds;
                    // e.g. EndSize 45000 and recLen 9 give a = 0.2 and a bar at 20. A clip under
                    // one second, or a tick before EndSize is set, goes straight to the reset
                    // branch, so the division never sees zero.
                    if (recLen <= EndSize / 1000) {
                        Voice_time_ing.setText(SetToTimer.secToTime(recLen));
                        float a = (float) recLen / (EndSize / 1000);
                        System.out.println("a=" + a);
                        seekBar.setProgress((int) (a * 100.0));

                    } else {
                        // Past the end, the button, bar and label return to their start state and
                        // the timer is dropped, so the next press starts from 0.
                        Voice_play.setImageResource(R.drawable.player_play);
                        seekBar.setProgress(0);
                        Voice_time_ing.setText("00:00");
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                            recLen = 0;
                        }
                    }
                    break;
                case 100:
                    // The download thread has finished; its file path replaces the null path.
                    path = (String) msg.obj;
                    Voice_play.setImageResource(R.drawable.player_suspend);
                    if (new File(path).exists()) {
                        play(0);
                        setTimer();
                    } else {
                        showToast_Bottom("路径不存在");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("新建任务");
        String path = getIntent().getStringExtra("path");
        // The cache name comes from the part of the extra between index 13 and the first '?'.
        file_name = FileCacheUtil.getFileName(path.substring(13, path.indexOf("?")));

        this.path = FileCacheUtil.findFileInCache(file_name);
        // When there is no cached copy, the path is set later, once the download thread finishes.
        if (this.path == null) {
            new Thread() {
                @Override
                public void run() {

                    // loadFile gets the full extra and the cache name; posting the result through
                    // handler moves it back to the main thread.
                    handler.obtainMessage(100, FileCacheUtil.loadFile(getIntent().getStringExtra("path"), file_name).getAbsolutePath()).sendToTarget();
                }
            }.start();
        }

        init();
    }

    @Override
    protected void onDestroy() {
        // Frees the player and stops the tick timer when the screen closes.
        if (this.mp != null) {
            this.mp.release();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        super.onDestroy();
    }

    private void init() {
        Voice_play.setOnClickListener(this);
        Voice_cancel.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Maps bar percent to seconds, e.g. progress 50 with EndSize 45000 gives 50 * 45 /
                // 100 = 22, and play(22000) reloads and seeks there.
                recLen = (arg0.getProgress() * (EndSize / 1000)) / 100;

                // With no timer running, as after the end or a pause, a new one is started; a
                // running timer continues from the new recLen.
                if (timer == null) {
                    Voice_play.setImageResource(R.drawable.player_suspend);
                    setTimer();
                }
                System.out.println("seekbar-recLen=" + recLen);
                play(recLen * 1000);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

            }
        });

        // A cached file starts playing as soon as the screen opens; otherwise message 100 starts it
        // once the download finishes.
        if (null != mp && !mp.isPlaying() && path != null) {
            playVoice();
        }
    }

    private void playVoice() {
        Voice_play.setImageResource(R.drawable.player_suspend);
        play(0);
        setTimer();
    }

    public void onClick(View v) {
        // Without audio permission every button, cancel included, only triggers the permission
        // request.
        if (!requestPermissions.checkPermissionAllGranted(NewTaskActivity.this
                , PermissionsUtils.BaseAudioPermission)) {
            requestPermissions.requestPermissions(NewTaskActivity.this
                    , PermissionsUtils.BaseAudioPermission, PermissionsUtils.codeAudio);
            return;
        }
        switch (v.getId()) {
            case R.id.voice_cancel:
                finish();
                break;
            case R.id.voice_play:
                // Resumes a paused clip from where the player stopped and restarts the ticks.
                if (pause && mp != null) {
                    Voice_play.setImageResource(R.drawable.player_suspend);
                    mp.start();
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    setTimer();
                    pause = false;
                } else {
                    if (mp.isPlaying()) {
                        Voice_play.setImageResource(R.drawable.player_play);
                        mp.pause();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                            handler.removeMessages(1, null);
                            // recLen is set one second behind the player because the next tick
                            // adds one before showing it; e.g. pausing at 12.4 s gives 11, shown
                            // as 12 on the first tick after resume. Pending ticks are removed so
                            // none lands after the pause.
                            recLen = (mp.getCurrentPosition() / 1000) - 1;
                            System.out.println("mp.getposition=" + (mp.getCurrentPosition() / 1000));
                            System.out.println("reclen=" + (mp.getCurrentPosition() / 1000));
                        }
                        pause = true;
                    } else {
                        // Neither paused nor playing, as after the end: playback restarts from the
                        // beginning.
                        Voice_play.setImageResource(R.drawable.player_suspend);
                        if (new File(path).exists()) {
                            play(0);
                            setTimer();
                        } else {
                            showToast_Bottom("路径不存在");
                        }

                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Daemon timer whose first tick comes after one second, then every second; the task only posts
     * message 1, since it runs on the timer's own thread.
     */
    private void setTimer() {
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * Resets the player and loads path again on each call, so every seek goes through preparation
     * again; seekbarTime is in milliseconds and is handed to PrepareListener. Errors are only
     * printed.
     */
    private void play(final int seekbarTime) {
        try {
            this.mp.reset();
            this.mp.setDataSource(this.path);
            this.mp.prepare();
            this.mp.setOnPreparedListener(new PrepareListener(seekbarTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        /**
         * The duration is in milliseconds and the end label shows it in seconds; playback starts
         * before the seek, and a position of 0 skips the seek.
         */
        public void onPrepared(MediaPlayer mp) {
            int SD = mp.getDuration();
            EndSize = SD;
            Voice_time_end.setText(SetToTimer.secToTime(SD / 1000));
            mp.start();
            if (this.position > 0) {
                mp.seekTo(position);
            }
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.moa_view_newtask_player;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity, the permissions, the grant results and the request code on to
        // requestPermissionsResult.
        requestPermissionsResult.doRequestPermissionsResult(NewTaskActivity.this, permissions, grantResults, requestCode);
    }
}
