/*
 * Posts a NotificationSetting to the user web service and returns the response's "data" field as a
 * string. A response that carries a non-null errorCode or errorMessage is turned into a
 * WSException and thrown inside the method. It then goes through the same catch as network errors:
 * it is logged, stored with setException and the result is null. Callers must therefore check
 * getException to tell an error apart from a normal empty result.
 */
package com.pelvatix.visual411.FiOS.task.notification;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.data.model.notification.NotificationSetting;
import com.pelvatix.visual411.FiOS.network.WSException;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;

import org.json.JSONObject;

public class UpdateNotificationSettingsTask extends AbstractBaseTask<NotificationSetting, Void, String> {
    private static final String PATH = "notificationSetting/update";
    private static final String LOG_TAG = UpdateNotificationSettingsTask.class.getSimpleName();

    private final Context context;

    public UpdateNotificationSettingsTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(NotificationSetting... params) {
        String result = null;

        try {
            JSONObject rootObj = new RestClient(context, WebServiceUrl.BASE_USER_WS_URL(context)).makeHttpPost(PATH, params[0].toJSONObject());
            // The error fields are checked before "data" is read, so a response with an error
            // never yields a result string.
            WSException wsException = createApplicationExceptionFromResponse(rootObj);

            if (wsException != null) {
                // Thrown on purpose into the catch below, so that service errors are recorded the
                // same way as transport failures.
                throw wsException;
            } else {
                // optString gives an empty string when "data" is missing, so success can return ""
                // rather than null.
                result = rootObj.optString("data");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

    /**
     * Returns null unless at least one of "errorCode" or "errorMessage" is present and not JSON
     * null. For example, {"errorCode":"E1","errorMessage":null} produces an exception with code
     * "E1". A field that is absent is read by optString as an empty string.
     */
    protected WSException createApplicationExceptionFromResponse(JSONObject rootObj) {
        WSException wsException = null;

        if ((rootObj.has("errorCode") && !rootObj.isNull("errorCode")) ||
                (rootObj.has("errorMessage") && !rootObj.isNull("errorMessage"))) {
            String errorCode = rootObj.optString("errorCode");
            String errorMsg = rootObj.optString("errorMessage");

            wsException = new WSException(errorCode, errorMsg);
        }

        return wsException;
    }

}
