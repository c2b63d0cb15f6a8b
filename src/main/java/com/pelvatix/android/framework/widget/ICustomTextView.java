package com.pelvatix.android.framework.widget;

/**
 * Common functionality shared with all custom text views.
 */
public interface ICustomTextView {
    /**
     * Every implementation passes the style on to CustomTextViewProvider.
     */
    void setTypefaceStyle(int style);
}
