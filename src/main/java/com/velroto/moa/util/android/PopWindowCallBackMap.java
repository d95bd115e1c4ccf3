package com.velroto.moa.util.android;

import java.util.Map;

/**
 * 铺满屏幕的popupWindow的回调（两层显示）
 * 
 */
public interface PopWindowCallBackMap {
	/**
	 * 选中某项的回调
	 */
	void select(Map<String,Object> map);

}
