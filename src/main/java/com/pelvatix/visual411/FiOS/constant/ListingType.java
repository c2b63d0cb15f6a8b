/*
 * Enumerates the kinds of listing, giving each a display name, a numeric value, a sort order and
 * the drawable used as its map marker. fromValue converts the number back into a constant.
 */
package com.pelvatix.visual411.FiOS.constant;

import com.pelvatix.visual411.FiOS.R;

/**
 * This class defines the Listing type
 * 
 * 
 */
public enum ListingType {

    /**
     * PAID and ORGANIC share the same map marker drawable, and for every constant the order equals
     * the value.
     */
    PAID("Paid listing", 0, 0, R.drawable.icon_location_map), ORGANIC("Organic Listing", 1, 1,
            R.drawable.icon_location_map), COUPON("Coupon", 2, 2, R.drawable.icon_coupon_map), DEAL(
            "Deal", 3, 3, R.drawable.icon_deal_map), SPOTZOT("Spotzot", 4, 4,
            R.drawable.icon_spotzot_map);

    /**
     * A private field, separate from the enum's built-in name(): getName() on PAID returns "Paid
     * listing", while name() returns "PAID".
     */
    private final String name;

    private final int value;

    private final int order;

    private final int mapMarkerResId;

    private ListingType(String name, int value, int order, int mapMarkerResId) {
        this.name = name;
        this.value = value;
        this.order = order;
        this.mapMarkerResId = mapMarkerResId;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public int getOrder() {
        return order;
    }

    public int getMapMarkerResId() {
        return mapMarkerResId;
    }

    /**
     * Compares the argument against each constant's value in turn; for example 3 gives DEAL, while
     * any number outside 0 to 4 matches no branch and returns null.
     */
    public static ListingType fromValue(int value) {
        ListingType res = null;
        if (ListingType.PAID.getValue() == value) {
            res = PAID;
        } else if (ListingType.ORGANIC.getValue() == value) {
            res = ORGANIC;
        } else if (ListingType.COUPON.getValue() == value) {
            res = COUPON;
        } else if (ListingType.DEAL.getValue() == value) {
            res = DEAL;
        } else if (ListingType.SPOTZOT.getValue() == value) {
            res = SPOTZOT;
        }
        return res;
    }

}
