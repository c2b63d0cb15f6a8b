package com.pelvatix.visual411.FiOS.ui.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvatix.android.framework.util.StringUtils;

/**
 * This class validates the email as entered by the user.
 */
public class EmailEditTextPreference extends RequiredEditTextPreference {

    /**
	 * Constructs an instance of this class using the given parameters.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The set of attributes.
	 * @param defStyle
	 *            The default style.
	 */
    public EmailEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
	 * Constructs an instance of this class using the given parameters.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The set of attributes.
	 */
    public EmailEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onEditTextChanged() {
        // Trimmed first, so leading or trailing spaces neither make text count as non-empty nor
        // fail the email check.
        String text = getEditText().getText().toString().trim();
        boolean isValid = !TextUtils.isEmpty(text) && StringUtils.textIsValidEmail(text);
        Button positiveButton = getPositiveButton();
        // With no button available the validation result is simply dropped.
        if (positiveButton != null) {
            positiveButton.setEnabled(isValid);
        }
    }
}
