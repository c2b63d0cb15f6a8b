package com.pelvatix.visual411.FiOS.data.service.remote;

import android.content.Context;

/**
 * Base of the remote services: holds the context they build their clients and read their
 * resources and settings with.
 */
public class BaseService {
	private final Context mContext;

	public BaseService(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
