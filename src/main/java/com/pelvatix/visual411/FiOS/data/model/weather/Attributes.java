/*
 * Wraps a string-to-string map built from a JSON object's "Attributes" entry and answers lookups
 * by name, returning null for unknown names.
 */
package com.pelvatix.visual411.FiOS.data.model.weather;

import com.pelvatix.android.framework.util.JSONUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Attributes {
	
	HashMap<String, String> mMapData;
	
	public Attributes (JSONObject json) throws JSONException{		
		mMapData = (HashMap) JSONUtils.convertJSONToMap(json, "Attributes");
	}

	/**
	 * Starts with an empty map, so every lookup returns null.
	 */
	public Attributes() {
		mMapData = new HashMap<String, String>();
	}
	
	public String getAttributeValue(String attrName) {
		return mMapData.containsKey(attrName) ? mMapData.get(attrName) : null;
	}
	
	
}
