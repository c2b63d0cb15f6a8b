/*
 * Refreshes the locally stored search suggestions from the common web service in a background
 * task. When the expiry held in the shared static Visual411Application.SUGGESTION_EXPIRE has
 * passed, it calls getSynchSuggestions, saves the returned Timestamp in AppSettings, and replaces
 * the Suggestion rows through the content resolver with one batch. The expiry is pushed forward
 * only after a non-empty list has been written. Any failure goes to setException instead of being
 * thrown.
 */
package com.pelvatix.visual411.FiOS.task;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.data.model.Suggestion;
import com.pelvatix.visual411.FiOS.data.provider.Visual411Provider;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class GetSynchSuggestionsTask.
 */
public class GetSynchSuggestionsTask
        extends
            AbstractBaseTask<Void, Void, Void> {

    /** The m context. */
    private final Context mContext;

    /** The m app setting. */
    private final AppSettings mAppSettings;

    /** The PATH. */
    private static final String PATH = "getSynchSuggestions";

    /**
     * Instantiates a new gets the synch suggestions task.
     *
     * @param context the context
     */
    public GetSynchSuggestionsTask(Context context) {
        mContext = context;
        mAppSettings = new AppSettings(mContext);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            /* Check to see if the cache has expired. */
            if (CommonUtil.isExpired(Visual411Application.SUGGESTION_EXPIRE)) {
                // getDate gives null when no timestamp has been stored yet, as on a first run, so
                // the "timestamp" entry is only added once a value exists.
                Date timestamp = mAppSettings.getDate(AppSettings.Key.SUGGESTION_TIMESTAMP);
                Map<String, String> mapParam = new HashMap<String, String>();
                if (timestamp != null) {
                    mapParam.put("timestamp", JSONUtils.formatDate(timestamp));
                }
                String url = WebServiceUrl.BASE_COMMON_WS_URL(mContext);
                RestClient client = new RestClient(mContext, url);
                
                
                // getJSONObject throws if the response has no "data" object, which lands in the
                // catch below like any other error.
                JSONObject data = client.makeHttpGet(PATH, null).getJSONObject("data");
                Date newTimestamp = JSONUtils.parseDate(data.getString("Timestamp"));
                // The new timestamp is saved before the list is checked, so it is stored even when
                // the server returns no suggestions.
                mAppSettings.put(AppSettings.Key.SUGGESTION_TIMESTAMP, newTimestamp);
                JSONArray suggestionsJSON = data.getJSONArray("Suggestions");
                ArrayList<String> suggestions = new ArrayList<String>();

                /* Only save to db if we got some results back */
                if (suggestionsJSON.length() > 0) {
                    // The list holds one delete followed by one insert per suggestion; for three
                    // suggestions it has four operations, and the delete runs before any insert.
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                    /*
                     * Remove the old suggestions and replace with the new ones. 
                     * All as one transaction.
                     */
                    ops.add(ContentProviderOperation.newDelete(Suggestion.CONTENT_URI).build());

                    /* Create the insert ops. */
                    for (int i = 0; i < suggestionsJSON.length(); i++) {
                        String s = suggestionsJSON.getString(i);
                        suggestions.add(s);
                        ops.add(ContentProviderOperation.newInsert(Suggestion.CONTENT_URI).withValue("name", s)
                                .build());
                    }
                    // applyBatch can throw, and the catch below handles that. SUGGESTION_EXPIRE is
                    // only moved forward after this call returns.
                    mContext.getContentResolver().applyBatch(Visual411Provider.AUTHORITY, ops);

                    /* Update the suggestion expiration. */
                    Visual411Application.SUGGESTION_EXPIRE = CommonUtil.getExpireFromCurrent(Calendar.HOUR, 1);
                }
            }
        } catch (Exception e) {
            // The task stores the error and still returns null, so the caller gets no result in
            // either case. On success, the data is visible only through the provider and
            // AppSettings.
            setException(e);
        }
        return null;
    }
}
