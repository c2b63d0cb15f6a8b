package com.pelvatix.android.framework.util;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>View id generator, for those devices (older than JellyBean 4.2) that do not generate it for us.</p>
 */

public class ViewIdGenerator {
    /**
     * The counter is per instance, so separate generators can hand out the same ids.
     */
    private final AtomicInteger mNextGeneratedId = new AtomicInteger(1);
    private final View mRootView;

    public ViewIdGenerator(final ViewGroup rootView) {
        mRootView = rootView;
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    @SuppressLint("NewApi")
    public int generateViewId() {
        // From this API level on, the platform generator is used and the counter is never touched.
        if (SystemUtils.hasJellyBeanMR1()) {
            return View.generateViewId();
        } else {
            for (;;) {
                final int result = mNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // compareAndSet fails if another thread moved the counter first. Only the winner
                // may use result, and the loop retries otherwise.
                if (mNextGeneratedId.compareAndSet(result, newValue)) {
                    // check if view with non-conflicting id exists and ensure uniqueness
                    if (mRootView.findViewById(result) == null) {
                        return result;
                    }
                    // if conflict, generate next viewid
                }
            }
        }
    }
}
