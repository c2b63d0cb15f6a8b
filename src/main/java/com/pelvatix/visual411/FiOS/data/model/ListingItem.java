/*
 * Turns one listing into fields from either a backend JSON object or a favorites cursor row, and
 * turns those fields back into ContentValues for that row, with categories and tags stored as JSON
 * array text and the type as its int value. merge then fills gaps in a freshly loaded item from
 * the one already shown, field by field, and marks the result as fully loaded. The coupon, deal
 * and review lists start empty and are only ever replaced whole, by the JSON constructor, by merge
 * or by the setters. The count getters use those lists when they are filled and fall back on the
 * JSON totals otherwise.
 */
package com.pelvatix.visual411.FiOS.data.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.constant.JSONKeys;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.Favorite.Columns;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.DatabaseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of one listing, as the backend sends it and as one row of the favorites table stores it.
 * Coupons and deals live in their own tables, so toContentValues leaves them out; CreditCards,
 * TotalDeals, TotalCoupons and Reviews come only from JSON.
 */
public class ListingItem implements Serializable {

    /**
     * Java serialization checks this value, so changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 2470591823574016349L;

    private String id;
    private String merchantId;
    private String name;
    private String address;
    private String bidRate;
    private String businessImageUrl;
    private String caption;
    private ArrayList<String> categories;
    private String city;
    private String clickableUrl;
    private String creditCardAccepted;
    private String crossStreets;
    private String description;
    private String displayablePhone;
    /**
     * Distance, rank and unifiedFees stay null when the JSON lacks them, so merge can tell them
     * apart from zero. Their getters give 0 instead.
     */
    private Double distance;
    /**
     * Starts as an empty map so that an item built from a cursor whose column gives no map still
     * has one, and merge's isEmpty test has something to check.
     */
    private Map<String, Double> ecommerce = new HashMap<String, Double>();
    private boolean hideLocation;
    private String hoursOfOperation;
    private boolean impression;
    private boolean cachedData;
    private boolean moreInfoLoaded;
    /**
     * NaN when the JSON has no coordinates. The favorites columns default to 0, and
     * CommonUtil.isValidLatLng rejects both.
     */
    private double latitude;
    /**
     * Read and written together with latitude; merge replaces the two as a pair, so a kept
     * latitude is never combined with another item's longitude.
     */
    private double longitude;
    private String locationText;
    private String paidAction;
    private String parking;
    private String phone;
    private String providerName;
    private Double rank;
    /**
     * A plain double with no unset state, so merge decides on reviewCount instead: a count of 0
     * makes it copy both rating and count from the other item.
     */
    private double rating;
    private int reviewCount;
    private String signature;
    private String sponsoredBy;
    private String state;
    private String streetAddress;
    private String streetName;
    private String streetNumber;
    private ArrayList<String> tags;
    /**
     * toContentValues writes its int value, and the cursor constructor reads that int back through
     * ListingType.fromValue, so the two must agree on the same numbering.
     */
    private ListingType type;
    private Double unifiedFees;
    private String website;
    private String websiteText;
    private String zipCode;
    /**
     * totalDeals and totalCoupons come only from JSON, so an item built from a cursor has 0 for
     * both, and its counts stay 0 until deals or coupons are attached.
     */
    private int totalDeals;
    private int totalCoupons;
    private List<Coupon> coupons = new ArrayList<Coupon>();
    private List<Deal> deals = new ArrayList<Deal>();
    private List<Review> reviews = new ArrayList<Review>();

