/*
 * Adds nothing: its three constructors pass straight to thirdLib.NoScrollGridView so layouts can
 * use it under this package.
 */
package com.velroto.moa.wms.loan.bean.ImageDemo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片网格（全高，不滚动），同 thirdLib.NoScrollGridView
 */
public class NoScrollGridView extends com.velroto.moa.thirdLib.NoScrollGridView {
	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
