/*
 * Paints a whole bitmap as a rounded rectangle that fills the drawable's bounds. A clamped
 * BitmapShader on an anti-aliased Paint is rescaled on each draw by a shared Matrix, so the bitmap
 * stretches to the bounds even when their aspect ratio differs from the bitmap's.
 */
package com.pelvatix.android.framework.widget.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedCornerDrawable extends Drawable {

    private final Paint mPaint;
    private final Matrix mMatrix;
    private final RectF mRect = new RectF();
    /**
     * The radius is given relative to the full canvas; draw scales it by the share of the canvas
     * that the bounds cover.
     */
    private final float mCornerRadius;
    private final int mInstrinsicWidth;
    private final int mInstrinsicHeight;

    public RoundedCornerDrawable(Bitmap bitmap, float cornerRadius) {
        mCornerRadius = cornerRadius;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(shader);

        mInstrinsicWidth = bitmap.getWidth();
        mInstrinsicHeight = bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mInstrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mInstrinsicHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());

        float width = mRect.right - mRect.left;
        float height = mRect.bottom - mRect.top;
        // Each axis stretches on its own, so a 100x50 bitmap in 200x200 bounds gives sx 2 and sy
        // 4.
        float sx = width / mInstrinsicWidth;
        float sy = height / mInstrinsicHeight;

        mMatrix.setScale(sx, sy);
        mPaint.getShader().setLocalMatrix(mMatrix);

        // The radius shrinks with the bounds' fraction of the canvas: radius 20 with bounds 100
        // wide on a 400-wide canvas gives rx 5.
        float rx = mCornerRadius * (width / canvas.getWidth());
        float ry = mCornerRadius * (height / canvas.getHeight());

        canvas.drawRoundRect(mRect, rx, ry, mPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

}
