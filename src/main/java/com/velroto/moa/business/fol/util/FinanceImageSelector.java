/*
 * Returns a new ImageSelector builder on each call, preset with the finance upload path and false
 * as its second argument.
 */
package com.velroto.moa.business.fol.util;

import com.velroto.moa.common.photo.utils.ImageSelector;

/**
 * 财务图片选择：同 ImageSelector，模式1上传到 /folm/saveFileInfo.do
 * （上传失败的不进重传界面，提示后只返回成功的）
 */
public class FinanceImageSelector {

	public static final String UPLOAD_URL = "/folm/saveFileInfo.do";

	public static ImageSelector.ImageSelectorBuilder builder() {
		return new ImageSelector.ImageSelectorBuilder(UPLOAD_URL, false);
	}
}
