/*
 * Shows the full details of one listing and handles the actions on it: calling, sharing,
 * directions, favorites, coupon redemption and website links. The listing comes from the fragment
 * arguments in one of three ways: a serialized item, a favorite looked up by geofence id, or a
 * nearby-offer query run through a loader. onViewCreated passes it to loadMore, which may fetch
 * more info and reverse-geocode the address before initLayout and renderView fill the views.
 * setContentShown swaps a progress view for the content while these loads run. On tablets the
 * fragment's parent view is a bottom sheet that the header drag, the arrow tap, repositionLayout
 * and onConfigurationChanged resize between a 52dp minimum and the parent's height.
 */
package com.pelvatix.visual411.FiOS.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.data.Size;
import com.pelvatix.android.framework.google.location.LocationProvider;
import com.pelvatix.android.framework.network.URLUtils;
import com.pelvatix.android.framework.task.TaskCallback;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.android.framework.util.ArrayUtils;
import com.pelvatix.android.framework.util.DisplayUtil;
import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.android.framework.util.ViewIdGenerator;
import com.pelvatix.android.framework.widget.CustomTextView;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.Visual411Application;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.Coupon;
import com.pelvatix.visual411.FiOS.data.model.Deal;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.data.service.FavoriteService;
import com.pelvatix.visual411.FiOS.receiver.ListingItemSelectionReceiver;
import com.pelvatix.visual411.FiOS.service.LocationTrackingService;
import com.pelvatix.visual411.FiOS.setting.AppSettings;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingByAddressTask;
import com.pelvatix.visual411.FiOS.task.notification.UpdateFavoriteLastViewTask;
import com.pelvatix.visual411.FiOS.task.rest.MoreInfoTask;
import com.pelvatix.visual411.FiOS.task.rest.NearbyOfferInfoTask;
import com.pelvatix.visual411.FiOS.ui.activity.BaseDetailsActivity;
import com.pelvatix.visual411.FiOS.ui.activity.MapActivity;
import com.pelvatix.visual411.FiOS.ui.activity.ReviewsActivity;
import com.pelvatix.visual411.FiOS.ui.activity.ShareActivity;
import com.pelvatix.visual411.FiOS.ui.common.OnLoadCompleteListener;
import com.pelvatix.visual411.FiOS.ui.fragment.dialog.LocationInputDialogFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.tablet.YouMayAlsoLikeFragment;
import com.pelvatix.visual411.FiOS.util.ActionBarUtil;
import com.pelvatix.visual411.FiOS.util.CommonUtil;
import com.pelvatix.visual411.FiOS.util.GoogleTracker;
import com.pelvatix.visual411.FiOS.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Create instances through the createFragment factories. They place the listing source in the
 * arguments bundle, which onViewCreated reads.
 */
public class DetailsFragment extends Fragment {

	private static final String LOG_TAG = DetailsFragment.class.getSimpleName();

	/**
	 * Argument key for a serialized ListingItem. onViewCreated reads it first and checks the other
	 * two keys only when it yields no item.
	 */
	public static final String EXTRA_LISTING_ITEM = "DetailsFragment.ListingItem";

	/**
	 * Argument key for a geofence id, which onViewCreated resolves to a stored favorite through
	 * FavoriteService.
	 */
	public static final String EXTRA_GEOFENCE_ID = "DetailsFragment.GeofenceId";

	/**
	 * Argument key for a serialized NearbyOfferInfoTask.Param. It is used only when neither of the
	 * other keys yields an item, and the item is then fetched by a loader.
	 */
	public static final String EXTRA_NEARBY_PARAMS = "DetailsFragment.NearbyParams";

	/**
	 * Loader ids keep the three loads of this fragment's LoaderManager apart. A restartLoader call
	 * with the same id replaces a running load of that kind.
	 */
	private static final int LOADER_MORE_INFO = 1;

	private static final int LOADER_NEARBY_MORE_INFO = 2;

	private static final int LOADER_REVERSE_GEOCODING_BY_ADDRESS = 3;

	/**
	 * X position of the last ACTION_DOWN seen by dispatchTouchEvent, compared with the ACTION_UP X
	 * to detect a swipe across the phone coupon flipper.
	 */
	private float lastX;
	private ImageView mGetDirectionAction;
	/**
	 * Phone-only coupon carousel, created by renderView for COUPON listings. It stays null
	 * otherwise, which makes dispatchTouchEvent do nothing.
	 */
	private ViewFlipper viewFlipper;
	/**
	 * Overlay label on the flipper that shows the current position as "n of m".
	 */
	private TextView couponNumber;

	/**
	 * Reused for the offer fragments and later for the nearby offers fragment. Each use begins a
	 * new transaction and commits it.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Built over the inflated root and used to give runtime-created coupon image views their ids.
	 */
	private ViewIdGenerator mViewIdGenerator;
	/**
	 * Listing position set by renderView. refreshLocation uses it as the directions destination
	 * and does nothing while it is null.
	 */
	private LatLng mListingLocation = null;

	/**
	 * Phone coupons in the same order as the flipper's children, so a child index from
	 * indexOfChild is also an index into this list.
	 */
	private List<Coupon> mCouponList = new ArrayList<Coupon>();

	private ListingItem mListingItem = null;

	/**
	 * How many of the phone, share and directions buttons renderView leaves visible, from 1 to 3.
	 * A value of 3 makes updateButtonsLayout and onConfigurationChanged measure and arrange them.
	 */
	private int mNumberDisplayButtons = 3;

	/**
	 * Favorite state, set from FavoriteService by initLayout and toggled by the tablet favorite
	 * action.
	 */
	private boolean mIsFavorite;

	/**
	 * Smallest measured widths seen so far for the three buttons. Starting at Integer.MAX_VALUE
	 * lets the first Math.min in updateButtonsLayout take the measured width, and later passes can
	 * only shrink them.
	 */
	private int mCallButtonWidth = Integer.MAX_VALUE;

	private int mShareButtonWidth = Integer.MAX_VALUE;

	private int mDirectionsButtonWidth = Integer.MAX_VALUE;
	/**
	 * Tablet-only favorite icon. It is null on phones, which setFavorite and setContentShown check
	 * before use.
	 */
	private ImageView mFavoriteAction;

	/**
	 * Public no-argument constructor, which Android needs to re-create the fragment. All input
	 * goes through setArguments instead.
	 */
	public DetailsFragment() {
	}

	/**
	 * Builds a fragment that loads its listing from the favorite stored under this geofence id.
	 */
	public static DetailsFragment createFragment(String geofenceId) {
		Bundle args = new Bundle();
		args.putString(EXTRA_GEOFENCE_ID, geofenceId);
		return createFragment(args);
	}

