/*
 * Callback BaseArrayAdapter.getView invokes when its last row is bound.
 */
package com.pelvatix.android.framework.adapter;

public interface IMoreDataRequestListener<E> {
	
	public void requestMoreData(final BaseArrayAdapter<E> adapter);
}
