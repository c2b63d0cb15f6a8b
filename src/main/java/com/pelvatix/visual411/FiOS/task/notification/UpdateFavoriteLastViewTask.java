/*
 * Tells the user web service that a user viewed a favorite listing. It posts a JSON body built
 * from a Param holding the uid and the listing id. The Boolean result is the response's
 * "isSuccessful" flag. Errors are logged, stored with setException and reported as false.
 */
package com.pelvatix.visual411.FiOS.task.notification;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFavoriteLastViewTask extends AbstractBaseTask<UpdateFavoriteLastViewTask.Param, Void, Boolean> {
    /**
     * A POST path. The parameters travel in the JSON body, not in the query string.
     */
    private static final String PATH = "favorite/updateLastView";
    private static final String LOG_TAG = UpdateFavoriteLastViewTask.class.getSimpleName();

    private final Context context;

    public UpdateFavoriteLastViewTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Param... params) {
        Boolean result = false;

        try {
            // Only the first Param is sent. Any extra parameters passed to execute are ignored.
            JSONObject rootObj = new RestClient(context, WebServiceUrl.BASE_USER_WS_URL(context)).makeHttpPost(PATH, params[0].toJSONObject());

            // getBoolean throws when the flag is missing, which sends the response to the catch
            // and leaves the result false.
            result = rootObj.getBoolean("isSuccessful");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

    /**
     * Request payload holding the user id and the listing id, both fixed at construction, which
     * toJSONObject serializes for the POST body.
     */
    public static class Param {
        private String uid;
        private String listingId;

        public Param(String uid, String listingId) {
            this.uid = uid;
            this.listingId = listingId;
        }

        /**
         * Builds {"UID": uid, "ListingId": listingId, "Format": "json"}. With Android's org.json,
         * putting a null value drops the key, so a null uid or listingId is simply omitted.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject rootObj = new JSONObject();

            rootObj.put("UID", uid);
            rootObj.put("ListingId", listingId);
            rootObj.put("Format", "json");

            return rootObj;
        }
    }

}
