/*
 * Groups the JSON field names used with the web service into nested classes, one per subject area,
 * each holding only string constants. RestClient.executeRequest reads the ResponseData keys on
 * every parsed response to decide whether to return it or throw a RestException. The other groups
 * are key strings for building or reading request and response bodies. Some strings repeat across
 * groups, such as "name", "order", "isPrimary" and "entityType", so constants from different
 * groups can address the same JSON field.
 */
package com.pelvatix.android.framework.network.constant;

/**
 * Class JSONKeys.
 */
public class JSONKeys {

	// Response Data
	public class ResponseData {
		/**
		 * If present, executeRequest turns this value from HTML into plain text with Html.fromHtml
		 * and uses it as the RestException message; if absent, the message is an empty string.
		 */
		public static final String ERROR_MESSAGE = "errorMessage";
		/**
		 * Read with getString only when the key exists, so a response without it yields a
		 * RestException whose error code is an empty string, not null.
		 */
		public static final String ERROR_CODE = "errorCode";
		/**
		 * Copied into the RestException's error stack trace when present; otherwise that field is
		 * an empty string.
		 */
		public static final String ERROR_STACKTRACE = "errorStackTrace";
		public static final String TOTAL_RECORDS = "totalRecords";
		/**
		 * Every response body needs this key, because executeRequest reads it with getBoolean. A
		 * missing key, or a value that is neither a boolean nor the string true or false, throws
		 * JSONException. That exception is passed on to the caller as it is, not wrapped in a
		 * RestException. A value of false makes executeRequest throw a RestException of type
		 * ERROR_FROM_WEB_SERVICE.
		 */
		public static final String IS_SUCCESSFUL = "isSuccessful";
		public static final String ITEMS = "items";
		public static final String DATA = "data";
	}

	// Application Configuration
	public class ApplicationConfiguration {
		/**
		 * Same string as Common.NAME, so both constants refer to the same JSON field.
		 */
		public static final String NAME = "name";
		public static final String VALUE = "value";
		public static final String NAMES = "names";
		/**
		 * Same string as Common.ORDER.
		 */
		public static final String ORDER = "order";
	}

	// Common
	public class Common {
		public static final String ENTITY_ID = "entityId";
		public static final String ENTITY_TYPE = "entityType";
		public static final String ID = "id";
		public static final String TYPE = "type";
		public static final String DESCRIPTION = "description";
		public static final String DETAIL = "detail";
		public static final String NAME = "name";
		public static final String EMAIL = "email";
		public static final String TELEPHONE = "telephone";
		public static final String INFO_STATUS = "infoStatus";
		public static final String STATUS = "status";
		public static final String INCLUDE_ASSOCIATION_NAMES = "includeAssociationNames";
		public static final String TIMESTAMP = "timestamp";
		public static final String KEYWORD = "keyword";
		public static final String ORDER = "order";
		public static final String LAST_UPDATE_TIME = "lastUpdateTime";
	}

	// Common Map
	public class CommonMap {
		/**
		 * Starts with a capital letter, unlike most keys here; org.json lookups are
		 * case-sensitive, so "key" would not match.
		 */
		public static final String KEY = "Key";
		public static final String VALUE = "Value";
	}

	// Pagination
	public class Pagination {
		public static final String DISPLAY_LENGTH = "displayLength";
		public static final String DISPLAY_START = "displayStart";
	}

	// Sorting
	public class Sorting {
		public static final String SORTING_COLUMNS = "sortingColumns";
		public static final String SORTING_COLUMN = "column";
		public static final String SORTING_DIRECTION = "direction";
	}

	// Language
	public class Language {
		public static final String CODE = "code";
		public static final String DISPLAY_NAME = "displayName";
		public static final String IS_SYSTEM_LANGUAGE = "isSystemLanguage";
	}

	// Location
	public class Location {
		public static final String REGION = "region";
		public static final String REGIONS = "regions";
		public static final String REGION_ID = "regionId";
		public static final String REGION_NAME = "regionName";
		public static final String PROVINCE = "province";
		public static final String PROVINCES = "provinces";
		public static final String PROVINCE_ID = "provinceId";
		public static final String PROVINCE_NAME = "provinceName";
		public static final String CITY = "city";
		public static final String CITIES = "cities";
		public static final String CITY_ID = "cityId";
		public static final String CITY_NAME = "cityName";
		public static final String DISTRICT = "district";
		public static final String DISTRICTS = "districts";
		public static final String DISTRICT_ID = "districtId";
		public static final String DISTRICT_NAME = "districtName";
		public static final String COUNTRY = "country";
		public static final String COUNTRIES = "countries";
		public static final String COUNTRY_NAME = "countryName";
		public static final String COUNTRY_ID = "countryId";
		public static final String ADDRESS = "address";
		public static final String ADDRESS_NUMBER = "addressNumber";
		public static final String ROAD = "road";
		public static final String MOO = "moo";
		public static final String ZIP_CODE = "zipCode";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String CURRENCY = "currency";
	}
	
	// Category
	public class Category {
		public static final String CATEGORY = "category";
		public static final String CATEGORIES = "categories";
		public static final String SUB_CATEGORY = "subCategory";
		public static final String SUB_CATEGORIES = "subCategories";
		public static final String RETURN_ONLY_CATEGORY = "returnOnlyCategory";
    }

	// Localized Content
	public class LocalizedContent {
		public static final String LOCALIZED_CONTENTS = "localizedContents";
		public static final String LOCALIZED_CONTENT = "localizedContent";
		public static final String LANGUAGE = "language";
		/**
		 * Spelled with a capital B in "FallBack", and lookups must use exactly this spelling.
		 */
		public static final String IS_FALLBACK = "isFallBack";
	}

	// Horoscopes
	public class Horoscopes {
		/**
		 * These keys are capitalized, so they match only JSON fields spelled the same way, since
		 * lookups are case-sensitive.
		 */
		public static final String DATES = "Dates";
		public static final String ZODIAC = "Zodiac";
		public static final String LONG_CONTENT = "LongContent";
		public static final String SHORT_CONTENT = "ShortContent";
	}

	// Media
	public class Media {
		public static final String MEDIAS = "medias";
		public static final String LABEL = "label";
		public static final String FILE = "file";
		/**
		 * Same string as File.IS_PRIMARY.
		 */
		public static final String IS_PRIMARY = "isPrimary";
		public static final String GALLERY_ID = "galleryId";
	}

	// File
	public class File {
		public static final String FILE_PATH = "filePath";
		public static final String FILE_URL = "fileUrl";
		public static final String FIELD_NAME = "fieldName";
		public static final String FILES = "files";
		public static final String FILE_NAME = "fileName";
		public static final String CLONE_FROM_FILE_ID = "cloneFromFileId";
		public static final String TEMP_FILE_PATHS = "tempFilePaths";
		public static final String EXTERNAL_URLS = "externalUrls";
		public static final String IS_PRIMARY = "isPrimary";
		public static final String VIRTUAL_FILE_URL = "virtualFileUrl";
		public static final String FILE_TYPE = "fileType";
	}

	// Gallery
	public class Gallery {
	    public static final String GALLERIES = "galleries";
	    /**
	     * Same string as Common.ENTITY_TYPE.
	     */
	    public static final String ENTITY_TYPE = "entityType";
	}
}
