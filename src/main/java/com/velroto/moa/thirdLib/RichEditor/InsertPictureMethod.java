/*
 * Embeds images and voice clips in an EditText as ImageSpans laid over marker text such as
 * <@@imgUri=...@@> or <@@voiceUri=...?=seconds@@>, so the Editable itself carries the media
 * references while the view shows pictures. For voice, setSpannableing inserts a recording
 * placeholder and returns its span, and setSpannableText later removes that span and inserts the
 * finished clip. creatDrawable draws both voice graphics, and geturi turns saved text back into an
 * ordered list of text, voice and image entries.
 */
package com.velroto.moa.thirdLib.RichEditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.WindowManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.SetToTimer;
import com.velroto.moa.util.android.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsertPictureMethod {
    /**
     * Loads the local file synchronously and does nothing if it cannot be decoded; otherwise the
     * image goes in at the cursor, followed by a line break.
     */
    public static void setSpannable(EditText editText,String bitMap, String uri) {
        Bitmap bitmap= ImageLoader.getInstance().loadImageSync("file://" + bitMap);
        if (bitmap == null) {
            return;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("<@@imgUri=" + uri + "@@>");
        Drawable drawable = new BitmapDrawable(bitmap);
        int screenWidth = CommonUtils.getScreenWidth(MyApp.getContext());
        // Bounds start 20 px down at 9/10 size, wide images scaled to screen width first:
        // 2000x1000 on a 1080 screen gives height 540 and bounds (0,20,972,486), while 900x600
        // gives (0,20,810,540).
        if(bitmap.getWidth()>screenWidth){
            int width=screenWidth;
            drawable.setBounds(0, 20, width/10*9,(bitmap.getHeight()*screenWidth/bitmap.getWidth())/10*9);
        }else{
            drawable.setBounds(0, 20, bitmap.getWidth()/10*9, bitmap.getHeight()/10*9);
        }
        // The span covers the whole marker, so the marker text stays in the Editable for geturi
        // while only the picture is drawn.
        spannableStringBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = editText.getSelectionStart(); // 获取光标所在位置
        Editable edit_text = editText.getText();
        edit_text.insert(index, spannableStringBuilder);
        edit_text.insert(index+spannableStringBuilder.length(),"\n");
    }

    //设置音频服务音描述
    public static void setSpannableText(Resources resources, EditText editText, int time, int typeImg, String voiceUri, int Position, ImageSpan imgspan) {
        WindowManager wm = (WindowManager)MyApp.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The duration in seconds follows ?= so geturi can split the clip path from its length.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("<@@voiceUri=" + voiceUri+"?="+time + "@@>");
        String timetip= SetToTimer.secToTime(time);
        // The graphic is typeImg wide and typeImg/10 tall, shown at 9/10 of the screen width.
        Drawable drawable= creatDrawable(resources, typeImg,typeImg/10,timetip);


        drawable.setBounds(0, 0, CommonUtils.getScreenWidth(MyApp.getContext())/10*9, drawable.getIntrinsicHeight());
        spannableStringBuilder.setSpan(
                new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, //图片的位置
                spannableStringBuilder.length(), //数据源数组的长度
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the placeholder's span is removed; the space it sat on stays in the text, and the
        // new marker goes at Position.
        editText.getText().removeSpan(imgspan);
        editText.getText().insert(Position, spannableStringBuilder);
    }

    /**
     * Inserts a one-space placeholder at the cursor showing the recording graphic and returns its
     * span, which the caller hands back to setSpannableText when recording ends.
     */
    public static ImageSpan setSpannableing(Resources resources, EditText editText, int typeImg) {

        WindowManager wm = (WindowManager)MyApp.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
        Drawable drawable= creatDrawable(resources, typeImg,typeImg/10,"000");
        drawable.setBounds(0, 0, CommonUtils.getScreenWidth(MyApp.getContext())/10*9, drawable.getIntrinsicHeight());
     ImageSpan imageSpan= new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableStringBuilder.setSpan(
                imageSpan, //图片的位置
                0,
                spannableStringBuilder.length(), //数据源数组的长度
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = editText.getSelectionStart(); // 获取光标所在位置
        Editable edit_text = editText.getText();
        edit_text.insert(index, spannableStringBuilder);
        return imageSpan;
    }
    //按照当前时间编辑图片，样式

    public static Drawable creatDrawable(Resources resources, int typeImg, int htmlHeaderPx, String timetip) {

        Bitmap bmp;
        // "000" is the recording sentinel: it selects voice_ing and a fixed label; any other text
        // is drawn as given over voice_end.
        if(timetip.equals("000")){
            bmp = BitmapFactory.decodeResource(resources, R.drawable.voice_ing);
            timetip="正在录音";
        }else{
            bmp = BitmapFactory.decodeResource(resources, R.drawable.voice_end);
        }

        // Source rect takes typeImg by htmlHeaderPx pixels from the resource's top-left and draws
        // them 10 px down into the left 9/10, e.g. typeImg 1000 gives a 1000x100 bitmap and
        // destination (0,10,900,100).
        Bitmap newbmp=Bitmap.createBitmap(typeImg, htmlHeaderPx,Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(newbmp);
        Paint p = new Paint();
        p.setDither(true);
        p.setFilterBitmap(true);
        Rect src = new Rect(0, 0, typeImg, htmlHeaderPx);
        Rect dst = new Rect(0, 10, typeImg/10*9, htmlHeaderPx);
        canvasTemp.drawBitmap(bmp,src,dst,p);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        //设置字体
        paint.setTextSize(26);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        //设置字体颜色
        paint.setColor(Color.GRAY);
        // Text starts at one tenth of the width with its baseline 13 px below the middle, so x
        // 100, y 63 for height 100.
        canvasTemp.drawText(timetip, typeImg/10, htmlHeaderPx/2+13, paint);

        canvasTemp.save(Canvas.ALL_SAVE_FLAG);
        canvasTemp.restore();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, newbmp);

        return   bitmapDrawable;
    }

    /**
     * Splits saved content into ordered maps: text runs get info_type "1", voice markers "2",
     * image markers "3", each with task_info; markers also get info_date, the duration for voice
     * and empty for images.
     */
    public static List< Map<String, Object>> geturi(String Content ){
        System.out.println(Content);
        // The lazy +? ends each match at the first following @@>, so adjacent markers match
        // separately.
        Matcher matcher = Pattern.compile("<@@[\\s\\S]+?@@>").matcher( Content );
        // 用于指定开始查找的位置
        int l = 0;
        String geturi;
        List<Map<String, Object>> answerList = new ArrayList<Map<String, Object>>();
        //列表显示的信息
        while( matcher.find() ){
            geturi= matcher.group();
            System.out.println(geturi);
            int now= Content.indexOf( geturi, l);
            // Text between the previous marker's end and this one is flushed first, and dropped if
            // nothing remains after trimming.
            if((now)!=l){
                Map<String, Object> answerMap = new HashMap<String, Object>();
                answerMap.put("info_type", "1");
                String temp=trimLine(Content.substring(l,now)).trim();
                answerMap.put("task_info",temp);
                if(!"".equals(temp))
                    answerList.add(answerMap);
            }

            l=now+geturi.length();
            Map<String, Object> answerMap = new HashMap<String, Object>();
            String info_type="2",task_info="",info_date="";
            // Any marker without imgUri counts as voice: in <@@voiceUri=/a.amr?=12@@> the path
            // runs from the first = to the first ? ("/a.amr") and the duration from two past ? to
            // @@> ("12").
            if(geturi.indexOf("imgUri")>-1){
                info_type="3";
                task_info=geturi.substring(geturi.indexOf("=")+1,geturi.indexOf("@@>"));
            }else{
                task_info=geturi.substring(geturi.indexOf("=")+1,geturi.indexOf("?"));
                info_date=geturi.substring(geturi.indexOf("?")+2,geturi.indexOf("@@>"));
            }

            answerMap.put("info_type",info_type);
            answerMap.put("task_info",task_info);
            answerMap.put("info_date",info_date);
            answerList.add(answerMap);
        }

        // Text after the last marker, or the whole content when there is no marker, becomes a
        // final text entry under the same trimming rule.
        if(l!=Content.length()){
            Map<String, Object> answerMap = new HashMap<String, Object>();
            answerMap.put("info_type", "1");
            String temp=trimLine(Content.substring(l)).trim();
            answerMap.put("task_info",temp);
            if(!"".equals(temp))
                answerList.add(answerMap);
        }
        System.out.println(answerList);


        return answerList;
    }
    /**
     * Strips any mix of leading and trailing \r and \n but keeps inner ones, e.g. "\r\n\nab\n"
     * becomes "ab"; each pass cuts one character, since indexOf at a matching start is 0.
     */
    private static String trimLine(String substring) {
        while (substring.startsWith("\r") || substring.startsWith("\n")){
            if(substring.startsWith("\r")){
                int lineCount = substring.indexOf("\r");
                substring = substring.substring(lineCount+1);
            }
            if(substring.startsWith("\n")){
                int lineCount = substring.indexOf("\n");
                substring = substring.substring(lineCount+1);
            }
        }

        while (substring.endsWith("\r") || substring.endsWith("\n")){
            if(substring.endsWith("\r")){
                int lineCount = substring.lastIndexOf("\r");
                substring= substring.substring(0,lineCount);
            }
            if(substring.endsWith("\n")){
                int lineCount = substring.lastIndexOf("\n");
                substring= substring.substring(0,lineCount);
            }
        }

        return substring;
    }



    /**
     * Prints a string with an inner \r twice, showing that trimLine leaves inner line breaks
     * untouched.
     */
    public static void main(String args[]){
        System.out.println("aa\rbb");
        System.out.println(trimLine("aa\rbb"));
    }
}
