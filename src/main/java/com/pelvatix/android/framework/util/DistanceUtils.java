/*
 * Formats distances as one-decimal text, converting metres to kilometres first.
 */
package com.pelvatix.android.framework.util;

public class DistanceUtils {

	public static String formatMToKM(double m) {
		return String.format("%.1f", m / 1000);
	}
	
	public static String formatKM(double km) {
		return String.format("%.1f", km);
	}



}
