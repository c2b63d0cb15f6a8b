/*
 * Extracts a custom URL and alert text from a push intent, only when its from extra equals the
 * sender ID and its payload extra holds JSON; otherwise, or on malformed JSON, both getters return
 * null.
 */
package com.pelvatix.visual411.FiOS.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class OPayload {
    private Uri customUrl;
    private String message;

    public OPayload(Intent payloadIntent) {
        Bundle extras = payloadIntent.getExtras();
        String from = extras.getString("from");
        if (GcmIntentService.SENDER_ID.equals(from)) {
            String payload = extras.getString("payload");
            if (payload != null) {
                try {
                    JSONObject payloadObj = new JSONObject(payload);
                    // optString does not throw, so once the JSON parses both fields are set.
                    customUrl = Uri.parse(payloadObj.optString("zurl"));
                    message = payloadObj.optString("alert");
                } catch (JSONException e) {
                }
            }
        }
    }

    public Uri getCustomUrl() {
        return customUrl;
    }

    public String getMessage() {
        return message;
    }
}
