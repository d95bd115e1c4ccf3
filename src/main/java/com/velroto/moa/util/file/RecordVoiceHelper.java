/*
 * Records microphone audio to an AMR narrow-band file in the app's cache directory and measures
 * saved recordings. startRecording creates the file and a MediaRecorder, finishRecord stops it and
 * returns the file, and cancelRecord also deletes it. The recorder field is null whenever no
 * recording runs, and every stop path checks it.
 */
package com.velroto.moa.util.file;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AMR格式）
 */
public class RecordVoiceHelper {

	private Activity activity;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	public RecordVoiceHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		// The timestamped name gives each recording its own file. The previous file reference is
		// overwritten, not deleted.
		file = new File(activity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			release();
		}
	}

	/**
	 * 结束录音，返回录音文件
	 */
	public File finishRecord() {
		if (recorder == null) {
			return file;
		}
		try {
			// stop throws if no audio was captured; catching it lets release still run.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		release();
		return file;
	}

	/**
	 * 取消录音并删除文件
	 */
	public void cancelRecord() {
		finishRecord();
		if (file != null) {
			file.delete();
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 语音时长（秒）
	 */
	public static int getVoiceDuration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Metadata is in milliseconds and is rounded to whole seconds: 2500 gives 3 and 1499
			// gives 1. Missing or unreadable data gives 0.
			return duration == null ? 0 : (int) Math.round(Long.parseLong(duration) / 1000.0);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
