package com.pelvatix.visual411.FiOS.ui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This class enables the OK button of the dialog only while the text entered is acceptable, by
 * default while it is not empty.
 */
public class RequiredEditTextPreference extends android.preference.EditTextPreference {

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
    public RequiredEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        watchEditText();
    }

    /**
	 * Constructs an instance of this class using the given parameters.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The set of attributes.
	 */
    public RequiredEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchEditText();
    }

    private void watchEditText() {
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onEditTextChanged();
            }
        });
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // The text is set before the dialog and its button exist, so the check runs again here.
        onEditTextChanged();
    }

    /**
     * Called whenever the text changes and once the dialog is shown. Subclasses narrow the check
     * and enable the button themselves.
     */
    protected void onEditTextChanged() {
        String text = getEditText().getText().toString().trim();
        Button positiveButton = getPositiveButton();
        if (positiveButton != null) {
            positiveButton.setEnabled(!TextUtils.isEmpty(text));
        }
    }

    /**
     * Returns the OK button of the dialog, or null while no dialog is shown.
     */
    protected Button getPositiveButton() {
        Dialog dialog = getDialog();
        return (dialog instanceof AlertDialog) ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) : null;
    }
}
