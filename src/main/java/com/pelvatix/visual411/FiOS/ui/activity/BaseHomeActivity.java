package com.pelvatix.visual411.FiOS.ui.activity;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the screens opened from the home screen. It adds Up navigation to BaseActivity, as
 * BaseListActivity does for list screens.
 */
public class BaseHomeActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // home button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean retvalue;

        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it returns to the previous screen rather than to a
            // fixed parent.
            case android.R.id.home:
                // go back
                onBackPressed();
                retvalue = true;
                break;

            default:
                // Nothing important to do
                retvalue = super.onOptionsItemSelected(item);
                break;
        }

        return retvalue;
    }

}
