/*
 * Paints a bitmap clipped to a circle. The constructor puts the bitmap in a clamped BitmapShader
 * on an anti-aliased Paint. Each draw rescales that shader to the current bounds with a shared
 * Matrix and then fills a circle with it.
 */
package com.pelvatix.android.framework.widget.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    private final Paint mPaint;
    private final Matrix mMatrix;
    private final RectF mRect = new RectF();
    /**
     * The bitmap's shorter side, used as both intrinsic dimensions and as the scaling divisor; a
     * 200x100 bitmap gives 100.
     */
    private final int mDiagonal;

    public CircleDrawable(Bitmap bitmap) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(shader);

        mDiagonal = Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    public CircleDrawable(Context context, int resId) {
        this(BitmapFactory.decodeResource(context.getResources(), resId));
    }

    @Override
    public int getIntrinsicWidth() {
        return mDiagonal;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDiagonal;
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());

        float width = mRect.right - mRect.left;
        float height = mRect.bottom - mRect.top;
        // The same divisor is used on both axes, so a 200x100 bitmap in 50x50 bounds gets sx = sy
        // = 0.5, and the radius-25 circle shows the bitmap's left 100x100 square.
        float sx = width / mDiagonal;
        float sy = height / mDiagonal;

        mMatrix.setScale(sx, sy);
        mPaint.getShader().setLocalMatrix(mMatrix);

        float rx = width / 2f;
        float ry = height / 2f;

        // Using the smaller half-side as the radius keeps the circle inside wide or tall bounds.
        canvas.drawCircle(rx, ry, Math.min(rx, ry), mPaint);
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
