// Stand-in for the analytics hit builders (HitBuilders, obfuscated as f_2): each builder fills a map of
// plain keys that a tracker (i) keeps.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class f_2 {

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

		/** build() */
		public Map<String, String> a() {
			return new HashMap<String, String>(values);
		}
	}

	/** EventBuilder */
	public static class a_2 extends Hit<a_2> {
		public a_2() {
			super("event");
		}

		/** setCategory */
		public a_2 a(String category) {
			return put("category", category);
		}

		/** setAction */
		public a_2 b(String action) {
			return put("action", action);
		}

		/** setLabel */
		public a_2 c(String label) {
			return put("label", label);
		}
	}

	/** ItemBuilder */
	public static class d_2 extends Hit<d_2> {
		public d_2() {
			super("item");
		}

		/** setTransactionId */
		public d_2 a(String transactionId) {
			return put("transactionId", transactionId);
		}

		/** setQuantity */
		public d_2 a(long quantity) {
			return put("quantity", quantity);
		}

		/** setPrice */
		public d_2 a(double price) {
			return put("price", price);
		}

		/** setName */
		public d_2 b(String name) {
			return put("name", name);
		}

		/** setSku */
		public d_2 c(String sku) {
			return put("sku", sku);
		}

		/** setCategory */
		public d_2 d(String category) {
			return put("category", category);
		}

		/** setCurrencyCode */
		public d_2 e(String currencyCode) {
			return put("currencyCode", currencyCode);
		}
	}

	/** ScreenViewBuilder */
	public static class e_2 extends Hit<e_2> {
		public e_2() {
			super("screenview");
		}
	}

	/** TransactionBuilder */
	public static class f_3 extends Hit<f_3> {
		public f_3() {
			super("transaction");
		}

		/** setTransactionId */
		public f_3 a(String transactionId) {
			return put("transactionId", transactionId);
		}

		/** setRevenue */
		public f_3 a(double revenue) {
			return put("revenue", revenue);
		}

		/** setAffiliation */
		public f_3 b(String affiliation) {
			return put("affiliation", affiliation);
		}
	}
}
