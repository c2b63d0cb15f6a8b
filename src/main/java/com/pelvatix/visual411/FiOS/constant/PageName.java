/*
 * Lists page names as string constants, each value spelled exactly like its constant name, so the
 * upper-case text with underscores must be matched as written.
 */
package com.pelvatix.visual411.FiOS.constant;

/**
 * This class defines the page names
 * 
 * 
 */
public interface PageName {
    String HOME = "HOME";
    String COMMON_LISTINGS = "COMMON_LISTINGS";
    String SEARCH_RESULT = "SEARCH_RESULT";
    String RECENT = "RECENT";
    String FAVORITES = "FAVORITES";
    String PREFERENCE = "PREFERENCE";
    String WEATHER_AND_TRAFFIC = "WEATHER_AND_TRAFFIC";
    String VIEW_LISTING = "VIEW_LISTING";
    String VIEW_REVIEW = "VIEW_REVIEW";
    String PAGE_SOURCE = "PAGE_SOURCE";
}
