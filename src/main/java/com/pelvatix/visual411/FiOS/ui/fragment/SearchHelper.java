/*
 * Starts a local search from a search parameter object. It first settles the location and
 * coordinates, and expires the nearby-offers cache when the location changes to one with a valid
 * format. It then checks the location offline and saves it as the recent location. A valid
 * location leads to a deduplicated recent-search entry, a Google Analytics event and the start of
 * SearchResultActivity; an invalid one shows an alert instead.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.data.model.Recent;
import com.pelvatix.visual411.FiOS.data.service.RecentService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.SearchResultActivity;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SearchHelper
{

	public static boolean performSearch(Activity activity, LocalSearchTask.Param localSearchParam, String location, double latitude, double longitude)
	{
		boolean isValidLocation = false;
		String locationToSearch = "";

        AppSettings appSettings = new AppSettings(activity);

        // A location already in the parameter wins over the location argument; the coordinates
        // always come from the arguments.
        if (!TextUtils.isEmpty(localSearchParam.getLocation()))
            locationToSearch = localSearchParam.getLocation();
        else
            locationToSearch = location;

        localSearchParam.setLocation(locationToSearch);
        localSearchParam.setLatitude(latitude);
        localSearchParam.setLongitude(longitude);

        // This comparison must run before verifyLocationOffline, which overwrites the stored
        // recent location.
        if ((appSettings.getRecentLocation() == null) ||
            (!appSettings.getRecentLocation().equals(locationToSearch)))
        {
            if (CommonUtil.validateLocationFormat(locationToSearch))
            {
                // Location changed: expire the cached nearby offers
                Visual411Application.NEARBY_OFFERS_EXPIRE = new Date();
            }
        }

        // Save provided location as recent location string
        isValidLocation = verifyLocationOffline(activity, locationToSearch, latitude, longitude, true);

        if (isValidLocation)
        {
            String category = localSearchParam.getCategory();
            // Coupon searches are recorded under the category "Coupons" whatever category the
            // parameter holds.
            if (localSearchParam.isCoupon()) category = "Coupons";

            // Save recent search
            Recent recentSearch = new Recent(localSearchParam.getKeyword(), category, locationToSearch);
            addRecent(activity, recentSearch);

            // Google Analytics
            String category_GA = "Search";
            String eventActionRequest_GA = "";
            String eventLabelRequest_GA = "";

            // A keyword takes precedence over a category; with neither, the event is labeled as a
            // coupon search.
            if (!TextUtils.isEmpty(localSearchParam.getKeyword()))
            {
                eventActionRequest_GA = "Keyword Search";
                eventLabelRequest_GA = localSearchParam.getKeyword();

            }
            else if (!TextUtils.isEmpty(localSearchParam.getCategory()))
            {
                eventActionRequest_GA = "Category Search";
                eventLabelRequest_GA = localSearchParam.getCategory();
            }
            else
            {
                eventActionRequest_GA = "Coupon Search";
                eventLabelRequest_GA = "Coupons";
            }

            GoogleTracker.trackCategory(activity, category_GA, eventActionRequest_GA, eventLabelRequest_GA);

            // Execute search
            Intent intent = SearchResultActivity.createIntent(activity, localSearchParam, locationToSearch, localSearchParam.isCoupon());
            activity.startActivity(intent);
        }
        else
            AlertCreator.createMessageAlert(activity.getString(R.string.app_name), R.string.invalid_location, activity).show();

        return isValidLocation;
	}

	
	@SuppressLint("DefaultLocale")
	private static void addRecent(Context context, Recent recent)
	{
		RecentService recentService = new RecentService(context);

		List<Recent> recents = recentService.getRecents();

		Boolean exist = false;

		if (recents != null)
		{
			Iterator<Recent> iterator = recents.iterator();
			while (iterator.hasNext())
			{
				Recent item = iterator.next();
				// Stays false when neither keywords nor categories are both present, so such
				// entries never count as duplicates.
				Boolean keywordOrCategory = false;

				if (!TextUtils.isEmpty(item.getKeyword()) && !TextUtils.isEmpty(recent.getKeyword()))
					keywordOrCategory = item.getKeyword().toLowerCase().equals(recent.getKeyword().toLowerCase());
				else if (!TextUtils.isEmpty(item.getCategory()) && !TextUtils.isEmpty(recent.getCategory()))
					keywordOrCategory = item.getCategory().toLowerCase().equals(recent.getCategory().toLowerCase());

				Boolean location = item.getLocation().equals(recent.getLocation());
				if (location && keywordOrCategory)
				{
					// Has exist
					exist = true;
					break;
				}
			}
		}

		if (!exist)
			recentService.addRecent(recent);
	}

	/**
	 * Saves the location, and the coordinates only when they form a valid pair, when the location
	 * is valid and saving is requested. If the coordinates are not valid, the previously stored
	 * ones remain and the nearby-offers loader goes on using them.
	 */
	public static boolean verifyLocationOffline(Context context, String location, double latitude, double longitude, Boolean saveRecentLocation)
	{
		boolean isValid = CommonUtil.verifyLocationOffline(location, latitude, longitude);

		if (isValid)
		{
			if (saveRecentLocation)
			{
				AppSettings appSettings = new AppSettings(context);
				appSettings.setRecentLocation(location);

				boolean isGeoCodable = CommonUtil.isValidLatLng(latitude, longitude);
				if (isGeoCodable)
				{
					LatLng latLng = new LatLng(latitude, longitude);
					appSettings.setRecentGeoCoding(latLng);
				}
			}
		}

		return isValid;
	}
}
