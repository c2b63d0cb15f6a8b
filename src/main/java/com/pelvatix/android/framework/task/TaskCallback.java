package com.pelvatix.android.framework.task;

/**
 * Task lifecycle listener. After onTaskPreLoad, AbstractBaseTask calls either onTaskComplete or
 * onTaskError, never both.
 */
public interface TaskCallback<Result> {

    /**
     * Called from onPreExecute() in AsyncTask on main thread.
     */
    public void onTaskPreLoad();

    /**
     * Called from onPostExecute() in AsyncTask on main thread when no exception was set.
     */
    public void onTaskComplete(Result result);

    /**
     * Called from onPostExecute() in AsyncTask on main thread when an exception was set.
     */
    public void onTaskError(Exception e);
}
