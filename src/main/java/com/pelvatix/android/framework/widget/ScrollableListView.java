package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvatix.visual411.FiOS.R;

/**
 * ListView that, when expanded, measures all its rows so it can sit inside a ScrollView.
 */
public class ScrollableListView extends ListView {

	private boolean verticalScrollbarEnabled = true;
	/**
	 * Pointer tracking for onInterceptTouchEvent, used only while the vertical scrollbar is
	 * disabled.
	 */
	private float lastX, lastY;
	private float xDistance, yDistance;
	private boolean mExpanded = false;

	public ScrollableListView(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param attrs
	 *            may set the expanded flag
	 */
	public ScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttrs(attrs);
	}

	/**
	 * @param context
	 * @param attrs
	 *            may set the expanded flag
	 * @param defStyle
	 */
	public ScrollableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttrs(attrs);
	}

	private void setCustomAttrs(AttributeSet attrs) {
		// The flag defaults to false. Attributes are not read in edit mode.
		if (!isInEditMode()) {
			if (attrs != null) {
				TypedArray attrarray = getContext().obtainStyledAttributes(
						attrs, R.styleable.ScrollableListView);
				mExpanded = attrarray.getBoolean(R.styleable.ScrollableListView_expanded, false);
				attrarray.recycle();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the scrollbar enabled, interception is the plain list behaviour.
		if (verticalScrollbarEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			xDistance = 0;
			yDistance = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;

			// mostly horizontal movement is left to the children
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		super.setVerticalScrollBarEnabled(enabled);
		verticalScrollbarEnabled = enabled;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured height is written into the layout params, so the parent gives the list its
		// full content height.
		if (isExpanded()) {
			// measure with a very large height so that all rows are laid out
			int measureSpec = MeasureSpec.makeMeasureSpec(
					MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, measureSpec);
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Takes effect on the next layout.
	 */
	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
		requestLayout();
	}
}
