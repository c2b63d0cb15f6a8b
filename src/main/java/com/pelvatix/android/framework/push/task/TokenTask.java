/*
 * Posts a push token to a REST endpoint in the background, either saving or deleting it. The save
 * flag picks the URL through the subclass's getUrl and also picks the wording of log messages. The
 * request JSON carries the token, the platform constant and, when given, the user id as refId. A
 * response whose isSuccessful is false is only logged, and the token is still returned.
 */
package com.pelvatix.android.framework.push.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.push.constant.Token;

import org.json.JSONObject;

public abstract class TokenTask extends AsyncTask<String, Void, String> {

    private final static String LOG_TAG = TokenTask.class.getSimpleName();

    private final boolean mSave;
    private final Context mContext;
    private final String mBaseUrl;
    private final Long mUserId;

    public TokenTask(Context context, String baseUrl, boolean save) {
        // With no user id, the request carries no refId field.
        this(context, baseUrl, save, null);
    }

    public TokenTask(Context context, String baseUrl, boolean save, Long userId) {
        mContext = context;
        mBaseUrl = baseUrl;
        mUserId = userId;
        mSave = save;
    }

    @Override
    protected String doInBackground(String... params) {
        String token = params[0];
        RestClient client = null;
        // getUrl is called outside the try, so an exception it throws is not caught and logged
        // here.
        String url = this.getUrl(mSave);

        try {
            // Prepare request parameter.
            JSONObject jo = new JSONObject();
            jo.put("token", token);
            jo.put("devicePlatform", Token.DEVICE_PLATFORM);

            if (mUserId != null) {
                jo.put("refId", mUserId);
            }

            client = new RestClient(mContext, mBaseUrl);

            // Call POST method.
            JSONObject jsonRetVal = client.makeHttpPost(url, jo);

            // Got response.
            boolean isSuccessful = jsonRetVal.getBoolean("isSuccessful");
            if (!isSuccessful) {
                // A missing field becomes an empty string, so the log still prints every label.
                String errorCode = jsonRetVal.has("errorCode") ? jsonRetVal
                        .getString("errorCode") : "";
                String errorMessage = jsonRetVal.has("errorMessage") ? jsonRetVal
                        .getString("errorMessage") : "";
                String errorStackTrace = jsonRetVal.has("errorStackTrace") ? jsonRetVal
                        .getString("errorStackTrace") : "";

                StringBuilder sb = new StringBuilder();
                // For example, a failed delete logs "Delete token failed." followed by the code,
                // message and stack trace lines.
                sb.append(mSave ? "Update" : "Delete");
                sb.append(" token failed.\n");
                sb.append("Error code: ").append(errorCode).append("\n");
                sb.append("Error message: ").append(errorMessage).append("\n");
                sb.append("Error stack trace: ").append(errorStackTrace)
                        .append("\n");
                Log.e(LOG_TAG, sb.toString());
            }
        } catch (Exception e) {
            // Any exception while building the request, posting it or reading isSuccessful ends
            // with a null result.
            Log.e(LOG_TAG, "Cannot call " + (mSave ? "update" : "delete") + " token service.", e);
            return null;
        }

        // Reached on server-reported failure too, so a non-null result does not mean the call
        // succeeded.
        return token;
    }

    /**
     * Get URL to call.
     *
     * @param isUpdate
     * @return
     */
    public abstract String getUrl(boolean isUpdate);

}
