/*
 * Holds one request header name that callers can put in a header map.
 */
package com.pelvatix.android.framework.network.constant;

public class HeaderKeys {

  //Request header
    public static final String PREFERRED_LANGUAGE = "preferredLanguage";
}
