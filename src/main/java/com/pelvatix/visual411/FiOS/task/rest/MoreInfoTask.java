/*
 * Fetches the detailed record for one listing and parses it into a ListingItem on a
 * support-library loader thread. Callbacks builds the Param from the subclass's getListingItem
 * plus the stored user id, then creates the loader and starts it at once. The loader POSTs the
 * Param's JSON to the more-info path and returns a ListingItem built from the reply's data object.
 * Failed or unsuccessful requests give null, which the subclass's onLoadFinished has to handle.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInfoTask extends android.support.v4.content.AsyncTaskLoader<ListingItem> {
	private static final String LOG_TAG = MoreInfoTask.class.getSimpleName();
	private static final String PATH = "moreInfo";

	/**
	 * Subclasses supply getListingItem and onLoadFinished; the latter is not implemented here.
	 */
	public static abstract class Callbacks implements
			LoaderManager.LoaderCallbacks<ListingItem> {
		private Context mContext;

		public abstract ListingItem getListingItem();

		public Callbacks(Context context) {
			mContext = context;
		}

		@Override
		public Loader<ListingItem> onCreateLoader(int id, Bundle args) {
			ListingItem listingItem = getListingItem();
			Param param = null;

			// If reading the listing or the user id throws, the error is only printed and param
			// stays null. The loader is still created, and its load then fails inside its own try
			// block and returns null.
			try {
				param = new Param(listingItem.getId(), listingItem.getName(),
						listingItem.getProviderName(), listingItem.getType(),
						listingItem.getSignature(), new AppSettings(mContext)
								.getUserID());
			} catch (Exception e) {
				e.printStackTrace();
			}

			MoreInfoTask task = new MoreInfoTask(mContext, param);
			// forceLoad starts the background load immediately, since this loader does not
			// override onStartLoading.
			task.forceLoad();

			return task;
		}

		@Override
		public void onLoaderReset(Loader<ListingItem> loader) {

		}
	}

	public static class Param {
		private String listingId;
		private String listingName;
		private String listingProvider;
		private ListingType listingType;
		private String signature;
		private String userId;

		public Param(String listingId, String listingName,
				String listingProvider, ListingType listingType,
				String signature, String userId) {
			this.listingId = listingId;
			this.listingName = listingName;
			this.listingProvider = listingProvider;
			this.listingType = listingType;
			this.signature = signature;
			this.userId = userId;
		}

		public JSONObject toJSONObject(Context context) throws JSONException {
			JSONObject rootObj = new JSONObject();

			rootObj.put("ID", listingId);
			rootObj.put("ListingName", listingName);
			rootObj.put("ListingProvider", listingProvider);
			// listingType must not be null, as getValue is called on it.
			rootObj.put("ListingType", listingType.getValue());
			rootObj.put("Signature", signature);
			rootObj.put("UserId", userId);
			rootObj.put("Format", "json");
			rootObj.put("Version", context.getString(R.string.MobileServicesAPIVersion));

			return rootObj;
		}
	}

	private Param mParam;

	public MoreInfoTask(Context context, Param param) {
		super(context);

		mParam = param;
	}

	@Override
	public ListingItem loadInBackground() {
		try {
			String targetPath = AsyncTaskHelper
					.appendAPIKeyToRequestPath(getContext(), PATH);
			RestClient restClient = new RestClient(getContext(), WebServiceUrl.BASE_COMMON_WS_URL(getContext()));
			JSONObject rootObj = restClient.makeHttpPost(targetPath,
					mParam.toJSONObject(getContext()));

			// No setException is called in this method. A false isSuccessful, a missing data
			// object or any thrown error all end as a plain null result.
			if (rootObj.getBoolean("isSuccessful")) {
				JSONObject jsonData = rootObj.getJSONObject("data");
				return new ListingItem(jsonData);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}

		return null;
	}
}
