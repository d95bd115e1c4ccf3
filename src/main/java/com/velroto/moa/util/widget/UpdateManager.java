/*
 * Checks the server for a newer app build, asks the user, then downloads and opens the installer.
 * getHttpVersionCode starts the chain: a successful reply with a larger version_code posts
 * showUpdateDialog to the main thread. "立即更新" calls downloadApk, which writes the stream through
 * saveStream. It then posts installApk on success, or a failure toast otherwise. mContext is used
 * for the dialog, the download directory, the toasts and the install intent. mainHandler is the
 * one route back to the UI thread.
 */
package com.velroto.moa.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.ToastUtils;
import com.velroto.moa.util.http.HttpClientConstant;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本检查与更新。
 * <p>
 * 请求 ioa/getAppVersion.do（GET，无额外参数），ret_data 为：
 * <pre>
 * {
 *   "version_code": "81",                 // 最新版本号（整数，可为字符串）
 *   "version_name": "1.16.26",            // 最新版本名
 *   "download_url": "https://.../moa.apk", // 安装包完整地址
 *   "update_info":  "更新说明"
 * }
 * </pre>
 * version_code 大于本机版本号时弹出提示，“立即更新”下载安装包并打开安装界面。
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private static final String APK_NAME = "moa_update.apk";

	private Context mContext;
	/**
	 * Bound to the main looper, so the dialog, toasts and install intent run on the UI thread
	 * whatever thread the HTTP callbacks use.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 向服务器查询最新版本，有新版本时提示更新（后台查询，不显示加载框，失败只记日志）
	 */
	public void getHttpVersionCode() {
		HttpUtil.asyncGetMsg(HttpClientConstant.MOA_GET_APP_VERSION, null, new HashMap<String, Object>(),
				new HttpMsgCallbackImpl() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Message msg) {
						// Anything other than a Map in msg.obj is dropped silently, with no dialog
						// and no log.
						if (!(msg.obj instanceof Map)) {
							return;
						}
						final Map<String, Object> data = (Map<String, Object>) msg.obj;
						int serverCode;
						try {
							// A version_code that does not parse as an integer ends the check
							// quietly; for example "81" parses to 81, but "8.1" throws and
							// returns.
							serverCode = Integer.valueOf(CommonUtils.getO(data, "version_code"));
						} catch (NumberFormatException e) {
							return;
						}
						// Only a strictly larger code prompts: with a local version of 81, a
						// server value of 81 does nothing and 82 shows the dialog.
						if (serverCode > CommonUtils.getVersionCode()) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									showUpdateDialog(data);
								}
							});
						}
					}

					@Override
					public void onError(Map<String, Object> map) {
						Log.e(TAG, "版本检查失败: " + map);
					}
				}, 0);
	}

	private void showUpdateDialog(Map<String, Object> data) {
		// Captured here so the positive button downloads the URL from this reply, even if another
		// check runs later.
		final String url = CommonUtils.getO(data, "download_url");
		String info = CommonUtils.getO(data, "update_info");
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + CommonUtils.getO(data, "version_name"))
				.setMessage(TextUtils.isEmpty(info) ? "是否立即更新？" : info)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(url);
					}
				})
				.setNegativeButton("以后再说", null)
				.setCancelable(false)
				.show();
	}

	/**
	 * 下载安装包（HttpUtil 显示加载框），完成后打开安装界面
	 */
	private void downloadApk(String url) {
		ToastUtils.getInstance(mContext).showShortToast("正在下载新版本");
		HttpUtil.downloadFile(url, mContext, new HttpStreamCallbackImpl() {
			@Override
			public void onSuccess(InputStream input) {
				// Fixed name in the app's external Downloads folder, so each download overwrites
				// the previous package.
				final File apk = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
				// The copy runs on the callback's thread, before anything is posted; only its
				// boolean result crosses to the main thread.
				boolean saved = saveStream(input, apk);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (saved) {
							installApk(apk);
						} else {
							ToastUtils.getInstance(mContext).showShortToast("下载失败，请稍后重试");
						}
					}
				});
			}
		});
	}

	private boolean saveStream(InputStream input, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Copies in 8 KB chunks until read returns -1 at the end of the stream; an IOException
			// partway leaves a partial file and returns false.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "保存安装包失败", e);
			return false;
		} finally {
			// Runs on both success and failure, so the download stream is closed in either case.
			try {
				input.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "关闭文件失败", e);
			}
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows starting from a non-Activity context. The read-grant lets the installer
		// open the content URI built by CommonUtils.getUriForFile.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(CommonUtils.getUriForFile(mContext, apk), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
