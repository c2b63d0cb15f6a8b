package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelvatix.visual411.FiOS.R;

/**
 * A viewpager that has expected aspect ratio which is specified by
 * the width and height weights of the AspectRatioViewPager styleable.
 */
public class AspectRatioViewPager extends ViewPager {

    private final float mWidthWeight;
    private final float mHeightWeight;

    public AspectRatioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the width weight and 1 the height weight. Both default to 0, which leaves the
        // aspect logic off.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioViewPager, 0, 0);
        try {
            mWidthWeight = a.getFloat(R.styleable.AspectRatioViewPager_widthRatioWeight, 0f);
            mHeightWeight = a.getFloat(R.styleable.AspectRatioViewPager_heightRatioWeight, 0f);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must call super.onMeasure first
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both weights must be positive, or the size measured by super is kept. This also keeps
        // the division below away from zero.
        if ((mWidthWeight > 0f) && (mHeightWeight > 0f)) {
            // Width over height. For example, weights 16 and 9 give about 1.78.
            float desiredAspect = mWidthWeight / mHeightWeight;
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            // A dimension may be resized only when its spec is not EXACTLY.
            boolean resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
            boolean resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;

            int pleft = getPaddingLeft();
            int pright = getPaddingRight();
            int ptop = getPaddingTop();
            int pbottom = getPaddingBottom();

            View child = getChildAt(0);
            if (child != null) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
                for (int j = 1; j < getChildCount(); j++) {
                    View itemView = getChildAt(j);
                    itemView.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }

            int widthSize = measureSize(widthMeasureSpec, getMeasuredWidth(), child);
            int heightSize = measureSize(heightMeasureSpec, getMeasuredHeight(), child);

            int newWidth = widthSize;
            int newHeight = heightSize;

            boolean isResized = false;
            if (resizeWidth && !resizeHeight) {
                // Only the height is fixed, so the width follows from the inner height. For
                // example, height 900 with no padding and aspect 16/9 gives width 1600. The int
                // cast truncates.
                newWidth = (int) ((heightSize - ptop - pbottom) * desiredAspect) + pleft + pright;
                isResized = true;
            } else if (resizeHeight && !resizeWidth) {
                // Only the width is fixed. For example, width 1600 with no padding and aspect 16/9
                // gives height 900.
                newHeight = (int) ((widthSize - pleft - pright) / desiredAspect) + ptop + pbottom;
                isResized = true;
            } else if (resizeWidth && resizeHeight) {
                // Neither dimension is fixed, so the width is taken from the display width in
                // pixels, whatever widthSize is.
                newWidth = getResources().getDisplayMetrics().widthPixels;
                newHeight = (int) ((newWidth - pleft - pright) / desiredAspect) + ptop + pbottom;
                isResized = true;
            }

            if (isResized) {
                setMeasuredDimension(newWidth, newHeight);
                if (getChildCount() > 0) {
                    for (int i = 0; i < getChildCount(); i++) {
                        // Children get the full new size as EXACTLY specs, with no padding
                        // subtracted.
                        getChildAt(i).measure(
                                MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
                    }
                }
            }
        }
    }

    /**
     * Determines the size of this view along one axis
     *
     * @param measureSpec      A measureSpec packed into an int
     * @param origianlMeasured The size measured so far
     * @param view             The first child, or null if there is none
     * @return The resolved size
     */
    private int measureSize(int measureSpec, int origianlMeasured, View view) {
        // Stays 0 when the spec is not EXACTLY and there is no child.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Use the measured size only when there is a child
            if (view != null) {
                result = origianlMeasured;
            }

            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                // An AT_MOST spec caps the measured size at the spec size.
                result = Math.min(result, specSize);
            }
        }

        return result;
    }
}
