/*
 * Lists the notification channels, each with the text used to identify it, the text shown to the
 * user and a numeric order. fromSysString turns identifying text back into a constant.
 */
package com.pelvatix.visual411.FiOS.constant;

/**
 * This class defines the mobile notification type
 * 
 * 
 */
public enum MobileNotificationType {

    /**
     * For PUSH the display text ("Push Notification") differs from the identifying text ("Push");
     * for EMAIL and SMS the two are the same.
     */
    PUSH("Push", "Push Notification", 0), EMAIL("Email", "Email", 1), SMS("SMS", "SMS", 2);

    private final String sysString;

    private final String displayString;

    private final int sysOrder;

    private MobileNotificationType(String sysString, String displayString, int sysOrder) {
        this.sysString = sysString;
        this.displayString = displayString;
        this.sysOrder = sysOrder;
    }

    public String getSysString() {
        return sysString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public int getSysOrder() {
        return sysOrder;
    }

    /**
     * Matching ignores case, so "push", "PUSH" and "Push" all give PUSH; any other text, or null,
     * for which equalsIgnoreCase returns false, leaves the result null.
     */
    public static MobileNotificationType fromSysString(String sysString) {
        MobileNotificationType res = null;
        if (PUSH.sysString.equalsIgnoreCase(sysString)) {
            res = PUSH;
        } else if (EMAIL.sysString.equalsIgnoreCase(sysString)) {
            res = EMAIL;
        } else if (SMS.sysString.equalsIgnoreCase(sysString)) {
            res = SMS;
        }
        return res;
    }
}
