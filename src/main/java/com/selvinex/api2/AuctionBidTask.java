/*
 * Places a bid of a given amount in a staff member's auction through the postAuctionBid API call
 * and broadcasts the result code on com.selvinex.GET_DATA. The response map is kept in a field
 * between doInBackground, which runs the request off the UI thread, and onPostExecute, which
 * builds the broadcast on the UI thread.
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
 * Class for sending auction bid request to api.
 *
 */
public class AuctionBidTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private int staffId;
	private int amount;
	/**
	 * Set by doInBackground; onPostExecute reads its "result" entry as an Integer status code.
	 */
	private Map<String, Object> response;
	
	/**
	 * Constructor.
	 * 
	 * @param context		Context
	 * @param authToken auth token
	 * @param staffId staff id
	 * @param amount bid amount
	 */
	public AuctionBidTask(Context context, String authToken, int staffId, int amount) {
		this.context = context;
		this.authToken = authToken;
		this.staffId = staffId;
		this.amount = amount;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public AuctionBidTask() {
		
	}
	
	/**
	 * Sends bid request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object>();
		requestParameters.put("authToken", this.authToken);
		requestParameters.put("staffId", Integer.toString(this.staffId));
		requestParameters.put("amount", Integer.toString(this.amount));
		
		this.response = ApiRequests.sendRequest(this.context, "postAuctionBid", requestParameters);
		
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
		// POST_BID lets GET_DATA receivers tell this reply from the one AuctionBuyNowTask sends on
		// the same action.
		broadcastIntent.putExtra("type", AuctionDetails.RequestType.POST_BID);
		
		this.context.sendBroadcast(broadcastIntent);

	}
}