    /**
     * Type is required, and getInt throws JSONException when it is missing. Coupons, deals and
     * reviews must each parse, or the whole listing fails. Name, Location and CreditCards are read
     * under those JSON names into name, locationText and creditCardAccepted.
     */
    public ListingItem(JSONObject object) throws JSONException {
        this.id = JSONUtils.optString(object, JSONKeys.ListingItem.ID);
        this.merchantId = JSONUtils.optString(object, JSONKeys.ListingItem.MERCHANT_ID);
        this.name = JSONUtils.optString(object, JSONKeys.Common.NAME);
        this.address = JSONUtils.optString(object, JSONKeys.ListingItem.ADDRESS);
        this.bidRate = JSONUtils.optString(object, JSONKeys.ListingItem.BID_RATE);
        this.businessImageUrl = JSONUtils.optString(object, JSONKeys.ListingItem.BUSINESS_IMAGE_URL);
        this.caption = JSONUtils.optString(object, JSONKeys.ListingItem.CAPTION);
        // optJSONArray gives null when the key is missing or its value is not an array, and that
        // null is what convertToList receives.
        this.categories = JSONUtils.convertToList(object.optJSONArray(JSONKeys.ListingItem.CATEGORIES), String.class);
        this.city = JSONUtils.optString(object, JSONKeys.ListingItem.CITY);
        this.clickableUrl = JSONUtils.optString(object, JSONKeys.ListingItem.CLICKABLE_URL);
        this.creditCardAccepted = JSONUtils.optString(object, JSONKeys.ListingItem.CREDIT_CARDS);
        this.crossStreets = JSONUtils.optString(object, JSONKeys.ListingItem.CROSS_STREETS);
        this.description = JSONUtils.optString(object, JSONKeys.ListingItem.DESCRIPTION);
        this.displayablePhone = JSONUtils.optString(object, JSONKeys.ListingItem.DISPLAYABLE_PHONE);
        this.distance = JSONUtils.optDouble(object, JSONKeys.ListingItem.DISTANCE);
        // isNull is true both for a missing key and for a JSON null, so getJSONArray is only
        // reached when a value is present; a value that is not an array then throws and fails the
        // whole listing.
        if (!object.isNull(JSONKeys.Common.ECOMMERCE)) {
            this.ecommerce = JSONUtils.getEcommerce(object.getJSONArray(JSONKeys.Common.ECOMMERCE));
        }
        this.hideLocation = object.optBoolean(JSONKeys.ListingItem.HIDE_LOCATION);
        this.hoursOfOperation = JSONUtils.optString(object, JSONKeys.ListingItem.HOURS_OF_OPERATION);
        this.impression = object.optBoolean(JSONKeys.ListingItem.IMPRESSION);
        this.cachedData = object.optBoolean(JSONKeys.ListingItem.IS_CACHED_DATA);
        this.moreInfoLoaded = object.optBoolean(JSONKeys.ListingItem.IS_MORE_INFO_LOADED);
        // optDouble without a fallback gives NaN for a missing or non-numeric value, which is what
        // makes the coordinates invalid for merge.
        this.latitude = object.optDouble(JSONKeys.ListingItem.LATITUDE);
        this.longitude = object.optDouble(JSONKeys.ListingItem.LONGITUDE);
        this.locationText = JSONUtils.optString(object, JSONKeys.ListingItem.LOCATION);
        this.paidAction = JSONUtils.optString(object, JSONKeys.ListingItem.PAID_ACTION);
        this.parking = JSONUtils.optString(object, JSONKeys.ListingItem.PARKING);
        this.phone = JSONUtils.optString(object, JSONKeys.ListingItem.PHONE);
        this.providerName = JSONUtils.optString(object, JSONKeys.ListingItem.PROVIDER_NAME);
        this.rank = JSONUtils.optDouble(object, JSONKeys.ListingItem.RANK);
        // An explicit fallback of 0 here, unlike the coordinates, so a missing rating reads as 0
        // rather than NaN.
        this.rating = object.optDouble(JSONKeys.ListingItem.RATING, 0);
        this.reviewCount = object.optInt(JSONKeys.ListingItem.REVIEW_COUNT, 0);
        this.signature = JSONUtils.optString(object, JSONKeys.ListingItem.SIGNATURE);
        this.sponsoredBy = JSONUtils.optString(object, JSONKeys.ListingItem.SPONSORED_BY);
        this.state = JSONUtils.optString(object, JSONKeys.ListingItem.STATE);
        this.streetAddress = JSONUtils.optString(object, JSONKeys.ListingItem.STREET_ADDRESS);
        this.streetName = JSONUtils.optString(object, JSONKeys.ListingItem.STREET_NAME);
        this.streetNumber = JSONUtils.optString(object, JSONKeys.ListingItem.STREET_NUMBER);
        this.tags = JSONUtils.convertToList(object.optJSONArray(JSONKeys.ListingItem.TAGS), String.class);
        // Placed after the optional fields, but a throw here still discards everything read so
        // far, because the constructor does not complete.
        this.type = ListingType.fromValue(object.getInt(JSONKeys.ListingItem.TYPE));
        this.unifiedFees = JSONUtils.optDouble(object, JSONKeys.ListingItem.UNIFIED_FEES);
        this.website = JSONUtils.optString(object, JSONKeys.ListingItem.WEBSITE);
        this.websiteText = JSONUtils.optString(object, JSONKeys.ListingItem.WEBSITE_TEXT);
        this.zipCode = JSONUtils.optString(object, JSONKeys.ListingItem.ZIPCODE);
        this.totalDeals = object.optInt(JSONKeys.ListingItem.TOTAL_DEALS, 0);
        this.totalCoupons = object.optInt(JSONKeys.ListingItem.TOTAL_COUPONS, 0);
        // Absent arrays leave the empty lists in place.
        if (!object.isNull(JSONKeys.ListingItem.COUPONS)) {
            // Replaces the initial empty list only when the key holds a value; a value that is not
            // an array throws JSONException.
            this.coupons = JSONUtils.convertToList(object.getJSONArray(JSONKeys.ListingItem.COUPONS), Coupon.class);
        }
        if (!object.isNull(JSONKeys.ListingItem.DEALS)) {
            this.deals = JSONUtils.convertToList(object.getJSONArray(JSONKeys.ListingItem.DEALS), Deal.class);
        }
        if (!object.isNull(JSONKeys.ListingItem.REVIEWS)) {
            this.reviews = JSONUtils.convertToList(object.getJSONArray(JSONKeys.ListingItem.REVIEWS), Review.class);
        }
    }

