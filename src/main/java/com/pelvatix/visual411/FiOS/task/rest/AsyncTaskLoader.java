/*
 * Support-library AsyncTaskLoader with a slot where loadInBackground can store the exception it
 * caught.
 */
package com.pelvatix.visual411.FiOS.task.rest;

import android.content.Context;

public abstract class AsyncTaskLoader<T> extends android.support.v4.content.AsyncTaskLoader<T> {
    /**
     * Set by subclasses before they return null or a fallback result.
     */
    private Exception exception;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

}
