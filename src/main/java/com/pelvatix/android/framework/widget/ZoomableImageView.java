/*
 * An ImageView whose zoom handling lives in a ZoomableViewManager, which each constructor builds
 * around this view. The two IZoomableImageView methods pass straight to the manager. This lets a
 * caller reset the zoom or ask whether a swipe may change page, without the view keeping any zoom
 * state of its own.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvatix.android.framework.widget.zoomable.IZoomableImageView;
import com.pelvatix.android.framework.widget.zoomable.ZoomableViewManager;

public class ZoomableImageView extends ImageView implements IZoomableImageView {

    /**
     * Every constructor sets this, so it is never null once the view exists.
     */
    private ZoomableViewManager mZoomableViewManager;

    public ZoomableImageView(Context context) {
        super(context);
        initialize(this);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(this);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(this);
    }

    private void initialize(ImageView imageView) {
        mZoomableViewManager = new ZoomableViewManager(imageView);
    }

    @Override
    public void resetTransformation(){
        mZoomableViewManager.resetTransformation();
    }

    @Override
    public boolean canChangePage(boolean paneToRightIsFocused) {
        return mZoomableViewManager.canChangePage(paneToRightIsFocused);
    }
}
