/*
 * Collects, as nested groups, the exact JSON property names used in requests to and responses from
 * the server, one group per kind of payload such as local search, listing items, weather or
 * notification settings. JSON names are matched as case-sensitive text, and case differs between
 * groups: the id key appears as "Id" and "ID", the user key as "UserID" and "UserId", and the
 * count key as "Count" and "count". Fields declared in these interfaces are implicitly public,
 * static and final.
 */
package com.pelvatix.visual411.FiOS.constant;

/**
 * This class defines all JSON keys for communication with server.
 * 
 * 
 */
public interface JSONKeys {

    /**
     * Common entity JSON key
     */
    public interface Common {

        /**
         * LATITUDE and LONGITUDE here hold the same text as the same-named keys in ListingItem,
         * NearbyOffer and Weather.ObservationKeys, so any of these constants reads the same
         * property.
         */
        public static final String LATITUDE = "Latitude";

        public static final String NAME = "Name";

        /**
         * Spelled "Id", while ListingItem.ID and NearbyOffer.ID are spelled "ID", so the two
         * cannot be swapped when reading an object.
         */
        public static final String ID = "Id";

        public static final String LONGITUDE = "Longitude";

        public static final String TIMESTAMP = "Timestamp";

        public static final String UID = "UID";

        public static final String VERSION = "Version";

        /**
         * Unlike the other Common keys, this one begins with a lower-case letter.
         */
        public static final String API_KEY = "apiKey";

        public static final String ECOMMERCE = "Ecommerce";

        public static final String EXPIRY_DATE = "ExpiryDate";

    }

    /**
     * Common Key Value Pair JSON KEY
     */
    public class CommonMap {
        /**
         * CommonMap is a class rather than an interface, so its fields carry their modifiers
         * explicitly; KEY and VALUE name the two properties of a single key-value pair object.
         */
        public static final String KEY = "Key";
        public static final String VALUE = "Value";
    }

    /**
     * Local Search JSON Request and Response Keys
     */
    public interface LocalSearch {

        // Request Keys
        public static final String USER_ID = "UserID";

        public static final String LOCATION = "Location";

        public static final String KEYWORD = "Keyword";

        public static final String CATEGORY = "Category";

        /**
         * The keys from USER_ID through LISTING_SEARCH_CRITERIA belong to the request; the keys
         * after the response marker belong to the reply.
         */
        public static final String LISTING_SEARCH_CRITERIA = "ListingSearchCriteria";

        // Response Keys
        public static final String SORTED_LISTINGS = "SortedListings";

        public static final String TOTAL_LISTING_STATISTIC = "TotalListingStatistic";

        /**
         * LOADED_PAGE_INDEX and PAGE_INDEX are distinct properties whose text differs only by the
         * Loaded prefix.
         */
        public static final String LOADED_PAGE_INDEX = "LoadedPageIndex";

        public static final String SORTING = "Sorting";

        public static final String BUSINESS_LISTING_TYPES = "BusinessListingTypes";

        public static final String PAGE_INDEX = "PageIndex";

        public static final String TOTAL_LISTING = "TotalListing";

        public static final String INCLUDE_MORE_INFO = "IncludeMoreInfo";

        public static final String PAGE_SIZE = "PageSize";

        public static final String REQUIRE_ADDITIONAL_LOAD = "RequireAdditionalLoad";

        public static final String EXCLUDE_OFFERS = "ExcludeOffers";

        public static final String EXCLUDE_LISTING_PROVIDER = "ExcludeListingProvider";

    }

    /**
     * Listing JSON Response Keys
     */
    public interface ListingItem {

        /**
         * Several listing keys, including LATITUDE, LONGITUDE, LOCATION, DESCRIPTION, WEBSITE,
         * TAGS and SIGNATURE, repeat the text of keys in other groups, so the same property name
         * can be read through either constant.
         */
        public static final String CREDIT_CARDS = "CreditCards";

        public static final String HOURS_OF_OPERATION = "HoursOfOperation";

