/*
 * Callback interface that hands a finished load's result of type T to its listener.
 */
package com.pelvatix.visual411.FiOS.ui.common;

public interface OnLoadCompleteListener<T> {
    void onLoadComplete(T result);
}
