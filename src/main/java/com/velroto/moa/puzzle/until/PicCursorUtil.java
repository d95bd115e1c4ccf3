/*
 * Lists images from the device media store as ImageBean objects that hold the capture date and the
 * file path. The type argument picks a path prefix and decides whether camera shots are dropped.
 * The query returns results oldest first by date taken, and the list is reversed so the newest
 * image comes first.
 */
package com.velroto.moa.puzzle.until;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.velroto.moa.puzzle.entity.ImageBean;

import java.util.ArrayList;
import java.util.Collections;

public class PicCursorUtil {

    // 获得所有图片及其路径
    @SuppressWarnings("deprecation")
    public static ArrayList<ImageBean> getAllPhotos(Context cr, int type) {

        ArrayList<ImageBean> result = new ArrayList<ImageBean>();
        Cursor cur = null;
        try {
            ContentResolver mContentResolver = cr.getContentResolver();
            final String columns = MediaStore.Images.Media.DATA;
            // 查询的字段
            final String[] projection = { MediaStore.Images.Media.DATE_TAKEN, columns };
            String path = "";
            // Types 0 and 2 both match everything under external storage, and 2 differs only by
            // the camera filter below. Any other value leaves path empty, so the pattern becomes
            // "%" and matches every path.
            switch (type) {
                case 0:// 所有
                    path = "" + Environment.getExternalStorageDirectory();
                    break;
                case 1:// 相机
                    path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
                    break;
                case 2:// 除相机外
                    path = "" + Environment.getExternalStorageDirectory();
                    break;
            }
            // 条件
            final String[] selectionArgs = new String[] { path + "%" };
            final String selection = MediaStore.Images.Media.DATA + " like ?";
            // 得到一个遍历类
            cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, MediaStore.Images.Media.DATE_TAKEN);
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    ImageBean item = new ImageBean();
                    item.setPhotoDate(cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                    item.setPath(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA)));
                    if (type == 2) {// 除去相机拍的照片
                        if (!isCamera(item.getPath())) {
                            result.add(item);
                        }
                    } else {
                        result.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        Collections.reverse(result);

        return result;
    }

    /**
     * The test is a case-sensitive substring match anywhere in the path, so a folder such as
     * "MyCameraShots" also counts as camera.
     */
    public static boolean isCamera(String str) {
        if (str.indexOf("Camera") != -1) {
            return true;
        } else {
            return false;
        }
    }

}