	/**
	 * Builds a fragment for a listing already in hand. loadMore may still fetch more info for it.
	 */
	public static DetailsFragment createFragment(ListingItem listingItem) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_LISTING_ITEM, listingItem);
		return createFragment(args);
	}

	/**
	 * Builds a fragment whose listing is found by a nearby-offer lookup with these parameters.
	 */
	public static DetailsFragment createFragment(NearbyOfferInfoTask.Param param) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_NEARBY_PARAMS, param);
		return createFragment(args);
	}

	/**
	 * Common factory that the other three overloads delegate to.
	 */
	public static DetailsFragment createFragment(Bundle args) {
		DetailsFragment fragment = new DetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate, before onStart first calls refreshLocation on it. onStop closes its
		// connection.
		mLocationProvider = new LocationProvider(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the framework adds the returned root to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_details, container,
				false);

		// mIsTablet decides which optional views are wired here and later in renderView. Only
		// tablet layouts carry the action icons and the draggable section header.
		mIsTablet = SystemUtils.isTablet(getActivity());
		mViewIdGenerator = new ViewIdGenerator((ViewGroup) root);

		// The directions button asks for a current fix and opens directions from it to
		// mListingLocation (see refreshLocation).
		root.findViewById(R.id.details_directions).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshLocation();
					}
				});

		// Sends the whole listing to ShareActivity under the listing share type. A failure to
		// start the activity is only logged.
		root.findViewById(R.id.details_share).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent createShareIntent = new Intent(
									getActivity(), ShareActivity.class);
							createShareIntent.putExtra(
									ShareActivity.SHARE_TYPE, "SHARE_LISTING_");
							createShareIntent.putExtra(ShareActivity.SHARE_DATA,
									mListingItem);
							startActivity(createShareIntent);
						} catch (Exception err) {
							err.printStackTrace();
						}
					}
				});

		// The tablet action icons repeat the directions action and add a favorite toggle.
		if (mIsTablet) {
			mGetDirectionAction = (ImageView) root
					.findViewById(R.id.action_directions);
			mGetDirectionAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshLocation();
				}
			});

			mFavoriteAction = (ImageView) root
					.findViewById(R.id.action_favorite);
			mFavoriteAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the stored state first, then updates the icon and host activity
					// through setFavorite, and saves the change through onFavorite.
					mIsFavorite = !mIsFavorite;
					setFavorite(mIsFavorite);
					onFavorite(mIsFavorite);
				}
			});
		}

		// The arrow and the header container exist only in the tablet layout. On phones both are
		// null, so all bottom-sheet handling is skipped.
		mSectionArrow = (ImageView) root
				.findViewById(R.id.section_header_arrow);
		if (mSectionArrow != null) {
			mSectionArrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap snaps the sheet to the opposite end (see repositionLayout with refresh
					// false).
					repositionLayout(false);
				}
			});
		}
		mSectionHeaderContainer = root
				.findViewById(R.id.section_header_container);
		if (mSectionHeaderContainer != null) {
			// Resizes the sheet as the finger drags the header. The new height is the height at
			// touch-down minus the finger's vertical travel, clamped to the range mMinDetailHeight
			// to mMaxDetailHeight. Raw screen Y is used because the header moves with the sheet,
			// so a view-relative Y would shift under the finger.
			mSectionHeaderContainer.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mPreviousHeaderSectionY = event.getRawY();
						mPreviousHeaderSectionHeight = mFragmentContainerView
								.getHeight();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFragmentContainerView
								.getLayoutParams();
						float newY = event.getRawY();
						// For example, touch-down at y 900 with height 400 and a move to y 800
						// gives deltaY -100 and newHeight 500, so dragging up grows the sheet.
						float deltaY = newY - mPreviousHeaderSectionY;
						float newHeight = mPreviousHeaderSectionHeight - deltaY;
						if (newHeight < mMinDetailHeight) {
							newHeight = mMinDetailHeight;
						} else if (newHeight > mMaxDetailHeight) {
							newHeight = mMaxDetailHeight;
						}

						// This matches repositionLayout: when the content above the header strip
						// reaches half the maximum, a tap collapses the sheet, so the arrow points
						// down.
						float contentHeight = newHeight
								- mMinDetailHeight;
						if (contentHeight >= mHalfMaxDetailHeight) {
							mSectionArrow
									.setImageResource(R.drawable.action_arrow_down_white);
						} else {
							mSectionArrow
									.setImageResource(R.drawable.action_arrow_up_white);
						}

						params.height = Math.round(newHeight);
						mFragmentContainerView.setLayoutParams(params);

						// The sheet stays aligned to the bottom, with its top at mMaxDetailHeight
						// minus its height. setY is posted so it applies after the layout pass
						// that setLayoutParams starts.
						final float yPos = mMaxDetailHeight - newHeight;
						mFragmentContainerView.post(new Runnable() {
							public void run() {
								mFragmentContainerView.setY(yPos);
							}
						});
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Touch-up clears the start values, so the next drag measures from its own
						// touch-down.
						mPreviousHeaderSectionY = 0f;
						mPreviousHeaderSectionHeight = 0f;
					}
					// The event is never consumed here, so the view's own touch handling still
					// runs after this listener.
					return false;
				}
			});

			// After layout, the background becomes a square as tall as it is wide. It gets a
			// bottom margin of the header height minus that square, and is scaled from its
			// top-left corner down to the header height. Example: width 600 and header height 120
			// give height 600, bottomMargin -480 and scaleY 0.2. The listener removes itself so it
			// runs only once.
			final View sectionHeaderBackground = root.findViewById(R.id.section_header_background);
			if (sectionHeaderBackground != null) {
				@SuppressWarnings("deprecation")
				ViewTreeObserver viewTreeObserver = mSectionHeaderContainer.getViewTreeObserver();
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						float expectedWidth = sectionHeaderBackground.getWidth();
						int expectedHeight = mSectionHeaderContainer.getHeight();

						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sectionHeaderBackground.getLayoutParams();
						params.height = Math.round(expectedWidth);
						params.bottomMargin = Math.round(expectedHeight - params.height);
						sectionHeaderBackground.setLayoutParams(params);

						sectionHeaderBackground.setPivotX(0);
						sectionHeaderBackground.setPivotY(0);
						sectionHeaderBackground.setScaleY((float) expectedHeight / params.height);

						// noinspection deprecation
						mSectionHeaderContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			}
		}

		// These two views are swapped by setContentShown while loads run.
		mProgressContainer = root.findViewById(R.id.progressContainer);
		mContent = root.findViewById(R.id.main_scrollview);

		return root;
	}

	/**
	 * Raw Y and sheet height captured at touch-down. Each move measures from these, and touch-up
	 * resets them to 0.
	 */
	private float mPreviousHeaderSectionY;

	private float mPreviousHeaderSectionHeight;

	/**
	 * Sheet height bounds in pixels, set in onViewCreated on tablets only. The minimum is 52dp
	 * (104 px at density 2.0) and the maximum is the parent's height. Both stay 0 on phones.
	 */
	private int mMinDetailHeight;

	private int mMaxDetailHeight;

	/**
	 * Half of mMaxDetailHeight. It is the threshold for the arrow direction and for tap snapping.
	 */
	private float mHalfMaxDetailHeight;

	private ImageView mSectionArrow;

	private boolean mIsTablet;

	/**
	 * The view holding this fragment on tablets, which is the resizable sheet. It is null on
	 * phones.
	 */
	private View mFragmentContainerView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle args = getArguments();

		// The parent's current height becomes the maximum, so this relies on the parent having
		// been measured already.
		if (mIsTablet) {
			mFragmentContainerView = (View) view.getParent();
			View parentView = (View) mFragmentContainerView.getParent();
			float density = getResources().getDisplayMetrics().density;
			mMinDetailHeight = Math.round(52f * density);
			mMaxDetailHeight = parentView.getHeight();
			mHalfMaxDetailHeight = mMaxDetailHeight / 2f;
		}

		if (args != null) {

			// Source priority: a serialized item wins, then a favorite found by geofence id, then
			// a nearby-offer lookup.
			if (args.containsKey(EXTRA_LISTING_ITEM)) {
				mListingItem = (ListingItem) args
						.getSerializable(EXTRA_LISTING_ITEM);
			}

			if (mListingItem == null) {

				String geofenceId = args.getString(EXTRA_GEOFENCE_ID);
				if (geofenceId != null) {
					FavoriteService favoriteService = new FavoriteService(
							getActivity().getApplicationContext());
					mListingItem = favoriteService.getFavorite(geofenceId);

					// Passes the opened favorite to the tracking service's updatePoint, but only
					// when that service is running.
					if (LocationTrackingService.getService() != null) {
						LocationTrackingService.getService().updatePoint(
								mListingItem);
					}
				}
			}

			if (mListingItem == null) {

				final NearbyOfferInfoTask.Param nearbyOfferInfoParams = (NearbyOfferInfoTask.Param) args
						.getSerializable(EXTRA_NEARBY_PARAMS);
				// The progress view stays up while the loader runs. initLoader reuses an existing
				// loader with this id rather than starting a new one.
				setContentShown(false);
				getLoaderManager().initLoader(LOADER_NEARBY_MORE_INFO, null,
						new NearbyOfferInfoTask.Callbacks(getActivity()) {
							@Override
							public void onLoadFinished(Loader<ListingItem> arg0,
									final ListingItem listingItem) {
								// With no match the content view is shown as it is, and nothing is
								// rendered.
								if (listingItem == null) {
									setContentShown(true);
									return;
								}

								mListingItem = listingItem;
								// The found item then goes through loadMore like any other item.
								// Only a non-null result is tracked and rendered, but the progress
								// view is cleared in both cases.
								loadMore(true,
										new OnLoadCompleteListener<ListingItem>() {
											@Override
											public void onLoadComplete(
													ListingItem result) {
												// Track the view
												if (result != null) {
													CommonUtil
															.trackNearbyListingClickEvent(
																	mListingItem,
																	getActivity());
													initLayout();
												}

												setContentShown(true);
											}
										});
							}

							@Override
							public NearbyOfferInfoTask.Param getParam() {
								return nearbyOfferInfoParams;
							}
						});
			}
		}

		// This handles serialized and favorite items. For nearby queries, the loader callback
		// above calls loadMore itself.
		if (mListingItem != null) {
			loadMore(true,
					new OnLoadCompleteListener<ListingItem>() {
						@Override
						public void onLoadComplete(ListingItem arg1) {
							// Track the view
							CommonUtil.trackListingClickEvent(mListingItem,
									getActivity());
							// Unlike the nearby branch, this callback does not check its argument
							// and renders from mListingItem.
							initLayout();
							setContentShown(true);
						}
					});
		}

		// Sets the tablet sheet's starting height. A sheet at its minimum opens to 40% of the
		// maximum.
		repositionLayout(true);
	}

	/**
	 * Runs once the listing is loaded. It announces the selection, renders the views, syncs the
	 * favorite icon with stored favorites, and then checks the user for notifications.
	 */
	private void initLayout() {
		// Announces the selected listing over LocalBroadcastManager before rendering.
		LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(
						ListingItemSelectionReceiver
								.createIntentForSelectedListingItem(
										mListingItem, true));

		try {
			// A JSON error while rendering is only logged, so the favorite sync and the
			// notification check still run.
			renderView(getView(), mListingItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean isFavorite = false;
		try {
			FavoriteService fserv = new FavoriteService(getActivity());

			// The listing counts as a favorite exactly when the store returns an item for its id.
			ListingItem favItem = fserv.getFavorite(mListingItem.getId());
			isFavorite = (favItem != null);
			setFavorite(isFavorite);
		} catch (Exception err) {
			err.printStackTrace();
		}

		final AppSettings appSettings = new AppSettings(getActivity());
		// Only COUPON, DEAL and SPOTZOT listings react to the result. An invalid user is offered
		// the notification settings unless they pressed Cancel before. A valid user who holds this
		// listing as a favorite gets its last-view time updated.
		TaskCallback<Boolean> isValidUserCallback = new TaskCallback<Boolean>() {

			@Override
			public void onTaskPreLoad() {

			}

			@Override
			public void onTaskComplete(Boolean result) {
				// The check completes asynchronously, and by then the fragment may have left its
				// activity.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				// Types are compared by their names rather than by enum identity.
				if (ListingType.COUPON.getName().equals(
						mListingItem.getType().getName())
						|| ListingType.DEAL.getName().equals(
								mListingItem.getType().getName())
						|| ListingType.SPOTZOT.getName().equals(
								mListingItem.getType().getName())) {
					if (!result) {
						// The flag defaults to true, so the dialog shows until Cancel stores
						// false, after which this check skips it.
						boolean isNotify = appSettings.getBoolean(
								AppSettings.Key.IS_SHOW_NOTIFY_DIALOG, true);

						if (isNotify) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle(R.string.app_name);

							builder.setMessage(getActivity().getString(
									R.string.notify_my_favorite));
							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// OK opens settings without changing the flag, so the
											// dialog can appear again on a later visit.
											ActionBarUtil
													.startSettingsActivity(
															getActivity(), true);

										}
									});
							builder.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											appSettings
													.put(AppSettings.Key.IS_SHOW_NOTIFY_DIALOG,
															false);

										}
									});
							builder.show();
						}
					} else {
						// isFavorite prefers the host activity's state over the local field.
						if (isFavorite()) {
							String uid = appSettings
									.getString(AppSettings.Key.UID);
							UpdateFavoriteLastViewTask.Param param = new UpdateFavoriteLastViewTask.Param(uid, mListingItem.getId());
							UpdateFavoriteLastViewTask favoriteLastViewTask = new UpdateFavoriteLastViewTask(
									getActivity());
							favoriteLastViewTask.execute(param);
						}
					}
				}

			}

			@Override
			public void onTaskError(Exception e) {

			}
		};
		// The result arrives in isValidUserCallback.
		NotificationUtil.isValidUser(getActivity(), isValidUserCallback);

	}

	/**
	 * Asks for a fresh fix each time the fragment starts, so the directions action has a recent
	 * last location.
	 */
	@Override
    public void onStart() 
    {
       super.onStart();
       mLocationProvider.refreshLocation();
    }
	
	@Override
	public void onStop() {
		// Closes the provider before super.onStop, mirroring the refresh in onStart.
		mLocationProvider.closeConnection();
		super.onStop();
	}

	/**
	 * This is not a framework override, so the host must forward its touch events here. A
	 * horizontal travel of more than 100 px between down and up moves the phone coupon flipper.
	 * Moving right shows the previous coupon and moving left shows the next, stopping at either
	 * end.
	 */
	public void dispatchTouchEvent(MotionEvent motionEvent) {
		if(viewFlipper != null) {
			switch (motionEvent.getAction()) {

			case MotionEvent.ACTION_DOWN:
				lastX = motionEvent.getX();
				break;

			case MotionEvent.ACTION_UP:
				float currentX = motionEvent.getX();

				// Example: down at x 300 and up at x 450 is a 150 px slide to the right, so the
				// previous coupon shows unless the first one is already displayed.
				if (lastX < currentX) {
					float slided = currentX - lastX;
					if (slided > 100) {
						// This break leaves the whole switch, so the counter below is not
						// refreshed when nothing moved.
						if (viewFlipper.getDisplayedChild() == 0)
							break;
						viewFlipper.setInAnimation(getActivity(),
								R.anim.in_from_left);
						viewFlipper.setOutAnimation(getActivity(),
								R.anim.out_to_right);
						viewFlipper.showPrevious();
					}
				}

				if (lastX > currentX) {
					float slided = lastX - currentX;
					if (slided > 100) {
						if (viewFlipper.getDisplayedChild() == viewFlipper
								.getChildCount() - 1)
							break;
						viewFlipper.setInAnimation(getActivity(),
								R.anim.in_from_right);
						viewFlipper.setOutAnimation(getActivity(),
								R.anim.out_to_left);
						viewFlipper.showNext();
					}
				}
				// The counter is 1-based, so the third of five coupons shows "3 of 5".
				int currentSlide = viewFlipper.getDisplayedChild() + 1;
				int slideCount = viewFlipper.getChildCount();
				couponNumber.setText(currentSlide + " of " + slideCount);
				break;
			}
		}
	}

	/**
	 * Fills every section of the details layout from the listing and decides which buttons and
	 * panels stay visible. haveOnlyTitle turns false once any section beyond the title shows.
	 * shouldHaveRightPanel turns true for offers or coupons, and on tablets also for categories or
	 * tags. Together these two flags decide at the end whether the right panel hides or moves
	 * under the left panel.
	 */
	private void renderView(View root, ListingItem listingItem)
			throws JSONException {
		// Each listing type maps to its own analytics screen name. Any other type gets 0, which
		// skips screen tracking.
		int screenNameResId = 0;
		switch (listingItem.getType()) {
		case PAID:
			screenNameResId = R.string.ga_listingInfo_paid;
			break;
		case ORGANIC:
			screenNameResId = R.string.ga_listingInfo_organic;
			break;
		case COUPON:
			screenNameResId = R.string.ga_listingInfo_coupon;
			break;
		case DEAL:
			screenNameResId = R.string.ga_listingInfo_deal;
			break;
		case SPOTZOT:
			screenNameResId = R.string.ga_listingInfo_spotzot;
			break;
		default:
			screenNameResId = 0;
			break;
		}

		if (screenNameResId != 0) {
			GoogleTracker.trackScreen(getActivity(), screenNameResId);
		}

		// This transaction collects the offer fragments and is committed after the offer switch.
		fragmentTransaction = getChildFragmentManager().beginTransaction();
		final ListingItem item = listingItem;
		AQuery aq = new AQuery(getActivity());
		
		boolean haveOnlyTitle = true;

		// Show listing basic information
		TextView title = (TextView) root.findViewById(R.id.details_title);
		title.setText(item.getName());

		TextView caption = (TextView) root.findViewById(R.id.details_caption);
		final String captionStr = item.getCaption();
		// The caption shows only for PAID listings that have one.
		if (TextUtils.isEmpty(captionStr)
				|| item.getType() != ListingType.PAID) {
			caption.setVisibility(View.GONE);
		} else {
			caption.setText(captionStr);
			haveOnlyTitle = false;
		}

		TextView addr = (TextView) root.findViewById(R.id.details_address);
		final String addrStr = item.getAddress();
		if (TextUtils.isEmpty(addrStr)) {
			addr.setVisibility(View.GONE);
		} else {
			// The address may contain HTML, and fromHtml reduces it to plain text.
			String addrStrHtmlDecoded = Html.fromHtml(addrStr).toString();
			addr.setText(addrStrHtmlDecoded);
			haveOnlyTitle = false;
		}

		final double lat = item.getLatitude();
		final double lng = item.getLongitude();
		// The position is saved even when invalid. The map and directions sections check validity
		// separately with isValidLatLng.
		mListingLocation = new LatLng(lat, lng);

		// All three action buttons start enabled. Each missing value or a hidden location disables
		// some of them, and the final count decides the layout below.
		boolean displayButtonPhone = true;
		boolean displayButtonShare = true;
		boolean displayButtonDirection = true;
		boolean hasPhoneNumber = !TextUtils.isEmpty(item.getDisplayablePhone());

		if (hasPhoneNumber) {
			// The button shows the displayable phone text, but a tap dials getPhone, and only when
			// that value is non-empty.
			aq.id(R.id.details_phone).visible().text(item.getDisplayablePhone()).getView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isNullOrEmpty(item.getPhone())) {
						callTelephone(item);
					}
				}
			});

			haveOnlyTitle = false;
		} else {
			displayButtonPhone = false;
		}

		// The share button needs an address and is hidden without one.
		boolean hasAddress = !TextUtils.isEmpty(item.getAddress());
		if (!hasAddress) {
			displayButtonShare = false;
		}

		String description = item.getDescription();
		if (!StringUtils.isNullOrEmpty(description)) {
			aq.id(R.id.listing_offer_description_header).visible();
			aq.id(R.id.listing_offer_description_text).visible().text(Html.fromHtml(description));
			haveOnlyTitle = false;
		} else {
			aq.id(R.id.listing_offer_description_header).gone();
			aq.id(R.id.listing_offer_description_text).gone();
		}

		String hoursOfOperation = item.getHoursOfOperation();
		if (!StringUtils.isNullOrEmpty(hoursOfOperation)) {
			aq.id(R.id.listing_offer_hours_of_operation_header).visible();
			aq.id(R.id.listing_offer_hours_of_operation_text).visible().text(Html.fromHtml(hoursOfOperation));
			haveOnlyTitle = false;
		} else {
			aq.id(R.id.listing_offer_hours_of_operation_header).gone();
			aq.id(R.id.listing_offer_hours_of_operation_text).gone();
		}

		String creditCards = item.getCreditCardAccepted();
		if (!StringUtils.isNullOrEmpty(creditCards)) {
			aq.id(R.id.listing_offer_credit_card_header).visible();
			aq.id(R.id.listing_offer_credit_card_text).visible().text(Html.fromHtml(creditCards));
			haveOnlyTitle = false;
		} else {
			aq.id(R.id.listing_offer_credit_card_header).gone();
			aq.id(R.id.listing_offer_credit_card_text).gone();
		}

		String sponsorBy = item.getSponsoredBy();
		if (!StringUtils.isNullOrEmpty(sponsorBy)) {
			aq.id(R.id.details_sponsor_by).visible().text(sponsorBy);
			haveOnlyTitle = false;
		} else {
			aq.id(R.id.details_sponsor_by).gone();
		}

		boolean shouldHaveRightPanel = false;

		// Show offer information
		ListingType type = item.getType();
		// SPOTZOT and DEAL listings add one child fragment per deal into the offer container. On
		// tablets a small legend text goes first, and the container's dividers and background are
		// cleared.
		if (type == ListingType.SPOTZOT) { // If SPOTZOT
			List<Deal> deals = item.getDeals();
			int listingDealsCount = deals == null ? 0 : deals.size();
			if (listingDealsCount > 0) {
				((LinearLayout) aq.id(R.id.details_listing_offer).getView())
						.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING
								| LinearLayout.SHOW_DIVIDER_MIDDLE
								| LinearLayout.SHOW_DIVIDER_END);
				if (mIsTablet) {
					LinearLayout viewHolder = (LinearLayout) root.findViewById(
							R.id.details_listing_offer);
					viewHolder.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
					viewHolder.setBackgroundResource(android.R.color.transparent);
					TextView offersLegend = new CustomTextView(getActivity());
					LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textLp.gravity = Gravity.CENTER_HORIZONTAL;
					textLp.bottomMargin = Math.round(5f * getResources().getDisplayMetrics().density);
					offersLegend.setLayoutParams(textLp);
					offersLegend.setText(R.string.offer_legend);
					offersLegend.setTextColor(getResources().getColor(R.color.text_color_grey));
					offersLegend.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.text_size_very_small));
					viewHolder.addView(offersLegend);
				}
				// The fragments are only queued here. They attach when fragmentTransaction.commit
				// runs after the switch.
				for (int i = 0; i < listingDealsCount; i++) {
					DetailsOfferFragment offerFragment = DetailsOfferFragment
							.createFragment(item, deals.get(i));
					fragmentTransaction.add(R.id.details_listing_offer,
							offerFragment);
				}
				shouldHaveRightPanel = true;
			} else {
				aq.id(R.id.details_listing_offer).gone();
			}
		} else if (type == ListingType.DEAL) { // If DEAL
			List<Deal> deals = item.getDeals();
			int listingDealsCount = deals == null ? 0 : deals.size();
			if (listingDealsCount > 0) {
				((LinearLayout) aq.id(R.id.details_listing_offer).getView())
						.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING
								| LinearLayout.SHOW_DIVIDER_MIDDLE
								| LinearLayout.SHOW_DIVIDER_END);
				if (mIsTablet) {
					LinearLayout viewHolder = (LinearLayout) root.findViewById(
							R.id.details_listing_offer);
					viewHolder.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
					viewHolder.setBackgroundResource(android.R.color.transparent);
					TextView dealsLegend = new CustomTextView(getActivity());
					LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textLp.gravity = Gravity.CENTER_HORIZONTAL;
					textLp.bottomMargin = Math.round(5f * getResources().getDisplayMetrics().density);
					dealsLegend.setLayoutParams(textLp);
					dealsLegend.setText(R.string.deal_legend);
					dealsLegend.setTextColor(getResources().getColor(R.color.text_color_grey));
					dealsLegend.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.text_size_very_small));
					viewHolder.addView(dealsLegend);
				}
				for (int i = 0; i < listingDealsCount; i++) {
					DetailsDealFragment dealFragment = DetailsDealFragment
							.createFragment(item, deals.get(i));
					fragmentTransaction.add(R.id.details_listing_offer,
							dealFragment);
				}
				shouldHaveRightPanel = true;
			} else {
				aq.id(R.id.details_listing_offer).gone();
			}
		} else if (type == ListingType.COUPON) { // If COUPON
			// Coupons render in two ways. Tablets stack one inflated coupon_item per coupon, where
			// tapping the image redeems and a share icon shares. Phones put all coupon images into
			// a swipeable ViewFlipper with a counter and one shared pair of redeem and share
			// buttons.
			List<Coupon> coupons = item.getCoupons();
			int couponCount = coupons == null ? 0 : coupons.size();
			((LinearLayout) aq.id(R.id.details_listing_offer).getView())
					.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
			if (mIsTablet) {
				if (couponCount > 0) {
					LinearLayout viewHolder = (LinearLayout) root.findViewById(
							R.id.details_listing_offer);
					viewHolder.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
					viewHolder.setBackgroundResource(android.R.color.transparent);
					TextView couponLegend = new CustomTextView(getActivity());
					LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textLp.gravity = Gravity.CENTER_HORIZONTAL;
					textLp.bottomMargin = Math.round(5f * getResources().getDisplayMetrics().density);
					couponLegend.setLayoutParams(textLp);
					couponLegend.setText(R.string.coupon_legend);
					couponLegend.setTextColor(getResources().getColor(R.color.text_color_grey));
					couponLegend.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.text_size_very_small));
					viewHolder.addView(couponLegend);
					for (int i = 0; i < couponCount; i++) {
						Coupon coupon = coupons.get(i);
						// The holder is set as the tag on both the image and the share icon. This
						// lets the shared click listeners find the coupon, and the image callback
						// find the share icon, from the view alone.
						final CouponViewHolder holder = new CouponViewHolder();
						holder.coupon = coupon;
						holder.root = getActivity().getLayoutInflater().inflate(R.layout.coupon_item, viewHolder, false);
						((ViewGroup.MarginLayoutParams) holder.root.getLayoutParams()).bottomMargin = Math.round(10f * getResources().getDisplayMetrics().density);
						viewHolder.addView(holder.root);
						holder.image = (ImageView) holder.root.findViewById(R.id.image);
						// Every inflated coupon_item carries the same image id, so each copy gets
						// its own generated id.
						holder.image.setId(mViewIdGenerator.generateViewId());
						holder.image.setTag(holder);
						holder.image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Coupon coupon = ((CouponViewHolder) v.getTag()).coupon;
								redeemCoupon(coupon);
							}
						});

						holder.share = (ImageView) holder.root.findViewById(R.id.share);
						holder.share.setTag(holder);
						holder.share.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Coupon coupon = ((CouponViewHolder) v.getTag()).coupon;
								shareCoupon(coupon);
							}
						});
						// The share icon stays hidden until the coupon image has loaded; the image
						// callback reveals it, and may run at once from the memory cache.
						holder.share.setVisibility(View.GONE);

						final String couponImageURL = coupon.getCouponImageURL();
						aq.id(holder.image).image(couponImageURL, 
          		          Visual411Application.ENABLE_IMAGE_MEMORY_CACHE,
          		          Visual411Application.ENABLE_IMAGE_FILE_CACHE, 0, 0, new BitmapAjaxCallback() {

					            @Override
					            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					                iv.setImageBitmap(bm);
					                // A failed download leaves the share icon hidden.
					                if (bm == null) return;
					                // Images wider than the grandparent's width minus 2dp are
					                // scaled down with their aspect kept. For example, a 602 px
					                // grandparent at density 1.0 gives a maximum of 600, and an
					                // 800x400 bitmap becomes 600x300.
					                float maxImageWidth = ((View) iv.getParent().getParent()).getWidth() - (2 * getResources().getDisplayMetrics().density);
					                if (bm.getWidth() > maxImageWidth) {
					                    float height = (float) bm.getHeight() * maxImageWidth / bm.getWidth();
					                    iv.getLayoutParams().width = Math.round(maxImageWidth);
					                    iv.getLayoutParams().height = Math.round(height);
					                }
					                ((CouponViewHolder) iv.getTag()).share.setVisibility(View.VISIBLE);
					            }
					        });
					}
					shouldHaveRightPanel = true;
				}
			} else {
				// Phone layout: a white frame holding the flipper with the counter over its
				// top-right corner.
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				viewFlipper = new ViewFlipper(getActivity());
				couponNumber = new CustomTextView(getActivity());
				FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textLp.gravity = Gravity.END | Gravity.TOP;
				textLp.rightMargin = Math.round(5f * displayMetrics.density);
				couponNumber.setLayoutParams(textLp);
				couponNumber.setBackgroundResource(R.drawable.coupon_indicator_bg);
				couponNumber.setTextColor(Color.WHITE);
				aq.id(R.id.details_coupon_button_group).visible();
				RelativeLayout.LayoutParams buttonGroupLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The coupon button group is placed below the offer container by giving it new
				// RelativeLayout params.
				buttonGroupLayoutParams.addRule(RelativeLayout.BELOW, R.id.details_listing_offer);
				aq.id(R.id.details_coupon_button_group).getView().setLayoutParams(buttonGroupLayoutParams);
				LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				viewFlipper.setLayoutParams(lp);
				// The flipper starts INVISIBLE, and each image callback below makes it VISIBLE.
				viewFlipper.setVisibility(View.INVISIBLE);
				if (couponCount > 0) {
					couponNumber.setText("1 of " + couponCount);
					ArrayList<String> couponImgList = new ArrayList<String>();
					for (int i = 0; i < couponCount; i++) {
						Coupon coupon = coupons.get(i);
						ImageView iv = new ImageView(getActivity());
						iv.setId(mViewIdGenerator.generateViewId());
						FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						iv.setLayoutParams(params1);
						iv.setScaleType(ScaleType.FIT_CENTER);
						viewFlipper.addView(iv);
						couponImgList.add(coupon.getCouponImageURL());
						mCouponList.add(coupon);
					}
					// Requested image size is the screen width by 150dp, for example 1080 x 450 px
					// at density 3.0.
					int requiredWidth = displayMetrics.widthPixels;
					int requiredHeight = Math.round(150f * displayMetrics.density);
					final String requiredWidthString = String.valueOf(requiredWidth);
					final String requiredHeightString = String.valueOf(requiredHeight);
					LinearLayout viewHolderParent = (LinearLayout) root.findViewById(
							R.id.details_listing_offer);
					FrameLayout viewHolder = new FrameLayout(getActivity());
					// The frame's height equals the requested image height.
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, requiredHeight);
					int padding = Math.round(2f * displayMetrics.density);
					viewHolder.setPadding(0, padding, 0, padding);
					viewHolder.setLayoutParams(linearParams);
					viewHolder.addView(viewFlipper);
					viewHolder.addView(couponNumber);
					viewHolder.setBackgroundColor(getResources().getColor(android.R.color.white));
					viewHolderParent.addView(viewHolder);

					int count = viewFlipper.getChildCount();
					for (int i = 0; i < count; i++) {

						String couponImageURL = couponImgList.get(i);
						// Refine image url
						if (couponImageURL.contains("width") || couponImageURL.contains("height")) {
							Log.d(LOG_TAG, "Coupon img. - Original: " + couponImageURL);

							couponImageURL = couponImageURL.replaceAll("width=\\d*", "width=" + requiredWidthString);
							couponImageURL = couponImageURL.replaceAll("height=\\d*", "height=" + requiredHeightString);

							Log.d(LOG_TAG, "Coupon img. - Refined: " + couponImageURL);
						}

						// Child i matches couponImgList entry i, because both were filled in the
						// same loop.
						ImageView img = (ImageView) viewFlipper.getChildAt(i);
						aq.id(img)
						.image(couponImageURL,
								Visual411Application.ENABLE_IMAGE_MEMORY_CACHE,
								Visual411Application.ENABLE_IMAGE_FILE_CACHE,
								0, 0, new BitmapAjaxCallback() {
				            @Override
				            public void callback(String url, ImageView iv,
				                                 Bitmap bm, AjaxStatus status) {
				                // This runs for each image, including failed loads where bm is
				                // null.
				                iv.setImageBitmap(bm);
                // Our hack to get buttons to show
                viewFlipper.setVisibility(View.GONE);
                viewFlipper.setVisibility(View.VISIBLE);
				            }
		            	});
					}
					shouldHaveRightPanel = true;
				}
			}
		} else { // No offer
			aq.id(R.id.details_listing_offer).gone();
			aq.id(R.id.details_coupon_button_group).gone();
		}
		// The commit runs even when nothing was queued, closing the transaction begun above.
		fragmentTransaction.commit();

		View nearbyOffersContainer = root
				.findViewById(R.id.nearby_offers_container);

		// The nearby offers container exists only in some layouts, and its presence alone decides
		// whether the nearby section is added.
		boolean hasNearbyOffers = nearbyOffersContainer != null;

		// Phones get an ad fragment configured with the stored keyword and the square site type.
		// When known, the last geocoded position is added as "lat,lng".
		if (!mIsTablet) {
			AppSettings appSettings = new AppSettings(getActivity());
			AdMarvelFragment adsFragment = new AdMarvelFragment();
			Bundle args = new Bundle();
			args.putString(AdMarvelFragment.KEYWORDS, appSettings.getString(AppSettings.Key.ADMARVEL_KEYWORD));
			args.putSerializable(AdMarvelFragment.SITE_INFO, AdMarvelFragment.SiteInfo.Square);

			if (appSettings.getRecentGeoCoding() != null) {
				LatLng geoCoding = appSettings.getRecentGeoCoding();
				args.putString(AdMarvelFragment.GEOLOCATION, geoCoding.latitude + "," + geoCoding.longitude);
			}
			adsFragment.setArguments(args);
			getChildFragmentManager().beginTransaction().add(R.id.ads_place_holder, adsFragment).commit();
		}

		if (hasNearbyOffers) {
			// A fresh transaction is needed because the earlier one has already been committed.
			fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.details_nearby_offer,
					NearbyOffersFragment.createFragment(item, false, true,
							false));
			fragmentTransaction.commit();
			haveOnlyTitle = false;
		}

		// When the coupon button group is visible (the phone coupon branch shows it), the nearby
		// container moves below it. On phones, redeem and share then act on the coupon the flipper
		// currently shows.
		if (root.findViewById(R.id.details_coupon_button_group).getVisibility() == View.VISIBLE) {
			if (hasNearbyOffers) {
				RelativeLayout.LayoutParams nearbyOfferLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				nearbyOfferLayoutParams.addRule(RelativeLayout.BELOW, 
						R.id.details_coupon_button_group);
				nearbyOffersContainer.setLayoutParams(nearbyOfferLayoutParams);
			}
			
			if (!mIsTablet) {
				aq.id(R.id.details_coupon_redeem).getView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewFlipper != null) {
							try {
								// The index of the current flipper child maps into mCouponList,
								// because both were filled in the same order. Any lookup failure
								// is only logged.
								int currentCouponPosition = viewFlipper
										.indexOfChild(viewFlipper
												.getCurrentView());
								Coupon currentCoupon = mCouponList
										.get(currentCouponPosition);
								redeemCoupon(currentCoupon);
							} catch (Exception err) {
								err.printStackTrace();
							}
						}
					}
				});

				aq.id(R.id.details_coupon_share).getView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int currentCouponPosition = viewFlipper
									.indexOfChild(viewFlipper.getCurrentView());
							Coupon currentCoupon = mCouponList
									.get(currentCouponPosition);
							shareCoupon(currentCoupon);
						} catch (Exception err) {
							err.printStackTrace();
						}
					}
				});
			}
		}

		// ===========================================================
		// Display map
		// ===========================================================
		boolean hasMap = root.findViewById(R.id.details_map) != null;
		final boolean hasValidGeoCoding = CommonUtil.isValidLatLng(lat, lng);

		// The map and the directions action need a location the listing does not hide, and valid
		// coordinates.
		if (!item.isHideLocation() && hasValidGeoCoding) {
			if (hasMap) {
				String latlng = new StringBuilder(
						String.valueOf(lat)).append(",")
						.append(String.valueOf(lng)).toString();

				// Requests a 110x110 static map at scale 2 and zoom 14, centred on the listing. A
				// tap opens MapActivity for the item.
				String staticMapURL = "http://maps.google.com/maps/api/staticmap?scale=2&center="
						+ latlng + "&zoom=14&size=110x110&sensor=false";
				aq.id(R.id.details_map)
						.image(staticMapURL,
								Visual411Application.ENABLE_IMAGE_MEMORY_CACHE,
								Visual411Application.ENABLE_IMAGE_FILE_CACHE,
								0, 0, null, -1)
						.getView()
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(MapActivity.createIntent(getActivity(), item));
							}
						});

				haveOnlyTitle = false;
			}

			if (mIsTablet) {
				mGetDirectionAction.setVisibility(View.VISIBLE);
			}
		} else {
			if (hasMap) {
				aq.id(R.id.details_map).gone();
				aq.id(R.id.details_map_place_holder).gone();
				aq.id(R.id.details_tap_for_map).gone();
			}

			displayButtonDirection = false;
			
			if (mIsTablet) {
				mGetDirectionAction.setVisibility(View.GONE);
			}
		}

		// A hidden location also disables sharing, even when an address exists.
		if (item.isHideLocation()) {
			displayButtonShare = false;
			displayButtonDirection = false;
		}

		// With no phone, no address and no valid coordinates, all three buttons go regardless of
		// the flags. Otherwise each disabled button is hidden and subtracted from 3.
		if (!hasPhoneNumber && !hasAddress && !hasValidGeoCoding) {
			aq.id(R.id.details_phone).gone();
			aq.id(R.id.details_share).gone();
			aq.id(R.id.details_directions).gone();
		} else {
			mNumberDisplayButtons = 3;

			if (!displayButtonPhone) {
				aq.id(R.id.details_phone).gone();
				mNumberDisplayButtons--;
			}

			if (!displayButtonShare) {
				aq.id(R.id.details_share).gone();
				mNumberDisplayButtons--;
			}

			if (!displayButtonDirection) {
				aq.id(R.id.details_directions).gone();
				mNumberDisplayButtons--;
			}

			if (!mIsTablet) {
				// With one button, it fills the whole row through width 0 and weight 1, and the
				// side spacers are removed.
				if (mNumberDisplayButtons == 1) {
					LinearLayout.LayoutParams params1st = null;

					((ViewGroup.MarginLayoutParams) aq
							.id(R.id.details_buttons_group).getView()
							.getLayoutParams()).rightMargin = 0;

					// The remaining button is found in phone, share, directions order.
					if (displayButtonPhone) {
						params1st = (LinearLayout.LayoutParams) aq
								.id(R.id.details_phone).getView()
								.getLayoutParams();
					} else if (displayButtonShare) {
						params1st = (LinearLayout.LayoutParams) aq
								.id(R.id.details_share).getView()
								.getLayoutParams();
					} else if (displayButtonDirection) {
						params1st = (LinearLayout.LayoutParams) aq
								.id(R.id.details_directions).getView()
								.getLayoutParams();
					}

					if (params1st != null) {
						params1st.width = 0;
						params1st.weight = 1;
					}

					aq.id(R.id.details_buttons_spacing_left).gone();
					aq.id(R.id.details_buttons_spacing_right).gone();
				} else if (mNumberDisplayButtons == 2) {

					// With two buttons, they get 10dp margins between them, and the two spacers
					// get weight 1 each so the pair sits centred.
					LinearLayout.LayoutParams params1st = null;
					LinearLayout.LayoutParams params2nd = null;

					((ViewGroup.MarginLayoutParams) aq
							.id(R.id.details_buttons_group).getView()
							.getLayoutParams()).rightMargin = 0;

					if (displayButtonPhone) {
						params1st = (LinearLayout.LayoutParams) aq
								.id(R.id.details_phone).getView()
								.getLayoutParams();
						if (displayButtonShare) {
							params2nd = (LinearLayout.LayoutParams) aq
									.id(R.id.details_share).getView()
									.getLayoutParams();
						} else { // display Directions
							params2nd = (LinearLayout.LayoutParams) aq
									.id(R.id.details_directions).getView()
									.getLayoutParams();
						}
					} else if (displayButtonShare) {
						params1st = (LinearLayout.LayoutParams) aq
								.id(R.id.details_share).getView()
								.getLayoutParams();
						params2nd = (LinearLayout.LayoutParams) aq
								.id(R.id.details_directions).getView()
								.getLayoutParams();
					}

					if (params1st != null) {
						params1st.rightMargin = Math
								.round(10f * getResources().getDisplayMetrics().density);
					}

					if (params2nd != null) {
						params2nd.leftMargin = Math
								.round(10f * getResources().getDisplayMetrics().density);
					}
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aq
							.id(R.id.details_buttons_spacing_left).getView()
							.getLayoutParams();
					params.weight = 1;
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) aq
							.id(R.id.details_buttons_spacing_right).getView()
							.getLayoutParams();
					params1.weight = 1;
				} else {
					// Three buttons need their measured widths, so updateButtonsLayout runs on the
					// next global layout and then unregisters itself.
					getView().getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new OnGlobalLayoutListener() {
										@Override
										public void onGlobalLayout() {
											updateButtonsLayout();
											getView().getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);

										}
									});
				}
			}
		}

		String webSite = item.getWebsiteText();
		if (!StringUtils.isNullOrEmpty(webSite)
				&& !webSite.equalsIgnoreCase("null")) {
			try {
				String strippedWebSite = webSite.replace("http://", "");
				final TextView url = aq.id(R.id.details_website).getTextView();
				url.setText(strippedWebSite);
				String fullItemURL = item.getWebsite();
				if (!StringUtils.isNullOrEmpty(fullItemURL)) {
					final Uri uriUrl = Uri.parse(URLUtils
							.refineProtocol(fullItemURL));

					url.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							final AppSettings appSettings = new AppSettings(
									getActivity());
							GoogleTracker.trackListing(getActivity(),
									"Listing Info", "URL", item.getName(),
									appSettings.getUserID(), item.getType(),
									item.getId(), item.getProviderName());
							// send revenue when user click url
							if (("Marchex".equals(item.getProviderName()))
									&& item.getEcommerce().containsKey("Url")) {
								Double bidRate = item.getEcommerce()
										.get("Url");
								if (bidRate > 0) {
									GoogleTracker.trackRevenue(getActivity(),
											appSettings.getUserID(), bidRate,
											item.getId(), bidRate, item.getName(),
											"Url", item.getProviderName());
								}
							}
							Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
							startActivity(launchBrowser);
						}
					});
				}

				haveOnlyTitle = false;

			} catch (Exception err) {
				err.printStackTrace();
			}

		} else {
			aq.id(R.id.details_website).gone();
		}

		// Display rating and number of reviews

		int rating = (int) item.getRating();
		int reviewCount = item.getReviewCount();

		boolean hasRating = rating > 0;
		boolean hasReview = reviewCount > 0;

		// Stars and review count show only when both a rating and reviews exist. If either is
		// missing, both are hidden.
		if (hasRating && hasReview) {
			if (reviewCount > 0) {
				aq.id(R.id.details_review_count)
						.visible()
						.text(new StringBuilder(String.valueOf(reviewCount))
								.append(" ")
								.append(getString(R.string.reviews_reviews))
								.toString())
						.getView()
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								AppSettings appSettings = new AppSettings(
										getActivity());
								GoogleTracker.trackListing(getActivity(),
										"Listing Info", "Reviews",
										item.getName(), appSettings.getUserID(),
										item.getType(), item.getId(),
										item.getProviderName());
								
								startActivity(ReviewsActivity.createIntent(getActivity(), item.getId(),
										item.getType(), item.getName(), item.getReviewCount()));
							}
						});
				haveOnlyTitle = false;
			}

			if (rating > 0) {

				// A rating above 5 leaves imgRes at 0.
				int imgRes = 0;
				if (rating == 1) {
					imgRes = R.drawable.icon_star_rating_1;

				} else if (rating == 2) {
					imgRes = R.drawable.icon_star_rating_2;
				} else if (rating == 3) {
					imgRes = R.drawable.icon_star_rating_3;
				} else if (rating == 4) {
					imgRes = R.drawable.icon_star_rating_4;
				} else if (rating == 5) {
					imgRes = R.drawable.icon_star_rating_5;
				}

				aq.id(R.id.details_star_rating).visible().image(imgRes)
						.getView().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(ReviewsActivity.createIntent(getActivity(), item.getId(),
										item.getType(), item.getName(), item.getReviewCount()));
							}
						});
				haveOnlyTitle = false;
			}
		} else {
			aq.id(R.id.details_star_rating).gone();
			aq.id(R.id.details_review_count).gone();
		}

		// /////////////////////////////////
		// You may also like
		// ///////////////////////////////
		if (mIsTablet) {
			// Without deals or coupons, the you-may-also-like container loses its padding. On
			// tablets it always receives a YouMayAlsoLikeFragment for the item.
			if (item.getDealCount() == 0 && item.getCouponCount() == 0) {
				View view = getView().findViewById(R.id.details_you_may_also_like);
				view.setPadding(0, 0, 0, 0);
			}

			if (!ArrayUtils.isNullOrEmpty(item.getCategories())
					|| !ArrayUtils.isNullOrEmpty(item.getTags())) {
				shouldHaveRightPanel = true;
			}

			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.add(R.id.details_you_may_also_like,
					YouMayAlsoLikeFragment.createFragment(item));
			ft.commit();
		}

		// With no right-panel content, the right panel is hidden. With content but nothing besides
		// the title on the left, the right panel moves into the left panel as a full-width child
		// with bottom padding.
		if (!shouldHaveRightPanel) {
			View rightPanel = root.findViewById(R.id.right_panel);
			if (rightPanel != null) {
				rightPanel.setVisibility(View.GONE);
			}
		} else {
			if (haveOnlyTitle) {
				ViewGroup leftPanel = (ViewGroup) root
						.findViewById(R.id.left_panel);
				View rightPanel = root.findViewById(R.id.right_panel);

				if (leftPanel != null && rightPanel != null) {
					((ViewGroup) rightPanel.getParent())
							.removeView(rightPanel);
					leftPanel.addView(rightPanel);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					int padding = Math.round(getResources().getDimension(R.dimen.listing_details_right_panel_padding));
					rightPanel.setPadding(0, 0, 0, padding);
					rightPanel.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * Arranges three buttons once they are measured. If their smallest seen widths plus dividers
	 * and a 10dp margin exceed the screen width, they stack vertically at full width. Otherwise
	 * they share one row, weighted by their widths.
	 */
	private void updateButtonsLayout() {
		if (!mIsTablet && mNumberDisplayButtons == 3) {
			AQuery aq = new AQuery(getActivity());
			LinearLayout parentView = (LinearLayout) aq
					.id(R.id.details_buttons_group).getView();

			int parentWidth = getResources().getDisplayMetrics().widthPixels;
			int spaceLeftRight = Math
					.round(10f * getResources().getDisplayMetrics().density);
			int eachSpaceDivider = Math
					.round(1f * getResources().getDisplayMetrics().density);
			int spaceDivider = eachSpaceDivider * 2;

			// At density 2.0, each divider gap is 2 * 2 = 4 px, so the total is 8 px and the side
			// margin is 20 px.
			int totalSpaceDivider = spaceDivider * (mNumberDisplayButtons - 1);

			// Math.min keeps the narrowest width seen, so a button already stretched by weights
			// does not inflate the next measurement.
			mCallButtonWidth = Math.min(mCallButtonWidth, aq.id(R.id.details_phone)
					.getView().getWidth());
			mShareButtonWidth = Math.min(mShareButtonWidth, aq.id(R.id.details_share)
					.getView().getWidth());
			mDirectionsButtonWidth = Math.min(mDirectionsButtonWidth,
					aq.id(R.id.details_directions).getView().getWidth());

			((ViewGroup.MarginLayoutParams) aq.id(R.id.details_buttons_group)
					.getView().getLayoutParams()).rightMargin = 0;

			// Example at density 2.0: widths 200, 180 and 220 give 600 + 8 + 20 = 628. On a 720 px
			// screen that fits in a row.
			int expectedWidth = mCallButtonWidth + mShareButtonWidth
					+ mDirectionsButtonWidth + totalSpaceDivider
					+ spaceLeftRight;

			// Too wide for one row, so the buttons are stacked full width with 4 px gaps at
			// density 2.0.
			if (expectedWidth > parentWidth) {
				parentView.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams params1st = (LinearLayout.LayoutParams) aq
						.id(R.id.details_phone).getView().getLayoutParams();
				params1st.bottomMargin = spaceDivider;
				params1st.width = LayoutParams.MATCH_PARENT;

				LinearLayout.LayoutParams params2nd = (LinearLayout.LayoutParams) aq
						.id(R.id.details_share).getView().getLayoutParams();
				params2nd.bottomMargin = spaceDivider;
				params2nd.width = LayoutParams.MATCH_PARENT;

				LinearLayout.LayoutParams params3rd = (LinearLayout.LayoutParams) aq
						.id(R.id.details_directions).getView().getLayoutParams();
				params3rd.width = LayoutParams.MATCH_PARENT;
			} else {
				// In a row, each button's weight is its share of the total width. The example
				// gives 200/600, 180/600 and 220/600, roughly 0.33, 0.30 and 0.37.
				parentView.setOrientation(LinearLayout.HORIZONTAL);
				float totalButtonsWidth = mCallButtonWidth + mShareButtonWidth
						+ mDirectionsButtonWidth;

				LinearLayout.LayoutParams params1st = (LinearLayout.LayoutParams) aq
						.id(R.id.details_phone).getView().getLayoutParams();
				params1st.bottomMargin = 0;
				params1st.weight = (float) mCallButtonWidth / totalButtonsWidth;
				params1st.width = 0;

				LinearLayout.LayoutParams params2nd = (LinearLayout.LayoutParams) aq
						.id(R.id.details_share).getView().getLayoutParams();
				params2nd.bottomMargin = 0;
				params2nd.weight = (float) mShareButtonWidth / totalButtonsWidth;
				params2nd.width = 0;

				LinearLayout.LayoutParams params3rd = (LinearLayout.LayoutParams) aq
						.id(R.id.details_directions).getView().getLayoutParams();
				params3rd.weight = (float) mDirectionsButtonWidth / totalButtonsWidth;
				params3rd.width = 0;
			}

			aq.id(R.id.details_buttons_spacing_left).gone();
			aq.id(R.id.details_buttons_spacing_right).gone();
		}
	}

	/**
	 * Created in onCreate, refreshed in onStart and by the directions action, and closed in
	 * onStop.
	 */
	private LocationProvider mLocationProvider;

	/**
	 * Asks the provider to refresh and then reads getLastLocation at once. With a fix, directions
	 * open from it to the listing. Without one, a dialog offers to let the user enter a start
	 * location, which then opens directions the same way.
	 */
	private void refreshLocation() {
		mLocationProvider.refreshLocation();
		Location result = mLocationProvider.getLastLocation();
		if (result != null) {
			if (mListingLocation != null) {
				openDirections(result.getLatitude(), result.getLongitude(),
						mListingLocation.latitude, mListingLocation.longitude);
			}
		} else {
			AlertCreator
					.createConfirmationMessage(null,
							R.string.geolocation_unable_determine,
							getActivity(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									LocationInputDialogFragment
											.openDialog(
													getChildFragmentManager(),
													"locationInput",
													getString(R.string.directions),
													new OnLoadCompleteListener<LatLng>() {
														@Override
														public void onLoadComplete(
																LatLng result) {
															if (mListingLocation != null) {
																openDirections(
																		result.latitude,
																		result.longitude,
																		mListingLocation.latitude,
																		mListingLocation.longitude);
															}
														}
													});
								}
							}, null, null).show();
		}
	}

	/**
	 * Formats with Locale.US so the decimal separator is always a dot. The source uses %f (six
	 * decimals) and the target uses %s (full Double text). Example: 40.5,-74.25 to 40.7128,-74.006
	 * gives saddr=40.500000,-74.250000 and daddr=40.7128,-74.006. Screen tracking follows only
	 * once the activity has started, and failures are logged.
	 */
	private void openDirections(double sourceLatitude, double sourceLongitude,
			double targetLatitude,
			double targetLongitude) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String
					.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%s,%s",
							sourceLatitude,
							sourceLongitude, targetLatitude, targetLongitude)));
			startActivity(intent);

			GoogleTracker.trackScreen(getActivity(), R.string.ga_directions);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * A coupon redeems only when it has an image URL, but the browser opens its print URL after
	 * refineProtocol. Tracking records the listing name with the print URL and the coupon id. When
	 * the tracking flag in AppSettings is on, a 1.00 USD purchase event is also sent.
	 */
	private void redeemCoupon(Coupon coupon) {
		if (!StringUtils.isNullOrEmpty(coupon.getCouponImageURL())) {
			// Track coupon receive clicks
			GoogleTracker.trackListing(
							getActivity(),
							"Listing Info",
							"Coupon Redirect",
							String.format("%s - %s",mListingItem.getName(),
									coupon.getCouponPrintURL()),
							new AppSettings(getActivity()).getUserID(),
							mListingItem.getType(), mListingItem.getId(),
							mListingItem.getProviderName(), coupon.getId());

			if (AppSettings.ENABLE_FIKSU) {
				FiksuTrackingManager.uploadPurchaseEvent(getActivity(), "",
						1.00, "USD");
			}

			Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
					Uri.parse(URLUtils.refineProtocol(coupon
							.getCouponPrintURL())));
			startActivity(launchBrowser);
		}
	}

	/**
	 * Opens ShareActivity with the coupon share type, the whole listing and the coupon's id as the
	 * offer id.
	 */
	private void shareCoupon(Coupon coupon) {
		String offerId = coupon.getId();
		Intent createShareIntent = new Intent(getActivity(),
				ShareActivity.class);

		createShareIntent.putExtra(ShareActivity.SHARE_TYPE,
				"SHARE_COUPON_");
		createShareIntent.putExtra(ShareActivity.SHARE_DATA,
				mListingItem);
		createShareIntent.putExtra(ShareActivity.SHARE_OFFER_ID,
				offerId);
		startActivity(createShareIntent);
	}

	/**
	 * Reports revenue when the ecommerce map holds a positive "Call" bid rate, tracks the call,
	 * and sends a zero-value purchase event when the tracking flag is on. It then starts
	 * ACTION_CALL, which dials directly and needs the CALL_PHONE permission.
	 */
	private void callTelephone(ListingItem listing) {

		// send revenue when user click phone number
		final AppSettings appSettings = new AppSettings(getActivity());
		if (listing.getEcommerce().containsKey("Call")) {
			Double bidRate = listing.getEcommerce().get("Call");
			if (bidRate > 0) {
				GoogleTracker.trackRevenue(getActivity(),
						appSettings.getUserID(), bidRate, listing.getId(),
						bidRate, listing.getName(), "Call",
						listing.getProviderName());
			}
		}

		GoogleTracker.trackListing(getActivity(), "Listing Info", "Call",
				listing.getName(), appSettings.getUserID(),
				listing.getType(), listing.getId(),
				listing.getProviderName());

		if (AppSettings.ENABLE_FIKSU) {
			FiksuTrackingManager.uploadPurchaseEvent(getActivity(), "",
					0.00, "USD");
		}

		final String phoneNumber = listing.getPhone();
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(callIntent);
	}

	/**
	 * Keeps the field, the tablet icon and a BaseDetailsActivity host in step.
	 */
	private void setFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
		if (mFavoriteAction != null) {
			mFavoriteAction.setImageResource(mIsFavorite ? R.drawable.ic_favorite_white : R.drawable.ic_favorite_grey);
		}
		if (getActivity() instanceof BaseDetailsActivity) {
			((BaseDetailsActivity) getActivity()).setFavorite(isFavorite);
		}
	}

	/**
	 * When the host is a BaseDetailsActivity, its state wins over the local field.
	 */
	private boolean isFavorite() {
		if (getActivity() instanceof BaseDetailsActivity) {
			return ((BaseDetailsActivity) getActivity()).isFavorite();
		} else {
			return mIsFavorite;
		}
	}

	/**
	 * Adding a favorite waits for loadMore(false) so the fully loaded item is stored. Removing
	 * uses the current item at once.
	 */
	public void onFavorite(boolean isFavorite) {
		mIsFavorite = isFavorite;
		FavoriteService favoriteService = new FavoriteService(getActivity());

		if (isFavorite) {
			loadMore(false, new OnLoadCompleteListener<ListingItem>() {
				@Override
				public void onLoadComplete(ListingItem result) {
					GoogleTracker.trackListing(getActivity(),
							"Listing Info", "Add Favorite", result.getName(),
							new AppSettings(getActivity()).getUserID(),
							result.getType(), result.getId(),
							result.getProviderName());

					FavoriteService favoriteService = new FavoriteService(getActivity());
					favoriteService.addFavorite(result);

					setContentShown(true);
				}
			});
		} else {
			GoogleTracker.trackListing(getActivity(), "Listing Info",
					"Remove Favorite", mListingItem.getName(),
					new AppSettings(getActivity())
							.getUserID(), mListingItem.getType(),
					mListingItem.getId(), mListingItem.getProviderName());
			favoriteService.removeFavorite(mListingItem);
		}
	}

	/**
	 * Three cases. If more info is not yet loaded, it fetches it, merges it into mListingItem, and
	 * reverse-geocodes when the coordinates are still invalid. If info is loaded but the
	 * coordinates are invalid, it only reverse-geocodes. Otherwise it calls back at once. Each
	 * path ends with setContentShown(true), and the listener never receives null.
	 */
	private void loadMore(boolean showLoading,
			final OnLoadCompleteListener<ListingItem> onLoadCompleteListener) {
		if (!mListingItem.isMoreInfoLoaded()) {
			if (showLoading) {
				setContentShown(false);
			}
			// restartLoader drops an earlier load under this id, so only the newest request
			// reports back.
			getLoaderManager().restartLoader(LOADER_MORE_INFO, null,
					new MoreInfoTask.Callbacks(getActivity()) {
						@Override
						public void onLoadFinished(Loader<ListingItem> arg0,
								ListingItem result) {
							if (result != null) {
								// The fetched item is merged with the current one and replaces it.
								mListingItem = result.merge(mListingItem);
								if (!CommonUtil.isValidLatLng(
										mListingItem.getLatitude(),
										mListingItem.getLongitude())) {
									getLoaderManager()
											.restartLoader(
													LOADER_REVERSE_GEOCODING_BY_ADDRESS,
													null,
													new ReverseGeoCodingByAddressTask.Callbacks(
															getActivity()) {
														@Override
														public String getAddress() {
															// Geocoding uses the full address and falls back to
															// the street address when the full one is empty.
															return !StringUtils.isNullOrEmpty(mListingItem.getAddress()) ? 
																	mListingItem.getAddress() : 
																		mListingItem.getStreetAddress();
														}

														@Override
														public void onLoadFinished(
																Loader<LatLng> arg0,
																LatLng location) {
															// The coordinates are written into the existing
															// mListingItem in place.
															mListingItem.setLatitude(location.latitude);
															mListingItem.setLongitude(location.longitude);

															if (onLoadCompleteListener != null) {
																onLoadCompleteListener
																		.onLoadComplete(mListingItem);
															}

															setContentShown(true);
														}
													});
								} else {
									// On this path the listener receives the fetched result
									// itself, not the merged mListingItem.
									if (onLoadCompleteListener != null) {
										onLoadCompleteListener
												.onLoadComplete(result);
									}

									setContentShown(true);
								}
							} else {
								setContentShown(true);
							}
						}

						@Override
						public ListingItem getListingItem() {
							return mListingItem;
						}
					});
		} else if (!CommonUtil.isValidLatLng(mListingItem.getLatitude(),
				mListingItem.getLongitude())) {
			if (showLoading) {
				setContentShown(false);
			}
			getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_ADDRESS, null,
					new ReverseGeoCodingByAddressTask.Callbacks(getActivity()) {
						@Override
						public String getAddress() {
							return !StringUtils.isNullOrEmpty(mListingItem.getAddress()) ? 
									mListingItem.getAddress() : 
										mListingItem.getStreetAddress();
						}

						@Override
						public void onLoadFinished(
								Loader<LatLng> arg0,
								LatLng location) {
							// As above, the geocoded point updates mListingItem in place before
							// the listener runs.
							mListingItem.setLatitude(location.latitude);
							mListingItem.setLongitude(location.longitude);

							if (onLoadCompleteListener != null) {
								onLoadCompleteListener.onLoadComplete(mListingItem);
							}

							setContentShown(true);
						}
					});
		} else {
			if (onLoadCompleteListener != null) {
				onLoadCompleteListener
						.onLoadComplete(mListingItem);
			}

			setContentShown(true);
		}
	}

	public ListingItem getCurrentListingItem() {
		return mListingItem;
	}

	/**
	 * Ties one tablet coupon's views to its Coupon through view tags.
	 */
	private class CouponViewHolder {

		View root;

		ImageView image;

		ImageView share;

		Coupon coupon;
	}

	/**
	 * With refresh true (initial setup), a sheet at its minimum opens to 40% of the maximum, for
	 * example 400 px of 1000. With refresh false (arrow tap), content at or above half the maximum
	 * collapses the sheet to the minimum, otherwise it expands to the maximum. Example: max 1000,
	 * min 104 and current 700 give content 596, which is at least 500, so the sheet collapses to
	 * 104.
	 */
	private void repositionLayout(boolean refresh) {
		if (mSectionArrow != null) {
			int middleHeight = Math.round(0.4f * mMaxDetailHeight);
			int currentHeight = mFragmentContainerView.getHeight();

			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFragmentContainerView
					.getLayoutParams();

			if (refresh) {
				if (currentHeight == mMinDetailHeight) {
					params.height = middleHeight;
					mSectionArrow
							.setImageResource(R.drawable.action_arrow_up_white);
				} else if (currentHeight == mMaxDetailHeight) {
					mSectionArrow
							.setImageResource(R.drawable.action_arrow_down_white);
				}

				updateMapHeight();
			} else {
				int contentHeight = currentHeight - mMinDetailHeight;

				if (contentHeight >= mHalfMaxDetailHeight) {
					params.height = mMinDetailHeight;
					mSectionArrow
							.setImageResource(R.drawable.action_arrow_up_white);
				} else {
					params.height = mMaxDetailHeight;
					mSectionArrow
							.setImageResource(R.drawable.action_arrow_down_white);
				}
			}

			// The first call switches the sheet to top gravity with a top margin of the maximum
			// minus its height. Later calls drop the margin and set Y after layout instead. Either
			// way the sheet stays aligned to the bottom.
			if (params.gravity != Gravity.TOP) {
				params.gravity = Gravity.TOP;
				params.topMargin = mMaxDetailHeight - params.height;
				mFragmentContainerView.setLayoutParams(params);
			} else {
				params.topMargin = 0;
				mFragmentContainerView.setLayoutParams(params);
				mFragmentContainerView.post(new Runnable() {
					public void run() {
						mFragmentContainerView.setY(mMaxDetailHeight
								- params.height);
					}
				});
			}
		}
	}

	private View mContent;

	private View mProgressContainer;

	private View mSectionHeaderContainer;

	/**
	 * Shows either the content or the progress view, and hides the tablet actions while loading.
	 */
	private void setContentShown(boolean show) {
		mContent.setVisibility(show ? View.VISIBLE : View.GONE);
		mProgressContainer.setVisibility(show ? View.GONE : View.VISIBLE);

		if (mSectionArrow != null) {
			mSectionArrow.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}

		if (mFavoriteAction != null) {
			mFavoriteAction.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		// The directions action is hidden while loading, and renderView shows it again when the
		// location allows.
		if (!show) {
			if (mGetDirectionAction != null) {
				mGetDirectionAction.setVisibility(View.GONE);
			}
		}

		// Resyncs the arrow direction with the sheet's height, using the same half-maximum rule as
		// the drag handler.
		if (show && mFragmentContainerView != null && mSectionArrow != null) {
			int currentHeight = mFragmentContainerView.getHeight();
			int contentHeight = currentHeight - mMinDetailHeight;

			if (contentHeight >= mHalfMaxDetailHeight) {
				mSectionArrow
						.setImageResource(R.drawable.action_arrow_down_white);
			} else {
				mSectionArrow
						.setImageResource(R.drawable.action_arrow_up_white);
			}
		}
	}

	/**
	 * Only makes the spacer view in the sheet's parent visible.
	 */
	private void updateMapHeight() {
		((View) mFragmentContainerView.getParent()).findViewById(R.id.spacer).setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the tablet sheet's opening fraction after a size change. The screen width is taken as
	 * the old full height. Example: a 1280 x 800 screen with a maximum of 1180 gives a header
	 * space of 100 and a new parent height of 700.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mFragmentContainerView != null) {
			Size size = DisplayUtil.getRealDeviceScreenSize(getActivity());
			int oldWholeHeight = size.getWidth();
			int headerSpace = oldWholeHeight - mMaxDetailHeight;
			int newParentHeight = size.getHeight() - headerSpace;

			if (newParentHeight > 0 && mMaxDetailHeight != newParentHeight) {
				int currentHeight = mFragmentContainerView.getHeight();
				// Continuing the example with current 552 and min 104: the fraction is 448/896 =
				// 0.5, so the new height is round(596 * 0.5) + 104 = 402.
				float percentage = ((float) (currentHeight - mMinDetailHeight) /
						(mMaxDetailHeight - mMinDetailHeight));
				int newHeight = Math.round((newParentHeight - mMinDetailHeight) *
						percentage) + mMinDetailHeight;

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFragmentContainerView
						.getLayoutParams();
				params.height = newHeight;
				mFragmentContainerView.setLayoutParams(params);

				final float yPos = newParentHeight - newHeight;
				mFragmentContainerView.post(new Runnable() {
					public void run() {
						mFragmentContainerView.setY(yPos);
					}
				});

				// The maximum and its half are updated only after the old one has been used for
				// the fraction above.
				mMaxDetailHeight = newParentHeight;
				mHalfMaxDetailHeight = mMaxDetailHeight / 2f;
				updateMapHeight();
			}
		}
		
		// On phones with three buttons, the row is rearranged after the next layout, once the new
		// widths exist.
		if (!mIsTablet && mNumberDisplayButtons == 3) {
			getView().post(new Runnable() {
				@Override
				public void run() {
					updateButtonsLayout();
				}
			});
		}
	}
}
