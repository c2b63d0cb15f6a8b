/*
 * Asks the common web service for a shortened form of a URL that expires at a given time, through
 * a GET whose query carries the URL, the expiry and the response format. The task takes one Param.
 * It returns the service's data string on success and null otherwise. Any exception is logged and
 * also stored on the task through setException.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Task that creates shorten URL
 */
public class ShortenURLTask extends AbstractBaseTask<ShortenURLTask.Param, Void, String> {

    private static final String LOG_TAG = ShortenURLTask.class.getSimpleName();

    /**
     * The three %s slots take, in order, the encoded URL, the encoded expiry timestamp and the
     * response format.
     */
    private static final String PATH = "shortenURL?&url=%s&expiryDate=%s&format=%s";

    private final Context context;

    public ShortenURLTask(final Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(final ShortenURLTask.Param... params) {
        String result = null;
        try {
            final Param param = params[0];

            // Both values pass through Uri.encode so that characters such as & or : cannot break
            // the query string. The expiry is formatted to milliseconds with no time zone suffix.
            String path = String.format(PATH,
                    Uri.encode(param.getUrl()),
                    Uri.encode(JSONUtils.formatDate(param.getExpiryDate(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS")),
                    "json");
            path = AsyncTaskHelper.appendAPIKeyToRequestPath(this.context, path);

            final JSONObject response = new RestClient(context,
                    WebServiceUrl.BASE_COMMON_WS_URL(context)).makeHttpGet(path, null);

            // An unsuccessful response also returns null, but unlike a thrown error it records no
            // exception on the task.
            if (response.getBoolean("isSuccessful")) {
                result = response.getString("data");
            }
        }
        catch (final Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            this.setException(e);
        }

        return result;
    }

    public static class Param {

        private String url;

        private Date expiryDate;

        public String getUrl() {
            return url;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        public Date getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(final Date expiryDate) {
            this.expiryDate = expiryDate;
        }

        public Param(final String url, final Date expiryDate) {
            this.url = url;
            this.expiryDate = expiryDate;
        }

    }

}
