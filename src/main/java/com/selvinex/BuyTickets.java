/*
 * Sells an upgrade product and ticket bundles through the Play Store in-app billing service.
 * onResume binds that service and registers a receiver; once connected, a background task queries
 * seven SKUs, parseSkuDetails splits the pro item from the bundles, and both lists are sorted by
 * micro-price before the list adapter is set. The upgrade button opens a promo-code dialog whose
 * callbacks start the purchase, and onActivityResult passes the returned purchase data and
 * signature to ProcessIapTask. Broadcasts carrying a resultCode then record the pro flag, report
 * analytics and refresh the upgrade button. billingService, purchasableItems and promoCode are
 * shared by these callbacks, so a purchase needs the service connection to have finished first.
 */
package com.selvinex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.selvinex.adapters.BuyTicketsAdapter;
import com.selvinex.api2.ProcessIapTask;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.PromoCodeDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the promo dialog's listener, so both of its buttons lead back into launchPurchase.
 */
public class BuyTickets extends FragmentActivity implements PromoCodeDialog.PromoCodeListener {

	private Activity activity;
	private TopActionbar topBar;
	private ListView listView;
	private Button upgradeButton;
	private LinearLayout proButtonLayout;
	private TextView upgradePriceText;
	/**
	 * SKU details JSON for "com.selvinex.pro", set by parseSkuDetails. It stays null until the
	 * query returns that SKU.
	 */
	private JSONObject proItem;
	/**
	 * Bundle details, sorted by ascending price_amount_micros, with proItem then inserted at index
	 * 0. handlePurchaseData depends on this order: index 0 is the upgrade and indexes 1 to 6 are
	 * the six bundles, cheapest first.
	 */
	private ArrayList<JSONObject> purchasableItems;

	/**
	 * Stays null unless the dialog was confirmed. Every ProcessIapTask receives it, including
	 * ticket purchases.
	 */
	private String promoCode;

	private ProgressDialog progressDialog;

	/**
	 * Read once in onCreate, falling back to "dummy" when no token has been stored.
	 */
	private String authToken;

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. Every purchase, query and
	 * refresh call goes through it, so it must not be null when they run.
	 */
	private com.a.a.a.a_2 billingService;

	/**
	 * Maps of productId, price and price_amount_micros for the bundles only (the pro SKU is left
	 * out). This list is what the list adapter shows.
	 */
	private ArrayList<HashMap<String, Object>> skuDetails;

