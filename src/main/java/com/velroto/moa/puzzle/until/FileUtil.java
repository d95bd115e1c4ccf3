/*
 * Reads text assets into strings and writes bitmaps out as JPEG files. readAsset opens an asset
 * through the stored context and hands the stream to readDataFromInputStream. That method buffers
 * every byte before decoding the whole text once as UTF-8, and readAsset then closes the stream.
 * saveBitmapJPG is static and needs no instance. Errors on the text path are printed rather than
 * thrown, so callers get a string back even when reading fails.
 */
package com.velroto.moa.puzzle.until;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil {
    private Context context;

    public FileUtil(Context context){
        this.context=context;
    }

    /**
     * 读取Assets
     */
    public String readAsset(String filename){
        AssetManager assetManager= context.getAssets();
        InputStream in=null;
        try {
            in=assetManager.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result= readDataFromInputStream(in);
        if(in!=null){
            //需要捕获异常
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     *读取InputStream
     */
    private String readDataFromInputStream(InputStream in) {
        BufferedInputStream bis=new BufferedInputStream(in);
        //定义读取大小
        byte[] buffer=new byte[1024];
        String result="";
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        int len=0;
        while(true){
            //捕获异常
            try {
                // A read failure is handled like the end of the stream, so any bytes that arrived
                // before it are still decoded and returned.
                len=bis.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                len=-1;
            }
            if(len==-1){
                //已经读到-1.读取结束
                break;
            }
            // Each chunk of up to 1024 bytes is collected, and the whole text is decoded once
            // after the stream ends.
            //读取数据
            bos.write(buffer,0,len);
        }
        try {
            // If decoding fails, result keeps its initial empty string.
            result=new String(bos.toByteArray(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //捕获异常
        try {
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    public static File saveBitmapJPG(Context context, String name, Bitmap pBitmap) throws IOException {
        File dirFile = new File(context.getExternalCacheDir() + "/dd");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // A name of "3" gives dd3.jpg inside the dd folder of the external cache, and an existing
        // file with that name is overwritten.
        String image_name = "dd" + name + ".jpg";
        File file = new File(dirFile, image_name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        // The bitmap is recycled only after a successful write, so callers must not draw it
        // afterwards; if compress or close throws, it is left unrecycled.
        pBitmap.recycle();
        return file;
    }
}
