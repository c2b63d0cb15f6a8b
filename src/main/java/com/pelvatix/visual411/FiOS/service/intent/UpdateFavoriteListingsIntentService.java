/*
 * Uploads the user's favorite listings to the user web service and records locally that a
 * submission was made. A caller wraps a Param holding a user id and the listing items with
 * createIntent. onHandleIntent turns the Param into JSON, POSTs it to favorite/update, then sets
 * HAS_SUBMIT_FAVORITE_ITEMS in AppSettings.
 */
package com.pelvatix.visual411.FiOS.service.intent;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.visual411.FiOS.data.model.notification.FavoriteListingItem;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFavoriteListingsIntentService extends IntentService {

    /**
     * Serializable so the id and item list can ride in the Intent extra; the list must itself
     * serialize for the extra to work.
     */
    public static class Param implements Serializable {

        private static final long serialVersionUID = -5645271871880837740L;
        private String uid;
        private ArrayList<FavoriteListingItem> favoriteListingItems;

        public Param(String uid, ArrayList<FavoriteListingItem> favoriteListingItems) {
            this.uid = uid;
            this.favoriteListingItems = favoriteListingItems;
        }

        /**
         * Produces {"UID":...,"Format":"json","FavoriteListings":[...]}, one entry per item in
         * list order; an empty list yields an empty array, and a null list throws.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject rootObj = new JSONObject();
            JSONArray favListings = new JSONArray();

            rootObj.put("UID", uid);
            rootObj.put("Format", "json");

            for (FavoriteListingItem item : favoriteListingItems) {
                 favListings.put(item.toJSONObject());
            }

            rootObj.put("FavoriteListings", favListings);

            return rootObj;
        }
    }

    private static final String LOG_TAG = UpdateFavoriteListingsIntentService.class.getSimpleName();
    private static final String EXTRA_PARAM = "param";

    private static final String PATH = "favorite/update";

    public static Intent createIntent(Context context, Param param) {
        return new Intent(context, UpdateFavoriteListingsIntentService.class).putExtra(EXTRA_PARAM, param);
    }

    public UpdateFavoriteListingsIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Param param = (Param)intent.getSerializableExtra(EXTRA_PARAM);

        try {
            // The flag below is set whenever makeHttpPost returns without throwing; the response
            // body is not inspected, and any exception skips the flag and is only logged.
            new RestClient(this, WebServiceUrl.BASE_USER_WS_URL(this)).makeHttpPost(PATH, param.toJSONObject());

            /** Keep track if the user has submitted favorite items or not **/
            AppSettings appSettings = new AppSettings(this);
            appSettings.put(AppSettings.Key.HAS_SUBMIT_FAVORITE_ITEMS, true);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage(), ex);
        }
    }
}
