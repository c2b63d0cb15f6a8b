/*
 * Shows the details of one listing inside a DetailsFragment. The listing can be named by a
 * geofence id, a ListingItem or nearby-offer parameters. Each createIntent overload puts exactly
 * one of these extras plus the caller's page name, and onCreate hands the whole extras bundle to
 * the fragment. The activity forwards favorite changes and every touch event to that fragment. The
 * Up button reads the stored caller page name to decide which screen to go back to.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.PageName;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.task.rest.NearbyOfferInfoTask;
import com.pelvatix.visual411.FiOS.ui.fragment.DetailsFragment;
import com.pelvatix.visual411.FiOS.ui.fragment.NearbyOffersFragment;

public class DetailsActivity extends BaseDetailsActivity implements NearbyOffersFragment.INearbyOffersActivity {
    /**
     * Assigned in onCreate. onFavorite and dispatchTouchEvent use it and expect it to be set by
     * then.
     */
    private DetailsFragment mDetailsFragment;

    /**
     * The geofence id reaches DetailsFragment.createFragment through the extras. PAGE_SOURCE is
     * read back in onOptionsItemSelected to choose the Up target.
     */
    public static Intent createIntent(Context ctx, String geofenceId, String callerPageName) {
        return new Intent(ctx, DetailsActivity.class)
        .putExtra(DetailsFragment.EXTRA_GEOFENCE_ID, geofenceId)
        .putExtra(PageName.PAGE_SOURCE, callerPageName);
    }

    public static Intent createIntent(Context ctx, ListingItem listingItem, String callerPageName) {
        return new Intent(ctx, DetailsActivity.class)
        .putExtra(DetailsFragment.EXTRA_LISTING_ITEM, listingItem)
        .putExtra(PageName.PAGE_SOURCE, callerPageName);
    }

    public static Intent createIntent(Context ctx, NearbyOfferInfoTask.Param nearbyParams, String callerPageName) {
        return new Intent(ctx, DetailsActivity.class)
        .putExtra(DetailsFragment.EXTRA_NEARBY_PARAMS, nearbyParams)
        .putExtra(PageName.PAGE_SOURCE, callerPageName);
    }
    @Override
    protected void onFavorite(boolean isFavorite) {
        mDetailsFragment.onFavorite(isFavorite);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // The fragment receives the full extras bundle, so whichever of the three listing keys the
        // caller set reaches it unchanged.
        mDetailsFragment = DetailsFragment.createFragment(getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace clears whatever already sits in fragment_content, so only this details fragment
        // is shown there.
        ft.replace(R.id.fragment_content, mDetailsFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Bundle bundle = getIntent().getExtras();
        String callerPageName =  bundle.getString(PageName.PAGE_SOURCE);
        switch (item.getItemId()) {
        case android.R.id.home:
            // HOME and any unrecognised caller both go to the search tab. NEW_TASK with CLEAR_TASK
            // empties the task, so HomeActivity becomes its only activity.
            if(PageName.HOME.equals(callerPageName)) {
                Intent intent = HomeActivity.createIntent(getApplicationContext(), HomeActivity.TAB_TAG_SEARCH);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }  else if (PageName.FAVORITES.equals(callerPageName)){
                Intent intent = HomeActivity.createIntent(getApplicationContext(), HomeActivity.TAB_TAG_FAVORITES);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if(PageName.SEARCH_RESULT.equals(callerPageName)) {
                Intent intent = new Intent(this, SearchResultActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing SearchResultActivity in the
                // stack. It finishes the activities above it and reuses that instance rather than
                // creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = HomeActivity.createIntent(getApplicationContext(), HomeActivity.TAB_TAG_SEARCH);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            // Up is always consumed here, whatever the caller. Every other item goes to the base
            // class.
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The fragment sees every touch before normal dispatch. Its return value is ignored, so it
        // cannot consume events.
        mDetailsFragment.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }


    @Override
    public String getPageName() {
        return null;
    }
}
