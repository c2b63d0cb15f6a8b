package com.pelvatix.android.framework.plist.domain;

/**
 * A parsed property list. The root value and its children are plain Java values: a dict is a
 * Map&lt;String, Object&gt;, an array a List&lt;Object&gt;, and the leaves are String, Long
 * (integer), Double (real), Boolean, Date and byte[] (data).
 */
public class PList {

    private final Object mRootElement;

    public PList(Object rootElement) {
        mRootElement = rootElement;
    }

    public Object getRootElement() {
        return mRootElement;
    }
}