        public static final String TOTAL_DEALS = "TotalDeals";

        public static final String SPONSORED_BY = "SponsoredBy";

        public static final String IMPRESSION = "Impression";

        public static final String DESCRIPTION = "Description";

        public static final String RATING = "Rating";

        public static final String CAPTION = "Caption";

        public static final String CITY = "City";

        public static final String SIGNATURE = "Signature";

        public static final String BID_RATE = "BidRate";

        public static final String COUPONS = "Coupons";

        public static final String WEBSITE = "Website";

        public static final String TAGS = "Tags";

        public static final String PHONE = "Phone";

        public static final String RANK = "Rank";

        public static final String DEALS = "Deals";

        public static final String MERCHANT_ID = "MerchantID";

        public static final String HIDE_LOCATION = "HideLocation";

        public static final String STATE = "State";

        public static final String ADDRESS = "Address";

        public static final String IS_MORE_INFO_LOADED = "IsMoreInfoLoaded";

        public static final String PAID_ACTION = "PaidAction";

        public static final String CATEGORIES = "Categories";

        public static final String TOTAL_COUPONS = "TotalCoupons";

        public static final String IS_CACHED_DATA = "IsCachedData";

        public static final String ZIPCODE = "ZipCode";

        public static final String LATITUDE = "Latitude";

        public static final String LOCATION = "Location";

        public static final String CROSS_STREETS = "CrossStreets";

        public static final String STREET_ADDRESS = "StreetAddress";

        public static final String BUSINESS_IMAGE_URL = "BusinessImageUrl";

        public static final String LONGITUDE = "Longitude";

        /**
         * Upper-case "ID", unlike Common.ID.
         */
        public static final String ID = "ID";

        public static final String STREET_NAME = "StreetName";

        public static final String PROVIDER_NAME = "ProviderName";

        public static final String WEBSITE_TEXT = "WebsiteText";

        public static final String CLICKABLE_URL = "ClickableUrl";

        public static final String REVIEWS = "Reviews";

        public static final String UNIFIED_FEES = "UnifiedFees";

        public static final String STREET_NUMBER = "StreetNumber";

        public static final String DISTANCE = "Distance";

        public static final String TYPE = "Type";

        public static final String DISPLAYABLE_PHONE = "DisplayablePhone";

        public static final String REVIEW_COUNT = "ReviewCount";

        public static final String PARKING = "Parking";

    }

    /**
     * Listing Coupon JSON Response Keys
     */
    public interface ListingCoupon {

        /**
         * COUPON_PRINT_URL and COUPON_PRINT_URL_DESKTOP name separate properties that differ only
         * by the Desktop suffix.
         */
        public static final String COUPON_PRINT_URL = "CouponPrintURL";

        public static final String TEXT_DESCRIPTION = "TextDescription";

        public static final String COUPON_PRINT_URL_DESKTOP = "CouponPrintURLDesktop";

        public static final String COUPON_IMAGE_URL = "CouponImageURL";

    }

    /**
     * Listing Deal JSON Response Keys
     */
    public interface ListingDeal {

        /**
         * "Title" is also the text of ListingReview.TITLE, NearbyOffer.TITLE and
         * ForecastKeys.TITLE, apart from the lower-case first letter in the forecast key.
         */
        public static final String TITLE = "Title";

        public static final String SHORT_DESC = "ShortDescription";

        public static final String PERCENT_OFF = "PercentOff";

        public static final String PHOTO_URL = "PhotoURL";

        public static final String VALUE_PROPOSITION = "ValueProposition";

        public static final String WEBSITE = "Website";

    }

    /**
     * Listing Review JSON Response Keys
     */
    public interface ListingReview {

        public static final String TITLE = "Title";

        public static final String AUTHOR = "Author";

        public static final String DATE_STRING = "DateString";

    }

    /**
     * More Info Request JSON Keys
     */
    public interface MoreInfo {

