/*
 * A square cell, one third of the screen width on each side, that centres a single center-cropped
 * ImageView; callers fill the image through getmImageView.
 */
package com.velroto.moa.puzzle.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;

public class PicItem extends RelativeLayout {
    private ImageView mImageView;

    public PicItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        // The 3dp padding on the right and bottom lies inside the square, so the drawn image is
        // 3dp narrower and shorter than the cell.
        mImageView.setPadding(0, 0, DisplayUtils.dip2px(context, 3.0F), DisplayUtils.dip2px(context, 3.0F));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(CommonUtils.getScreenWidth(context) / 3, CommonUtils.getScreenWidth(context) / 3);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mImageView, lp);
    }

    public ImageView getmImageView() {
        return mImageView;
    }
}
