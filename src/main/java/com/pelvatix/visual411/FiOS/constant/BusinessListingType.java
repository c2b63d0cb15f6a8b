package com.pelvatix.visual411.FiOS.constant;

/**
 * This class defines the business listing type
 * 
 * 
 */
public enum BusinessListingType {
    /**
     * getValue codes are explicit, so reordering constants keeps them, unlike ordinal().
     */
    Coupon(0), Deal(1), NoOffers(2), Paid(3), Organic(4);

    private BusinessListingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private final int value;
}