    /**
     * Reads a favorites row by column name; the cursor must already stand on it. Coupons and deals
     * are not read here; FavoriteService attaches them.
     */
    public ListingItem(Cursor c) {
        // creditCardAccepted has no column, so it stays null for every item read from the
        // database, and totalDeals and totalCoupons stay 0.
        this.id = DatabaseUtil.optString(c, Columns.LISTING_ID);
        this.merchantId = DatabaseUtil.optString(c, Columns.MERCHANT_ID);
        this.name = DatabaseUtil.optString(c, Columns.TITLE);
        this.address = DatabaseUtil.optString(c, Columns.ADDRESS);
        this.bidRate = DatabaseUtil.optString(c, Columns.BID_RATE);
        this.businessImageUrl = DatabaseUtil.optString(c, Columns.BUSINESS_IMAGE_URL);
        this.caption = DatabaseUtil.optString(c, Columns.CAPTION);
        // Unparsable text yields null rather than an empty list, so callers of getCategories and
        // getTags must allow for null.
        this.categories = toStringList(DatabaseUtil.optString(c, Columns.CATEGORIES));
        this.city = DatabaseUtil.optString(c, Columns.CITY);
        this.clickableUrl = DatabaseUtil.optString(c, Columns.CLICKABLE_URL);
        this.crossStreets = DatabaseUtil.optString(c, Columns.CROSS_STREETS);
        this.description = DatabaseUtil.optString(c, Columns.DESCRIPTION);
        this.displayablePhone = DatabaseUtil.optString(c, Columns.DISPLAYABLE_PHONE);
        this.distance = DatabaseUtil.optDouble(c, Columns.DISTANCE);
        // The column holds the string getEcommerceString wrote; an empty one keeps the empty map.
        Map<String, Double> storedEcommerce = JSONUtils.getEcommerce(DatabaseUtil.optString(c, Columns.ECOMMERCE));
        // A null result leaves the empty map from the field initializer in place.
        if (storedEcommerce != null) {
            this.ecommerce = storedEcommerce;
        }
        this.hideLocation = DatabaseUtil.optBool(c, Columns.HIDE_LOCATION);
        this.hoursOfOperation = DatabaseUtil.optString(c, Columns.HOURS_OF_OPERATION);
        this.impression = DatabaseUtil.optBool(c, Columns.IMPRESSION);
        this.cachedData = DatabaseUtil.optBool(c, Columns.CACHE_DATA);
        this.moreInfoLoaded = DatabaseUtil.optBool(c, Columns.MORE_INFO_LOADED);
        // Rows saved from an item without coordinates get whatever the column holds, and the field
        // comment notes that isValidLatLng rejects the 0 default as well.
        this.latitude = DatabaseUtil.optDouble(c, Columns.LATITUDE);
        this.longitude = DatabaseUtil.optDouble(c, Columns.LONGITUDE);
        this.locationText = DatabaseUtil.optString(c, Columns.LOCATION);
        this.paidAction = DatabaseUtil.optString(c, Columns.PAID_ACTION);
        this.parking = DatabaseUtil.optString(c, Columns.PARKING);
        this.phone = DatabaseUtil.optString(c, Columns.PHONE);
        this.providerName = DatabaseUtil.optString(c, Columns.PROVIDER_NAME);
        this.rank = DatabaseUtil.optDouble(c, Columns.RANK);
        this.rating = DatabaseUtil.optDouble(c, Columns.RATING);
        this.reviewCount = DatabaseUtil.optInt(c, Columns.REVIEW_COUNT);
        this.signature = DatabaseUtil.optString(c, Columns.SIGNATURE);
        this.sponsoredBy = DatabaseUtil.optString(c, Columns.SPONSORED_BY);
        this.state = DatabaseUtil.optString(c, Columns.STATE);
        this.streetAddress = DatabaseUtil.optString(c, Columns.STREET_ADDRESS);
        this.streetName = DatabaseUtil.optString(c, Columns.STREET_NAME);
        this.streetNumber = DatabaseUtil.optString(c, Columns.STREET_NUMBER);
        this.tags = toStringList(DatabaseUtil.optString(c, Columns.TAGS));
        // The stored int goes back through fromValue, the reverse of the getValue call in
        // toContentValues.
        this.type = ListingType.fromValue(DatabaseUtil.optInt(c, Columns.TYPE));
        this.unifiedFees = DatabaseUtil.optDouble(c, Columns.UNIFIED_FEES);
        this.website = DatabaseUtil.optString(c, Columns.WEBSITE);
        this.websiteText = DatabaseUtil.optString(c, Columns.WEBSITE_TEXT);
        this.zipCode = DatabaseUtil.optString(c, Columns.ZIPCODE);
    }

