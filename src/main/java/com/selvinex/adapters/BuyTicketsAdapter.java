/*
 * Shows one row per in-app ticket bundle and runs the billing purchase flow when a row's button is
 * pressed. getView maps each product id to a ticket count and a click listener that calls
 * purchaseProduct with that id and a request code. purchaseProduct asks the BillingService for a
 * buy intent and starts it on the hosting Activity. If the service raises RemoteException or
 * returns no intent, it lists the owned in-app purchases instead and, for a matching product,
 * stores the purchase token in preferences and passes the receipt and signature to ProcessIapTask.
 * Every such task receives the auth token read in the constructor.
 */
package com.selvinex.adapters;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.inapp.billing.api.BillingService;
import com.selvinex.R;
import com.selvinex.api2.ProcessIapTask;
import com.selvinex.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketsAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private ArrayList<HashMap<String, Object>> items;
	private Context context;
	private BillingService billingService;
	/**
	 * Read once when the adapter is built, so a token stored later is not seen by this adapter's
	 * rows; "dummy" is used when no token is stored.
	 */
	private String authToken;

	public BuyTicketsAdapter(Context context, ArrayList<HashMap<String, Object>> items, BillingService billingService) {
		super(context, R.layout.buytickets_row, items);
		this.context = context;
		this.items = items;
		this.billingService = billingService;
		
		// get auth code
		final SharedPreferences prefs = AppHelper.getPreferences(context);
		authToken = prefs.getString("authToken", "dummy");
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		// Rows are inflated only when the list has no view to recycle; the holder keeps the three
		// child views in the row's tag so later binds skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.buytickets_row, null);
			TicketRowHolder holder = new TicketRowHolder();
			holder.ticketsView = (TextView)convertView.findViewById(R.id.buytickets_row_tickets);
			holder.priceView = (TextView)convertView.findViewById(R.id.buytickets_row_price);
			holder.buyButton = (Button)convertView.findViewById(R.id.buytickets_row_btn);
			convertView.setTag(holder);
		}
		
		final TicketRowHolder holder = (TicketRowHolder)convertView.getTag();
		// Each item map must hold String values under "productId" and "price"; a null productId
		// makes the string switch throw NullPointerException.
		final HashMap<String, Object> product = items.get(position);
		
		String productId = (String) product.get("productId");
		String price = (String) product.get("price");
		holder.priceView.setText(price);
		
		
		// The shown count and the request code are fixed per product id; the request code, e.g.
		// 1030 for the 30-ticket bundle, comes back to the Activity's onActivityResult after
		// startIntentSenderForResult.
		switch (productId) {
			case "com.selvinex.10ticketsbundle":
				holder.ticketsView.setText("10");
				// The listener is set on every bind because a recycled row still holds the
				// listener of the row it showed before.
				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseProduct("com.selvinex.10ticketsbundle", 1010);
						AppHelper.trackEvent("Compra Tickets", "User Input", "click", String.format("Compra %s tickets", "10"));
					}
				});
				break;
			case "com.selvinex.30ticketsbundle":
				holder.ticketsView.setText("30");
				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseProduct("com.selvinex.30ticketsbundle", 1030);
						AppHelper.trackEvent("Compra Tickets", "User Input", "click", String.format("Compra %s tickets", "30"));
					}
				});
				break;
			case "com.selvinex.80ticketsbundle":
				holder.ticketsView.setText("80");
				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseProduct("com.selvinex.80ticketsbundle", 1080);
						AppHelper.trackEvent("Compra Tickets", "User Input", "click", String.format("Compra %s tickets", "80"));
					}
				});
				break;
			case "com.selvinex.150ticketsbundle":
				holder.ticketsView.setText("150");
				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseProduct("com.selvinex.150ticketsbundle", 1150);
						AppHelper.trackEvent("Compra Tickets", "User Input", "click", String.format("Compra %s tickets", "150"));
					}
				});
				break;
			case "com.selvinex.500ticketsbundle":
				holder.ticketsView.setText("500");
				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseProduct("com.selvinex.500ticketsbundle", 1500);
						AppHelper.trackEvent("Compra Tickets", "User Input", "click", String.format("Compra %s tickets", "500"));

					}
				});
				break;
			case "com.selvinex.1000ticketsbundle":
				holder.ticketsView.setText("1000");
				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						purchaseProduct("com.selvinex.1000ticketsbundle", 2000);
						AppHelper.trackEvent("Compra Tickets", "User Input", "click", String.format("Compra %s tickets", "1000"));
					}
				});
				break;
		}
		
		return convertView;
	}
	
	
	
	
	
	
	
	
	/**
	 * Precondition: context must be an Activity, because the buy intent is started through
	 * Activity.startIntentSenderForResult; any other Context makes the cast throw
	 * ClassCastException.
	 */
	private void purchaseProduct(String PRODUCT_ID, int IAP_REQUEST_CODE) {
	
		try {
	    	final Bundle buyItemBundle = billingService.getBuyIntent(
	    			3, //API VERSION
	                context.getPackageName(), //APP PACKAGE NAME
	                PRODUCT_ID, //ID OF THE PRODUCT TO BUY 
	                "inapp", 	//TYPE OF PRODUCT
	                "");		//DEVELOPER PAYLOAD
	
	    	// Bundle.getInt returns 0 for an absent key, so this branch runs unless the key is
	    	// present with a non-zero value.
	    	if(buyItemBundle.getInt("BILLING_RESPONSE_RESULT_OK") == 0)
	        {
	               final PendingIntent buyPendingIntent = (PendingIntent) buyItemBundle.getParcelable("BUY_INTENT");
	               if(buyPendingIntent == null)
	               { 
	                     // Throwing here sends a missing pending intent into the same recovery
	                     // path as a service failure, where the catch below looks for an existing
	                     // purchase of this product.
	                     throw new RemoteException();
	               }
	
	               //STARTS PENDING INTENT TO BUY THE PRODUCT
	               ((Activity)context).startIntentSenderForResult(buyPendingIntent.getIntentSender(),
	                             IAP_REQUEST_CODE,
	                      new Intent(),
	                      0,
	                      0,
	                      0);
		        
	        }
	        else
	        {
	        	// Any other result is only logged; no purchase and no recovery is attempted.
	        	Log.e("SelviNex", "error 10");
	        }
	   }

	   catch(RemoteException e)
	   {
		   Bundle inventoryItemsBundle = null;
		   try {
			   inventoryItemsBundle = billingService.getPurchases(
		                3, //API VERSION
		                context.getPackageName(), //APP PACKAGE NAME
		                "inapp", //TYPE OF PRODUCT
		                null);   //CONTINUATION TOKEN
			}
		   catch (RemoteException re)  {
			   // When listing purchases fails the bundle stays null, and the check below then
			   // skips all processing.
			   Log.e("SelviNex", "Error while getting purchased items (" + PRODUCT_ID + ").");
			   re.printStackTrace();
		   }

		   // check per vedere se l'oggetto è gia' stato acquistato
		   if(inventoryItemsBundle != null && inventoryItemsBundle.getInt("RESPONSE_CODE") == 0)
		   {
			   //RETRIEVES A LIST OF THE PRODUCTS PURCHASED
			   final ArrayList<String> purchaseItemList = inventoryItemsBundle.getStringArrayList(
			           "INAPP_PURCHASE_ITEM_LIST");

			   //RETRIEVES A LIST OF THE PURCHASES DATA
			   final ArrayList<String> receiptDataList = inventoryItemsBundle.getStringArrayList(
			           "INAPP_PURCHASE_DATA_LIST");

			   //RETRIEVES A LIST OF THE SIGNATURES OF THE PURCHASES
			   final ArrayList<String>signatureList = inventoryItemsBundle.getStringArrayList(
			           "INAPP_DATA_SIGNATURE_LIST");

			   // The three lists are parallel: entry i of the item list belongs with entry i of
			   // the receipt list and of the signature list.
			   for(int i=0; i < purchaseItemList.size(); i++)
			   {
				   final String productid  = purchaseItemList.get(i);

				   if(productid.equals(PRODUCT_ID))
				   {
					   final String purchaseData = receiptDataList.get(i);
					   final String signature    = signatureList.get(i);
			                  
					   // reset purchaseToken in shared preferences
					   AppHelper.getPreferences(context).edit().putString("purchaseToken", "").commit();
					   
					   //
					   // prima di mandare la richiesta al server, estraggo il purchaseToken
					   // dai dati ricevuti dal billing.
					   //
					   try {
						   // The stored token was cleared just before this parse, so if parsing
						   // fails the preferences hold an empty token rather than one from an
						   // earlier purchase.
						   JSONObject json = new JSONObject(purchaseData);
						   String purchaseToken = json.getString("purchaseToken");
						   
						   // memorizza in shared preferences
						   AppHelper.getPreferences(context).edit().putString("purchaseToken", purchaseToken).commit();						   
					   }
					   catch (JSONException jsonex) {
						   // A parse failure is only printed; ProcessIapTask still runs afterwards
						   // with the raw receipt and signature.
						   jsonex.printStackTrace();
					   }
					   
					   // process IAP
			           new ProcessIapTask(context, authToken, "tickets", purchaseData, signature).execute();
			       }
			   }
		   }
	   }

	   catch(IntentSender.SendIntentException e)
	   {
		   // A failure to launch the buy intent is only logged; unlike RemoteException, it does
		   // not lead to the owned-purchase lookup.
		   Log.e("SelviNex", "Error while purchasing " + PRODUCT_ID);
		   e.printStackTrace();
	   }
	}
	
	
	
	

	/**
	 * Holds one row's child views in the row tag so a recycled row can be rebound without
	 * searching its view tree.
	 */
	private static class TicketRowHolder {
		TextView ticketsView;
		TextView priceView;
		Button buyButton;
	}

}
