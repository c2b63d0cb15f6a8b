/*
 * An AutoCompleteTextView whose XML attributes, font and typeface style are handled by the shared
 * CustomTextViewProvider. Every constructor passes its attributes to the provider, null for the
 * code-only one, before construct turns on subpixel text positioning.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.pelvatix.android.framework.util.CustomTextViewProvider;

/**
 * Defines auto complete text view with markets specific custom font settings.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView implements
        ICustomTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        CustomTextViewProvider.setCustomAttrs(this, null);
        construct();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    /**
     * Returns the provider's result for applying the named font asset to this view.
     */
    public boolean setCustomFont(String asset) {
        return CustomTextViewProvider.setCustomFont(this, asset);
    }

    private void construct() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Routes the style change through the provider instead of setting a typeface here.
     */
    @Override
    public void setTypefaceStyle(int style) {
        CustomTextViewProvider.setTypefaceStyle(this, style);
    }
}
