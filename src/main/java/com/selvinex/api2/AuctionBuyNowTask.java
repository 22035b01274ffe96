/*
 * Sends a buy-now request for a staff member's auction through postAuctionBuyNow and broadcasts
 * the result code on com.selvinex.GET_DATA. The request runs in doInBackground and leaves its
 * response in a field, which onPostExecute reads on the UI thread to build the broadcast.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.AuctionDetails;
import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending auction buy now request to api.
 *
 */
public class AuctionBuyNowTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private int staffId;
	private Map<String, Object> response;
	
	/**
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param authToken auth token
	 * @param staffId staff id
	 */
	public AuctionBuyNowTask(Context context, String authToken, int staffId) {
		this.context = context;
		this.authToken = authToken;
		this.staffId = staffId;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public AuctionBuyNowTask() {
		
	}
	
	/**
	 * Sends buy now request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		requestParameters.put("authToken", this.authToken);
		// Unlike a bid, the request carries no amount, only the auth token and the staff id.
		requestParameters.put("staffId", Integer.toString(this.staffId));
		
		this.response = ApiRequests.sendRequest(this.context, "postAuctionBuyNow", requestParameters);
		
		return null;
	}
	
	/**
	 * Broadcasts response
	 * 
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		int resultCode = ((Integer)response.get("result")).intValue();
		
		Intent broadcastIntent = new Intent("com.selvinex.GET_DATA");
		
		broadcastIntent.putExtra("resultCode", resultCode);
		// POST_BUYNOW separates this reply from the POST_BID one that AuctionBidTask sends on the
		// same action.
		broadcastIntent.putExtra("type", AuctionDetails.RequestType.POST_BUYNOW);
		
		this.context.sendBroadcast(broadcastIntent);

	}
}
