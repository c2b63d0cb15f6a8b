/*
 * Shows one ListingItem on a MapFragment. The item travels in the "item" extra, is read back in
 * onCreate and handed to the fragment. The directions menu action forwards to that fragment, and
 * favorite changes are ignored.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.ui.fragment.MapFragment;

public class MapActivity extends BaseDetailsActivity {

	private static final String EXTRA_ITEM = "item";

	private MapFragment mMapFragment;

	public static Intent createIntent(Context ctx, ListingItem item) {
		return new Intent(ctx, MapActivity.class).putExtra(EXTRA_ITEM, item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		final Intent intent = getIntent();
		// The cast expects the same ListingItem object that createIntent stored.
		ListingItem item = (ListingItem) intent.getSerializableExtra(EXTRA_ITEM);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		mMapFragment = MapFragment.createFragment(item);
		transaction.replace(R.id.fragment_content, mMapFragment);

		transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows the Up arrow without the app icon.
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getMenuInflater().inflate(R.menu.go_directions, menu);
		menu.findItem(R.id.action_directions).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				mMapFragment.requestGetDirections();
				// Returning false lets normal menu handling continue after directions are
				// requested.
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onFavorite(boolean isFavorite) {
		// do nothing
	}

}
