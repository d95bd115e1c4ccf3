/*
 * Draws a 3x3 grid of small dots for a gesture pattern: a dot is filled blue when its digit, '1'
 * to '9' in row-major order, appears anywhere in the current path string, and is drawn as a gray
 * outline otherwise. setPath stores the string and triggers a redraw, onMeasure asks for a square
 * just big enough for the grid, and onDraw centres the grid in whatever size the view gets.
 */
package com.velroto.moa.wms.loan.handPassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势图案指示器：3x3 小圆点，密码串（"1".."9"）里出现的点画成实心
 */
public class LockIndicator extends View {

    private String path = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;// 小圆点半径
    private float spacing;// 相邻圆点中心的距离

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 5 * density;
        spacing = 16 * density;
    }

    /**
     * 设置要显示的图案
     */
    public void setPath(String path) {
        // A null path becomes empty, so indexOf in onDraw never sees null and every dot is drawn
        // as an outline.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two spacings plus one dot diameter, rounded, plus vertical padding; at density 2 that is
        // 32*2 + 10*2 = 84 px before padding. The same value is requested for width and height.
        int want = (int) (spacing * 2 + dotRadius * 2 + 0.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(want, widthMeasureSpec), resolveSize(want, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid is centred on the view, so the top-left dot sits one spacing left of and above
        // the centre.
        float cx0 = getWidth() / 2f - spacing;
        float cy0 = getHeight() / 2f - spacing;
        // Stroke width only matters for outlined dots, a quarter of the radius.
        paint.setStrokeWidth(dotRadius / 4f);
        for (int i = 0; i < 9; i++) {
            // Column is i % 3 and row is i / 3; i = 5 gives column 2, row 1, digit '6'.
            float cx = cx0 + spacing * (i % 3);
            float cy = cy0 + spacing * (i / 3);
            // Only presence counts, so the order and any repeats of digits in path change nothing.
            if (path.indexOf((char) ('1' + i)) >= 0) {
                paint.setColor(Color.parseColor("#2F7CF6"));
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setColor(Color.parseColor("#CCCCCC"));
                paint.setStyle(Paint.Style.STROKE);
            }
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
    }
}
