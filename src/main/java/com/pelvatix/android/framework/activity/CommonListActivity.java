package com.pelvatix.android.framework.activity;

import android.app.ListActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelvatix.visual411.FiOS.R;

public class CommonListActivity extends ListActivity {
	
	private static final String LOG_TAG = CommonListActivity.class.getSimpleName();
	
    private View mProgressContainer;
    private View mListContainer;
    private TextView mEmptyText;
    
    public CommonListActivity() {
    }
        
    /**
     * Control whether the list is being displayed.  You can make it not displayed if you are waiting
     * for the initial data to show in it.  During this time an indeterminate progress indicator will be shown
     * instead.
     * 
     * @param shown If true, the list view is shown. If false, the progress indicator.
     */
    public void setListShown(boolean shown) {
        // The views are looked up lazily and cached, so this works whenever it is called after the
        // content view is set. The layout must provide ids progressContainer and listContainer.
        if (mProgressContainer == null) {
            mProgressContainer = findViewById(R.id.progressContainer);
        }
        if (mListContainer == null) {
            mListContainer = findViewById(R.id.listContainer);
        }
        // If either container is missing, nothing is toggled; the call only logs.
        if ((mProgressContainer == null) || (mListContainer == null)) {
        	Log.e(LOG_TAG, "Please use list_content layout from com.pelvatix.android.framework.");
        } else {
	        // The two containers always get opposite visibility, so exactly one is shown.
	        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
	        mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the empty text to display in the list.
     * 
     * @param emptyText The string to display when the list has no items.
     */
    public void setEmptyText(String emptyText) {
        // The lookup and the empty-view hookup happen only once a TextView has been found. After a
        // failed lookup, each call repeats both.
        if (mEmptyText == null) {
            mEmptyText = (TextView)findViewById(R.id.internalEmpty);
            getListView().setEmptyView(mEmptyText);
        }
        if (mEmptyText == null) {
        	Log.e(LOG_TAG, "Please use list_content layout from com.pelvatix.android.framework.");
        } else {
        	mEmptyText.setText(emptyText);
        }
    }
}
