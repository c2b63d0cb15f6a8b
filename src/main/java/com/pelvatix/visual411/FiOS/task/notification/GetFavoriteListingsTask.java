/*
 * Fetches, for the user id given as the first task parameter, the list of favorite listing strings
 * from the user web service. It does this with a single GET. A response marked unsuccessful yields
 * an empty list with no exception recorded. Any thrown error is logged and stored with
 * setException for the caller.
 */
package com.pelvatix.visual411.FiOS.task.notification;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFavoriteListingsTask extends AbstractBaseTask<String, Void, List<String>> {
    /**
     * Filled with the uid from params[0] and the format "json".
     */
    private static final String PATH = "getUpdatedFavoriteListings?uid=%s&format=%s";
    private static final String LOG_TAG = GetFavoriteListingsTask.class.getSimpleName();

    private final Context context;

    public GetFavoriteListingsTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        List<String> result = new ArrayList<String>();

        try {
            // Calling execute with no parameters makes params[0] throw, and the catch below
            // records the error.
            String path = String.format(PATH, params[0], "json");
            JSONObject rootObj = new RestClient(context, WebServiceUrl.BASE_USER_WS_URL(context)).makeHttpGet(path, null);
            // getBoolean throws when "isSuccessful" is missing or not a boolean, which sends the
            // response to the catch.
            boolean isSuccessful = rootObj.getBoolean("isSuccessful");

            if (isSuccessful) {
                JSONArray dataObj = rootObj.getJSONArray("data");

                for (int i = 0; i < dataObj.length(); i++) {
                    result.add(dataObj.getString(i));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

}
