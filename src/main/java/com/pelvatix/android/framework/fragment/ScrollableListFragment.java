package com.pelvatix.android.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvatix.visual411.FiOS.R;

/**
 * ListFragment whose default content is scrollable_list_content, with a ScrollableListView as the
 * list. Subclasses may inflate their own layout instead, as long as it uses the same ids:
 * progressContainer, listContainer, internalEmpty and @android:id/list.
 */
public class ScrollableListFragment extends ListFragment {

    private static final String LOG_TAG = ScrollableListFragment.class.getSimpleName();

    public ScrollableListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scrollable_list_content, container, false);
    }

    /**
     * Control whether the list is being displayed.  You can make it not displayed if you are waiting
     * for the initial data to show in it.  During this time an indeterminate progress indicator will be shown
     * instead.
     * 
     * @param shown If true, the list view is shown. If false, the progress indicator.
     */
    @Override
    public void setListShown(boolean shown) {
        // The views are looked up in the current content view on every call, since the fragment
        // may create its view more than once.
        View root = getView();
        View progressContainer = root == null ? null : root.findViewById(R.id.progressContainer);
        View listContainer = root == null ? null : root.findViewById(R.id.listContainer);
        if ((progressContainer == null) || (listContainer == null)) {
            Log.e(LOG_TAG, "Please use a layout with progressContainer and listContainer.");
        } else {
            progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
            listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the empty text to display in the list.
     * 
     * @param emptyText The string to display when the list has no items.
     */
    @Override
    public void setEmptyText(CharSequence emptyText) {
        View root = getView();
        TextView emptyView = root == null ? null : (TextView) root.findViewById(R.id.internalEmpty);
        if (emptyView == null) {
            Log.e(LOG_TAG, "Please use a layout with internalEmpty.");
        } else {
            getListView().setEmptyView(emptyView);
            emptyView.setText(emptyText);
        }
    }
}
