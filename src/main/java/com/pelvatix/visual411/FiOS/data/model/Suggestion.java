/*
 * Describes the suggestions table, which holds only an id and a name, along with the URI and
 * projection used to reach it.
 */
package com.pelvatix.visual411.FiOS.data.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvatix.visual411.FiOS.data.provider.Visual411Provider;
import com.pelvatix.visual411.FiOS.util.ModelUtils;

public class Suggestion {

    public static final String PATH = "suggestions";
    public static final String TABLE_NAME = "suggestions";
    public static final Uri CONTENT_URI =  Visual411Provider.BASE_CONTENT_URI.buildUpon().appendPath(
            PATH).build();
    public static final String[] PROJECTIONS = ModelUtils.generateProjection(Columns.class);

    public static interface Columns extends BaseColumns {
        public static final String NAME = "name";
    }

    /**
     * _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the ids of deleted
     * rows.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            Columns._ID + " INTEGER PRIMARY KEY, " +
            Columns.NAME + " TEXT" +
            ");";
}