        /**
         * "UserId" with a lower-case d, unlike the "UserID" of LocalSearch, NearbyOffer,
         * FindSimilarListings and the nested EventNotification group.
         */
        public static final String USER_ID = "UserId";

        public static final String LISTING_NAME = "ListingName";

        public static final String LISTING_TYPE = "ListingType";

        public static final String LISTING_PROVIDER = "ListingProvider";
    }

    /**
     * (Request Keys) Suggestion JSON Keys
     */
    public interface Suggestions {

        public static final String SUGGESTIONS = "Suggestions";
    }

    /**
     * (Request Keys) Nearby Offer JSON Keys
     */
    public interface NearbyOffer {

        public static final String TAGS = "Tags";

        public static final String LATITUDE = "Latitude";

        /**
         * Marked deprecated, so uses draw compiler warnings; the plural key "Categories" is held
         * by CATEGORIES in the same group.
         */
        @Deprecated
        public static final String CATEGORY = "Category";

        public static final String LOCATION = "Location";

        public static final String COUNT = "Count";

        public static final String REFERENCE_LISTING_ID = "ReferenceListingID";

        public static final String REFERENCE_LISTING_MERCHANT_ID = "ReferenceListingMerchantID";

        public static final String REFERENCE_LISTING_PROVIDER = "ReferenceListingProvider";

        public static final String SIGNATURE = "Signature";

        public static final String USER_ID = "UserID";

        public static final String LONGITUDE = "Longitude";

        public static final String KEYWORD = "Keyword";

        public static final String CATEGORIES = "Categories";

        // NOTE: provider name of current nearby listing item
        public static final String PROVIDER_NAME = "ProviderName";

        // NOTE: following are the keys of a spotzot listing item
        public static final String ID = "ID";

        public static final String TITLE = "Title";

        public static final String DESCRIPTION = "Description";

        public static final String LOGO = "Logo";

        public static final String WEBSITE = "Website";

    }

    /**
     * (Request Keys) Find Similar Listings JSON Keys
     */
    public interface FindSimilarListings {

        // Same as Nearby offer
        public static final String Tags = "Tags";

        /**
         * Constant names in this group are mixed case rather than upper case; the text of most
         * keys matches NearbyOffer, while Format matches RequestData.FORMAT and only REFCode and
         * Radius appear in no other group.
         */
        public static final String Categories = "Categories";

        public static final String Latitude = "Latitude";

        public static final String Longitude = "Longitude";

        public static final String LOCATION = "Location";

        public static final String ReferenceListingID = "ReferenceListingID";

        public static final String ReferenceListingMerchantID = "ReferenceListingMerchantID";

        public static final String UserID = "UserID";

        public static final String ReferenceListingProvider = "ReferenceListingProvider";

        public static final String Count = "Count";

        public static final String Format = "Format";
        
        public static final String REFCode = "REFCode";

        public static final String Radius = "Radius";

    }

    /**
     * (Response Keys) Weather API JSON Keys
     */
    public interface Weather {

        /**
         * FORECASTS, OBSERVATIONS and ATTRIBUTES are top-level keys of the weather reply; the
         * nested groups below hold the keys inside each observation or forecast.
         */
        public static final String FORECASTS = "Forecasts";

        public static final String OBSERVATIONS = "Observations";

        public static final String ATTRIBUTES = "Attributes";

        // These keys are as per server service
        public interface ObservationKeys {

            /**
             * Keys in these two nested groups are lower-case and hyphenated, except LATITUDE and
             * LONGITUDE, which keep the capitalised form used elsewhere.
             */
            public static final String SHORT_TITLE = "short-title";

            public static final String STATION_ID = "station-id";

            public static final String TEMPERATURE_HIGH = "temp-high";

            public static final String TEMPERATURE_LOW = "temp-low";

            public static final String LATITUDE = "Latitude";

            public static final String LONGITUDE = "Longitude";

            public static final String WIND_DIRECTION = "wind-direction";

            public static final String ICON_FILE_NAME = "icon-file-name";

