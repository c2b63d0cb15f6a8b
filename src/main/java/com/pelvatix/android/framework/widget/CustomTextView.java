/*
 * Shows text that can either carry a red trailing asterisk as a required mark or be broken into
 * lines by hand, while getText keeps returning the text the caller set. setText records the
 * caller's text in mOriginalString and lets updateRequiredState redraw it marked or plain;
 * internal calls put mOriginalString back afterwards so decorated text does not replace it. The
 * mark and word wrapping exclude each other, and wrapping is applied in refresh on each size
 * change, where doBreakText swaps spaces for non-breaking ones and inserts its own newlines to fit
 * the inner width.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvatix.android.framework.util.CustomTextViewProvider;
import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.android.framework.util.SystemUtils;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * Defines text view with markets specific custom font settings.
 */
public class CustomTextView extends TextView implements ICustomTextView {

    private static final char NBSP = '\u00A0';

    /**
     * The caller's undecorated text, returned by getText; internal setText calls restore it
     * afterwards.
     */
    private CharSequence mOriginalString = "";
    private Locale mLocale = Locale.ENGLISH;
    private boolean mWrapWord = false;
    private boolean mRequired;
    /**
     * Set just before updateRequiredState calls setText, so that nested call skips a second update
     * and clears the flag.
     */
    private boolean isUpdatingRequiredState = false;