    /**
     * Every favorites column but _id and dateAdded, which the database fills. The type is stored
     * as its int value and categories and tags as JSON array text.
     */
    public ContentValues toContentValues() {
        // Coupons, deals, reviews, creditCardAccepted and the two totals have no entry here, so a
        // round trip through the database loses them unless they are attached again.
        ContentValues values = new ContentValues();

        values.put(Columns.LISTING_ID, id);
        values.put(Columns.MERCHANT_ID, merchantId);
        values.put(Columns.TITLE, name);
        values.put(Columns.ADDRESS, address);
        values.put(Columns.BID_RATE, bidRate);
        values.put(Columns.BUSINESS_IMAGE_URL, businessImageUrl);
        values.put(Columns.CAPTION, caption);
        // A null list is written as a null column, which toStringList reads back as null.
        values.put(Columns.CATEGORIES, categories != null ? JSONUtils.toJSONArray(categories).toString() : null);
        values.put(Columns.CITY, city);
        values.put(Columns.CLICKABLE_URL, clickableUrl);
        values.put(Columns.CROSS_STREETS, crossStreets);
        values.put(Columns.DESCRIPTION, description);
        values.put(Columns.DISPLAYABLE_PHONE, displayablePhone);
        // A null distance, rank or unifiedFees is written as a null column, keeping the unknown
        // state apart from 0.
        values.put(Columns.DISTANCE, distance);
        values.put(Columns.ECOMMERCE, JSONUtils.getEcommerceString(ecommerce));
        values.put(Columns.HIDE_LOCATION, hideLocation);
        values.put(Columns.HOURS_OF_OPERATION, hoursOfOperation);
        values.put(Columns.IMPRESSION, impression);
        values.put(Columns.CACHE_DATA, cachedData);
        values.put(Columns.MORE_INFO_LOADED, moreInfoLoaded);
        values.put(Columns.LATITUDE, latitude);
        values.put(Columns.LONGITUDE, longitude);
        values.put(Columns.LOCATION, locationText);
        values.put(Columns.PAID_ACTION, paidAction);
        values.put(Columns.PARKING, parking);
        values.put(Columns.PHONE, phone);
        values.put(Columns.PROVIDER_NAME, providerName);
        values.put(Columns.RANK, rank);
        values.put(Columns.RATING, rating);
        values.put(Columns.REVIEW_COUNT, reviewCount);
        values.put(Columns.SIGNATURE, signature);
        values.put(Columns.SPONSORED_BY, sponsoredBy);
        values.put(Columns.STATE, state);
        values.put(Columns.STREET_ADDRESS, streetAddress);
        values.put(Columns.STREET_NAME, streetName);
        values.put(Columns.STREET_NUMBER, streetNumber);
        values.put(Columns.TAGS, tags != null ? JSONUtils.toJSONArray(tags).toString() : null);
        // The conditional boxes getValue into an Integer, so a null type is stored as a null
        // column instead of throwing.
        values.put(Columns.TYPE, type != null ? type.getValue() : null);
        values.put(Columns.UNIFIED_FEES, unifiedFees);
        values.put(Columns.WEBSITE, website);
        values.put(Columns.WEBSITE_TEXT, websiteText);
        values.put(Columns.ZIPCODE, zipCode);

        return values;
    }

