/*
 * Shows a dialog where the user types a place, turns the text into a LatLng through a loader, and
 * passes a found coordinate to the caller's listener. openDialog removes any fragment already
 * under the same tag and shows a new one built by newFragment. newFragment stores the title in the
 * arguments and the listener in a field. The continue button, and the Enter key that clicks it,
 * run checkLocation, whose loader callback closes the loading indicator and reports the result. A
 * non-null result reaches the listener and dismisses the dialog, while null shows a toast and
 * keeps the dialog open. The text field also gets a clear icon that shows only while it has focus
 * and holds text.
 */
package com.pelvatix.visual411.FiOS.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.pelvatix.android.framework.util.AlertCreator;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.task.ReverseGeoCodingByAddressTask;
import com.pelvatix.visual411.FiOS.ui.common.OnLoadCompleteListener;

public class LocationInputDialogFragment extends DialogFragment {
    /**
     * Argument key under which newFragment stores the title; onViewCreated reads it back into the
     * dialog title.
     */
    private static final String EXTRA_TITLE = "title";

    private EditText mLocationField;
    private Button mContinueButton;

    /**
     * Loading indicator shown while a geocoding load runs, or null when none is showing;
     * dismissLoadingDialog closes it and clears it.
     */
    private Dialog mLoadingDialog;

    /**
     * Receives only non-null coordinates. It may be null, in which case a found location just
     * dismisses the dialog.
     */
    private OnLoadCompleteListener<LatLng> mFindLocationListener;

    /**
     * Fixed loader id, so restartLoader replaces any earlier geocoding load and only the latest
     * query reports back.
     */
    private static final int LOADER_REVERSE_GEOCODING_BY_ADDRESS = 1;

    /**
     * The title travels in the arguments bundle, while the listener is only set on this instance.
     */
    public static LocationInputDialogFragment newFragment(String title, OnLoadCompleteListener<LatLng> findLocationListener) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);

        LocationInputDialogFragment fragment = new LocationInputDialogFragment();
        fragment.setArguments(args);
        fragment.setFindLocationListener(findLocationListener);
        return fragment;
    }

    public static void openDialog(FragmentManager fragmentManager, String tag, String title,
                                  OnLoadCompleteListener<LatLng> findLocationListener) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removing the previous fragment with the same tag in the same transaction that shows the
        // new one keeps at most one such dialog under that tag.
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = LocationInputDialogFragment.newFragment(title, findLocationListener);
        // Create and show the dialog.
        newFragment.show(ft, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_location_input, container, false);

        mLocationField = (EditText) root.findViewById(R.id.tx_location);
        mLocationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the clear icon appears as soon as text exists and
                // disappears when the field is emptied.
                syncDeletableField(mLocationField);
            }
        });
        mLocationField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    // mContinueButton is assigned further down in onCreateView; that is fine
                    // because this listener only runs after onCreateView returns.
                    mContinueButton.performClick();
                    return true;
                }
                return false;
            }
        });
        attachClearableButton(mLocationField);

        mContinueButton = (Button) root.findViewById(R.id.bt_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLocation(new OnLoadCompleteListener<LatLng>() {
                    @Override
                    public void onLoadComplete(LatLng result) {
                        // A null result leaves the dialog open with a toast, so the user can
                        // correct the text and try again.
                        if (result != null) {
                            if (mFindLocationListener != null) {
                                mFindLocationListener.onLoadComplete(result);
                            }
                            dismiss();
                        } else {
                            Toast.makeText(getActivity(), R.string.search_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog exists by this point, so the title read from the arguments can be applied to
        // it here.
        getDialog().setTitle(getArguments().getString(EXTRA_TITLE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any loading indicator still showing, so it does not outlive the fragment's view.
        dismissLoadingDialog();
    }

    public void setFindLocationListener(OnLoadCompleteListener<LatLng> findLocationListener) {
        mFindLocationListener = findLocationListener;
    }

    // <editor-fold defaultstate="expand" desc="Attach clearable text field button">
    private void syncDeletableField(TextView tx) {
        // Shows the clear icon exactly when the text is non-empty. For example, "a" shows it and
        // "" hides it.
        String currentValue = tx.getText().toString();
        toggleDeletableField(tx, !TextUtils.isEmpty(currentValue));
    }

    private void toggleDeletableField(TextView tx, boolean isClearable) {
        if (isClearable) {
            final Drawable x = getResources().getDrawable(R.drawable.icon_close);
            // setCompoundDrawables draws the drawable with whatever bounds it already has, so the
            // bounds are set to its intrinsic size first.
            x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
            tx.setCompoundDrawables(null, null, x, null);
            tx.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.field_horizonal_padding));
        } else {
            // Removing every compound drawable also makes getCompoundDrawables()[2] null, which
            // the touch handler uses to tell that the icon is hidden.
            tx.setCompoundDrawables(null, null, null, null);
        }
    }

    private void attachClearableButton(final TextView tx) {
        tx.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus restores the icon if there is text; losing focus always hides it,
                // so only the focused field offers clearing.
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
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float fieldWidth = tx.getWidth();
                    float cX = event.getX();
                    // While the clear icon shows, a tap within 60 pixels of the right edge clears
                    // the field. For example, width 400 and x 350 gives 50, which clears.
                    boolean clearable = (tx.getCompoundDrawables()[2] != null) && (fieldWidth - cX <= 60);
                    if (clearable) {
                        tx.setText("");
                        toggleDeletableField(tx, false);
                    }
                }
                // Returning false lets the EditText still handle the touch normally, for focus and
                // cursor placement, even after clearing.
                return false;
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="expand" desc="Search and process">
    private void checkLocation(final OnLoadCompleteListener<LatLng> listener) {
        // The text is trimmed, so input of only spaces counts as empty. In that case nothing
        // happens at all: no indicator, no load and no callback.
        final String location = mLocationField.getText().toString().trim();
        if (!TextUtils.isEmpty(location)) {
            // Any earlier indicator is closed before a new one is created, so mLoadingDialog
            // tracks only one.
            dismissLoadingDialog();
            mLoadingDialog = AlertCreator.createLoadingIndicator(getString(R.string.loading), false, getActivity(), null);
            mLoadingDialog.show();

            Bundle args = new Bundle();
            // This bundle becomes the args passed to onCreateLoader, which reads the query back
            // under the same key.
            args.putString("location", location);

            getLoaderManager().restartLoader(LOADER_REVERSE_GEOCODING_BY_ADDRESS, args, new LoaderManager.LoaderCallbacks<LatLng>() {
                @Override
                public Loader<LatLng> onCreateLoader(int id, Bundle args) {
                    ReverseGeoCodingByAddressTask task = new ReverseGeoCodingByAddressTask(getActivity(),
                            args.getString("location"));
                    // forceLoad starts the geocoding load right away, rather than waiting on any
                    // cached result.
                    task.forceLoad();
                    return task;
                }

                @Override
                public void onLoadFinished(Loader<LatLng> loader, LatLng location) {
                    // The indicator is closed first. The result, which may be null, is then passed
                    // unchanged to the button's callback, which decides between dismissing and
                    // showing a toast.
                    dismissLoadingDialog();
                    if (listener != null) {
                        listener.onLoadComplete(location);
                    }
                }

                @Override
                public void onLoaderReset(Loader<LatLng> loader) {
                }
            });
        }
    }

    private void dismissLoadingDialog() {
        // Safe to call repeatedly or when nothing is showing, because the field is null-checked
        // and then cleared.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }
    // </editor-fold>
}
