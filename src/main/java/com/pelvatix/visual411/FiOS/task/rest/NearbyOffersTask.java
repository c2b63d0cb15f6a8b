/*
 * Fetches offers near a listing or a location from the common web service and turns the JSON reply
 * into Offer objects. The task takes one Param and hands it to the static NearbyOffersCore, which
 * does all the work. When the Param has no location text and no coordinates, the core first asks
 * the geo-IP service for coordinates and writes them back into that same Param. The Param is then
 * serialised by toJSONObject and POSTed to the offers path.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.model.Offer;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;
import com.pelvatix.visual411.FiOS.ui.fragment.NearbyOffersFragment;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to request nearby offers.
 */
public class NearbyOffersTask extends AbstractBaseTask<NearbyOffersTask.Param, Void, ArrayList<Offer>> {

    private static final String LOG_TAG = NearbyOffersTask.class.getSimpleName();

    /**
     * Relative endpoint of the offers POST; NearbyOffersCore appends the API key to it before
     * sending.
     */
    private static final String PATH = "nearbyOffers";

    /**
     * Held for the task's lifetime so the background work can read string resources and build the
     * REST client.
     */
    private final Context context;

    public NearbyOffersTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<Offer> doInBackground(final NearbyOffersTask.Param... params) {
        // Only the first parameter is used; an empty array throws ArrayIndexOutOfBoundsException
        // before any request is made.
        final Param param = params[0];

        // All request logic lives in the static core, so it can also be called directly with a
        // Context and Param outside this task.
        return NearbyOffersCore.doInBackground(context, param);
    }

    /**
     * Request fields for the offers endpoint, held as nullable boxed types so toJSONObject can
     * leave out anything that was never set.
     */
    public static class Param {

        private String location;

        private Double latitude;

        private Double longitude;

        private ArrayList<String> categories;

        private ArrayList<String> tags;

        private Integer count;

        private String userID;

        private String referenceListingID;

        private String referenceListingMerchantID;

        private String referenceListingProvider;

        /**
         * Builds a request around an existing listing. Its address, coordinates, categories and
         * tags steer the search, and its id, merchant id and provider name are sent as reference
         * fields.
         */
        public Param(final ListingItem item, final String userID, final int count) {
            this.location = item.getAddress();
            this.latitude = item.getLatitude();
            this.longitude = item.getLongitude();
            this.categories = item.getCategories();
            this.tags = item.getTags();
            this.referenceListingID = item.getId();
            this.referenceListingMerchantID = item.getMerchantId();
            this.referenceListingProvider = item.getProviderName();
            this.userID = userID;
            this.count = count;
        }

        /**
         * Builds a request from a bare location. Categories, tags and the reference fields stay
         * null, so toJSONObject omits them.
         */
        public Param(final NearbyOffersFragment.NearbyOffersLocation nearbyOffersLocation, final String userID,
                final int count) {
            this.location = nearbyOffersLocation.location;
            this.latitude = nearbyOffersLocation.latitude;
            this.longitude = nearbyOffersLocation.longitude;
            this.userID = userID;
            this.count = count;
        }

        /**
         * Null or empty category and tag lists are left out, and coordinates are written only as a
         * valid pair. For example, with latitude set and longitude null, neither coordinate key
         * appears. putOpt skips the null reference fields.
         */
        public JSONObject toJSONObject(final Context context) throws JSONException {
            final JSONObject rootObj = new JSONObject();
            if (!ArrayUtils.isNullOrEmpty(categories)) {
                rootObj.put("Categories", JSONUtils.toJSONArray(categories));
            }

            if (!ArrayUtils.isNullOrEmpty(tags)) {
                rootObj.put("Tags", JSONUtils.toJSONArray(tags));
            }

            // count is an Integer, so this resolves to put(String, Object); a null count leaves
            // the key out instead of writing a value.
            rootObj.put("Count", count);

            if (latitude != null && longitude != null && CommonUtil
                    .isValidLatLng(latitude, longitude)) {
                rootObj.put("Latitude", latitude);
                rootObj.put("Longitude", longitude);
            }

            rootObj.putOpt("ReferenceListingID", referenceListingID);
            rootObj.putOpt("ReferenceListingMerchantID", referenceListingMerchantID);
            rootObj.putOpt("ReferenceListingProvider", referenceListingProvider);

            // location and userID may be null, and the geo-IP path always has empty location text;
            // put with a null value stores nothing under that key.
            rootObj.put("Location", location);
            rootObj.put("UserID", userID);
            rootObj.put("Format", "json");
            // The version and the API key come from string resources, which is why this method
            // needs a Context.
            rootObj.put("Version", context.getString(R.string.MobileServicesAPIVersion));
            rootObj.put("apiKey", context.getString(R.string.MobileServicesAPIKey));

            return rootObj;
        }

