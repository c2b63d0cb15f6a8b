/*
 * Builds the home search screen: a category grid, a keyword field that autocompletes from a
 * suggestions content provider, a location field and a nested nearby-offers pane. Every search
 * path goes through checkLocation, which gets coordinates from mGeoCodingCache, geocodes the typed
 * address with a loader, or falls back to device location discovery. It then hands the LatLng to a
 * listener that starts the search or opens a screen. The flags mIsLocationTextChanged and
 * mDetectTextChangedEnable mark user edits to the location text, so the cached coordinates are
 * dropped on the next search. onCreate builds the location provider and starts the suggestion
 * sync, onStart refreshes the provider and onStop closes its connection.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.google.location.LocationProvider;
import com.pelvatix.android.framework.google.location.LocationProviderHelper;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingCategory;
import com.pelvatix.visual411.FiOS.constant.SortType;
import com.pelvatix.visual411.FiOS.data.model.Suggestion;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.GetSynchSuggestionsTask;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingByAddressTask;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingTask;
import com.pelvatix.visual411.FiOS.task.rest.CustomNotificationTask;
import com.pelvatix.visual411.FiOS.task.rest.LocalSearchTask;
import com.pelvatix.visual411.FiOS.ui.activity.HoroscopesActivity;
import com.pelvatix.visual411.FiOS.ui.activity.WeatherAndTrafficActivity;
import com.pelvatix.visual411.FiOS.ui.common.OnLoadCompleteListener;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.NearbyCouponsFragment;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;

import java.util.ArrayList;

/**
 * This is the model page of search screen, it show a search banner, contains
 * local searches and nearby offers.
 *
 */

public class HomeSearchFragment extends Fragment {

	
	/**
	 * One category cell: a string resource for the label, a drawable for the icon, and the
	 * category that performSearch(GridItem) dispatches on.
	 */
	private class GridItem {
		final int textResId;
		final int imageResId;
		final ListingCategory listingCategory;
		
		public GridItem(int textResId, int imageResId, ListingCategory listingCategory) {
			this.textResId = textResId;
			this.imageResId = imageResId;
			this.listingCategory = listingCategory;
		}
	}
	
	/**
	 * Holds the icon and label views of one grid cell, so a recycled cell is rebound without
	 * calling findViewById again.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView label;
	}
	
	
	/**
	 * The Adapter of the grid 
	 */
	private class GridAdapter extends ArrayAdapter<GridItem> {
		private final LayoutInflater mInflater;

		/**
		 * The layout id is also passed to the base class, but getView inflates and binds cells
		 * itself.
		 */
		public GridAdapter(Context context, ArrayList<GridItem> items) {
			super(context, R.layout.search_grid_item,items);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_grid_item, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(android.R.id.icon);
				holder.label = (TextView)convertView.findViewById(android.R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			GridItem gridItem = getItem(position);
			holder.label.setText(gridItem.textResId);
			holder.icon.setImageResource(gridItem.imageResId);
			return convertView;
		}
	}
	
	/**
	 * Distinct loader ids keep the address geocoding loader (checkLocation) and the coordinate
	 * reverse geocoding loader (discoveryLocation) from replacing each other in the fragment's
	 * LoaderManager.
	 */
	private static final int LOADER_REVERSE_GEOCODING_BY_LOCATION = 1;
	private static final int LOADER_REVERSE_GEOCODING_BY_ADDRESS = 2;
	// For location connection failed resolution
	private static final int REQUEST_CONNECTION_FAILURE_RESOLUTION = 1;

	private GridView mGridView;
	private AutoCompleteTextView mKeywordField;
	private EditText mFindLocationText;
	/**
	 * A search parked while the device location is found. Only checkLocation sets it, when the
	 * location text is empty. It runs once and is cleared when reverse geocoding returns a
	 * non-empty address, and it is also cleared when the progress dialog is cancelled.
	 */
	private OnLoadCompleteListener<LatLng> mOnDiscoverLocationListener;
	
