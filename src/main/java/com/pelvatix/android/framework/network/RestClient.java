package com.pelvatix.android.framework.network;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.pelvatix.android.framework.network.constant.JSONKeys.ResponseData;
import com.pelvatix.android.framework.store.JSONStore;

import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for JSON REST calls.
 */
public class RestClient {

	/** The Constant ERROR_COMMON. */
	private final static String ERROR_COMMON = "Unable to process your request at this time.";

	/** The Constant ERROR_INVALID_REQUEST. */
	private static final String ERROR_INVALID_REQUEST = "Response is not JSON format. Request body may be incorrect.";

	/** The m base url. */
	private String mBaseUrl;

	/** The m cookie. */
	private PersistentCookieStore mCookieStore;

	/** The m cache. */
	private JSONStore mCache;

	/** The m context. */
	private Context mContext;

	/** The enable cache. */
	private boolean enableCache;

	/**
	 * Checks if is enable cache.
	 * 
	 * @return true, if is enable cache
	 */
	public boolean isEnableCache() {
		return enableCache;
	}

	/**
	 * Sets the enable cache.
	 * 
	 * @param enableCache
	 *            the new enable cache
	 */
	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	/**
	 * Instantiates a new rest client.
	 * 
	 * @param cxt
	 *            the cxt
	 * @param baseUrl
	 *            the base url
	 */
	public RestClient(final Context cxt, final String baseUrl) {

		mBaseUrl = baseUrl;
		this.enableCache = false;

		// With a null context there is no cache and no cookie store, so enabling the cache has no
		// effect and cookies are not kept between requests.
		if (null != cxt) {
			mContext = cxt;
			// initialize cache and cookie
			mCache = new JSONStore(cxt.getApplicationContext());
			mCookieStore = new PersistentCookieStore(cxt.getApplicationContext());

		} else {
			mCache = null;
			mCookieStore = null;
		}

	}

	/**
	 * Make http get.
	 *
	 * @param getPath
	 *            the get path
	 * @param paramMap
	 *            the param map
	 * @return the jSON object
	 * @throws Exception
	 *             the exception
	 */
	public JSONObject makeHttpGet(final String getPath, final Map<String, String> paramMap) throws Exception {
		return makeHttpGet(getPath, paramMap, null);
	}

	/**
	 * Execute Get REST api call. The supplied data maps (query, header) are optional, where
	 * passing in a null data map signifies that you do not need to supply that particular parameter for the REST call.
	 * 
	 * @param getPath
	 *            {@link String}
	 * @param paramMap
	 *            {@link Map<String, String>}
	 * @param header
	 *            {@link Map<String, String>}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpGet(final String getPath, final Map<String, String> paramMap,
			final Map<String, String> header) throws Exception {
		JSONObject result = null;
		// The cache key is the full URL with its query string, so the same path with other
		// parameters, or the same parameters in another map order, is a separate entry.
		final String getUrl = appendMapToUrl(createRestUrl(getPath), paramMap);

		// A cache hit returns without any network call and ignores the header map.
		if (enableCache && mCache != null) {
			result = mCache.readJSONObject(getUrl);
			if (result != null) {
				return result;
			}
		}

		final HttpGet httpget = new HttpGet(getUrl);
		// The URL passed here is the key the response is written under, which is the same key read
		// above.
		result = executeRequest(httpget, getUrl, header);

		return result;
	}

	/**
	 * Make http delete.
	 *
	 * @param deletePath
	 *            the delete path
	 * @param paramMap
	 *            the param map
	 * @return the jSON object
	 * @throws Exception
	 *             the exception
	 */
	public JSONObject makeHttpDelete(final String deletePath, final Map<String, String> paramMap) throws Exception {
		return makeHttpDelete(deletePath, paramMap, null);
	}

	/**
	 * Execute Delete REST api call. The supplied data maps (query, header) are optional, where
	 * passing in a null data map signifies that you do not need to supply that particular parameter for the REST call.
	 * 
	 * @param deletePath
	 *            {@link String}
	 * @param paramMap
	 *            {@link Map<String, String>}
	 * @param header
	 *            {@link Map<String, String>}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpDelete(final String deletePath, final Map<String, String> paramMap,
			final Map<String, String> header) throws Exception {

		// DELETE is never served from the cache, and its response is not written to it.
		final String deleteUrl = appendMapToUrl(createRestUrl(deletePath), paramMap);
		final HttpDelete httpDelete = new HttpDelete(deleteUrl);

		return executeRequest(httpDelete, deleteUrl, header);
	}

	/**
	 * Execute Post REST api call (no body).
	 * 
	 * @param postPath
	 *            {@link String}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpPost(final String postPath) throws Exception {
		return makeHttpPost(postPath, null, null);
	}

	/**
	 * Execute Post REST api call (no body). The header map is optional, where passing in null signifies that you do
	 * not need to supply headers for the REST call.
	 * 
	 * @param postPath
	 *            {@link String}
	 * @param header
	 *            {@link Map<String, String>}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpPost(final String postPath, final Map<String, String> header) throws Exception {
		return makeHttpPost(postPath, null, header);
	}

	/**
	 * Execute Post REST api call.
	 *
	 * @param postPath
	 *            {@link String}
	 * @param input
	 *            {@link JSONObject}
	 * @return {@link JSONObject}
	 * @throws Exception
	 *             the exception
	 */
	public JSONObject makeHttpPost(final String postPath, final JSONObject input) throws Exception {
		return makeHttpPost(postPath, input, null);
	}

