/*
 * Holds the scheme, host and path strings that make up the app's custom vz-visual411 URIs.
 */
package com.pelvatix.visual411.FiOS.constant;

public interface CustomSchemaConstant {
	// The custom URI format: vz-visual411://debug

	String SCHEME_V411 = "vz-visual411";

	String HOST_DEBUG = "debug";
	String HOST_FAVORITES = "favorites";

	String PATH_DEBUG_NOTI = HOST_DEBUG + "/notification";
}