    /**
     * Called on the freshly loaded details with the item already on screen. The details win;
     * what they lack (null text, unset numbers, invalid coordinates, empty lists) is taken from
     * the other item. Returns this item, now counted as fully loaded.
     */
    public ListingItem merge(ListingItem other) {
        // Each pick keeps this item's value whenever it is non-null, so an empty string in the
        // details still wins over a filled value in the other item.
        id = pick(id, other.id);
        merchantId = pick(merchantId, other.merchantId);
        name = pick(name, other.name);
        address = pick(address, other.address);
        bidRate = pick(bidRate, other.bidRate);
        businessImageUrl = pick(businessImageUrl, other.businessImageUrl);
        caption = pick(caption, other.caption);
        categories = pick(categories, other.categories);
        city = pick(city, other.city);
        clickableUrl = pick(clickableUrl, other.clickableUrl);
        creditCardAccepted = pick(creditCardAccepted, other.creditCardAccepted);
        crossStreets = pick(crossStreets, other.crossStreets);
        description = pick(description, other.description);
        displayablePhone = pick(displayablePhone, other.displayablePhone);
        // Because distance, rank and unifiedFees stay null when the JSON lacks them, only a
        // missing value falls back here; a real 0 in the details is kept.
        distance = pick(distance, other.distance);
        // Assigns the other item's map itself, not a copy, so both items then share one map.
        if (ecommerce.isEmpty()) {
            ecommerce = other.ecommerce;
        }
        // hideLocation, impression and cachedData have no unset value and are not touched, so the
        // details' values stand even when they are false.
        hoursOfOperation = pick(hoursOfOperation, other.hoursOfOperation);
        // Both coordinates are taken from the other item whenever this pair is invalid, even if
        // the other pair is invalid too.
        if (!CommonUtil.isValidLatLng(latitude, longitude)) {
            latitude = other.latitude;
            longitude = other.longitude;
        }
        locationText = pick(locationText, other.locationText);
        paidAction = pick(paidAction, other.paidAction);
        parking = pick(parking, other.parking);
        phone = pick(phone, other.phone);
        providerName = pick(providerName, other.providerName);
        rank = pick(rank, other.rank);
        // Rating and count move as a pair: with details at 4.5 and 0 reviews and the shown item at
        // 3.8 and 12, the result is 3.8 with 12 reviews.
        if (reviewCount == 0) {
            rating = other.rating;
            reviewCount = other.reviewCount;
        }
        signature = pick(signature, other.signature);
        sponsoredBy = pick(sponsoredBy, other.sponsoredBy);
        state = pick(state, other.state);
        streetAddress = pick(streetAddress, other.streetAddress);
        streetName = pick(streetName, other.streetName);
        streetNumber = pick(streetNumber, other.streetNumber);
        tags = pick(tags, other.tags);
        type = pick(type, other.type);
        unifiedFees = pick(unifiedFees, other.unifiedFees);
        website = pick(website, other.website);
        websiteText = pick(websiteText, other.websiteText);
        zipCode = pick(zipCode, other.zipCode);
        // The same list objects as the other item's are assigned, so later changes to one list
        // show in both items.
        if (coupons.isEmpty()) {
            coupons = other.coupons;
        }
        if (deals.isEmpty()) {
            deals = other.deals;
        }
        if (reviews.isEmpty()) {
            reviews = other.reviews;
        }
        // Set after all fields are filled, whatever the incoming value was, so any merged item
        // counts as fully loaded.
        moreInfoLoaded = true;

        return this;
    }

    /**
     * Only null counts as missing; empty strings, empty lists and 0 are kept as real values.
     */
    private static <T> T pick(T value, T fallback) {
        return value != null ? value : fallback;
    }