	/**
	 * Execute Post REST api call. The body and the header map are optional, where passing in null signifies that you
	 * do not need to supply that particular parameter for the REST call.
	 * 
	 * @param postPath
	 *            {@link String}
	 * @param input
	 *            {@link JSONObject}
	 * @param header
	 *            {@link Map<String, String>}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpPost(final String postPath, final JSONObject input, final Map<String, String> header)
			throws Exception {

		final String postUrl = createRestUrl(postPath);
		final HttpPost httpPost = new HttpPost(postUrl);
		// A null or empty object sends no body, yet the JSON Content-type header is still set.
		if (input != null && input.length() > 0) {
			final StringEntity se = new StringEntity(input.toString(), "UTF-8");
			httpPost.setEntity(se);
		}
		// A Content-type in the caller's header map is added alongside this one, not in place of
		// it.
		httpPost.setHeader("Content-type", "application/json; charset=utf-8");

		return executeRequest(httpPost, postUrl, header);
	}

	/**
	 * Execute Post REST api call, providing your own {@link HttpEntity} object.
	 * 
	 * @param postPath
	 *            {@link String}
	 * @param customEntity
	 *            {@link HttpEntity}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpPostWithEntity(final String postPath, final HttpEntity customEntity) throws Exception {
		return makeHttpPostWithEntity(postPath, customEntity, null);
	}

	/**
	 * Execute Post REST api call, providing your own {@link HttpEntity} object.
	 * The header map is optional, where passing in null signifies that you
	 * do not need to supply headers for the REST call.
	 * 
	 * @param postPath
	 *            {@link String}
	 * @param customEntity
	 *            {@link HttpEntity}
	 * @param header
	 *            {@link Map<String, String>}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpPostWithEntity(final String postPath, final HttpEntity customEntity,
			final Map<String, String> header) throws Exception {

		final String postUrl = createRestUrl(postPath);
		final HttpPost httpPost = new HttpPost(postUrl);
		// No Content-type header is set here; only what the caller's entity carries is sent.
		httpPost.setEntity(customEntity);

		return executeRequest(httpPost, postUrl, header);
	}

	/**
	 * Execute Put REST api call (no body).
	 *
	 * @param putPath
	 *            {@link String}
	 * @return {@link JSONObject}
	 * @throws Exception
	 *             the exception
	 */
	public JSONObject makeHttpPut(final String putPath) throws Exception {
		return makeHttpPut(putPath, null, null);
	}

	/**
	 * Execute Put REST api call (no body). The header map is optional, where passing in null signifies that you do
	 * not need to supply headers for the REST call.
	 *
	 * @param putPath
	 *            {@link String}
	 * @param header
	 *            {@link Map<String, String>}
	 * @return {@link JSONObject}
	 * @throws Exception
	 *             the exception
	 */
	public JSONObject makeHttpPut(final String putPath, final Map<String, String> header) throws Exception {
		return makeHttpPut(putPath, null, header);
	}

	/**
	 * Execute Put REST api call.
	 *
	 * @param putPath
	 *            {@link String}
	 * @param input
	 *            {@link JSONObject}
	 * @return {@link JSONObject}
	 * @throws Exception
	 *             the exception
	 */
	public JSONObject makeHttpPut(final String putPath, final JSONObject input) throws Exception {
		return makeHttpPut(putPath, input, null);
	}

	/**
	 * Execute Put REST api call. The body and the header map are optional, where passing in null signifies that you
	 * do not need to supply that particular parameter for the REST call.
	 * 
	 * @param putPath
	 *            {@link String}
	 * @param input
	 *            {@link JSONObject}
	 * @param header
	 *            {@link Map<String, String>}
	 * @return {@link JSONObject}
	 * @throws Exception
	 */
	public JSONObject makeHttpPut(final String putPath, final JSONObject input, final Map<String, String> header)
			throws Exception {

		final String putUrl = createRestUrl(putPath);
		final HttpPut httpPut = new HttpPut(putUrl);
		if (input != null && input.length() > 0) {
			final StringEntity se = new StringEntity(input.toString(), "UTF-8");
			httpPut.setEntity(se);
		}
		httpPut.setHeader("Content-type", "application/json; charset=utf-8");

		return executeRequest(httpPut, putUrl, header);
	}

