/*
 * Loads listings similar to a reference listing from the common web service. The loader's
 * loadInBackground calls the static FindSimilarListingsCore.doInBackground. The core can be used
 * outside a loader: it throws on failure, while the loader catches the error and stores it with
 * setException. A Param built from a ListingItem holds the reference listing's categories, tags,
 * address, ids and coordinates. Its toJSONObject turns them, together with the stored user id and
 * PAGE_SIZE, into the POST body.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSimilarListingsTask extends AsyncTaskLoader<LocalSearchResponse> {
    /**
     * Sent as "Count", so each request asks for at most five similar listings.
     */
    public static final int PAGE_SIZE = 5;

    private static final String PATH = "findSimilarListings";
    private static final String LOG_TAG = FindSimilarListingsTask.class.getSimpleName();

    /**
     * May be null, in which case the core returns null without making a request.
     */
    private Param mParam;

    public FindSimilarListingsTask(Context context, Param param) {
        super(context);

        this.mParam = param;
    }

    @Override
    public LocalSearchResponse loadInBackground() {
        LocalSearchResponse result = null;

        try {
            // Any exception from the core, including the unsuccessful-response case, ends up in
            // the catch and leaves the result null.
            result = FindSimilarListingsCore.doInBackground(getContext(), mParam);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            setException(e);
        }

        return result;
    }

    /**
     * Static and without state, so it can run on any thread with just a Context. It propagates
     * errors instead of swallowing them.
     */
    public static class FindSimilarListingsCore {
        public static LocalSearchResponse doInBackground(Context context, Param... params)
                throws Resources.NotFoundException, Exception {
            LocalSearchResponse result = null;

            Param param = params[0];
            // The API-key path is built before the null check, so it is computed even when no
            // request follows.
            String requestPath = AsyncTaskHelper.appendAPIKeyToRequestPath(context, PATH);

            if(param == null) {
                result = null;
            }
            else
            {
                RestClient restClient = new RestClient(context, WebServiceUrl.BASE_COMMON_WS_URL(context));
                JSONObject rootObj = restClient.makeHttpPost(requestPath, param.toJSONObject(context));
                boolean isSuccessful = rootObj.getBoolean("isSuccessful");

                // On success the "data" object becomes the response. Otherwise an exception with a
                // localized generic message is thrown, and the service's own error details are not
                // kept.
                if (isSuccessful) {
                    JSONObject dataObj = rootObj.getJSONObject("data");

                    result = new LocalSearchResponse(dataObj);
                } else {
                    throw new Exception(context.getResources().getString(
                            R.string.unable_retrieve_network_data));
                }
            };

            return result;
        }
    }

    /**
     * Serializable so that it can be stored in a Bundle or Intent. Any List stored in it must
     * therefore also be serializable for that to work.
     */
    public static class Param implements Serializable {
        private static final long serialVersionUID = -7731900275776629967L;

        private List<String> categories;
        private String location;
        private String refCode;
        private List<String> tags;
        private String referenceListingID;
        private String referenceListingMerchantID;
        private String referenceListingProvider;
        private double latitude;
        private double longitude;

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getLocation() {
            return this.location;
        }

        /**
         * Takes every field from the reference listing. Location starts as the listing's address
         * and can later be replaced with setLocation.
         */
        public Param(ListingItem item) {
            this.latitude = item.getLatitude();
            this.longitude = item.getLongitude();
            this.location = item.getAddress();
            this.categories = item.getCategories();
            this.referenceListingID = item.getId();
            this.referenceListingMerchantID = item.getMerchantId();
            this.referenceListingProvider = item.getProviderName();
            this.tags = item.getTags();
        }

        /**
         * Null category or tag lists are sent as empty JSON arrays rather than being left out.
         */
        public JSONObject toJSONObject(Context context) throws JSONException {
            JSONObject rootObj = new JSONObject();

            // Reads the current user id from app settings each time the body is built.
            AppSettings appsettings = new AppSettings(context);
            JSONArray catArray = new JSONArray();
            if(categories != null){
                Iterator<String> categoryIterator = categories.iterator();
                while (categoryIterator.hasNext()) {
                    String category_string = categoryIterator.next();
                    catArray.put(category_string);
                }
            }
            rootObj.put("Categories", catArray);
            rootObj.put("Count", PAGE_SIZE);
            rootObj.put("Location", location);
            // With Android's org.json, putting null drops the key, so no "Radius" field is sent.
            rootObj.put("Radius", null);
            rootObj.put("ReferenceListingID", referenceListingID);
            rootObj.put("ReferenceListingMerchantID", referenceListingMerchantID);
            rootObj.put("ReferenceListingProvider", referenceListingProvider);

            JSONArray tagsArray = new JSONArray();
            if(tags != null){
                Iterator<String> iterator = tags.iterator();
                while (iterator.hasNext()) {
                    String tag_string = iterator.next();
                    tagsArray.put(tag_string);
                }
            }
            rootObj.put("Tags", tagsArray);
            rootObj.put("UserID", appsettings.getUserID());
            // Coordinates are sent only when CommonUtil.isValidLatLng accepts them. Otherwise the
            // server must rely on "Location".
            if (CommonUtil.isValidLatLng(latitude, longitude)) {
                rootObj.put("Latitude", latitude);
                rootObj.put("Longitude", longitude);
            }

            rootObj.put("Format", "json");

            return rootObj;
        }

        /**
         * @return the referenceListingMerchantID
         */
        public String getReferenceListingMerchantID() {
            return referenceListingMerchantID;
        }

        /**
         * @param referenceListingMerchantID the referenceListingMerchantID to set
         */
        public void setReferenceListingMerchantID(String referenceListingMerchantID) {
            this.referenceListingMerchantID = referenceListingMerchantID;
        }
    }

}
