/*
 * Checks, under Robolectric, that the shared text-view provider finds font files from a base path
 * plus per-style suffixes. It also checks that the custom text view and button take those fonts,
 * and that word wrapping breaks the laid-out text without changing the stored text. The first test
 * sets fonts on the provider singleton before it builds any widget, because the widgets read their
 * font from that shared state when they are constructed.
 */
package com.pelvatix.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.pelvatix.android.framework.widget.CustomButton;
import com.pelvatix.android.framework.widget.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The asset fonts are found by their file names and put on the custom text widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomFontsTest {

    @Test
    public void customWidgetsGetTheAssetFonts() {
        Application app = RuntimeEnvironment.getApplication();
        // getInstance hands back one shared provider, so the fonts set on it here are the ones the
        // widgets below pick up; the setter must run before they are built.
        CustomTextViewProvider provider = CustomTextViewProvider.getInstance();
        provider.setAssetFontsAutomatic(app, "fonts/VerizonApex");

        // The normal style maps to the base path plus ".ttf", and bold maps to the base plus
        // "-bold.ttf".
        assertEquals("fonts/VerizonApex.ttf", provider.getAssetFontPath(Typeface.NORMAL));
        assertEquals("fonts/VerizonApex-bold.ttf", provider.getAssetFontPath(Typeface.BOLD));
        // A style without its own file falls back to the normal one.
        assertEquals("fonts/VerizonApex.ttf", provider.getAssetFontPath(Typeface.BOLD_ITALIC));

        CustomTextView textView = new CustomTextView(app);
        // A plain TextView keeps the platform default typeface, so a different one on the custom
        // view shows that the provider's font was applied in its constructor.
        assertNotEquals(new TextView(app).getTypeface(), textView.getTypeface());

        CustomButton button = new CustomButton(app);
        assertTrue(button.setCustomFont(provider.getAssetFontPath(Typeface.ITALIC)));
        // A path with no asset behind it is reported as false rather than thrown.
        assertFalse(button.setCustomFont("fonts/missing.ttf"));
    }

    @Test
    public void wrapWordBreaksLinesAfterAUrl() {
        CustomTextView textView = new CustomTextView(RuntimeEnvironment.getApplication());
        textView.setWrapWord(true);
        String text = "Visit http://example.com for more words that run on past the end of one line";
        textView.setText(text);
        // Half the text's unwrapped pixel width forces at least one line break.
        int width = (int) (textView.getPaint().measureText(text) / 2);
        // The view is laid out and then measured with an exact width, so its Layout is built at
        // that width before it is read.
        textView.layout(0, 0, width, 100);
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);

        // The Layout's text carries the inserted newline, while getText below still returns the
        // original string, so the break exists only in what is drawn.
        String shown = textView.getLayout().getText().toString();
        assertTrue(shown, shown.contains("\n"));
        assertEquals(text, textView.getText());
    }
}
