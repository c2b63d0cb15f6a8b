/*
 * Pages through the reviews of one listing on an AbstractBaseTask background thread. Param turns
 * the listing id, type, user id, start index and page size into a query string. MoreReviewCore
 * appends that string and the API key to the review path, issues a GET and builds one Review per
 * element of the reply's data array. The static core can also be called directly with a Context.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;
import android.util.Log;

import com.pelvatix.android.framework.network.RestClient;
import com.pelvatix.android.framework.task.AbstractBaseTask;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.Review;
import com.pelvatix.visual411.FiOS.network.constant.WebServiceUrl;
import com.pelvatix.visual411.FiOS.task.AsyncTaskHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreReviewTask extends
		AbstractBaseTask<MoreReviewTask.Param, Void, List<Review>> {
	private static final String LOG_TAG = MoreReviewTask.class.getSimpleName();
	private static final String PATH = "moreReview";

	public static class Param {
		private String listingId;
		private ListingType listingType;
		private String userId;
		private int startIndex;
		private int pageSize;

		/**
		 * This short form starts at the first review and asks for 5 reviews.
		 */
		public Param(String listingId, ListingType listingType, String userId) {
			this.listingId = listingId;
			this.listingType = listingType;
			this.userId = userId;

			this.startIndex = 0;
			this.pageSize = 5;
		}

		/**
		 * The argument order differs from the other constructor: userId comes before listingType
		 * here.
		 */
		public Param(String listingId, String userId, ListingType listingType,
				int startIndex, int pageSize) {
			this.listingId = listingId;
			this.userId = userId;
			this.listingType = listingType;
			this.startIndex = startIndex;
			this.pageSize = pageSize;
		}

		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/**
		 * Values are inserted as they stand, in a fixed order. For listingId "A1", a type value of
		 * 2, userId "u" and the defaults, this gives
		 * "listingId=A1&listingType=2&userId=u&startIndex=0&pageSize=5". A null id or user id is
		 * written as the text null by String.format.
		 */
		public String toQueryString() {
			StringBuilder builder = new StringBuilder();

			builder.append(String.format("listingId=%s", listingId));
			builder.append("&");
			builder.append(String.format("listingType=%d",
					listingType.getValue()));
			builder.append("&");
			builder.append(String.format("userId=%s", userId));
			builder.append("&");
			builder.append(String.format("startIndex=%d", startIndex));
			builder.append("&");
			builder.append(String.format("pageSize=%d", pageSize));

			return builder.toString();
		}
	}

	private final Context context;

	public static class MoreReviewCore {
		public static ArrayList<Review> doInBackground(Context context,
				Param param) {

			// The result stays null unless the reply succeeds with a non-empty data array. Callers
			// therefore get null, never an empty list, for no reviews, an unsuccessful reply or an
			// exception.
			ArrayList<Review> result = null;

			try {
				// The query string is placed first, so the API key step receives a path that
				// already contains '?'.
				String targetPath = String.format("%s?%s", PATH,
						param.toQueryString());
				// ### Added Mobile Services API Key
				targetPath = AsyncTaskHelper.appendAPIKeyToRequestPath(context,
						targetPath);

				RestClient restClient = new RestClient(context, WebServiceUrl.BASE_COMMON_WS_URL(context));
				JSONObject rootObj = restClient.makeHttpGet(targetPath, null);

				if (rootObj.getBoolean("isSuccessful")) {
					JSONArray jsonData = rootObj.getJSONArray("data");
					if (jsonData.length() > 0) {
						result = new ArrayList<Review>();
						for (int i = 0; i < jsonData.length(); i++) {
							result.add(new Review(jsonData.getJSONObject(i)));
						}
					}
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}
			return result;
		}
	}

	public MoreReviewTask(Context context) {
		this.context = context;
	}

	@Override
	protected List<Review> doInBackground(Param... args) {
		// Only the first Param is used; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		Param param = args[0];
		return MoreReviewCore.doInBackground(context, param);
	}
}
