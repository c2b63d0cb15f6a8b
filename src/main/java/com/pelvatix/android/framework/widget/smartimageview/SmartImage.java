/*
 * Image source with a cached-bitmap lookup and a fetch, each taking a Context.
 */
package com.pelvatix.android.framework.widget.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getCachedBitmap(Context context);
    public Bitmap fetchBitmap(Context context);
}
