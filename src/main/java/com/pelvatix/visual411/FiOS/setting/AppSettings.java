package com.pelvatix.visual411.FiOS.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.visual411.FiOS.ui.fragment.AdMarvelFragment;
import com.pelvatix.visual411.FiOS.ui.interactivealert.InteractiveAlertHelper;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.util.Date;

/**
 * The Class AppSettings.
 */
public class AppSettings {
    /**
     * Typed wrapper over the private "AppSettings" preferences file. Every write commits
     * synchronously, so each call blocks the calling thread until the file is written.
     */
    private final Context mContext;
    private final SharedPreferences mPrefs;

    public static final Boolean ENABLE_FIKSU = true;

    public static final int ID_UNDEFINED = -1;

    public static final String APP_SETTINGS_PREF = "AppSettings";

    /**
     * The Enum Key.
     */
    public static enum Key {

        /**
         * The suggestion_timestamp.
         */
        SUGGESTION_TIMESTAMP("suggestion_timestamp"),

        /**
         * The accept agreement.
         */
        ACCECPT_AGREEMENT("accept_agreement"),

        /**
         * The uid.
         */
        UID("uid"),

        /**
         * The user id.
         */
        USERID("userid"),

        /**
         * The recent location.
         */
        RECENT_LOCATION("recent_location"),

        /**
         * The recent latitude.
         */
        RECENT_LATITUDE("recent_latitude"),

        /**
         * The recent longitude.
         */
        RECENT_LONGITUDE("recent_longitude"),

        /**
         * The nearby based on current location offers.
         */
        NEARBY_OFFERS("pref_nearby_offers"),

        /**
         * The enable noti.
         */
        ENABLE_NOTI("pref_enable_noti"),

        /**
         * The type of notification
         */
        NOTI_TYPE("pref_noti_type"),

        /**
         * The push noti.
         */
        PUSH("pref_push"),

        /**
         * The email noti.
         */
        EMAIL("pref_email"),

        /**
         * The sms noti.
         */
        SMS("pref_sms"),

        /**
         * The is show notify dialog.
         */
        IS_SHOW_NOTIFY_DIALOG("is_show_notify_dialog"),

        /**
         * The is enable geo.
         */
        IS_ENABLE_GEO("is_enable_geo"),

        /**
         * Whether the migration check has been done.
         */
        IS_MIGRATE_CHECKED("is_migrate_checked"),

        GP_TEMP_IMG_PATH("gp_temp_img_path"),

        ADMARVEL_KEYWORD("admarvel_search_keyword"),

        /**
         * The counter for application rating
         */
        SEARCH_COUNT("search_count"),

        CHECK_RATE_APP("check_rate_app"),

        CHECK_TELL_A_FRIEND("check_tell_a_friend"),

        CHECK_UPDATE_APP("check_update_app"),

        LAST_REQUEST_RATE_APP("last_request_rate_app"),

        LAST_REQUEST_TELL_A_FRIEND("last_request_tell_a_friend"),

        LAST_REQUEST_UPDATE_APP("last_request_update_app"),

        LAST_REQUEST_OVERALL("last_request_overall"),

        REQUEST_UPLOAD_FAVORITE("request_upload_favorite"),

        /**
         * Marks if this is the first time submitting favorite items to server
         */
        HAS_SUBMIT_FAVORITE_ITEMS("has_submit_favorite_items");

        /** The key str. */
        private final String keyStr;

        /**
         * Instantiates a new key.
         *
         * @param key the key
         */
        private Key(String key) {
            // keyStr is the name stored on disk. Changing one of these strings orphans values
            // saved under the old name, so they would read back as defaults.
            this.keyStr = key;
        }
    }

    /**
     * Sets the user id.
     *
     * @param userId the user id
     */
    public void setUserID(String userId) {
        setPreference(Key.USERID.keyStr, userId);
    }

    /**
     * Gets the user id.
     *
     * @return the user id
     */
    public String getUserID() {
        // Returns an empty string, not null, when no user id has been saved.
        return getPreference(Key.USERID.keyStr, "");
    }

