/*
 * Maps a coupon between three forms: a JSON object from the service, a row in the coupons table,
 * and this Serializable object. The JSON constructor and toJSONObject use the same keys, and the
 * Cursor constructor and toContentValues use the same columns, so each pair carries the same six
 * data fields. A stored coupon row points through its favoriteId column at the _id of a favorites
 * row, and the caller supplies that id when writing. The expiry date is a string in both JSON and
 * the database, written by JSONUtils.formatDate and read back by JSONUtils.parseDate.
 */
package com.pelvatix.visual411.FiOS.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.data.provider.Visual411Provider;
import com.pelvatix.visual411.FiOS.util.ModelUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Serializable {

    /**
     * Fixed serialization id; changing it makes Coupons serialized under the old value unreadable
     * by this class.
     */
    private static final long serialVersionUID = -4732533556755577710L;

    public static final String PATH = "coupons";
    public static final String TABLE_NAME = "coupons";
    public static final Uri CONTENT_URI = Visual411Provider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * Projection derived by ModelUtils from the Columns interface; the Cursor constructor looks
     * columns up by name, so it does not depend on this array's order.
     */
    public static final String[] PROJECTIONS = ModelUtils.generateProjection(Columns.class);

    /**
     * FAVORITE_ID is written by toContentValues but is not read back by the Cursor constructor.
     */
    public static interface Columns extends BaseColumns {
        public static final String FAVORITE_ID = "favoriteId";
        public static final String COUPON_ID = "couponId";
        public static final String COUPON_IMAGE_URL = "couponImageURL";
        public static final String COUPON_PRINT_URL = "couponPrintURL";
        public static final String COUPON_PRINT_URL_DESKTOP = "couponPrintURLDesktop";
        public static final String EXPIRY_DATE = "expiryDate";
        public static final String TEXT_DESCRIPTION = "textDescription";
    }

    /**
     * couponId is NOT NULL with an empty-string default, and the default only applies when the
     * column is left out, so an explicit null id is rejected on insert. The foreign key uses this
     * class's Columns._ID, the BaseColumns name, which is the same column name as in favorites.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            Columns.FAVORITE_ID + " INTEGER, " +
            Columns.COUPON_ID+ " VARCHAR(1024) NOT NULL DEFAULT '', " +
            Columns.COUPON_IMAGE_URL + " TEXT, " +
            Columns.COUPON_PRINT_URL + " TEXT, " +
            Columns.COUPON_PRINT_URL_DESKTOP + " TEXT, " +
            Columns.EXPIRY_DATE + " VARCHAR(256), " +
            Columns.TEXT_DESCRIPTION + " TEXT, " +
            "FOREIGN KEY(" + Columns.FAVORITE_ID + ") REFERENCES " +
            Favorite.TABLE_NAME + "(" + Columns._ID + "));";

    private String couponId;
    private Date expiryDate;
    private String couponImageURL;
    private String couponPrintURL;
    private String couponPrintURLDesktop;
    private String textDescription;

    /**
     * ExpiryDate is read with getString, so a missing key throws JSONException and no coupon is
     * built; the other keys go through JSONUtils.optString.
     */
    public Coupon(JSONObject object) throws JSONException {
        this.couponId = JSONUtils.optString(object, "Id");
        this.expiryDate = JSONUtils.parseDate(object.getString("ExpiryDate"));
        this.couponImageURL = JSONUtils.optString(object, "CouponImageURL");
        this.couponPrintURL = JSONUtils.optString(object, "CouponPrintURL");
        this.couponPrintURLDesktop = JSONUtils.optString(object, "CouponPrintURLDesktop");
        this.textDescription = JSONUtils.optString(object, "TextDescription");
    }

    /**
     * Uses the same keys the JSON constructor reads, so this output can be passed back to that
     * constructor.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("Id", couponId);
        jsonObj.put("ExpiryDate", JSONUtils.formatDate(expiryDate));
        jsonObj.put("CouponImageURL", couponImageURL);
        jsonObj.put("CouponPrintURL", couponPrintURL);
        jsonObj.put("CouponPrintURLDesktop", couponPrintURLDesktop);
        jsonObj.put("TextDescription", textDescription);

        return jsonObj;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row; the _id
     * and favoriteId columns are not kept.
     */
    public Coupon(Cursor c) {
        this.couponId = c.getString(c.getColumnIndex(Columns.COUPON_ID));
        this.couponImageURL = c.getString(c.getColumnIndex(Columns.COUPON_IMAGE_URL));
        this.couponPrintURL = c.getString(c.getColumnIndex(Columns.COUPON_PRINT_URL));
        this.couponPrintURLDesktop = c.getString(c.getColumnIndex(Columns.COUPON_PRINT_URL_DESKTOP));
        this.expiryDate = JSONUtils.parseDate(c.getString(c.getColumnIndex(Columns.EXPIRY_DATE)));
        this.textDescription = c.getString(c.getColumnIndex(Columns.TEXT_DESCRIPTION));
    }

    /**
     * _id is left out so the table assigns it; favoriteId must be the _id of an existing favorites
     * row.
     */
    public ContentValues toContentValues(long favoriteId) {
        ContentValues values = new ContentValues();

        values.put(Columns.FAVORITE_ID, favoriteId);
        values.put(Columns.COUPON_ID, couponId);
        values.put(Columns.COUPON_IMAGE_URL, couponImageURL);
        values.put(Columns.COUPON_PRINT_URL, couponPrintURL);
        values.put(Columns.COUPON_PRINT_URL_DESKTOP, couponPrintURLDesktop);
        // Same formatter as toJSONObject, so the stored text is what the Cursor constructor hands
        // to parseDate.
        values.put(Columns.EXPIRY_DATE, JSONUtils.formatDate(expiryDate));
        values.put(Columns.TEXT_DESCRIPTION, textDescription);

        return values;
    }

    /**
     * The unique id of this Coupon.
     * 
     * @return String
     */
    public String getId() {
        return this.couponId;
    }

    /**
     * Sets the value that toJSONObject writes as Id and toContentValues writes as couponId.
     */
    public void setId(String id) {
        this.couponId = id;
    }

    /**
     * @return the expiryDate
     */
    public Date getExpiryDate() {
        return this.expiryDate;
    }

    /**
     * @param expiryDate the expiryDate to set
     */
    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * @return the couponImageURL
     */
    public String getCouponImageURL() {
        return this.couponImageURL;
    }

    /**
     * @param couponImageURL the couponImageURL to set
     */
    public void setCouponImageURL(String couponImageURL) {
        this.couponImageURL = couponImageURL;
    }

    /**
     * @return the couponPrintURL
     */
    public String getCouponPrintURL() {
        return this.couponPrintURL;
    }

    /**
     * @param couponPrintURL the couponPrintURL to set
     */
    public void setCouponPrintURL(String couponPrintURL) {
        this.couponPrintURL = couponPrintURL;
    }

    /**
     * @return the couponPrintURLDesktop
     */
    public String getCouponPrintURLDesktop() {
        return this.couponPrintURLDesktop;
    }

    /**
     * @param couponPrintURLDesktop the couponPrintURLDesktop to set
     */
    public void setCouponPrintURLDesktop(String couponPrintURLDesktop) {
        this.couponPrintURLDesktop = couponPrintURLDesktop;
    }

    /**
     * @return the textDescription
     */
    public String getTextDescription() {
        return this.textDescription;
    }

    /**
     * @param textDescription the textDescription to set
     */
    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }
}
