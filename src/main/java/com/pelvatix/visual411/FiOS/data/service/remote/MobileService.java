/*
 * Calls the app's common web service for local search, promotion search and the current app
 * version. Each call builds a RestClient on WebServiceUrl.BASE_COMMON_WS_URL and appends the API
 * key to the path through AsyncTaskHelper. Both searches POST JSON, throw an Exception with a
 * localized message when "isSuccessful" is false, and wrap "data" in a LocalSearchResponse. The
 * version call uses GET and returns Version(0, 0) instead of throwing when the flag is false.
 */
package com.pelvatix.visual411.FiOS.data.service.remote;

import android.content.Context;
import android.text.TextUtils;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.common.Version;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import org.json.JSONObject;

public class MobileService extends BaseService {
	private static final String PATH_PROMOTIONSEARCH = "promotionSearch";
	private static final String PATH_LOCALSEARCH = "localSearch";
	private static final String PATH_GETAPPVERSION = "getAppVersion?format=%s";
	
	public MobileService(Context context) {
		super(context);
	}

	public LocalSearchResponse localSearch(LocalSearchTask.Param param) throws Exception {
		// The request body comes entirely from param.toJSONObject, and the response handling
		// matches promotionSearch.
		String path = AsyncTaskHelper.appendAPIKeyToRequestPath(getContext(), PATH_LOCALSEARCH);
		
		RestClient restClient = new RestClient(getContext(), WebServiceUrl.BASE_COMMON_WS_URL(getContext()));
		
		JSONObject jsonObject = restClient.makeHttpPost(path, param.toJSONObject(getContext()));
		

		// getBoolean throws JSONException if the flag is absent, so a response without it also
		// surfaces as an exception.
		if (jsonObject.getBoolean("isSuccessful") == false) {			
			throw new Exception(getContext().getResources().getString(R.string.unable_retrieve_network_data));
		}
		
		JSONObject data = jsonObject.getJSONObject("data");			
		return data != null ? new LocalSearchResponse(data) : null;
	}
	
	public LocalSearchResponse promotionSearch(ListingType listingType, String filter, Double latitude, Double longitude) throws Exception {
		AppSettings appSettings = new AppSettings(getContext());
		String path = AsyncTaskHelper.appendAPIKeyToRequestPath(getContext(), PATH_PROMOTIONSEARCH);
		
		// The body always carries the user id, the listing type value and a fixed count of 5.
		JSONObject input = new JSONObject().put("UserId", appSettings.getUserID());
		input.put("ListingType", listingType.getValue());
		input.put("count", 5);
		
		if (!TextUtils.isEmpty(filter)) {
			input.put("Location", filter);
		}
		
		// Coordinates are sent only as a complete, valid pair; one null or invalid value drops
		// both.
		if (latitude != null && longitude != null && CommonUtil.isValidLatLng(latitude, longitude)) {
			input.put("Latitude", latitude);
			input.put("Longitude", longitude);
		}
		
		RestClient restClient = new RestClient(getContext(), WebServiceUrl.BASE_COMMON_WS_URL(getContext()));
		JSONObject jsonObject = restClient.makeHttpPost(path, input);
		
		if (jsonObject.getBoolean("isSuccessful") == false) {			
			throw new Exception(getContext().getResources().getString(R.string.unable_retrieve_network_data));
		}
		
		JSONObject data = jsonObject.getJSONObject("data");
		return data != null ? new LocalSearchResponse(data) : null;
	}
	
	public Version getAppVersion() throws Exception {	    
		// Produces "getAppVersion?format=json" before the API key is appended.
		String path = String.format(PATH_GETAPPVERSION, "json");
	    path = AsyncTaskHelper.appendAPIKeyToRequestPath(getContext(), path);
	    
	    RestClient restClient = new RestClient(getContext(), WebServiceUrl.BASE_COMMON_WS_URL(getContext()));	    
		JSONObject response =  restClient.makeHttpGet(path, null);
		
		Version appVer = null;
		
		if (response.getBoolean("isSuccessful")) {
			String appVersionStr = JSONUtils.optString(response, "data");
			appVer = new Version(appVersionStr);
		} else {
			// A failed flag yields a zero version instead of an exception, so callers always get a
			// non-null Version.
			appVer = new Version(0, 0);
		}
		
		return appVer;
	}
}
