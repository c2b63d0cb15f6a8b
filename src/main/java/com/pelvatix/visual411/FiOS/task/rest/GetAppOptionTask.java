/*
 * Reads a single named app option from the common web service. The option name comes from
 * params[0] and the call is a GET with the API key appended to the path. The option's "data" value
 * is returned as a string when the response is marked successful, and null otherwise. Errors are
 * logged and stored with setException, which also leaves the result null.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import org.json.JSONObject;

public class GetAppOptionTask extends AbstractBaseTask<String, Void, String> {
    /**
     * Filled with the option name and "json". The name is inserted as given, without URL encoding.
     */
    private static final String PATH = "getAppOption?appOptionName=%s&format=%s";
    private static final String LOG_TAG = GetAppOptionTask.class.getSimpleName();

    private final Context context;

    public GetAppOptionTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        try {
            String appOptionName = params[0];
            String requestPath = String.format(PATH, appOptionName, "json");

            // The key is appended after formatting, so the path already holds a query string when
            // the helper runs.
            requestPath = AsyncTaskHelper.appendAPIKeyToRequestPath(context, requestPath);

            RestClient restClient = new RestClient(context, WebServiceUrl.BASE_COMMON_WS_URL(context));
            JSONObject rootObj = restClient.makeHttpGet(requestPath, null);
            boolean isSuccessful = rootObj.getBoolean("isSuccessful");

            if (isSuccessful) {
                // Reached only when "isSuccessful" is true. A missing flag throws and is caught
                // below.
                result = JSONUtils.optString(rootObj, "data");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

}