	/**
	 * Started in onCreate and cancelled in onDestroyView if it has not finished by then.
	 */
	private GetSynchSuggestionsTask mGetSynchSuggestionsTask;
	/**
	 * Starts with a null cursor; the filter query provider supplies cursors as the user types.
	 */
	private SimpleCursorAdapter mSuggestionsAdapter;
	/**
	 * At most one loading dialog is referenced at a time; dismissLoadingDialog dismisses it and
	 * nulls the reference.
	 */
	private Dialog mLoadingDialog;
	private LocationProvider mLocationProvider;
	private AppSettings mAppSettings;
	/**
	 * Id of the field currently showing the clear icon, or View.NO_ID when none does.
	 */
	private int mClerableFieldId;
	/**
	 * Set once the user has edited or cleared the location text. checkLocation then drops the
	 * cached coordinates and the stored recent location, so the new text gets geocoded.
	 */
	private boolean mIsLocationTextChanged;
	/**
	 * Armed by a touch-down on the location field. The first deletion, key press or clear-icon tap
	 * disarms it and sets mIsLocationTextChanged. setText calls made while it is off do not count
	 * as edits.
	 */
	private boolean mDetectTextChangedEnable;
	/**
	 * Coordinates for the current location text; null means checkLocation must resolve them again.
	 * Filled from address geocoding, device discovery or the stored recent geocoding in onResume.
	 */
	private LatLng mGeoCodingCache;
	//indicate coordinate is not get
	private boolean mCoordinateCannotFound;
	

