/*
 * Stores JSON objects as their string form under a key through the inherited string store, and
 * parses them back on read.
 */
package com.pelvatix.android.framework.store;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONStore extends StringStore {

    public JSONStore(Context context) {
        super(context);
    }

    public void writeJSONObject(String key, JSONObject in) {
        this.writeString(key, in.toString());
    }

    public JSONObject readJSONObject(String key) {
        String JSONString = this.readString(key);
        JSONObject object = null;

        // A null stored string, or text that fails to parse, yields null; parse errors are only
        // printed.
        if (JSONString != null) {
            try {
                object = new JSONObject(JSONString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }
}
