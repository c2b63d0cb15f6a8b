/*
 * Names the search categories, each pairing the text that identifies it with the string resource
 * used for its label. getEnum reverses the mapping, turning stored or received text back into a
 * constant.
 */
package com.pelvatix.visual411.FiOS.constant;

import com.pelvatix.visual411.FiOS.R;

public enum ListingCategory {
	/**
	 * The text constants are read through the qualified ListingCategory name, which avoids the
	 * forward-reference restriction on static fields; as compile-time constant strings they
	 * already hold their values when the enum constants are built.
	 */
	FoodAndDrink(ListingCategory.CATEGORY_FOOD_AND_DRINK, R.string.search_category_food_and_drink), 
	ShopAndFun(ListingCategory.CATEGORY_SHOP_AND_FUN, R.string.search_category_shop_and_fun),
	/**
	 * Coupons and WeatherAndTraffic pass 0 as the resource id, so getResId returns 0 for them
	 * rather than a string resource.
	 */
	Coupons(ListingCategory.CATEGORY_COUPONS, 0), 
	HomeAndBusiness(ListingCategory.CATEGORY_HOME_AND_BUSINESS, R.string.search_category_home_and_business),
	Florist(ListingCategory.CATEGORY_FLORIST, R.string.search_category_florist),
	Horoscopes(ListingCategory.CATEGORY_HOROSCOPES, R.string.search_category_horoscopes),
	WeatherAndTraffic(ListingCategory.CATEGORY_WEATHER_AND_TRAFFIC, 0),
	HealthAndBeauty(ListingCategory.CATEGORY_HEALTH_AND_BEAUTY, R.string.search_category_health_and_beauty),
	TravelAndTaxis(ListingCategory.CATEGORY_TRAVEL_AND_TAXIS, R.string.search_category_travel_and_taxis),
	AutoAndGas(ListingCategory.CATEGORY_AUTO_AND_GAS, R.string.search_category_auto_and_gas);
	private final String mValue;
	private final int mResId;

	public static final String CATEGORY_FOOD_AND_DRINK = "Food";
	public static final String CATEGORY_SHOP_AND_FUN = "Shop";
	public static final String CATEGORY_HOME_AND_BUSINESS = "Home";
	public static final String CATEGORY_HOROSCOPES = "Horoscopes";
	public static final String CATEGORY_FLORIST = "Florist";
	public static final String CATEGORY_TRAVEL_AND_TAXIS = "Travel";
	public static final String CATEGORY_COUPONS = "Coupons";
	/**
	 * Two values contain spaces and an ampersand, so they must be matched exactly as written.
	 */
	public static final String CATEGORY_WEATHER_AND_TRAFFIC = "Weather & Traffic";
	public static final String CATEGORY_HEALTH_AND_BEAUTY = "Health & Beauty";
	public static final String CATEGORY_AUTO_AND_GAS = "Auto";	

	ListingCategory(String value, int resId) {
		this.mValue = value;
		this.mResId = resId;
	}

	public String getValue() {
		return mValue;
	}

	public int getResId() {
		return mResId;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose text equals the
	 * argument exactly; for example "Food" gives FoodAndDrink, while "food", "FoodAndDrink" or
	 * null give null, since String.equals is case-sensitive and false for null.
	 */
	public static ListingCategory getEnum(String value) {
		for (ListingCategory listingCategory : values()) {
			if (listingCategory.mValue.equals(value)) {
				return listingCategory;
			}
		}

		return null;
	}
}
