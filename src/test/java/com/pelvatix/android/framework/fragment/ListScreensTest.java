/*
 * Exercises the list screens under Robolectric: a ScrollableListFragment hosted in a plain
 * FragmentActivity, and a CommonListActivity subclass using the scrollable_list_content layout.
 * Both tests check that setListShown switches the visibility of progressContainer and
 * listContainer, and that setEmptyText writes into internalEmpty, which is also the list's empty
 * view. The fragment test also attaches an adapter whose listener appends rows. It idles the main
 * looper so the list lays out and reaches its last row, then measures the list in expanded mode.
 */
package com.pelvatix.android.framework.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvatix.android.framework.activity.CommonListActivity;
import com.pelvatix.android.framework.adapter.BaseArrayAdapter;
import com.pelvatix.android.framework.adapter.IMoreDataRequestListener;
import com.pelvatix.android.framework.widget.ScrollableListView;
import com.pelvatix.visual411.FiOS.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * List screens: progress, list and empty text switch in the list layouts, the adapter asks for
 * more data at its last row, and an expanded list measures all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListScreensTest {

    /**
     * CommonListActivity finds its views in the layout set after super.onCreate; the ids the test
     * looks up come from that layout.
     */
    public static class ListScreen extends CommonListActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.scrollable_list_content);
        }
    }

    /**
     * Starts with three rows "a", "b" and "c"; newView makes a bare TextView and bindView puts the
     * item's string into it.
     */
    private static class TextAdapter extends BaseArrayAdapter<String> {
        TextAdapter(FragmentActivity context, IMoreDataRequestListener<String> listener) {
            super(context, new ArrayList<String>(Arrays.asList("a", "b", "c")), listener);
        }

        @Override
        protected View newView(LayoutInflater inflater, ViewGroup parent) {
            return new TextView(parent.getContext());
        }

        @Override
        protected void bindView(int position, View view) {
            ((TextView) view).setText(getItem(position));
        }
    }

    @Test
    public void fragmentShowsProgressEmptyTextAndAsksForMoreData() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScrollableListFragment fragment = new ScrollableListFragment();
        // commitNow attaches the fragment synchronously, so getView and getListView are non-null
        // on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        ScrollableListView listView = (ScrollableListView) fragment.getListView();

        // false shows the progress container and hides the list; true swaps them back.
        fragment.setListShown(false);
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.listContainer).getVisibility());
        fragment.setListShown(true);
        assertEquals(View.GONE, root.findViewById(R.id.progressContainer).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.listContainer).getVisibility());

        fragment.setEmptyText("Nothing here");
        TextView empty = (TextView) root.findViewById(R.id.internalEmpty);
        assertEquals("Nothing here", empty.getText().toString());
        assertSame(empty, listView.getEmptyView());

        // A one-element array, so the anonymous listener can increment a count held by a final
        // local.
        final int[] requests = new int[1];
        fragment.setListAdapter(new TextAdapter(activity, new IMoreDataRequestListener<String>() {
            @Override
            public void requestMoreData(BaseArrayAdapter<String> adapter) {
                requests[0]++;
                // Caps growth: starting at 3 rows, each request adds one row until there are 5.
                // Later requests add nothing, so repeated last-row requests cannot grow the list
                // without end.
                if (adapter.getCount() < 5) {
                    adapter.addAll(Arrays.asList("more"));
                }
            }
        }));
        // Runs the pending layout and the requests it triggers before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests[0] > 0);
        // With rows in the adapter, the empty view is hidden.
        assertEquals(View.GONE, empty.getVisibility());

        // Expanded, the list takes the height of all its rows rather than the height it is given.
        listView.setExpanded(true);
        // Width exactly 300, height at most 1 pixel.
        listView.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1, MeasureSpec.AT_MOST));
        assertTrue(listView.getMeasuredHeight() > 1);
        // The measured height is also written into the layout params.
        assertEquals(listView.getMeasuredHeight(), listView.getLayoutParams().height);
    }

    @Test
    public void activityShowsProgressAndEmptyText() {
        // setup runs create, start and resume, so the content view and its ids exist.
        ListScreen activity = Robolectric.buildActivity(ListScreen.class).setup().get();

        activity.setListShown(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listContainer).getVisibility());

        activity.setEmptyText("No results");
        assertEquals("No results", ((TextView) activity.findViewById(R.id.internalEmpty)).getText().toString());
        // The activity wires the same internalEmpty view as the list's empty view, as the fragment
        // does.
        assertSame(activity.findViewById(R.id.internalEmpty), activity.getListView().getEmptyView());
    }
}
