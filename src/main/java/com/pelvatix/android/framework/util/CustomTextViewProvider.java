package com.pelvatix.android.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.pelvatix.android.framework.widget.CustomTextView;
import com.pelvatix.visual411.FiOS.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Single process-wide registry of asset font paths per font family and text style, with line
 * spacing per family. It also holds the locale and wrap word defaults that setCustomAttrs gives
 * CustomTextView.
 */
public class CustomTextViewProvider {

    private final static String LOG_TAG = CustomTextViewProvider.class.getSimpleName();

    private static CustomTextViewProvider sInstance = null;

    /**
     * Keys are family names. The default config is also stored here under the name of the first
     * family that caused it to be created, which may be null or empty.
     */
    private Map<String, FontConfig> mFonts = new HashMap<String, FontConfig>();
    private FontConfig mDefaultFont = null;
    private Locale mDefaultLocale = Locale.ENGLISH;
    private boolean mDefaultWrapWord = false;

    /**
     * Created lazily on first call.
     */
    public static CustomTextViewProvider getInstance() {
        if (sInstance == null)
            sInstance = new CustomTextViewProvider();
        return sInstance;
    }

    private CustomTextViewProvider() {
    }

    /**
     * Set text default locale.
     *
     * @param defaultLocale
     */
    public void setDefaultLocale(Locale defaultLocale) {
        mDefaultLocale = defaultLocale;
    }

    /**
     * Get text default locale.
     *
     * @return
     */
    public Locale getDefaultLocale() {
        return mDefaultLocale;
    }

    /**
     * Set text default wrap word.
     *
     * @param defaultWrapWord
     */
    public void setDefaultWrapWord(boolean defaultWrapWord) {
        mDefaultWrapWord = defaultWrapWord;
    }

    /**
     * Check text default wrap word.
     *
     * @return
     */
    public boolean isDefaultWrapWord() {
        return mDefaultWrapWord;
    }

    /**
     * Set font file path in asset for text style.
     *
     * @param style
     * @param assetPath
     */
    public void setAssetFont(int style, String assetPath) {
        setAssetFont(null, style, assetPath);
    }

    /**
     * Set font file path in asset for text style.
     *
     * @param style
     * @param assetPath
     */
    public void setAssetFont(String fontFamily, int style, String assetPath) {
        // A null or empty family targets the default configuration.
        FontConfig fc = getFontConfig(fontFamily);
        fc.textStyleMaps.put(style, assetPath);
    }

    /**
     * Set map font file paths in asset for text style.
     *
     * @param styleAssetMaps
     */
    public void setAssetFonts(Map<Integer, String> styleAssetMaps) {
        setAssetFonts(null, styleAssetMaps);
    }

    /**
     * Set map font file paths in asset for text style.
     *
     * @param styleAssetMaps
     */
    public void setAssetFonts(String fontFamily, Map<Integer, String> styleAssetMaps) {
        FontConfig fc = getFontConfig(fontFamily);

        // A null or empty map clears every style of that family instead of leaving it unchanged.
        if (styleAssetMaps != null && styleAssetMaps.size() > 0)
            fc.textStyleMaps.putAll(styleAssetMaps);
        else
            fc.textStyleMaps.clear();
    }

    /**
     * Automatically set map font file paths in asset for text style. <br>
     * <br>
     * Style file name found in asset folder must match following pattern: <br>
     * <br>
     * <i>[font_file_prefix][-bold][-italic].[ttf|otf]</i> <br>
     * <br>
     * Normal text use <i>[font_file_prefix].[ttf|otf]</i> while bold use <i>
     * [font_file_prefix]-bold.[ttf|otf]</i> and italic use <i>
     * [font_file_prefix]-italic.[ttf|otf]</i>.<br>
     * <br>
     * example: <br> "Code2k." to default <br> "Code2k-bold." to bold <br>
     * "Code2k-italic." to italic.
     *
     * @param context
     * @param fontFilePrefix
     *            file font file path prefix. (example: fonts/Code2k)
     */
    public void setAssetFontsAutomatic(Context context, String fontFilePrefix) {
        setAssetFontsAutomatic(context, null, fontFilePrefix);
    }

    /**
     * Automatically set map font file paths in asset for text style. <br>
     * <br>
     * Style file name found in asset folder must match following pattern: <br>
     * <br>
     * <i>[font_file_prefix][-bold][-italic].[ttf|otf]</i> <br>
     * <br>
     * Normal text use <i>[font_file_prefix].[ttf|otf]</i> while bold use <i>
     * [font_file_prefix]-bold.[ttf|otf]</i> and italic use <i>
     * [font_file_prefix]-italic.[ttf|otf]</i>.<br>
     * <br>
     * example: <br> "Code2k." to default <br> "Code2k-bold." to bold <br>
     * "Code2k-italic." to italic.
     *
     * @param context
     * @param fontFilePrefix
     *            file font file path prefix. (example: fonts/Code2k)
     * @param lineSpacingMultiplier
     *            line spacing multiplier
     */
    public void setAssetFontsAutomatic(Context context, String fontFilePrefix, float lineSpacingMultiplier) {
        setAssetFontsAutomatic(context, null, fontFilePrefix, lineSpacingMultiplier);
    }