	/**
	 * The failure listener is registered before the provider is used; the connection itself is
	 * refreshed in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationProvider = new LocationProvider(getActivity());
		// When Play services offers a resolution, it is started against the activity with
		// REQUEST_CONNECTION_FAILURE_RESOLUTION; otherwise an alert shows the provider's error
		// message for the code.
		mLocationProvider.setOnConnectionFailedListener(new GooglePlayServicesClient.OnConnectionFailedListener() {
			
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// Check if the error has a resolution
	            if (result.hasResolution()) {
	                // A SendIntentException is only printed, and no alert is shown for it.
	                try {
	                    // Display the error that has a resolution
	                	result.startResolutionForResult(
	                            getActivity(),
	                            REQUEST_CONNECTION_FAILURE_RESOLUTION);
	                } catch (IntentSender.SendIntentException e) {
	                    e.printStackTrace();
	                }
	            } else {
	            	// No resolution to recover the connection failure, display generic error message
	            	AlertCreator.createMessageAlert(null, "Location provider connection failed: \n" + 
	            			LocationProviderHelper.getConnectionErrorMessage(getActivity(), result.getErrorCode()), getActivity()).show();
	            }
			}
		});
		mGetSynchSuggestionsTask = new GetSynchSuggestionsTask(getActivity());
		// THREAD_POOL_EXECUTOR lets the sync run in parallel with other AsyncTasks instead of
		// queuing on the default serial executor.
		mGetSynchSuggestionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		mAppSettings = new AppSettings(getActivity());
		mIsLocationTextChanged = false;
		mCoordinateCannotFound = false;
		mDetectTextChangedEnable = false;
		mOnDiscoverLocationListener = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search, container, false);

		// category grid
		mGridView = (GridView)root.findViewById(R.id.grid_view);
		ArrayList<GridItem> gridItems = new ArrayList<GridItem>();
		
		// Grid positions follow list order. Tablets get ten categories, including Florist, and
		// phones get nine in a different order without Florist.
		if (SystemUtils.isTablet(getActivity())) {
	    	//tablet
			gridItems.add(new GridItem(R.string.search_category_food_and_drink, R.drawable.search_category_food_and_drink, ListingCategory.FoodAndDrink));
			gridItems.add(new GridItem(R.string.search_category_shop_and_fun, R.drawable.search_category_shop_and_fun, ListingCategory.ShopAndFun));
			gridItems.add(new GridItem(R.string.search_category_home_and_business, R.drawable.search_category_home_and_business, ListingCategory.HomeAndBusiness));
			gridItems.add(new GridItem(R.string.search_category_health_and_beauty, R.drawable.search_category_health_and_beauty, ListingCategory.HealthAndBeauty));
			gridItems.add(new GridItem(R.string.search_category_coupons, R.drawable.search_category_coupons, ListingCategory.Coupons));
			
			
			gridItems.add(new GridItem(R.string.search_category_florist, R.drawable.search_category_florist, ListingCategory.Florist));
			gridItems.add(new GridItem(R.string.search_category_travel_and_taxis, R.drawable.search_category_travel_and_taxis, ListingCategory.TravelAndTaxis));
			gridItems.add(new GridItem(R.string.search_category_auto_and_gas, R.drawable.search_category_auto_and_gas, ListingCategory.AutoAndGas));
			gridItems.add(new GridItem(R.string.search_category_horoscopes, R.drawable.search_category_horoscopes, ListingCategory.Horoscopes));
			gridItems.add(new GridItem(R.string.search_category_weather_and_traffic, R.drawable.search_category_weather_and_traffic, ListingCategory.WeatherAndTraffic));
	    } else {
	    	//phone
	    	gridItems.add(new GridItem(R.string.search_category_food_and_drink, R.drawable.search_category_food_and_drink, ListingCategory.FoodAndDrink));
			gridItems.add(new GridItem(R.string.search_category_shop_and_fun, R.drawable.search_category_shop_and_fun, ListingCategory.ShopAndFun));
			gridItems.add(new GridItem(R.string.search_category_coupons, R.drawable.search_category_coupons, ListingCategory.Coupons));
			
			gridItems.add(new GridItem(R.string.search_category_home_and_business, R.drawable.search_category_home_and_business, ListingCategory.HomeAndBusiness));
			gridItems.add(new GridItem(R.string.search_category_horoscopes, R.drawable.search_category_horoscopes, ListingCategory.Horoscopes));
			gridItems.add(new GridItem(R.string.search_category_weather_and_traffic, R.drawable.search_category_weather_and_traffic, ListingCategory.WeatherAndTraffic));
			gridItems.add(new GridItem(R.string.search_category_health_and_beauty, R.drawable.search_category_health_and_beauty, ListingCategory.HealthAndBeauty));
			
			gridItems.add(new GridItem(R.string.search_category_travel_and_taxis, R.drawable.search_category_travel_and_taxis, ListingCategory.TravelAndTaxis));
			gridItems.add(new GridItem(R.string.search_category_auto_and_gas, R.drawable.search_category_auto_and_gas, ListingCategory.AutoAndGas));
	    }
		
		// Declared final so the click listener can map a clicked position back to its GridItem.
		final GridAdapter adapter = new GridAdapter(getActivity(), gridItems);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			    GridItem gridItem = adapter.getItem(position);
			    performSearch(gridItem);
			}
		});
		
		// Keyword field
		mKeywordField = (AutoCompleteTextView)root.findViewById(R.id.field_keyword);  
		// No initial cursor; the "name" column of each suggestion row goes into the one-line
		// dropdown's text1. The content observer flag lets the adapter react when the suggestion
		// data changes.
		mSuggestionsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, null, 
				new String[]{"name"}, new int[]{android.R.id.text1}, 
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mSuggestionsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				 String selection = null;
				 String[] selectionArgs = null;
				 
				 if(!TextUtils.isEmpty(constraint)) {
					 selection = "(suggestions.name LIKE ?)";
					 selectionArgs = new String[] { constraint + "%" };
				 }
				 
				 return getActivity().getContentResolver().query(Suggestion.CONTENT_URI, Suggestion.PROJECTIONS, selection, selectionArgs, null);
			}
		});
		
		mSuggestionsAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// Turns the chosen row into its name, so selecting a suggestion puts the name into
				// the field.
				return cursor.getString(cursor.getColumnIndex("name"));
			}
		});
		mKeywordField.setAdapter(mSuggestionsAdapter);
		// Enter hides the keyboard; see txInputKeyPressListener.
		mKeywordField.setOnKeyListener(txInputKeyPressListener);
		mKeywordField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// After every edit, the clear icon shows only while the field has text.
				syncDeletableField(mKeywordField);
			}
		});
		
		attachClearableButton(mKeywordField);
		mFindLocationText = (EditText)root.findViewById(R.id.find_location_text);
		mFindLocationText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// count > 0 with after < count means characters are being removed or replaced by
				// fewer. Deleting one character gives count=1, after=0. This only counts while
				// detection is armed.
				if (mDetectTextChangedEnable && count > 0 && after < count) {
					mIsLocationTextChanged = true;
					mDetectTextChangedEnable = false;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				syncDeletableField(mFindLocationText);
			}
		});
		
		attachClearableButton(mFindLocationText);
		mFindLocationText.setOnKeyListener(txInputKeyPressListener);

		// Find keyword button
		root.findViewById(R.id.find_keyword_btn).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// An empty keyword shows invalid_keyword. Otherwise it runs a relevance-sorted
				// search with the keyword and no category.
				String keyword = mKeywordField.getEditableText().toString();
				if (TextUtils.isEmpty(keyword)) {
					showErrorDialog(R.string.invalid_keyword);
				} else {
					LocalSearchTask.Param searchParameters = new LocalSearchTask.Param(mAppSettings.getUserID(), null, keyword, null, 0);
					searchParameters.setSortType(SortType.Relevance);
					performSearch(searchParameters);
				}
			}
		});

		// Find location button
		root.findViewById(R.id.find_location_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing first lets the discovered position replace the cached and stored
				// location. No search is parked here, so discovery only fills the field unless a
				// search was already waiting.
				clearRecentLocation();
				discoveryLocation();
			}
		});

		// The nearby offers pane holds a different fragment on tablets than on phones. A child
		// fragment, as the tablet favorites page's right panel has a container with the same id.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// Tablets host NearbyCouponsFragment; phones host a NearbyOffersFragment built with a null
		// first argument.
		if (SystemUtils.isTablet(getActivity())) {
			transaction.replace(R.id.nearby_offers, new NearbyCouponsFragment());
		} else {
			transaction.replace(R.id.nearby_offers, NearbyOffersFragment.createFragment(null, true, false, false));
		}
		transaction.commit();
		
		return root;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// With no stored recent location, discovery starts only if the GPS or network provider is
		// enabled. Otherwise the stored text and coordinates are restored, so a search can skip
		// geocoding.
		if (TextUtils.isEmpty(mAppSettings.getRecentLocation())) {
			//no location stored
			//check location provider support
			LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			if (locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
				discoveryLocation();
			}
		} else {
			mFindLocationText.setText(mAppSettings.getRecentLocation());
			mGeoCodingCache = mAppSettings.getRecentGeoCoding();
		}
		
		//make keyword clean
		mKeywordField.setText("");
		if (mKeywordField.isFocused()) {
			syncDeletableField(mKeywordField);
		} else if (mFindLocationText.isFocused()) {
			syncDeletableField(mFindLocationText);
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, which closes the provider connection while the fragment is not
		// visible.
		mLocationProvider.refreshLocation();
	}
	
	
	@Override
	public void onStop() {
		mLocationProvider.closeConnection();
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// An unfinished suggestion sync is cancelled with interruption, and the loading dialog is
		// dismissed so it does not outlive the view.
		if (mGetSynchSuggestionsTask != null && mGetSynchSuggestionsTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetSynchSuggestionsTask.cancel(true);
		}
		mGetSynchSuggestionsTask = null;
		dismissLoadingDialog();
	}
	
	
	/**
	 * Exposing a event to allow user clean the textView
	 * @param tx
	 */
	private void attachClearableButton(final TextView tx) {
		// Gaining focus shows the clear icon if the field has text; losing focus always hides it.
		tx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					syncDeletableField(tx);
				} else {
					toggleDeletableField(tx, false);
				}
			}
		});
		tx.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN is inspected. A touch on the location field arms edit
                // detection, so the user's next deletion or key press marks the text as changed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	if (v == mFindLocationText) {
                		mDetectTextChangedEnable = true;
                	}
                    float fieldWidth = tx.getWidth();
                    float cX = event.getX();
                    
                    // The tap counts as hitting the clear icon when it lands within 60 pixels of
                    // the right edge. For a field 500 wide, x=450 gives 50, which is a hit; x=400
                    // gives 100, which is not.
                    boolean isHit = fieldWidth - cX <= 60;
                    // Also requires this field to be the one showing the icon, so a tap near the
                    // edge of a field without an icon does nothing.
                    if (isHit && mClerableFieldId == tx.getId()) {
                    	tx.setText("");
                    	toggleDeletableField(tx, false);
                    	// Clearing the location counts as an edit, so the next search does not
                    	// reuse the old coordinates.
                    	if (tx == mFindLocationText) {
                    		mIsLocationTextChanged = true;
                    		mDetectTextChangedEnable = false;
                    	}
                    }
                }
               
                // Returning false lets normal touch handling (focus, cursor, keyboard) continue
                // after a clear.
                return false;
            }
        });
	}
	
	

	/**
	 * Adds or removes the right-hand clear drawable and records which field shows it.
	 */
	private void toggleDeletableField(TextView tx, boolean isClearable) {
		if (isClearable) {
			//show a clear icon at the end of the field
			Drawable x = getResources().getDrawable(R.drawable.icon_close);
			// setCompoundDrawables uses the drawable's current bounds, so they are set to its
			// intrinsic size first.
			x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
			tx.setCompoundDrawables(null, null, x, null);
			tx.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.field_horizonal_padding));
			mClerableFieldId = tx.getId();
		} else {
			tx.setCompoundDrawables(null, null, null, null);
			// NO_ID means no field currently shows the clear icon. Only one field is tracked at a
			// time.
			mClerableFieldId = View.NO_ID;
		}
	}
	
	/**
	 * The icon shows when the field has text and hides when it is empty.
	 */
	private void syncDeletableField(TextView tx) {
	  String currentValue = tx.getText().toString();
	  toggleDeletableField(tx, !TextUtils.isEmpty(currentValue));
	}
	
		
	/**
	 * Drops both the in-memory coordinates and the recent location kept in AppSettings.
	 */
	private void clearRecentLocation() {
		mGeoCodingCache = null;
		mAppSettings.clearRecentLocation();
	}
	
	/** Override this method to provide customized search behavior. */
    protected void performSearch(GridItem gridItem) {
    	// Weather and horoscopes open their own screens. Every other category runs a
    	// distance-sorted local search on the category's value.
    	if (ListingCategory.WeatherAndTraffic.equals(gridItem.listingCategory)) {
    		performWeatherAndTraffic();
		} else if (ListingCategory.Horoscopes.equals(gridItem.listingCategory)) {
			performHoroscopeView();
		} else {
			String categoryName = gridItem.listingCategory.getValue();
			SortType defaultSortType = SortType.Distance;
			
			LocalSearchTask.Param localSearchParam = new LocalSearchTask.Param(mAppSettings.getUserID(), categoryName, null, null, 0);
			// "Coupons" is sent as a coupon flag with no category instead of as a category name.
			if ("Coupons".equals(categoryName)) {
				localSearchParam.setIsCoupon(true);
				localSearchParam.setCategory(null);
			}
			localSearchParam.setSortType(defaultSortType);
			performSearch(localSearchParam);
		}
    		
    	
    }
    
    /**
     * Waits for coordinates from checkLocation, then passes the UI location text and the
     * coordinates to SearchHelper. A location prompt is tracked only when SearchHelper reports
     * true.
     */
    private void performSearch(final LocalSearchTask.Param localSearchParam) {
    	checkLocation(new OnLoadCompleteListener<LatLng>() {
    		
    		public void onLoadComplete(LatLng result) {
    			String uiLocation = mFindLocationText.getText().toString();
    			double latitude = result.latitude;
    			double longitude = result.longitude;
    			if (SearchHelper.performSearch(getActivity(), localSearchParam, uiLocation, latitude, longitude)) {
    				trackLocationPrompt();
    			}
    		}
    	});
    }
    
    
    /**
     * The category event is tracked before the location check. An offline-verified location opens
     * the weather and traffic screen with the text and coordinates; otherwise invalid_location is
     * shown.
     */
    private void performWeatherAndTraffic() {
    	checkLocation(new OnLoadCompleteListener<LatLng>() {
    		
    		public void onLoadComplete(LatLng result) {
    			GoogleTracker.trackCategory(getActivity(), "Search", "Map", "Weather & Traffic");
    			String currentLocation = mFindLocationText.getText().toString();
    			double latitude = result.latitude;
    			double longitude = result.longitude;
    			if (SearchHelper.verifyLocationOffline(getActivity(), currentLocation, latitude, longitude, true)) {
    				trackLocationPrompt();
    				
    				Intent weatherAndTrafficIntent = WeatherAndTrafficActivity.createIntent(getActivity(), currentLocation, latitude, longitude);
    				startActivity(weatherAndTrafficIntent);
    			} else {
    				showErrorDialog(R.string.invalid_location);
    			}
    		}
    	});
    }
    
    /**
     * Needs no location. It sends a "Horoscope"/"Click" notification task with the user id and
     * opens the horoscope screen from the task's completion callback.
     */
    private void performHoroscopeView() {
    	
    	CustomNotificationTask notificationTask = new CustomNotificationTask(getActivity());
		notificationTask.setDelegate(new TaskCallback<Void>() {
			
			@Override
			public void onTaskPreLoad() {
				
			}
			
			@Override
			public void onTaskError(Exception ex) {
				
			}
		
			@Override
			public void onTaskComplete(Void result) {
				// The horoscope screen opens only when the notification task completes, and only
				// while this screen is still shown; the error callback does nothing.
				if (!isAdded()) return;
				Intent astrologyIntent = HoroscopesActivity.createIntent(getActivity());
				startActivity(astrologyIntent);
				
			}
		});
		AppSettings appSettings = new AppSettings(getActivity());
		CustomNotificationTask.Param params = new CustomNotificationTask.Param("Horoscope", "Click", "Horoscope", appSettings.getUserID());
		notificationTask.execute(params);
	    
	}
    
    
    
	/**
	 * Three branches. Empty text parks the listener and discovers the device location. Text with
	 * no cached coordinates is geocoded through a loader behind a loading dialog. Text with cached
	 * coordinates calls the listener at once, synchronously.
	 */
	private void checkLocation(final OnLoadCompleteListener<LatLng> listener) {
		final String location = mFindLocationText.getText().toString().trim();
		// An edited location drops the cache first. Typing a new city after a discovery therefore
		// takes the geocoding branch instead of reusing the discovered coordinates.
		if (mIsLocationTextChanged) {
			clearRecentLocation();
			mIsLocationTextChanged = false;
			mDetectTextChangedEnable = false;
		}
		
		if (TextUtils.isEmpty(location)) {
			//try to get location from GPS
			mOnDiscoverLocationListener = listener;
			discoveryLocation();
		} else if (mGeoCodingCache == null) {
			//convert location to coordinate
			dismissLoadingDialog();
			mLoadingDialog = AlertCreator.createLoadingIndicator(getString(R.string.loading), false, getActivity(), null);
			mLoadingDialog.show();
			// restartLoader discards any earlier loader with this id, so each search geocodes the
			// current text rather than receiving an old result.
			getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_ADDRESS, null, new LoaderManager.LoaderCallbacks<LatLng>() {
				
				@Override
				public Loader<LatLng> onCreateLoader(int id, Bundle args) {
					ReverseGeoCodingByAddressTask task = new ReverseGeoCodingByAddressTask(getActivity(), location);
					// forceLoad starts the geocoding immediately; without it the loader would not
					// begin loading on its own.
					task.forceLoad();
					return task;
				}

				@Override
				public void onLoaderReset(Loader<LatLng> loader) {
					
				}

				@Override
				public void onLoadFinished(Loader<LatLng> loader,LatLng location) {
					mGeoCodingCache = location;
					dismissLoadingDialog();
					if (listener != null) {
						listener.onLoadComplete(location);
					}
					
				}
			});
		} else {
			if (listener != null) {
				listener.onLoadComplete(mGeoCodingCache);
			}
		}
	}
	
	
	
	private void discoveryLocation() {
		// The progress dialog is indeterminate and cancelable, and stays up until a location
		// arrives or the user cancels.
		mLoadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.determining_current_location), true, true
				, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog stops location updates and drops the
						// parked search, so no later callback acts on a search the user abandoned.
						mLocationProvider.stopRequestLocationUpdates();
						mOnDiscoverLocationListener = null;
					}
		});
		mLocationProvider.getLocation(new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				// The dialog closes on any callback, whether or not a location came back.
				dismissLoadingDialog();
				if (location != null) {
					// Coordinates are cached before reverse geocoding finishes, because the loader
					// callbacks read them back through getLocation.
					mGeoCodingCache = new LatLng(location.getLatitude(), 
							  	  				location.getLongitude());
					getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_LOCATION, null, new ReverseGeoCodingTask.Callbacks(getActivity()) {
						
						@Override
						public void onLoadFinished(Loader<String> loader, String result) {
							// A non-empty address fills the field and runs the parked search once.
							// An empty result shows a toast, drops the cache and sets
							// mCoordinateCannotFound; the parked search is left in place.
							if(!TextUtils.isEmpty(result)) {
								if (mFindLocationText != null && mFindLocationText.getText() != null) {
									mFindLocationText.setText(result);
								}
								
								if (mOnDiscoverLocationListener != null) {
									mOnDiscoverLocationListener.onLoadComplete(mGeoCodingCache);
									mOnDiscoverLocationListener = null;
								}
								
							} else {
								Toast.makeText(getActivity(), R.string.geolocation_unable_determine, Toast.LENGTH_LONG).show();
								mGeoCodingCache = null;
								mCoordinateCannotFound = true;
							}
						}

						@Override
						public LatLng getLocation() {
							return mGeoCodingCache;
						}
					});
				} else {
					// With no location at all, the failure is remembered for trackLocationPrompt
					// and a toast is shown.
					mCoordinateCannotFound = true;
					Toast.makeText(getActivity(), R.string.geolocation_unable_determine, Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	/**
	 * One-shot: the prompt is tracked with the current location text only after a failed
	 * discovery, and the flag is then reset.
	 */
	private void trackLocationPrompt() {
		if (mCoordinateCannotFound) {
			GoogleTracker.trackLocationPrompt(getActivity(), mFindLocationText.getText().toString());
			mCoordinateCannotFound = false;
		}
	}
	
	private View.OnKeyListener txInputKeyPressListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// On key-down, Enter hides the keyboard and is consumed. Any other key on the armed
			// location field marks the text as edited. Returning false otherwise lets the key
			// reach the field.
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER){  
                    //this will hide keyboard when Enter key is pressed
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    return true;
                }
                
                if (mDetectTextChangedEnable && v == mFindLocationText) {
                	mIsLocationTextChanged = true;
                	mDetectTextChangedEnable = false;
				}
                
            }
			return false;
		}
	};
	
	private void showErrorDialog(int messageResId) {
		// Alerts use the app name as title and a message from a string resource.
		AlertCreator.createMessageAlert(getString(R.string.app_name), messageResId, getActivity()).show();
	}
	
	
	
	// Dismiss loading indicator
	private void dismissLoadingDialog() {
		// Null-safe; clearing the reference afterwards makes repeated calls harmless.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = null;
	}
}
