/*
 * ImageView that clips drawing to a rounded rectangle. onLayout caches the view size and onDraw
 * builds the clip path from it, so drawing relies on a prior layout pass.
 */
package com.velroto.moa.common.photo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velroto.moa.puzzle.until.DensityUtil;

/**
 * 圆角ImageView
 **/
public class ClibRoundImageView extends ImageView {

	private Context context;

	public ClibRoundImageView(Context context) {
		this(context, null);
		this.context = context;
	}

	public ClibRoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public ClibRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Canvas.clipPath needs software rendering on hardware-accelerated canvases before API 18.
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private float width, height;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = this.getWidth();
		height = this.getHeight();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int radius = DensityUtil.dip2px(getContext(), 6);
		// Views no larger than the radius in either dimension skip clipping and draw square.
		if (width > radius && height > radius)
		{
			Path clipPath = new Path();
			clipPath.moveTo(radius, 0);
			clipPath.lineTo(width - radius, 0);
			// Each corner is a quadratic curve with the true corner as control point, e.g. from
			// (w-r,0) to (w,r).
			clipPath.quadTo(width, 0, width, radius);
			clipPath.lineTo(width, height - radius);
			clipPath.quadTo(width, height, width - radius, height);
			clipPath.lineTo(radius, height);
			clipPath.quadTo(0, height, 0, height - radius);
			clipPath.lineTo(0, radius);
			clipPath.quadTo(0, 0, radius, 0);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}

}
