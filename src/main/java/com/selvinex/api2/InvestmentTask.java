/*
 * Posts an investment choice by id through the postInvestment API call and broadcasts the result
 * code on com.selvinex.POST_INVESTMENTS. The request, the result check and the broadcast all
 * happen inside doInBackground on the background thread, so the class keeps no response field and
 * has no onPostExecute.
 */
package com.selvinex.api2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvinex.util.ApiRequests;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending investment request to api.
 *
 */

public class InvestmentTask extends AsyncTask<Void, Void, Void> {
	private Context context;
	private String authToken;
	private int investmentId;
	
	/**
	 * Constructor.
	 * 
	 * @param context 	Context
	 * @param authToken auth token
	 * @param investmentId investment id
	 */
	public InvestmentTask(Context context, String authToken, int investmentId) {
		this.context = context;
		this.authToken = authToken;
		this.investmentId = investmentId;
	}
	
	public InvestmentTask() {
		
	}
	
	/**
	 * Sends investment request.
	 * 
	 */
	@Override
	protected Void doInBackground(Void... params) {
		HashMap<String, Object> requestParameters = new HashMap<String, Object> ();
		
		requestParameters.put("authToken", authToken);
		requestParameters.put("investmentId", Integer.toString(investmentId));
		
		// The response stays local because nothing runs after doInBackground; its "result" entry
		// is read as an Integer status.
		Map<String, Object> response = ApiRequests.sendRequest(context, "postInvestment", requestParameters);
		
		int resultCode = ((Integer)response.get("result")).intValue();
			
		Intent broadcastIntent = new Intent("com.selvinex.POST_INVESTMENTS");
		
		broadcastIntent.putExtra("resultCode", resultCode);
		
		context.sendBroadcast(broadcastIntent);
		
		return null;
	}

}
