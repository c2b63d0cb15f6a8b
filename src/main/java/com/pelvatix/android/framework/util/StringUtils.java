/*
 * Static helpers for email checks, null-or-empty tests, joining values with a separator and
 * splitting text into numeric lists.
 */
package com.pelvatix.android.framework.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * Tests if a text is in a valid email format.
     */
    public static boolean textIsValidEmail(String text) {
        // The text must not be null, since the matcher cannot take null.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only text counts as non-empty.
        return value == null || "".equals(value);
    }
    
    public static <T> String join(String separator, List<T> values) {
    	// Null or empty input returns null here, whereas the varargs join returns "".
    	if (values == null || values.size() == 0)
    		return null;
    	StringBuilder sb = new StringBuilder();
    	for (T value : values) {
    		// A null element throws here, because toString is called on it.
    		sb.append(value.toString());
    		sb.append(separator);
    	}
		// Removes the trailing separator: joining 1 and 2 with ", " builds "1, 2, " and returns
		// "1, 2".
		return sb.substring(0, sb.length() - separator.length());
    }
    
    public static String join(String separator, String... args) {
    	return join(separator, true, args);
    }
    
    public static String join(String separator, boolean ignoreNullOrEmpty, String... args) {
    	if (args == null || args.length == 0)
    		return "";
    	StringBuilder sb = new StringBuilder();
    	for (String value : args) {
    		// When skipping is off, a null value is appended as the text "null".
    		if (ignoreNullOrEmpty && isNullOrEmpty(value))
    			continue;
    		sb.append(value);
    		sb.append(separator);
    	}
    	// every value was skipped
    	if (sb.length() == 0)
    		return "";
		return sb.substring(0, sb.length() - separator.length());
    }

    public static List<Integer> splitToIntegerList(String regularExpression, String text) {
        List<Integer> results = null;
        if (text == null) {
            results = null;
        } else {
            // The separator is a regular expression, so "." must be escaped; trailing empty pieces
            // are dropped, but an empty text or a leading separator leaves "" to parse, which
            // throws NumberFormatException.
            String[] splitted = text.split(regularExpression);
            results = new ArrayList<Integer>();
            for (String each : splitted) {
                results.add(Integer.parseInt(each));
            }
        }
        return results;
    }

    public static List<Long> splitToLongList(String regularExpression, String text) {
        List<Long> results = null;
        if (text == null) {
            results = null;
        } else {
            // Splits as in splitToIntegerList: "1,2,3" with "," gives 1, 2 and 3 as Long values.
            String[] splitted = text.split(regularExpression);
            results = new ArrayList<Long>();
            for (String each : splitted) {
                results.add(Long.parseLong(each));
            }
        }
        return results;
    }
}