	private com.a.a.a.a.a_2 billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_buy_tickets);
		Core.getTracker();

		activity = this;

		// Key material comes from string resources. The helper is built twice, and the second
		// instance, built from the pieces joined in the order gamma, teta, alpha, lambda, beta,
		// epsilon, is the one kept.
		String base64Key = activity.getString(R.string.base64Key);
		String alpha = getString(R.string.alpha);
		String beta = getString(R.string.beta);
		String gamma = getString(R.string.gamma);
		String epsilon = getString(R.string.epsilon);
		String lambda = getString(R.string.lambda);
		String teta = getString(R.string.teta);
		billingHelper = new com.a.a.a.a.a_2(activity, base64Key);
		billingHelper = new com.a.a.a.a.a_2(activity, gamma + teta + alpha
				+ lambda + beta + epsilon);
		// When result.b() is false the result is only logged, and the rest of onCreate continues.
		billingHelper.a(new com.a.a.a.a.a_2.b_2() {
			@Override
			public void a(com.a.a.a.a.b_2 result) {
				if (!result.b()) {
					AppHelper.logInfo("SelviNex",
							"Problem setting up In-app Billing: " + result);
				}
			}
		});

		// Both values fall back to "dummy"; the team name is upper-cased for the top bar.
		authToken = AppHelper.getPreferences(activity).getString("authToken",
				"dummy");
		String teamName = AppHelper.getPreferences(activity).getString(
				"teamName", "dummy");

		topBar = (TopActionbar) findViewById(R.id.buytickets_topbar);
		topBar.setAutoscroll(true);
		topBar.setViewVisibility(7, View.VISIBLE);
		// back button enable
		topBar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topBar.setTopLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setViewVisibility(4, View.GONE);
		// title
		topBar.setViewVisibility(5, View.VISIBLE);
		topBar.setViewText(5, getString(R.string.buytickets_title));
		topBar.setViewVisibility(8, View.VISIBLE);
		// team name
		topBar.setViewVisibility(3, View.VISIBLE);
		topBar.setViewText(3, teamName.toUpperCase());
		topBar.setTopInfoOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingDialog.showInfoDialog(activity,
							getString(R.string.info_finances));
				}
			});

		proButtonLayout = (LinearLayout) findViewById(R.id.buytickets_buy_pro);
		upgradePriceText = (TextView) findViewById(R.id.buytickets_upgrade_price);

		// The upgrade row is only made visible here when isPro is unset. refreshProState toggles
		// it in both directions later.
		if (!AppHelper.getPreferences(activity).getBoolean("isPro", false))
			proButtonLayout.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.buytickets_list);

		upgradeButton = (Button) findViewById(R.id.buytickets_upgradetopro);
		// The dialog is not cancelable, so the user must confirm or skip, and both paths start the
		// request-code-1000 purchase.
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromoCodeDialog promoCodeDialog = new PromoCodeDialog();
				promoCodeDialog.show(getSupportFragmentManager(), "promoCode");
				promoCodeDialog.setCancelable(false);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onPromoConfirmed(DialogFragment dialog) {
		// The cast assumes the only dialog reporting to this listener is a PromoCodeDialog.
		promoCode = ((PromoCodeDialog) dialog).getPromoCode();
		launchPurchase("com.selvinex.pro", 1000);
		AppHelper.trackEvent("Compra Tickets", "User Input", "click",
				"Compra Pro");
	}

	@Override
	public void onPromoSkipped(DialogFragment dialog) {
		// promoCode keeps whatever value an earlier confirmation stored, or null.
		launchPurchase("com.selvinex.pro", 1000);
		AppHelper.trackEvent("Compra Tickets", "User Input", "click",
				"Compra Pro");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinds only when the connection was made; this pairs with the bindService call in
		// onResume. The receiver is unregistered here because onResume registers it again.
		if (billingService != null)
			unbindService(billingConnection);
		activity.unregisterReceiver(purchaseReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Compra Tickets");
		// This non-cancelable dialog is dismissed only after the SKU lists load; otherwise the
		// activity finishes.
		progressDialog = LoadingDialog.showProgress(activity,
				getString(R.string.loading_progress));
		progressDialog.setCancelable(false);

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding on every resume reconnects the service and reruns the SKU query, which rebuilds
		// both lists.
		bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter("com.selvinex.POST_DATA");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(purchaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(purchaseReceiver, filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes map to products: 1000 is the upgrade, and 1010, 1030, 1080, 1150, 1500 and
		// 2000 are the bundles. handlePurchaseData uses the same codes to pick an index; for
		// example, 1030 is named "30 tk" and reads purchasableItems.get(2).
		switch (requestCode) {

		case 1000:
		case 1010:
		case 1030:
		case 1080:
		case 1150:
		case 1500:
		case 2000:

			// -1 is Activity.RESULT_OK. The purchase token is saved so refreshProState can send it
			// to the billing service later.
			if (resultCode == -1) {
				String iapData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String iapDataSignature = data
						.getStringExtra("INAPP_DATA_SIGNATURE");

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(iapData);
					String purchaseToken = jsonObject
							.getString("purchaseToken");
					AppHelper.getPreferences(activity).edit()
							.putString("purchaseToken", purchaseToken).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AppHelper.logWarning(iapData);

				// The upgrade is sent as type "pro" and every bundle as "tickets"; the request
				// code travels with the task.
				if (requestCode == 1000) {
					ProcessIapTask p = new ProcessIapTask(activity, authToken,
							"pro", iapData, iapDataSignature,
							promoCode);
					p.setRequestCode(requestCode);
					p.execute();
				} else {
					AppHelper.logDebug("----------RESULT----------");
					AppHelper.logDebug("data = " + iapData);
					AppHelper.logDebug("signature = " + iapDataSignature);
					AppHelper.logDebug("_promoCode = " + promoCode);
					AppHelper.logDebug("----------RESULT----------");
					ProcessIapTask p = new ProcessIapTask(activity, authToken,
							"tickets", iapData, iapDataSignature,
							promoCode);
					p.setRequestCode(requestCode);
					p.execute();
				}
			} else {
				// Any other result code is logged, and refreshProState re-sends the stored token
				// and re-syncs the upgrade row.
				AppHelper.logInfo("SelviNex", "request: " + requestCode
						+ " result: " + resultCode);
				String iapData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String iapDataSignature = data
						.getStringExtra("INAPP_DATA_SIGNATURE");
				AppHelper.logDebug("purchaseData = " + iapData);
				AppHelper.logDebug("dataSignature = " + iapDataSignature);
				refreshProState();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is released and the reference dropped, so no later callback can reuse it.
		if (billingHelper != null)
			billingHelper.a();
		billingHelper = null;
	}

	/**
	 * Starts a purchase with API version 3 and item type "inapp". When the returned bundle's int
	 * is 0, the BUY_INTENT PendingIntent is started with requestCode so the outcome reaches
	 * onActivityResult. A missing PendingIntent is turned into a RemoteException to enter the
	 * recovery path below.
	 */
	private void launchPurchase(String productId, int requestCode) {
		try {
			Bundle buyIntentBundle = billingService.a(3,
					getPackageName(), productId, "inapp", "");

			if (buyIntentBundle.getInt("BILLING_RESPONSE_RESULT_OK") == 0) {
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");

				if (pendingIntent == null)
					throw new RemoteException();

				activity.startIntentSenderForResult(
						pendingIntent.getIntentSender(), requestCode,
						new Intent(), 0, 0, 0);
			} else {
				AppHelper.logInfo("SelviNex", "error 10");
			}
		} catch (RemoteException e) {
			// the purchase could not be started: look for an already owned item
			Bundle ownedItems = null;
			try {
				// Recovery asks the service for owned "inapp" items with a null continuation
				// token. A matching owned SKU is processed exactly as a fresh purchase would be.
				ownedItems = billingService.a(3, getPackageName(),
						"inapp", (String) null);
			} catch (RemoteException e1) {
				Log.e("SelviNex",
						"Error while getting purchased items (" + productId
								+ ").");
				e1.printStackTrace();
			}
			if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems
						.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				// The three lists are parallel, so index i ties each SKU to its purchase data and
				// signature.
				for (int i = 0; i < ownedSkus.size(); ++i) {
					String sku = ownedSkus.get(i);
					if (sku.equals(productId)) {
						String iapData = purchaseDataList.get(i);
						String iapDataSignature = signatureList.get(i);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(iapData);
							String purchaseToken = jsonObject
									.getString("purchaseToken");
							AppHelper.getPreferences(activity).edit()
									.putString("purchaseToken", purchaseToken)
									.commit();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (requestCode == 1000) {
							ProcessIapTask p = new ProcessIapTask(activity, authToken,
									"pro", iapData,
									iapDataSignature, promoCode);
							p.setRequestCode(requestCode);
							p.execute();
						} else {
							AppHelper.logDebug("---------PURCHASE---------");
							AppHelper.logDebug("data = " + iapData);
							AppHelper.logDebug("signature = " + iapDataSignature);
							AppHelper.logDebug("_promoCode = " + promoCode);
							AppHelper.logDebug("---------PURCHASE---------");
							new ProcessIapTask(activity, authToken,
									"tickets", iapData,
									iapDataSignature, promoCode).execute();
						}
					}
				}
			}
		} catch (IntentSender.SendIntentException e) {
			Log.e("SelviNex", "Error while purchasing " + productId);
			e.printStackTrace();
		}
	}

	/**
	 * Handles broadcasts carrying a resultCode extra. A missing extra reads as 0 and shows the
	 * unknown-error dialog.
	 */
	private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("resultCode", 0);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					activity);
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			int _requestCode;
			String _purchaseData;
			switch (result) {
			// the resultCode was set to 201
			case 201:
				Toast.makeText(activity,
						getString(R.string.buytickets_successfull_purchase),
						Toast.LENGTH_SHORT).show();
				_requestCode = intent.getIntExtra("requestCode", 0);
				_purchaseData = intent.getStringExtra("purchaseData");
				if (_requestCode == 1000)
					AppHelper.getPreferences(activity).edit()
							.putBoolean("isPro", true).commit();
				handlePurchaseData(_requestCode, _purchaseData);
				// falls through to refresh the pro state
			// the resultCode was set to 404, 405 or 406
			case 404:
			case 405:
			case 406:
				refreshProState();
				break;
			// -2 shows the timeout message; -1, 0 and 400 all show the unknown-error message. Any
			// other code is ignored.
			case -2:
				builder.setMessage(getString(R.string.connection_timeout));
				builder.show();
				break;
			case -1:
				builder.setMessage(getString(R.string.unknown_error));
				builder.show();
				break;
			case 0:
				builder.setMessage(getString(R.string.unknown_error));
				builder.show();
				break;
			case 400:
				builder.setMessage(getString(R.string.unknown_error));
				builder.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Backslashes are stripped before parsing, then orderId and productId tag the transaction. The
	 * price comes from purchasableItems at the index chosen by request code; for example, a
	 * price_amount_micros of 2990000 gives an item price of 2.99.
	 */
	private void handlePurchaseData(int requestCode, String purchaseData) {
		try {
			AppHelper.logDebug("purchase data = " + purchaseData);
			JSONObject pd = new JSONObject(purchaseData.replace("\\", ""));
			String orderId = pd.getString("orderId");
			String sku = pd.getString("productId");
			HitBuilders.TransactionBuilder pb = new HitBuilders.TransactionBuilder();
			pb.setTransactionId(orderId);
			HitBuilders.ItemBuilder itemBuilder = new HitBuilders.ItemBuilder();
			itemBuilder.setTransactionId(orderId).setSku(sku).setQuantity(1L);
			String currency = "";
			long value = 0;
			switch (requestCode) {
			case 1000:
				itemBuilder.setCategory("Pro");
				itemBuilder.setName("Pro");
				JSONObject proDetail = purchasableItems.get(0);
				AppHelper.logDebug("purchase details = " + proDetail);
				currency = proDetail.getString("price_currency_code");
				value = proDetail.getLong("price_amount_micros");
				break;
			case 1010:
				itemBuilder.setCategory("Bundle Tickets");
				itemBuilder.setName("10 tk");
				JSONObject tick10Detail = purchasableItems.get(1);
				AppHelper.logDebug("purchase details = " + tick10Detail);
				currency = tick10Detail.getString("price_currency_code");
				value = tick10Detail.getLong("price_amount_micros");
				break;
			case 1030:
				itemBuilder.setCategory("Bundle Tickets");
				itemBuilder.setName("30 tk");
				JSONObject tick30Detail = purchasableItems.get(2);
				AppHelper.logDebug("purchase details = " + tick30Detail);
				currency = tick30Detail.getString("price_currency_code");
				value = tick30Detail.getLong("price_amount_micros");
				break;
			case 1080:
				itemBuilder.setCategory("Bundle Tickets");
				itemBuilder.setName("80 tk");
				JSONObject tick80Detail = purchasableItems.get(3);
				AppHelper.logDebug("purchase details = " + tick80Detail);
				currency = tick80Detail.getString("price_currency_code");
				value = tick80Detail.getLong("price_amount_micros");
				break;
			case 1150:
				itemBuilder.setCategory("Bundle Tickets");
				itemBuilder.setName("150 tk");
				JSONObject tick150Detail = purchasableItems.get(4);
				AppHelper.logDebug("purchase details = " + tick150Detail);
				currency = tick150Detail.getString("price_currency_code");
				value = tick150Detail.getLong("price_amount_micros");
				break;
			case 1500:
				itemBuilder.setCategory("Bundle Tickets");
				itemBuilder.setName("500 tk");
				JSONObject tick500Detail = purchasableItems.get(5);
				AppHelper.logDebug("purchase details = " + tick500Detail);
				currency = tick500Detail.getString("price_currency_code");
				value = tick500Detail.getLong("price_amount_micros");
				break;
			case 2000:
				itemBuilder.setCategory("Bundle Tickets");
				itemBuilder.setName("1000 tk");
				JSONObject tick1000Detail = purchasableItems.get(6);
				AppHelper.logDebug("purchase details = " + tick1000Detail);
				currency = tick1000Detail.getString("price_currency_code");
				value = tick1000Detail.getLong("price_amount_micros");
				break;
			// An unknown request code leaves currency empty and value 0. The hit is still sent.
			default:
				break;
			}
			pb.setCurrencyCode(currency).setRevenue(value / 1000000);
			itemBuilder.setCurrencyCode(currency).setPrice(value / 1000000.0D);
			AppHelper.trackPurchase(pb, itemBuilder);
		} catch (JSONException e) {
			AppHelper.logCritical("Error while parsing puchase data");
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread of the connection task, so on success it replaces both lists
	 * before onPostExecute sorts them. Any response other than 0 shows a toast and finishes the
	 * activity.
	 */
	public void parseSkuDetails(Bundle bundle) throws JSONException {
		int response = bundle.getInt("RESPONSE_CODE");
		AppHelper.logInfo("SelviNex", "response: " + response);
		if (response == 0) {
			ArrayList<String> responseList = bundle
					.getStringArrayList("DETAILS_LIST");

			skuDetails = new ArrayList<HashMap<String, Object>>();
			purchasableItems = new ArrayList<JSONObject>();

			AppHelper.logInfo("SelviNex", "responseList len: " + responseList.size());
			for (String thisResponse : responseList) {
				JSONObject object = new JSONObject(thisResponse);
				AppHelper.logInfo("SelviNex", "obj: " + object);
				String sku = object.getString("productId");
				final String price = object.getString("price");
				String price_amount_micros = object.getString("price_amount_micros");
				if (sku.equals("com.selvinex.pro")){
					proItem = object;
					// update the price label on the UI thread
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							upgradePriceText.setText(price);
						}
					}.execute();
				}else{
					// Bundles are added to skuDetails and purchasableItems in the same order, so
					// the two lists match until they are sorted.
					HashMap<String, Object> product = new HashMap<String, Object>();
					product.put("productId", sku);
					product.put("price", price);
					product.put("price_amount_micros", price_amount_micros);
					skuDetails.add(product);
					purchasableItems.add(object);
					AppHelper.logInfo("SelviNex", "product = " + product.toString());
				}
				AppHelper.logInfo("SelviNex", "sku: " + sku + " price: "
						+ price);
			}

		} else {
			Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Sends the saved purchase token ("dummy" if none) to billingService.b. A RemoteException is
	 * only logged, and the upgrade row still follows the stored isPro flag afterwards.
	 */
	public void refreshProState() {
		String purchaseToken = AppHelper.getPreferences(activity).getString(
				"purchaseToken", "dummy");

		try {
			int response = billingService.b(3, getPackageName(),
					purchaseToken);
			response += 1;
		} catch (RemoteException e) {
			Log.e("SelviNex", "Error while consuming your soul.");
			e.printStackTrace();
		}

		if (AppHelper.getPreferences(activity).getBoolean("isPro", false))
			proButtonLayout.setVisibility(View.GONE);
		else
			proButtonLayout.setVisibility(View.VISIBLE);
	}

	private ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		@SuppressLint("StaticFieldLeak")
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the service interface; every billing call in this class uses the
			// result.
			billingService = com.a.a.a.a_2.a_3.a(service);
			AppHelper.logVerbose("SelviNex", "connected");

			// Six bundle SKUs plus the pro SKU; parseSkuDetails recognises the pro SKU by its
			// exact id.
			final ArrayList<String> skuList = new ArrayList<String>();
			skuList.add("com.selvinex.10ticketsbundle");
			skuList.add("com.selvinex.30ticketsbundle");
			skuList.add("com.selvinex.80ticketsbundle");
			skuList.add("com.selvinex.150ticketsbundle");
			skuList.add("com.selvinex.500ticketsbundle");
			skuList.add("com.selvinex.1000ticketsbundle");
			skuList.add("com.selvinex.pro");
			final Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// This local Bundle shadows the skuDetails field, so onPostExecute reads the
					// field that parseSkuDetails filled. The field stays null if the query throws
					// before parseSkuDetails assigns it.
					Bundle skuDetails = new Bundle();
					try {
						skuDetails = billingService.a(3,
								getPackageName(), "inapp", querySkus);
						parseSkuDetails(skuDetails);
					} catch (Exception e) {
						Log.e("SelviNex",
								"Error while getting sku details.");
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					AppHelper.logInfo("SelviNex", "null? " + skuDetails);
					// A null field means no successful query on this connection, so the user sees
					// an error and the activity closes.
					if(skuDetails != null){
					// Sorts ascending by parsed micros. For example, a bundle at 990000 comes
					// before one at 2490000.
					Collections.sort(skuDetails,
							new Comparator<HashMap<String, Object>>() {
								@Override
								public int compare(
										HashMap<String, Object> product1,
										HashMap<String, Object> product2) {
									return compareByPrice(product1, product2);
								}

								public int compareByPrice(
										HashMap<String, Object> product1,
										HashMap<String, Object> product2) {
									String p1 = (String) product1.get("price_amount_micros");
									String p2 = (String) product2.get("price_amount_micros");
									return Float.compare(Long.parseLong(p1), Long.parseLong(p2));
								}
							});

					// Uses the same ordering as the adapter list, so purchasableItems indexes line
					// up with the request codes in handlePurchaseData.
					Collections.sort(purchasableItems,
							new Comparator<JSONObject>() {
								@Override
								public int compare(
										JSONObject product1,
										JSONObject product2) {
									return compareByPrice(product1, product2);
								}

								public int compareByPrice(
										JSONObject product1,
										JSONObject product2) {
									int result = 0;
									try {
										String p1 = product1.getString("price_amount_micros");
										String p2 = product2.getString("price_amount_micros");
										result = Float.compare(Long.parseLong(p1), Long.parseLong(p2));
									} catch (JSONException e) {
										AppHelper.logCritical("Error while sorting purchasable items");
										e.printStackTrace();
									}
									return result;
								}
							});

					// Inserting proItem after sorting keeps it at index 0, where request code 1000
					// looks for it.
					purchasableItems.add(0, proItem);
					listView.setAdapter(new BuyTicketsAdapter(activity,
							skuDetails, billingService));
					progressDialog.dismiss();
					}else{
						Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes onPause skip unbindService until the next connection.
			billingService = null;
			AppHelper.logVerbose("SelviNex", "disconnected");
		}
	};

}
