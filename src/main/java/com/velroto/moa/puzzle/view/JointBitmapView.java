/*
 * Stacks bitmaps top to bottom into one new ARGB bitmap, or returns null for a null or empty
 * array.
 */
package com.velroto.moa.puzzle.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class JointBitmapView {
    public static Bitmap newBitmap(Bitmap[] bitmaps) {
        if (bitmaps != null && bitmaps.length > 0) {
            // Only the first bitmap sets the width: wider later ones are clipped, and narrower
            // ones leave transparent space.
            int width = bitmaps[0].getWidth(); // 得到图片的宽，高
            int height = 0;
            int wh = 0;
            for (int i = 0; i < bitmaps.length; i++) {
                height += bitmaps[i].getHeight();
            }
            Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            // 按顺序自上而下拼接
            for (int i = 0; i < bitmaps.length; i++) {
                // wh is the running top edge, so heights 100 and 200 give a result 300 high with
                // the second bitmap drawn at y=100.
                cv.drawBitmap(bitmaps[i], 0, wh, null);
                wh += bitmaps[i].getHeight();
            }
            return newb;
        } else {
            return null;
        }
    }

}
