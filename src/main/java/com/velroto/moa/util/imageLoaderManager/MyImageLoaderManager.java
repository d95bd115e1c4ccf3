/*
 * Wraps Universal Image Loader so that downloads carry the login cookie. initImageLoader must run
 * once before any loadDisplayImage call, because it installs the ImageLoaderWithCookie downloader.
 * Each load builds fresh display options holding the current cookie string, which the library
 * hands to that downloader.
 */
package com.velroto.moa.util.imageLoaderManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velroto.moa.R;
import com.velroto.moa.common.photo.ImageLoaderWithCookie;
import com.velroto.moa.util.MySharedPreferences;

/**
 * 图片加载管理：带登录cookie下载服务器图片
 */
public class MyImageLoaderManager {

	private static MyImageLoaderManager instance;

	private final Context context;

	private MyImageLoaderManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MyImageLoaderManager getInstance(Context context) {
		// The instance is rebuilt when a different application context is passed, so the returned
		// one holds the caller's application context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MyImageLoaderManager(context);
		}
		return instance;
	}

	/* 初始化图片加载器 */
	public void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new ImageLoaderWithCookie(context))
				.defaultDisplayImageOptions(options(0))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * type 0：普通图片；type 1：列表图标，加载中与失败时显示占位图
	 */
	private DisplayImageOptions options(int type) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.extraForDownloader(MySharedPreferences.getInstance(context).getCookie())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// Any type other than 1 gets no placeholders.
		if (type == 1) {
			builder.showImageOnLoading(R.drawable.uploading).showImageOnFail(R.drawable.load_failure);
		}
		return builder.build();
	}

	public void loadDisplayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView, options(0));
	}

	public void loadDisplayImage(String uri, ImageView imageView, int type) {
		ImageLoader.getInstance().displayImage(uri, imageView, options(type));
	}

	public void loadDisplayImage(String uri, ImageView imageView, SimpleImageLoadingCallBack callBack) {
		ImageLoader.getInstance().displayImage(uri, imageView, options(0), callBack);
	}
}
