/*
 * Stand-in for the services library's analytics HitBuilders (com.google.android.gms.analytics),
 * which no registry serves here in the version the code uses.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hit maps given to Tracker.send.
 */
public class HitBuilders {

	/**
	 * Collects the fields of one hit.
	 */
	protected static class HitBuilder {

		private final Map<String, String> mMap = new HashMap<String, String>();

		/**
		 * Keys here lack the "&" prefix that the library's own builders use (there the hit type
		 * goes under "&t" and the exception description under "&exd"), so these hit maps do not
		 * match the library's field names.
		 */
		HitBuilder(String hitType) {
			set("t", hitType);
		}

		final void set(String key, String value) {
			if (value == null) {
				mMap.remove(key);
			} else {
				mMap.put(key, value);
			}
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mMap);
		}
	}

	/**
	 * A screen view; the screen name comes from the tracker.
	 */
	public static class AppViewBuilder extends HitBuilder {

		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class ExceptionBuilder extends HitBuilder {

		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			set("exd", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			set("exf", fatal ? "1" : "0");
			return this;
		}
	}

	public static class TransactionBuilder extends HitBuilder {

		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId) {
			set("ti", transactionId);
			return this;
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			set("ta", affiliation);
			return this;
		}

		public TransactionBuilder setRevenue(double revenue) {
			set("tr", String.valueOf(revenue));
			return this;
		}

		public TransactionBuilder setTax(double tax) {
			set("tt", String.valueOf(tax));
			return this;
		}

		public TransactionBuilder setShipping(double shipping) {
			set("ts", String.valueOf(shipping));
			return this;
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			set("cu", currencyCode);
			return this;
		}
	}

	public static class ItemBuilder extends HitBuilder {

		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId) {
			set("ti", transactionId);
			return this;
		}

		public ItemBuilder setName(String name) {
			set("in", name);
			return this;
		}

		public ItemBuilder setSku(String sku) {
			set("ic", sku);
			return this;
		}

		public ItemBuilder setCategory(String category) {
			set("iv", category);
			return this;
		}

		public ItemBuilder setPrice(double price) {
			set("ip", String.valueOf(price));
			return this;
		}

		public ItemBuilder setQuantity(long quantity) {
			set("iq", String.valueOf(quantity));
			return this;
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			set("cu", currencyCode);
			return this;
		}
	}
}
