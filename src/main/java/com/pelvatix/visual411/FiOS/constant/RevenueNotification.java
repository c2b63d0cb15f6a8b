package com.pelvatix.visual411.FiOS.constant;

/**
 * This class defines the revenue notification type
 * 
 * 
 */
public class RevenueNotification {

    public final static String REDIRECT = "Redirect";

    public final static String CLICK = "Click";

    public final static String CALL = "Call";

    /**
     * "Url" here, while EventNotification.TYPE_LISTING_URL is "URL".
     */
    public final static String URL = "Url";

}
