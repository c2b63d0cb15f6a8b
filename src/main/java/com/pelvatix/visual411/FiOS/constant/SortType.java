/*
 * Lists the sort options, each pairing the short text that identifies it with the string resource
 * for its label; getEnum turns that text back into a constant.
 */
package com.pelvatix.visual411.FiOS.constant;

import com.pelvatix.visual411.FiOS.R;

public enum SortType {
    Distance("dist", R.string.sort_by_distance), Name("alpha", R.string.sort_by_name), Coupon(
            "coupon", R.string.sort_by_coupon), Relevance("relevance", R.string.sort_by_relevance);

    private final String mValue;

    private final int mResId;

    private SortType(String value, int resId) {
        this.mValue = value;
        this.mResId = resId;
    }

    public String getValue() {
        return mValue;
    }

    public int getResId() {
        return mResId;
    }

    /**
     * Scans the constants in declaration order for an exact, case-sensitive match on the short
     * text; for example "dist" gives Distance, while "Distance", "DIST" or null give null.
     */
    public static SortType getEnum(String value) {
        for (SortType sortType : values()) {
            if (sortType.mValue.equals(value)) {
                return sortType;
            }
        }

        return null;
    }
}
