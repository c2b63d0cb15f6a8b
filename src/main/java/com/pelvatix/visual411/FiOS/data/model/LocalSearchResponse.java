/*
 * Parses one local search response from the service's JSON into a read-only object: the query's
 * category and keyword, the loaded page index, whether more loading is needed, the sort type, and
 * the listings in array order.
 */
package com.pelvatix.visual411.FiOS.data.model;

import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.constant.SortType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSearchResponse implements Serializable {
    private static final long serialVersionUID = -7827672789746713659L;
    private String category;
    private String keyword;
    private int loadedPageIndex;
    private boolean requireAdditionalLoad;
    private List<ListingItem> sortedListings;
    private SortType sorting;

    /**
     * LoadedPageIndex defaults to 0 when absent, but RequireAdditionalLoad, Sorting and
     * SortedListings are required: getBoolean, getString and getJSONArray throw JSONException if a
     * key is missing or has the wrong type. Each element becomes a ListingItem, and an error in
     * any one of them means no response is built.
     */
    public LocalSearchResponse(JSONObject object) throws JSONException {
        this.category = JSONUtils.optString(object, "Category");
        this.keyword = JSONUtils.optString(object, "Keyword");
        this.loadedPageIndex = object.optInt("LoadedPageIndex", 0);
        this.requireAdditionalLoad = object.getBoolean("RequireAdditionalLoad");
        this.sorting = SortType.getEnum(object.getString("Sorting"));

        this.sortedListings = new ArrayList<ListingItem>();
        JSONArray array = object.getJSONArray("SortedListings");
        for (int j = 0; j < array.length(); j++) {
            JSONObject listingObject = array.getJSONObject(j);
            this.sortedListings.add(new ListingItem(listingObject));
        }
    }

    /**
     * @return String
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * @return String
     */
    public String getKeyword() {
        return this.keyword;
    }

    /**
     * @return integer
     */
    public int getLoadedPageIndex() {
        return this.loadedPageIndex;
    }

    /**
     * @return boolean
     */
    public boolean isRequireAdditionalLoad() {
        return this.requireAdditionalLoad;
    }

    /**
     * @return List<ListingItem>
     */
    public List<ListingItem> getSortedListings() {
        // Returns the internal list, not a copy.
        return this.sortedListings;
    }

    /**
     * @return SortType
     */
    public SortType getSorting() {
        return this.sorting;
    }
}
