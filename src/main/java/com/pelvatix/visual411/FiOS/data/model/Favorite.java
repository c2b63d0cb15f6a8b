/*
 * Defines the favorites table: its content URI, projection, column names, the statement that
 * creates it, and the statements that add later columns to a table made by an older schema. It
 * holds no instance data; rows are read and written elsewhere through these names. The coupons and
 * deals tables each point at a favorites row through a favoriteId column that references this
 * table's _id, so stored coupons and deals hang off a favorite.
 */
package com.pelvatix.visual411.FiOS.data.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvatix.visual411.FiOS.data.provider.Visual411Provider;
import com.pelvatix.visual411.FiOS.util.ModelUtils;

public class Favorite {
    /**
     * PATH is appended to the provider's base URI below; TABLE_NAME is the SQL name, also used by
     * the foreign keys of coupons and deals.
     */
    public static final String PATH = "favorites";
    public static final String TABLE_NAME = "favorites";
    public static final Uri CONTENT_URI = Visual411Provider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String[] PROJECTIONS = ModelUtils.generateProjection(Columns.class);

    public static interface Columns extends BaseColumns {
        public static final String LISTING_ID = "listingId";
        public static final String MERCHANT_ID = "merchantId";
        public static final String TITLE = "title";
        public static final String ADDRESS = "address";
        public static final String BID_RATE = "bidRate";
        public static final String BUSINESS_IMAGE_URL = "businessImageUrl";
        public static final String CAPTION = "caption";
        public static final String CATEGORIES = "categories";
        public static final String CITY = "city";
        public static final String CLICKABLE_URL = "clickableUrl";
        public static final String CROSS_STREETS = "crossStreets";
        public static final String DESCRIPTION = "description";
        public static final String DISPLAYABLE_PHONE = "displayablePhone";
        public static final String DISTANCE = "distance";
        public static final String ECOMMERCE = "ecommerce";
        public static final String HIDE_LOCATION = "hideLocation";
        public static final String HOURS_OF_OPERATION = "hoursOfOperation";
        public static final String IMPRESSION = "impression";
        public static final String CACHE_DATA = "cachedData";
        public static final String MORE_INFO_LOADED = "moreInfoLoaded";
        public static final String LATITUDE = "latitude";
        public static final String LOCATION = "location";
        public static final String LONGITUDE = "longitude";
        public static final String PAID_ACTION = "paidAction";
        public static final String PARKING = "parking";
        public static final String PHONE = "phone";
        public static final String PROVIDER_NAME = "providerName";
        public static final String RANK = "rank";
        public static final String RATING = "rating";
        public static final String REVIEW_COUNT = "reviewCount";
        public static final String SIGNATURE = "signature";
        public static final String SPONSORED_BY = "sponsoredBy";
        public static final String STATE = "state";
        public static final String STREET_ADDRESS = "streetAddress";
        public static final String STREET_NAME = "streetName";
        public static final String STREET_NUMBER = "streetNumber";
        public static final String TAGS = "tags";
        public static final String TYPE = "type";
        public static final String UNIFIED_FEES = "unifiedFees";
        public static final String WEBSITE = "website";
        public static final String WEBSITE_TEXT = "websiteText";
        public static final String ZIPCODE = "zipCode";
        public static final String DATE_ADDED = "dateAdded";
    }

    /**
     * listingId is NOT NULL with an empty-string default; hideLocation, impression, cachedData and
     * moreInfoLoaded are NUMERIC, NOT NULL and default to 0; latitude and longitude default to 0.
     * dateAdded defaults to SQLite's strftime('%s','now'), the Unix time in seconds at insert, so
     * an insert that leaves it out gets the insert time. location, categories, tags and merchantId
     * are already here, so the ALTER arrays below are not needed for a table made by this
     * statement.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            Columns.LISTING_ID + " VARCHAR(1024) NOT NULL DEFAULT '', " +
            Columns.MERCHANT_ID + " TEXT, " +
            Columns.TITLE + " TEXT, " +
            Columns.ADDRESS + " TEXT, " +
            Columns.BID_RATE + " TEXT, " +
            Columns.BUSINESS_IMAGE_URL + " TEXT, " +
            Columns.CAPTION + " TEXT, " +
            Columns.CITY + " TEXT, " +
            Columns.CLICKABLE_URL + " TEXT, " +
            Columns.CROSS_STREETS + " TEXT, " +
            Columns.DESCRIPTION + " TEXT, " +
            Columns.DISPLAYABLE_PHONE + " TEXT, " +
            Columns.DISTANCE + " REAL, " +
            Columns.HIDE_LOCATION + " NUMERIC NOT NULL DEFAULT 0, " +
            Columns.HOURS_OF_OPERATION + " TEXT, " +
            Columns.IMPRESSION + " NUMERIC NOT NULL DEFAULT 0, " +
            Columns.CACHE_DATA + " NUMERIC NOT NULL DEFAULT 0, " +
            Columns.MORE_INFO_LOADED + " NUMERIC NOT NULL DEFAULT 0, " +
            Columns.LATITUDE + " REAL DEFAULT 0, " +
            Columns.LONGITUDE + " REAL DEFAULT 0, " +
            Columns.PAID_ACTION + " TEXT, " +
            Columns.PARKING + " TEXT, " +
            Columns.PHONE + " TEXT, " +
            Columns.PROVIDER_NAME + " TEXT, " +
            Columns.RANK + " REAL, " +
            Columns.RATING + " REAL, " +
            Columns.REVIEW_COUNT + " INTEGER, " +
            Columns.SIGNATURE + " TEXT, " +
            Columns.SPONSORED_BY + " TEXT, " +
            Columns.STATE + " TEXT, " +
            Columns.STREET_ADDRESS + " TEXT, " +
            Columns.STREET_NAME + " TEXT, " +
            Columns.STREET_NUMBER + " TEXT, " +
            Columns.TYPE + " INTEGER, " +
            Columns.UNIFIED_FEES + " REAL, " +
            Columns.WEBSITE + " TEXT, " +
            Columns.WEBSITE_TEXT + " TEXT, " +
            Columns.ZIPCODE + " TEXT, " +
            Columns.DATE_ADDED + " INTEGER NOT NULL DEFAULT (strftime('%s','now')), " +
            Columns.ECOMMERCE + " TEXT, " +
            Columns.LOCATION + " TEXT, " +
            Columns.CATEGORIES + " TEXT, " +
            Columns.TAGS + " TEXT);";

    /**
     * Adds location, categories and tags to a favorites table that lacks them. SQLite rejects ADD
     * COLUMN for a column that already exists, so these statements fail on a table made by the
     * current CREATE. Each statement is its own string because each must be executed separately.
     */
    public static final String[] ALTER_FOR_VERSION_7_QUERIES = new String[] {
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Favorite.Columns.LOCATION + " TEXT;",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Favorite.Columns.CATEGORIES + " TEXT;",
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Favorite.Columns.TAGS + " TEXT;"
    };
    /**
     * Adds merchantId under the same rule; a table missing both sets of columns needs both arrays.
     */
    public static final String[] ALTER_FOR_VERSION_9_QUERIES = new String[] {
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Favorite.Columns.MERCHANT_ID + " TEXT;"
    };
}
