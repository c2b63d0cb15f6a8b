/*
 * Unsubscribes a user, with the uid given as params[0], from notifications through a GET to the
 * user web service. The call counts as successful when the response's "data" is not a JSON object.
 * Errors are logged, stored with setException and returned as false.
 */
package com.pelvatix.visual411.FiOS.task.notification;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;

import org.json.JSONObject;

public class RemoveUserTask extends AbstractBaseTask<String, Void, Boolean> {
    private static final String PATH = "notificationSetting/unsubscribe?uid=%s&format=%s";
    private static final String LOG_TAG = RemoveUserTask.class.getSimpleName();

    private final Context context;

    public RemoveUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean result = false;

        try {
            String path = String.format(PATH, params[0], "json");
            JSONObject rootObj = new RestClient(context, WebServiceUrl.BASE_USER_WS_URL(context)).makeHttpGet(path, null);
            JSONObject dataObj = rootObj.optJSONObject("data");

            // Success rule: "data" is absent, null or a non-object value. An object in "data" is
            // taken as failure, with no exception recorded.
            if (dataObj == null) {
                result = true;
            }
        } catch (Exception e) {
            // Network or parse errors land here, so the method returns false.
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

}
