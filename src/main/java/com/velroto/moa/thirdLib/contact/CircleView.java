/*
 * Draws a column of 28 rows from letters, but paints only the selected row: a stretched pop_icon
 * background plus either a small icon (rows 0 and 1) or the letter in white. The selection is set
 * by setRightPattern, which looks the name up in letters and redraws. setResetPaint puts it back
 * to -2, so nothing is drawn. Row height is worked out from the view height on every draw, so the
 * column follows a resize.
 */
package com.velroto.moa.thirdLib.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velroto.moa.puzzle.until.DensityUtil;
import com.velroto.moa.R;
import com.velroto.moa.util.DisplayUtils;

import java.util.Arrays;

/**
 * 右侧字母栏
 */
public class CircleView extends View {
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Must stay in ascending character order ("?" sorts before "@", which sorts before "A")
     * because setRightPattern finds rows with Arrays.binarySearch; an index here is also the row
     * drawn, with 0 and 1 shown as icons.
     */
    public static String[] letters = {"?", "@", "A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * -2 matches no row index, so onDraw paints nothing until setRightPattern picks a row.
     */
    private int choose = -2;// 选中
    private Paint paint = new Paint();
    private Paint paint1 = new Paint();
    private TextView mTextDialog;

    float xPos = 0;
    float yPos = 0;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 30dp is held back from the height and the rest split evenly by integer division; e.g. a
        // 1430px view where 30dp is 90px gives (1430 - 90) / 28 = 47px per row.
        int singleHeight = (height - DisplayUtils.dip2px(getContext(), 30)) / letters.length;// 获取每一个字母的高度
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            xPos = width / 2 - paint.measureText(letters[i]) / 2;// 计算居中绘制字母X位置
            // The text baseline sits on the bottom edge of row i, e.g. row 2 with 47px rows gives
            // 47 * 2 + 47 = 141.
            yPos = singleHeight * i + singleHeight;// 计算居中绘制字母Y位置

            // 选中的状态
            if (i == choose) {
                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.pop_icon);//底部蓝色显示标记popUp
                Bitmap icon_select = bd.getBitmap();
                // The background runs from the top of the selected row down past its bottom edge
                // by 15dp plus half a row.
                canvas.drawBitmap(icon_select, null, new RectF(0, singleHeight * i, width,
                        (singleHeight * (i + 1)) + DisplayUtils.dip2px(getContext(), 15) + singleHeight / 2), null);

                // Used only as a vertical inset: a quarter of it is trimmed from the top and
                // bottom of the icon rect below, while the icon spans the second quarter of the
                // width.
                int xPos_select = 3 * singleHeight / 2 + DensityUtil.dip2px(getContext(), 15);
                //服务热线标记点击时，显示热线小图标
                if (i == 1) {
                    icon_select = ((BitmapDrawable) getResources().getDrawable(R.drawable.hot_line_small_icon_selected)).getBitmap();//服务热线标记点击图片
                    canvas.drawBitmap(icon_select, null, new RectF(width / 4, singleHeight * i + xPos_select / 4,
                            width / 2, (singleHeight * (i + 1)) + DisplayUtils.dip2px(getContext(), 15)
                                    + singleHeight / 2 - xPos_select / 4), null);
                } else if (i == 0) {//常用联系人标记点击时，显示常用联系人小图标
                    icon_select = ((BitmapDrawable) getResources().getDrawable(R.drawable.top_selected)).getBitmap();//常用联系人标记点击图片
                    canvas.drawBitmap(icon_select, null, new RectF(width / 4, singleHeight * i + xPos_select / 4,
                            width / 2, (singleHeight * (i + 1)) + DisplayUtils.dip2px(getContext(), 15)
                                    + singleHeight / 2 - xPos_select / 4), null);
                } else { //字母标记选中时，绘制白色字母
                    paint.setColor(Color.parseColor("#ffffff"));
                    paint.setFakeBoldText(true);
                    // The letter is moved 4dp left and 8dp down from the centred position computed
                    // above.
                    canvas.drawText(letters[i], xPos - DisplayUtils.dip2px(getContext(), 4),
                            yPos + DisplayUtils.dip2px(getContext(), 8), paint);
                }

            }

        }
        // Clearing the paint drops the white colour and fake-bold flag of the selected row, so the
        // next frame starts from defaults before the loop sets them again.
        paint.reset();// 重置画笔
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * Selects the row whose entry equals name exactly. Empty names and names not in letters
     * (binarySearch returns a negative value) leave the current selection unchanged.
     */
    public void setRightPattern(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            int k = Arrays.binarySearch(letters, name);
            if (k >= 0 && k < letters.length) {
                choose = k;
                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重置画笔的选中状态
     */
    public void setResetPaint() {
        choose = -2;
        invalidate();
    }

    /**
     * 函数获取背景区域的高度
     */
    private int getFontHeight() {
        Paint.FontMetrics fm = paint1.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }


    /**
     * 点击右侧侧边栏的字母回调接口
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
