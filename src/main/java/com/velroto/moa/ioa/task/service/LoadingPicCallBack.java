/*
 * Declares a single no-argument callback, onComplete, for signalling that loading has finished.
 */
package com.velroto.moa.ioa.task.service;

/**
 * 图片加载完成回调
 */
public interface LoadingPicCallBack {
	void onComplete();
}
