/*
 * Abstract two-level adapter that keeps groups in a List and each group's children in a Map keyed
 * by the group object itself. Child lookups go through the group at a position and then its map
 * entry, so every group in the list needs a map entry; addGroup creates an empty one. Subclasses
 * supply group and child views through the new/bind method pairs. Every notifyDataSetChanged call,
 * including those made by clearData, setData, setChildData and addChildren, also reaches the
 * optional OnDataChangedListener.
 */
package com.pelvatix.android.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseExpandableListAdapter<G, C> extends
		android.widget.BaseExpandableListAdapter {

	public interface OnDataChangedListener {
		
		void onNotifyDataSetChanged();
	}
	
	private OnDataChangedListener mOnDataChangedListener;

	private final LayoutInflater mInflater;

	private List<G> mGroupData;
	/**
	 * Keyed by group equality, so two equal groups share one child list, and adding an equal group
	 * again replaces that list with an empty one.
	 */
	private Map<G, ArrayList<C>> mChildData;

	public BaseExpandableListAdapter(final Context context) {

		this(context, new ArrayList<G>(), new HashMap<G, ArrayList<C>>());
	}

	public BaseExpandableListAdapter(final Context context,
			final List<G> groupData, final Map<G, ArrayList<C>> childData) {

		mInflater = LayoutInflater.from(context);
		mGroupData = groupData;
		mChildData = childData;
	}

	/**
	 * Replaces both containers with new empty ones instead of clearing them, so lists or maps
	 * handed out earlier by the getters keep their contents.
	 */
	public void clearData(final boolean notifyChange) {

		mGroupData = new ArrayList<G>();
		mChildData = new HashMap<G, ArrayList<C>>();
		if (notifyChange) {
			notifyDataSetChanged();
		}
	}

	public void setData(final List<G> groupData,
			final Map<G, ArrayList<C>> childData, final boolean notifyChange) {

		mGroupData = groupData;
		mChildData = childData;
		if (notifyChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Explicitly set the backing data structure for a group.
	 * 
	 * @param groupPosition
	 *            the position of the group as if counting from 0.
	 */
	public void setChildData(final int groupPosition,
			final ArrayList<C> childData, final boolean notifyChange) {

		// A position at or past the group count is ignored silently, yet notifyChange still
		// triggers a refresh.
		if (groupPosition < mGroupData.size()) {
			mChildData.put(mGroupData.get(groupPosition), childData);
		}
		if (notifyChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Explicitly set the backing data structure for a group.
	 * 
	 * @param groupItem
	 *            the group to affect.
	 */
	public void setChildData(final G groupItem, final ArrayList<C> childData,
			final boolean notifyChange) {

		// Membership is tested with equals through List.contains; a group not in the list gets no
		// entry.
		if (mGroupData.contains(groupItem)) {
			mChildData.put(groupItem, childData);
		}
		if (notifyChange) {
			notifyDataSetChanged();
		}
	}

	public List<G> getGroupData() {

		return mGroupData;
	}

	public Map<G, ArrayList<C>> getChildData() {

		return mChildData;
	}

	public void addGroup(final G item) {

		mGroupData.add(item);
		mChildData.put(item, new ArrayList<C>());
	}

	public void addGroup(final int position, final G item) {

		mGroupData.add(position, item);
		mChildData.put(item, new ArrayList<C>());
	}

	/**
	 * Unlike addChildren, the single-child adds do not notify, and the position overloads need the
	 * group's map entry to exist.
	 */
	public void addChild(final int groupPosition, final C item) {

		mChildData.get(mGroupData.get(groupPosition)).add(item);
	}

	public void addChild(final int groupPosition, final int position, final C item) {

		mChildData.get(mGroupData.get(groupPosition)).add(position, item);
	}

	public void addChildren(final int groupPosition, final List<C> items) {

		if ((mGroupData != null) && (mChildData != null)) {
			mChildData.get(mGroupData.get(groupPosition)).addAll(items);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Returns quietly when the group has no map entry.
	 */
	public void addChild(final G groupItem, final C item) {

		if (mChildData.containsKey(groupItem)) {
			mChildData.get(groupItem).add(item);
		}
	}

	public void addChild(final G groupItem, final int position, final C item) {

		if (mChildData.containsKey(groupItem)) {
			mChildData.get(groupItem).add(position, item);
		}
	}

	public void addChildren(final G groupItem, final List<C> items) {

		if ((mGroupData != null) && (mChildData != null) && (mChildData.containsKey(groupItem))) {
			mChildData.get(groupItem).addAll(items);
			this.notifyDataSetChanged();
		}
	}

	public void removeGroup(final int groupPosition) {

		// The group object is read before it leaves the list because it is the key for dropping
		// its children.
		final G groupItem = mGroupData.get(groupPosition);
		mChildData.remove(groupItem);
		mGroupData.remove(groupPosition);
	}

	public void removeChild(final int groupPosition, final int childPosition) {
		
		removeChild(groupPosition, childPosition, false);
	}
	
	/**
	 * Removes the child, then, if asked and the group is now empty, drops the group and its entry.
	 * For example, removing the only child of group 2 with removeGroupIfEmpty shifts later groups
	 * down one position. No notification is sent.
	 */
	public void removeChild(final int groupPosition, final int childPosition,
			final boolean removeGroupIfEmpty) {

		final G groupItem = mGroupData.get(groupPosition);
		final List<C> childItems = mChildData.get(groupItem);
		childItems.remove(childPosition);
		if (removeGroupIfEmpty && (childItems.size() == 0)) {
			mChildData.remove(groupItem);
			mGroupData.remove(groupPosition);
		}
	}
	
	@Override
	public C getChild(final int groupPosition, final int childPosition) {

		return mChildData.get(mGroupData.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so ids change whenever items shift.
	 */
	@Override
	public long getChildId(final int groupPosition, final int childPosition) {

		return childPosition;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {

		// Returns 0 only when the whole map is null; otherwise the group's entry is read directly.
		return ((mChildData == null) ? 0 : mChildData.get(
				mGroupData.get(groupPosition)).size());
	}

	@Override
	public G getGroup(final int groupPosition) {

		return mGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return ((mGroupData == null) ? 0 : mGroupData.size());
	}

	@Override
	public long getGroupId(final int groupPosition) {

		return groupPosition;
	}

	/**
	 * Reuses a recycled view when one is given and only inflates through newChildView otherwise,
	 * so bindChildView must reset every field it sets.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = newChildView(mInflater, parent);
		}
		bindChildView(groupPosition, childPosition, isLastChild, convertView);
		return convertView;
	}

	protected abstract View newChildView(final LayoutInflater inflater,
			final ViewGroup parent);

	protected abstract void bindChildView(final int groupPosition,
			final int childPosition, final boolean isLastChild,
			final View convertView);

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = newGroupView(mInflater, parent);
		}
		bindGroupView(groupPosition, convertView);
		return convertView;
	}

	protected abstract View newGroupView(final LayoutInflater inflater,
			final ViewGroup parent);

	protected abstract void bindGroupView(final int groupPosition,
			final View convertView);

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition,
			final int childPosition) {

		return true;
	}
	
	/**
	 * Calls the framework notification first so attached views refresh, then tells the optional
	 * listener.
	 */
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onNotifyDataSetChanged();
		}
	}
	
	public void setOnDataChangedListener(final OnDataChangedListener onDataChangedListener) {
		
		mOnDataChangedListener = onDataChangedListener;
	}
}
