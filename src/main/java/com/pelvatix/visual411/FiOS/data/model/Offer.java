/*
 * Builds one nearby offer from a JSON object and keeps its values as strings, which the getters
 * hand back unchanged. The class is Serializable, and the fixed serialVersionUID keeps a
 * serialized offer readable as long as the fields stay compatible.
 */
package com.pelvatix.visual411.FiOS.data.model;

import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.constant.JSONKeys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One nearby offer from the nearbyOffers reply. Its id, provider name and signature are what
 * NearbyOfferInfoTask sends back to fetch the full listing.
 */
public class Offer implements Serializable {

    /**
     * Fixed so that serialized offers don't become unreadable when the class is rebuilt.
     */
    private static final long serialVersionUID = 6310952844916602718L;

    private String id;
    private String title;
    private String description;
    private String logo;
    private String website;
    private String providerName;
    private String signature;

    /**
     * Every key is optional.
     */
    public Offer(JSONObject object) throws JSONException {
        // Each key is read on its own, so an absent key affects only its own field and the others
        // are still filled.
        this.id = JSONUtils.optString(object, JSONKeys.NearbyOffer.ID);
        this.title = JSONUtils.optString(object, JSONKeys.NearbyOffer.TITLE);
        this.description = JSONUtils.optString(object, JSONKeys.NearbyOffer.DESCRIPTION);
        this.logo = JSONUtils.optString(object, JSONKeys.NearbyOffer.LOGO);
        this.website = JSONUtils.optString(object, JSONKeys.NearbyOffer.WEBSITE);
        this.providerName = JSONUtils.optString(object, JSONKeys.NearbyOffer.PROVIDER_NAME);
        this.signature = JSONUtils.optString(object, JSONKeys.NearbyOffer.SIGNATURE);
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * @return the URL of the logo image
     */
    public String getLogo() {
        return this.logo;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public String getSignature() {
        return this.signature;
    }
}
