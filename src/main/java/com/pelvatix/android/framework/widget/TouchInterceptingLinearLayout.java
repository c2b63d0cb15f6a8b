/*
 * A LinearLayout that, while interception is on, handles each touch event itself, so its children
 * get none. It starts with interception off.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchInterceptingLinearLayout extends LinearLayout implements
		TouchInterceptor {

	private boolean interceptTouchEnabled = false;

	public TouchInterceptingLinearLayout(Context context) {
		super(context);
	}

	public TouchInterceptingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Calling onTouchEvent directly skips dispatch to the children and any OnTouchListener.
		return interceptTouchEnabled ? super.onTouchEvent(event) : super
				.dispatchTouchEvent(event);
	}

	@Override
	public void setInterceptTouchEnabled(boolean enabled) {
		interceptTouchEnabled = enabled;
	}
}
