package com.pelvatix.android.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvatix.android.framework.widget.CustomTextView;
import com.pelvatix.visual411.FiOS.R;

/**
 * AlertCreator is utility class to help neatly build Android alert dialogs.
 */
public class AlertCreator {

    /**
     * Create simple message alert dialog.
     *
     * @param title
     * @param message
     * @param parent
     * @return
     */
    public static AlertDialog createMessageAlert(String title,
            String message, Activity parent) {
        // This overload attaches no dismiss listener.
        return createMessageAlert(title, message, parent, null);
    }

    /**
     * Create simple message alert dialog.
     *
     * @param title
     * @param messageId
     * @param parent
     * @return
     */
    public static AlertDialog createMessageAlert(String title, int messageId,
            Activity parent) {
        // messageId is resolved through the activity's resources before the dialog is built.
        return createMessageAlert(title, parent.getString(messageId), parent,
                null);
    }

    /**
     * Create simple message alert dialog.
     *
     * @param title
     * @param messageId
     * @param parent
     * @return
     */
    public static AlertDialog createMessageAlert(String title, int messageId,
            Activity parent, OnDismissListener onDismissListener) {
        // Same as the string overload, with the message text looked up from resources first.
        return createMessageAlert(title, parent.getString(messageId), parent,
                onDismissListener);
    }

    /**
     * Create simple message alert dialog.
     *
     * @param title
     * @param message
     * @param parent
     * @return
     */
    public static AlertDialog createMessageAlert(String title,
            String message, Activity parent,
            OnDismissListener onDismissListener) {
        // Only an OK button is added, and it has no click listener, so tapping it just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.common_ok,null);
        AlertDialog alertDialog = builder.create();
        // Records the activity as owner so the dialog is tied to the activity that built it.
        alertDialog.setOwnerActivity(parent);
        // A null listener is skipped, so no dismiss handler is set.
        if (onDismissListener != null) {
            alertDialog.setOnDismissListener(onDismissListener);
        }

        return alertDialog;
    }

    /**
     * Create confirmation message dialog with on click and on dismiss handle.
     *
     * @param title
     * @param messageId
     * @param parent
     * @param listener
     * @param onDismissListener
     * @return
     */
    public static AlertDialog createConfirmationMessage(String title,
	    int messageId, Activity parent,
	    DialogInterface.OnClickListener listener,
	    DialogInterface.OnClickListener negativeListener,
	    OnDismissListener onDismissListener) {
	// Uses the shared OK and Cancel strings as the two button labels.
	return createConfirmationMessage(title, messageId,
		R.string.common_ok, R.string.common_cancel, parent, listener,negativeListener,
		onDismissListener);
    }


    /**
     * Create confirmation message dialog with on click and on dismiss handle.
     * Allows confirm button and cancel button labels to be customized.
     *
     * @param title
     * @param messageId
     * @param oklabelId
     * @param cancelLabelId
     * @param parent
     * @param listener
     * @param onDismissListener
     * @return
     */
    public static AlertDialog createConfirmationMessage(String title,
	    int messageId, int oklabelId, int cancelLabelId, Activity parent,
	    DialogInterface.OnClickListener listener,
	    DialogInterface.OnClickListener negativeListener,
	    OnDismissListener onDismissListener) {
	AlertDialog.Builder builder = new AlertDialog.Builder(parent);
	builder.setTitle(title);
	builder.setMessage(messageId);
	// Either click listener may be null; that button then only dismisses the dialog.
	builder.setPositiveButton(oklabelId, listener);
	builder.setNegativeButton(cancelLabelId, negativeListener);

	AlertDialog alertDialog = builder.create();
	alertDialog.setOwnerActivity(parent);
	// As with the message alert, the dismiss listener is set only when one is given.
	if (onDismissListener != null) {
	    alertDialog.setOnDismissListener(onDismissListener);
	}
	return alertDialog;
    }

