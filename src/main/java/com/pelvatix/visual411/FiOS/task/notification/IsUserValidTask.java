/*
 * Asks the user web service whether a uid, given as params[0], is a valid user and returns the
 * answer as a Boolean. It accepts "data" either as a JSON object or as a plain boolean value. Any
 * failure is logged, stored with setException and reported as false.
 */
package com.pelvatix.visual411.FiOS.task.notification;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;

import org.json.JSONObject;

public class IsUserValidTask extends AbstractBaseTask<String, Void, Boolean> {
    private static final String PATH = "isValidUser?uid=%s&format=%s";
    private static final String LOG_TAG = IsUserValidTask.class.getSimpleName();

    private final Context context;

    public IsUserValidTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean result = false;

        try {
            String path = String.format(PATH, params[0], "json");
            JSONObject rootObj = new RestClient(context, WebServiceUrl.BASE_USER_WS_URL(context)).makeHttpGet(path, null);
            // optJSONObject returns null when "data" is missing or is not an object, for example a
            // plain true or false.
            JSONObject dataObj = rootObj.optJSONObject("data");

            if (dataObj != null) {
                // Boolean.valueOf yields true only for the text "true" in any letter case. The
                // input here is the object's JSON text.
                result = Boolean.valueOf(dataObj.toString());
            } else {
                // getBoolean accepts a boolean or the strings "true" and "false". Anything else
                // throws, and the result stays false.
                result = rootObj.getBoolean("data");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

}
