/*
 * A vertical wheel picker built on ScrollView, holding one TextView per row inside a vertical
 * LinearLayout. setItems pads the list with offset blank rows at each end. It measures one row to
 * get itemHeight and sizes the view to 2*offset+1 rows. While scrolling, onScrollChanged recolours
 * the nearest row. After a touch ends, stopChecker polls until the scroll stops. It then snaps to
 * a row boundary and reports the row through the listener. selectedIndex, itemHeight and rows are
 * shared by the scroll, snap, colour and background code.
 */
package com.velroto.moa.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件：一列文字，停止滑动后吸附到最近的一行，中间一行为选中项。
 * <p>
 * setOffset(n) 在列表上下各补 n 个空行，可见行数为 2n+1。回调 onSelected 报告的下标包含上方的空行，
 * 即 列表位置 + offset（调用方用 offset 1 时减 1 得到列表位置）。setSeletion 传入的是列表位置。
 */
public class WheelView extends ScrollView {

	/**
	 * 选中项变化回调
	 */
	public interface OnWheelViewListener {
		/**
		 * @param selectedIndex 列表位置 + offset
		 * @param item          选中的文字
		 */
		void onSelected(int selectedIndex, String item);
	}

	private static final int COLOR_SELECTED = 0xFF0084E8;
	private static final int COLOR_NORMAL = 0xFFBBBBBB;
	private static final int COLOR_LINE = 0xFFDDDDDD;
	/** 检查滑动是否停止的间隔 */
	private static final int CHECK_DELAY = 50;

	/**
	 * The single child of the ScrollView; every row added to it is a TextView from createRow,
	 * which refreshColors relies on when it casts.
	 */
	private LinearLayout container;
	/** 上下各补的空行数 */
	private int offset = 1;
	/** 补空行后的全部文字 */
	private final List<String> rows = new ArrayList<String>();
	/**
	 * Stays 0 until setItems measures a row; at 0 the custom measuring, the recolouring on scroll,
	 * the snapping and the selection lines are all skipped.
	 */
	private int itemHeight = 0;
	/** 当前选中行（含上方空行） */
	private int selectedIndex = 1;
	/**
	 * Scroll position seen at the previous poll; stopChecker treats two equal readings 50 ms apart
	 * as stopped.
	 */
	private int lastCheckY = -1;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The lines sit at itemHeight*offset and itemHeight*(offset+1), framing the middle visible
		// row because the view is exactly 2*offset+1 rows tall.
		setBackground(new SelectionLinesDrawable());
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * 设置显示的文字，选中第一项
	 */
	public void setItems(List<String> list) {
		rows.clear();
		// Blank rows let the first and last real items scroll into the middle row; with offset 1
		// and items A, B, C the rows are "", A, B, C, "".
		for (int i = 0; i < offset; i++) {
			rows.add("");
		}
		if (list != null) {
			rows.addAll(list);
		}
		for (int i = 0; i < offset; i++) {
			rows.add("");
		}
		// Rebuilt from scratch, so calling setItems again replaces every row; call setOffset
		// before it, because the padding is baked in here.
		container.removeAllViews();
		for (String text : rows) {
			container.addView(createRow(text));
		}
		if (container.getChildCount() > 0) {
			View first = container.getChildAt(0);
			// Every row uses the same text size, single line and padding, so the first row's
			// unconstrained height is used as the height of all rows.
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = first.getMeasuredHeight();
		}
		// Points at the first real item, but the scroll position is not reset here.
		selectedIndex = offset;
		refreshColors();
		requestLayout();
	}

	/**
	 * 选中列表中的第 position 项（不含空行），超出范围时取最近的一项。
	 * 滚动在布局完成后进行，随后回调 onSelected。
	 */
	public void setSeletion(int position) {
		// Number of real items. With an empty list count is 0, so position becomes -1 and is then
		// raised to 0.
		int count = rows.size() - offset * 2;
		if (position > count - 1) {
			position = count - 1;
		}
		if (position < 0) {
			position = 0;
		}
		final int row = position;
		selectedIndex = row + offset;
		refreshColors();
		// Deferred to the view's message queue so the scroll runs after the pending layout. For
		// example, position 4 with itemHeight 100 scrolls to y 400 and reports index 4+offset.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, row * itemHeight);
				notifySelected();
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	private TextView createRow(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		// 12 dp of padding on every side, converted to pixels for the current screen density.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces an exact height of 2*offset+1 rows; with offset 1 and rows 120 px tall the wheel
		// is 360 px high.
		if (itemHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight > 0) {
			// The row at the top of the window sits offset rows above the middle one. For example,
			// t 230 with itemHeight 100 rounds to real row 2, so selectedIndex is 2+offset; only
			// the colours change here, with no callback.
			selectedIndex = clampRow(Math.round(t / (float) itemHeight)) + offset;
			refreshColors();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// ScrollView handles the drag and fling first; this only arms the stop check once the
		// finger leaves.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 手指离开后（可能仍在惯性滑动）等待滚动停下再吸附
			lastCheckY = -1;
			// Dropping any pending check keeps a single polling chain alive across repeated
			// touches.
			removeCallbacks(stopChecker);
			postDelayed(stopChecker, CHECK_DELAY);
		}
		return handled;
	}

	/** 滚动停止后吸附到最近一行并回调 */
	private final Runnable stopChecker = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastCheckY) {
				// Still moving, for example during a fling: store the position and check again 50
				// ms later.
				lastCheckY = y;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			if (itemHeight <= 0) {
				return;
			}
			// Rounds to the nearest row and clamps it; for example y 260 with itemHeight 100 gives
			// row 3, so the view glides to 300.
			int row = clampRow(Math.round(y / (float) itemHeight));
			if (row * itemHeight != y) {
				// The listener below fires straight away, before this animated glide ends.
				smoothScrollTo(0, row * itemHeight);
			}
			selectedIndex = row + offset;
			refreshColors();
			notifySelected();
		}
	};

	/** 把行号限制在真实列表内（不含空行） */
	private int clampRow(int row) {
		// max is the last real item; with an empty list it is -1 and the row ends at 0.
		int max = rows.size() - offset * 2 - 1;
		if (row > max) {
			row = max;
		}
		if (row < 0) {
			row = 0;
		}
		return row;
	}

	private void notifySelected() {
		// The range check keeps rows.get in bounds; with an empty list and offset 1 the listener
		// still gets index 1 and an empty string.
		if (onWheelViewListener != null && selectedIndex >= 0 && selectedIndex < rows.size()) {
			onWheelViewListener.onSelected(selectedIndex, rows.get(selectedIndex));
		}
	}

	private void refreshColors() {
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView tv = (TextView) container.getChildAt(i);
			// Exactly one row, the one at selectedIndex, gets the selected colour; all others,
			// including the blank padding rows, get the normal grey.
			tv.setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * 背景：在选中行的上下边画两条横线（背景不随内容滚动）
	 */
	private class SelectionLinesDrawable extends Drawable {
		private final Paint paint = new Paint();

		SelectionLinesDrawable() {
			paint.setColor(COLOR_LINE);
			// At least one pixel wide, and otherwise about one dp.
			paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		}

		@Override
		public void draw(Canvas canvas) {
			if (itemHeight <= 0) {
				return;
			}
			float top = itemHeight * offset;
			float bottom = itemHeight * (offset + 1);
			float width = getBounds().width();
			canvas.drawLine(0, top, width, top, paint);
			canvas.drawLine(0, bottom, width, bottom, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
