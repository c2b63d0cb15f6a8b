/*
 * Loads horoscope entries in the background and lists one inflated row for each entry, under a
 * "want more" link. onViewCreated binds the views first, because the loader callbacks use those
 * fields, and then restarts the loader. The callbacks switch between progress and content and
 * append one row for each element of the "data" array in the returned JSON. A click on the link
 * first runs a notification task and opens a website in the browser from that task's callback.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.android.framework.network.URLUtils;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.rest.CustomNotificationTask;
import com.pelvatix.visual411.FiOS.task.rest.GetHoroscopesTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopesFragment extends Fragment {

	private static final int LOADER_GET_HOROSCOPE_INT = 1700;
	private View mProgressView;
	private RelativeLayout mWantMoreLayout;
	private LinearLayout mListLayout;
	private RelativeLayout mNoResultsText;
	

	public HoroscopesFragment() {

	}

	/**
	 * The address argument is not read; an empty Bundle is passed on, so the new fragment gets no
	 * arguments.
	 */
	public static HoroscopesFragment createFragment(String address) {
		Bundle args = new Bundle();
		return HoroscopesFragment.createFragment(args);
	}

	public static HoroscopesFragment createFragment(Bundle args) {
		HoroscopesFragment f = new HoroscopesFragment();
		// A null or empty bundle leaves the arguments unset.
		if (args != null && !args.isEmpty()) {
			f.setArguments(args);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_horoscopes, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressView = view.findViewById(R.id.progressContainer);
		mWantMoreLayout = (RelativeLayout) view.findViewById(R.id.want_more_section);
		mNoResultsText = (RelativeLayout) view.findViewById(R.id.noresults_containter);
		
		// Progress is shown before the loader starts, so the screen never appears blank.
		mProgressView.setVisibility(View.VISIBLE);
		mListLayout = (LinearLayout) view.findViewById(R.id.horoscopes_linear_content);
		
		// restartLoader drops any earlier loader with this id, so each new view fetches afresh
		// instead of getting a cached result.
		getLoaderManager().restartLoader(LOADER_GET_HOROSCOPE_INT, null,
				new LoaderManager.LoaderCallbacks<JSONObject>() {
					@Override
					public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
						setContentshow(false);
						GetHoroscopesTask task = new GetHoroscopesTask(getActivity());
						task.forceLoad();
						return task;
					}

					@Override
					public void onLoaderReset(Loader<JSONObject> loader) {
						setContentshow(false);
					}

					@Override
					public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
						setContentshow(true);
						// The "want more" section appears once loading finishes, even for a null
						// result or a parse error. It is hidden again only when the data array is
						// missing or empty.
						if (mWantMoreLayout != null) {
							mWantMoreLayout.setVisibility(View.VISIBLE);
						}
						if (result != null) {
							try {
								// optJSONArray gives null for a missing or non-array "data" field
								// instead of throwing, which the checks below rely on.
								JSONArray dataArray = result.optJSONArray("data");
								if (dataArray != null && dataArray.length() > 0) {
									// Rows are stacked without dividers over a transparent
									// background.
									mListLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
									mListLayout.setBackgroundResource(android.R.color.transparent);

									// Rows are appended to the layout's existing children in array
									// order.
									for (int i = 0; i < dataArray.length(); i++) {
										
										JSONObject jsonObject = dataArray.getJSONObject(i);
										addRow(jsonObject, mListLayout);
									}
								} else {
									if (dataArray == null || dataArray.length() == 0) {
										mNoResultsText.setVisibility(View.VISIBLE);
										mWantMoreLayout.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								// A parse error, such as an element that is not an object, is only
								// logged; rows added before it stay visible.
								e.printStackTrace();
							}	
						}
					}
				});
		
		View wantMore = getView().findViewById(R.id.want_more_button);
		wantMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
								
				final String url = "http://www.theastrologer.com/";
				final Uri uriUrl = Uri.parse(URLUtils.refineProtocol(url));
				
				CustomNotificationTask notificationTask = new CustomNotificationTask(getActivity());
				
				// The browser opens once the click notification has finished, whether it succeeded
				// or failed, and only while the screen is still shown.
				TaskCallback<Void> launchBrowserCallback = new TaskCallback<Void>() {
					@Override
					public void onTaskPreLoad() {
					}

					@Override
					public void onTaskError(Exception ex) {
						onTaskComplete(null);
					}

					@Override
					public void onTaskComplete(Void result) {
						// A detached fragment cannot start activities, so the browser is skipped
						// if the fragment is no longer added.
						if (!isAdded()) return;
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);
					}
				};
				notificationTask.setDelegate(launchBrowserCallback);
				AppSettings appSettings = new AppSettings(getActivity());
				// Tags the click with fixed strings and the user's ID from settings.
				CustomNotificationTask.Param clickEventParam = new CustomNotificationTask.Param("Horoscope", "Click", "Learn More", appSettings.getUserID());
				notificationTask.execute(clickEventParam);			
			}
		});
	}
	
	/**
	 * The progress indicator and the list are never visible together.
	 */
	private void setContentshow (boolean show) {
		if (show) {
			mProgressView.setVisibility(View.GONE);
			mListLayout.setVisibility(View.VISIBLE);
		} else {
			mProgressView.setVisibility(View.VISIBLE);
			mListLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflates one row without attaching it, fills its title, date and content from the entry,
	 * then adds it to the parent.
	 */
	private LinearLayout addRow(JSONObject obj, LinearLayout viewLayoutParent) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.horoscope_item, viewLayoutParent, false);
		String title = obj.optString("Zodiac", "");
		String date = obj.optString("Dates", "");
		String content = obj.optString("LongContent", "");
		// LongContent is preferred. An empty value or the literal "null", which optString returns
		// for a JSON null, falls back to ShortContent.
		if (StringUtils.isNullOrEmpty(content) || content.equalsIgnoreCase("null")) {
			content = obj.optString("ShortContent", "");
		}
		
		// The date is wrapped in parentheses only when it neither starts with "(" nor ends with
		// ")": "X - Y" becomes "(X - Y)", while "(X - Y)" is left unchanged.
		if (date.length() > 0 && !date.startsWith("(") && !date.endsWith(")")) { 
			date = String.format("(%s)", date);			
		}
		
		((TextView)view.findViewById(R.id.astro_title)).setText(title);
		((TextView)view.findViewById(R.id.astro_date)).setText(date);
		((TextView)view.findViewById(R.id.astro_content)).setText(content);
		viewLayoutParent.addView(view);
		return viewLayoutParent;
	}
}
