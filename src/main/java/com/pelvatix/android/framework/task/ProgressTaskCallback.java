/*
 * Adds a progress-report method to the task callback contract.
 */
package com.pelvatix.android.framework.task;

public interface ProgressTaskCallback<Result> extends TaskCallback<Result> {

    /**
     * Report task progress.
     */
    public void onProgress(int progress);
}
