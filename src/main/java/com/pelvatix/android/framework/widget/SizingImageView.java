/*
 * Loads an ImageEntity's image through SmartImageView at the right resolution for the screen. On
 * screens denser than the default, it asks for the "/2X" variant of the uncropped description and
 * doubles the requested size; on other screens it uses "/1X" and the size as given. When no entity
 * is given, only the placeholder resource is shown.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.pelvatix.android.framework.widget.entity.ImageEntity;
import com.pelvatix.android.framework.widget.smartimageview.SmartImageView;

public class SizingImageView extends SmartImageView {

    public SizingImageView(Context context) {
        super(context);
    }

    public SizingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The entity's own size is used only when both its width and its height are set; otherwise
     * both stay null and the load takes the path without a size.
     */
    public void setImageEntity(ImageEntity imageEntity, String uncroppedUrlDescription, String aspectRatio, Integer placeholderResource){
        Integer imageWidth = null;
        Integer imageHeight = null;
        if(imageEntity != null && imageEntity.getHeight() != null && imageEntity.getWidth() != null) {
            imageWidth = imageEntity.getWidth();
            imageHeight = imageEntity.getHeight();
        }
        setImageEntity(imageEntity, uncroppedUrlDescription, aspectRatio, placeholderResource, imageWidth, imageHeight);
    }

    public void setImageEntity(ImageEntity imageEntity, String uncroppedUrlDescription, String aspectRatio, Integer placeholderResource, Integer imageWidth, Integer imageHeight){
        String url = null;
        if(imageEntity == null){
            // A null placeholder is passed as 0, because setImageResource takes an int.
            setImageResource(placeholderResource == null ? 0 : placeholderResource);
        } else {
            int density = this.getResources().getDisplayMetrics().densityDpi;
            if(uncroppedUrlDescription != null){
                // DENSITY_DEFAULT is 160 dpi, so 240 or 320 dpi screens get "/2X" and 160 dpi or
                // lower get "/1X".
                if(density > DisplayMetrics.DENSITY_DEFAULT){
                    uncroppedUrlDescription += "/2X";
                } else {
                    uncroppedUrlDescription += "/1X";
                }
            }
            // A null description is passed on without any suffix.
            url = imageEntity.getImageUrl(uncroppedUrlDescription, aspectRatio);
            if (imageWidth != null && imageHeight != null) {
                if(density > DisplayMetrics.DENSITY_DEFAULT){
                    // Example: a 300x200 entity on a 320 dpi screen is requested at 600x400; on a
                    // 160 dpi screen it stays at 300x200.
                    setImageUrl(url, placeholderResource, placeholderResource, imageWidth * 2, imageHeight * 2);
                }else{
                    setImageUrl(url, placeholderResource, placeholderResource, imageWidth, imageHeight);
                }
            } else {
                // Without both dimensions, the size-free overload is used, with the placeholder
                // for both loading and error.
                setImageUrl(url, placeholderResource, placeholderResource);
            }
        }
    }
}
