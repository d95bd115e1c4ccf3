/*
 * Builds and launches the picker Intent for ImageSelectorActivity. builder() returns a builder
 * fixed to UPLOAD_URL with retry on, and each setter changes one option and returns the same
 * builder so calls can chain. start() packs every option plus the caller's mode into extras and
 * launches the activity for a result under the given request code. Nothing is validated here:
 * mode, count and URL go through as given.
 */
package com.velroto.moa.common.photo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velroto.moa.common.photo.ImageSelectorActivity;

/**
 * 图片选择入口
 * ImageSelector.builder().useCamera(b).setSingle(b).setViewImage(b).setMaxSelectCount(n).start(界面, 请求码, 模式)
 * 模式 2：返回 "select_result"（ArrayList<String> 本地路径）
 * 模式 1：选中后上传到 /ifcm/saveFileInfo.do，返回 "successList"（ArrayList<Map>：file_address 本地路径，pic_address 服务器文件名）
 * 两种模式都以 RESULT_OK 返回
 */
public class ImageSelector {

	/** 模式1：选择并上传 */
	public static final int MODE_UPLOAD = 1;
	/** 模式2：只返回路径 */
	public static final int MODE_PATH = 2;

	/**
	 * Callers read these keys from the result Intent, so they must match the keys
	 * ImageSelectorActivity writes its results under.
	 */
	public static final String SELECT_RESULT = "select_result";
	public static final String SUCCESS_LIST = "successList";

	/** 上传地址 */
	public static final String UPLOAD_URL = "/ifcm/saveFileInfo.do";

	public static ImageSelectorBuilder builder() {
		// Every builder made here targets UPLOAD_URL with retry on; to choose another target or
		// turn retry off, use the public constructor directly.
		return new ImageSelectorBuilder(UPLOAD_URL, true);
	}

	public static class ImageSelectorBuilder {
		private boolean useCamera = true;
		private boolean isSingle = false;
		private boolean viewImage = true;
		private int maxSelectCount = 0;// 0 为不限
		private final String uploadUrl;
		private final boolean retryFailure;// 上传失败后是否进入重传界面

		public ImageSelectorBuilder(String uploadUrl, boolean retryFailure) {
			this.uploadUrl = uploadUrl;
			this.retryFailure = retryFailure;
		}

		/** 是否显示拍照 */
		public ImageSelectorBuilder useCamera(boolean useCamera) {
			this.useCamera = useCamera;
			return this;
		}

		/** 是否单选 */
		public ImageSelectorBuilder setSingle(boolean isSingle) {
			this.isSingle = isSingle;
			return this;
		}

		/** 是否可点击查看大图 */
		public ImageSelectorBuilder setViewImage(boolean viewImage) {
			this.viewImage = viewImage;
			return this;
		}

		/** 最大选择数量 */
		public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
			this.maxSelectCount = maxSelectCount;
			return this;
		}

		public void start(Activity activity, int requestCode, int mode) {
			activity.startActivityForResult(createIntent(activity, mode), requestCode);
		}

		/**
		 * The host activity is used only as the Intent's context. The launch goes through the
		 * fragment, so the result comes back to the fragment's onActivityResult rather than only
		 * to the activity.
		 */
		public void start(Fragment fragment, int requestCode, int mode) {
			fragment.startActivityForResult(createIntent(fragment.getActivity(), mode), requestCode);
		}

		/**
		 * Each option is copied into an extra at call time, so setter calls made after start() do
		 * not reach an activity that has already launched.
		 */
		private Intent createIntent(Context context, int mode) {
			Intent intent = new Intent(context, ImageSelectorActivity.class);
			intent.putExtra(ImageSelectorActivity.EXTRA_USE_CAMERA, useCamera);
			intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, isSingle);
			intent.putExtra(ImageSelectorActivity.EXTRA_VIEW_IMAGE, viewImage);
			intent.putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, maxSelectCount);
			intent.putExtra(ImageSelectorActivity.EXTRA_MODE, mode);
			intent.putExtra(ImageSelectorActivity.EXTRA_UPLOAD_URL, uploadUrl);
			intent.putExtra(ImageSelectorActivity.EXTRA_RETRY, retryFailure);
			return intent;
		}
	}
}
