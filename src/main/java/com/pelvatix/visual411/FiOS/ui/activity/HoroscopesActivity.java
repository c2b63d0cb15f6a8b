/*
 * Hosts HoroscopesFragment in the generic fragment layout under the horoscopes title, with Up
 * navigation from BaseHomeActivity.
 */
package com.pelvatix.visual411.FiOS.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.ui.fragment.HoroscopesFragment;

/**
 * Shows the horoscopes, the same fragment on phones and tablets.
 */
public class HoroscopesActivity extends BaseHomeActivity {

    public static Intent createIntent(final Context context) {
        return new Intent(context, HoroscopesActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);
        setTitle(R.string.title_horoscopes);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The intent from createIntent has no extras, so getExtras() gives null here unless a
        // caller adds some.
        transaction.replace(R.id.fragment_content, HoroscopesFragment.createFragment(getIntent().getExtras()));
        transaction.commit();
    }
}
