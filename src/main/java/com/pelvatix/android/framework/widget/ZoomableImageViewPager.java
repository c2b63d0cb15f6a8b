/*
 * A ViewPager that lets an OnTouchRequest decide whether a drag may change page. When a request is
 * set, it replaces the pager's own check of whether the child under the finger can scroll.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ZoomableImageViewPager extends ViewPager{

    /**
     * While null, canScroll keeps ViewPager's default check.
     */
    private OnTouchRequest mOnTouchRequest;

    public ZoomableImageViewPager(Context context) {
        super(context);
    }

    public ZoomableImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if(mOnTouchRequest != null){
            // Report the child as scrollable while the page must not change, so the
            // pager leaves the gesture to the child.
            return !mOnTouchRequest.canChangePage(dx > 0);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    public void setOnTouchRequest(OnTouchRequest onTouchRequest){
        mOnTouchRequest = onTouchRequest;
    }

    public interface OnTouchRequest{
        public boolean canChangePage(boolean paneToRightIsFocused);
    }
}
