// Stand-in for the app store's in-app billing service (API 3), under both of its names (com.a.a.a.a_2 and
// com.inapp.billing.api.BillingService). It lists the products asked for, with a price that grows with
// the ticket count in the product id; it owns none, and no purchase is ever paid: a buy request answers
// "cancelled by the user". Only a test's own call to recordPurchase makes the store own a purchase.
// The store signs each purchase it hands out (signature(purchaseData)); the stand-in game server checks
// a reported purchase by the same rule.
// Nothing on the machine serves the billing bind intent: a test that wants this service registers an
// instance for it.
package standin;

import android.os.Bundle;

import com.a.a.a.a_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LocalBilling extends a_2.a_3 {

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	/** The purchases that tests recorded, as the purchase data strings the store hands out. */
	private static final ArrayList<JSONObject> owned = new ArrayList<JSONObject>();
	private static final AtomicLong nextOrder = new AtomicLong(1);
	/** The store's own key: only the store and the game server that checks its purchases know it. */
	private static final byte[] STORE_KEY = "standin.LocalBilling store key".getBytes(StandardCharsets.UTF_8);

	/** The store's signature of a purchase: HMAC-SHA256 of the purchase data string under the store's key, in Base64. */
	public static String signature(String purchaseData) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(STORE_KEY, "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(purchaseData.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For tests only: makes the store own a paid purchase of the product for the package, as if the
	 * user had bought it. Returns its purchase token.
	 */
	public static String recordPurchase(String packageName, String productId) {
		long order = nextOrder.getAndIncrement();
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "LOCAL." + order);
			purchase.put("packageName", packageName);
			purchase.put("productId", productId);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", "");
			purchase.put("purchaseToken", "local-token-" + order);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		synchronized (owned) {
			owned.add(purchase);
		}
		return purchase.optString("purchaseToken");
	}

	/** getSkuDetails */
	@Override
	public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus != null) {
			for (String sku : skus) {
				long micros = priceMicros(sku);
				JSONObject detail = new JSONObject();
				try {
					detail.put("productId", sku);
					detail.put("type", type);
					detail.put("price", String.format(Locale.US, "EUR %.2f", micros / 1000000.0));
					detail.put("price_amount_micros", micros);
					detail.put("price_currency_code", "EUR");
					detail.put("title", sku);
					detail.put("description", sku);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				details.add(detail.toString());
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** 0.10 EUR a ticket for a product id that names a ticket count, 1.99 EUR for any other. */
	private static long priceMicros(String sku) {
		String digits = sku.replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 1990000L : Long.parseLong(digits) * 100000L;
	}

	/** No purchase is paid here: the buy flow answers as if the user cancelled, and gives no buy intent. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", find(packageName, sku, null) != null ? ITEM_ALREADY_OWNED : USER_CANCELED);
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (owned) {
			for (JSONObject purchase : owned) {
				if (purchase.optString("packageName").equals(packageName)) {
					items.add(purchase.optString("productId"));
					data.add(purchase.toString());
					signatures.add(signature(purchase.toString()));
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	/** consumePurchase: only an owned purchase can be consumed. */
	@Override
	public int b(int apiVersion, String packageName, String purchaseToken) {
		synchronized (owned) {
			JSONObject purchase = find(packageName, null, purchaseToken);
			if (purchase == null)
				return ITEM_NOT_OWNED;
			owned.remove(purchase);
			return OK;
		}
	}

	private static JSONObject find(String packageName, String sku, String purchaseToken) {
		synchronized (owned) {
			for (JSONObject purchase : owned) {
				if (purchase.optString("packageName").equals(packageName)
						&& (sku == null || purchase.optString("productId").equals(sku))
						&& (purchaseToken == null || purchase.optString("purchaseToken").equals(purchaseToken)))
					return purchase;
			}
		}
		return null;
	}
}
