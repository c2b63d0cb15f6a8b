/*
 * A switch for keeping a layout's touch events from its children.
 */
package com.pelvatix.android.framework.widget;

public interface TouchInterceptor {
	public void setInterceptTouchEnabled(boolean enabled);
}
