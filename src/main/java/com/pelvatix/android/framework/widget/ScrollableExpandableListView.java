/*
 * An ExpandableListView with three extra behaviours. When the vertical scroll bar is disabled, it
 * stops intercepting drags that are mostly horizontal. When the expanded flag is set, it measures
 * itself at the height of all its rows. When always-expand-group is set, it expands every group
 * and consumes group clicks. For the project's BaseExpandableListAdapter it also expands the
 * groups again after each data change. updateGroupExpansion applies the flags on setAdapter and
 * setExpanded, and the caller's group-click listener is kept so it can be put back.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pelvatix.android.framework.adapter.BaseExpandableListAdapter;
import com.pelvatix.visual411.FiOS.R;

public class ScrollableExpandableListView extends ExpandableListView {

	/**
	 * Mirrors the value last passed to setVerticalScrollBarEnabled; onInterceptTouchEvent filters
	 * horizontal drags only while this is false.
	 */
	private boolean verticalScrollbarEnabled = true;
	/**
	 * The last pointer position, and the absolute movement summed on each axis since ACTION_DOWN.
	 */
	private float lastX, lastY;
	private float xDistance, yDistance;
	private boolean mExpanded = false;
	private boolean mAlwaysExpandGroup = false;

	private ExpandableListView.OnGroupClickListener mGroupClickListener;

	private ExpandableListView.OnGroupClickListener mOriginalGroupClickListener;

	public ScrollableExpandableListView(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param attrs
	 *            may set the expanded and always-expand-group flags
	 */
	public ScrollableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The flags read here only take effect when setAdapter runs updateGroupExpansion.
		setCustomAttrs(attrs);
	}

	/**
	 * @param context
	 * @param attrs
	 *            may set the expanded and always-expand-group flags
	 * @param defStyle
	 */
	public ScrollableExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttrs(attrs);
	}

	private void setCustomAttrs(AttributeSet attrs) {
		// Attributes are skipped in the layout editor.
		if (!isInEditMode()) {
			if (attrs != null) {
				TypedArray attrarray = getContext().obtainStyledAttributes(
						attrs, R.styleable.ScrollableListView);
				// The flags come from two styleables, and the first array is recycled before the
				// second is obtained.
				mExpanded = attrarray.getBoolean(R.styleable.ScrollableListView_expanded, false);
				attrarray.recycle();
				attrarray = getContext().obtainStyledAttributes(attrs,
						R.styleable.ScrollableExpandableListView);
				mAlwaysExpandGroup = attrarray.getBoolean(R.styleable.ScrollableExpandableListView_alwaysExpandGroup, false);
				attrarray.recycle();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (verticalScrollbarEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The totals are reset on each down, so every gesture is judged on its own movement.
			xDistance = 0;
			yDistance = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Example: moves of (+12, +3) and then (-4, +2) give xDistance 16 and yDistance 5, so
			// the gesture counts as horizontal.
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;

			// mostly horizontal movement is left to the children
			if (xDistance > yDistance) {
				// Returning false without calling super leaves this move with the children.
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		super.setVerticalScrollBarEnabled(enabled);
		verticalScrollbarEnabled = enabled;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MEASURED_SIZE_MASK is the largest size a MeasureSpec can hold, so with AT_MOST the list
		// reports the full height of its rows.
		if (isExpanded()) {
			// measure with a very large height so that all rows are laid out
			int measureSpec = MeasureSpec.makeMeasureSpec(
					MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, measureSpec);
			ViewGroup.LayoutParams lp = getLayoutParams();
			// Storing the measured height in the layout params makes the parent lay the list out
			// at that height on later passes.
			lp.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The flags are applied again to each new adapter's groups.
		updateGroupExpansion();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
		// Both flags are tied here: expanding also turns on always-expand-group, and collapsing
		// turns it off.
		mAlwaysExpandGroup = expanded;
		updateGroupExpansion();
	}

	public boolean isAlwaysExpandGroup() {
		return mAlwaysExpandGroup;
	}

	/**
	 * Only sets the flag; it takes effect on the next setAdapter or
	 * setExpanded call.
	 * 
	 * @param alwaysExpandGroup
	 */
	public void setAlwaysExpandGroup(boolean alwaysExpandGroup) {
		mAlwaysExpandGroup = alwaysExpandGroup;
	}

	private void updateGroupExpansion() {
		ExpandableListAdapter adapter = getExpandableListAdapter();

		if (mAlwaysExpandGroup) {
			if (adapter != null) {

				if (adapter instanceof BaseExpandableListAdapter) {
					BaseExpandableListAdapter baseExpandableListAdapter = (BaseExpandableListAdapter) adapter;
					baseExpandableListAdapter
							.setOnDataChangedListener(new BaseExpandableListAdapter.OnDataChangedListener() {
								@Override
								public void onNotifyDataSetChanged() {
									// Runs after each data change and expands every group of the
									// current adapter, including any new ones.
									for (int i = 0; i < getExpandableListAdapter()
											.getGroupCount(); i++) {
										expandGroup(i);
									}
								}
							});
				}

				for (int i = 0; i < adapter.getGroupCount(); i++) {
					expandGroup(i);
				}
			}

			// The caller's listener stays in mGroupClickListener for when always-expand is turned
			// off; meanwhile group clicks are consumed, so groups can't collapse.
			mOriginalGroupClickListener = mGroupClickListener;
			// The click-consuming listener is set through super, so mGroupClickListener keeps the
			// caller's listener.
			super.setOnGroupClickListener(new OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {

					// return true means no more action
					return true;
				}
			});
		} else {
			if (adapter != null) {
				if (adapter instanceof BaseExpandableListAdapter) {
					BaseExpandableListAdapter baseExpandableListAdapter = (BaseExpandableListAdapter) adapter;
					// Clearing the listener stops groups from being expanded again after later
					// data changes.
					baseExpandableListAdapter.setOnDataChangedListener(null);
				}
			}
			// Puts back the caller's listener, or null if none was set.
			super.setOnGroupClickListener(mGroupClickListener);
		}
	}

	@Override
	public void setOnGroupClickListener(
			android.widget.ExpandableListView.OnGroupClickListener onGroupClickListener) {
		// If this is called while always-expand is on, the caller's listener replaces the
		// consuming one until updateGroupExpansion next runs.
		mGroupClickListener = onGroupClickListener;
		super.setOnGroupClickListener(mGroupClickListener);
	}
}