    /**
     * Gets the recent location.
     *
     * @return the recent location
     */
    public String getRecentLocation() {
        // Null when no location has been saved.
        return getString(Key.RECENT_LOCATION);
    }

    /**
     * Sets the recent location.
     *
     * @param location the new recent location
     */
    public void setRecentLocation(String location) {
        setPreference(Key.RECENT_LOCATION.keyStr, location);
    }

    /**
     * Gets the recent latitude.
     *
     * @return the recent latitude
     */
    private double getRecentLatitude() {
        // Read through the Double branch of getPreference, so the value has only float precision.
        // An absent key yields NaN.
        return getPreference(Key.RECENT_LATITUDE.keyStr, Double.NaN).doubleValue();
    }

    /**
     * Sets the recent latitude.
     *
     * @param latitude the new recent latitude
     */
    private void setRecentLatitude(double latitude) {
        setPreference(Key.RECENT_LATITUDE.keyStr, latitude);
    }
    
    /**
     * Stores the recent geocoding location of the user
     * @param latLng recent geocoding location of the user
     */
    public void setRecentGeoCoding(LatLng latLng) {
        // A null or invalid position clears both coordinates together, so a later
        // getRecentGeoCoding returns null rather than a half-updated pair.
        if( latLng != null && CommonUtil.isValidLatLng(latLng.latitude, latLng.longitude) ) {
            setRecentLatitude(latLng.latitude);
            setRecentLongitude(latLng.longitude);
        } else /* User may clear user profile */ {
            remove(Key.RECENT_LATITUDE);
            remove(Key.RECENT_LONGITUDE);
        }
    }
    
    /**
     * Gets the recent geocoding information
     * @return recent geocoding information
     */
    public LatLng getRecentGeoCoding() {
        LatLng recentGeocoding = null;
        
        // Missing coordinates come back as NaN. Only a pair accepted by isValidLatLng becomes a
        // LatLng; otherwise the result is null.
        double lat = getRecentLatitude();
        double lng = getRecentLongitude();
        if( CommonUtil.isValidLatLng(lat, lng) ) {
            recentGeocoding = new LatLng(lat, lng);
        }
        
        return recentGeocoding;
    }

    /**
     * Gets the recent longitude.
     *
     * @return the recent longitude
     */
    private double getRecentLongitude() {
        return getPreference(Key.RECENT_LONGITUDE.keyStr, Double.NaN).doubleValue();
    }

    /**
     * Sets the recent longitude.
     *
     * @param longitude the new recent longitude
     */
    private void setRecentLongitude(double longitude) {
        setPreference(Key.RECENT_LONGITUDE.keyStr, longitude);
    }

    /**
     * Gets the Ads keyword.
     *
     * @return Keyword
     */
    public String getAdsKeyword(String str) {
        return getPreference(Key.ADMARVEL_KEYWORD.keyStr, null);
    }

    /**
     * Set admarvel keyword.
     *
     * @param keyword
     */
    public void setAdsKeyword(String keyword) {
        // The broadcast is sent before the new keyword is saved, so receivers should take it from
        // the "keyword" extra rather than reading it back here.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent(AdMarvelFragment.AdsMarvelReceiver.ACTION_KEYWORD_CHANGED).putExtra("keyword", keyword));
        setPreference(Key.ADMARVEL_KEYWORD.keyStr, keyword);
    }

    /**
     * Returns true if the migration check has been done.
     *
     * @return whether the migration check has been done
     */
    public Boolean getIsMigrateChecked() {
        return getPreference(Key.IS_MIGRATE_CHECKED.keyStr, false);
    }

    /**
     * Set true to indicate the migration check has been done.
     *
     * @param isMigrateChecked
     */
    public void setIsMigrateChecked(Boolean isMigrateChecked) {
        setPreference(Key.IS_MIGRATE_CHECKED.keyStr, isMigrateChecked);
    }

