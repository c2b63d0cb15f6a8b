/*
 * Describes the recents table and maps its rows to objects holding a keyword, category, location
 * and the time the row was added. New entries are made with the three-string constructor and
 * written with toContentValues. That method leaves out dateAdded so the table's default stamps the
 * insert time, and rows read back through the Cursor constructor carry that time.
 */
package com.pelvatix.visual411.FiOS.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvatix.visual411.FiOS.data.provider.Visual411Provider;
import com.pelvatix.visual411.FiOS.util.DatabaseUtil;
import com.pelvatix.visual411.FiOS.util.ModelUtils;

import java.util.Date;

public class Recent {
    public static final String PATH = "recents";
    public static final String TABLE_NAME = "recents";
    public static final Uri CONTENT_URI = Visual411Provider.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String[] PROJECTIONS = ModelUtils.generateProjection(Columns.class);

    public static interface Columns extends BaseColumns {
        public static final String KEYWORD = "keyword";
        public static final String CATEGORY = "category";
        public static final String LOCATION = "location";
        public static final String DATE_ADDED = "dateAdded";
    }

    /**
     * _id autoincrements, and dateAdded defaults to strftime('%s','now'), the Unix time in seconds
     * at insert; keyword, category and location may be null.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            Columns.KEYWORD + " TEXT, " +
            Columns.CATEGORY + " TEXT, " +
            Columns.LOCATION + " TEXT, " +
            Columns.DATE_ADDED + " INTEGER NOT NULL DEFAULT (strftime('%s','now')));";

    private String keyword;
    private String category;
    private String location;
    /**
     * Only the Cursor constructor sets this and there is no setter, so an object built from
     * strings keeps it null.
     */
    private Date dateAdded;

    /**
     * @return the keyword
     */
    public String getKeyword() {
        return this.keyword;
    }

    /**
     * @param keyword the keyword to set
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return the dateAdded
     */
    public Date getDateAdded() {
        return this.dateAdded;
    }

    /**
     * Reads the cursor's current row by column name, converting the stored dateAdded through
     * DatabaseUtil.getDate.
     */
    public Recent(Cursor c) {
        this.keyword = DatabaseUtil.optString(c, Columns.KEYWORD);
        this.category = DatabaseUtil.optString(c, Columns.CATEGORY);
        this.location = DatabaseUtil.optString(c, Columns.LOCATION);
        this.dateAdded = DatabaseUtil.getDate(c, Columns.DATE_ADDED);
    }

    public Recent(String keyword, String category, String location) {
        this.keyword = keyword;
        this.category = category;
        this.location = location;
    }

    /**
     * _id and dateAdded are left out so the database fills both on insert.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(Columns.KEYWORD, keyword);
        values.put(Columns.CATEGORY, category);
        values.put(Columns.LOCATION, location);

        return values;
    }
}