    /**
     * Null or unparsable text gives null.
     */
    private static ArrayList<String> toStringList(String jsonArrayText) {
        // Stays null unless parsing succeeds, which gives null for both a null column and
        // malformed text.
        ArrayList<String> list = null;
        if (jsonArrayText != null) {
            try {
                // A JSONException from malformed text is swallowed, so bad stored text becomes a
                // null list instead of failing the whole row.
                list = JSONUtils.convertToList(new JSONArray(jsonArrayText), String.class);
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    /**
     * The unique id of this listing, JSON "ID", column listingId.
     */
    public String getId() {
        return this.id;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    /**
     * JSON "Name", column title.
     */
    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public String getCaption() {
        return this.caption;
    }

    public ArrayList<String> getCategories() {
        return this.categories;
    }

    public String getCity() {
        return this.city;
    }

    /**
     * JSON "CreditCards"; not stored with a favorite.
     */
    public String getCreditCardAccepted() {
        return this.creditCardAccepted;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDisplayablePhone() {
        return this.displayablePhone;
    }

    /**
     * @return the distance in miles, 0 when unknown
     */
    public Double getDistance() {
        // A null distance comes back as 0 here, so callers cannot tell an unknown distance from 0;
        // only merge and toContentValues see the null.
        return this.distance != null ? this.distance : Double.valueOf(0);
    }

    /**
     * Returns the field itself, never null.
     */
    public Map<String, Double> getEcommerce() {
        // After merge this can be the same map object as the other item's, so changes made through
        // it reach both items.
        return this.ecommerce;
    }

    public boolean isHideLocation() {
        return this.hideLocation;
    }

    public String getHoursOfOperation() {
        return this.hoursOfOperation;
    }

    public boolean isMoreInfoLoaded() {
        return this.moreInfoLoaded;
    }

    public void setMoreInfoLoaded(boolean moreInfoLoaded) {
        this.moreInfoLoaded = moreInfoLoaded;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Changes one coordinate alone, while merge judges validity on the pair, so setting only one
     * can leave an invalid pair that merge then replaces as a whole.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * JSON "Location", column location: the text shown instead of the address when the
     * location is hidden.
     */
    public String getLocationText() {
        return this.locationText;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getProviderName() {
        return this.providerName;
    }

    /**
     * @return the rank, 0 when unknown
     */
    public Double getRank() {
        return this.rank != null ? this.rank : Double.valueOf(0);
    }

    public double getRating() {
        return this.rating;
    }

    public int getReviewCount() {
        return this.reviewCount;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getSponsoredBy() {
        return this.sponsoredBy;
    }

    public String getState() {
        return this.state;
    }

    public String getStreetAddress() {
        return this.streetAddress;
    }

    public String getStreetName() {
        return this.streetName;
    }

    public String getStreetNumber() {
        return this.streetNumber;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public ListingType getType() {
        return this.type;
    }

    /**
     * @return the unified fees, 0 when unknown
     */
    public Double getUnifiedFees() {
        return this.unifiedFees != null ? this.unifiedFees : Double.valueOf(0);
    }

    public String getWebsite() {
        return this.website;
    }

    public String getWebsiteText() {
        return this.websiteText;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    /**
     * The loaded deals, or the JSON "TotalDeals" count when none are loaded.
     */
    public int getDealCount() {
        // A loaded list wins over the total: with 2 deals loaded and a TotalDeals of 5 this
        // returns 2, and with no deals loaded it returns 5.
        return this.deals.isEmpty() ? this.totalDeals : this.deals.size();
    }

    /**
     * The loaded coupons, or the JSON "TotalCoupons" count when none are loaded.
     */
    public int getCouponCount() {
        return this.coupons.isEmpty() ? this.totalCoupons : this.coupons.size();
    }

    /**
     * Never null; empty when the listing has no coupons.
     */
    public List<Coupon> getCoupons() {
        // The list returned is the field itself, and after merge it can also be the other item's
        // list.
        return this.coupons;
    }

    /**
     * Replacing the list changes what getCouponCount returns, since a non-empty list takes
     * precedence over totalCoupons.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    /**
     * Never null; empty when the listing has no deals.
     */
    public List<Deal> getDeals() {
        return this.deals;
    }

    /**
     * As with coupons, a non-empty list given here takes precedence over totalDeals in
     * getDealCount.
     */
    public void setDeals(List<Deal> deals) {
        this.deals = deals;
    }
}