	/*
	 * Executes the request, checks the status code and the "isSuccessful" flag of the JSON response,
	 * and caches successful GET responses when caching is enabled.
	 */
	protected JSONObject executeRequest(final HttpUriRequest httpRequest, final String url,
			final Map<String, String> header) throws Exception {

		// Configures the "header" parameter for the REST call
		if (header != null && header.size() > 0) {
			// addHeader appends, so a name already on the request ends up sent twice.
			for (final Entry<String, String> entry : header.entrySet()) {
				httpRequest.addHeader(entry.getKey(), entry.getValue());
			}
		}

		// A fresh client is used for every request, so cookies carry over between calls only
		// through the shared cookie store.
		final DefaultHttpClient defaultHttpClient = HttpClientFactory.getNonThreadSafeClient(mContext);

		final HttpResponse response;

		try {
			synchronized (defaultHttpClient) {

				if (null != mCookieStore) {
					// The persistent store is shared, so cookies from one response are sent on
					// later requests made with the same store.
					defaultHttpClient.setCookieStore(mCookieStore);
				}

				response = defaultHttpClient.execute(httpRequest);
			}
		} catch (final Exception ex) {
			// Any failure while sending or receiving, including a timeout, becomes
			// CONNECTION_ERROR with the original exception as its cause.
			throw new RestException(ERROR_COMMON, RestException.RestErrorType.CONNECTION_ERROR, ex);
		}
		final int statusCode = response.getStatusLine().getStatusCode();

		// Only 200 passes. Other success codes such as 201 or 204 are also thrown as
		// RESPONSE_STATUS_CODE_NOT_OK, and the body is not read.
		if (statusCode != HttpStatus.SC_OK) {
			throw new RestException(ERROR_COMMON, RestException.RestErrorType.RESPONSE_STATUS_CODE_NOT_OK);
		}

		// Get JSON:
		final HttpEntity responseEntity = response.getEntity();
		// With no charset in the response, the JSON body is decoded as UTF-8.
		final String responseStr = EntityUtils.toString(responseEntity, "UTF-8");
		final JSONObject jsonObject;
		try {
			// The body must be a JSON object. An array, plain text or an empty body gives
			// RESPONSE_INVALID_JSON_FORMAT, with the URL in the message.
			jsonObject = new JSONObject(responseStr);
		} catch (final JSONException jex) {
			final String restExceptionMsg = ERROR_INVALID_REQUEST + " from " + url;
			throw new RestException(restExceptionMsg, RestException.RestErrorType.RESPONSE_INVALID_JSON_FORMAT, jex);
		}

		// getBoolean throws JSONException, not RestException, when "isSuccessful" is missing or
		// not a boolean, so every 200 response must carry it.
		if (!jsonObject.getBoolean(ResponseData.IS_SUCCESSFUL)) {
			String stackTrace = "";
			String code = "";
			String message = "";

			// Each error field is optional and stays an empty string when absent.
			if (jsonObject.has(ResponseData.ERROR_STACKTRACE)) {
				stackTrace = jsonObject.getString(ResponseData.ERROR_STACKTRACE);
			}
			if (jsonObject.has(ResponseData.ERROR_CODE)) {
				code = jsonObject.getString(ResponseData.ERROR_CODE);
			}
			if (jsonObject.has(ResponseData.ERROR_MESSAGE)) {
				message = jsonObject.getString(ResponseData.ERROR_MESSAGE);
			}
			if (!TextUtils.isEmpty(message)) {
				// The server message may hold HTML markup or entities, and this reduces it to
				// plain text.
				message = Html.fromHtml(message).toString();
			}

			throw new RestException(message, code, stackTrace);
		}

		// Caching happens only after every check has passed, so failed responses are never cached.
		// Only GET responses are cached, since only makeHttpGet reads the cache back. The raw string
		// is stored and parsed again when it is read back.
		if (enableCache && mCache != null && httpRequest instanceof HttpGet) {
			// Write to cache
			mCache.writeString(url, responseStr);
		}

		return jsonObject;
	}

	/**
	 * Creates the rest url.
	 * 
	 * @param methodName
	 *            the method name
	 * @return the string
	 */
	private String createRestUrl(final String methodName) {
		return mBaseUrl + methodName;
	}

	/**
	 * Append map to url.
	 * 
	 * @param url
	 *            the url
	 * @param keyValueMap
	 *            the key value map
	 * @return the string
	 */
	private static String appendMapToUrl(final String url, final Map<String, String> keyValueMap) {
		String result = url;
		if (keyValueMap != null) {
			// A non-null map always adds "?", even when empty, and each pair is prefixed with "&".
			// For example, {a=1, b=2} on "u" gives "u?&a=1&b=2", and an empty map gives "u?".
			result += "?";
			for (final Entry<String, String> entry : keyValueMap.entrySet()) {
				final String key = entry.getKey();
				final String value = entry.getValue();
				result = appendVariable(result, key, value);
			}
		}
		return result;
	}

	/**
	 * Append variable.
	 * 
	 * @param url
	 *            the url
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @return the string
	 */
	private static String appendVariable(final String url, final String key, final String value) {
		// Keys and values go into the URL as given, so callers must pass them already encoded.
		return url + "&" + key + "=" + value;
	}
}
