/*
 * Binds favorite listings into list rows. Each row shows the name, one address-like line and a
 * type icon. newView inflates the row once and stores a ViewHolder as its tag, and bindView reuses
 * that holder whenever the row is recycled. The icon uses its "updated" variant when the item's id
 * is in mUpdateIds. On tablets the row at selectedIndex gets the pressed background. The setters
 * only change fields, so new values show when rows are next bound.
 */
package com.pelvatix.visual411.FiOS.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelvatix.android.framework.adapter.BaseArrayAdapter;
import com.pelvatix.android.framework.adapter.IMoreDataRequestListener;
import com.pelvatix.android.framework.util.SystemUtils;
import com.pelvatix.visual411.FiOS.R;
import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;
import com.pelvatix.visual411.FiOS.util.CommonUtil;

import java.util.List;

public class FavoriteAdapter extends BaseArrayAdapter<ListingItem> {

    private Activity mActivity;

    private boolean mIsTablet;

    private int selectedIndex;

    /**
     * Ids whose rows get the updated icon; null means no row is marked, which is what the
     * three-argument constructor passes.
     */
    private List<String> mUpdateIds = null;

    private static final int LAYOUT = R.layout.favorite_item;

    public FavoriteAdapter(Activity activity, List<ListingItem> objects, List<String> updateIds,
            IMoreDataRequestListener<ListingItem> moreDataRequestListener) {
        super(activity, objects, moreDataRequestListener);
        mUpdateIds = updateIds;
        mActivity = activity;
        mIsTablet = SystemUtils.isTablet(activity);
        // -1 matches no position, so no tablet row is highlighted until setSelectedIndex is
        // called.
        selectedIndex = -1;
    }

    public FavoriteAdapter(Activity activity, List<ListingItem> objects, IMoreDataRequestListener<ListingItem> moreDataRequestListener) {
        this(activity, objects, null, moreDataRequestListener);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    protected View newView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(LAYOUT, parent, false);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.title = (TextView) view.findViewById(R.id.favorite_title);
        viewHolder.address = (TextView) view.findViewById(R.id.favorite_address);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(int position, View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ListingItem favorite = getItem(position);

        AQuery aq = new AQuery(mActivity, view);

        aq.id(viewHolder.title).text(favorite.getName());

        String caption = favorite.getCaption();
        String address = favorite.getAddress();
        // Hidden-location items show their location text. SPOTZOT items prefer the address and
        // fall back to the caption. All other types prefer the caption and fall back to the
        // address. For example, a non-SPOTZOT item with caption "" and address "12 Main St" shows
        // "12 Main St".
        if (favorite.isHideLocation()) {
            aq.id(viewHolder.address).text(favorite.getLocationText());
        } else if (ListingType.SPOTZOT.equals(favorite.getType())) {
            aq.id(viewHolder.address).text(TextUtils.isEmpty(address)?caption:address);
        } else {
            aq.id(viewHolder.address).text(TextUtils.isEmpty(caption)?address:caption);
        }

        boolean isUpdate = false;
        // contains matches with equals, so the favorite's id must equal one stored string exactly.
        if (mUpdateIds != null && mUpdateIds.contains(favorite.getId())) {
            isUpdate = true;
        }

        // The four arguments are left, top, right and bottom, so the type icon sits at the title's
        // right end.
        viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                CommonUtil.getDrawableFromListingType(favorite.getType(), isUpdate), 0);

        // Recycled views may carry an earlier highlight, so both branches set a background. On
        // phones neither runs and the layout's own background stays.
        if (mIsTablet) {

            if (position == selectedIndex) {
                view.setBackgroundResource(R.drawable.list_item_bg_pressed);
            } else {
                view.setBackgroundResource(R.drawable.list_item_bg_selector);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Private Class - ViewHolder
    // ///////////////////////////////////////////////////////////////////////////
    private class ViewHolder {
        TextView address;

        TextView title;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Takes effect only when rows are next bound; nothing is refreshed here.
     */
    public void setUpdateIds(List<String> updateIds) {
        mUpdateIds = updateIds;
    }

}
