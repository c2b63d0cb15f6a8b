package com.pelvatix.visual411.FiOS.data.model.google;

import com.pelvatix.android.framework.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a Google Places nearby search's "results" array.
 */
public class Place {

    private String id;
    private String name;
    private String vicinity;
    private double latitude;
    private double longitude;

    /**
     * id and geometry.location with lat and lng are required; name and vicinity are optional.
     */
    public Place(JSONObject object) throws JSONException {
        this.id = object.getString("id");
        this.name = JSONUtils.optString(object, "name");
        this.vicinity = JSONUtils.optString(object, "vicinity");
        JSONObject location = object.getJSONObject("geometry").getJSONObject("location");
        this.latitude = location.getDouble("lat");
        this.longitude = location.getDouble("lng");
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getVicinity() {
        return this.vicinity;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
