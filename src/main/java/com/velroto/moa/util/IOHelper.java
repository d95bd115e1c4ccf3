/*
 * Decodes a local image at reduced size, and optionally rotates it upright according to its camera
 * orientation tag. This gives callers a bitmap whose longer side is at most 1280 pixels before
 * rotation.
 */
package com.velroto.moa.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 读取本地图片
 */
public class IOHelper {

	// 预览图的最大边长
	private static final int MAX_SIZE = 1280;

	/**
	 * 按最大边长缩小读取图片；adjustOrientation为true时按拍照方向旋转
	 */
	public static Bitmap loadBitmap(String path, boolean adjustOrientation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions. For an unreadable file outWidth stays -1, so
		// the loop never runs and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves until the longer side fits: a 4000×3000 photo tries 4000/2=2000 and then
		// 4000/4=1000, ending with sample 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !adjustOrientation) {
			return bitmap;
		}
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			// A failed orientation read leaves degree at 0, so the unrotated bitmap is returned.
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Rotation produces a new bitmap with width and height swapped for 90 and 270 degrees.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
