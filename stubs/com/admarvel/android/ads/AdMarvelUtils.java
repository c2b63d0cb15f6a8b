/*
 * Stand-in for the banner ad SDK's AdMarvelUtils (com.admarvel.android.ads), which no registry
 * serves here.
 */
package com.admarvel.android.ads;

/**
 * Holds the reasons an ad request fails.
 */
public class AdMarvelUtils {

	public enum ErrorReason {
		SITE_ID_OR_PARTNER_ID_NOT_PRESENT
	}
}
