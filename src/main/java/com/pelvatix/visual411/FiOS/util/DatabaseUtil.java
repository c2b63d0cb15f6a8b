/*
 * Reads typed values from the current row of an Android Cursor, either by column name or by column
 * index. Each name-based overload looks up the index with getColumnIndex and passes it to its
 * index-based partner. The opt methods return a default (null, false, 0.0 or 0) when the column
 * holds SQL NULL. getDate reads the column as seconds since the epoch.
 */
package com.pelvatix.visual411.FiOS.util;

import android.database.Cursor;

import java.util.Date;

public class DatabaseUtil {

	public static String optString(Cursor pCursor, String pColumnName) {
		int columnIndex = pCursor.getColumnIndex(pColumnName);
		return optString(pCursor, columnIndex);
	}
	
	public static String optString(Cursor pCursor, int pColumnIndex) {
		String retVal = null;
		// A NULL column gives null rather than an empty string, so callers must handle null.
		if (pCursor.isNull(pColumnIndex) == false) {
			retVal = pCursor.getString(pColumnIndex);
		}
		return retVal;
	}
	
	public static boolean optBool(Cursor pCursor, String pColumnName) {
		int columnIndex = pCursor.getColumnIndex(pColumnName);
		return optBool(pCursor, columnIndex);
	}
	
	public static boolean optBool(Cursor pCursor, int pColumnIndex) {
		boolean retVal = false;
		if (!pCursor.isNull(pColumnIndex)) {
			// Any positive stored integer counts as true, while zero, negatives and NULL all give
			// false.
			retVal = pCursor.getInt(pColumnIndex) > 0;
		}
		return retVal;
	}
	
    public static double optDouble(Cursor pCursor, String pColumnName) {
        int columnIndex = pCursor.getColumnIndex(pColumnName);
        return optDouble(pCursor, columnIndex);
    }

    public static double optDouble(Cursor pCursor, int pColumnIndex) {
        double retVal = 0.0;
        if (!pCursor.isNull(pColumnIndex)) {
            retVal = pCursor.getDouble(pColumnIndex);
        }
        return retVal;
    }

	public static int optInt(Cursor pCursor, String pColumnName) {
		int columnIndex = pCursor.getColumnIndex(pColumnName);
		return optInt(pCursor, columnIndex);
	}
	
	public static int optInt(Cursor pCursor, int pColumnIndex) {
		int retVal = 0;
		if (!pCursor.isNull(pColumnIndex)) {
			retVal = pCursor.getInt(pColumnIndex);
		}
		return retVal;
	}
	
	public static Date getDate(Cursor pCursor, String pColumnName) {
		int columnIndex = pCursor.getColumnIndex(pColumnName);
		return getDate(pCursor, columnIndex);
	}
	
	public static Date getDate(Cursor pCursor, int pColumnIndex) {
		// The stored value is taken as seconds and multiplied by 1000 to get the milliseconds that
		// Date expects, so 1500 becomes 1,500,000 ms.
		long unixEpoch = pCursor.getLong(pColumnIndex);
		return new Date(unixEpoch * 1000);
	}
}
