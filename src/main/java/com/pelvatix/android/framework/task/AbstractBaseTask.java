/*
 * An AsyncTask base class that forwards lifecycle events to an optional TaskCallback.
 * onTaskPreLoad runs before the work. Afterward the delegate gets onTaskComplete with the result,
 * or onTaskError if a subclass called setException. Without a delegate, both the result and the
 * error are dropped.
 */
package com.pelvatix.android.framework.task;

import android.os.AsyncTask;

public abstract class AbstractBaseTask<Param, Progress, Result> extends AsyncTask<Param, Progress, Result> {

    protected TaskCallback<Result> mDelegate;
    protected Exception mException;

    public void setDelegate(TaskCallback<Result> delegate) {
        this.mDelegate = delegate;
    }

    public void setException(Exception exception) {
        this.mException = exception;
    }

    @Override
    protected void onPreExecute() {
        if (mDelegate != null) {
            mDelegate.onTaskPreLoad();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mDelegate != null) {
            // A stored exception takes priority, so the result is not delivered even when it is
            // non-null.
            if (mException == null) {
                mDelegate.onTaskComplete(result);
            }
            else {
                mDelegate.onTaskError(mException);
            }
        }
    }

}
