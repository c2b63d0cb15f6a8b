package com.pelvatix.android.framework.widget.entity;

/**
 * One server image: its base URL and, when known, its size in pixels.
 */
public class ImageEntity {

    private String mImageUrl;
    private Integer mWidth;
    private Integer mHeight;

    public ImageEntity(String imageUrl, Integer width, Integer height) {
        mImageUrl = imageUrl;
        mWidth = width;
        mHeight = height;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public Integer getHeight() {
        return mHeight;
    }

    /**
     * The URL of this image in a given size and aspect ratio, each appended as a path segment
     * when not null: "base", "Large/2X" and "16x9" give "base/Large/2X/16x9". With neither, the
     * original image URL.
     */
    public String getImageUrl(String sizeDescription, String aspectRatio) {
        if (mImageUrl == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(mImageUrl);
        if (sizeDescription != null) {
            url.append('/').append(sizeDescription);
        }
        if (aspectRatio != null) {
            url.append('/').append(aspectRatio);
        }
        return url.toString();
    }
}
