/*
 * An EditText that takes its XML attributes, fonts and typeface style from the shared
 * CustomTextViewProvider and turns on subpixel text positioning. All three constructors call the
 * provider, the code-only one with null attributes, before construct sets the paint flag.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvatix.android.framework.util.CustomTextViewProvider;

/**
 * Defines edit text with markets specific custom font settings.
 */
public class CustomEditText extends EditText implements ICustomTextView {

    public CustomEditText(Context context) {
        super(context);
        CustomTextViewProvider.setCustomAttrs(this, null);
        construct();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    private void construct() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public boolean setCustomFont(String asset) {
        return CustomTextViewProvider.setCustomFont(this, asset);
    }

    /**
     * Typeface style is delegated to the provider.
     */
    @Override
    public void setTypefaceStyle(int style) {
        CustomTextViewProvider.setTypefaceStyle(this, style);
    }
}
