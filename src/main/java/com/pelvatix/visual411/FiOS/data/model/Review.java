package com.pelvatix.visual411.FiOS.data.model;

import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.constant.JSONKeys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One review of a listing, from the moreReview reply or a listing's "Reviews" array.
 */
public class Review implements Serializable {

    private static final long serialVersionUID = -2389461173254817905L;

    private String title;
    private String description;
    private float rating;
    private String author;
    private String dateString;

    /**
     * Every key is optional; a missing rating reads as 0. DateString is kept as the text sent.
     */
    public Review(JSONObject object) throws JSONException {
        this.title = JSONUtils.optString(object, JSONKeys.ListingReview.TITLE);
        this.description = JSONUtils.optString(object, "Description");
        this.rating = (float) object.optDouble("Rating", 0);
        this.author = JSONUtils.optString(object, JSONKeys.ListingReview.AUTHOR);
        this.dateString = JSONUtils.optString(object, JSONKeys.ListingReview.DATE_STRING);
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public float getRating() {
        return this.rating;
    }
}
