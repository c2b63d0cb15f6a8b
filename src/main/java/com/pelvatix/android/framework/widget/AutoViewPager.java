/*
 * Advances the pager one page at a time on a timer. Setting an adapter cancels any pending step
 * and schedules the first one after DELAY_AUTO_START, and each step then reposts itself after
 * DELAY_AUTO_CONTINUE. Touches seen by either interception or direct handling stop the cycle on
 * finger down and schedule a restart after DELAY_AUTO_RESUME on up or cancel.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Use this view to auto flip ViewPager by timer.
 */
public class AutoViewPager extends ViewPager {

    private static final int DELAY_AUTO_CONTINUE = 5 * 1000;
    private static final int DELAY_AUTO_RESUME = 2 * 1000;// delayed this period
    // after the user lifts a finger from the ViewPager.
    private static final int DELAY_AUTO_START = 5 * 1000;

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves to the item after the current one with smooth scrolling, then posts itself again, so
     * one post starts a chain that keeps running until removeCallbacks clears it.
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int currItem = getCurrentItem();
            setCurrentItem(currItem + 1, true);
            postDelayed(this, DELAY_AUTO_CONTINUE);
        }
    };

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Removing first keeps a repeated setAdapter call from queuing a second chain of steps
        // that would run alongside the first.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, DELAY_AUTO_START);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        processMotionEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        processMotionEvent(event);
        return super.onTouchEvent(event);
    }

    private void processMotionEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL are matched. A cancelled gesture reschedules the timer like UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mScrollRunnable);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                postDelayed(mScrollRunnable, DELAY_AUTO_RESUME);
                break;
        }
    }
}
