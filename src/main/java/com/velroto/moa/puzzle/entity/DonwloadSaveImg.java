/*
 * Saves a bitmap as a PNG under Pictures/MOA on external storage off the main thread and asks the
 * media scanner to index it. donwloadImg stores the context, bitmap and callback in static fields,
 * shows a progress dialog and starts a worker thread. The worker writes the file, reports 100 on
 * success or 200 on failure to the callback, and posts to messageHandler, which shows the result
 * text as a toast and dismisses the dialog. All state is static, so a second call before the first
 * finishes replaces the bitmap, callback and dialog the running worker reads.
 */
package com.velroto.moa.puzzle.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velroto.moa.util.AcquisitionDeviceInfoUtil;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.widget.CustomProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DonwloadSaveImg {


    private static final String TAG = "PictureActivity";

    private static Bitmap mBitmap;
    private static String mSaveMessage = "失败";
    private static CustomProgressDialog dialog;
    private static Context context;
    private static PopUpWindowCallBack callback;

    public static void donwloadImg(Context context, Bitmap mBitmap, PopUpWindowCallBack callback) {

        DonwloadSaveImg.context = context;
        DonwloadSaveImg.mBitmap = mBitmap;
        DonwloadSaveImg.callback = callback;
        saveFileRunnable();
    }

    private static void saveFileRunnable() {
        dialog = new CustomProgressDialog(context, "保存中..");
        dialog.show();
        new Thread(new myThread()).start();
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that first
     * initializes this class; it ignores the message contents and reads only mSaveMessage.
     */
    private static Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            Log.d(TAG, mSaveMessage);
            Toast.makeText(context, mSaveMessage, Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    static class myThread implements Runnable {
        public void run() {
            try {
                saveFile(mBitmap);
                // The callback runs on this worker thread, not on the thread that called
                // donwloadImg.
                callback.select(100);
                mSaveMessage = "图片已保存至 sdCard/Pictures/MOA 文件夹";
                messageHandler.sendEmptyMessage(2);
            } catch (Exception e) {
                callback.select(200);
                mSaveMessage = "失败";
                messageHandler.sendMessage(messageHandler.obtainMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Public, but it relies on the static context set by donwloadImg for the scan and broadcasts.
     */
    public static void saveFile(Bitmap mBitmap) throws IOException {
        // mkdir creates only the MOA level, so if Pictures does not exist the stream below cannot
        // be opened and the save ends in the failure branch.
        String sdcardPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/MOA";
        File appDir = new File(sdcardPath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A random UUID name means each save creates a new file rather than overwriting an earlier
        // one.
        String fileName = UUID.randomUUID().toString() + ".png";
        File file = new File(appDir + "/" + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }

        int deviceSDKInt = AcquisitionDeviceInfoUtil.getDeviceSDK();
        // At SDK 19 and above the single file is scanned and the URI returned by the scan is
        // broadcast once it completes; below that the parent directory's file URI is broadcast
        // instead.
        if (deviceSDKInt >= 19) {
            //主动扫描
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i(TAG, "onScanCompleted:" + path);
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(uri);
                    context.sendBroadcast(scanIntent);
                }
            });
        } else {
            //广播通知扫描所在目录
            String relationDir = file.getParent();
            File file1 = new File(relationDir);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
        }
    }
}