	/**
	 * Create custom android toast.
	 *
	 * @param parent
	 *            Activity class.
	 * @param layoutResId
     *            The XML layout resource to load (e.g., R.layout.custom_toast).
	 * @param layoutId
	 *            The root view of the XML.
	 * @return
	 */
	public static Toast createCustomToast(Activity parent, int layoutResId, int layoutId) {
		// Defaults to a short display time.
		return createCustomToast(parent, layoutResId, layoutId, Toast.LENGTH_SHORT);
	}

	/**
	 * Create custom android toast.
	 *
	 * @param parent
	 *            Activity class.
	 * @param layoutResId
	 *            The XML layout resource to load (e.g., R.layout.custom_toast).
	 * @param layoutId
	 *            The root view of the XML.
	 * @param duration
	 *            How long to display the message.
	 * @return
	 */
	public static Toast createCustomToast(Activity parent, int layoutResId, int layoutId, int duration) {
		LayoutInflater inflater = parent.getLayoutInflater();
		// The view found by layoutId in the activity's current view tree is passed as the
		// inflation root. If it is not found, the layout is inflated without a parent.
		View layout = inflater.inflate(layoutResId, (ViewGroup) parent.findViewById(layoutId));
		return createCustomToast(parent, layout, duration);
	}

	/**
	 * Create custom android toast.
	 *
	 * @param parent
	 *            Context.
	 * @param layout
	 *            The root view of the XML.
	 * @return
	 */
	public static Toast createCustomToast(Context parent, View layout) {
		// Defaults to a short display time.
		return createCustomToast(parent, layout, Toast.LENGTH_SHORT);
	}

	/**
	 * Create custom android toast.
	 *
	 * @param parent
	 *            Context.
	 * @param layout
	 *            The root view of the XML.
	 * @param duration
	 *            How long to display the message.
	 * @return
	 */
	public static Toast createCustomToast(Context parent, View layout, int duration) {
		// Centered vertically with no offset. The toast is only built here, and the caller must
		// still call show().
		Toast toast = new Toast(parent);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		return toast;
	}

	/**
     * Create loading indicator on top of the Activity.
     *
     * @param message
     * @param cancelable
     * @param parent
     * @return
     */
    public static Dialog createLoadingIndicator(String message,
            boolean cancelable, Activity parent, OnDismissListener onDismissListener) {
        // Builds a full-screen frame that dims the activity behind the spinner. The dialog is
        // returned unshown.
        FrameLayout layout = new FrameLayout(parent);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // ARGB value: alpha 0xB3 is 179 of 255, so the black overlay is about 70% opaque.
        int color = 0xB3000000;
        layout.setBackgroundColor(color);
        layout.setLayoutParams(layoutParams);

        // Without a message, only a centered spinner is shown. Otherwise a spinner sits above a
        // label, both centered horizontally.
        if (StringUtils.isNullOrEmpty(message)) {
            ProgressBar progressBar = new ProgressBar(parent);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            layout.addView(progressBar);
        }
        else {
            LinearLayout linearLayout = new LinearLayout(parent);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(linearLayout);

            ProgressBar progressBar = new ProgressBar(parent);
            LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(llparams);
            linearLayout.addView(progressBar);

            CustomTextView textView = new CustomTextView(parent);
            llparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(llparams);
            textView.setText(message);
            textView.setTextColor(Color.WHITE);
            // The label stays on one line and word wrapping is off, so a long message is not
            // broken across lines.
            textView.setSingleLine();
            textView.setWrapWord(false);
            linearLayout.addView(textView);
        }

        // The translucent, title-less theme lets the dimmed frame cover the screen instead of a
        // framed window.
        Dialog dialog = new Dialog(parent,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setTitle(null);
        // When cancelable is false, the back key does not close the indicator, and the caller must
        // dismiss it.
        dialog.setCancelable(cancelable);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT params make the frame fill the dialog window.
        dialog.addContentView(layout, contentParams);
        dialog.setOwnerActivity(parent);
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        return dialog;
    }

}
