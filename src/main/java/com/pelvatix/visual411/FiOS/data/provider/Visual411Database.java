/*
 * Creates and migrates the app's SQLite schema. In this schema, favorites holds saved listings,
 * and coupons and deals each point back to a favorite through favoriteId. The open-helper base
 * calls onCreate on a fresh install and onUpgrade when the stored version is lower than VERSION.
 * Upgrades either rebuild every table or patch in place. Both paths then drop selected favorite
 * rows and flag favorites for upload through AppSettings, and end by deleting orphaned coupons and
 * deals.
 */
package com.pelvatix.visual411.FiOS.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.Favorite;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

/**
 * Android SQLite database implementation for the application.
 */
public class Visual411Database extends SQLiteOpenHelper {

    private static final String NAME = "visual411";
    /**
     * Installs that stored an older number run onUpgrade with it as oldVersion; the step keyed to
     * newVersion == 10 stops running once this changes.
     */
    private static final int VERSION = 10;

    private final Context mContext;

    public Visual411Database(Context context) {
        super(context, NAME, null, VERSION);

        // Keeps the application context rather than the caller's, because it is stored for the
        // helper's lifetime and later handed to AppSettings in onUpgrade.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In recents and favorites, dateAdded defaults to Unix seconds at insert, which the
        // provider's newest-first sort orders rely on.
        db.execSQL("CREATE TABLE suggestions (_id INTEGER PRIMARY KEY, name TEXT);");
        db.execSQL("CREATE TABLE recents (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "keyword TEXT, " +
                "category TEXT, " +
                "location TEXT, " +
                "dateAdded INTEGER NOT NULL DEFAULT (strftime('%s','now')));");
        db.execSQL("CREATE TABLE favorites (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + //0
                "listingId VARCHAR(1024) NOT NULL DEFAULT '', " +
                "merchantId TEXT, " +
                "title TEXT, " +
                "address TEXT, " +
                "bidRate TEXT, " + //5
                "businessImageUrl TEXT, " +
                "caption TEXT, " +
                "city TEXT, " +
                "clickableUrl TEXT, " +
                "crossStreets TEXT, " + //10
                "description TEXT, " +
                "displayablePhone TEXT, " +
                "distance REAL, " +
                "hideLocation NUMERIC NOT NULL DEFAULT 0, " +
                "hoursOfOperation TEXT, " + //15
                "impression NUMERIC NOT NULL DEFAULT 0, " +
                "cachedData NUMERIC NOT NULL DEFAULT 0, " +
                "moreInfoLoaded NUMERIC NOT NULL DEFAULT 0, " +
                "latitude REAL DEFAULT 0, " +
                "longitude REAL DEFAULT 0, " + //20
                "paidAction TEXT, " +
                "parking TEXT, " +
                "phone TEXT, " +
                "providerName TEXT, " +
                "rank REAL, " + //25
                "rating REAL, " +
                "reviewCount INTEGER, " +
                "signature TEXT, " +
                "sponsoredBy TEXT, " +
                "state TEXT, " + //30
                "streetAddress TEXT, " +
                "streetName TEXT, " +
                "streetNumber TEXT, " +
                "type INTEGER, " +
                "unifiedFees REAL, " + //35
                "website TEXT, " +
                "websiteText TEXT, " +
                "zipCode TEXT, " + //38
                "dateAdded INTEGER NOT NULL DEFAULT (strftime('%s','now')), " +
                "ecommerce TEXT, " +
                "location TEXT, " + //41
                "categories TEXT, " +
                "tags TEXT);" //43
        );
        // Coupons and deals are children of favorites; their rows are removed explicitly by
        // callers and by the cleanup at the end of onUpgrade.
        db.execSQL("CREATE TABLE coupons (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "favoriteId INTEGER, " +
                "couponId VARCHAR(1024) NOT NULL DEFAULT '', " +
                "couponImageURL TEXT, " +
                "couponPrintURL TEXT, " +
                "couponPrintURLDesktop TEXT, " +
                "expiryDate VARCHAR(256), " +
                "textDescription TEXT, " +
                "FOREIGN KEY(favoriteId) REFERENCES favorites(_id));");
        db.execSQL("CREATE TABLE deals (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "favoriteId INTEGER, " +
                "dealId VARCHAR(1024) NOT NULL DEFAULT '', " +
                "dealTitle TEXT, " +
                "percentOff REAL, " +
                "photoURL TEXT, " +
                "shortDescription TEXT, " +
                "valueProposition TEXT, " +
                "website TEXT, " +
                "expiryDate VARCHAR(256), " +
                "ecommerce TEXT, " +
                "FOREIGN KEY(favoriteId) REFERENCES favorites(_id));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any install at version 5 or older, or any target of 6 or below, is rebuilt and loses its
        // stored rows. For example, 3 to 10 takes this path, and the version 10 step below still
        // runs, on the empty favorites table.
        if (newVersion <= 6 || oldVersion <= 5) {
            deleteTable(db, "suggestions");
            deleteTable(db, "recents");
            deleteTable(db, "coupons");
            deleteTable(db, "deals");
            deleteTable(db, "favorites");
            onCreate(db);
        } else {
            // Patch path, e.g. 6 to 10: runs the version 7 alters, then the version 9 alters, then
            // the block below because 6 <= 7. From 7 only the version 9 alters run; from 9 none of
            // these blocks run.
            if (oldVersion == 6 && newVersion >= 7) {
                for (String query : Favorite.ALTER_FOR_VERSION_7_QUERIES) {
                    db.execSQL(query);
                }
            }
            if (oldVersion <= 8 && newVersion >= 9) {
                for (String query : Favorite.ALTER_FOR_VERSION_9_QUERIES) {
                    db.execSQL(query);
                }
            }
            // Also taken when the target is 8 or 9, whatever oldVersion is above 5.
            if (oldVersion <= 7 || newVersion == 8 || newVersion == 9) {
                AppSettings appSettings = new AppSettings(mContext);
                appSettings.setRecentGeoCoding(null);

                // remove all spotzot favorite items
                db.delete("favorites", String.format("%s = ?", "type"),
                        new String[]{String.valueOf(ListingType.SPOTZOT.getValue())});

                // set upload favorite flag
                appSettings.requestUploadFavorite(true);
            }
        }

        // Runs for every upgrade whose target is exactly 10, whether or not the tables were just
        // rebuilt.
        if (newVersion == 10) {
            // remove all xAd items
            db.delete("favorites",
                    String.format("%s = ? AND %s = ?", "providerName", "type"),
                    new String[]{"xAd", String.valueOf(ListingType.ORGANIC.getValue())});
            AppSettings appSettings = new AppSettings(mContext);
            appSettings.requestUploadFavorite(true);
        }

        // The deletes above remove favorites without touching their children. This cleanup removes
        // children whose favoriteId has no favorites row, e.g. "DELETE FROM coupons WHERE
        // favoriteId NOT IN ( SELECT _id FROM favorites )".
        StringBuilder queryTemplate = new StringBuilder();
        queryTemplate.append("DELETE FROM %s");
        queryTemplate.append(" WHERE %s NOT IN");
        queryTemplate.append(" ( SELECT _id FROM favorites )");

        String query = String.format(queryTemplate.toString(), "coupons", "favoriteId");
        db.execSQL(query);

        query = String.format(queryTemplate.toString(), "deals", "favoriteId");
        db.execSQL(query);

    }

    /**
     * IF EXISTS makes this a no-op for a table that was never created.
     */
    private static void deleteTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * Removes the whole database file by name; Visual411Provider closes its helper before calling
     * this.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(NAME);
    }

}
