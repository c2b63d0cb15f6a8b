/*
 * Loads the horoscope JSON from the common web service on a loader background thread.
 * loadInBackground hands its Context to GetCurrentHoroscopeCore.doInBackground. That method builds
 * the request path, issues a GET and returns the root object only when its isSuccessful flag is
 * true. Any failure is logged, recorded through setException and becomes a null result.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import org.json.JSONObject;

public class GetHoroscopesTask extends AsyncTaskLoader<JSONObject> {
	private static final String LOG_TAG = GetHoroscopesTask.class.getSimpleName();
	private static final String PATH = "horoscope";
	
	public GetHoroscopesTask(Context context) {
		super(context);
	}

	/**
	 * Static holder so the same fetch can run outside a loader, given only a Context.
	 */
	public static class GetCurrentHoroscopeCore {		
		@SuppressWarnings("unused")
		public static JSONObject doInBackground(Context context) throws Resources.NotFoundException, Exception {
			String targetPath = PATH;
			JSONObject rootObj = null;
			
			targetPath = AsyncTaskHelper.appendAPIKeyToRequestPath(context, targetPath);
			
			boolean isTablet = SystemUtils.isTablet(context);
			// Tablets ask for long content. The separator depends on whether the API key step
			// already opened a query string: "horoscope?k=v" becomes
			// "horoscope?k=v&useLongContent=true", while a bare "horoscope" becomes
			// "horoscope?useLongContent=true".
			if (isTablet) {
				if (targetPath.indexOf('?') != -1) {
					targetPath = String.format("%s&useLongContent=%s", targetPath,
							isTablet);
				} else {
					targetPath = String.format("%s?useLongContent=%s", targetPath,
							isTablet);
				}
			}
			
			RestClient restClient = new RestClient(context, WebServiceUrl.BASE_COMMON_WS_URL(context));
			rootObj = restClient.makeHttpGet(targetPath, null);
			
			// getBoolean throws JSONException when the flag is absent or not a boolean, so such a
			// reply fails the same way as an explicit false.
			boolean successful = rootObj.getBoolean("isSuccessful");
			if (successful) {
				return rootObj;
			} else {
				throw new Exception(context.getResources().getString(
						R.string.unable_retrieve_network_data));
			}
		}
	}
	
	@Override
	public JSONObject loadInBackground() {
		try {
			return GetCurrentHoroscopeCore.doInBackground(getContext());
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			setException(e);
		}
		
		return null;
	}
}
