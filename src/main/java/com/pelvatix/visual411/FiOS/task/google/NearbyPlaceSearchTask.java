/*
 * Queries the Google Places nearby-search endpoint once for each GoogleLandmarkType around a fixed
 * coordinate and merges the results into one list of Place objects. The results are ranked by
 * distance. Requests run one after another in doInBackground, sharing one CommonRestClient and the
 * API key read from resources. A list of place ids seen so far makes sure that a place returned
 * under several types is added only once. Failures are logged and skipped, per type or per place,
 * so the task returns whatever it could collect.
 */
package com.pelvatix.visual411.FiOS.task.google;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.GoogleLandmarkType;
import com.pelvatix.visual411.FiOS.data.model.google.Place;
import com.pelvatix.visual411.FiOS.network.CommonRestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyPlaceSearchTask extends AbstractBaseTask<Void, Void, ArrayList<Place>> {
    private static final String LOG_TAG = NearbyPlaceSearchTask.class.getSimpleName();
    private Context mContext;
    private double mLatitude;
    private double mLongitude;
    /**
     * Format arguments, in order: the web API base URL, latitude, longitude, the Google type
     * string and the server API key.
     */
    private static final String URL = "%smaps/api/place/nearbysearch/json?location=%s,%s&types=%s&key=%s&rankby=distance";
    public static final float RADIUS = 72420.48f;

    public NearbyPlaceSearchTask(Context context, double latitude, double longitude) {
        mContext = context;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    protected ArrayList<Place> doInBackground(Void... params) {
        ArrayList<Place> result = new ArrayList<Place>();
        // Holds the ids of places already added, across all type requests. A place id seen under
        // an earlier type is skipped. contains is a linear scan, so the cost grows with the total
        // number of results.
        ArrayList<String> placeSet = new ArrayList<String>();

        String googleAPIKey = mContext.getString(R.string.GoogleServerAPIKey);
        CommonRestClient client = new CommonRestClient(mContext);

        // Issues one blocking request per enum value, so the total time grows with the number of
        // landmark types.
        for (GoogleLandmarkType googleLandmarkType : GoogleLandmarkType.values()) {

            // A failed request or a malformed response for one type is caught below. The loop then
            // moves on to the next type instead of ending the task.
            try {
                String requestURL = String.format(
                        URL, mContext.getString(R.string.GoogleWebAPIURL), String.valueOf(mLatitude), String.valueOf(mLongitude),
                        googleLandmarkType.getGoogleType(), googleAPIKey);
                JSONObject responseJSON = client.makeHttpGet(requestURL, null);

                // isNull is true both when "results" is absent and when it holds JSON null, so
                // either case skips this type.
                if (!responseJSON.isNull("results")) {
                    JSONArray places = responseJSON.getJSONArray("results");

                    if (places.length() > 0) {
                        for (int i = 0; i < places.length(); i++) {
                            JSONObject place = places.getJSONObject(i);
                            // Reading the id sits outside the inner try. A result with no "id"
                            // throws to the outer catch and abandons the remaining results of this
                            // type.
                            String placeID = place.getString("id");

                            try {
                                // The id is recorded only after the Place is built. If a result
                                // fails to parse here, the same place can still be added when it
                                // appears under a later type.
                                if (!placeSet.contains(placeID)) {
                                    result.add(new Place(place));
                                    placeSet.add(placeID);
                                }
                            } catch (Exception e) {
                                Log.e(LOG_TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        // Never null. The list is empty when every request failed or returned nothing.
        return result;
    }

}