        public ArrayList<String> getCategories() {
            return categories;
        }

        public void setCategories(final ArrayList<String> categories) {
            this.categories = categories;
        }

        public ArrayList<String> getTags() {
            return tags;
        }

        public void setTags(final ArrayList<String> tags) {
            this.tags = tags;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(final Integer count) {
            this.count = count;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(final Double latitude) {
            this.latitude = latitude;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(final String location) {
            this.location = location;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(final Double longitude) {
            this.longitude = longitude;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(final String userID) {
            this.userID = userID;
        }

        public String getReferenceListingProvider() {
            return referenceListingProvider;
        }

        public void setReferenceListingProvider(final String referenceListingProvider) {
            this.referenceListingProvider = referenceListingProvider;
        }

        public String getReferenceListingID() {
            return referenceListingID;
        }

        public void setReferenceListingID(final String referenceListingID) {
            this.referenceListingID = referenceListingID;
        }

        public String getReferenceListingMerchantID() {
            return referenceListingMerchantID;
        }

        public void setReferenceListingMerchantID(final String referenceListingMerchantID) {
            this.referenceListingMerchantID = referenceListingMerchantID;
        }

    }

    /**
     * Holds no state of its own; the only thing it changes is the Param passed in, when it fills
     * in geo-IP coordinates.
     */
    public static class NearbyOffersCore {

        /**
         * Returns null when a request throws, the response is unsuccessful, or the data array is
         * missing or empty. Otherwise it returns one Offer per array element. If an Offer
         * constructor throws partway through the loop, the list built so far is returned.
         * Exceptions are logged, not rethrown.
         */
        public static ArrayList<Offer> doInBackground(final Context context, final Param param) {
            ArrayList<Offer> result = null;
            try {
                String path = AsyncTaskHelper.appendAPIKeyToRequestPath(context, PATH);

                // The lookup runs only when there is no location text and both coordinates are
                // null; a Param with just one coordinate skips it and is sent as it is.
                if (TextUtils.isEmpty(param.getLocation()) && (param.getLatitude() == null
                        && param.getLongitude() == null)) {
                    //Read Location
                    String geoIpPath = "geoIP?format=json";
                    geoIpPath = AsyncTaskHelper.appendAPIKeyToRequestPath(context, geoIpPath);
                    final JSONObject geoIpResponse = new RestClient(context,
                            WebServiceUrl.BASE_COMMON_WS_URL(context)).makeHttpGet(geoIpPath, null);
                    // An unsuccessful lookup, or one without data, leaves the coordinates null,
                    // and the offers request goes out without them.
                    if (geoIpResponse.getBoolean("isSuccessful")) {
                        JSONObject data = geoIpResponse.optJSONObject("data");
                        if (data != null) {
                            param.setLatitude(data.optDouble("Latitude"));
                            param.setLongitude(data.optDouble("Longitude"));
                        }
                    }
                }

                // Serialised after the geo-IP step so that any coordinates found there are part of
                // the body.
                final JSONObject response = new RestClient(context,
                        WebServiceUrl.BASE_COMMON_WS_URL(context))
                        .makeHttpPost(path, param.toJSONObject(context));

                if (response.getBoolean("isSuccessful")) {
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        result = new ArrayList<Offer>();
                        for (int i = 0; i < data.length(); i++) {
                            result.add(new Offer(data.optJSONObject(i)));
                        }

                        return result;
                    }
                }
            }
            catch (final Exception e) {
                // Network and JSON errors end here, including a missing isSuccessful flag, which
                // getBoolean reports as a JSONException.
                Log.e(LOG_TAG, e.getMessage(), e);
            }

            return result;
        }

    }
}
