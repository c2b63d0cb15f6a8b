/*
 * Maps a place-type string to an enum constant and the drawable used as its icon.
 * getInstanceByType builds a lookup map from all constants on its first call and keeps it in a
 * static field, so later lookups are one hash access.
 */
package com.pelvatix.visual411.FiOS.constant;

import com.pelvatix.visual411.FiOS.R;

import java.util.HashMap;

public enum GoogleLandmarkType {

    GAS_STATION("gas_station", R.drawable.ic_google_gas),
    RESTAURANT("restaurant", R.drawable.ic_google_restaurant),
    /**
     * BANK uses the ATM icon, and SHOPPING_MALL and DEPARTMENT_STORE share one shopping icon, so
     * icons are not unique per type.
     */
    BANK("bank", R.drawable.ic_google_atm),
    SHOPPING_MALL("shopping_mall", R.drawable.ic_google_shoping),
    CONVENIENCE_STORE("convenience_store", R.drawable.ic_google_store),
    DEPARTMENT_STORE("department_store", R.drawable.ic_google_shoping);

    private String googleType;
    private int iconResId;

    /**
     * Null until the first getInstanceByType call fills it with one entry per constant, keyed by
     * googleType.
     */
    private static HashMap<String, GoogleLandmarkType> _typeMaps = null;

    private GoogleLandmarkType(String googleType, int iconResId) {
        this.googleType = googleType;
        this.iconResId = iconResId;
    }

    public String getGoogleType() {
        return googleType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public static GoogleLandmarkType getInstanceByType(String type) {
        if (_typeMaps == null) {
            _typeMaps = new HashMap<String, GoogleLandmarkType>();
            for (GoogleLandmarkType landmarkType : GoogleLandmarkType.values()) {
                _typeMaps.put(landmarkType.googleType, landmarkType);
            }
        }
        GoogleLandmarkType landmarkType = null;
        // Unknown, differently cased or null type strings are not keys in the map, so the result
        // stays null; for example "gas_station" gives GAS_STATION but "Gas_Station" gives null.
        if (_typeMaps.containsKey(type)) {
            landmarkType = _typeMaps.get(type);
        }
        return landmarkType;
    }

}
