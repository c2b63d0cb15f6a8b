/*
 * Sends GET, DELETE, POST and PUT requests through an AndroidHttpClient from HttpClientFactory and
 * parses each response body as a JSONObject. The short overloads pass nulls on to the full forms,
 * and every form ends in executeRequest. executeRequest adds caller headers, requires status 200,
 * maps failures to RestException types, and caches the raw body under the request url when caching
 * is on. Only GET reads that cache, so with setEnableCache(true) a repeated GET for the same full
 * url returns stored JSON without a network call. Query-parameter maps are accepted only by GET
 * and DELETE.
 */
package com.pelvatix.visual411.FiOS.network;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;

import com.pelvatix.android.framework.network.HttpClientFactory;
import com.pelvatix.android.framework.network.PersistentCookieStore;
import com.pelvatix.android.framework.network.RestException;
import com.pelvatix.android.framework.store.JSONStore;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonRestClient {
	
	private static final String ERROR_INVALID_REQUEST = "Response is not JSON format. Request body may be incorrect.";
	private static final String ERROR_COMMON = "Unable to process your request at this time.";
		
	/**
	 * Built on the application context. Stays null when the constructor gets a null context, which
	 * silently disables caching.
	 */
	private JSONStore mCache;
	private PersistentCookieStore mCookieStore;
	/**
	 * Off by default, so no responses are read from or written to mCache unless a caller turns it
	 * on.
	 */
	private boolean enableCache = false;
	
	private Context mContext;
	public CommonRestClient(Context context) {	
		if (context != null) {
			mContext = context;
			mCache = new JSONStore(context.getApplicationContext());
			mCookieStore = new PersistentCookieStore(context.getApplicationContext());
		} else {
			mCache = null;
			mCookieStore = null;
		}
	}

	public boolean isEnableCache() {
		return enableCache;
	} 	
	
	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}
		
	public JSONObject makeHttpGet(String url, Map<String, String> paramMap) throws Exception  {	
		return makeHttpGet(url, paramMap, null);
	}	
	
	public JSONObject makeHttpGet(String url, Map<String, String>paramMap, Map<String, String> header) throws Exception  {	
		String getUrl = appendMapToUrl(url, paramMap);		
		
		JSONObject ret = null;
		// The lookup key is the url with parameters already appended, matching the key
		// executeRequest writes. A null read counts as a miss.
		if (enableCache && mCache != null) {
			ret = mCache.readJSONObject(getUrl);
			
			if (ret != null) {
				return ret;
			}
		}
		
		HttpGet method = new HttpGet(getUrl);		
		ret = executeRequest(method, getUrl, header);
		return ret;
	}
	
	public JSONObject makeHttpDelete(String url, Map<String, String>paramMap) throws Exception  {	
		return makeHttpDelete(url, paramMap, null);
	}
		
	public JSONObject makeHttpDelete(String url, Map<String, String>paramMap, Map<String, String> header) throws Exception  {	
		String deleteUrl = appendMapToUrl(url, paramMap);				
		HttpDelete method = new HttpDelete(deleteUrl);		
		return executeRequest(method, deleteUrl, header);
	}
	
	public JSONObject makeHttpPost(String url) throws Exception {
		return makeHttpPost(url, null, null);
	}
	
	public JSONObject makeHttpPost(String url, Map<String, String> header) throws Exception {
		return makeHttpPost(url, null, header);
	}
	
	public JSONObject makeHttpPost(String url, JSONObject input) throws Exception {
		return makeHttpPost(url, input, null);
	}
	
	
	public JSONObject makeHttpPost(String url, JSONObject input, Map<String, String> header) throws Exception {		
		HttpPost method = null;
		 		
		method = new HttpPost(url);
		// A null or empty input sends no body, but the JSON content-type header is still set.
		if (input != null && input.length() > 0) {
			StringEntity se = new StringEntity(input.toString(),"UTF-8");
			method.setEntity(se);
		}
		
		// Caller headers are added later with addHeader, so a caller-supplied Content-type adds a
		// second header instead of replacing this one.
		method.setHeader("Content-type", "application/json; charset=utf-8"); 
		
		return executeRequest(method, url, header);
	}
	
	public JSONObject makeHttpPut(String url) throws Exception {
		return makeHttpPut(url, null, null);
	}
	
	public JSONObject makeHttpPut(String url, Map<String, String> header) throws Exception {
		return makeHttpPut(url, null, header);
	}	
	
	public JSONObject makeHttpPut(String url, JSONObject input) throws Exception {
		return makeHttpPut(url, input, null);
	}
	
	public JSONObject makeHttpPut(String url, JSONObject input, Map<String, String> header) throws Exception {	
		HttpPut method = new HttpPut(url);
		if (input != null && input.length() > 0) {
			StringEntity se = new StringEntity(input.toString(),"UTF-8");
			method.setEntity(se);
		}
		
		method.setHeader("Content-type", "application/json; charset=utf-8");
		return executeRequest(method, url, header);
	}
	
	protected JSONObject executeRequest(HttpUriRequest method, String url, Map<String, String> header) throws Exception {
		JSONObject responseJSON = null;
		if (header != null && header.size() > 0) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				method.addHeader(entry.getKey(), entry.getValue());
			}			
		}
		
		// A client is obtained for each request and closed in the finally block below, whether or
		// not the request succeeded.
		AndroidHttpClient client = HttpClientFactory.getAndroidHttpClient(mContext); 
		
		String responseStr = null;
		try {
			HttpResponse response = null;
			// execute is synchronized on the client instance, so callers that receive the same
			// instance from the factory run one at a time.
			synchronized (client) {
				response = client.execute(method);
			}
				
			// This RestException is raised inside the try and passed on unchanged by the first
			// catch below; any other failure is rethrown as CONNECTION_ERROR with it as cause.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new RestException(ERROR_COMMON, RestException.RestErrorType.RESPONSE_STATUS_CODE_NOT_OK);
			}
			HttpEntity entity = response.getEntity();			
			// A failure while reading the body is also caught below and becomes CONNECTION_ERROR.
			responseStr = EntityUtils.toString(entity);
			
		} catch (RestException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new RestException(ERROR_COMMON, RestException.RestErrorType.CONNECTION_ERROR, ex);
		} finally {
			if (client != null) {
				client.close();
			}
		}
		
		try {
			// Parsing happens after the network try, so a non-JSON body gives
			// RESPONSE_INVALID_JSON_FORMAT with the url in the message rather than
			// CONNECTION_ERROR.
			responseJSON = new JSONObject(responseStr);
		} catch (JSONException ex) {
			RestException restEx = new RestException(ERROR_INVALID_REQUEST + " from " + url, 
					RestException.RestErrorType.RESPONSE_INVALID_JSON_FORMAT, ex);
			throw restEx;
		}
		
		// Only bodies that parsed as JSON reach this point, so the cache never holds a body that
		// failed to parse. POST, PUT and DELETE responses are also written here under their url.
		if (enableCache) {
			if (mCache != null) {
				mCache.writeString(url, responseStr);	
			}			
		}
		
		return responseJSON;
	}
	
	/**
	 * A null map returns the url unchanged. Otherwise "?" is added and each pair becomes
	 * "&key=value", with the value encoded. Url "a" with {x=1} gives "a?&x=1", and an empty map
	 * gives "a?".
	 */
	private static String appendMapToUrl(String url, Map<String, String> keyValueMap) {
		
		String s = url;
		
        if (keyValueMap != null) {
            s = s + "?";
            
            for (Map.Entry<String, String> entry : keyValueMap.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                s = appendVariable(s, key, value);
            }
        }
        
        return s;
    }
	
	private static String appendVariable(String url, String key, String value) {
        // Only the value is encoded; the key is inserted as given.
        return url + "&" + key + "=" + Uri.encode(value);
    }
}
