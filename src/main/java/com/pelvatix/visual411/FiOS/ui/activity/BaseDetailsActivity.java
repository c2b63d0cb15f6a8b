/*
 * Adds a favorite toggle to the action bar of detail screens and keeps its state in one field. A
 * tap flips the state and redraws the menu, so onPrepareOptionsMenu swaps between the red and grey
 * icons. The new state is then handed to the subclass through onFavorite.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.pelvatix.visual411.FiOS.R;

public abstract class BaseDetailsActivity extends BaseHomeActivity {

    private boolean mIsFavorite = false;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.favorite, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_favorite);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Returning false leaves the click unconsumed, so onOptionsItemSelected still
                // receives it after this listener has run.
                mIsFavorite = !mIsFavorite;
                setFavorite(mIsFavorite);
                onFavorite(mIsFavorite);

                return false;
            }

        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem favItem = menu.findItem(R.id.action_favorite);
        if (favItem != null) {
            favItem.setIcon(
                    mIsFavorite ? R.drawable.ic_favorite_red
                            : R.drawable.ic_favorite_grey);
        }

        return true;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * A subclass calling this directly updates the icon without triggering onFavorite.
     */
    public void setFavorite(final boolean isFavorite) {
        mIsFavorite = isFavorite;

        // Redraw the options menu
        this.invalidateOptionsMenu();
    }

    protected abstract void onFavorite(boolean isFavorite);

}
