/*
 * Builds a list cell with a square picture thumbnail and a 12 dp icon near its top-right corner,
 * sizing both in code from the screen width.
 */
package com.velroto.moa.puzzle.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;

public class SelectItem extends RelativeLayout {

    private ImageView mImageView;
    private ImageView checkImg;

    public SelectItem(Context context) {
        super(context);

        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        // CENTER_CROP fills the square and crops the overflow.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Screen width minus 60 dp, divided by 17 with integer division, then times 4; e.g. a 1080
        // px screen with 10 dp as 30 px gives (1080-180)/17 = 52, so 208 px.
        int w = (CommonUtils.getScreenWidth(context) - 6*DisplayUtils.dip2px(context , 10))/17*4;
        LayoutParams params = new LayoutParams(w, w);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, DisplayUtils.dip2px(context , 10), 0);
        addView(mImageView, params);
        
        checkImg = new ImageView(context);
        checkImg.setImageResource(R.drawable.error);
        LayoutParams params1 = new LayoutParams(DisplayUtils.dip2px(context , 12), DisplayUtils.dip2px(context , 12));
        params1.addRule(RelativeLayout.RIGHT_OF);
        // A left margin of w - 17 dp puts the 12 dp icon's right edge at w - 5 dp, and the top
        // margin puts it 5 dp down.
        params1.setMargins(w - DisplayUtils.dip2px(context , 17), DisplayUtils.dip2px(context , 5), 0, 0);
        addView(checkImg, params1);
    }

    public ImageView getmImageView() {
		return mImageView;
	}

	public ImageView getCheckImg() {
		return checkImg;
	}
}
