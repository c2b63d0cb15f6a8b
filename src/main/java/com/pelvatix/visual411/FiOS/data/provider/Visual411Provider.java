/*
 * Exposes the five database tables through a content provider whose authority is this class's
 * fully qualified name. onCreate opens the database helper and registers each table with the base
 * class. deleteDatabase replaces the helper after removing the database file.
 */
package com.pelvatix.visual411.FiOS.data.provider;

import android.net.Uri;

import com.pelvatix.android.framework.data.provider.BaseDatabaseContentProvider;
import com.pelvatix.android.framework.data.provider.EntityItem;

import java.util.ArrayList;

public class Visual411Provider extends BaseDatabaseContentProvider {

    public static final String AUTHORITY = Visual411Provider.class.getName();
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private Visual411Database mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new Visual411Database(getContext());

        // Suggestions sort by name ascending, and favorites and recents sort newest first by
        // dateAdded; coupons and deals get no default order.
        ArrayList<EntityItem> entityItems = new ArrayList<EntityItem>();
        entityItems.add(new EntityItem(
                "suggestions",
                "suggestions",
                String.format("%s.%s ASC", "suggestions", "name")));
        entityItems.add(new EntityItem(
                "favorites",
                "favorites",
                String.format("%s.%s DESC", "favorites", "dateAdded")));
        entityItems.add(new EntityItem("coupons", "coupons"));
        entityItems.add(new EntityItem(
                "recents",
                "recents",
                String.format("%s.%s DESC", "recents", "dateAdded")));
        entityItems.add(new EntityItem("deals", "deals"));
        initialized(AUTHORITY, BASE_CONTENT_URI, mHelper, entityItems);

        return true;
    }

    @Override
    protected void deleteDatabase() {
        // Closes the open connection before the file is removed, then points mHelper at a new
        // helper for the same database name.
        mHelper.close();

        Visual411Database.deleteDatabase(getContext());

        mHelper = new Visual411Database(getContext());
    }

}
