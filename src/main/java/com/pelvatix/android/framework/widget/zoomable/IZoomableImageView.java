package com.pelvatix.android.framework.widget.zoomable;

/**
 * Interface for an image view that supports zooming.
 */
public interface IZoomableImageView {
    /**
     * Resets image transformation to defaults.
     */
    public void resetTransformation();

    /**
     * Confirms whether a page change is allowed.
     */
    public boolean canChangePage(boolean paneToRightIsFocused);
}
