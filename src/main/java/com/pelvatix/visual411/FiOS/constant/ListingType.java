package com.pelvatix.visual411.FiOS.constant;

import com.pelvatix.visual411.FiOS.R;

/**
 * This class defines the Listing type
 * 
 * 
 */
public enum ListingType {

    /**
     * value and order are both 0 to 4 here and differ from BusinessListingType codes, where Paid
     * is 3.
     */
    PAID("Paid listing", 0, 0, R.drawable.icon_location_map), ORGANIC("Organic Listing", 1, 1,
            R.drawable.icon_location_map), COUPON("Coupon", 2, 2, R.drawable.icon_coupon_map), DEAL(
            "Deal", 3, 3, R.drawable.icon_deal_map), SPOTZOT("Spotzot", 4, 4,
            R.drawable.icon_spotzot_map);

    /**
     * getName returns this text, e.g. "Paid listing", while name() still returns "PAID".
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
     * Matches getValue, e.g. 2 gives COUPON; any other number returns null.
     */
    public static ListingType fromSysString(int sysString) {
        ListingType res = null;
        if (ListingType.PAID.getValue() == sysString) {
            res = PAID;
        } else if (ListingType.ORGANIC.getValue() == sysString) {
            res = ORGANIC;
        } else if (ListingType.COUPON.getValue() == sysString) {
            res = COUPON;
        } else if (ListingType.DEAL.getValue() == sysString) {
            res = DEAL;
        } else if (ListingType.SPOTZOT.getValue() == sysString) {
            res = SPOTZOT;
        }
        return res;
    }

}
