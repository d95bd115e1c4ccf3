/*
 * Compresses a local image into a JPEG in the app's cache directory on a new background thread and
 * reports the file or the failure through FileCallback.
 */
package com.velroto.moa.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.velroto.moa.business.customermanager.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtils {

	/**
	 * 在后台线程把图片压缩为JPEG写入缓存目录，结果在该线程回调
	 */
	public static void lubanCompressImage(final Context context, final String path, final FileCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loads a size-limited, orientation-corrected copy; an unreadable path gives null
				// and ends the work with onError.
				Bitmap bitmap = IOHelper.loadBitmap(path, true);
				if (bitmap == null) {
					callback.onError();
					return;
				}
				File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// Quality is 80 out of 100, applied to the already scaled-down bitmap.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
				} catch (IOException e) {
					callback.onError();
					return;
				}
				callback.onFile(file);
			}
		}).start();
	}
}
