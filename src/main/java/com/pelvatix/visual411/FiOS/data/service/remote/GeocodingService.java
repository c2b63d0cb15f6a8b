/*
 * Turns place text into coordinates and coordinates into a short "city, state" or "city, country"
 * string. Each direction tries the platform Geocoder first and falls back to a web geocoding
 * request when the Geocoder is absent or gives nothing usable. Two static caches, shared by every
 * instance, keep only successful results, so failed lookups are retried on the next call. Web
 * responses are read from the first element of "results". For reverse lookups that JSON becomes an
 * Address, so both paths end in the same text composition. Caught I/O and parsing failures are
 * printed, leaving the NaN pair or an empty string as the result.
 */
package com.pelvatix.visual411.FiOS.data.service.remote;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.data.LimitQueueMap;
import com.pelvatix.android.framework.util.JSONUtils;
import com.pelvatix.android.framework.util.MathUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.network.CommonRestClient;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingService extends BaseService {
	/**
	 * Keyed by the lowercased query text. Only coordinates that pass CommonUtil.isValidLatLng are
	 * put here.
	 */
	private static LimitQueueMap<String, LatLng> sLocationCache = new LimitQueueMap<String, LatLng>(100);
	/**
	 * Keyed by the coordinates rounded to three decimals. Only non-empty address text is put here.
	 */
	private static LimitQueueMap<String, String> sAddressCache = new LimitQueueMap<String, String>(100);
	
	public GeocodingService (Context context) {
		super(context);
	}
		
	
	/**
	 * Returns the first match's coordinates, or the LatLng(NaN, NaN) default when neither the
	 * Geocoder nor the web request produced anything.
	 */
	public LatLng reverseLocation(String address) {
		LatLng location = new LatLng(Double.NaN, Double.NaN);
		
		// The ", USA" suffix is added before the key is built, so it is part of both the cache key
		// and the query sent out.
		if (CommonUtil.isZipCodeFormat(address)) {
			address += ", USA";
		}		
		
		// Lowercasing with Locale.ENGLISH keeps the cache key independent of the device locale,
		// for example Turkish dotless-i rules.
		String key = address.toLowerCase(Locale.ENGLISH);
		if (sLocationCache.containsKey(key)) {
			location = sLocationCache.get(key);		
		} else {
			Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
			
			if (!Geocoder.isPresent()) {
				location = reverseLocationByWebAPI(address);
			} else {
				List<Address> addresses = null;
				
				try {
					addresses = geocoder.getFromLocationName(address, 1);
				} catch (IOException e) {
					// On IOException, addresses stays null, so the validity check below routes the
					// request to the web API.
					e.printStackTrace();
				}
				
				if (addresses != null && addresses.size() > 0 ) {
					Address addr = addresses.get(0);
					location = new LatLng(addr.getLatitude(), addr.getLongitude());				
				}
				
				// The web request also runs when the Geocoder's coordinates, or the NaN default
				// left when it found no address, do not pass CommonUtil.isValidLatLng.
				if (location == null || !CommonUtil.isValidLatLng(location.latitude, location.longitude)) {
					location = reverseLocationByWebAPI(address);				
				}
			}
			
			if (location != null && CommonUtil.isValidLatLng(location.latitude, location.longitude)) {
				sLocationCache.put(key, location);
			}			
		}
		
		return location;
	}

	private LatLng reverseLocationByWebAPI(String address) {
		LatLng location = new LatLng(Double.NaN, Double.NaN);

		// Only the address is Uri.encode'd, so spaces and commas in it are escaped; the base URL
		// and key come from string resources.
		String params = String.format("%smaps/api/geocode/json?address=%s&sensor=false&key=%s", getContext().getString(R.string.GoogleWebAPIURL), Uri.encode(address), getContext().getString(R.string.GoogleServerAPIKey));

		try {					
			CommonRestClient client = new CommonRestClient(getContext());

			JSONObject json =  client.makeHttpGet(params, null);
			if (json != null) {

				JSONArray results = json.optJSONArray("results");
				if (results != null && results.length() > 0) {
					JSONObject result = (JSONObject) results.get(0);
					JSONObject geometry = result.optJSONObject("geometry");
					// If "geometry" or "location" is missing, the dereference below throws and the
					// catch returns the NaN default.
					JSONObject locationObj = geometry.optJSONObject("location");

					// org.json's optDouble yields NaN for a missing field, so a partial response
					// is not cached by reverseLocation.
					location = new LatLng(locationObj.optDouble("lat"), locationObj.optDouble("lng"));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return location;
	}	
	
	public String reverseAddress(double latitude, double longitude) {
		String address = "";

		// Points that round to the same three decimals share one cached address.
		String key = MathUtils.round(latitude, 3) + "," + MathUtils.round(longitude, 3);
		if (sAddressCache.containsKey(key)) {
			address = sAddressCache.get(key);		
		} else {
			Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());

			if (!Geocoder.isPresent()) {
				address = reverseAddressByWebAPI(latitude, longitude);
			} else {
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(latitude, longitude, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (addresses != null && addresses.size() > 0 ) {
					Address addr = addresses.get(0);
					address = composeAddressText(addr);
				}

				// The text is also empty when the Geocoder address had no city, state or country,
				// and that case falls back to the web too.
				if (TextUtils.isEmpty(address)) {
					address = reverseAddressByWebAPI(latitude, longitude);				
				}
			}

			if (!TextUtils.isEmpty(address)) {
				sAddressCache.put(key, address);
			}			
		}

		return address;
	}
	
	private String reverseAddressByWebAPI(double latitude, double longitude) {
		String address = "";
		
		String params = String.format("%smaps/api/geocode/json?latlng=%s,%s&key=%s", getContext().getString(R.string.GoogleWebAPIURL), String.valueOf(latitude), String.valueOf(longitude), getContext().getString(R.string.GoogleServerAPIKey));

		try {					
			CommonRestClient client = new CommonRestClient(getContext());

			JSONObject json =  client.makeHttpGet(params, null);
			if (json != null) {
				JSONArray results = json.optJSONArray("results");
				if (results != null && results.length() > 0) {
					JSONObject addrObj = (JSONObject) results.get(0);
					// Converting the JSON into an Address lets the web path reuse
					// composeAddressText, so both paths give the same format.
					Address addr = convertToAddress(addrObj);
					address = composeAddressText(addr);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return address;
	}
	
	private Address convertToAddress(JSONObject addrObj) throws JSONException {
		Address addr = new Address(Locale.ENGLISH);
		
		String formattedAddress = JSONUtils.optString(addrObj, "formatted_address");
		
		if (!TextUtils.isEmpty(formattedAddress)) {
			String []splitted = formattedAddress.split(",");
			for (int i=0; i < splitted.length; i++) {
				addr.setAddressLine(i, splitted[i].trim());
			}
		}
			
		JSONArray addrCompnJSON = addrObj.optJSONArray("address_components");
		if (addrCompnJSON != null && addrCompnJSON.length() > 0) {
			updateAddressComponents(addr, addrCompnJSON);
		}
		
		JSONObject geomJSON = addrObj.optJSONObject("geometry");
		if (geomJSON != null) {
			JSONObject location = geomJSON.optJSONObject("location");
			if (location != null) {
				addr.setLatitude(JSONUtils.optDouble(location, "lat"));
				addr.setLongitude(JSONUtils.optDouble(location, "lng"));
			}
		}
		
		return addr;
	}

	/**
	 * Each component sets at most one field: the first type check in this order that matches wins,
	 * and a later component of the same type overwrites an earlier one. A component without
	 * "types" throws JSONException to the caller.
	 */
	private Address updateAddressComponents(Address addr, JSONArray addrCompnJSON) throws JSONException {
	
		for (int i=0; i < addrCompnJSON.length(); i++) {
			JSONObject addrComonObj = addrCompnJSON.getJSONObject(i);
			String shortName = JSONUtils.optString(addrComonObj, "short_name");
			
			String longName = JSONUtils.optString(addrComonObj, "long_name");
			
			ArrayList<String> typeList = JSONUtils.convertToList(addrComonObj.getJSONArray("types"), String.class);
			
			if (typeList.contains("street_address")) {
				addr.setFeatureName(longName);
			} else if (typeList.contains("route")) {
				addr.setThoroughfare(shortName);
			} else if (typeList.contains("locality")) {
				addr.setLocality(longName);
			} else if (typeList.contains("sublocality")) {
				addr.setSubLocality(longName);
			} else if (typeList.contains("administrative_area_level_1")) {
				addr.setAdminArea(longName);
			} else if (typeList.contains("country")) {
				addr.setCountryName(longName);
				addr.setCountryCode(shortName);
			} else if (typeList.contains("postal_code")) {
				addr.setPostalCode(longName);
			}			
		}
		
		return addr;
	}
	
	/**
	 * Gives the city followed by the state, or by the country when the state is null. For example,
	 * "Springfield" and "Illinois" give "Springfield, Illinois". An empty but non-null state adds
	 * nothing and also skips the country.
	 */
	private String composeAddressText(Address address) {
		
		String state = address.getAdminArea();
		String city = address.getLocality();
		String country = address.getCountryName();
		
		String tmp = "";
		
		tmp = addAddressToken (tmp, city);
		
		if (state != null) {
			tmp = addAddressToken (tmp, state);
		} else {
			tmp = addAddressToken (tmp, country);
		}
		
		// Removes the trailing ", " that addAddressToken leaves after the last token.
		tmp = tmp.replaceAll(", $", "" );
		
		return tmp;
	}

	private String addAddressToken(String fullAddress, String token) {
		// Null or empty tokens add nothing, so no doubled separators appear.
		return fullAddress + (token != null && token.length() != 0 ? token + ", " : "");
	}	
}
