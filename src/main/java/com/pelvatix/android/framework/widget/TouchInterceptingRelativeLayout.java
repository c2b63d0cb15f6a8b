/*
 * A RelativeLayout that, while interception is on, keeps every touch event in its own
 * onTouchEvent, so no child sees it. It starts with interception off.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchInterceptingRelativeLayout extends RelativeLayout implements TouchInterceptor {

	private boolean interceptTouchEnabled = false;

	public TouchInterceptingRelativeLayout(Context context) {
		super(context);
	}

	public TouchInterceptingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchInterceptingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Calling onTouchEvent directly skips dispatch to the children and any OnTouchListener;
		// when interception is off, normal dispatch runs.
		return interceptTouchEnabled ? super.onTouchEvent(event) : super.dispatchTouchEvent(event);
	}

	@Override
	public void setInterceptTouchEnabled(boolean enabled) {
		interceptTouchEnabled = enabled;
	}
}
