/*
 * ImageView whose height is measured under the same constraint as its width; with an exact width
 * of 300 px the view measures 300 by 300.
 */
package com.velroto.moa.common.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent's height spec is ignored entirely.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽和高一样，高度使用宽度的测量规格
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}
