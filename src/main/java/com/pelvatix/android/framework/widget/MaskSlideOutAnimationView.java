package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelvatix.visual411.FiOS.R;

/**
 * Reveals the target bitmap from left to right over mDuration ms by drawing a growing left slice
 * of it on every frame.
 */
public class MaskSlideOutAnimationView extends View {

	private static final String LOG_TAG = MaskSlideOutAnimationView.class
			.getSimpleName();

	private final Paint mPaint = new Paint(); // the paint to draw the canvas
												// with
	private final PorterDuffXfermode mXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN); // the mode in which to blend the mask with
										// the target

	private Bitmap mBlendedBitmap; // the animation mask
	private Bitmap mTargetBitmap;
	private int mTargetWidth;
	private int mTargetHeight;
	private int mDuration;
	/**
	 * Uptime in ms when startAnimation ran; it stays 0 until then, and onDraw draws nothing.
	 */
	private long mStartTime;

	private Handler mHandler;
	private Runnable mTick;

	public MaskSlideOutAnimationView(Context context) {
		super(context);
		mHandler = new Handler();
		// Redraws about every 16 ms, roughly 60 frames a second, until stopAnimation removes it.
		mTick = new Runnable() {
			@Override
			public void run() {
				invalidate();
				mHandler.postDelayed(this, 16);
			}
		};
	}

	public MaskSlideOutAnimationView(Context context, int targetId,
			int transitionTime) {
		super(context);
		mHandler = new Handler();
		mTick = new Runnable() {
			@Override
			public void run() {
				invalidate();
				mHandler.postDelayed(this, 16);
			}
		};
		loadTarget(targetId);
		mDuration = transitionTime;
	}

	/**
	 * @param context
	 * @param attrs
	 *            should contain the target drawable and the duration
	 */
	public MaskSlideOutAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler();
		mTick = new Runnable() {
			@Override
			public void run() {
				invalidate();
				mHandler.postDelayed(this, 16);
			}
		};
		setCustomAttrs(context, attrs);
	}

	/**
	 * @param context
	 * @param attrs
	 *            should contain the target drawable and the duration
	 */
	public MaskSlideOutAnimationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mHandler = new Handler();
		mTick = new Runnable() {
			@Override
			public void run() {
				invalidate();
				mHandler.postDelayed(this, 16);
			}
		};
		setCustomAttrs(context, attrs);
	}

	private void setCustomAttrs(Context context, AttributeSet attrs) {
		TypedArray attrarray = context.obtainStyledAttributes(attrs,
				R.styleable.MaskSlideOutAnimationView, 0, 0);
		try {

			loadTarget(attrarray.getResourceId(R.styleable.MaskSlideOutAnimationView_target, 0));
			// Defaults to 3000 ms when the attribute is missing. Any exception here is logged, not
			// thrown.
			mDuration = attrarray.getInteger(R.styleable.MaskSlideOutAnimationView_duration, 3000);

		} catch (Exception e) {
			Log.e(LOG_TAG, "Error while creating the view:", e);
		} finally {
			attrarray.recycle();
		}
	}

	private void loadTarget(int targetId) {
		// decodeResource returns null when the id can't be decoded, and the size reads below then
		// throw.
		mTargetBitmap = BitmapFactory.decodeResource(getResources(), targetId);
		mTargetWidth = mTargetBitmap.getWidth();
		mTargetHeight = mTargetBitmap.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// just return if we are not in transition
		if (mStartTime <= 0) {
			return;
		}

		long currentTime = SystemClock.uptimeMillis();
		// Computed in float so the product can't wrap: width 300, duration 3000, 1000 ms elapsed
		// gives 100 px.
		int visiblePortion = Math.round((float) mTargetWidth
				* (currentTime - mStartTime) / mDuration);

		// createBitmap rejects a zero width, so frames with nothing visible yet draw nothing.
		if (visiblePortion > 0) {
			// Clamped to full width and the ticks stop; mStartTime stays set, so later redraws
			// still show the whole bitmap.
			if (visiblePortion > mTargetWidth) {
				visiblePortion = mTargetWidth;
				stopAnimation();
			}

			// The old mask is recycled only after the new one replaces it, so at most one mask is
			// kept.
			Bitmap oldBitmap = mBlendedBitmap;
			mBlendedBitmap = maskBitmap(visiblePortion, mTargetHeight);
			if (oldBitmap != null) {
				oldBitmap.recycle();
			}
			canvas.drawBitmap(mBlendedBitmap, 0, 0, mPaint);
		}
	}

	public void startAnimation() {
		mStartTime = SystemClock.uptimeMillis();

		// Removing first keeps a restart from running two tick loops at once.
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);

	}

	public void stopAnimation() {
		mHandler.removeCallbacks(mTick);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A run stopped by a detach goes on once the view is back; a finished one stops again
		// at its next draw.
		if (mStartTime > 0) {
			mHandler.removeCallbacks(mTick);
			mHandler.post(mTick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	private Bitmap maskBitmap(int visiblePortion, int targetHeight) {
		/*
		 * Creates a new bitmap of the visible width, draws an opaque rectangle
		 * on it and then draws the target bitmap with SRC_IN, so only the part
		 * of the target inside the rectangle remains.
		 */

		Bitmap bitmap = Bitmap.createBitmap(visiblePortion, targetHeight,
				Bitmap.Config.ARGB_8888);
		Canvas temp = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		temp.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		Rect rect = new Rect(0, 0, visiblePortion, targetHeight);
		temp.drawRect(rect, paint);
		paint.setXfermode(mXfermode);

		temp.drawBitmap(mTargetBitmap, 0, 0, paint);
		return bitmap;
	}

}