    /**
     * Automatically set map font file paths in asset for text style. <br>
     * <br>
     * Style file name found in asset folder must match following pattern: <br>
     * <br>
     * <i>[font_file_prefix][-bold][-italic].[ttf|otf]</i> <br>
     * <br>
     * Normal text use <i>[font_file_prefix].[ttf|otf]</i> while bold use <i>
     * [font_file_prefix]-bold.[ttf|otf]</i> and italic use <i>
     * [font_file_prefix]-italic.[ttf|otf]</i>.<br>
     * <br>
     * example: <br> "Code2k." to default <br> "Code2k-bold." to bold <br>
     * "Code2k-italic." to italic.
     *
     * @param context
     * @param fontFamily
     *            font family for style
     * @param fontFilePrefix
     *            file font file path prefix. (example: fonts/Code2k)
     */
    public void setAssetFontsAutomatic(Context context, String fontFamily, String fontFilePrefix) {
        setAssetFontsAutomatic(context, fontFamily, fontFilePrefix, 1.0f);
    }

    /**
     * Automatically set map font file paths in asset for text style. <br>
     * <br>
     * Style file name found in asset folder must match following pattern: <br>
     * <br>
     * <i>[font_file_prefix][-bold][-italic].[ttf|otf]</i> <br>
     * <br>
     * Normal text use <i>[font_file_prefix].[ttf|otf]</i> while bold use <i>
     * [font_file_prefix]-bold.[ttf|otf]</i> and italic use <i>
     * [font_file_prefix]-italic.[ttf|otf]</i>.<br>
     * <br>
     * example: <br> "Code2k." to default <br> "Code2k-bold." to bold <br>
     * "Code2k-italic." to italic.
     *
     * @param context
     * @param fontFamily
     *            font family for style
     * @param fontFilePrefix
     *            file font file path prefix. (example: fonts/Code2k)
     * @param lineSpacingMultiplier
     *            line spacing multiplier
     */
    public void setAssetFontsAutomatic(Context context, String fontFamily, String fontFilePrefix,
            float lineSpacingMultiplier) {
        // The multiplier is stored even when the prefix is empty or no font files match.
        FontConfig fc = getFontConfig(fontFamily);
        fc.lineSpacingMultiplier = lineSpacingMultiplier;

        if (!TextUtils.isEmpty(fontFilePrefix)) {
            String folderPrefix = "";
            String filePrefix = fontFilePrefix;
            // Splits off the folder; for example, fonts/Code2k gives folder fonts and prefix
            // Code2k. A slash at index 0 is not treated as a separator, so the whole string stays
            // the prefix and the asset root is listed.
            int indexOfLastSlash = fontFilePrefix.lastIndexOf("/");

            if (indexOfLastSlash > 0) {
                folderPrefix = fontFilePrefix.substring(0, indexOfLastSlash);
                filePrefix = fontFilePrefix.substring(indexOfLastSlash + 1);
            }

            String[] assetFiles = null;
            try {
                assetFiles = context.getAssets().list(folderPrefix);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot get files from assets folder.", e);
            }

            if (assetFiles != null && assetFiles.length > 0) {
                // Matching ignores case, but the stored path keeps the file name's original case.
                filePrefix = filePrefix.toLowerCase(Locale.ENGLISH);

                for (String fileStr : assetFiles) {
                    String fileName = fileStr.toLowerCase(Locale.ENGLISH);

                    if ((fileName.endsWith(".ttf") || fileName.endsWith(".otf")) && fileName.startsWith(filePrefix)) {
                        int indexOfPrefix = filePrefix.length();
                        // bold and italic are searched only after the prefix, so
                        // Code2k-Bold-Italic.otf maps to BOLD_ITALIC and Code2k-bolder.ttf counts
                        // as bold. When several files map to one style, the last in listing order
                        // wins.
                        boolean isBold = fileName.indexOf("bold", indexOfPrefix) > 0;
                        boolean isItalic = fileName.indexOf("italic", indexOfPrefix) > 0;
                        // Files in the asset root are stored without a folder.
                        String assetPath = (folderPrefix.length() > 0) ? folderPrefix + "/" + fileStr : fileStr;

                        if (isBold && isItalic) {
                            fc.textStyleMaps.put(Typeface.BOLD_ITALIC, assetPath);
                        }
                        else if (isBold) {
                            fc.textStyleMaps.put(Typeface.BOLD, assetPath);
                        }
                        else if (isItalic) {
                            fc.textStyleMaps.put(Typeface.ITALIC, assetPath);
                        }
                        else {
                            fc.textStyleMaps.put(Typeface.NORMAL, assetPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get file font path in asset by text style.
     *
     * @param style
     * @return
     */
    public String getAssetFontPath(int style) {
        return getAssetFontPath(null, style);
    }

    /**
     * Get file font path in asset by text style.
     *
     * @param style
     * @return
     */
    public String getAssetFontPath(String fontFamily, int style) {
        FontConfig fc = getFontConfig(fontFamily);
        return fc.getAssetFontPath(style);
    }

    /**
     * Get typeface by text style.
     *
     * @param context
     * @param style
     * @return
     */
    public Typeface getTypeface(Context context, int style) {
        return getTypeface(null, context, style);
    }

    /**
     * Get typeface by text style.
     *
     * @param context
     * @param style
     * @return
     */
    public Typeface getTypeface(String fontFamily, Context context, int style) {
        // A new Typeface is created on every call; nothing is cached here.
        return Typeface.createFromAsset(context.getAssets(), getAssetFontPath(fontFamily, style));
    }

    /**
     * Get default line spacing multiplier.
     *
     * @return
     */
    public float getLineSpacingMultiplier() {
        return getLineSpacingMultiplier(null);
    }

    /**
     * Get line spacing multiplier.
     *
     * @param fontFamily
     * @return
     */
    public float getLineSpacingMultiplier(String fontFamily) {
        FontConfig fc = getFontConfig(fontFamily);
        return fc.lineSpacingMultiplier;
    }

    /**
     * Get font configuration.
     *
     * @param fontFamily
     * @return
     */
    private FontConfig getFontConfig(String fontFamily) {
        FontConfig fc;

        // An empty family uses the default config. An unknown named family gets its own config
        // only once a default exists. Before that, it becomes the default itself, so the first
        // named family and the default share one config.
        if (TextUtils.isEmpty(fontFamily)) {
            fc = getDefaultFontConfig(fontFamily);
        }
        else {
            if (mFonts.containsKey(fontFamily))
                fc = mFonts.get(fontFamily);
            else {
                if (mDefaultFont != null) {
                    fc = new FontConfig();
                    mFonts.put(fontFamily, fc);
                }
                else {
                    fc = getDefaultFontConfig(fontFamily);
                }
            }
        }

        return fc;
    }

    /**
     * Get default font configuration.
     *
     * @param fontFamily
     * @return
     */
    private FontConfig getDefaultFontConfig(String fontFamily) {
        // The first caller's family name becomes the key of the default config in mFonts.
        if (mDefaultFont == null) {
            mDefaultFont = new FontConfig();
            mFonts.put(fontFamily, mDefaultFont);
        }
        return mDefaultFont;
    }

    /**
     * Font configuration.
     */
    private class FontConfig {

        @SuppressLint("UseSparseArrays")
        Map<Integer, String> textStyleMaps = new HashMap<Integer, String>();

        float lineSpacingMultiplier = 1f;

        public FontConfig() {
        }

        public FontConfig(Map<Integer, String> textStyleMaps) {
            this.textStyleMaps = textStyleMaps;
        }

        public FontConfig(Map<Integer, String> textStyleMaps, float lineSpacingMultiplier) {
            this.textStyleMaps = textStyleMaps;
            this.lineSpacingMultiplier = lineSpacingMultiplier;
        }

        /**
         * Get file font path in asset by text style.
         *
         * @param style
         * @return
         */
        public String getAssetFontPath(int style) {
            String filePath = null;

            // Falls back to the NORMAL path when the style has none; returns null when neither is
            // set.
            if (textStyleMaps.containsKey(style))
                filePath = textStyleMaps.get(style);
            else if (textStyleMaps.containsKey(Typeface.NORMAL))
                filePath = textStyleMaps.get(Typeface.NORMAL);

            return filePath;
        }

    }

    /**
     * Set custom attributes to TextView.
     *
     * @param textView
     * @param attrs
     */
    public static void setCustomAttrs(TextView textView, AttributeSet attrs) {
        // Does nothing in the layout editor's edit mode.
        if (!textView.isInEditMode()) {
        	boolean hasCustomTypeFace = false;
        	String fontFamily = null;

        	if (attrs != null) {
        		// Styleable indices: 0 required, 1 custom typeface, 2 font family, 3 locale, 4 wrap word.
        		TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        		// An explicit typeface path takes precedence, and the style-based lookup at the
        		// end is then skipped.
        		String assetPath = a.getString(R.styleable.CustomTextView_customFont);
        		if (!TextUtils.isEmpty(assetPath)) {
        			hasCustomTypeFace = true;
        			setCustomFont(textView, assetPath);
        		}

        		fontFamily = a.getString(R.styleable.CustomTextView_customFontFamily);

        		// Only a CustomTextView takes the required, locale and wrap word settings. A plain
        		// TextView gets only the font and line spacing.
        		if (textView instanceof CustomTextView) {
        			boolean required = false;
        			if (a.hasValue(R.styleable.CustomTextView_required)) {
        				required = a.getBoolean(R.styleable.CustomTextView_required, false);
	                    ((CustomTextView) textView).setRequired(required);
	                } else {
	                    ((CustomTextView) textView).setRequired(false);
	                }

	                String localeStr = a.getString(R.styleable.CustomTextView_customLocale);
	                // The attribute string is passed to new Locale as a language. Without it, the
	                // provider's default locale applies.
	                if (!TextUtils.isEmpty(localeStr))
	                    ((CustomTextView) textView).setLocale(new Locale(localeStr));
	                else
	                    ((CustomTextView) textView).setLocale(CustomTextViewProvider.getInstance().getDefaultLocale());

	                // A required view never wraps words, whatever the wrap word attribute says.
	                if (required) {
	                    ((CustomTextView) textView).setWrapWord(false);
	                } else {
	                    if (a.hasValue(R.styleable.CustomTextView_customWrapWord)) {
	                        boolean wrapWord = a.getBoolean(R.styleable.CustomTextView_customWrapWord, false);
	                        ((CustomTextView) textView).setWrapWord(wrapWord);
	                    } else {
	                        ((CustomTextView) textView).setWrapWord(CustomTextViewProvider.getInstance().isDefaultWrapWord());
	                    }
	                }
        		}

        		// Released before the second attribute read; each TypedArray is recycled once.
        		a.recycle();

                // The family multiplier scales the one declared in XML; for example, family 1.2
                // times XML 1.5 gives 1.8. Extra spacing defaults to 0 and the XML multiplier to
                // 1.
                a = textView.getContext().obtainStyledAttributes(attrs,
                        new int[] {android.R.attr.lineSpacingExtra, android.R.attr.lineSpacingMultiplier});
                float tempLineSpacingMultiplier = CustomTextViewProvider.getInstance().getLineSpacingMultiplier(
                        fontFamily);
                textView.setLineSpacing(a.getDimension(0, 0),
                        tempLineSpacingMultiplier * a.getFloat(1, 1));

                a.recycle();
        	}
        	else {
        		// Without attributes, line spacing is left as is, and only the locale and wrap
        		// word defaults are applied.
        		if (textView instanceof CustomTextView) {
        			((CustomTextView) textView).setLocale(CustomTextViewProvider.getInstance().getDefaultLocale());
	                ((CustomTextView) textView).setWrapWord(CustomTextViewProvider.getInstance().isDefaultWrapWord());
        		}
        	}

        	// The current typeface's style picks the asset, and NORMAL is used when there is none.
        	// If no path is registered, the typeface stays unchanged.
        	if (!hasCustomTypeFace) {
        		if (textView.getTypeface() != null) {
            		setCustomFont(textView,
            				CustomTextViewProvider.getInstance().getAssetFontPath(
            						fontFamily, textView.getTypeface().getStyle()));
            	} else {
            	    setCustomFont(textView,
            	            CustomTextViewProvider.getInstance().getAssetFontPath(
            	                    fontFamily, Typeface.NORMAL));
            	}
        	}
        }
    }

    /**
     * @param textField
     *            target TextView
     * @param assetPath
     *            valid asset path, otherwise, typeface remains unchanged
     * @return false if an error occured
     */
    public static boolean setCustomFont(TextView textField, String assetPath) {
        // A null or empty path counts as success and changes nothing; only a failed load returns
        // false.
        if (!TextUtils.isEmpty(assetPath)) {
            Typeface tf;
            try {
                tf = Typeface.createFromAsset(textField.getContext().getAssets(), assetPath);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot get Typeface from asset.", e);
                return false;
            }

            textField.setTypeface(tf);
        }

        return true;
    }

    /**
     * Applies the asset font registered for the given style in the resolved family, falling back
     * to that family's NORMAL font.
     */
    public static void setTypefaceStyle(TextView textView, int typefaceStyle) {
    	TypedArray a = textView.getContext().obtainStyledAttributes(new int[] {R.attr.customFontFamily});
    	String fontFamily = a.getString(0);
    	a.recycle();

    	setCustomFont(textView,
	            CustomTextViewProvider.getInstance().getAssetFontPath(
	                    fontFamily, typefaceStyle));
    }

}