    /**
     * Get Google plus temp image path.
     *
     * @return the path
     */
    public String getGooglePlusTempImagePath() {
        return getPreference(Key.GP_TEMP_IMG_PATH.keyStr, "");
    }

    /**
     * Set Google plus temp image path.
     *
     * @param path
     */
    public void setGooglePlusTempImagePath(String path) {
        setPreference(Key.GP_TEMP_IMG_PATH.keyStr, path);
    }

    /**
     * Get the search count.
     *
     * @return the search count
     */
    public int getSearchCount() {
        return getPreference(Key.SEARCH_COUNT.keyStr, 0);
    }

    /**
     * Increase the search count.
     */
    public void increaseSearchCount() {
        // Worked example with a limit of 5: values up to 10 are just incremented, so 10 becomes
        // 11. A stored 11 wraps to 11 % 5 + 5 = 6, and 7 is saved. Once above the limit, the count
        // stays between limit + 1 and 2 * limit + 1.
        int value = getSearchCount();
        /*
         * Wrap around once the count exceeds twice the common limit
         */
        if (value > (InteractiveAlertHelper.COMMON_LIMIT * 2)) {
            value = value % (InteractiveAlertHelper.COMMON_LIMIT) + InteractiveAlertHelper.COMMON_LIMIT;
        }
        setPreference(Key.SEARCH_COUNT.keyStr, (value + 1));
    }

    /**
     * Check Rate App function in Menu item if it is checked.
     */
    public boolean checkRateApp() {
        // All three menu toggles default to true, so each option counts as checked until its
        // setter stores false.
        return getPreference(Key.CHECK_RATE_APP.keyStr, true);
    }

    /**
     * Set the check toggle button of Rate App function in Menu item.
     */
    public void setCheckRateApp(boolean checked) {
        setPreference(Key.CHECK_RATE_APP.keyStr, checked);
    }

    /**
     * Check Tell-A-Friend function in Menu item if it is checked.
     */
    public boolean checkTellAFriend() {
        return getPreference(Key.CHECK_TELL_A_FRIEND.keyStr, true);
    }

    /**
     * Set the check toggle button of Tell-A-Friend function in Menu item.
     */
    public void setCheckTellAFriend(boolean checked) {
        setPreference(Key.CHECK_TELL_A_FRIEND.keyStr, checked);
    }

    /**
     * Check Update App function in Menu item if it is checked.
     */
    public boolean checkUpdateApp() {
        return getPreference(Key.CHECK_UPDATE_APP.keyStr, true);
    }

    /**
     * Set the check toggle button of Update App function in Menu item.
     */
    public void setCheckUpdateApp(boolean checked) {
        setPreference(Key.CHECK_UPDATE_APP.keyStr, checked);
    }

    /**
     * Get the date of the last rate app request.
     */
    public Date getLastRequestRateApp() {
        Date lastRequestRateApp = null;
        
        // A zero or negative timestamp means never requested and gives null. The same rule applies
        // to the other last-request getters.
        long timeStamp = getPreference(Key.LAST_REQUEST_RATE_APP.keyStr, 0L);
        if( timeStamp > 0L ) {
            lastRequestRateApp = new Date(timeStamp);
        }
        
        return lastRequestRateApp;
    }
    
    /**
     * Set the date of the last rate app request, or clear it when null.
     */
    public void setLastRequestRateApp(Date date) {
        // Removing the key rather than storing 0 lets the getter fall back to its 0 default and
        // return null.
        if( date == null ) {
            remove(Key.LAST_REQUEST_RATE_APP.keyStr);
        } else {
            setPreference(Key.LAST_REQUEST_RATE_APP.keyStr, date.getTime());
        }
    }

    /**
     * Get the date of the last tell-a-friend request.
     */
    public Date getLastRequestTellAFriend() {
        Date lastRequestTellAFriend = null;
        
        long timeStamp = getPreference(Key.LAST_REQUEST_TELL_A_FRIEND.keyStr, 0L);
        if( timeStamp > 0L ) {
            lastRequestTellAFriend = new Date(timeStamp);
        }
        
        return lastRequestTellAFriend;
    }
    
