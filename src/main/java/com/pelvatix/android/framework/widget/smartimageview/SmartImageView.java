package com.pelvatix.android.framework.widget.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that loads its image in the background, from a URL or any other SmartImage. Only the
 * latest load is shown: a load still running when another one starts is dropped when it ends.
 */
public class SmartImageView extends ImageView {

    private static final String LOG_TAG = SmartImageView.class.getSimpleName();

    private static final int LOADING_THREADS = 4;
    private static final ExecutorService sThreadPool = Executors.newFixedThreadPool(LOADING_THREADS);

    /**
     * Told on the UI thread how a load ended.
     */
    public interface OnLoadImageCompleteListener {
        public void onLoadComplete(SmartImage image, Bitmap bitmap);

        public void onLoadFailed(SmartImage image);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnLoadImageCompleteListener mOnLoadImageCompleteListener;

    /** The image of the latest load. */
    private SmartImage mCurrentImage;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadImageCompleteListener(OnLoadImageCompleteListener onLoadImageCompleteListener) {
        mOnLoadImageCompleteListener = onLoadImageCompleteListener;
    }

    /**
     * @param fallbackResource shown when the load fails, may be null
     * @param loadingResource shown while loading, may be null
     */
    public void setImageUrl(String url, Integer fallbackResource, Integer loadingResource) {
        setImageUrl(url, fallbackResource, loadingResource, null, null);
    }

    /**
     * @param width with height, the pixel size the image is decoded for (it is subsampled down
     *            to no less than that size); both may be null
     */
    public void setImageUrl(String url, Integer fallbackResource, Integer loadingResource, Integer width,
            Integer height) {
        setImage(new WebImage(url, width, height), fallbackResource, loadingResource);
    }

    /**
     * Shows the loading resource, then the image's cached bitmap or, failing that, the bitmap it
     * fetches in the background.
     */
    public void setImage(final SmartImage image, final Integer fallbackResource, final Integer loadingResource) {
        mCurrentImage = image;
        if (loadingResource != null) {
            setImageResource(loadingResource);
        }

        final Context context = getContext();
        Bitmap cachedBitmap = image.getCachedBitmap(context);
        if (cachedBitmap != null) {
            onLoadEnded(image, cachedBitmap, fallbackResource);
            return;
        }

        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = image.fetchBitmap(context);
                } catch (RuntimeException e) {
                    Log.w(LOG_TAG, "Could not load image", e);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load has replaced this one.
                        if (image == mCurrentImage) {
                            onLoadEnded(image, result, fallbackResource);
                        }
                    }
                });
            }
        });
    }

    private void onLoadEnded(SmartImage image, Bitmap bitmap, Integer fallbackResource) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
            if (mOnLoadImageCompleteListener != null) {
                mOnLoadImageCompleteListener.onLoadComplete(image, bitmap);
            }
        } else {
            if (fallbackResource != null) {
                setImageResource(fallbackResource);
            }
            if (mOnLoadImageCompleteListener != null) {
                mOnLoadImageCompleteListener.onLoadFailed(image);
            }
        }
    }
}
