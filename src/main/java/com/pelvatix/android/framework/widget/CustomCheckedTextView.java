/*
 * A CheckedTextView tied to the shared CustomTextViewProvider for XML attributes, custom fonts and
 * typeface style, with subpixel text positioning turned on in construct. The provider reads
 * attributes only through the two AttributeSet constructors; the context-only one just sets the
 * paint flag.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.pelvatix.android.framework.util.CustomTextViewProvider;

public class CustomCheckedTextView extends CheckedTextView implements
        ICustomTextView {

    public CustomCheckedTextView(Context context) {
        super(context);
        construct();
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct();
    }

    private void construct() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }

    /**
     * Returns the provider's result for applying the named font asset.
     */
    public boolean setCustomFont(String asset) {
        return CustomTextViewProvider.setCustomFont(this, asset);
    }

    @Override
    public void setTypefaceStyle(int style) {
        CustomTextViewProvider.setTypefaceStyle(this, style);
    }
}
