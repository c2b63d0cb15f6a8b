/*
 * A Button that hands its XML attributes, font and typeface style to the shared
 * CustomTextViewProvider and turns on subpixel text positioning. Only the constructors taking an
 * AttributeSet pass attributes to the provider; the context-only one skips that step and just sets
 * the paint flag.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvatix.android.framework.util.CustomTextViewProvider;

/**
 * Defines button which supports market specific custom font settings.
 */
public class CustomButton extends Button implements ICustomTextView {

    public CustomButton(Context context) {
        super(context);
        construct();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    public boolean setCustomFont(String asset) {
        return CustomTextViewProvider.setCustomFont(this, asset);
    }

    private void construct() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Typeface style is applied by the provider, not by this class.
     */
    @Override
    public void setTypefaceStyle(int style) {
        CustomTextViewProvider.setTypefaceStyle(this, style);
    }
}
