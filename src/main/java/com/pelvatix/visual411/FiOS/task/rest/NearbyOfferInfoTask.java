/*
 * Retrieves the listing details behind a nearby offer and parses them into a ListingItem on a
 * support-library loader thread. A Callbacks subclass supplies a ready Param through getParam, and
 * onCreateLoader wraps it in a new loader and starts it immediately. The loader POSTs the Param's
 * JSON to the nearby-offer path and builds a ListingItem from the reply's data object. An
 * unsuccessful reply, absent data or any exception leaves the result null.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyOfferInfoTask extends android.support.v4.content.AsyncTaskLoader<ListingItem> {
	private static final String LOG_TAG = NearbyOfferInfoTask.class.getSimpleName();
	private static final String PATH = "nearbyOfferInfo";
	
	/**
	 * Subclasses must provide getParam and onLoadFinished. getParam is called once per
	 * onCreateLoader, so it should return the selection current at that moment.
	 */
	public static abstract class Callbacks implements
	LoaderManager.LoaderCallbacks<ListingItem> {
		private Context mContext;

		public abstract Param getParam();

		public Callbacks(Context context) {
			mContext = context;
		}

		@Override
		public Loader<ListingItem> onCreateLoader(int id, Bundle args) {
			NearbyOfferInfoTask task = new NearbyOfferInfoTask(mContext, getParam());
			// forceLoad is needed to start the work because onStartLoading is not overridden.
			task.forceLoad();

			return task;
		}

		@Override
		public void onLoaderReset(Loader<ListingItem> loader) {

		}
	}
	
	/**
	 * Serializable, so the offer selection can be kept in a Bundle. Every field can be changed
	 * through setters, and the loader holds this same object, so edits made before loading runs
	 * are seen by it.
	 */
	public static class Param implements Serializable {
		private static final long serialVersionUID = 8741427754650309398L;

		private String id;
		private String providerName;
		private String signature;
		private String userID;
		private String keyword;
		
		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}
		
		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
		
		/**
		 * @return the providerName
		 */
		public String getProviderName() {
			return providerName;
		}
		
		/**
		 * @param providerName the providerName to set
		 */
		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}
		
		/**
		 * @return the signature
		 */
		public String getSignature() {
			return signature;
		}
		
		/**
		 * @param signature the signature to set
		 */
		public void setSignature(String signature) {
			this.signature = signature;
		}

		/**
		 * @return the userID
		 */
		public String getUserID() {
			return userID;
		}

		/**
		 * @param userID the userID to set
		 */
		public void setUserID(String userID) {
			this.userID = userID;
		}

		/**
		 * @return the keyword
		 */
		public String getKeyword() {
			return keyword;
		}

		/**
		 * @param keyword the keyword to set
		 */
		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		/**
		 * Any of the five values may be null; toJSONObject then omits the matching key, because
		 * JSONObject.put drops a key given a null value.
		 */
		public Param(String id,
				String providerName, String signature, String userID,
				String keyword) {
			super();
			this.id = id;
			this.providerName = providerName;
			this.signature = signature;
			this.userID = userID;
			this.keyword = keyword;
		}

		public JSONObject toJSONObject(Context context) throws JSONException {

			JSONObject rootObj = new JSONObject();

			rootObj.put("ID", id);
			rootObj.put("ProviderName", providerName);
			rootObj.put("Signature", signature);
			rootObj.put("Keyword", keyword);
			rootObj.put("UserID", userID);
			rootObj.put("Format", "json");
			rootObj.put("Version", context.getString(R.string.MobileServicesAPIVersion));
			// The API key travels in the body here as well as being appended to the request path
			// by loadInBackground.
			rootObj.put("apiKey", context.getString(R.string.MobileServicesAPIKey));

			return rootObj;
		}
	}
	
	private Param mParams;
	
	public NearbyOfferInfoTask(Context context, Param params) {
		super(context);
		
		mParams = params;
	}

	@Override
	public ListingItem loadInBackground() {
		ListingItem listingItem = null;
		
		try {
			String targetPath = AsyncTaskHelper
					.appendAPIKeyToRequestPath(getContext(), PATH);
			RestClient restClient = new RestClient(getContext(), WebServiceUrl.BASE_COMMON_WS_URL(getContext()));
			JSONObject rootObj = restClient.makeHttpPost(targetPath,
					mParams.toJSONObject(getContext()));

			if (rootObj.getBoolean("isSuccessful")) {
				// optJSONObject returns null when data is missing or not an object, so such a
				// reply yields a null result instead of throwing.
				JSONObject data = rootObj.optJSONObject("data");
				if (data != null) {
					listingItem = new ListingItem(data);
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		
		return listingItem;
	}
}
