package com.velroto.moa.util.imageLoaderManager;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载回调：调用方按需覆盖
 */
public class SimpleImageLoadingCallBack extends SimpleImageLoadingListener {
}
