/*
 * Draws a filled triangle whose vertices touch the edges of a fixed width-by-height box, with its
 * apex on the side named by a direction code. Size, colours and direction come either from the
 * code constructors or from XML attributes, and commonConstructor then computes the three vertices
 * and the fill path once. onMeasure reports that fixed size whatever the parent asks, and onDraw
 * fills the path and strokes each edge in its own colour.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelvatix.visual411.FiOS.R;

/**
 * A basic triangle ideal for indicators, pointers or other illustration purposes which require triangles. Includes direction modes to specify which direction (right, left, up, down) the triangle is pointing towards.
 */
public class BasicTriangle extends View {

    /**
     * Direction codes used by getEquilateralTriangle; the XML direction attribute is read as these
     * same ints.
     */
    public class Direction {
        public static final int NORTH = 0;
        public static final int SOUTH = 1;
        public static final int EAST = 2;
        public static final int WEST = 3;
    }

    private Paint mPaint;

    private PointF[] mPoints;
    private int mStrokeColor1;
    private int mStrokeColor2;
    private int mStrokeColor3;
    private int mFillColor;
    private Path mFillPath;
    private float mStrokeWidthPixels;
    private int mDirection;
    private float mWidth;
    private float mHeight;

    /**
     * Uses the one colour for the fill and all three edges.
     */
    public BasicTriangle(Context context, int width, int height, int color, float strokeWidthPixels, int direction) {
        this(context, width, height, color, color, color, color, strokeWidthPixels, direction);
    }

    public BasicTriangle(Context context, int width, int height, int strokeColor1, int strokeColor2, int strokeColor3, int fillColor, float strokeWidthPixels, int direction) {
        super(context);
        mWidth = width;
        mHeight = height;
        mStrokeColor1 = strokeColor1;
        mStrokeColor2 = strokeColor2;
        mStrokeColor3 = strokeColor3;
        mFillColor = fillColor;
        mStrokeWidthPixels = strokeWidthPixels;
        mDirection = direction;
        commonConstructor(context);
    }

    /**
     * On the XML path the stroke width is never set and stays 0, which Paint draws as a hairline.
     */
    public BasicTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomAttrs(context, attrs);
        commonConstructor(context);
    }

    public BasicTriangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttrs(context, attrs);
        commonConstructor(context);
    }

    public int getDirection() {
        return mDirection;
    }

    /* PRIVATE METHODS */
    private void commonConstructor(Context context) {
        // Must run after the size and direction fields are set, because the vertices and path are
        // taken from them here and are not recomputed later.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPoints = getEquilateralTriangle(mDirection);
        mFillPath = convertToPath(mPoints);
    }

    /**
     * The fill colour, black by default, is copied to all three edge colours, and the direction
     * defaults to NORTH.
     */
    private void setCustomAttrs(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.BasicTriangle);
        mFillColor  = a.getColor(R.styleable.BasicTriangle_fillColor, Color.BLACK);
        mStrokeColor1 = mFillColor;
        mStrokeColor2 = mFillColor;
        mStrokeColor3 = mFillColor;
        mDirection = a.getInt(R.styleable.BasicTriangle_direction, Direction.NORTH);
        a.recycle();

        // Reads the size from the standard layout_width and layout_height attributes, at indexes 0
        // and 1 of this array.
        a = ctx.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.layout_width,
                android.R.attr.layout_height});
        try {
            // A dimension such as 20dp cannot be read as an integer and throws, so its pixel size
            // is read instead; wrap_content and match_parent come back as their negative constants
            // and are replaced by 5 below.
            mWidth = a.getInteger(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (UnsupportedOperationException ex) {
            try {
                mWidth = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (UnsupportedOperationException ex2) {
                mWidth = 5.f;
            }
        }
        try {
            mHeight = a.getInteger(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (UnsupportedOperationException ex) {
            try {
                mHeight = a.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (UnsupportedOperationException ex2) {
                mHeight = 5.f;
            }
        }
        // A zero or negative size becomes 5 pixels, so a triangle declared in XML is not drawn in
        // an empty box.
        if (mWidth <= 0.f) {
            mWidth = 5.f;
        }
        if (mHeight <= 0.f) {
            mHeight = 5.f;
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs and takes the stored size, rounded down to whole pixels.
        setMeasuredDimension((int)Math.floor(mWidth), (int)Math.floor(mHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFillColor);
        canvas.drawPath(mFillPath, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidthPixels);
        mPaint.setColor(mStrokeColor1);
        // Edges run from vertex 0 to 1, 1 to 2 and 2 to 0, coloured with the first, second and
        // third stroke colours in that order.
        canvas.drawLine(mPoints[0].x, mPoints[0].y, mPoints[1].x, mPoints[1].y, mPaint);
        mPaint.setColor(mStrokeColor2);
        canvas.drawLine(mPoints[1].x, mPoints[1].y, mPoints[2].x, mPoints[2].y, mPaint);
        mPaint.setColor(mStrokeColor3);
        canvas.drawLine(mPoints[2].x, mPoints[2].y, mPoints[0].x, mPoints[0].y, mPaint);
        super.onDraw(canvas);
    }

    // Calculating the triangle's vertex points within the
    // bounding box of the view's width and height, pointing in the given direction.

    private PointF[] getEquilateralTriangle(int direction)
    {
        // Vertex 0 is the apex, centred on the side the direction names, and the other two are the
        // corners of the opposite side; for NORTH in a 20 by 10 box this gives (10,0), (20,10) and
        // (0,10).
        PointF[] points = new PointF[3];
        if(direction == Direction.NORTH) {
            points[0] = new PointF(mWidth / 2.f, 0);
            points[1] = new PointF(mWidth, mHeight);
            points[2] = new PointF(0, mHeight);
        }
        else if(direction == Direction.SOUTH) {
            points[0] = new PointF(mWidth / 2.f, mHeight);
            points[1] = new PointF(0, 0);
            points[2] = new PointF(mWidth, 0);
        }
        else if(direction == Direction.EAST) {
            points[0] = new PointF(mWidth, mHeight / 2.f);
            points[1] = new PointF(0, mHeight);
            points[2] = new PointF(0, 0);
        }
        else if(direction == Direction.WEST) {
            points[0] = new PointF(0, mHeight / 2.f);
            points[1] = new PointF(mWidth, 0);
            points[2] = new PointF(mWidth, mHeight);
        }
        return points;
    }

    /**
     * The path is left open; filling it still covers the whole triangle because a fill closes each
     * contour.
     */
    private Path convertToPath(PointF[] points) {
        Path p = new Path();
        p.moveTo(points[0].x, points[0].y);
        p.lineTo(points[1].x, points[1].y);
        p.lineTo(points[2].x, points[2].y);
        return p;
    }
}