    /**
     * Set the date of the last tell-a-friend request, or clear it when null.
     */
    public void setLastRequestTellAFriend(Date date) {
        if( date == null ) {
            remove(Key.LAST_REQUEST_TELL_A_FRIEND.keyStr);
        } else {
            setPreference(Key.LAST_REQUEST_TELL_A_FRIEND.keyStr, date.getTime());
        }
    }

    /**
     * Get the date of the last update app request.
     */
    public Date getLastRequestUpdateApp() {
        Date lastRqstUpdate = null;
        
        long timeStamp = getPreference(Key.LAST_REQUEST_UPDATE_APP.keyStr, 0L);
        if( timeStamp > 0L ) {
            lastRqstUpdate = new Date(timeStamp);
        }
        
        return lastRqstUpdate;
    }
    
    /**
     * Set the date of the last update app request, or clear it when null.
     */
    public void setLastRequestUpdateApp(Date date) {
        if( date == null ) {
            remove(Key.LAST_REQUEST_UPDATE_APP.keyStr);
        } else {
            setPreference(Key.LAST_REQUEST_UPDATE_APP.keyStr, date.getTime());
        }
    }
    
    public Date getLastRequestOverAll() {
        Date lastRequestOverall = null;
        
        long timeStamp = getPreference(Key.LAST_REQUEST_OVERALL.keyStr, 0L);
        if( timeStamp > 0L ) {
            lastRequestOverall = new Date(timeStamp);
        }
        
        return lastRequestOverall;
    }
    
    public void setLastRequestOverAll(Date date) {
        if( date == null ) {
            remove(Key.LAST_REQUEST_OVERALL.keyStr);
        } else {
            setPreference(Key.LAST_REQUEST_OVERALL.keyStr, date.getTime());
        }
    }

    public void requestUploadFavorite(boolean isRequest) {
        setPreference(Key.REQUEST_UPLOAD_FAVORITE.keyStr, isRequest);
    }

    public boolean shouldUploadFavorite() {
        return getPreference(Key.REQUEST_UPLOAD_FAVORITE.keyStr, false);
    }
    
