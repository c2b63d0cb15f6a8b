package com.pelvatix.android.framework.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient cookie store kept in SharedPreferences. Every instance loads the saved cookies when it
 * is built, so cookies (session ones included) carry over between clients and stores.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String LOG_TAG = PersistentCookieStore.class.getSimpleName();

    private static final String COOKIE_PREFS = "PersistentCookieStore";

    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String COMMENT = "comment";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";
    private static final String EXPIRY = "expiry";
    private static final String VERSION = "version";
    private static final String SECURE = "secure";

    private final SharedPreferences mCookiePrefs;

    /** Cookies by name, domain and path. */
    private final Map<String, Cookie> mCookies = new ConcurrentHashMap<String, Cookie>();

    public PersistentCookieStore(Context context) {
        mCookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Entry<String, ?> entry : mCookiePrefs.getAll().entrySet()) {
            Cookie cookie = decodeCookie(String.valueOf(entry.getValue()));
            if (cookie != null) {
                mCookies.put(entry.getKey(), cookie);
            }
        }
    }

    /**
     * Adds or replaces the cookie. An expired cookie removes the stored one instead.
     */
    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        String key = getKey(cookie);
        if (cookie.isExpired(new Date())) {
            mCookies.remove(key);
            mCookiePrefs.edit().remove(key).apply();
        } else {
            mCookies.put(key, cookie);
            mCookiePrefs.edit().putString(key, encodeCookie(cookie)).apply();
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<Cookie>(mCookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean cleared = false;
        SharedPreferences.Editor editor = mCookiePrefs.edit();
        for (Iterator<Entry<String, Cookie>> it = mCookies.entrySet().iterator(); it.hasNext();) {
            Entry<String, Cookie> entry = it.next();
            if (entry.getValue().isExpired(date)) {
                it.remove();
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        if (cleared) {
            editor.apply();
        }
        return cleared;
    }

    @Override
    public synchronized void clear() {
        mCookies.clear();
        mCookiePrefs.edit().clear().apply();
    }

    private static String getKey(Cookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    private static String encodeCookie(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put(NAME, cookie.getName());
            json.put(VALUE, cookie.getValue());
            json.putOpt(COMMENT, cookie.getComment());
            json.putOpt(DOMAIN, cookie.getDomain());
            json.putOpt(PATH, cookie.getPath());
            if (cookie.getExpiryDate() != null) {
                json.put(EXPIRY, cookie.getExpiryDate().getTime());
            }
            json.put(VERSION, cookie.getVersion());
            json.put(SECURE, cookie.isSecure());
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Could not encode cookie " + cookie.getName(), e);
        }
        return json.toString();
    }

    private static Cookie decodeCookie(String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            BasicClientCookie cookie = new BasicClientCookie(json.getString(NAME), json.optString(VALUE, null));
            cookie.setComment(json.optString(COMMENT, null));
            cookie.setDomain(json.optString(DOMAIN, null));
            cookie.setPath(json.optString(PATH, null));
            if (json.has(EXPIRY)) {
                cookie.setExpiryDate(new Date(json.getLong(EXPIRY)));
            }
            cookie.setVersion(json.optInt(VERSION, 0));
            cookie.setSecure(json.optBoolean(SECURE, false));
            return cookie;
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Could not decode cookie " + encoded, e);
            return null;
        }
    }
}
