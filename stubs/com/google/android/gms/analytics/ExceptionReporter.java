/*
 * Stand-in for the services library's analytics ExceptionReporter
 * (com.google.android.gms.analytics), which no registry serves here in the version the code uses.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Sends each uncaught exception to the tracker as a fatal exception hit, then passes it on to the
 * handler it wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker mTracker;
	private final Thread.UncaughtExceptionHandler mOriginalHandler;
	private final Context mContext;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler,
			Context context) {
		mTracker = tracker;
		mOriginalHandler = originalHandler;
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String description = new StandardExceptionParser(mContext, null).getDescription(
				thread != null ? thread.getName() : null, throwable);
		mTracker.send(new HitBuilders.ExceptionBuilder().setDescription(description)
				.setFatal(true).build());
		if (mOriginalHandler != null) {
			mOriginalHandler.uncaughtException(thread, throwable);
		}
	}
}
