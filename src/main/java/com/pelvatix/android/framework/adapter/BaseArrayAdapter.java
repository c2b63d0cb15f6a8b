/*
 * Abstract list adapter over a mutable List, leaving row creation and binding to subclasses
 * through newView and bindView. getView inflates a row only when no recycled view is passed in,
 * then binds it. When a more-data listener is set, binding the last row asks it for more items,
 * which it can append with addAll. The list is held by reference, so callers of getData or setData
 * share it with the adapter.
 */
package com.pelvatix.android.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseArrayAdapter<E> extends BaseAdapter {
	
	private final LayoutInflater mInflater;

	/**
	 * Held by reference from the constructor or setData. getCount treats null as empty, but the
	 * item, add and remove methods call straight into it.
	 */
	private List<E> mData;
	private IMoreDataRequestListener<E> mMoreDataRequestListener;
	
	public BaseArrayAdapter(final Context context) {
		this(context, new ArrayList<E>());
	}
	
	public BaseArrayAdapter(final Context context, final List<E> data) {
		
		mInflater = LayoutInflater.from(context);
		mData = data;
	}
	
	public BaseArrayAdapter(final Context context, final List<E> data,
			IMoreDataRequestListener<E> moreDataRequestListener) {
		
		mInflater = LayoutInflater.from(context);
		mData = data;
		mMoreDataRequestListener = moreDataRequestListener;
	}

	/**
	 * Swaps in a fresh list rather than clearing the old one, so a list obtained earlier from
	 * getData keeps its items.
	 */
	public void clearData(final boolean notifyChange) {
		
		mData = new ArrayList<E>();
		if (notifyChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void setData(final List<E> data, final boolean notifyChange) {
		
		mData = data;
		if (notifyChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public List<E> getData() {
		
		return mData;
	}
	
	/**
	 * Neither add, add at a position nor remove notifies the view; call notifyDataSetChanged after
	 * them.
	 */
	public void add(final E item) {
		
		mData.add(item);
	}
	
	public void add(final int position, final E item) {
		
		mData.add(position, item);
	}
	
	public void addAll(final List<E> items) {
		
		if (mData != null) {
			mData.addAll(items);
			this.notifyDataSetChanged();
		}
	}
	
	public void remove(final int position) {
		
		mData.remove(position);
	}
	
	public void sort(final Comparator<? super E> comparator) {
		sort(comparator, false);
	}
	
	public void sort(final Comparator<? super E> comparator,
			final boolean isNotifyChangesNow) {
		
        Collections.sort(mData, comparator);
        if (isNotifyChangesNow) {
        	this.notifyDataSetChanged();
        }
	}
	
	@Override
	public int getCount() {
		
		return ((mData != null) ? mData.size() : 0);
	}

	@Override
	public E getItem(final int position) {
		
		return mData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
        if (convertView == null) {
        	convertView = newView(mInflater, parent);
        }
        // Fires each time the last row is bound, not once: with 20 items, every bind of position
        // 19 calls requestMoreData.
        if ((mMoreDataRequestListener != null) && (position == (getCount() - 1))) {
        	mMoreDataRequestListener.requestMoreData(this);
        }
        bindView(position, convertView);
        return convertView;
	}
	
	protected abstract View newView(final LayoutInflater inflater, final ViewGroup parent);
	
	protected abstract void bindView(final int position, final View view);
}
