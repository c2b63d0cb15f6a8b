package com.pelvatix.android.framework.widget.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, double-tap zoom and panning. The image is shown fitted to the
 * view (as with FIT_CENTER) and the user's zoom and pan are applied on top of that. A single tap
 * still clicks the view.
 */
public class ZoomableViewManager implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    /** Slack in pixels when checking whether an edge is reached. */
    private static final float EDGE_SLACK = 1f;

    private final ImageView mImageView;

    /** The user's zoom and pan, applied after the fit-to-view transformation. */
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final RectF mRect = new RectF();

    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;

    public ZoomableViewManager(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (!mScaleGestureDetector.isInProgress()) {
                            mZoomMatrix.postTranslate(-distanceX, -distanceY);
                            applyTransformation();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (isZoomed()) {
                            resetTransformation();
                        } else {
                            zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return mImageView.performClick();
                    }
                });
        mImageView.setOnTouchListener(this);
        // A new drawable of another size relayouts the view, and the fit is then recomputed.
        mImageView.addOnLayoutChangeListener(this);
        resetTransformation();
    }

    /**
     * Back to the image fitted to the view, without zoom or pan.
     */
    public void resetTransformation() {
        mZoomMatrix.reset();
        applyTransformation();
    }

    /**
     * @param checkLeft true when the page on the left would come in (the finger moves right)
     * @return true when the image is not zoomed, or is panned to its edge on that side, so a
     *         swipe may change page
     */
    public boolean canChangePage(boolean checkLeft) {
        if (!isZoomed() || !getDisplayRect()) {
            return true;
        }
        if (checkLeft) {
            return mRect.left >= -EDGE_SLACK;
        } else {
            return mRect.right <= getViewWidth() + EDGE_SLACK;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        applyTransformation();
    }

    private boolean isZoomed() {
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X] > 1f + 0.01f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // The zoom stays between the fitted size and MAX_SCALE times it.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        mZoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        applyTransformation();
    }

    /**
     * Keeps the image covering the view where it is larger than the view, centered where it is
     * smaller, and shows it.
     */
    private void applyTransformation() {
        if (getDisplayRect()) {
            float viewWidth = getViewWidth();
            float viewHeight = getViewHeight();
            float dx = 0;
            float dy = 0;
            if (mRect.width() <= viewWidth) {
                dx = (viewWidth - mRect.width()) / 2 - mRect.left;
            } else if (mRect.left > 0) {
                dx = -mRect.left;
            } else if (mRect.right < viewWidth) {
                dx = viewWidth - mRect.right;
            }
            if (mRect.height() <= viewHeight) {
                dy = (viewHeight - mRect.height()) / 2 - mRect.top;
            } else if (mRect.top > 0) {
                dy = -mRect.top;
            } else if (mRect.bottom < viewHeight) {
                dy = viewHeight - mRect.bottom;
            }
            mZoomMatrix.postTranslate(dx, dy);
            getDisplayRect();
        }
        mImageView.setImageMatrix(mDisplayMatrix);
    }

    /**
     * Computes the display matrix and the drawable's rect on the view.
     *
     * @return false when there is no drawable or the view has no size yet
     */
    private boolean getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            mDisplayMatrix.set(mZoomMatrix);
            return false;
        }
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDisplayMatrix.setRectToRect(mRect, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.mapRect(mRect);
        return true;
    }

    private float getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private float getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }
}