    //==========================================================================
    // Constructor
    //==========================================================================
    public AppSettings(Context context) {
        this.mContext = context;
        // Every AppSettings instance opens the same file, so values written through one are seen
        // by all.
        this.mPrefs = context.getSharedPreferences(APP_SETTINGS_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Convenience method to set shared preference value.
     *
     * @param key the key
     * @param val the val
     */
    private void setPreference(String key, Object val) {
        // The stored type follows the runtime type of val, and anything unmatched is saved as its
        // toString(). Reads must pass a default of the same type, or they will not match.
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        if (val instanceof Boolean) {
            prefsEditor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Double) {
            // Doubles are narrowed to float. A latitude near 40 keeps only about seven significant
            // digits, which is roughly 0.000004 degrees.
            prefsEditor.putFloat(key, ((Double) val).floatValue());
        } else if (val instanceof Float) {
            prefsEditor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            prefsEditor.putLong(key, (Long) val);
        } else if (val instanceof Integer) {
            prefsEditor.putInt(key, (Integer) val);
        } else {
            prefsEditor.putString(key, val.toString());
        }
        // commit blocks until the value is written to disk.
        prefsEditor.commit();
    }

    /**
     * Convenience method to get shared preference value.
     *
     * @param key the key
     * @param defaultVal the default val
     * @return the preference
     */
    @SuppressWarnings("unchecked")
    private <T> T getPreference(String key, T defaultVal) {
        Object val;
        // The default's runtime type picks the typed getter, so callers pass false, 0, 0L or NaN
        // to read boolean, int, long or double entries. A stored value of another type makes the
        // platform getter throw ClassCastException.
        if (defaultVal instanceof Boolean) {
            val = mPrefs.getBoolean(key, (Boolean) defaultVal);
        } else if (defaultVal instanceof Double) {
            // Doubles are stored as floats
            Float fVal = mPrefs.getFloat(key, Float.valueOf(Double.toString(((Double) defaultVal).doubleValue())));
            // The default goes through its decimal string so NaN stays NaN. Widening the float
            // back to double does not restore lost digits.
            val = Double.valueOf(fVal.doubleValue());
        } else if (defaultVal instanceof Float) {
            val = mPrefs.getFloat(key, (Float) defaultVal);
        } else if (defaultVal instanceof Long) {
            val = mPrefs.getLong(key, (Long) defaultVal);
        } else if (defaultVal instanceof Integer) {
            val = mPrefs.getInt(key, (Integer) defaultVal);
        } else {
            // A null default is passed through, so an absent string key returns null.
            val = mPrefs.getString(key, defaultVal != null ? defaultVal.toString() : null);
        }
        // Unchecked cast: T is inferred from the default, which matches the branch taken above.
        return (T) val;
    }


    /**
     * Gets the string.
     *
     * @param key the key
     * @return the string
     */
    public String getString(Key key) {
        return mPrefs.getString(key.keyStr, null);
    }

    /**
     * Gets the string.
     *
     * @param key the key
     * @return the string
     */
    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /**
     * Put string.
     *
     * @param key the key
     * @param value the value
     */
    public void put(Key key, String value) {
        mPrefs.edit().putString(key.keyStr, value).commit();
    }

    /**
     * Put string.
     *
     * @param key the key
     * @param value the value
     */
    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    /**
     * Gets the date.
     *
     * @param key the key
     * @return the date
     */
    public Date getDate(Key key) {
        // Null when the key is absent. A present value must have been stored as a long, as
        // put(Key, Date) does.
        return mPrefs.contains(key.keyStr) ? new Date(mPrefs.getLong(key.keyStr, new Date().getTime())) : null;
    }

    /**
     * Put date.
     *
     * @param key the key
     * @param date the date
     */
    public void put(Key key, Date date) {
        // A null date removes the key, so getDate returns null afterwards.
        if (date == null) {
            mPrefs.edit().remove(key.keyStr).commit();
        } else {
            mPrefs.edit().putLong(key.keyStr, date.getTime()).commit();
        }
    }

    /**
     * Gets the boolean.
     *
     * @param key the key
     * @return the boolean
     */
    public Boolean getBoolean(Key key) {
        // Absent keys read as false.
        return mPrefs.getBoolean(key.keyStr, false);
    }

    /**
     * Gets the boolean.
     *
     * @param key the key
     * @return the boolean
     */
    public Boolean getBoolean(Key key, boolean defaultValue) {
        return mPrefs.getBoolean(key.keyStr, defaultValue);
    }

    /**
     * Gets the boolean.
     *
     * @param key the key
     * @return the boolean
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    /**
     * Put boolean.
     *
     * @param key the key
     * @param value the value
     */
    public void put(Key key, Boolean value) {
        mPrefs.edit().putBoolean(key.keyStr, value).commit();
    }

    /**
     * Put boolean.
     *
     * @param key the key
     * @param value the value
     */
    public void put(String key, Boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Removes the key.
     *
     * @param key the key
     */
    public void remove(Key key) {
        mPrefs.edit().remove(key.keyStr).commit();
    }

    /**
     * Removes the key.
     *
     * @param key the key
     */
    public void remove(String key) {
        mPrefs.edit().remove(key).commit();
    }

    /**
     * Contains.
     *
     * @param key the key
     * @return true, if successful
     */
    public boolean contains(Key key) {
        return mPrefs.contains(key.keyStr);
    }

    public void clearRecentLocation() {
        // The coordinates are removed, but the location text is set to an empty string. After
        // clearing, getRecentLocation returns "" rather than null.
        setRecentGeoCoding(null);
        setRecentLocation("");
    }
}
