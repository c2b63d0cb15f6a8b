package com.pelvatix.visual411.FiOS.network.constant;

import android.content.Context;

import com.pelvatix.visual411.FiOS.R;

public class WebServiceUrl {

    public static String BASE_COMMON_WS_URL(Context context) {
        return context.getString(R.string.MobileServicesURL) + "rest/";
    }

    public static String BASE_USER_WS_URL(Context context) {
        // parseBoolean turns HTTPS on only for a value equal to true, ignoring case.
        boolean enableHttps = Boolean.parseBoolean(context.getString(R.string.EnableHTTPSForUserServices));
        String serviceURL = context.getString(R.string.MobileServicesURL) + "user/";

        if (enableHttps) {
            serviceURL = serviceURL.replace("http://", "https://");
        }

        return serviceURL;
    }

    public static String MOBILE_SITE_URL(Context context) {
        return context.getString(R.string.MobileSiteURL) + "/";
    }

}
