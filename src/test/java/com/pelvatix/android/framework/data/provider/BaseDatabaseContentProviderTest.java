/*
 * Checks BaseDatabaseContentProvider through a subclass that serves one entity, "notes", from a
 * single SQLite table. Each test registers the provider with Robolectric under the test authority
 * first, so the provider's onCreate has run before any ContentResolver call. The first test
 * inserts a row and applies a two-insert batch, then updates, lists and deletes through the row
 * URI that the insert returned. The second test checks that a single-row URI still applies the
 * caller's selection.
 */
package com.pelvatix.android.framework.data.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rows are inserted, read, updated and deleted through the provider's entity URIs, and a batch
 * runs through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDatabaseContentProviderTest {

    /**
     * Must match the authority the provider passes to initialized and the one given to
     * setupContentProvider, or resolver calls find no provider.
     */
    private static final String AUTHORITY = "com.pelvatix.test.notes";
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Collection URI for the entity whose path is "notes"; the row URIs returned by insert extend
     * it with an id.
     */
    private static final Uri NOTES_URI = Uri.withAppendedPath(BASE_URI, "notes");

    /**
     * onCreate builds the open helper and hands the authority, base URI, helper and entity list to
     * initialized before returning true.
     */
    public static class NotesProvider extends BaseDatabaseContentProvider {
        @Override
        public boolean onCreate() {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(getContext(), "notes.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // AUTOINCREMENT gives each inserted row a fresh _id, which becomes the id in
                    // the row URI returned by insert.
                    db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT)");
                }

                // The helper has version 1 only, so there is nothing to migrate.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            // Maps URI path "notes" to table "note", with "text ASC" as the sort that the listing
            // below expects.
            initialized(AUTHORITY, BASE_URI, helper,
                    new ArrayList<EntityItem>(Arrays.asList(new EntityItem("notes", "note", "text ASC"))));
            return true;
        }

        /**
         * Deletes the file by the same name given to the helper.
         */
        @Override
        protected void deleteDatabase() {
            getContext().deleteDatabase("notes.db");
        }
    }

    @Test
    public void servesRowsThroughEntityUris() throws Exception {
        Robolectric.setupContentProvider(NotesProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues values = new ContentValues();
        values.put("text", "milk");
        // The returned row URI is reused below for the update, the delete and the final query.
        Uri milk = resolver.insert(NOTES_URI, values);

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(NOTES_URI).withValue("text", "bread").build());
        batch.add(ContentProviderOperation.newInsert(NOTES_URI).withValue("text", "apples").build());
        // The batch goes through the same provider, so both rows appear in the later query.
        resolver.applyBatch(AUTHORITY, batch);

        values.put("text", "oat milk");
        // A row URI with no selection touches just that row, so the count is 1.
        assertEquals(1, resolver.update(milk, values, null, null));

        Cursor all = resolver.query(NOTES_URI, new String[] {"text"}, null, null, null);
        StringBuilder texts = new StringBuilder();
        for (boolean more = all.getCount() > 0; more; more = all.moveToNext()) {
            texts.append(all.getString(0)).append(';');
        }
        all.close();
        // Alphabetical order from "text ASC": apples, bread, then "oat milk", which sorts last
        // after the update.
        assertEquals("apples;bread;oat milk;", texts.toString());

        // Rebuilds the row URI from the parsed id, so it names the same row as milk.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(NOTES_URI, ContentUris.parseId(milk)), null, null));
        Cursor one = resolver.query(milk, null, null, null, null);
        // Querying the deleted row gives an empty cursor, not null.
        assertEquals(0, one.getCount());
        one.close();
    }

    @Test
    public void singleRowUrisKeepTheCallersSelection() {
        Robolectric.setupContentProvider(NotesProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("text", "milk");
        Uri milk = resolver.insert(NOTES_URI, values);

        String[] other = {"bread"};
        // The id matches but "text = ?" with "bread" does not, so both calls return 0: the row
        // URI's id is combined with the selection instead of replacing it.
        assertEquals(0, resolver.update(milk, values, "text = ?", other));
        assertEquals(0, resolver.delete(milk, "text = ?", other));
        // With a matching selection the same row URI deletes the row.
        assertEquals(1, resolver.delete(milk, "text = ?", new String[] {"milk"}));
    }
}
