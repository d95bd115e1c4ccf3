/*
 * Inserts images and voice clips into an EditText with the same marker text and ImageSpan scheme
 * as InsertPictureMethod, whose creatDrawable draws the voice graphic. Here the image arrives as a
 * ready Bitmap, which getBitMBitmap can fetch from a URL, and voice goes in at a given position
 * with no recording placeholder.
 */
package com.velroto.moa.thirdLib.RichEditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.WindowManager;
import android.widget.EditText;

import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.SetToTimer;
import com.velroto.moa.util.android.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class InsertRichEditorMethod {

    /**
     * A null bitmap inserts nothing. Only the width is capped at 9/10 of the screen; height is
     * 9/10 of the bitmap's own height in both branches, and no line break follows.
     */
    public static void setSpannableBitmap(EditText editText, Bitmap bitMap, String uri) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("<@@imgUri=" + uri + "@@>");
        Drawable drawable = new BitmapDrawable(bitMap);

        if(bitMap!=null){
            if (bitMap.getWidth() > CommonUtils.getScreenWidth(MyApp.getContext())) {
                drawable.setBounds(0, 20, CommonUtils.getScreenWidth(MyApp.getContext())/10*9, (bitMap.getHeight()) / 10 * 9);
            } else {
                drawable.setBounds(0, 20, bitMap.getWidth() / 10 * 9, (bitMap.getHeight()) / 10 * 9);
            }
            spannableStringBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int index = editText.getSelectionStart(); // 获取光标所在位置
            Editable edit_text = editText.getText();
            edit_text.insert(index, spannableStringBuilder);
        }

    }

    /**
     * Blocks while it connects and downloads, so it belongs off the UI thread; returns null on
     * IOException or undecodable data, and once opened the stream is closed even if decoding
     * throws.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            try {
                map = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Inserts the finished clip marker at Position and then a space just past the marker's full
     * length.
     */
    public static void setSpannableText(Resources resources, EditText editText, int time,
                                        int typeImg, String voiceUri, int Position) {
        WindowManager wm = (WindowManager) MyApp.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("<@@voiceUri=" + voiceUri + "?=" + time + "@@>");
        String timetip = SetToTimer.secToTime(time);
        Drawable drawable = InsertPictureMethod.creatDrawable(resources, typeImg, typeImg / 10, timetip);
        drawable.setBounds(0, 0, CommonUtils.getScreenWidth(MyApp.getContext()) / 10 * 9, drawable.getIntrinsicHeight());
        spannableStringBuilder.setSpan(
                new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, //图片的位置
                spannableStringBuilder.length(), //数据源数组的长度
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.getText().insert(Position, spannableStringBuilder);
        editText.getText().insert(Position+spannableStringBuilder.length()," ");
    }
}
