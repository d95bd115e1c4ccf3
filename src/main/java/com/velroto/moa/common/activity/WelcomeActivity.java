/*
 * Shows two welcome images that the user swipes through before the screen closes. Touches on the
 * activity go to a GestureDetector, and only onFling acts on them. index follows the page shown by
 * the ViewFlipper, and a left swipe on the second page finishes with a result code for the caller.
 * The other gesture callbacks do nothing.
 */
package com.velroto.moa.common.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.velroto.moa.R;
import com.velroto.moa.util.android.BaseActivity;

public class WelcomeActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	// 定义一个ViewFlipper对象
	private ViewFlipper flipper;

	// By using this class, we can detect basic gestures: onTouchEvent
	// method
	private GestureDetector detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get an instance of the GestureDetector class
		detector = new GestureDetector(this);// layout创建完成后同步到ViewFlipper中
		
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
		// The order of adding sets the page order: index 0 is the first image and index 1 the
		// second.
		flipper.addView(addView(R.drawable.welcome5, true));
		flipper.addView(addView(R.drawable.welcome6, false));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pass activity on touch event to the gesture detector
		return detector.onTouchEvent(event);
	}

	/**
	 * Inflates one page and uses the image as its background.
	 */
	private View addView(int resImg, Boolean clickable) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_welcome, null);
		view.setBackgroundResource(resImg);
		return view;
	}

	/**
	 * Current page, 0 or 1, kept in step with showNext and showPrevious.
	 */
	int index = 0;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
		// A swipe counts only when the horizontal travel is more than 120 pixels; moving from x
		// 400 to x 250 is 150 to the left, which counts as a next-page swipe.
		float limit = 120;
		// 向左翻页（下一页）
		if (e1.getX() - e2.getX() > limit) {
			if (index < 1) {
				index++;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_left_out));
				flipper.showNext();
			} else if (index == 1) {
				// Swiping left past the last page returns result code 0x320 to the caller and
				// closes the screen.
				setResult(0x320);
				finish();
			}
			return true;
		// 向右翻页（上一页）
		} else if (e1.getX() - e2.getX() < -limit) {

			// Right swipes on the first page are consumed but do nothing.
			if (index > 0) {
				index--;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.animation_right_out));
				flipper.showPrevious();
			}
			return true;

		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_welcome;
	}

}
