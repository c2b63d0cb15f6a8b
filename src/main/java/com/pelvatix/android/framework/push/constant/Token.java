/*
 * Holds string constants, and TokenTask sends DEVICE_PLATFORM as devicePlatform.
 */
package com.pelvatix.android.framework.push.constant;

public class Token {
    public static String TOKEN_PREF = "tokenPref";

    public static String DEVICE_PLATFORM = "Android_GCM";

}
