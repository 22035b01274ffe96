// Stand-in for the analytics hit builders (HitBuilders): each builder fills a map of plain keys that a
// Tracker keeps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	static class Hit<T extends Hit<T>> {
		private final Map<String, String> values = new HashMap<String, String>();

		Hit(String type) {
			values.put("hitType", type);
		}

		@SuppressWarnings("unchecked")
		T put(String key, Object value) {
			values.put(key, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(values);
		}
	}

	public static class EventBuilder extends Hit<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return put("category", category);
		}

		public EventBuilder setAction(String action) {
			return put("action", action);
		}

		public EventBuilder setLabel(String label) {
			return put("label", label);
		}
	}

	public static class ItemBuilder extends Hit<ItemBuilder> {
		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId) {
			return put("transactionId", transactionId);
		}

		public ItemBuilder setQuantity(long quantity) {
			return put("quantity", quantity);
		}

		public ItemBuilder setPrice(double price) {
			return put("price", price);
		}

		public ItemBuilder setName(String name) {
			return put("name", name);
		}

		public ItemBuilder setSku(String sku) {
			return put("sku", sku);
		}

		public ItemBuilder setCategory(String category) {
			return put("category", category);
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			return put("currencyCode", currencyCode);
		}
	}

	public static class ScreenViewBuilder extends Hit<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class TransactionBuilder extends Hit<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId) {
			return put("transactionId", transactionId);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return put("revenue", revenue);
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			return put("currencyCode", currencyCode);
		}
	}
}
