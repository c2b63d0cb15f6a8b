/*
 * Converts between org.json structures and Java values. The opt* getters return null, not a
 * default, where a key is missing or JSON null. Dates go through a shared GMT formatter that
 * registerDateFormat can replace, so parseDate, formatDate(Date) and convertToList's Date branch
 * follow whatever format was last registered. convertToList picks a conversion from the element
 * class, falling back to a JSONObject constructor. Maps travel as arrays of {"Key","Value"}
 * objects, with the getEcommerce overloads doing the same for Double values.
 */
package com.pelvatix.android.framework.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * The pattern has no zone field, so the zone is supplied by setTimeZone at each use.
     */
    public static final String EXACT_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private static final String LOG_TAG = JSONUtils.class.getSimpleName();
    /**
     * Static and mutable: formatDate(Date) and parseDate both read it, and registerDateFormat
     * replaces it for every caller.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat(EXACT_TIME_FORMAT, Locale.ENGLISH);

    public static void registerDateFormat(String format) {
        // A fresh formatter carries the default zone; the GMT zone is set again on each use below,
        // so registered formats still work in GMT.
        formatter = new SimpleDateFormat(format, Locale.ENGLISH);
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        } else {
            // Reset on every call because registerDateFormat may have swapped in a formatter with
            // the device zone.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatter.format(date);
        }
    }

    public static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        } else {
            // A per-call formatter leaves the shared one and its registered format untouched.
            SimpleDateFormat myFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
            myFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return myFormatter.format(date);
        }

    }

    public static Date parseDate(String value) {
        Date date = null;
        // Null or empty input returns null without parsing.
        if (!StringUtils.isNullOrEmpty(value)) {
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                // An unparseable value is logged as a warning and the method returns null rather
                // than throwing.
                date = formatter.parse(value);
            } catch (ParseException e) {
                Log.w(LOG_TAG, "Could not parse date of '" + value + "'", e);
            }
        }
        return date;
    }

    public static String optString(JSONObject obj, String key) throws JSONException {
        return optString(obj, key, null);

    }

    public static String optString(JSONObject obj, String key, String fallback) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // yields the fallback.
        return obj.isNull(key) ? fallback : obj.getString(key);
    }

    public static Double optDouble(JSONObject obj, String key) throws JSONException {
        // A boxed return lets absence be null; a present value that cannot be coerced to a number
        // throws JSONException.
        return obj.isNull(key) ? null : obj.getDouble(key);
    }

    public static Long optLong(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? null : obj.getLong(key);
    }

    public static Integer optInt(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? null : obj.getInt(key);
    }

    public static Boolean optBoolean(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? null : obj.getBoolean(key);
    }

    public static <T extends Enum<T>> T optEnum(JSONObject obj, String key, Class<T> clazz) throws JSONException {
        // valueOf needs the exact, case-sensitive constant name; an unknown name throws
        // IllegalArgumentException, not JSONException.
        return obj.isNull(key) ? null : Enum.<T>valueOf(clazz, obj.getString(key));
    }

    public static long[] parseLongArray(JSONObject obj, String key) throws JSONException {
        long[] ids;

        // A missing or null key gives null; a present value that is not an array makes
        // getJSONArray throw.
        if (obj.isNull(key)) {
            ids = null;
        } else {
            JSONArray arr = obj.getJSONArray(key);
            ids = new long[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                // Each element must coerce to long, so a null or non-numeric element throws
                // JSONException.
                ids[i] = arr.getLong(i);
            }
        }
        return ids;
    }

    public static <T> JSONArray toJSONArray(final T... args) {
        JSONArray array = null;
        // No arguments gives null rather than an empty array, unlike the long[] and List
        // overloads.
        if (args != null && args.length != 0) {
            array = new JSONArray();
            for (T value : args) {
                array.put(value);
            }
        }
        return array;
    }

    public static JSONArray toJSONArray(long[] list) {
        // The array must not be null; an empty one gives an empty JSONArray.
        JSONArray arr = new JSONArray();
        for (int i = 0; i < list.length; i++) {
            arr.put(list[i]);
        }
        return arr;
    }

    public static <T> JSONArray toJSONArray(List<T> values) {
        JSONArray arr = new JSONArray();
        for (T value : values) {
            arr.put(value);
        }
        return arr;
    }

    public static boolean isNullOrEmpty(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() == 0;
    }

    @SuppressWarnings("unchecked")
    public static <T> void convertToList(List<T> list, JSONArray jsonArray, Class<T> clazz) throws JSONException {
        // Primitive and boxed class names are both matched, so Integer.class and int.class take
        // the same branch.
        String className = clazz.getName();
        if (className.equals(String.class.getName())) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add((T) jsonArray.getString(i));
            }
        } else if (className.equals(int.class.getName()) || className.equals(Integer.class.getName())) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add((T) (jsonArray.isNull(i) ? null : Integer.valueOf(jsonArray.getInt(i))));
            }
        } else if (className.equals(long.class.getName()) || className.equals(Long.class.getName())) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add((T) (jsonArray.isNull(i) ? null : Long.valueOf(jsonArray.getLong(i))));
            }
        } else if (className.equals(boolean.class.getName()) || className.equals(Boolean.class.getName())) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add((T) (jsonArray.isNull(i) ? null : Boolean.valueOf(jsonArray.getBoolean(i))));
            }
        } else if (className.equals(float.class.getName()) || className.equals(double.class.getName()) || className.equals(Float.class.getName())
                || className.equals(Double.class.getName())) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add((T) (jsonArray.isNull(i) ? null : Double.valueOf(jsonArray.getDouble(i))));
            }
        } else if (className.equals(Date.class.getName())) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Uses the shared formatter; a string that does not parse becomes a null element.
                list.add((T) (jsonArray.isNull(i) ? null : parseDate(jsonArray.getString(i))));
            }
        } else {
            Constructor<T> constructor = null;
            try {
                // Any other class needs a public constructor taking a single JSONObject; without
                // one the call fails with JSONException.
                constructor = clazz.getConstructor(JSONObject.class);
            } catch (NoSuchMethodException e) {
                Log.e(LOG_TAG, "Cannot get constructor with JSONObject as parameter for:" + className, e);
                throw new JSONException("Cannot get constructor with JSONObject as parameter for:" + className);
            }
            if (constructor != null) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is passed as is, so a non-object element makes newInstance
                        // throw; elements added before the failure stay in the list.
                        list.add(constructor.newInstance(jsonArray.get(i)));
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Cannot initialize: " + className, e);
                    throw new JSONException("Cannot initialize: " + className);
                }
            }
        }
    }

    public static <T> ArrayList<T> convertToList(JSONArray jsonArray, Class<T> clazz) throws JSONException {
        ArrayList<T> list = null;
        // A null array gives a null list, while an empty array gives an empty list.
        if (jsonArray == null) {
            list = null;
        } else {
            list = new ArrayList<T>();
            convertToList(list, jsonArray, clazz);
        }
        return list;
    }

    public static JSONArray convertMapToJSON(Map<String, String> map) throws JSONException {
        JSONArray jsonArray = null;
        // A null or empty map gives null rather than an empty array; entries follow the map's
        // iteration order.
        if (map != null && map.size() > 0) {
            jsonArray = new JSONArray();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Key", entry.getKey());
                // A null value removes the key, so that pair is written with no Value field.
                jsonObject.put("Value", entry.getValue());
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    public static Map<String, String> convertJSONToMap(JSONObject jsonObject, String jsonKey) throws JSONException {
        Map<String, String> map = null;
        // Returns null when the key is missing; a pair without Key or Value makes getString throw.
        if (!jsonObject.isNull(jsonKey)) {
            map = new HashMap<String, String>();
            JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject eachObj = jsonArray.getJSONObject(i);
                // A repeated Key overwrites the earlier entry, so the last pair in the array wins.
                map.put(eachObj.getString("Key"), eachObj.getString("Value"));
            }
        }
        return map;
    }


    public static String getEcommerceString(Map<String, Double> ecommerce) {
        String jsonString = "";
        try {
            // A JSONException, e.g. from a NaN or infinite value, which JSONObject refuses, is
            // swallowed and the result stays "".
            jsonString = getEcommerce(ecommerce).toString();
        } catch (JSONException ignored) {
        }
        return jsonString;
    }

    public static Map<String, Double> getEcommerce(String jsonString) {
        Map<String, Double> ecommerceResult = null;
        // Null or empty input, malformed JSON and wrongly shaped items all end as null, because
        // every exception below is swallowed.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if (jsonArray != null) {
                    ecommerceResult = getEcommerce(jsonArray);
                }
            } catch (Exception ignored) {
            }
        }
        return ecommerceResult;
    }

    public static Map<String, Double> getEcommerce(JSONArray ecommerceArray) throws JSONException {
        Map<String, Double> ecommerce = new HashMap<String, Double>();
        for (int i = 0; i < ecommerceArray.length(); i++) {
            // Each element must be an object; anything else throws ClassCastException.
            JSONObject item = (JSONObject) ecommerceArray.get(i);
            String eventName = item.getString("Key");
            // getDouble coerces numeric strings, so {"Key":"a","Value":"2.5"} maps "a" to 2.5.
            Double eventValue = item.getDouble("Value");
            ecommerce.put(eventName, eventValue);
        }
        return ecommerce;
    }

    public static JSONArray getEcommerce(Map<String, Double> ecommerce) throws JSONException {
        JSONArray ecommerceJSON = new JSONArray();
        // Unlike convertMapToJSON, a null or empty map yields an empty array, which
        // getEcommerceString turns into "[]".
        if (ecommerce != null && ecommerce.size() > 0) {
            for (String key : ecommerce.keySet()) {
                JSONObject item = new JSONObject();
                item.put("Key", key);
                item.put("Value", ecommerce.get(key));
                ecommerceJSON.put(item);
            }
        }
        return ecommerceJSON;
    }

}
