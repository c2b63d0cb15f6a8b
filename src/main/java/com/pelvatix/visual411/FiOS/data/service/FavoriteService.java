/*
 * Stores and loads favorite listings through the content provider, keeping each favorite's coupons
 * and deals in separate tables linked by the favorite's _id. Reads rebuild a ListingItem from its
 * favorites row and then query its children. Writes insert or delete the parent together with its
 * children, then call NotificationUtil.updateFavoriteItems with this service. Public methods are
 * synchronized on the instance, so calls through one FavoriteService run one at a time.
 */
package com.pelvatix.visual411.FiOS.data.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvatix.visual411.FiOS.data.model.Coupon;
import com.pelvatix.visual411.FiOS.data.model.Deal;
import com.pelvatix.visual411.FiOS.data.model.Favorite;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteService {

    private final Context mContext;

    public FavoriteService(Context context) {
        mContext = context;
    }

    /**
     * Returns favorites sorted by title, or null rather than an empty list when there are none; it
     * costs one query for the list plus two per favorite for its children.
     */
    public synchronized List<ListingItem> getFavorites() {
        List<ListingItem> result = null;

        Cursor cursor = mContext.getContentResolver().query(
                Favorite.CONTENT_URI,
                Favorite.PROJECTIONS,
                null,
                null,
                String.format("%s.%s ASC", "favorites", "title"));

        if (cursor.getCount() > 0) {
            result = new ArrayList<ListingItem>();

            do {
                ListingItem item = convertToListingItem(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }

    /**
     * Looks up by listingId and converts only the first matching row; returns null when no row
     * matches.
     */
    public synchronized ListingItem getFavorite(String listingId) {
        Cursor cursor = mContext.getContentResolver().query(
                Favorite.CONTENT_URI,
                Favorite.PROJECTIONS,
                "listingId = ?",
                new String[]{listingId},
                null);

        ListingItem result = null;

        if (cursor.getCount() > 0) {
            result = convertToListingItem(cursor);
        }

        cursor.close();

        return result;
    }

    /**
     * Reads the cursor's current row without moving it, then uses its _id to query coupons and
     * deals. A child list is set only when rows exist; otherwise the value left by the ListingItem
     * constructor remains.
     */
    private ListingItem convertToListingItem(Cursor cursor) {
        int favId = cursor.getInt(cursor.getColumnIndex("_id"));
        ListingItem result = new ListingItem(cursor);

        // coupons
        Cursor cursor2 = mContext.getContentResolver().query(
                Coupon.CONTENT_URI,
                Coupon.PROJECTIONS,
                "favoriteId = " + favId,
                null,
                null);
        if (cursor2 != null) {
            if (cursor2.getCount() > 0) {
                ArrayList<Coupon> coupons = new ArrayList<Coupon>();
                do {
                    coupons.add(new Coupon(cursor2));
                } while (cursor2.moveToNext());

                result.setCoupons(coupons);
            }

            cursor2.close();
        }

        // deals
        cursor2 = mContext.getContentResolver().query(
                Deal.CONTENT_URI,
                Deal.PROJECTIONS,
                "favoriteId = " + favId,
                null,
                null);
        if (cursor2 != null) {
            if (cursor2.getCount() > 0) {
                ArrayList<Deal> deals = new ArrayList<Deal>();
                do {
                    deals.add(new Deal(cursor2));
                } while (cursor2.moveToNext());

                result.setDeals(deals);
            }

            cursor2.close();
        }

        // still need to load more info, except Marchex
        if (!"Marchex".equals(result.getProviderName())) {
            result.setMoreInfoLoaded(false);
        }

        return result;
    }

    /**
     * Returns false only when the favorites insert yields no URI; in that case no children are
     * written and no notification update runs. Otherwise the new row id, e.g. 17 from a URI ending
     * in /17, becomes favoriteId in every coupon and deal row.
     */
    public synchronized boolean addFavorite(ListingItem listingItem) {
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = cr.insert(Favorite.CONTENT_URI, listingItem.toContentValues());
        if (uri == null) {
            return false;
        }
        long favId = ContentUris.parseId(uri);

        // coupons
        List<Coupon> coupons = listingItem.getCoupons();
        if (coupons != null && coupons.size() > 0) {
            ContentValues[] cvsArray = new ContentValues[coupons.size()];
            for (int i = 0; i < coupons.size(); i++) {
                cvsArray[i] = coupons.get(i).toContentValues(favId);
            }
            cr.bulkInsert(Coupon.CONTENT_URI, cvsArray);
        }

        // deals
        List<Deal> deals = listingItem.getDeals();
        if (deals != null && deals.size() > 0) {
            ContentValues[] dealsArray = new ContentValues[deals.size()];
            for (int i = 0; i < deals.size(); i++) {
                dealsArray[i] = deals.get(i).toContentValues(favId);
            }
            cr.bulkInsert(Deal.CONTENT_URI, dealsArray);
        }

        NotificationUtil.updateFavoriteItems(mContext, this);

        return (uri != null);
    }

    /**
     * Deletes coupons and deals before the parent so that no child keeps a removed _id. Returns
     * true only if exactly one favorites row was deleted; the notification update runs even when
     * nothing matched.
     */
    public synchronized boolean removeFavorite(ListingItem listingItem) {
        boolean result = false;

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(
                Favorite.CONTENT_URI,
                Favorite.PROJECTIONS,
                "listingId = ?",
                new String[]{listingItem.getId()},
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row's _id is used; any other rows with the same
                // listingId stay.
                int favId = cursor.getInt(cursor.getColumnIndex("_id"));

                String whereToDelete = "favoriteId = " + favId;
                cr.delete(Coupon.CONTENT_URI, whereToDelete, null);
                cr.delete(Deal.CONTENT_URI, whereToDelete, null);
                result = (cr.delete(Favorite.CONTENT_URI, "_id = " + favId, null) == 1);
            }

            cursor.close();
        }

        NotificationUtil.updateFavoriteItems(mContext, this);

        return result;
    }

    /**
     * Clears children before favorites, as removeFavorite does, then refreshes notifications.
     */
    public synchronized void removeAllFavorites() {
        ContentResolver cr = mContext.getContentResolver();
        cr.delete(Coupon.CONTENT_URI, null, null);
        cr.delete(Deal.CONTENT_URI, null, null);
        cr.delete(Favorite.CONTENT_URI, null, null);

        NotificationUtil.updateFavoriteItems(mContext, this);
    }
}
