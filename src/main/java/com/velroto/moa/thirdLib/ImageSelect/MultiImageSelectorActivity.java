/*
 * Copies the multi-image picker options from the launching Intent into the parent selector's
 * fields, overriding its readOptions hook.
 */
package com.velroto.moa.thirdLib.ImageSelect;

import android.content.Intent;

import com.velroto.moa.common.photo.ImageSelectorActivity;
import com.velroto.moa.common.photo.utils.ImageSelector;

/**
 * 多图选择：参数 show_camera、max_select_count、select_count_mode（0 单选，1 多选），
 * 以 RESULT_OK 返回 select_result（ArrayList<String> 路径）；界面同 ImageSelectorActivity
 */
public class MultiImageSelectorActivity extends ImageSelectorActivity {

	@Override
	protected void readOptions(Intent intent) {
		// show_camera 不是布尔值时按显示处理
		useCamera = intent.getBooleanExtra("show_camera", true);
		// Without the extra, up to 9 images may be chosen.
		maxCount = intent.getIntExtra("max_select_count", 9);
		// Only mode 0 gives single selection; any other value, or a missing extra (default 1),
		// gives multi-select.
		isSingle = intent.getIntExtra("select_count_mode", 1) == 0;
		viewImage = true;
		mode = ImageSelector.MODE_PATH;
	}
}
