/*
 * Holds an already-loaded bitmap as a SmartImage; the fetch and cached lookups both return it and
 * ignore the context.
 */
package com.pelvatix.android.framework.widget.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapImage implements SmartImage {
    private Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap fetchBitmap(Context context) {
        return bitmap;
    }

    public Bitmap getCachedBitmap(Context context) {
        return bitmap;
    }
}