    public CustomTextView(Context context) {
        super(context);
        CustomTextViewProvider.setCustomAttrs(this, null);
        construct(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextViewProvider.setCustomAttrs(this, attrs);
        construct(context, attrs);
    }

    private void construct(Context context, AttributeSet attrs) {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // Field initializers run only after the TextView constructor returns, so text it set
        // through setText has been reset to "" in mOriginalString; reading android:text again and
        // setting it restores that text.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[] { android.R.attr.text });
            String text = a.getString(0);
            if (!TextUtils.isEmpty(text)) {
                setText(text);
            }
            a.recycle();
        }
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public boolean isWrapWord() {
        return mWrapWord;
    }

    /**
     * Only stores the flag and drops the required mark; the text is rebuilt on the next size
     * change through refresh.
     */
    public void setWrapWord(boolean wrapWord) {
        mWrapWord = wrapWord;
        if (wrapWord) {
            mRequired = false;
        }
    }

    public boolean setCustomFont(String asset) {
        return CustomTextViewProvider.setCustomFont(this, asset);
    }

    @Override
    public void setTypefaceStyle(int style) {
        CustomTextViewProvider.setTypefaceStyle(this, style);
    }

    /**
     * Stores the given text as the original, then redraws it through updateRequiredState unless
     * this call came from there, in which case it only clears the flag.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        mOriginalString = text;
        super.setText(text, type);
        if (!isUpdatingRequiredState) {
            updateRequiredState();
        } else {
            isUpdatingRequiredState = false;
        }
    }

    /**
     * Returns the text without the asterisk or any inserted line breaks.
     */
    @Override
    public CharSequence getText() {
        return mOriginalString;
    }

    public boolean isRequired() {
        return mRequired;
    }

    /**
     * Turning the mark on turns word wrapping off, then redraws the text at once.
     */
    public void setRequired(boolean required) {
        mRequired = required;
        if (mRequired) {
            mWrapWord = false;
        }
        updateRequiredState();
    }

    /**
     * Does nothing while wrapping is on, leaving the flag unset; otherwise redraws mOriginalString
     * with or without the mark.
     */
    private void updateRequiredState() {
        if (!isWrapWord()) {
            isUpdatingRequiredState = true;
            if (mRequired) {
                CharSequence keepOriginalString = mOriginalString;
                setText(labelizeText(mOriginalString));
                mOriginalString = keepOriginalString;
            } else {
                setText(mOriginalString);
            }
        }
    }

    /**
     * For "Name" this builds "Name *" with only the asterisk, index 5 to 6, coloured red; empty or
     * null text gives "" with no mark.
     */
    private CharSequence labelizeText(CharSequence text) {
        CharSequence result;

        if (TextUtils.isEmpty(text)) {
            result = "";
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(text);
            builder.append(" ");
            int startIndex = builder.length();
            builder.append("*");
            int endIndex = builder.length();
            builder.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            result = builder;
        }

        return result;
    }

    private int getInnerWidth() {
        return getWidth()
                - getTotalPaddingLeft()
                - getTotalPaddingRight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        refresh();
    }

    /**
     * Breaks the text only when no ellipsize is set and wrapping is on, and then only for a
     * positive inner width; if either first check fails the original text is set again, which
     * reapplies the mark when wrapping is off.
     */
    private void refresh() {
        if (getEllipsize() == null && isWrapWord()) {
            int innerWidth = getInnerWidth();
            if (innerWidth > 0) {
                // A shown parent is hidden while the text is rebuilt. It is shown again on a later
                // main-loop pass, after requestLayout; a parent hidden before stays as it was.
                final View parent = (View) getParent();
                final boolean hideParent = (parent != null) && (parent.getVisibility() == VISIBLE);
                if (hideParent) {
                    parent.setVisibility(GONE);
                }

                // setText overwrites mOriginalString with the broken text, so the original is
                // saved and put back.
                CharSequence keepOriginalString = mOriginalString;
                setText(doBreakText(mOriginalString, innerWidth, getPaint()));
                mOriginalString = keepOriginalString;

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                        if (hideParent) {
                            parent.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        } else {
            CharSequence keepOriginalString = mOriginalString;
            setText(mOriginalString);
            mOriginalString = keepOriginalString;
        }
    }

    /**
     * Returns the input unchanged when it is null, empty, narrower than maxWidth, or holds a
     * segment wider than maxWidth; otherwise returns the text with inserted newlines and sets a
     * measured height of one line height per line counted.
     */
    private CharSequence doBreakText(CharSequence string, int maxWidth, Paint paint) {
        if (string != null) {
            String stringToBreak = string.toString();
            // only break text that doesn't already fit on one line
            if (!StringUtils.isNullOrEmpty(stringToBreak) && !(paint.measureText(stringToBreak) < maxWidth)) {
                // Non-breaking spaces keep TextView from wrapping on its own, so only the newlines
                // added below split lines.
                String words = stringToBreak.replace(' ', NBSP);
                BreakIterator boundary = BreakIterator.getWordInstance(getLocale());
                boundary.setText(words);

                // start from beginning of words
                int startIndex = boundary.first();
                int wordWidthdPerLine = 0;
                StringBuilder processedText = new StringBuilder();
                int paragraphCnt = 1;
                // each word is padded by a fraction of the width of a period
                int paddingThreshold = 5;
                // tablets use a larger fraction
                if(SystemUtils.isTablet(getContext())) {
                    paddingThreshold = 3;
                }

                boolean hasUrl = false;
                for (int endIndex = boundary.next(); endIndex != BreakIterator.DONE; endIndex = boundary.next()) {
                    String word = words.substring(startIndex, endIndex);
                    // Each word-iterator segment, spaces included, is widened by a fraction of a
                    // period's width: with a 10-pixel period that is 2 pixels on a phone and about
                    // 3.3 on a tablet.
                    float lWordWidth = paint.measureText(word) + paint.measureText(".")/paddingThreshold;
                    if(word.startsWith("http") || word.startsWith("https") || word.startsWith("www.")) {
                        if(!hasUrl) {
                            // check already existing row ends with the protocol http:// or https:// or
                            // new paragraph started then no need to maintain space
                            String allTexts = processedText.toString();
                            if(!(allTexts.endsWith("http://") || allTexts.endsWith("https://") || allTexts.endsWith("\n"))) {
                                processedText.append(" ");
                            }
                        }
                        // maintain flag if it's a url string
                        hasUrl = true;
                    } else if(hasUrl && word.matches("^[\\s" + NBSP + "]*$")) {
                        // maintain space if already found url string
                        processedText.append(" ");
                        hasUrl = false;
                    }
                    if(lWordWidth > maxWidth) {
                        // a single word wider than the view can't be wrapped
                        return string;
                    }
                    // Explicit line-break segments count as a new line but are not copied
                    // themselves; the appended newline stands in for them.
                    if (wordWidthdPerLine + lWordWidth > maxWidth
                            || "\r\n".equals(word)
                            || "\n".equals(word) ) {
                        // start a new line when the word doesn't fit or is a line break
                        wordWidthdPerLine = 0;
                        if(!hasUrl) {
                            processedText.append("\n");
                        }
                        paragraphCnt++;
                    }
                    if (!("\r\n".equals(word) || "\n".equals(word))) {
                        processedText.append(word);
                        wordWidthdPerLine += lWordWidth;
                    }
                    startIndex = endIndex;
                }
                // Height is the line height times the line count, e.g. 3 lines at 20 pixels gives
                // 60; the count starts at 1 and grows with each break.
                setMeasuredDimension(getWidth(), getLineHeight() * paragraphCnt);
                // trim drops regular spaces and newlines at either end, such as a space added
                // before a leading URL; non-breaking spaces are above U+0020 and stay.
                string = processedText.toString().trim();
            }
        }

        return string;
    }
}
