/*
 * Maps a deal between the service's JSON, a row in the deals table, and this Serializable object,
 * in the same way as Coupon, plus a percentage, title, website and a map of ecommerce values. The
 * map takes a different shape in each form: it is parsed from a JSON array and written back
 * through the Map overload of JSONUtils.getEcommerce, but in the table it is one text column,
 * written by JSONUtils.getEcommerceString and read back by the String overload of getEcommerce. A
 * stored deal points at a favorites row through favoriteId, supplied by the caller of
 * toContentValues.
 */
package com.pelvatix.visual411.FiOS.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.data.provider.Visual411Provider;
import com.pelvatix.visual411.FiOS.util.DatabaseUtil;
import com.pelvatix.visual411.FiOS.util.ModelUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Deal implements Serializable, IEcommerceItem {

    private static final long serialVersionUID = -5814455129345615098L;

    public static final String PATH = "deals";
    public static final String TABLE_NAME = "deals";
    public static final Uri CONTENT_URI = Visual411Provider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String[] PROJECTIONS = ModelUtils.generateProjection(Columns.class);

    /**
     * ECOMMERCE holds the whole ecommerce map as one text value.
     */
    public static interface Columns extends BaseColumns {
        public static final String FAVORITE_ID = "favoriteId";
        public static final String DEAL_ID = "dealId";
        public static final String DEAL_TITLE = "dealTitle";
        public static final String PERCENT_OFF = "percentOff";
        public static final String PHOTO_URL = "photoURL";
        public static final String SHORT_DESCRIPTION = "shortDescription";
        public static final String VALUE_PROPOSITION = "valueProposition";
        public static final String WEBSITE = "website";
        public static final String EXPIRY_DATE = "expiryDate";
        public static final String ECOMMERCE = "ecommerce";
    }

    /**
     * dealId is NOT NULL with an empty-string default; percentOff is REAL; the expiry date and
     * ecommerce map are text; favoriteId references the _id of favorites.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            Columns.FAVORITE_ID + " INTEGER, " +
            Columns.DEAL_ID + " VARCHAR(1024) NOT NULL DEFAULT '', " +
            Columns.DEAL_TITLE + " TEXT, " +
            Columns.PERCENT_OFF + " REAL, " +
            Columns.PHOTO_URL + " TEXT, " +
            Columns.SHORT_DESCRIPTION + " TEXT, " +
            Columns.VALUE_PROPOSITION + " TEXT, " +
            Columns.WEBSITE + " TEXT, " +
            Columns.EXPIRY_DATE + " VARCHAR(256), " +
            Columns.ECOMMERCE + " TEXT, " +
            "FOREIGN KEY(" + Columns.FAVORITE_ID + ") REFERENCES " +
            Favorite.TABLE_NAME + "(" + Columns._ID + "));";

    private String id;
    private Date expiryDate;
    private double percentOff;
    private String photoUrl;
    private String shortDescription;
    private String title;
    private String valueProposition;
    private String website;
    /**
     * Starts empty, but both constructors replace it with the map JSONUtils builds.
     */
    private Map<String, Double> ecommerce = new HashMap<String, Double>();

    /**
     * ExpiryDate and Ecommerce are required: getString and getJSONArray throw JSONException when
     * the key is missing, and getJSONArray also throws when the value is not an array, so no deal
     * is built. The other keys go through JSONUtils helpers.
     */
    public Deal(JSONObject object) throws JSONException {
        this.id = JSONUtils.optString(object, "Id");
        this.expiryDate = JSONUtils.parseDate(object.getString("ExpiryDate"));
        this.percentOff = JSONUtils.optDouble(object, "PercentOff");
        this.photoUrl = JSONUtils.optString(object, "PhotoURL");
        this.shortDescription = JSONUtils.optString(object, "ShortDescription");
        this.title = JSONUtils.optString(object, "Title");
        this.valueProposition = JSONUtils.optString(object, "ValueProposition");
        this.website = JSONUtils.optString(object, "Website");
        this.ecommerce = JSONUtils.getEcommerce(object.getJSONArray("Ecommerce"));
    }

    /**
     * Uses the same keys the JSON constructor reads, turning the map back into JSON with the Map
     * overload of JSONUtils.getEcommerce.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("Id", id);
        jsonObj.put("ExpiryDate", JSONUtils.formatDate(expiryDate));
        // JSONObject.put rejects NaN and infinite doubles with JSONException, so percentOff must
        // be finite here.
        jsonObj.put("PercentOff", percentOff);
        jsonObj.put("PhotoURL", photoUrl);
        jsonObj.put("ShortDescription", shortDescription);
        jsonObj.put("Title", title);
        jsonObj.put("ValueProposition", valueProposition);
        jsonObj.put("Website", website);
        jsonObj.put("Ecommerce", JSONUtils.getEcommerce(ecommerce));

        return jsonObj;
    }

    /**
     * Reads the cursor's current row by column name: dealId and expiryDate through
     * Cursor.getString, the rest through DatabaseUtil helpers, with the ecommerce text parsed back
     * into a map. _id and favoriteId are not kept.
     */
    public Deal(Cursor c) {
        this.id = c.getString(c.getColumnIndex(Columns.DEAL_ID));
        this.title = DatabaseUtil.optString(c, Columns.DEAL_TITLE);
        this.percentOff = DatabaseUtil.optDouble(c, Columns.PERCENT_OFF);
        this.photoUrl = DatabaseUtil.optString(c, Columns.PHOTO_URL);
        this.shortDescription = DatabaseUtil.optString(c, Columns.SHORT_DESCRIPTION);
        this.valueProposition = DatabaseUtil.optString(c, Columns.VALUE_PROPOSITION);
        this.website = DatabaseUtil.optString(c, Columns.WEBSITE);
        this.expiryDate = JSONUtils.parseDate(c.getString(c.getColumnIndex(Columns.EXPIRY_DATE)));
        this.ecommerce = JSONUtils.getEcommerce(DatabaseUtil.optString(c, Columns.ECOMMERCE));
    }

    /**
     * Flattens the map with getEcommerceString, the form the Cursor constructor parses back; _id
     * is left for the table to assign.
     */
    public ContentValues toContentValues(long favoriteId) {
        ContentValues values = new ContentValues();

        values.put(Columns.FAVORITE_ID, favoriteId);
        values.put(Columns.DEAL_ID, id);
        values.put(Columns.DEAL_TITLE, title);
        values.put(Columns.PERCENT_OFF, percentOff);
        values.put(Columns.PHOTO_URL, photoUrl);
        values.put(Columns.SHORT_DESCRIPTION, shortDescription);
        values.put(Columns.VALUE_PROPOSITION, valueProposition);
        values.put(Columns.WEBSITE, website);
        values.put(Columns.EXPIRY_DATE, JSONUtils.formatDate(expiryDate));
        values.put(Columns.ECOMMERCE, JSONUtils.getEcommerceString(ecommerce));

        return values;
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
     * The unique id of this Deal.
     * 
     * @return String or null
     */
    public String getId() {
        return this.id;
    }

    /**
     * Sets the value written as Id in JSON and as dealId in the table.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the percentOff
     */
    public double getPercentOff() {
        return this.percentOff;
    }

    /**
     * @param percentOff the percentOff to set
     */
    public void setPercentOff(double percentOff) {
        this.percentOff = percentOff;
    }

    /**
     * @return the photoUrl
     */
    public String getPhotoUrl() {
        return this.photoUrl;
    }

    /**
     * @param photoUrl the photoUrl to set
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * @return the shortDescription
     */
    public String getShortDescription() {
        return this.shortDescription;
    }

    /**
     * @param shortDescription the shortDescription to set
     */
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the valueProposition
     */
    public String getValueProposition() {
        return this.valueProposition;
    }

    /**
     * @param valueProposition the valueProposition to set
     */
    public void setValueProposition(String valueProposition) {
        this.valueProposition = valueProposition;
    }

    /**
     * @return the website
     */
    public String getWebsite() {
        return this.website;
    }

    /**
     * @param website the website to set
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns the field itself, so changes a caller makes to the map change this deal and what it
     * later writes to JSON or the table.
     */
    @Override
    public Map<String, Double> getEcommerce() {
        return this.ecommerce;
    }

}
