/*
 * Builds each AlertCreator dialog in a Robolectric Activity, shows it and inspects its texts and
 * buttons. It then clicks buttons and idles the main looper so the dismiss and click listeners
 * run. Both listeners append to one StringBuilder, so a single check proves that each fired and in
 * which order. The loading indicator stays up on back press and closes only on dismiss.
 */
package com.pelvatix.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Message, confirmation and progress alerts show their texts and report the user's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertCreatorTest {

    @Test
    public void alertsShowTextsAndReportAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder events = new StringBuilder();

        // The dismiss listener runs when the OK click closes the dialog.
        AlertDialog message = AlertCreator.createMessageAlert("Title", "Saved.", activity,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        events.append("dismissed;");
                    }
                });
        message.show();
        assertEquals("Saved.", shadowOf(message).getMessage().toString());
        // The default positive label is "OK".
        assertEquals("OK", message.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The second argument is a string resource id; the click listener goes to the positive
        // button and the two nulls fill the remaining arguments.
        AlertDialog confirm = AlertCreator.createConfirmationMessage("Delete?", android.R.string.untitled, activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        events.append("yes;");
                    }
                }, null, null);
        confirm.show();
        assertEquals("Cancel", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "dismissed;" from the message alert's OK, then "yes;" from the confirmation's positive
        // button.
        assertEquals("dismissed;yes;", events.toString());

        // Created with false and no listener; the back press below leaves it showing.
        Dialog loading = AlertCreator.createLoadingIndicator("Loading...", false, activity, null);
        loading.show();
        assertTrue(loading.isShowing());
        assertTrue(containsText(loading.getWindow().getDecorView(), "Loading..."));
        loading.onBackPressed();
        assertTrue(loading.isShowing());
        loading.dismiss();
        assertFalse(loading.isShowing());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
