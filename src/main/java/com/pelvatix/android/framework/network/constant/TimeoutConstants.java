/*
 * Millisecond timeouts that HttpClientFactory sets on the clients it builds.
 */
package com.pelvatix.android.framework.network.constant;

public class TimeoutConstants {
    //Timeout in millisecond
    public static final int CONNECT_TIMEOUT= 15000;
    public static final int READ_TIMEOUT= 60000;
}
