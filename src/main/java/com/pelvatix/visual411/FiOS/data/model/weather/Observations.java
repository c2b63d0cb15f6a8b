/*
 * Reads a weather observation: its own attributes come from the Attributes constructor, and each
 * element of the optional "Forecasts" array becomes a separate Attributes in a list.
 */
package com.pelvatix.visual411.FiOS.data.model.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Observations extends Attributes {

	private ArrayList <Attributes> forecasts = new ArrayList<Attributes>();

	public Observations (JSONObject json) throws JSONException {
		
		super(json);
		
		// A missing or null "Forecasts" key leaves the list empty instead of throwing.
		if (json.isNull("Forecasts") != true ) {
			JSONArray jsonForecasts = json.getJSONArray("Forecasts");
			
			for (int i = 0; i < jsonForecasts.length(); i++) {
				forecasts.add( new Attributes (jsonForecasts.getJSONObject(i)));
			}
		}
	}

	/**
	 * Returns the held list itself, so a caller's changes show here.
	 */
	public ArrayList<Attributes> getForecasts() {
		return forecasts;
	}

	public void setForecasts(ArrayList<Attributes> forecasts) {
		this.forecasts = forecasts;
	}
}
