package com.pelvatix.visual411.FiOS.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.setting.AppSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Static helpers shared by the app: location checks, expiry dates, connectivity, listing badges
 * and listing click tracking.
 */
public class CommonUtil {

	/**
	 * False for NaN, for values out of range, and for (0, 0), which is what a missing position
	 * reads as from a Bundle or the favorites table.
	 */
	public static boolean isValidLatLng(double latitude, double longitude) {
		return !Double.isNaN(latitude) && !Double.isNaN(longitude)
				&& latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
				&& !(latitude == 0 && longitude == 0);
	}

	/**
	 * A US ZIP code: 5 digits, optionally followed by "-" and 4 more, e.g. "62701" or
	 * "62701-1234".
	 */
	public static boolean isZipCodeFormat(String text) {
		return text != null && text.trim().matches("\\d{5}(-\\d{4})?");
	}

	/**
	 * A ZIP code, or text with at least one letter such as "Springfield, IL". Null, blank and
	 * other digit-only text are refused.
	 */
	public static boolean validateLocationFormat(String location) {
		return isZipCodeFormat(location) || (location != null && location.matches("(?s).*\\p{L}.*"));
	}

	/**
	 * Checks a location without the network: valid when the text passes validateLocationFormat or
	 * the coordinates pass isValidLatLng.
	 */
	public static boolean verifyLocationOffline(String location, double latitude, double longitude) {
		return validateLocationFormat(location) || isValidLatLng(latitude, longitude);
	}

	/**
	 * True when the date is null or not in the future.
	 */
	public static boolean isExpired(Date expireDate) {
		return expireDate == null || !new Date().before(expireDate);
	}

	/**
	 * Now plus amount of the given Calendar field, e.g. (Calendar.HOUR, 1) is one hour from now.
	 */
	public static Date getExpireFromCurrent(int calendarField, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendarField, amount);
		return calendar.getTime();
	}

	/**
	 * A random UUID, stored once as the user id.
	 */
	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}

	public static boolean isConnectivityAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Shows the "unable to retrieve network data" alert when there is no connectivity.
	 */
	public static void verifyConnectivity(Activity activity) {
		if (!isConnectivityAvailable(activity)) {
			AlertCreator.createMessageAlert(activity.getString(R.string.app_name),
					R.string.unable_retrieve_network_data, activity).show();
		}
	}

	/**
	 * The badge of a coupon, deal or Spotzot listing, or 0 for none.
	 */
	public static int getDrawableFromListingType(ListingType type) {
		return getDrawableFromListingType(type, false);
	}

	/**
	 * As getDrawableFromListingType(ListingType), with the "new offers" badge when isUpdate is
	 * true.
	 */
	public static int getDrawableFromListingType(ListingType type, boolean isUpdate) {
		int drawable = 0;
		if (type == ListingType.COUPON) {
			drawable = isUpdate ? R.drawable.icon_coupon_new : R.drawable.icon_coupon;
		} else if (type == ListingType.DEAL) {
			drawable = isUpdate ? R.drawable.icon_deal_new : R.drawable.icon_deal;
		} else if (type == ListingType.SPOTZOT) {
			drawable = isUpdate ? R.drawable.icon_spotzot_new : R.drawable.icon_spotzot;
		}
		return drawable;
	}

	/**
	 * Tracks a view of the listing's details.
	 */
	public static void trackListingClickEvent(ListingItem item, Context context) {
		AppSettings appSettings = new AppSettings(context);
		GoogleTracker.trackListing(context, "Listing Info", "Click", item.getName(),
				appSettings.getUserID(), item.getType(), item.getId(), item.getProviderName());
	}

	/**
	 * Tracks a view of the details of a listing opened from the nearby offers.
	 */
	public static void trackNearbyListingClickEvent(ListingItem item, Context context) {
		AppSettings appSettings = new AppSettings(context);
		GoogleTracker.trackListing(context, "Listing Info", "Click - Nearby",
				String.format("%s - %s", item.getName(), item.getId()), appSettings.getUserID(),
				item.getType(), item.getId(), item.getProviderName());
	}
}
