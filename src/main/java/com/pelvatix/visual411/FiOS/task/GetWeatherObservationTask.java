package com.pelvatix.visual411.FiOS.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.visual411.FiOS.data.model.weather.Observations;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;

import org.json.JSONObject;

/**
 * Loader for retrieving observed weather information for a given latitude
 * and longitude.
  */
public class GetWeatherObservationTask extends AsyncTaskLoader<Observations> {
    /** The log tag */
    private static final String LOG_TAG = GetWeatherObservationTask.class.getSimpleName();
    
    /** The latitude value used to execute query. */
    private double mLatitude;

    /** The longitude value used to execute query. */
    private double mLongitude;

    /** The request path for making Web Service call. */
    private static final String PATH_FORMAT = "getWeatherObservations?lat=%s&ln=%s&format=json";

    /**
     * Instantiates a new get weather observation task.
     *
     * @param context the context
     * @param latitude the latitude
     * @param longtitude the longtitude
     */
    public GetWeatherObservationTask(Context context, double latitude, double longtitude) {
        super(context);
        mLatitude = latitude;
        mLongitude = longtitude;
    }

    /* (non-Javadoc)
     * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
     */
    @Override
    public Observations loadInBackground() {
        Observations result = null;

        try {
            String url = WebServiceUrl.BASE_COMMON_WS_URL(getContext());
            // String.valueOf keeps the full double and ignores locale. For example, 40.7128 and
            // -74.006 give "lat=40.7128&ln=-74.006".
            String path = String.format(PATH_FORMAT, String.valueOf(mLatitude), String.valueOf(mLongitude));

            RestClient client = new RestClient(getContext(), url);
            JSONObject data = client.makeHttpGet(path, null);
            // A missing or null "data" or "Observations" object yields a null result rather than
            // an exception.
            if (!data.isNull("data")) {
                JSONObject obj = data.getJSONObject("data");
                if (!obj.isNull("Observations")) {
                    result = new Observations(obj.getJSONObject("Observations"));
                }
            }
        } catch (Exception ex) {
            // Failures are only logged, so callers see a null result, the same as when there are
            // no observations.
            Log.e(LOG_TAG, "Cannot get weather information.", ex);
        }

        return result;
    }
}
