/*
 * Reads, adds and clears rows of the recents table through the content provider; reads return rows
 * newest first by dateAdded.
 */
package com.pelvatix.visual411.FiOS.data.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvatix.visual411.FiOS.data.model.Recent;

import java.util.ArrayList;
import java.util.List;

public class RecentService {

    private final Context mContext;

    public RecentService(Context context) {
        mContext = context;
    }

    /**
     * Returns null rather than an empty list when there is no cursor or no rows. moveToFirst is
     * needed because the do-while reads the current row before advancing. The cursor is closed on
     * both paths.
     */
    public List<Recent> getRecents() {
        List<Recent> result = null;

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(
                Recent.CONTENT_URI,
                Recent.PROJECTIONS,
                null,
                null,
                String.format("%s.%s DESC", "recents", "dateAdded"));
        if (cursor != null && cursor.getCount() > 0) {
            result = new ArrayList<Recent>();
            cursor.moveToFirst();
            do {
                result.add(new Recent(cursor));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * True when the provider returned a URI for the new row.
     */
    public synchronized boolean addRecent(Recent recent) {
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = cr.insert(Recent.CONTENT_URI, recent.toContentValues());

        return (uri != null);
    }

    /**
     * Deletes every recents row; no filter is applied.
     */
    public synchronized void removeAllRecents() {
        ContentResolver cr = mContext.getContentResolver();
        cr.delete(Recent.CONTENT_URI, null, null);
    }

}
