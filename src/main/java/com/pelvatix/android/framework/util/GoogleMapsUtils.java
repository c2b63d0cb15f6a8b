package com.pelvatix.android.framework.util;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Utils to create Google Map's intents
 * 
 */
public class GoogleMapsUtils {

	/**
	 *  Show map pin at the specified location.
	 *  <br>
	 *  e.g <b>geo:12.34,56.78</b>
	 */
	public static Intent createIntentForLocation(double latitude, double longitude) {
		// Locale.ENGLISH keeps the decimal separator a dot, because a comma would split the
		// coordinate pair. %f prints six decimals, for example geo:12.340000,56.780000.
		String googleMapUri = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapUri));
	}
	
		/**
		 *  Show map pin at the specified location.
		 *  <br>
		 *  e.g <b>geo:0,0?q=Street+name,+City+name,+Country+name </b>
		 */
		public static Intent createIntentForLocation(String address) {
			// Only surrounding whitespace is trimmed, and the address is otherwise inserted as
			// given, so the caller supplies forms like '+' for spaces. A null address throws.
			String googleMapUri = String.format(Locale.ENGLISH, "geo:0,0?q=%s", address.trim());
			return new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapUri));
		}

	/**
	 *  Open Google Map application with routing information.
	 */
	public static Intent createIntentForGetDirections(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		// Locale.ENGLISH keeps dots inside the saddr and daddr pairs regardless of the device
		// locale.
		String googleMapUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", fromLatitude, fromLongitude,
				toLatitude, toLongitude);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapUri));
	}
	
		/**	
		 *  Open Google Map application with routing information,
		 *  from the current location to the specified destination
		 */
		public static Intent createIntentForGetDirections(double toLatitude, double toLongitude) {
			// With no saddr, the route starts from the current location.
			String googleMapUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", toLatitude, toLongitude);
			return new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapUri));
		}

	
	
	
	

}
