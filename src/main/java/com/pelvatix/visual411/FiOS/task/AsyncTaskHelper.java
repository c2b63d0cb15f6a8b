package com.pelvatix.visual411.FiOS.task;

import android.content.Context;

import com.pelvatix.visual411.FiOS.R;

/**
 * Helper for actions shared by the async tasks.
 */
public class AsyncTaskHelper {
    public static String appendAPIKeyToRequestPath(Context context, String subPath) {
        String result;

        /**
         * Append APIKey and API version to the request path.
         */
        String serviceKey = context.getString(R.string.MobileServicesAPIKey);
        String apiVersion = context.getString(R.string.MobileServicesAPIVersion);
        // Choose the separator so the key joins any existing query. "search" becomes
        // "search?apiKey=K&APIVersion=V", and "search?q=a" becomes
        // "search?q=a&apiKey=K&APIVersion=V".
        if (subPath.indexOf('?') != -1) {// it contains some query string
            result = String.format("%s&apiKey=%s&APIVersion=%s", subPath, serviceKey, apiVersion);
        } else {
            result = String.format("%s?apiKey=%s&APIVersion=%s", subPath, serviceKey, apiVersion);
        }

        return result;
    }
}
