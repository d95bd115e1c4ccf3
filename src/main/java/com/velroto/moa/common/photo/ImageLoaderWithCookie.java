/*
 * Image downloader for Universal Image Loader: it lets the base class open each connection, then
 * adds a Cookie header built from the request's extra object.
 */
package com.velroto.moa.common.photo;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 获取图片时，在请求头中带上Cookie
 */
public class ImageLoaderWithCookie extends BaseImageDownloader{

    public ImageLoaderWithCookie(Context context) {
       super(context);
    }
    public ImageLoaderWithCookie(Context context, int connectTimeout,
            int readTimeout) {
        super(context,connectTimeout,readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection httpURLConnection=super.createConnection(url, extra);
        // String.valueOf turns a null extra into the text "null".
        httpURLConnection.setRequestProperty("Cookie", String.valueOf(extra));
        return httpURLConnection;
    }
}
