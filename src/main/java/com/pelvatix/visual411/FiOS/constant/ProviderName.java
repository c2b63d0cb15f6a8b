/*
 * Holds listing provider names as strings. The values are mixed case, such as "xAd" and
 * "OfferService", so any comparison depends on exact spelling.
 */
package com.pelvatix.visual411.FiOS.constant;

/**
 * This class defines the provider name
 * 
 * 
 */
public class ProviderName {
    public static final String MARCHEX = "Marchex";
    public static final String NEUSTAR = "Neustar";
    public static final String OFFERSERVICE = "OfferService";
    public static final String SPOTZOT = "Spotzot";
    public static final String XAD = "xAd";
}
