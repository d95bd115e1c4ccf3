package com.velroto.moa.util.android;

/**
 * 铺满屏幕的popupWindow的回调（单层显示）
 * 
 */
public interface PopUpWindowCallBack  {
	/**
	 * 选中某项的回调
	 */
	void select(int position);
}