            public static final String TEMPERATURE = "temp";

            public static final String ICON = "icon";

            public static final String WIND_SPEED = "wind-speed";

            public static final String DESCRIPTION = "description";

            public static final String TEMPERATURE_UNIT = "temp-unit";

            public static final String WIND_SPEED_UNIT = "wind-speed-unit";

        }

        // These keys are as per server service
        public interface ForecastKeys {

            /**
             * UNIT_HI and UNIT_LO are separate keys from HI and LO, differing by the unit- prefix.
             */
            public static final String UNIT_HI = "unit-hi";

            public static final String UNIT_LO = "unit-lo";

            public static final String HI = "hi";

            public static final String TITLE = "title";

            public static final String SHORT_TITLE = "short-title";

            public static final String ICON = "icon";

            public static final String PREDICTION = "prediction";

            public static final String DESCRIPTION = "description";

            public static final String SHORT_PREDICTION_1 = "short-prediction-1";

            public static final String LO = "lo";

            public static final String SHORT_PREDICTION_2 = "short-prediction-2";

        }

    }

    /**
     * (Response or Request Keys) Favorite List Keys
     */
    public interface FavoriteListings {

        public static final String FAVORITE_LISTINGS = "FavoriteListings";

        /**
         * "ListingId" differs in case from both Common.ID and ListingItem.ID.
         */
        public static final String LISTING_ID = "ListingId";

    }

    /**
     * (Request Keys) Promotions Search Keys
     */
    public interface PromotionSearch {

        public static final String USER_ID = "UserId";

        public static final String LISTING_TYPE = "ListingType";

        public static final String LOCATION = "Location";

        /**
         * Lower-case "count", unlike the "Count" of NearbyOffer and FindSimilarListings.
         */
        public static final String COUNT = "count";

    }

    /**
     * Request type specific keys
     */
    public interface RequestData {

        /**
         * FORMAT is a property name, while JSON below holds the text "json" rather than a property
         * name.
         */
        public static final String FORMAT = "Format";

        // Data format keys
        public static final String JSON = "json";
    }

    /**
     * Response type specific keys
     */
    public interface ResponseData {

        /**
         * These reply envelope keys are lower camel case, unlike the capitalised keys of the
         * payload groups.
         */
        public static final String ITEMS = "items";

        public static final String TOTAL_RECORDS = "totalRecords";

        public static final String IS_SUCCESSFUL = "isSuccessful";

        public static final String DATA = "data";

        public static final String ERROR_MESSAGE = "errorMessage";

        public static final String ERROR_CODE = "errorCode";

        public static final String ERROR_STACKTRACE = "errorStackTrace";
    }

    /**
     * Notification Setting keys
     */
    public interface NotificationSetting {

        public static final String NOTIFICATION_SETTING = "NotificationSetting";

        public static final String EMAIL = "Email";

        public static final String DEVICE_TOKEN = "DeviceToken";

        public static final String PHONE = "Phone";

        public static final String NOTIFICATION_TYPE = "NotificationType";

        public static final String CLIENT_TYPE = "ClientType";

    }

    /**
     * Shares its simple name with the top-level EventNotification class in this package; inside
     * JSONKeys the simple name resolves to this interface, so code here that needs the class has
     * to qualify it. This group holds property names, whereas the class holds category, label and
     * type text.
     */
    public interface EventNotification {

        // Payload
        String APP_NAME = "AppName";
        String APP_VERSION = "AppVersion";

        String EVENT_LOGGING_MODEL = "EventLoggingModel";

        String USER_ID = "UserID";
        String CATEGORY_NAME = "CategoryName";
        String EVENT_LABEL = "EventLabel";
        String EVENT_VALUE = "EventValue";
        String LISTING_TYPE = "ListingType";
        String LISTING_PROVIDER = "ListingProvider";
        String LISTING_ID = "ListingID";
        String OFFER_ID = "OfferID";
        String NOTIFICATION_TYPE = "NotificationType";

    }
}
