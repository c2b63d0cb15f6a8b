/*
 * Pairs a listing id with a provider name and writes the pair out as a flat JSON object.
 */
package com.pelvatix.visual411.FiOS.data.model.notification;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListingItem implements Serializable {
    
    private static final long serialVersionUID = 1748838773546291235L;
    
    private String listingId;
    
    private String providerName;

    public FavoriteListingItem(String listingId, String providerName) {
        this.listingId = listingId;
        this.providerName = providerName;
    }
    
    /**
     * Builds a new object on each call, e.g. id "42" with provider "P" gives
     * {"ListingId":"42","ProviderName":"P"}; a null field leaves its key out, since JSONObject.put
     * with a null value removes the key.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject rootObj = new JSONObject();
        
        rootObj.put("ListingId", listingId);
        rootObj.put("ProviderName", providerName);
        
        return rootObj;
    }
}
