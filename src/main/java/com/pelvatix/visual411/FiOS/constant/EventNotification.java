/*
 * Holds the category, label and type strings that name tracked user events, grouped by prefix:
 * CATEGORY_ for the area such as search, listing info or sharing, LABEL_ for labels, and TYPE_ for
 * the specific action. The values are display-style text with spaces and symbols, so any
 * comparison must use them exactly as written.
 */
package com.pelvatix.visual411.FiOS.constant;

public class EventNotification {

	// Category
	public final static String CATEGORY_SEARCH = "Search";
	/**
	 * Sharing is split into one general category plus separate categories for app, coupon, deal
	 * and Spotzot sharing.
	 */
	public final static String CATEGORY_SEARCH_REFINEMENT = "Search Refinement";
	public final static String CATEGORY_LISTING_INFO = "Listing Info";
	public final static String CATEGORY_HOROSCOPE = "Horoscope";
	public final static String CATEGORY_SHARE_APP = "Sharing - App";
	public final static String CATEGORY_SHARE = "Sharing";
	public final static String CATEGORY_SHARE_COUPON = "Sharing - Coupon";
	public final static String CATEGORY_SHARE_DEAL = "Sharing - Deal";
	public final static String CATEGORY_SHARE_SPOTZOT = "Sharing - Spotzot";

	// Label
	public final static String LABEL_COUPONS = "Coupons";
	public final static String LABEL_WEATHER_AND_TRAFFIC = "Weather & Traffic";
	public final static String LABEL_HOROSCOPE = "Horoscope";
	public final static String LABEL_HOROSCOPE_LEARN_MORE = "Learn More";
	public final static String LABEL_SHARE_APP = "Visual411";

	// Type
	public final static String TYPE_CATEGORY_SEARCH = "Category Search";
	public final static String TYPE_KEYWORD_SEARCH = "Keyword Search";
	public final static String TYPE_COUPON_SEARCH = "Coupon Search";
	public final static String TYPE_LOCATION_PROMPT = "Location Prompt";
	public final static String TYPE_REFINE_NAME = "Name";
	public final static String TYPE_REFINE_COUPON = "Coupon";
	public final static String TYPE_REFINE_DISTANCE = "Distance";
	public final static String TYPE_REFINE_CHANGE_CRITERIA = "Change Criteria";

	/**
	 * TYPE_LISTING_CLICK and TYPE_HOROSCOPE_CLICK both hold "Click", and TYPE_LISTING_MAP and
	 * TYPE_MAP both hold "Map", so the string alone cannot tell which constant of either pair was
	 * used.
	 */
	public final static String TYPE_LISTING_CLICK = "Click";
	public final static String TYPE_LISTING_MAP = "Map";
	public final static String TYPE_LISTING_CALL = "Call";
	public final static String TYPE_LISTING_URL = "URL";
	public final static String TYPE_LISTING_REVIEWS = "Reviews";
	public final static String TYPE_LISTING_ADD_FAVORITE = "Add Favorite";
	public final static String TYPE_LISTING_REMOVE_FAVORITE = "Remove Favorite";

	public final static String TYPE_HOROSCOPE_CLICK = "Click";

	/**
	 * Unlike the other multi-word types, such as "Click - Nearby" or "Spotzot Redirect", this
	 * value has no space.
	 */
	public final static String TYPE_SPOTZOT_CATEGORY_CLICK = "CategoryClick";

	public final static String TYPE_DIRECTIONS = "Directions";
	public final static String TYPE_MAP = "Map";

	public final static String TYPE_SPOTZOT_REDIRECT = "Spotzot Redirect";
	public final static String TYPE_COUPON_REDIRECT = "Coupon Redirect";
	public final static String TYPE_DEAL_REDIRECT = "Deal Redirect";

	public final static String TYPE_SPOTZOT_CLICK_NEARBY = "Click - Nearby";

	/**
	 * Share types name the channel, and some include symbols, such as the plus in "Google+".
	 */
	public final static String TYPE_SHARE_SMS = "SMS";
	public final static String TYPE_SHARE_EMAIL = "Email";
	public final static String TYPE_SHARE_FACEBOOK = "Facebook";
	public final static String TYPE_SHARE_TWITTER = "Twitter";
	public final static String TYPE_SHARE_GOOGLE_PLUS = "Google+";

}
