/*
 * Runs a paged local business search on a loader background thread. Param carries every search
 * setting and, through toJSONObject, turns them into a request body made of a
 * ListingSearchCriteria object plus Format and Version keys. loadInBackground passes the stored
 * Param to MobileService.localSearch and returns its response. Failures are logged, recorded with
 * setException and yield null.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.util.Log;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.BusinessListingType;
import com.pelvatix.visual411.FiOS.constant.SortType;
import com.pelvatix.visual411.FiOS.data.model.LocalSearchResponse;
import com.pelvatix.visual411.FiOS.data.service.remote.MobileService;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class LocalSearchTask extends AsyncTaskLoader<LocalSearchResponse> {
	private static final String LOG_TAG = LocalSearchTask.class.getSimpleName();

	/**
	 * Default number of results per page, used as the field's initial value and set again by the
	 * Param constructor.
	 */
	public static final int PAGE_SIZE = 25;

	/**
	 * Serializable, so a Param can be written into a Bundle or Intent and restored; any field
	 * added later must be serializable too.
	 */
	public static class Param implements Serializable {
		private static final long serialVersionUID = -7731900275776629967L;
		/**
		 * When true, toJSONObject ignores businessListingTypes and requests only the Coupon and
		 * Deal types.
		 */
		private boolean isCoupon = false;
		private String category;
		private String keyword;
		private String location;
		private String userId;
		private int pageIndex;
		private SortType sortType;
		private double latitude;
		private double longitude;
		private List<Integer> businessListingTypes;
		private List<String> excludeListingProvider;
		/**
		 * Sent only when true; a false value is expressed by leaving the IncludeMoreInfo key out.
		 */
		private boolean includeMoreInfo = false;
		private int pageSize = PAGE_SIZE;
		/**
		 * Unlike includeMoreInfo, this flag is always sent, defaulting to true.
		 */
		private boolean excludeOffers = true;

		/**
		 * Sorting starts at Distance, both coordinates at NaN, both list fields at new empty lists
		 * and the page size at PAGE_SIZE. The lists must stay non-null because toJSONObject calls
		 * size() on them.
		 */
		public Param(String userId, String category, String keyword,
				String location, int pageIndex) {

			this.userId = userId;
			this.category = category;
			this.keyword = keyword;
			this.location = location;
			this.pageIndex = pageIndex;
			this.sortType = SortType.Distance;
			this.latitude = Double.NaN;
			this.longitude = Double.NaN;
			setBusinessListingTypes(new ArrayList<Integer>());
			setExcludeListingProvider(new ArrayList<String>());
			setPageSize(PAGE_SIZE);
		}

		public JSONObject toJSONObject(Context context) throws JSONException {
			JSONObject rootObj = new JSONObject();
			JSONObject searchCriteria = new JSONObject();
			JSONArray bizListingTypes = new JSONArray();
			List<Integer> businessListingTypes = new ArrayList<Integer>();

			// Listing types are chosen in priority order: isCoupon gives [Coupon, Deal]; otherwise
			// a non-empty businessListingTypes is used as it is; otherwise Coupon, Deal and
			// NoOffers are all sent. For example, isCoupon false with an empty list sends all
			// three values.
			if (isCoupon) {
				businessListingTypes.add(BusinessListingType.Coupon.getValue());
				businessListingTypes.add(BusinessListingType.Deal.getValue());
			} else if (getBusinessListingTypes().size() > 0) {
				// This uses the caller's list itself, not a copy, and only reads it.
				businessListingTypes = getBusinessListingTypes();
			} else {
				businessListingTypes.add(BusinessListingType.Coupon.getValue());
				businessListingTypes.add(BusinessListingType.Deal.getValue());
				businessListingTypes
						.add(BusinessListingType.NoOffers.getValue());
			}

			// When no providers are excluded, the ExcludeListingProvider key is left out entirely
			// rather than sent as an empty array.
			if (getExcludeListingProvider().size() > 0) {
				JSONArray excludedArray = new JSONArray();

				for (String name : getExcludeListingProvider()) {
					excludedArray.put(name);
				}

				searchCriteria.put("ExcludeListingProvider", excludedArray);
			}

			if (getIsIncludeMoreInfo()) {
				searchCriteria.put("IncludeMoreInfo", true);
			}

			for (Integer i : businessListingTypes) {
				bizListingTypes.put(i.intValue());
			}

			searchCriteria.put("BusinessListingTypes", bizListingTypes);
			// JSONObject.put with a null value removes the key, so a null userId, location,
			// keyword or category is simply absent from the body.
			searchCriteria.put("UserID", userId);
			searchCriteria.put("Location", location);
			searchCriteria.put("PageSize", getPageSize());
			searchCriteria.put("Keyword", keyword);
			// sortType must not be null here, since getValue is called on it directly.
			searchCriteria.put("Sorting", sortType.getValue());
			searchCriteria.put("Category", category);
			searchCriteria.put("PageIndex", pageIndex);
			searchCriteria.put("ExcludeOffers", excludeOffers);

			// Latitude and Longitude are written as a pair and only when CommonUtil.isValidLatLng
			// accepts them; otherwise neither key appears.
			if (CommonUtil.isValidLatLng(latitude, longitude)) {
				searchCriteria.put("Latitude", latitude);
				searchCriteria.put("Longitude", longitude);
			}

			rootObj.put("ListingSearchCriteria", searchCriteria);
			rootObj.put("Format", "json");
			// Version is read from a string resource, so the context must be able to resolve the
			// app's resources.
			rootObj.put("Version", context.getString(R.string.MobileServicesAPIVersion));

			return rootObj;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public void setSortType(SortType sortType) {
			this.sortType = sortType;
		}

		public SortType getSortType() {
			return sortType;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public String getKeyword() {
			return keyword;
		}

		public String getCategory() {
			return category;
		}

		public String getLocation() {
			return location;
		}

		public boolean isCoupon() {
			return isCoupon;
		}

		public void setIsCoupon(boolean isCoupon) {
			this.isCoupon = isCoupon;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public List<Integer> getBusinessListingTypes() {
			return businessListingTypes;
		}

		/**
		 * Stores the caller's list by reference, so edits the caller makes afterwards show up in
		 * the next toJSONObject call.
		 */
		public void setBusinessListingTypes(List<Integer> businessListingTypes) {
			this.businessListingTypes = businessListingTypes;
		}

		public List<String> getExcludeListingProvider() {
			return excludeListingProvider;
		}

		public void setExcludeListingProvider(
				List<String> excludeListingProvider) {
			this.excludeListingProvider = excludeListingProvider;
		}

		public boolean getIsIncludeMoreInfo() {
			return includeMoreInfo;
		}

		public void setIsIncludeMoreInfo(boolean isIncludeMoreInfo) {
			this.includeMoreInfo = isIncludeMoreInfo;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public boolean isExcludeOffers() {
			return excludeOffers;
		}

		public void setExcludeOffers(boolean excludeOffers) {
			this.excludeOffers = excludeOffers;
		}
	}

	/**
	 * Held by reference, so changes a caller makes to the Param after construction are seen by the
	 * next loadInBackground.
	 */
	private Param mParam;

	public LocalSearchTask(Context context, Param param) {
		super(context);

		mParam = param;
	}

	@Override
	public LocalSearchResponse loadInBackground() {
		try {
			MobileService service = new MobileService(getContext());
			return service.localSearch(mParam);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			setException(e);
		}

		return null;
	}
}
