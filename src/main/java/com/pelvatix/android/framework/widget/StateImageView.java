/*
 * An ImageView that wraps each BitmapDrawable it receives, whether from a bitmap, a drawable or a
 * resource id, in the project's StateDrawable. Other drawables, and null, pass through unchanged.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvatix.android.framework.widget.drawable.StateDrawable;

public class StateImageView extends ImageView {
    public StateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Converting the bitmap to a BitmapDrawable sends it through the wrapping in
        // setImageDrawable.
        setImageDrawable(new BitmapDrawable(getResources(), bm));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only BitmapDrawables are wrapped; null fails instanceof and so reaches ImageView as it
        // is.
        if(drawable instanceof BitmapDrawable){
            super.setImageDrawable(new StateDrawable(drawable));
        } else {
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int id) {
        // Loading the drawable here, not via super.setImageResource, sends resources through the
        // wrapping. Id 0 clears the image, as in ImageView.
        setImageDrawable((id == 0) ? null : getResources().getDrawable(id));
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }
}
