package com.pelvatix.android.framework.network;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtils {

    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*)://");

    private URLUtils() {
    }

    /**
     * Makes a website string usable for a view intent: "www.example.com" gives
     * "http://www.example.com", an URL with a scheme keeps it (in lower case). Null gives null.
     */
    public static String refineProtocol(String url) {
        if (url == null) {
            return null;
        }
        String refined = url.trim();
        Matcher matcher = SCHEME.matcher(refined);
        if (matcher.find()) {
            return matcher.group(1).toLowerCase(Locale.US) + refined.substring(matcher.end(1));
        }
        return "http://" + refined;
    }
}
