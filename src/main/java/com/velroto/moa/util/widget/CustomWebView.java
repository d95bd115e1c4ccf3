package com.velroto.moa.util.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内打开链接的 WebView；带 LongClickCallBack 构造时，长按网页里的图片会回调该图片的地址。
 */
public class CustomWebView extends WebView {

    public interface LongClickCallBack {
        /** url: 被长按图片的地址 */
        void onLongClickCallBack(String url);
    }

    private LongClickCallBack mCallBack;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, LongClickCallBack callBack) {
        super(context);
        mCallBack = callBack;
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // 链接在本视图内打开，返回键可 goBack
        setWebViewClient(new WebViewClient());
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                if (mCallBack != null && result != null
                        && (result.getType() == HitTestResult.IMAGE_TYPE
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    mCallBack.onLongClickCallBack(result.getExtra());
                    return true;
                }
                return false;
            }
        });
    }
}
